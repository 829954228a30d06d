package com.zenvitor.android.servers.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat jobs from the app's start against the stand-in's relay: a room another user opened shows
 * in the chat list and, opened, its history; that user's reply, posted through the relay by a
 * second client, reaches the open room; a typed text is stored by the relay. Rooms waiting at
 * sign-in are listed.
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

    @Test
    public void roomsWaitingAtSignInAreListed() throws Exception {
        annId = (String) ann.get("userID");
        roomFromBob("hello there");
        Other carl = new Other(session.standIn, (String) session.user("carl@example.com", "secret3", "Carl").get("userID"));
        carl.say(carl.openRoom(annId), "good morning");
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        ListView list = nav.findViewById(R.id.lvFreeChats);
        StandInSession.await(() -> row(list, "Bob") && row(list, "Carl"));
    }

    /** Whether a row of the list holds this text (the list lays out only its first rows here). */
    private static boolean row(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++)
            if (holds(list.getAdapter().getView(i, null, list), text))
                return true;
        return false;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView)
            return text.contentEquals(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (holds(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }
}
