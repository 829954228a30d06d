package com.zenvitor.android.servers.web.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push job: another user's new message, reaching the signed-in app through the stand-in's relay,
 * is stored as a notification row, and the notification built from the stored rows is posted.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotifyJobTest extends ChatJobBase {
    @Test
    public void newMessageRaisesANotification() throws Exception {
        signIn();
        Robolectric.buildActivity(ActivityNavigationChat.class).setup();
        ShadowNotificationManager notes = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        roomFromBob("hello there");
        StandInSession.await(() -> notes.size() > 0);
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("hello there", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
