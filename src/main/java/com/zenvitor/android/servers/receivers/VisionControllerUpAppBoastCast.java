/*
 * Broadcast receiver that passes each intent, with its context, to an UpAppListener when one is
 * set, and ignores it otherwise. onReceive does not compare the action with actionName.
 */
package com.zenvitor.android.servers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VisionControllerUpAppBoastCast extends BroadcastReceiver {
    public interface UpAppListener{
        void onReceived(Context context, Intent intent);
    }
    private UpAppListener listener;
    public final String actionName = "VisionControllerUpAppBoastCast";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onReceived(context,intent);
        }
    }
}
