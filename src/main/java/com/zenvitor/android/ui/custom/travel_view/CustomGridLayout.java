package com.zenvitor.android.ui.custom.travel_view;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Staggered grid layout manager of the home screen's profile grid.
 */
public class CustomGridLayout extends StaggeredGridLayoutManager {

	public CustomGridLayout(int spanCount, int orientation) {
		super(spanCount, orientation);
	}
}
