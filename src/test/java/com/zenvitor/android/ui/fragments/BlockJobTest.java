/*
 * Checks that ignoring a chat from the chat list removes it there and adds its user to the ignored
 * list in settings. The signing in, Bob's room, and the find and first lookups come from
 * ChatJobBase. After Bob's message row appears, the test climbs to the ancestor that takes long
 * clicks and long-clicks it. It then picks "ignore chat" and "yes" in the two dialogs that follow,
 * through click, and waits for the row to vanish. Settings then opens on the archived and ignored
 * page; after the ignore tab is tapped, the first ListView must hold one entry that shows "Bob".
 */
package com.zenvitor.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings.SettingsPage;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Blocking a user: his chat ignored from the chat list leaves it and shows on the settings' ignored list. */
@RunWith(RobolectricTestRunner.class)
public class BlockJobTest extends ChatJobBase {
    @Test
    public void ignoredChatLeavesTheListAndShowsAmongTheIgnored() throws Exception {
        signIn();
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        roomFromBob("hello there");
        StandInSession.await(() -> find(nav.getWindow().getDecorView(), "hello there") != null);
        View row = find(nav.getWindow().getDecorView(), "hello there");
        // The text view itself is not what takes the long click, so the loop climbs parents; some
        // ancestor must have a long-click listener or the cast eventually fails.
        while (!row.hasOnLongClickListeners())
            row = (View) row.getParent();
        row.performLongClick();
        // The long click opens a menu dialog and choosing ignore opens a confirmation dialog, so
        // the two click calls must run in this order.
        click(ProgramHelper.getContextString(R.string.ignore_chat));
        click(ProgramHelper.getContextString(R.string.yes));
        StandInSession.await(() -> find(nav.getWindow().getDecorView(), "hello there") == null);

        Activity settings = Robolectric.buildActivity(ActivityNavigationSettings.class, new Intent(nav, ActivityNavigationSettings.class)
                .putExtra("currentTab", SettingsPage.ARCHIVED_AND_IGNORED_LISTS.getValue())).setup().get();
        StandInSession.settle();
        // The tab's id may land on a child of the view that holds the click listener, so clickable
        // climbs to that view first.
        Touch.tap(clickable(settings.findViewById(R.id.btnTabIgnore)));
        StandInSession.settle();
        ListView list = first(settings.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(has(list.getChildAt(0), "Bob"));
    }

    /** Taps the item with this text in the dialog the app shows last. */
    public static void click(String text) throws Exception {
        // Settles before reading the latest dialog, so the dialog looked up is the one the
        // previous step opened.
        StandInSession.settle();
        Touch.tap(clickable(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)));
    }

    /**
     * Returns the view itself if it has a click listener, otherwise its nearest such ancestor; an
     * ancestor with a listener must exist.
     */
    static View clickable(View view) {
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    static boolean has(View view, String text) {
        // contentEquals compares characters with any CharSequence, so styled text matches plain
        // text; the search then runs depth first through children.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (has(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
