/*
 * Dismiss listener that clears the activity's dialogContainerSecond field when its dialog closes,
 * so the stale reference is dropped.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

class SecondDialogDismissListener implements DialogInterface.OnDismissListener {
	final ActivityAddHostingSecondNew activity;

	SecondDialogDismissListener(ActivityAddHostingSecondNew activityaddhostingsecondnew) {
		activity = activityaddhostingsecondnew;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		activity.dialogContainerSecond = null;
	}

}
