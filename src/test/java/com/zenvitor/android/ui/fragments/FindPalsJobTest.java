package com.zenvitor.android.ui.fragments;

import android.app.Activity;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat list job: the chat list's plus button opens "find a pal", whose first search lists the
 * stand-in's other users by name.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPalsJobTest extends ChatJobBase {
    @Test
    public void findPalsListsTheOtherUsers() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        StandInSession.await(() -> nav.findViewById(R.id.btnPlus) != null);
        Touch.tap(nav.findViewById(R.id.btnPlus));
        StandInSession.await(() -> find(nav.findViewById(R.id.listProfiles), "Bob") != null);
    }
}
