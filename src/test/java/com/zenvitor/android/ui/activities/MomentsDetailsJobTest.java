package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zenvitor.android.Touch;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.module.moments.MomentsJobBase;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentsDetailsJobTest extends MomentsJobBase {

    @Test
    public void aCardOpensItsDetailsWithTheCommentsAndACommentSentComesBack() throws Exception {
        // The returned id is what both comments refer to through "tid".
        String id = post(bob, "Night market");
        moments.write(Json.map("uid", bob, "tid", id, "ttp", 1, "data", "{\"txt\":\"Try the dumplings\"}"), bob);
        Activity feed = openFeed();
        tapRow(shownList(feed.getWindow().getDecorView()), 0, 0);

        Activity details = next(ActivityMomentsDetails.class);
        // The details list appears only after loading, so the test polls for it before reading
        // rows.
        StandInSession.await(() -> shownList(details.getWindow().getDecorView(), R.id.listData) != null);
        RecyclerView list = shownList(details.getWindow().getDecorView(), R.id.listData);
        assertShows(list, R.id.txtPost, "Try the dumplings");

        ((EditText) details.findViewById(R.id.editText)).setText("Nice one");
        Touch.tap(details.findViewById(R.id.btnSend));
        assertShows(list, R.id.txtPost, "Nice one");
        Map<String, Object> sent = moments.posts().get(moments.posts().size() - 1);
        assertEquals(id, sent.get("tid"));
        assertEquals(ann, sent.get("uid"));
    }
}
