/*
 * When a dialog is dismissed, clears the dialog reference held by the screen this listener was
 * built for: ActivityAddHost's uploadDialogContainer, or the dialog field of
 * ActivityEditHostingSecondNew. Each constructor sets exactly one of the two targets.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final ActivityAddHost host;
    final ActivityEditHostingSecondNew activity;

    DialogDismissListener(ActivityAddHost host) {
        this.host = host;
        this.activity = null;
    }

    DialogDismissListener(ActivityEditHostingSecondNew activity) {
        this.host = null;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (host != null) {
            host.uploadDialogContainer = null;
        } else {
            activity.dialog = null;
        }
    }
}
