package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.support.v7.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenvitor.android.Touch;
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
        Touch.tap(feed.findViewById(R.id.btnFilter));
        Activity filters = next(ActivityMomentsFilters.class);
        assertEquals("feed_ALL", filters.getIntent().getStringExtra("settingType"));
        // Its location row opens the place picker, whose back button stands above the places and closes it.
        Touch.tap(filters.findViewById(R.id.pnlLocation));
        Activity places = next(ActivityLocation.class);
        View back = places.findViewById(R.id.btnBack), found = places.findViewById(R.id.list);
        StandInSession.await(() -> found.getHeight() > places.getWindow().getDecorView().getHeight() / 2);
        Touch.tap(back);
        assertTrue(places.isFinishing());
        // The filter screen lists the stand-in's moments categories; the user picks one and confirms.
        Touch.tap(row(filters.findViewById(R.id.pnlCategories), "Street food"));
        Touch.tap(filters.findViewById(R.id.btnConfirm));
        assertTrue(filters.isFinishing());
        // Back on the feed, it reloads with the filter: only the post in that category is left.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(feed);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(feed);
        RecyclerView list = shownList(feed.getWindow().getDecorView());
        StandInSession.await(() -> find(list, R.id.txtPost, "Ferry to the islands") < 0);
        assertShows(list, R.id.txtPost, "Night market");
    }
}
