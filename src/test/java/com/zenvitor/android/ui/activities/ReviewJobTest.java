package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Reviews: after a finished stay the traveller reviews the host from the booking screen, a face chosen,
 * and the host reviews her; the stand-in keeps them, and each review shows on the other's profile with
 * its writer's name. A second traveller's review of the same host shows beside the first on the host's page, and its
 * stay's and trip's pages opened again preview the first two reviews once; its read more lists both under the tab
 * named for travellers' reviews, the host's review of her under the one for hosts'.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobTest {
    private StandInSession session;
    private String me, host, cid;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        // Bob and Ann make their accounts in the app, each with a photo as they complete them; Bob signs out
        host = session.signUp("bob@example.org", "secret1", "Bob");
        RegistrationFullJobTest.register(R.id.btnMale);
        SessionManager.logoutAccount(host);
        cid = session.signedOut("cid@example.org", "secret1", "Cid");
        me = session.signUp("ann@example.org", "secret1", "Ann");
        RegistrationFullJobTest.register(R.id.btnFemale);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void hostAndTravellerReviewEachOtherAfterAFinishedStay() throws Exception {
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

        // Ann answers Bob's review about her from its row in Me -> Reviews.
        ActivityMeReview first = Robolectric.buildActivity(ActivityMeReview.class).setup().get();
        Touch.tap(listed(first, R.id.tv_review, "A tidy guest").findViewById(R.id.iv_reply));
        ActivityReivewReply answer = Robolectric.buildActivity(ActivityReivewReply.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ((EditText) answer.findViewById(R.id.et_review)).setText("Thank you");
        Touch.tap(answer.findViewById(R.id.tv_send));
        StandInSession.await(answer::isFinishing);

        // Me -> Reviews lists the review about me, with the answer, under its picked first tab, and the one I wrote under the
        // second; each row shows both photos at the layout's size, each name beside it, two rows a screen.
        ActivityMeReview mine = Robolectric.buildActivity(ActivityMeReview.class).setup().get();
        View about = mine.findViewById(R.id.tv_left), by = mine.findViewById(R.id.tv_right);
        View row = listed(mine, R.id.tv_review_reply, "Thank you");
        OrdersJobTest.photoBeside(row, R.id.iv_head, R.id.tv_name);
        OrdersJobTest.photoBeside(row, R.id.iv_head_reply, R.id.tv_name_reply);
        assertTrue(row.getHeight() * 2 < row.getRootView().getHeight());
        assertTrue(about.isSelected() && !by.isSelected() && about.getBackground().getCurrent() != by.getBackground().getCurrent());
        Touch.tap(by);
        assertTrue(by.isSelected() && !about.isSelected() && about.getBackground().getCurrent() != by.getBackground().getCurrent());
        row = listed(mine, R.id.tv_review, "A lovely stay");
        OrdersJobTest.photoBeside(row, R.id.iv_head, R.id.tv_name);
        OrdersJobTest.photoBeside(row, R.id.iv_head_reply, R.id.tv_name_reply);
        assertTrue(row.getHeight() * 2 < row.getRootView().getHeight());

        assertEquals("Ann", reviewer(host, "A lovely stay"));
        assertEquals("Bob", reviewer(me, "A tidy guest"));

        // Bob's stay page and his trip's page (opened from his page) list Ann's review.
        Intent stayPage = new Intent(RuntimeEnvironment.getApplication(), ActivityHostDetail.class).putExtra("user_id", host).putExtra("host_id",
                TravelUsers.first(TravelUsers.post(session, host, "AddHostProfile", "host_country", "FR"), "insert_status"));
        TravelUsers.post(session, host, "AddTravelProfile", "going_to_country", "IT");
        ActivityProfileFromAvartar bobs = Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityProfileFromAvartar.class).putExtra("user_id", host)).setup().get();
        ListView trips = (ListView) bobs.findViewById(R.id.lv_travelplan_list);
        StandInSession.await(() -> trips.getChildCount() == 1);
        Intent tripPage = TravelJobTest.opens(bobs, trips.getChildAt(0), ActivityHostToTravelerDetail.class);
        preview(ActivityHostDetail.class, stayPage, 1);
        preview(ActivityHostToTravelerDetail.class, tripPage, 1);

        // Cid stays with Bob twice and reviews him each time.
        for (String said : List.of("Calm and clean", "Quiet street")) {
            String stay = String.valueOf(TravelUsers.post(session, cid, "TravelerSendRequestToHoster", "TravelUserId", cid, "HostUserId", host,
                    "going_to_country", "FR", "guest_count", "1", "arrival_date", "2030-06-01", "departure_date", "2030-06-03").get("bill_id"));
            TravelUsers.post(session, host, "HosterHandleRequest", "TravelBillId", stay, "operation", "1");
            TravelUsers.post(session, cid, "TravelerHandleRequest", "TravelBillId", stay, "operation", "4");
            TravelUsers.post(session, cid, "TravelerAddReview", "ByUserId", host, "BillId", stay, "message", said, "ReviewRating", "0");
        }
        // Opened again (the kept answer, then the live one), both pages preview the first two reviews, each once.
        for (ListView again : List.of(preview(ActivityHostDetail.class, stayPage, 2), preview(ActivityHostToTravelerDetail.class, tripPage, 2))) {
            assertEquals(2, again.getAdapter().getCount());
            assertEquals("A lovely stay", ((TextView) again.getChildAt(0).findViewById(R.id.tv_review_item)).getText().toString());
        }
        // Bob's host page lists both travellers' reviews with their names.
        ActivityHostDetail page = Robolectric.buildActivity(ActivityHostDetail.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityHostDetail.class).putExtra("user_id", host).putExtra("host_id", "0")).setup().get();
        ListView onPage = (ListView) page.findViewById(R.id.lv_review_list);
        StandInSession.await(() -> onPage.getChildCount() == 2 && onPage.isShown());
        HashSet<String> seen = new HashSet<String>();
        for (int i = 0; i < 2; i++)
            seen.add(((TextView) onPage.getChildAt(i).findViewById(R.id.tv_reviewer_name)).getText() + ": "
                    + ((TextView) onPage.getChildAt(i).findViewById(R.id.tv_review_item)).getText());
        assertEquals(new HashSet<String>(List.of("Ann: A lovely stay", "Cid: Calm and clean")), seen);
        // Once the rows' flags have loaded, the list still holds its second row whole (its place, stay days and type tag).
        View second = onPage.getChildAt(1);
        StandInSession.await(() -> !onPage.isLayoutRequested() && List.of(onPage.getChildAt(0), second).stream()
                .allMatch(r -> ((ImageView) r.findViewById(R.id.iv_flag_review)).getDrawable() != null));
        assertTrue(second.getBottom() <= onPage.getHeight());

        // Its read more lists both under the picked tab, which reads travellers' reviews, readable against the others.
        ActivityMoreReviews more = Robolectric.buildActivity(ActivityMoreReviews.class,
                TravelJobTest.opens(page, page.findViewById(R.id.ll_readmore_review_host), ActivityMoreReviews.class)).setup().get();
        listed(more, R.id.tv_review, "A lovely stay");
        listed(more, R.id.tv_review, "Calm and clean");
        TextView travellers = (TextView) more.findViewById(R.id.tv_left);
        assertTrue(travellers.isSelected() && "From travelers review".contentEquals(travellers.getText()));
        assertTrue(travellers.getBackground().getCurrent() != more.findViewById(R.id.tv_center).getBackground().getCurrent());
        // Its more menu's Write a review opens the review screen.
        Touch.tap(more.findViewById(R.id.iv_more));
        View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_review);
        TravelJobTest.opens(more, item, ActivityWriteReviews.class);

        // Ann's own read more lists Bob's review of her under the tab for hosts' reviews.
        ActivityMoreReviews hers = Robolectric.buildActivity(ActivityMoreReviews.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityMoreReviews.class).putExtra("user_id", me)).setup().get();
        Touch.tap(hers.getWindow().getDecorView(), "From host review");
        View answered = listed(hers, R.id.tv_review_reply, "Thank you");
        assertTrue(((TextView) answered.findViewById(R.id.tv_review)).getText().toString().endsWith("A tidy guest"));
    }

    /** Waits until Me -> Reviews or a read more shows a row with this text in its view of this id; returns the row. */
    private static View listed(Activity page, int id, String text) throws Exception {
        View[] found = new View[1];
        StandInSession.await(() -> {
            ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_list)).getRefreshableView();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView row = (TextView) list.getChildAt(i).findViewById(id);
                if (row != null && row.isShown() && row.getHeight() > 0 && text.contentEquals(row.getText()))
                    return (found[0] = list.getChildAt(i)) != null;
            }
            return false;
        });
        return found[0];
    }

    /** Opens a host's or traveller's page and waits until its review preview shows n rows or more. */
    private static ListView preview(Class<? extends Activity> page, Intent open, int n) throws Exception {
        ListView rows = (ListView) Robolectric.buildActivity(page, open).setup().get().findViewById(R.id.lv_review_list);
        StandInSession.await(() -> rows.getChildCount() >= n && rows.isShown());
        return rows;
    }

    /** The writer's name on the review row the user's profile page shows with this text. */
    private static String reviewer(String user, String text) throws Exception {
        ListView reviews = (ListView) Robolectric.buildActivity(ActivityProfileFromAvartar.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityProfileFromAvartar.class).putExtra("user_id", user)).setup().get().findViewById(R.id.lv_review_list);
        StandInSession.await(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1 && reviews.getChildCount() == 1);
        View row = reviews.getChildAt(0);
        assertTrue(row.isShown() && row.getHeight() > 0);
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_review_item)).getText().toString());
        OrdersJobTest.photoBeside(row, R.id.iv_head_review, R.id.tv_reviewer_name);
        assertTrue(row.getHeight() * 2 < row.getRootView().getHeight());
        return ((TextView) row.findViewById(R.id.tv_reviewer_name)).getText().toString();
    }
}
