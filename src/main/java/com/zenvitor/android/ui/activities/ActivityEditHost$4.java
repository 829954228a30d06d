package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

/**
 * Clears the activity's progressDialog4 reference once that dialog is dismissed.
 */
class ActivityEditHost$4 implements DialogInterface.OnDismissListener {
    final ActivityEditHost activity;

    ActivityEditHost$4(ActivityEditHost host) {
        this.activity = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.progressDialog4 = null;
    }
}
