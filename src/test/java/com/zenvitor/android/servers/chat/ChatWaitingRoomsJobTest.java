package com.zenvitor.android.servers.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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
 * The chat list at sign-in lists the rooms that other users opened while the user was away. A
 * class of its own: the app keeps its session in static fields, so a second sign-in in one JVM
 * would start from the first one's state.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatWaitingRoomsJobTest extends ChatJobBase {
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
