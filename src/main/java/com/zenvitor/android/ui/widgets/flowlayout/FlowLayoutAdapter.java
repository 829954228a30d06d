package com.zenvitor.android.ui.widgets.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout, one per item.
 */
public abstract class FlowLayoutAdapter<T> {
	private final List<T> items;

	public FlowLayoutAdapter(List<T> items) {
		this.items = items;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
