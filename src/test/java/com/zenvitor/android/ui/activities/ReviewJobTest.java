package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Reviews: after a finished stay the traveller reviews the host from the booking screen, a face chosen,
 * and the host reviews her; the stand-in keeps them, and each review shows on the other's profile with
 * its writer's name.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobTest {
    private StandInSession session;
    private String me;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        me = TravelUsers.signIn(session, "Ann");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void hostAndTravellerReviewEachOtherAfterAFinishedStay() throws Exception {
        String host = TravelUsers.other(session, "Bob");
        // Me -> Reviews with none yet says so.
        ActivityMeReview none = Robolectric.buildActivity(ActivityMeReview.class).setup().get();
        final TextView empty = (TextView) none.findViewById(R.id.review_text);
        StandInSession.await(() -> empty.isShown() && empty.getHeight() > 0 && empty.getText().length() > 0);
        String bill = String.valueOf(TravelUsers.post(session, me, "TravelerSendRequestToHoster", "TravelUserId", me, "HostUserId", host,
                "going_to_country", "FR", "guest_count", "2", "arrival_date", "2030-05-01", "departure_date", "2030-05-04").get("bill_id"));
        TravelUsers.post(session, host, "HosterHandleRequest", "TravelBillId", bill, "operation", "1");
        TravelUsers.post(session, me, "TravelerHandleRequest", "TravelBillId", bill, "operation", "4");

        ActivityMyRequestBooking booking = Robolectric.buildActivity(ActivityMyRequestBooking.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMyRequestBooking.class).putExtra("bill_id", bill)).setup().get();
        final TextView guests = (TextView) booking.findViewById(R.id.tv_guestnum_right);
        final View reviewButton = booking.findViewById(R.id.tv_review);
        StandInSession.await(() -> "2".equals(guests.getText().toString()) && reviewButton.isShown());
        Touch.tap(reviewButton);
        Intent write = shadowOf(booking).getNextStartedActivity();
        assertEquals(ActivityWriteReviews.class.getName(), write.getComponent().getClassName());

        ActivityWriteReviews review = Robolectric.buildActivity(ActivityWriteReviews.class, write).setup().get();
        ((EditText) review.findViewById(R.id.et_review)).setText("A lovely stay");
        // The smile starts picked; the calm face picked instead shows as the one picked.
        assertTrue(review.findViewById(R.id.iv_check1).isSelected());
        Touch.tap(review.findViewById(R.id.ll_check2));
        assertTrue(review.findViewById(R.id.iv_check2).isSelected() && !review.findViewById(R.id.iv_check1).isSelected());
        Touch.tap(review.findViewById(R.id.tv_send));
        StandInSession.await(review::isFinishing);
        TravelUsers.post(session, host, "HosterAddReview", "ByUserId", me, "BillId", bill, "message", "A tidy guest", "ReviewRating", "5");

        List<Map<String, Object>> kept = session.standIn.travel.table("review");
        assertEquals(2, kept.size());
        assertEquals(me, kept.get(0).get("user_id"));
        assertEquals(host, kept.get(0).get("by_user_id"));
        assertEquals("A lovely stay", kept.get(0).get("review_message"));
        assertEquals("1", kept.get(0).get("review_rating"));

        // Me -> Reviews lists the review about me under its picked first tab, and the one I wrote under the second.
        ActivityMeReview mine = Robolectric.buildActivity(ActivityMeReview.class).setup().get();
        View about = mine.findViewById(R.id.tv_left), by = mine.findViewById(R.id.tv_right);
        listed(mine, "A tidy guest");
        assertTrue(about.isSelected() && !by.isSelected() && about.getBackground().getCurrent() != by.getBackground().getCurrent());
        Touch.tap(by);
        assertTrue(by.isSelected() && !about.isSelected() && about.getBackground().getCurrent() != by.getBackground().getCurrent());
        listed(mine, "A lovely stay");

        assertEquals("Ann", reviewer(host, "A lovely stay"));
        assertEquals("Bob", reviewer(me, "A tidy guest"));
    }

    /** Waits until Me -> Reviews shows a row with this review text. */
    private static void listed(ActivityMeReview page, String text) throws Exception {
        StandInSession.await(() -> {
            ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_list)).getRefreshableView();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = (TextView) list.getChildAt(i).findViewById(R.id.tv_review);
                if (row != null && row.isShown() && row.getHeight() > 0 && text.contentEquals(row.getText()))
                    return true;
            }
            return false;
        });
    }

    /** The writer's name on the review row the user's profile page shows with this text. */
    private static String reviewer(String user, String text) throws Exception {
        ListView reviews = (ListView) Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityProfileFromAvartar.class).putExtra("user_id", user)).setup().get().findViewById(R.id.lv_review_list);
        StandInSession.await(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1 && reviews.getChildCount() == 1);
        View row = reviews.getChildAt(0);
        assertTrue(row.isShown() && row.getHeight() > 0);
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_review_item)).getText().toString());
        return ((TextView) row.findViewById(R.id.tv_reviewer_name)).getText().toString();
    }
}
