/*
 * Lets a grid swap two items by position and read its column count.
 */
package com.zenvitor.android.ui.custom.dynamic_grid;

public interface DynamicGridCallbacks {
	 void swapItems(int positionOfDragged, int positionOfSwapWith);
	 int getColumnCount();
}
