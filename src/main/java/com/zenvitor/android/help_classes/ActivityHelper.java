/*
 * Sets the shared app state to foreground when the shown activity's app is foreground.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;

public class ActivityHelper {
	
	public static void onActivityShown(Activity activity) {
		if (AppInfoHelpers.ApplicationHelper.isForeground(activity)) {
			AppState.getHelper().setForeground(true);
		}
	}
}
