/*
 * Receives system time broadcasts and passes them on as in-app local events. Every minute tick
 * sends TIME_TICK_ACTION. When the day has changed since the last recorded time, or when any
 * non-tick action arrives, it also reinitialises ChatTime and sends TIME_ACTION.
 */
package com.zenvitor.android.servers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.chat.data.ChatTime;

import java.util.Date;

public class TimeListener extends BroadcastReceiver {
    /**
     * Set to now on the first broadcast, so that first tick can never count as a day change.
     */
    private Date lastTime = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (lastTime == null)
            lastTime = new Date();

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            Date now = new Date();
            boolean isSameDates = ChatTime.isSameDay(lastTime, now);
            // Example: lastTime at 23:59 and a tick at 00:00 the next day fail isSameDay, so
            // lastTime moves forward, ChatTime resets, and TIME_ACTION goes out before
            // TIME_TICK_ACTION.
            if (!isSameDates) {
                lastTime = now;
                ChatTime.init();
                sendBroadcast(context, "TIME_ACTION");
                sendBroadcast(context, "TIME_TICK_ACTION");
            } else {
                sendBroadcast(context, "TIME_TICK_ACTION");
            }
        } else {
            // A non-tick action resets ChatTime but leaves lastTime unchanged.
            ChatTime.init();
            sendBroadcast(context, "TIME_ACTION");
        }
    }

    private void sendBroadcast(Context context, String eventName) {
        // A local broadcast is delivered only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(eventName));
    }
}
