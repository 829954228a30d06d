package com.zenvitor.android.help_classes.attach_phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives the local broadcast PhoneAttachSession sends after every session change.
 */
public abstract class HPAttachPhoneReceiver extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        // Must match the action PhoneAttachSession.notifySessionChanged sends.
        return new IntentFilter("attachPhone.sessionChanged");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onPhoneChanged();
    }

    public abstract void onPhoneChanged();
}
