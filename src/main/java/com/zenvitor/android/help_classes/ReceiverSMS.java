/*
 * Abstract receiver that turns SMS_RECEIVED broadcasts into an array of SmsMessage objects and
 * hands it to the subclass through onSmsReceived. Subclasses attach it with register and detach it
 * with unregister on the same context.
 */
package com.zenvitor.android.help_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

public abstract class ReceiverSMS extends BroadcastReceiver {

    public abstract void onSmsReceived(SmsMessage[] arSms);

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    Bundle bundle = intent.getExtras();
                    // Each element is one raw PDU byte array, and one SmsMessage is built per PDU,
                    // so a long message may arrive as several entries.
                    Object[] arPdus = (Object[]) bundle.get("pdus");
                    if (arPdus != null) {
                        SmsMessage[] arSms = new SmsMessage[arPdus.length];
                        for (int i = 0; i < arPdus.length; i++) {
                            arSms[i] = SmsMessage.createFromPdu((byte[]) arPdus[i]);
                        }
                        onSmsReceived(arSms);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including one thrown by onSmsReceived, is logged here and not passed
            // on to the system.
            AppLogger.logUntaggedError(ex);
        }
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

}
