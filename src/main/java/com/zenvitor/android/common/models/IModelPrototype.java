package com.zenvitor.android.common.models;

/**
 * A model shown by a prototype adapter row. Its type picks the controller that shows it; the
 * adapter keeps its position up to date.
 */
public interface IModelPrototype {
	int getType();

	int getViewType();

	default int getItemType() {
		return getType();
	}

	default int getModelType() {
		return getType();
	}

	int getPosition();

	void setPosition(int position);
}
