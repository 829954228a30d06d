package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.android.ui.activities.ActivityMomentsNotice;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentMomentsNoticeTest extends MomentsJobBase {

    @Test
    public void aFailedLoadTakesAwayTheProgressRow() throws Exception {
        post(bob, "Night market");
        Activity feed = openFeed();
        // The server can no longer be reached: every notice page fails to load.
        session.standIn.stop();
        Touch.tap(feed.findViewById(R.id.btnNotice));
        Activity notices = next(ActivityMomentsNotice.class);
        List<RecyclerView> lists = new ArrayList<RecyclerView>();
        // The views are collected again on every check because the screen's hierarchy can change
        // between polls. At least one list must be present, so an empty search never counts as
        // success.
        StandInSession.await(() -> {
            lists.clear();
            collect(notices.getWindow().getDecorView(), lists);
            for (RecyclerView list : lists)
                if (list.getAdapter().getItemCount() > 0)
                    return false;
            return !lists.isEmpty();
        });
    }

    /**
     * A depth-first walk that gathers RecyclerViews with the list id; once a match is found, its
     * children are not searched.
     */
    private static void collect(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView && v.getId() == R.id.list)
            out.add((RecyclerView) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
