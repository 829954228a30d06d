package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

/**
 * Clears the activity's upload dialog reference once that dialog is dismissed.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final ActivityAddHost host;

    DialogDismissListener(ActivityAddHost host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        host.uploadDialogContainer = null;
    }
}
