package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentsFilterJobTest extends MomentsJobBase {

    @Test
    public void theFilterScreenOpensFromTheFeedWithItsPanels() throws Exception {
        post(bob, "Night market");
        Activity feed = openFeed();
        feed.findViewById(R.id.btnFilter).performClick();
        Activity filters = next(ActivityMomentsFilters.class);
        assertEquals("feed_ALL", filters.getIntent().getStringExtra("settingType"));
        assertEquals(filters.getString(R.string.filter), ((TextView) filters.findViewById(R.id.txtHeader)).getText().toString());
        // Confirming without a change leaves the feed's filter as it was.
        filters.findViewById(R.id.btnConfirm).performClick();
        assertTrue(filters.isFinishing());
    }
}
