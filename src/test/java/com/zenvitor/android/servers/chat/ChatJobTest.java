package com.zenvitor.android.servers.chat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.standin.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Chat jobs from the app's start against the stand-in's relay: rooms other users opened show in
 * the chat list, each row with its own room's last message, and, opened, a room's history (its
 * date line, "Today", then its first text: no row for the room's entry message, nor an empty row
 * in a room whose only item is its entry) under the other user's name; that user's replies,
 * posted through the relay by a second client that sends as the app does, show once each (one
 * text sent twice, twice) in the open room; a typed text is stored by the relay, handed to him
 * and shown as the room's last text in the list; his picture with its thumbnail, uploaded to the
 * stand-in, shows once, loaded from there; the relay session's restart with the room open shows
 * "Typing" in the header's state line only for three seconds, which reads him "Online" from the
 * start, as the stand-in reports a user whose relay stream is open; the room's menu opens his
 * page, and ignores a room, which closes and leaves the list; with the room open, past a minute
 * after the list stopped, the relay session is not reopened; the list's search, typed into, keeps
 * only the matching room, its search row hidden until then and its tabs a finger's height; a room
 * opened with the relay gone shows Retry on its strip. (A stay on a host page is ChatRelayStayJobTest, in a JVM of its own.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest extends ChatJobBase {
    private final Map<String, String> ids = new HashMap<>();

    /** Cleo, Dan and Eve make their accounts in the app, each signing out again. */
    @Before
    public void partners() throws Exception {
        for (String name : new String[]{"Cleo", "Dan", "Eve"})
            ids.put(name, session.signedOut(name.toLowerCase() + "@example.com", "secret3", name));
    }

    @Test
    public void roomShowsHistoryAndTheOtherUsersReply() throws Exception {
        signIn();
        ActivityController<ActivityNavigationChat> navScreen = Robolectric.buildActivity(ActivityNavigationChat.class).setup();
        Activity nav = navScreen.get();
        // the list opens with no search row
        assertFalse(nav.findViewById(com.zenvitor.travel.android.R.id.pnlSearchRoot).isShown());
        // a chat-list row is taller than this screen's list; laid out tall, the list draws every row
        ListView list = first(nav.getWindow().getDecorView(), ListView.class);
        String room = roomFromBob("hello there");
        StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, "hello there") != null;});
        // each room shows in the list first, then gets its first text
        for (String name : new String[]{"Cleo", "Dan"}) {
            Other other = new Other(session.standIn, ids.get(name));
            String theirs = other.openRoom(annId);
            StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, name) != null;});
            other.say(theirs, name + "'s room");
            StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, name + "'s room") != null;});
        }
        for (String last : new String[]{"hello there", "Cleo's room"})
            assertNotNull(last, find(list, last));
        // a room whose only item is its entry opens with no empty row
        Other eve = new Other(session.standIn, ids.get("Eve"));
        eve.openRoom(annId);
        StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, "Eve") != null;});
        Activity eveRoom = openRoom(nav, "Eve");
        View empty = eveRoom.getWindow().getDecorView();
        StandInSession.settle();
        assertEquals(0, rows(empty.findViewById(com.zenvitor.travel.android.R.id.lvChat)).stream().filter(r -> !hasText(r)).count());
        // her room, ignored from its menu and confirmed, closes and leaves the list
        Touch.tap(empty, com.zenvitor.travel.android.R.id.btnOpenMenu);
        tapItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ignore chat");
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertTrue(eveRoom.isFinishing());
        StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, "Eve") == null;});
        StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, "hello there") != null;});
        Activity chat = openRoom(nav, "hello there");
        View root = chat.getWindow().getDecorView();
        StandInSession.await(() -> find(root, "hello there") != null);
        // the header names the other user, and its state line reads him online: his relay stream is open
        assertEquals("Bob", ((TextView) root.findViewById(com.zenvitor.travel.android.R.id.txtHeader)).getText().toString());
        TextView state = root.findViewById(com.zenvitor.travel.android.R.id.txtHeaderState);
        StandInSession.await(() -> "Online".contentEquals(state.getText()));
        // the menu opens his page
        Touch.tap(root, com.zenvitor.travel.android.R.id.btnOpenMenu);
        tapItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View profile");
        assertEquals(ActivityPreviewProfile.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        // the relay session restarts with the room open (the sync service's stop, as the app's
        // recovery does): its state 1, a poll finished, shows "Typing" for three seconds, then "Online"
        SessionManager.getCurrentAccount().getChatClient().stop();
        StandInSession.await(() -> "Typing".contentEquals(state.getText()));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("Online", state.getText().toString());
        // the date line reads the day and is followed by the room's first text, with no empty row
        ViewGroup messages = root.findViewById(com.zenvitor.travel.android.R.id.lvChat);
        List<View> rows = rows(messages);
        assertNotNull("date line", find(rows.get(0), "Today"));
        assertNotNull(find(rows.get(1), "hello there"));
        // the list stops after the room started; past the stamps' 60 s delay the relay session
        // stays as it was, and Bob's text and hers below still pass
        navScreen.pause().stop();
        long opened = session.standIn.log.stream().filter(r -> r.endsWith("method=startstream")).count();
        for (long end = System.currentTimeMillis() + 65000; System.currentTimeMillis() < end; Thread.sleep(100))
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(opened, session.standIn.log.stream().filter(r -> r.endsWith("method=startstream")).count());
        bob.say(room, "how are you");
        StandInSession.await(() -> find(root, "how are you") != null);
        // one text sent twice shows twice
        bob.say(room, "ok");
        bob.say(room, "ok");
        StandInSession.await(() -> {messages.layout(0, 0, 320, 4000); return count(messages, "ok") == 2;});

        EditText input = first(root, EditText.class);
        input.setText("see you");
        Touch.tap(root, com.zenvitor.travel.android.R.id.btnSend);
        StandInSession.await(() -> session.standIn.chat.messages(room).stream().anyMatch(m -> "see you".equals(m.get("msg"))));
        StandInSession.await(() -> find(root, "see you") != null);
        // Bob's poll hands him her text, and the room's row in the list, shown again, shows it as its last text
        StandInSession.await(() -> ((List<?>) bob.poll().get("crs")).stream().flatMap(r -> ((List<?>) ((Map<?, ?>) r).get("m")).stream())
                .anyMatch(m -> "see you".equals(((Map<?, ?>) m).get("msg"))));
        navScreen.restart().resume();
        StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, "You: see you") != null;});
        StandInSession.settle();
        messages.layout(0, 0, 320, 4000);
        assertEquals(1, count(messages, "how are you"));
        assertEquals(2, count(messages, "ok"));
        assertEquals(1, count(messages, "see you"));
        assertEquals(0, rows(messages).stream().filter(r -> !hasText(r)).count());

        // his picture with its thumbnail, their files uploaded to the stand-in's files part, shows
        // as one picture cell loaded from there
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        session.standIn.files.put("/chatmedia/bobs-beach.jpg", jpeg.toByteArray());
        session.standIn.files.put("/chatmedia/bobs-beach_small.jpg", jpeg.toByteArray());
        bob.send(Json.map("icid", room, "tp", 36, "msg", "", "guid", "gbeach", "data", Json.write(Json.map("images",
                Json.map("def", Json.map("imageFull", "chatmedia/bobs-beach.jpg", "imageFullSize", "400x300",
                        "imageThumbnail", "chatmedia/bobs-beach_small.jpg", "imageThumbnailSize", "400x300"))))));
        StandInSession.await(() -> {
            messages.layout(0, 0, 320, 4000);
            ImageView image = messages.findViewById(com.zenvitor.travel.android.R.id.img);
            return image != null && image.getDrawable() instanceof BitmapDrawable;
        });
        StandInSession.settle();
        assertEquals(1, rows(messages).stream().filter(r -> r.findViewById(com.zenvitor.travel.android.R.id.img) != null).count());
        // the chat list's search, typed into, keeps Bob's room (the app matches a pal's id) and drops the others
        View top = nav.getWindow().getDecorView();
        Touch.tap(top, com.zenvitor.travel.android.R.id.btnSearch);
        Touch.tap(top, com.zenvitor.travel.android.R.id.txtSearch);
        ((EditText) top.findViewById(com.zenvitor.travel.android.R.id.txtSearch)).setText(bobId);
        // its tabs take a touch: messages, then pals again
        for (int tab : new int[]{com.zenvitor.travel.android.R.id.btnSearchMessages, com.zenvitor.travel.android.R.id.btnSearchPals}) {
            Touch.tap(top, tab);
            assertTrue(top.findViewById(tab).getHeight() >= 48 * top.getResources().getDisplayMetrics().density);
        }
        StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, "Bob") != null && find(list, "Cleo") == null;});
        // its cancel clears the text, then closes the search: every room is listed again
        Touch.tap(top, com.zenvitor.travel.android.R.id.imgCancel);
        Touch.tap(top, com.zenvitor.travel.android.R.id.imgCancel);
        StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, "Cleo") != null && top.findViewById(com.zenvitor.travel.android.R.id.btnSearch).isShown();});
        // Bob's room, opened again over the list, offers Retry on its strip once the relay is gone
        navScreen.pause().stop();
        View again = openRoom(nav, "Bob").getWindow().getDecorView();
        session.standIn.stop();
        boolean retry = false;
        for (int i = 0; i < 90 && !retry; i++, Thread.sleep(500)) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            View shown = again.findViewById(com.zenvitor.travel.android.R.id.btnRetry);
            retry = shown != null && shown.isShown() && shown.getHeight() > 0;
        }
        assertTrue(retry);
    }

    /** The list's shown rows, laid out tall. */
    private static List<View> rows(ViewGroup list) {
        list.layout(0, 0, 320, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).isShown() && list.getChildAt(i).getHeight() > 0)
                rows.add(list.getChildAt(i));
        return rows;
    }

    /** Whether a row shows some text or a picture. */
    private static boolean hasText(View row) {
        if (row instanceof TextView && row.isShown() && ((TextView) row).getText().length() > 0 || row instanceof ImageView && row.isShown())
            return true;
        if (row instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
                if (hasText(((ViewGroup) row).getChildAt(i)))
                    return true;
        return false;
    }
}
