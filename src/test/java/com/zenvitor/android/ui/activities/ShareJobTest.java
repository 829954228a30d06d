package com.zenvitor.android.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.standin.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing from another app: a text sent to the app goes through the splash and the share screen
 * into the chat the user picks, and from there to the stand-in's relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest extends ChatJobBase {
    @Test
    public void sharedTextArrivesInTheChosenChat() throws Exception {
        // a complete profile that shares openly, as the share screen asks before it sends
        AccountApi.section(ann, "privateBase").put("regState", 1);
        AccountApi.section(ann, "publicBase").put("invisibleMode", 1);
        signIn();
        String room = roomFromBob("hello there");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo taker = app.getPackageManager().resolveActivity(send, 0).activityInfo;
        send.setClassName(taker.packageName, taker.name);
        shadowOf(app).clearNextStartedActivities();
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, send).setup().get();
        StandInSession.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity share = Robolectric.buildActivity(ActivityShare.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        StandInSession.await(() -> find(share.getWindow().getDecorView(), "hello there") != null);
        View row = find(share.getWindow().getDecorView(), "hello there");
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
        StandInSession.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInSession.settle();
        Robolectric.buildActivity(ActivityChatRoom.class, shadowOf(share).getNextStartedActivity()).setup();
        StandInSession.await(() -> session.standIn.chat.messages(room).stream().anyMatch(m -> "look at this".equals(m.get("msg"))));
    }

}
