package com.zenvitor.android.servers.chat;

import android.app.Activity;
import android.widget.ListView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat list at sign-in lists the rooms that other users opened while the user was away. A
 * class of its own: the app keeps its session in static fields, so a second sign-in in one JVM
 * would start from the first one's state.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWaitingRoomsJobTest extends ChatJobBase {
    @Test
    public void roomsWaitingAtSignInAreListed() throws Exception {
        roomFromBob("hello there");
        Other carl = new Other(session.standIn, session.signedOut("carl@example.com", "secret3", "Carl"));
        carl.say(carl.openRoom(annId), "good morning");
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        ListView list = nav.findViewById(R.id.lvFreeChats);
        // a chat-list row is taller than this screen's list; laid out tall, the list draws every row
        StandInSession.await(() -> {list.layout(0, 0, 320, 2000); return find(list, "Bob") != null && find(list, "Carl") != null;});
    }
}
