/*
 * Abstract BaseAdapter that also takes on the grid callbacks, leaving item data and swapping to
 * subclasses.
 */
package com.zenvitor.android.ui.custom.dynamic_grid;

import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class AbstractDynamicGridAdapter extends BaseAdapter implements DynamicGridCallbacks {
	private int mItemCount = 0;
	private HashMap<Object, Integer> idPositions = new HashMap<Object, Integer>();
	
	
}
