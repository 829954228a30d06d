package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

/**
 * Clears the activity's dialog reference once that dialog is dismissed.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ActivityEditHostingSecondNew activity;
    DialogDismissListener(ActivityEditHostingSecondNew activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.dialog = null;
    }

}
