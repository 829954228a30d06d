/*
 * Wraps a ProductItem for a list row. withItem builds a new model carrying the same model id
 * instead of changing this one. setView and clearView pass the ProductViewer straight to the item,
 * so both need a model built through withItem.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;

public class ItemHolderModel extends AdvancedModel {	
	private ProductItem item;
	
	public ItemHolderModel(int id) {
		super(id);
	}
	
	private ItemHolderModel setItem(ProductItem value) {
		item = value;
		return this;
	}

	public ProductItem getItem() {
		return item;
	}
	
	public ItemHolderModel withItem(ProductItem value) {
		return new ItemHolderModel(getModelId()).setItem(value);
	}

	public void clearView(ProductViewer holder) {
		getItem().clearView(holder);
	}

	public void setView(ProductViewer holder) {
		getItem().setView(holder);
	}
	
}
