/*
 * Dismiss listener that resets the activity's secondaryDialog field to null when that dialog
 * closes, marking that no secondary dialog is open.
 */
package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

class SecondaryDialogDismissListener
    implements DialogInterface.OnDismissListener
{

    final ActivityAddHostingThird activity;

    SecondaryDialogDismissListener(ActivityAddHostingThird activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        activity.secondaryDialog = null;
    }
}
