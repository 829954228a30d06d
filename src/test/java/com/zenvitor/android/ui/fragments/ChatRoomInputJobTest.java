package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.agora.ActivityRinging;
import com.zenvitor.android.agora.FragmentVoipOutgoing;
import com.zenvitor.android.servers.chat.ChatJobTest;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat room input job: in an open room the attachment panel, reached by its mode button, starts a
 * voice call; the invite reaches the other user through the stand-in's relay and the calling
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomInputJobTest {
    private StandInSession session;
    private String annId;
    private String bobId;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        session.user("ann@example.com", "secret1", "Ann");
        // the stand-in numbers accounts from 1001; 1001 and 1002 are system accounts to the app, which offers them no calls
        session.user("cat@example.com", "secret3", "Cat");
        bobId = (String) session.user("bob@example.com", "secret2", "Bob").get("userID");
        annId = session.signIn("ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void voiceButtonCallsTheOtherUser() throws Exception {
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        ChatJobTest.Other bob = new ChatJobTest.Other(session.standIn, bobId);
        String room = bob.openRoom(annId);
        bob.say(room, "hello there");
        View root = ChatJobTest.openRoom(nav, "hello there").getWindow().getDecorView();
        StandInSession.await(() -> ChatJobTest.find(root, "hello there") != null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        root.findViewById(R.id.btnInputAdd).performClick();
        StandInSession.await(() -> root.findViewById(R.id.btnAgoraVoice).isShown());
        root.findViewById(R.id.btnAgoraVoice).performClick();
        StandInSession.await(() -> session.standIn.chat.messages(room).stream()
                .anyMatch(m -> (((Number) m.get("tp")).intValue() & 262144) != 0 && annId.equals(m.get("uid"))));
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(ringing), ringing.getComponent().getClassName().endsWith("ActivityRinging"));
        FragmentActivity calling = Robolectric.buildActivity(ActivityRinging.class, ringing).setup().get();
        assertTrue(calling.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentVoipOutgoing && f.isVisible()));
    }
}
