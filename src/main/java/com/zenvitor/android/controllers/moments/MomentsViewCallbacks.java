/*
 * Extends the moments view with play, pause and stop notifications.
 */
package com.zenvitor.android.controllers.moments;

public interface MomentsViewCallbacks extends MomentsView {
	void onPlay();
	void onPause();
	void onStop();
}
