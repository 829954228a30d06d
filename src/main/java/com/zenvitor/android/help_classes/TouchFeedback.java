/*
 * Lets a view switch between normal and touched states and react to touches.
 */
package com.zenvitor.android.help_classes;

import android.view.View;

public interface TouchFeedback {
	public enum TouchState { NORMAL, TOUCHED};
	void setTouchState(TouchState state);
	void onViewTouched(View view);
}
