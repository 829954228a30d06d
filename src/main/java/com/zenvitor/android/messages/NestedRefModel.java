/*
 * Holds one GooglePlaceWrapper. withNested returns a new model with the same model id carrying the
 * given wrapper and leaves this one untouched. getNested is null until a model is built that way.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.models.places.GooglePlaceWrapper;

public class NestedRefModel extends AdvancedModel {
	private GooglePlaceWrapper nested;
	
	public NestedRefModel(int id) {
		super(id);
	}
	
	private NestedRefModel setNested(GooglePlaceWrapper nested) {
		this.nested = nested;
		return this;
	}
	
	public GooglePlaceWrapper getNested() {
		return nested;
	}
	
	public NestedRefModel withNested(GooglePlaceWrapper value) {
		return new NestedRefModel(getModelId()).setNested(value);
	}
	
}
