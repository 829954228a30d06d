/*
 * Holds a list of IModelPrototype entries supplied from outside. setItems stores the list
 * reference as given. copy returns a model with the same model id and a null item list.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.common.models.IModelPrototype;

import java.util.List;

public class PrototypeListModel extends AdvancedModel {
	private List<IModelPrototype> items;

	public PrototypeListModel(int id) {
		super(id);
	}

	public void setItems(List<IModelPrototype> items) {
		this.items = items;
	}
	
	public List<IModelPrototype> getItems() {
		return items;
	}

	public PrototypeListModel copy() {
		return new PrototypeListModel(getModelId());
	}
}
