/*
 * Broadcast receiver that forwards every intent it gets, with its context, to an ActionListener
 * when one is set. When none is set, intents are dropped.
 */
package com.zenvitor.android.servers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VisionControllerBoastCast extends BroadcastReceiver {
    private ActionListener listener;
    public interface ActionListener{
        void onReceived(Context context, Intent intent);
    }
    public final String actionName = "VisionControllerBoastCast";
    public final String appPackage = "com.travel.android.up.new";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 判断是否是自定义的广播
        if (listener != null) {
            // The action test only decides whether to log. Intents with any other action still
            // reach the listener.
            if (actionName.equals(action))
            {
                Log.i("aaa", "aaaaaaaaaaaaaaaaaaaaaaaaaa");
            }
            listener.onReceived(context,intent);
        }
    }
}
