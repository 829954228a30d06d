/*
 * Holds an id, a name and a count next to the AdvancedModel model id. withValues returns a new
 * instance with all three set, while withId and withName change this instance in place. copy keeps
 * only the model id, so the returned model has id 0, a null name and count 0.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;

public class ItemModel extends AdvancedModel {	
	private int id;
	private String name;
	private int count;
	
	public ItemModel(int id) {
		super(id);
	}
	
	private ItemModel setValues(int id, String name, int count) {
		this.id = id;
		this.name = name;
		this.count = count;
		return this;
	}

	public ItemModel withId(int value) {
		id = value;
		return this;
	}

	public ItemModel withName(String value) {
		name = value;
		return this;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public int getCount() {
		return count;
	}
	
	public ItemModel withValues(int id, String name, int count) {
		return new ItemModel(getModelId()).setValues(id, name, count);
	}
	
	public ItemModel copy() {
		return new ItemModel(getModelId());
	}	
}
