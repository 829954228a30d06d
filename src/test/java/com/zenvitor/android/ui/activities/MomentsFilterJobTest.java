package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentsFilterJobTest extends MomentsJobBase {

    @Test
    public void aCategoryPickedOnTheFilterScreenNarrowsTheFeed() throws Exception {
        post(bob, "Ferry to the islands");
        moments.write(Json.map("uid", bob, "tp", 1, "st", 0, "ctp", 1, "lng", "en", "guid", "2-" + bob + "-market",
                "data", "{\"txt\":\"Night market\"}", "cats", Arrays.asList((Object) "21")), bob);
        Activity feed = openFeed();
        feed.findViewById(R.id.btnFilter).performClick();
        Activity filters = next(ActivityMomentsFilters.class);
        assertEquals("feed_ALL", filters.getIntent().getStringExtra("settingType"));
        // The filter screen lists the stand-in's moments categories; the user picks one and confirms.
        View category = row(filters.findViewById(R.id.pnlCategories), "Street food");
        category.performClick();
        filters.findViewById(R.id.btnConfirm).performClick();
        assertTrue(filters.isFinishing());
        // Back on the feed, it reloads with the filter: only the post in that category is left.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(feed);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(feed);
        RecyclerView list = shownList(feed.getWindow().getDecorView());
        StandInSession.await(() -> find(list, R.id.txtPost, "Ferry to the islands") < 0);
        assertShows(list, R.id.txtPost, "Night market");
    }

    /** The category row showing the text, as the filter screen lays them out. */
    private static View row(View v, String text) throws Exception {
        View[] found = new View[1];
        StandInSession.await(() -> (found[0] = search(v, text)) != null);
        return found[0];
    }

    private static View search(View v, String text) {
        if (v instanceof TextView && v.getId() == R.id.txtValue && text.equals(((TextView) v).getText().toString()))
            return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
