package com.zenvitor.android.help_classes;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter whose items the user can reorder by dragging: it takes the new order of its views.
 */
public abstract class AdapterOrdering extends BaseAdapter {
	/**
	 * views are the item views in their new on-screen order.
	 */
	public abstract void orderViews(List<View> views);
}
