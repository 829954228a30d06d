/*
 * Receives JPush broadcasts and routes them by action. Registration ids and reconnections store
 * the id as the push token. Custom messages are parsed for their alert text, which goes to
 * PushReceiver with authority "J". The notification received, opened and rich push actions are
 * accepted without effect, and any other action is only logged. Exceptions from any branch are
 * logged, so the receiver does not throw.
 */
package com.zenvitor.android.servers.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.session.PushTokenManager;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // An intent without extras is ignored entirely, including a connection change, whose flag
        // is read from the intent itself.
        if (bundle == null)
            return;

        try{
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                onBind(regId);
            } else if (JPushInterface.EXTRA_EXTRA.equals(intent.getAction())) {
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                processCustomMessage(context, bundle);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                processCustomMessage(context, bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                if(connected) {
                    // On reconnect the current id is fetched through ProgramHelper's context and
                    // stored again, so the saved token follows the latest registration.
                    String regId = JPushInterface.getRegistrationID(ProgramHelper.getContext());
                    onBind(regId);
                }
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }
        catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    private void onBind(String regId){
        try {
            // Any failure while storing the id is logged, so registration does not interrupt
            // broadcast handling.
            PushTokenManager.setToken(regId);
        }
        catch(Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        try {
            if (!TextUtils.isEmpty(message)) {
                PushReceiver receiver = new PushReceiver();
                // The message must be a JSON object, and its alert field becomes the payload
                // PushReceiver parses. A missing alert gives an empty string, which then produces
                // nothing.
                JSONObject data = new JSONObject(message);
                String msg = data.optString("alert");
                receiver.receive(msg, "J");
            }
        }
        catch(Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
