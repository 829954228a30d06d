package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiscoverNewsJobTest extends MomentsJobBase {

    @Test
    public void discoverListsTheStandInsNewsAndOpensEachSection() throws Exception {
        // As the phrasebooks screen opens it on close.
        Activity discover = Robolectric.buildActivity(ActivityNavigationDiscover.class).setup().get();
        Touch.tap(discover.findViewById(R.id.viewNews));
        StandInSession.await(() -> shows(discover.findViewById(R.id.listProfiles), "Festival week")
                && shows(discover.findViewById(R.id.listProfiles), "New night trains"));
        // Back on the list of sections, each section opens from its row.
        for (int row : new int[] {R.id.viewPhrasebooksAudio, R.id.viewTutorials, R.id.viewLanguageLearning, R.id.viewFeatures}) {
            Touch.tap(discover.findViewById(R.id.btnBack));
            Touch.tap(discover.findViewById(row));
            // After Back and a section's row, News is no longer in the hierarchy, so the lookup
            // gives null; the loop repeats this for four sections.
            assertNull(discover.findViewById(R.id.viewNews));
        }
        // Features -> Find Contacts shows its header beside Back, and Back leaves it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity contacts = Robolectric.buildActivity(ActivityReadContacts.class,
                TravelJobTest.opens(discover, discover.findViewById(R.id.btnContacts), ActivityReadContacts.class)).setup().get();
        // Idling lets layout and posted work finish, so the on-screen rectangles read below are
        // final.
        ShadowLooper.idleMainLooper();
        Rect header = new Rect(), back = new Rect();
        // getGlobalVisibleRect returns false when no part of a view is visible, so both header and
        // Back must be on screen.
        assertTrue(contacts.findViewById(R.id.txtHeader).getGlobalVisibleRect(header) && contacts.findViewById(R.id.btnBack).getGlobalVisibleRect(back));
        // Equal tops and a header left at or past Back's right put the header on Back's row to its
        // right; with Back spanning 0 to 48 px, the header must start at 48 or later.
        assertTrue(header.top == back.top && header.left >= back.right && !((TextView) contacts.findViewById(R.id.txtHeader)).getText().toString().isEmpty());
        Touch.tap(contacts.findViewById(R.id.btnBack));
        assertTrue(contacts.isFinishing());
    }

    private static boolean shows(View list, String header) {
        // A missing or hidden list gives false, so the await keeps polling until the list shows.
        if (!(list instanceof ListView) || !list.isShown())
            return false;
        // Only attached children are read, so a headline counts only once its row is laid out, not
        // while it is only in the adapter.
        for (int i = 0; i < ((ListView) list).getChildCount(); i++) {
            // Rows without a news text give null and are skipped; String.valueOf keeps a null text
            // from throwing.
            TextView text = (TextView) ((ListView) list).getChildAt(i).findViewById(R.id.txtNews);
            if (text != null && header.equals(String.valueOf(text.getText())))
                return true;
        }
        return false;
    }
}
