package com.zenvitor.android.agora;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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

/**
 * Call job: another user's call invite, posted through the stand-in's relay as the app's caller
 * sends it, rings; accepting it opens the talking screen, which runs up to Agora's engine (its
 * native library can't load on the JVM, so the engine's creation is where the run ends).
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobTest extends ChatJobBase {
    @Test
    public void inviteRingsAndAcceptingOpensTheTalkingScreen() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        String room = roomFromBob("hello there");
        StandInSession.await(() -> find(nav.getWindow().getDecorView(), "hello there") != null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // the invite as CallManager2.createCall builds it: type 262144, state (tp2) 1, the call's guid and limits
        bob.sendAlone(Json.map("icid", room, "tp", 1 << 18, "tp2", 1, "msg", "", "guid", "call1", "data", Json.write(Json.map("guid", "call1",
                "params", Json.map("callType", 0, "limit", 600, "dev_id", "bobs-phone", "rest", 0)))));
        StandInSession.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertTrue(ringing.toString(), ringing.getComponent().getClassName().endsWith("ActivityRinging"));
        Activity ring = Robolectric.buildActivity(ActivityRinging.class, ringing).setup().get();
        StandInSession.await(() -> ring.findViewById(R.id.btnAccepVoice) != null);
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
}
