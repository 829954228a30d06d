/*
 * Handles broadcasts from the HMS push service: token delivery, pass-through messages,
 * notification events and push state. Tokens go to the static getToken callback. Message bytes are
 * decoded as UTF-8 and handed to PushReceiver with authority "H". Opening a notification or
 * tapping one of its buttons cancels it by its id, and a true push state asks HuaweiPushApi for
 * the token again.
 */
package com.zenvitor.android.servers.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.session.PushTokenManager;

public class HuaweiPushReceiver extends com.huawei.hms.support.api.push.PushReceiver {
    public static PushTokenManager.TokenCallback getToken;
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        // The token is forwarded unfiltered, unlike HuaweiPushApi.getToken, which drops empty
        // tokens.
        getToken.onToken(token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            //CP可以自己解析消息内容，然后做相应的处理
            String content = new String(msg, "UTF-8");

            processCustomMessage(context, content);
        } catch (Exception e) {
            // On a decoding or processing error the stack trace is printed and the message is
            // dropped.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, com.huawei.hms.support.api.push.PushReceiver.Event event, Bundle extras) {
        if (com.huawei.hms.support.api.push.PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            // A missing id defaults to 0, which skips the cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "receive extented notification message: " + extras.getString("pushMsg");
        } else if (com.huawei.hms.support.api.push.PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "receive extented notification message: " + extras.getString("pushMsg");
        }
        // The base handler still runs for every event, whether or not it was handled above.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            if(pushState) {
                // This only requests a token, and HuaweiPushApi.getToken does nothing unless its
                // client is connected.
                HuaweiPushApi.getToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processCustomMessage(Context context, String message) {
        try {
            // Empty messages are ignored, and no TPMessage listener is set here, unlike on the GCM
            // path.
            if (!TextUtils.isEmpty(message)) {
                PushReceiver receiver = new PushReceiver();
                receiver.receive(message, "H");
            }
        }
        catch(Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
