/*
 * Adds a refresh request to the moments view contract.
 */
package com.zenvitor.android.controllers.moments;

public interface MomentsDetailCallbacks extends MomentsView {
	void onRefresh();
}
