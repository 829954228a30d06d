package com.zenvitor.android.ui.fragments;

import static com.zenvitor.android.servers.chat.ChatJobTest.find;

import android.app.Activity;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Chat list job: the chat list's plus button opens "find a pal", whose first search lists the
 * stand-in's other users by name.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPalsJobTest {
    private StandInSession session;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        session.user("ann@example.com", "secret1", "Ann");
        session.user("bob@example.com", "secret2", "Bob");
        session.signIn("ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void findPalsListsTheOtherUsers() throws Exception {
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        StandInSession.await(() -> nav.findViewById(R.id.btnPlus) != null);
        nav.findViewById(R.id.btnPlus).performClick();
        StandInSession.await(() -> find(nav.findViewById(R.id.listProfiles), "Bob") != null);
    }
}
