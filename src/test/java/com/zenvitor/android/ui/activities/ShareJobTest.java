package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sharing from another app: a text sent to the app goes through the splash and the share screen
 * into the chat the user picks, and from there to the stand-in's relay; the room the share opens
 * shows it once, as it does a picture shared next.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest extends ChatJobBase {
    @Test
    public void sharedTextAndPictureShowOnceInTheChosenChat() throws Exception {
        // a complete profile that shares openly, as the share screen asks before it sends
        AccountApi.section(ann, "privateBase").put("regState", 1);
        AccountApi.section(ann, "publicBase").put("invisibleMode", 1);
        signIn();
        String room = roomFromBob("hello there");
        Activity chat = share(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"), "hello there");
        StandInSession.await(() -> session.standIn.chat.messages(room).stream().anyMatch(m -> "look at this".equals(m.get("msg"))));
        // the room the share opens shows the shared text once, the history around it
        ViewGroup messages = chat.findViewById(R.id.lvChat);
        StandInSession.await(() -> {messages.layout(0, 0, 320, 4000); return find(messages, "hello there") != null;});
        StandInSession.settle();
        messages.layout(0, 0, 320, 4000);
        assertEquals(1, count(messages, "look at this"));
        assertEquals(1, count(messages, "hello there"));
        // and a picture shared next shows once in the room it opens
        File picture = File.createTempFile("beach", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ViewGroup pictures = share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)),
                "Bob").findViewById(R.id.lvChat);
        StandInSession.await(() -> sent(room, 4) == 1);
        StandInSession.settle();
        pictures.layout(0, 0, 320, 4000);
        int shown = 0;
        for (int i = 0; i < pictures.getChildCount(); i++)
            if (pictures.getChildAt(i).isShown() && pictures.getChildAt(i).findViewById(R.id.img) != null)
                shown++;
        assertEquals(1, shown);
        assertEquals(1, count(pictures, "look at this"));
        // the relay has each once
        assertEquals(1, session.standIn.chat.messages(room).stream().filter(m -> "look at this".equals(m.get("msg"))).count());
        assertEquals(1, sent(room, 4));
    }

    /** Shares from another app through the splash and the share screen into the chat whose row shows this text. */
    private Activity share(Intent send, String rowText) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo taker = app.getPackageManager().resolveActivity(send, 0).activityInfo;
        send.setClassName(taker.packageName, taker.name);
        shadowOf(app).clearNextStartedActivities();
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, send).setup().get();
        Intent[] next = new Intent[1];
        StandInSession.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ActivityShare.class.getName()));
        Activity share = Robolectric.buildActivity(ActivityShare.class, next[0]).setup().get();
        StandInSession.await(() -> find(share.getWindow().getDecorView(), rowText) != null);
        View row = find(share.getWindow().getDecorView(), rowText);
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        Touch.tap(row);
        StandInSession.settle();
        Touch.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        StandInSession.settle();
        return Robolectric.buildActivity(ActivityChatRoom.class, shadowOf(share).getNextStartedActivity()).setup().get();
    }

    /** How many of Ann's messages with this type bit the relay keeps in the room. */
    private long sent(String room, int type) {
        return session.standIn.chat.messages(room).stream()
                .filter(m -> (((Number) m.get("tp")).intValue() & type) != 0 && annId.equals(m.get("uid"))).count();
    }
}
