/*
 * Lays out every adapter item in a horizontal LinearLayout without recycling: each data change
 * removes all children and builds new item views, each with the fixed popular_host_row_width width
 * and a height that wraps its content.
 */
package com.zenvitor.android.controllers;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zenvitor.travel.android.R;

/**
 * Shows every item of an adapter in a row inside a LinearLayout, refilling the row whenever the
 * adapter's data changes.
 */
public class HorizontalListHelper {
	private final LinearLayout layout;
	private BaseAdapter adapter;

	/**
	 * A single observer instance lets setAdapter unregister from the old adapter exactly what it
	 * registered there.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListHelper(LinearLayout layout) {
		this.layout = layout;
		layout.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// Fills right away, so a null adapter leaves the row empty at once.
		fill();
	}

	private void fill() {
		layout.removeAllViews();
		if (adapter == null)
			return;
		// convertView is always null, so no item view is ever reused.
		for (int i = 0; i < adapter.getCount(); i++)
			layout.addView(adapter.getView(i, null, layout), new LinearLayout.LayoutParams(layout.getResources().getDimensionPixelSize(R.dimen.popular_host_row_width), LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
