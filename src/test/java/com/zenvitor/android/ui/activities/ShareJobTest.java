package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sharing from another app: Ann, made in the app with her registration completed there (Invisible mode off, as
 * the app makes her), sends a text to the app; it goes through the splash and the share screen to the chat she
 * picks, whose "Share with ..." question sends nothing on No and, on Yes, opens the room with it and sends it
 * once to the relay Bob's app reads; a picture shared next is refused with the room's reason while her phone is not
 * verified, and once she has verified it in the app does the same as the text; two pictures of one file name from
 * two folders, shared at once, reach it as the two pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    private StandInSession session;
    private String annId;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void sharedTextAndPictureReachTheChosenChatOnceOnYesAndNothingOnNo() throws Exception {
        String bobId = session.signUp("bob@example.org", "secret2", "Bob");
        SessionManager.getCurrentAccount().disconnect();
        SessionManager.logoutAccount(bobId);
        annId = session.signUp("ann@example.org", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
        // Bob's app opens a room with Ann and says hello
        ChatJobBase.Other bob = new ChatJobBase.Other(session.standIn, bobId);
        String room = bob.openRoom(annId);
        bob.say(room, "hello there");
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        // No: the share screen stays, nothing is sent
        Activity share = share(text, "hello there", DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(share).getNextStartedActivity());
        StandInSession.settle();
        assertEquals(0, sent(room, 1));
        // Yes: the room opens showing the shared text once, the history around it, and the relay has it once
        ViewGroup messages = opened(share(text, "hello there", DialogInterface.BUTTON_POSITIVE)).findViewById(R.id.lvChat);
        StandInSession.await(() -> sent(room, 1) == 1);
        StandInSession.await(() -> {messages.layout(0, 0, 320, 4000); return ChatJobBase.find(messages, "hello there") != null;});
        StandInSession.settle();
        messages.layout(0, 0, 320, 4000);
        assertEquals(1, ChatJobBase.count(messages, "look at this"));
        assertEquals(1, ChatJobBase.count(messages, "hello there"));
        // a picture shared next, while her phone is not verified, is refused: the room she opens says why, nothing is sent
        File picture = File.createTempFile("beach", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        Activity refused = opened(share(image, "Bob", DialogInterface.BUTTON_POSITIVE));
        String why = refused.getString(R.string.action_restricted_ts_verify_send_photos);
        StandInSession.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && ChatJobBase.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), why) != null);
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), refused.getString(R.string.ok));
        StandInSession.settle();
        assertEquals(0, sent(room, 4));
        // once she has verified her phone in the app, the picture shared again shows once in the room it opens and reaches the relay once
        VerifyPhoneJobTest.verify(session, new Intent(refused, ActivityVerifyPhone.class), "2025550143");
        ViewGroup pictures = opened(share(image, "Bob", DialogInterface.BUTTON_POSITIVE)).findViewById(R.id.lvChat);
        StandInSession.await(() -> sent(room, 4) == 1);
        StandInSession.settle();
        pictures.layout(0, 0, 320, 4000);
        int shown = 0;
        for (int i = 0; i < pictures.getChildCount(); i++)
            if (pictures.getChildAt(i).isShown() && pictures.getChildAt(i).findViewById(R.id.img) != null)
                shown++;
        assertEquals(1, shown);
        assertEquals(1, ChatJobBase.count(pictures, "look at this"));
        assertEquals(1, sent(room, 1));
        assertEquals(1, sent(room, 4));
        // two pictures from two folders, both named IMG_0412.jpg, shared at once reach the relay as the two pictures
        ArrayList<Uri> two = new ArrayList<>();
        for (String at : new String[] {"DCIM/Shiraz/IMG_0412.jpg:400", "Download/Yazd/IMG_0412.jpg:200"}) {
            Uri uri = Uri.parse("content://media.example/" + at.split(":")[0]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(Integer.parseInt(at.split(":")[1]), 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
            two.add(uri);
        }
        opened(share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, two), "Bob", DialogInterface.BUTTON_POSITIVE));
        StandInSession.await(() -> sent(room, 4) == 3);
        List<Map<String, Object>> kept = session.standIn.chat.messages(room);
        assertTrue(kept.get(kept.size() - 2).get("data").toString().contains("\"imageFullSize\":\"400;300\""));
        assertTrue(kept.get(kept.size() - 1).get("data").toString().contains("\"imageFullSize\":\"200;300\""));
    }

    @Test
    public void textSharedWhileSignedOutReachesTheChosenChatOnceAfterSignIn() throws Exception {
        String bobId = session.signedOut("bob@example.org", "secret2", "Bob");
        annId = session.signUp("ann@example.org", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
        session.signOut();
        ChatJobBase.Other bob = new ChatJobBase.Other(session.standIn, bobId);
        String room = bob.openRoom(annId);
        bob.say(room, "hello there");
        // signed out, a text shared from another app opens the sign-in screen; signed in, the main screen opens the share screen
        deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"));
        started(ActivityFacadeNew.class);
        session.signIn("ann@example.org", "secret1");
        Robolectric.buildActivity(ActivityManage.class, started(ActivityManage.class)).setup();
        opened(pick(started(ActivityShare.class), "hello there", DialogInterface.BUTTON_POSITIVE));
        StandInSession.await(() -> sent(room, 1) == 1);
        StandInSession.settle();
        assertEquals(1, sent(room, 1));
    }

    /** The intent of the next screen of this class the app starts. */
    private static Intent started(Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        StandInSession.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    /**
     * Shares from another app through the splash and the share screen: taps the chat whose row shows this text, and
     * this button of the "Share with Bob" question it asks; returns the share screen.
     */
    private Activity share(Intent send, String rowText, int button) throws Exception {
        deliver(send);
        return pick(started(ActivityShare.class), rowText, button);
    }

    /** Shares this from another app as the launcher delivers it, to the screen of the app that takes it (the splash). */
    private static void deliver(Intent send) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo taker = app.getPackageManager().resolveActivity(send, 0).activityInfo;
        send.setClassName(taker.packageName, taker.name);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(ActivitySplash.class, send).setup();
    }

    /** The share screen this intent opens: taps the chat whose row shows this text, and this button of its "Share with Bob" question. */
    private static Activity pick(Intent open, String rowText, int button) throws Exception {
        Activity share = Robolectric.buildActivity(ActivityShare.class, open).setup().get();
        StandInSession.await(() -> ChatJobBase.find(share.getWindow().getDecorView(), rowText) != null);
        ChatJobBase.tapItem(share.getWindow().getDecorView(), rowText);
        StandInSession.settle();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue("no Share with question", latest instanceof AlertDialog && latest.isShowing());
        AlertDialog question = (AlertDialog) latest;
        assertNotNull(ChatJobBase.find(question.getWindow().getDecorView(), "Share with Bob"));
        Touch.tap(question.getButton(button));
        StandInSession.settle();
        return share;
    }

    private static Activity opened(Activity share) {
        return Robolectric.buildActivity(ActivityChatRoom.class, shadowOf(share).getNextStartedActivity()).setup().get();
    }

    /** How many of Ann's messages with this type bit the relay keeps in the room. */
    private long sent(String room, int type) {
        return session.standIn.chat.messages(room).stream()
                .filter(m -> (((Number) m.get("tp")).intValue() & type) != 0 && annId.equals(m.get("uid"))).count();
    }
}
