package com.zenvitor.android.servers.chat;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat jobs from the app's start against the stand-in's relay: a room another user opened shows
 * in the chat list and, opened, its history; that user's reply, posted through the relay by a
 * second client, reaches the open room; a typed text is stored by the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest extends ChatJobBase {
    @Test
    public void roomShowsHistoryAndTheOtherUsersReply() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        String room = roomFromBob("hello there");
        Activity chat = openRoom(nav, "hello there");
        View root = chat.getWindow().getDecorView();
        StandInSession.await(() -> find(root, "hello there") != null);
        bob.say(room, "how are you");
        StandInSession.await(() -> find(root, "how are you") != null);

        EditText input = first(root, EditText.class);
        input.setText("see you");
        root.findViewById(com.zenvitor.travel.android.R.id.btnSend).performClick();
        StandInSession.await(() -> session.standIn.chat.messages(room).stream().anyMatch(m -> "see you".equals(m.get("msg"))));
    }
}
