package com.zenvitor.android.common.ui.custom;

import android.view.View;

/**
 * A progress shown over the whole screen; formView, when given, is the form it stands in for.
 */
public interface IFullScreenProgress {
	IFullScreenProgress setTheme(int themeRes);

	default IFullScreenProgress setStyle(int themeRes) {
		return setTheme(themeRes);
	}

	void showProgress(boolean showProgress, View formView);

	default void show(boolean show, View formView) {
		showProgress(show, formView);
	}
}
