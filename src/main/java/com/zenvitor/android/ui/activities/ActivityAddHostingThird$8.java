package com.zenvitor.android.ui.activities;

import android.content.DialogInterface;

/**
 * Dismiss listener that clears the activity's secondaryDialog field.
 */
class ActivityAddHostingThird$8
    implements DialogInterface.OnDismissListener
{

    final ActivityAddHostingThird activity;

    ActivityAddHostingThird$8(ActivityAddHostingThird activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialoginterface)
    {
        // Drops the activity's reference to the dismissed dialog.
        activity.secondaryDialog = null;
    }
}
