/*
 * Dismiss listener that sets the activity's activeDialog field back to null when its dialog
 * closes.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

class ActivityEditHostingThirdDismissListener implements DialogInterface.OnDismissListener {
	final ActivityEditHostingThird activity;

	ActivityEditHostingThirdDismissListener(ActivityEditHostingThird activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.activeDialog = null;
	}
}
