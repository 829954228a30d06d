/*
 * Receives push messages from the Google GCM listener and hands their payload to PushReceiver for
 * parsing and display. A message carrying the LOCALYTICS_IDENTIFIER_KEY key is passed back to the
 * base listener and goes no further. Other messages have their alert string sent to PushReceiver
 * with authority "G". The service is also PushReceiver's TPMessage listener, and it turns both
 * invite and request signals into the same broadcast.
 */
package com.zenvitor.android.servers.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;

public class GcmIntentService
        extends GcmListenerService
        implements PushReceiver.TPMessage {

    public static final int PUSH_NOTIFICATION_ID = 1;
    public static final String LOCALYTICS_IDENTIFIER_KEY = "ll";
    public static final String HP_IDENTIFIER_KEY = "alert";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data == null)
            return;

        // Returning after the base call keeps these messages out of sendNotification, and an
        // exception from the base listener is only logged.
        if(data.containsKey(LOCALYTICS_IDENTIFIER_KEY)){
            try {
                super.onMessageReceived(from, data);
            }
            catch(Exception e) {
                AppLogger.logUntaggedError(e);
            }
            return;
        }

        sendNotification(data);
    }

    private void sendNotification(Bundle data){
        if (data == null)
            return;

        try {
            String msg = data.getString(HP_IDENTIFIER_KEY);

            Context context = ProgramHelper.getContext();
            // When ProgramHelper's shared context is unset, it is filled from this service's
            // application context so code running later in PushReceiver has a context to use.
            if(context==null) {
                ProgramHelper.setContext(getApplicationContext());
                AppLogger.logDebug("NEED CONTEXT");
            }

            if (!StringHelper.isEmpty((CharSequence) msg)) {
                PushReceiver receiver = new PushReceiver();
                receiver.setTPMesageListener(this);
                receiver.receive(msg, "G");
            }
        }
        catch(Exception e){
            AppLogger.logUntaggedError(e);
        }
    }

    @Override
    public void setInviteMessageCount(Boolean showMessage) {
        if(showMessage) {
            Intent intent = new Intent();
            intent.setAction("com.travel.android.up.new");
            sendBroadcast(intent);
        }
    }

    @Override
    public void setRequestMessageCount(Boolean showMessage) {
        if(showMessage) {
            Intent intent = new Intent();
            intent.setAction("com.travel.android.up.new");
            sendBroadcast(intent);
        }
    }
}
