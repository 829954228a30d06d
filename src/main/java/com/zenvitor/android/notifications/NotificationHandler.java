/*
 * Receives chat notification callbacks. Shown entries are forwarded to ManagerNotification, along
 * with the profile's details when a profile exists. Start and end events are sent as app-local
 * broadcasts.
 */
package com.zenvitor.android.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.push.ENotificationReason;
import com.zenvitor.android.servers.push.IChatNotification;
import com.zenvitor.android.servers.push.ManagerNotification;
import com.zenvitor.android.servers.web.chat.ChatNotifier;

import java.util.List;

public class NotificationHandler extends ProfileHolder implements ChatNotifier.NotificationSink {

    private LocalBroadcastManager localBroadcastManager;

    public NotificationHandler(Context context, ProfileContext __profile) {
        super(__profile);
        // The LocalBroadcastManager obtained for this context delivers intents only to receivers
        // registered with it, never to other apps.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public <T extends IChatNotification> void onEntries(List<T> entries, int chatUnread, ENotificationReason reason) {
        // Without a profile, null is passed in place of the profile details.
        if (getProfile2() == null) ManagerNotification.showNotification(entries, chatUnread, reason, null);
        else ManagerNotification.showNotification(entries, chatUnread, reason, getProfile2().getDetails());
    }

    @Override
    public <T extends IChatNotification> void onSilentEntries(List<T> entries, int chatUnread, ENotificationReason reason) {
        // Silent entries produce nothing, whether or not a profile exists.
        if (getProfile2() == null)
            return;
    }

    @Override
    public void onStart() {
        Bundle bundle = new Bundle();
        // Sends "MomentStateChanged" with an empty bundle of extras.
        Intent intent = new Intent().setAction("MomentStateChanged").putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onEnd() {
        Bundle bundle = new Bundle();
        bundle.putInt("What", 128);
        Intent intent = new Intent().setAction("ChatStateChanged").putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }
}
