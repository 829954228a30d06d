/*
 * Abstract list entry that keeps its data in public fields with plain getters. Its text key is
 * name: getKey returns it, and compareTo against a String goes through compareText, a
 * case-sensitive String.compareTo. Subclasses build a copy of another entry through the protected
 * copy constructor.
 */
package com.zenvitor.android.entities.entries;

import com.zenvitor.android.entities.EntityTypes;

public abstract class BaseEntry implements ItemBase {

	public int id;;
	public int parentId;
	public int sortKey;
	public int type;
	public int state;
	public int productId;
	public int objectId;
	public String name;
	public String image = "";
	private String tag = "";
	/**
	 * New entries start at NEVER until a caller sets another state.
	 */
	public EntityTypes.CompletionState completionState = EntityTypes.CompletionState.NEVER;
	
	@Override
	public int getId() {
		return id;
	}
	
	public int getParentId() {
		return parentId;
	}
	
	@Override
	public String getKey() {
		return name;
	}

	public String getName() {
		return name;
	}

	public int getSortKey() {
		return sortKey;
	}	
	
	public int getType() {
		return type;
	}

	public int getProductId() {
		return productId;
	}

	public int getObjectId() {
		return objectId;
	}
	
	/**
	 * Case-sensitive: "apple" against "Banana" gives 'a' - 'B' = 97 - 66 = 31, so lowercase names
	 * sort after uppercase ones.
	 */
	public int compareText(String key) {
		return this.name.compareTo(key);
	}

	@Override
	public int compareTo(String another) {
		return compareText(another);
	}
	
	public void setTag(String value){
		this.tag = value;
	}

	protected BaseEntry(){}
	protected BaseEntry(BaseEntry entry){
		id = entry.id;
		sortKey = entry.sortKey;
		type = entry.type;
		parentId = entry.parentId;
		state = entry.state;
		productId = entry.productId;
		objectId = entry.objectId;
		name = entry.name;
		image = entry.image;
		completionState = entry.completionState;
	}
}
