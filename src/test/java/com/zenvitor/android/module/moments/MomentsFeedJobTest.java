/*
 * Posts a moment as Bob on the server, opens the feed through the main screen's moments tab, and
 * checks that the first card shows the posted text.
 */
package com.zenvitor.android.module.moments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentsFeedJobTest extends MomentsJobBase {

    @Test
    public void feedShowsTheMomentsTheStandInKept() throws Exception {
        post(bob, "Night market");
        Activity feed = openFeed();
        RecyclerView list = shownList(feed.getWindow().getDecorView());
        assertEquals("Night market", cardText(list, 0, R.id.txtPost));
    }
}
