package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

/**
 * Clears the activity's progressDialog reference once that dialog is dismissed.
 */
class ProgressDialogDismissListener implements DialogInterface.OnDismissListener {
    final ActivityEditHost activity;

    ProgressDialogDismissListener(ActivityEditHost host) {
        this.activity = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.progressDialog = null;
    }
}
