package com.zenvitor.android.servers.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.ui.activities.ActivityChatRoom;
import com.zenvitor.standin.Json;
import com.zenvitor.standin.StandIn;
import com.zenvitor.travel.android.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Chat job tests' common ground: the stand-in with two users made in the app, Ann (the app's user,
 * signed in by {@link #signIn}) and Bob, whose client talks to the relay.
 */
public abstract class ChatJobBase {
    protected StandInSession session;
    protected String annId;
    protected String bobId;
    protected Other bob;

    @Before
    public void startStandIn() throws Exception {
        session = StandInSession.start();
        annId = session.signedOut("ann@example.com", "secret1", "Ann");
        bobId = session.signedOut("bob@example.com", "secret2", "Bob");
        bob = new Other(session.standIn, bobId);
    }

    @After
    public void stopStandIn() {
        session.stop();
    }

    /** Signs Ann in through the app's screens. */
    protected void signIn() throws Exception {
        annId = session.signIn("ann@example.com", "secret1");
    }

    /** The room Bob opens with Ann, with his first message in it. */
    protected String roomFromBob(String text) throws Exception {
        String room = bob.openRoom(annId);
        bob.say(room, text);
        return room;
    }

    /**
     * Opens the room whose row in the chat list shows this text, as a tap on it does, and waits until
     * the room is loaded (its text input shows), as a user does before typing.
     */
    public static Activity openRoom(Activity nav, String text) throws Exception {
        StandInSession.await(() -> find(nav.getWindow().getDecorView(), text) != null);
        tapItem(nav.getWindow().getDecorView(), text);
        Intent open = shadowOf(nav).getNextStartedActivity();
        Activity room = Robolectric.buildActivity(ActivityChatRoom.class, open).setup().get();
        StandInSession.await(() -> room.findViewById(R.id.editText) != null && room.findViewById(R.id.editText).isShown());
        return room;
    }

    /** Taps the row or menu item that shows this text, as a finger does. */
    public static void tapItem(View root, String text) {
        View item = find(root, text);
        while (!item.hasOnClickListeners())
            item = (View) item.getParent();
        Touch.tap(item);
    }

    /**
     * A second user's client talking to the stand-in's relay, sending as the app does: each chat
     * message with a status notice (BaseChatSession.prepareEntry), each under a guid of its own.
     */
    public static class Other {
        final StandIn standIn;
        final String uid;
        final String token;

        public Other(StandIn standIn, String uid) throws Exception {
            this.standIn = standIn;
            this.uid = uid;
            token = (String) data(call("startstream", Json.map("uid", uid))).get("ct");
        }

        public String openRoom(String... with) throws Exception {
            return openRoom(null, with);
        }

        /** Opens a room with the room data (its members' states, "ust") the app creates it with. */
        public String openRoom(Map<String, Object> data, String... with) throws Exception {
            List<String> us = new ArrayList<>(Arrays.asList(with));
            us.add(uid);
            return (String) data(call("createchatroom", Json.map("ct", token, "tp", 0, "us", us, "data", data))).get("icid");
        }

        public void say(String room, String text) throws Exception {
            send(Json.map("icid", room, "tp", 1, "msg", text, "guid", "g" + UUID.randomUUID()));
        }

        /**
         * Posts one message (msg, tp, tp2, data...) as this user's poll does, with the status notice
         * (type 512, MessageType.LIST, naming the room's other members) the app sends with it.
         */
        public void send(Map<String, Object> message) throws Exception {
            String room = (String) message.get("icid");
            List<Object> others = new ArrayList<>((List<?>) ((Map<?, ?>) ((List<?>) data(call("getmessages", Json.map("ct", token,
                    "crs", Arrays.asList(Json.map("icid", room, "start_mn", 1, "end_mn", 1))))).get("crs")).get(0)).get("us"));
            others.remove(uid);
            Map<String, Object> notice = Json.map("icid", room, "tp", 512, "tp2", 0, "tp3", 1, "msg", "", "guid", "n" + UUID.randomUUID(),
                    "data", Json.write(Json.map("ltime", 3, "urs", others, "type", 0)));
            call("updatestream", Json.map("ct", token, "msgs", Arrays.asList(message, notice)));
        }

        /** Posts one call packet alone, as the app's call manager does (CallSession). */
        public void sendAlone(Map<String, Object> message) throws Exception {
            call("updatestream", Json.map("ct", token, "msgs", Arrays.asList(message)));
        }

        /** This user's poll: what the relay hands it (room records and their new messages). */
        public Map<String, Object> poll() throws Exception {
            return data(call("updatestream", Json.map("ct", token, "msgs", new ArrayList<>())));
        }

        private Map<String, Object> call(String method, Map<String, Object> body) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(standIn.url() + "/v4/apis/index.php?method=" + method).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(Json.write(body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                in.transferTo(text);
                return Json.object(text.toString("UTF-8"));
            }
        }

        @SuppressWarnings("unchecked")
        private Map<String, Object> data(Map<String, Object> reply) {
            return (Map<String, Object>) reply.get("data");
        }
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** How many shown text views read this text. */
    public static int count(View view, String text) {
        int n = view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                n += count(((ViewGroup) view).getChildAt(i), text);
        return n;
    }

    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown())
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
