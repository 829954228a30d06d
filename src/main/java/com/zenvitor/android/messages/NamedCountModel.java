/*
 * Pairs a string key with an int value on top of the AdvancedModel id. withValues returns a new
 * instance with the same model id and leaves this one unchanged. A freshly constructed model has a
 * null key and the value 0.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;

public class NamedCountModel extends AdvancedModel {	
	private String key;
	private int value;
	
	public NamedCountModel(int id) {
		super(id);
	}
	
	private NamedCountModel setValues(String key, int value) {
		this.key = key;
		this.value = value;
		return this;
	}
	
	public int getValue() {
		return value;
	}

	public String getKey() {
		return key;
	}

	public NamedCountModel withValues(String key, int value) {
		return new NamedCountModel(getModelId()).setValues(key, value);
	}
	
}
