package com.zenvitor.android.module.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.travel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MomentsLikeJobTest extends MomentsJobBase {

    @Test
    public void likingAMomentRaisesTheCountShownAndTheStandInKeepsTheLike() throws Exception {
        post(bob, "Harbour walk");
        String id = post(bob, "Night market");
        moments.like(bob, id, "1");
        Activity feed = openFeed();
        RecyclerView list = shownList(feed.getWindow().getDecorView());
        // The author must be known as a live account before the card takes a like.
        StandInSession.await(() -> "Bob".equals(cardText(list, 0, R.id.txtName)));
        assertEquals("1", cardText(list, 0, R.id.txtLikes));
        tapRow(list, 0, R.id.pnlBtnLike);
        assertEquals("2", cardText(list, 0, R.id.txtLikes));
        // Two likes are expected here: the one given for Bob before the feed opened, then Ann's
        // from the tap, which is stored second.
        StandInSession.await(() -> moments.likes().size() == 2);
        assertEquals(ann, moments.likes().get(1).get("uid"));

        // A like taken back from a moment no one else likes: its count is hidden.
        int other = find(list, R.id.txtPost, "Harbour walk");
        tapRow(list, other, R.id.pnlBtnLike);
        assertEquals("1", cardText(list, other, R.id.txtLikes));
        StandInSession.await(() -> moments.likes().size() == 3);
        // The same button toggles, so this second tap takes Ann's like back off the moment.
        tapRow(list, other, R.id.pnlBtnLike);
        StandInSession.await(() -> moments.likes().size() == 2);
        assertFalse(list.findViewHolderForAdapterPosition(other).itemView.findViewById(R.id.txtLikes).isShown());
    }
}
