package com.zenvitor.android.agora;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/**
 * Call job: a video call Ann starts is hung up from the calling screen while it rings; another user's
 * call invite, posted through the stand-in's relay as the app's caller sends it, rings and is
 * declined from the ringing screen; both reach the relay. His next invite rings and accepting it
 * opens the talking screen, which runs up to Agora's engine (its native library can't load on the
 * JVM, so the engine's creation is where the run ends). One test: the app keeps its calls in static
 * fields, so one JVM holds one run of calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobTest extends ChatJobBase {
    @Test
    public void callHungUpWhileRingingInviteDeclinedAndNextAcceptedOpensTheTalkingScreen() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        String room = roomFromBob("hello there");
        View chat = openRoom(nav, "hello there").getWindow().getDecorView();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        Touch.tap(chat, R.id.btnInputAdd);
        StandInSession.await(() -> chat.findViewById(R.id.btnAgoraVideo).isShown());
        Touch.tap(chat, R.id.btnAgoraVideo);
        StandInSession.await(() -> fromAnn(room, 1 << 18) != null);
        String outgoing = (String) ((Map<?, ?>) Json.object((String) fromAnn(room, 1 << 18).get("data"))).get("guid");
        Activity calling = Robolectric.buildActivity(ActivityRinging.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Touch.tap(calling.getWindow().getDecorView(), R.id.btnDiscard);
        StandInSession.await(() -> answered(room, outgoing));
        assertTrue(calling.isFinishing());

        Activity declined = ring(room, "call1");
        Touch.tap(declined.getWindow().getDecorView(), R.id.btnDiscard);
        StandInSession.await(() -> answered(room, "call1"));
        assertTrue(declined.isFinishing());

        Activity ring = ring(room, "call2");
        // the user has let the app use the camera and microphone
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Touch.tap(ring.getWindow().getDecorView(), R.id.btnAccepVoice);
        StandInSession.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent talking = shadowOf(app).getNextStartedActivity();
        assertTrue(talking.toString(), talking.getComponent().getClassName().endsWith("ActivityTalking"));
        // Agora's engine needs its native library: everything before RtcEngine.create ran
        UnsatisfiedLinkError engine = assertThrows(UnsatisfiedLinkError.class,
                () -> Robolectric.buildActivity(ActivityTalking.class, talking).setup());
        assertTrue(engine.getMessage(), engine.getMessage().contains("agora"));
    }

    /** Bob's call invite as CallSession.createCall builds it (type 262144, state (tp2) 1, the call's guid and limits), ringing. */
    private Activity ring(String room, String guid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        bob.sendAlone(Json.map("icid", room, "tp", 1 << 18, "tp2", 1, "msg", "", "guid", guid, "data", Json.write(Json.map("guid", guid,
                "params", Json.map("callType", 0, "limit", 600, "dev_id", "bobs-phone", "rest", 0)))));
        StandInSession.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertTrue(ringing.toString(), ringing.getComponent().getClassName().endsWith("ActivityRinging"));
        return Robolectric.buildActivity(ActivityRinging.class, ringing).setup().get();
    }

    /** Ann's last message with this type bit that the relay keeps in the room, or null. */
    private Map<String, Object> fromAnn(String room, int type) {
        return session.standIn.chat.messages(room).stream().filter(m -> (((Number) m.get("tp")).intValue() & type) != 0 && annId.equals(m.get("uid")))
                .reduce((a, b) -> b).orElse(null);
    }

    /** Whether Ann's call status packet (type 256) for this call has reached the relay. */
    private boolean answered(String room, String guid) {
        return session.standIn.chat.messages(room).stream().anyMatch(m -> ((Number) m.get("tp")).intValue() == 256 && annId.equals(m.get("uid"))
                && String.valueOf(m.get("data")).contains("\"guid\":\"" + guid + "\""));
    }
}
