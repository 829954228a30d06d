package com.zenvitor.android.help_classes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityChatRoom;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.RegistrationFullJobTest;
import com.zenvitor.travel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening a chat with a user from a profile: the relay creates the room, the room opens and a
 * typed text reaches the relay in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStarterJobTest extends ChatJobBase {
    /** Bob makes his account in the app and signs out again. */
    @Override
    @Before
    public void startStandIn() throws Exception {
        session = StandInSession.start();
        bobId = session.signedOut("bob@example.com", "secret2", "Bob");
        bob = new Other(session.standIn, bobId);
    }

    /** Ann makes her account in the app and completes it there, as opening a chat from a profile asks. */
    @Override
    protected void signIn() throws Exception {
        annId = session.signUp("ann@example.com", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
    }

    @Test
    public void openingAChatWithAUserCreatesTheRoom() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        shadowOf(nav).clearNextStartedActivities();
        ChatStarter.startChat(nav, bobId, SessionManager.getCurrentAccount());
        StandInSession.await(() -> shadowOf(nav).peekNextStartedActivity() != null);
        Activity chat = Robolectric.buildActivity(ActivityChatRoom.class, shadowOf(nav).getNextStartedActivity()).setup().get();
        View root = chat.getWindow().getDecorView();
        StandInSession.await(() -> first(root, EditText.class) != null);
        first(root, EditText.class).setText("hi bob");
        Touch.tap(root, R.id.btnSend);
        StandInSession.await(() -> session.standIn.chat.roomsOf(bobId).stream().anyMatch(r ->
                session.standIn.chat.messages(r).stream().anyMatch(m -> "hi bob".equals(m.get("msg")))));
    }
}
