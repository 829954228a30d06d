/*
 * Returns half a view's laid-out width or height in pixels, using integer division: 101 gives 50.
 */
package com.zenvitor.android.ui.custom.dynamic_grid;

import android.view.View;

public class ViewCenterOffsets {
	public static float getHalfWidth(View v){
		return Math.abs((v.getRight()-v.getLeft())/2);
	}
	
	public static float getHalfHeight(View v){
		return Math.abs((v.getBottom()-v.getTop())/2);
	}
}
