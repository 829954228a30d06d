package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** Each other user shows once, also past the first page; the gender filter narrows the list. */
    @Test
    public void findPalsShowsEachUserOnceAndTheGenderFilterNarrowsIt() throws Exception {
        AccountApi.section(session.user("cleo@example.com", "secret3", "Cleo"), "publicBase").putAll(Json.map("gender", 2, "nationality", "FR"));
        AccountApi.section(session.user("dan@example.com", "secret4", "Dan"), "publicBase").putAll(Json.map("gender", 1, "nationality", "DE"));
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        StandInSession.await(() -> nav.findViewById(R.id.btnPlus) != null);
        Touch.tap(nav.findViewById(R.id.btnPlus));
        View list = nav.findViewById(R.id.listProfiles);
        StandInSession.await(() -> find(list, "Dan") != null);
        list.scrollBy(0, 2000);
        StandInSession.settle();
        assertEquals("1 1 1", count(list, "Bob") + " " + count(list, "Cleo") + " " + count(list, "Dan"));
        Touch.tap(nav.getWindow().getDecorView(), R.id.btnFilter);
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Touch.tap(filter, R.id.btnGenderFemale);
        Touch.tap(filter, "Ok");
        StandInSession.await(() -> find(list, "Dan") == null);
        StandInSession.settle();
        assertEquals("0 1 0", count(list, "Bob") + " " + count(list, "Cleo") + " " + count(list, "Dan"));
    }
}
