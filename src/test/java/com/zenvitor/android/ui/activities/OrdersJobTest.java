package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * Orders: the host tab of "My bookings" lists the bills the stand-in keeps for the user as host,
 * each under its state's tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobTest {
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

    /** A traveller's request to the app's user as host; returns the bill's id. */
    private String requestFrom(String name) throws Exception {
        String traveller = TravelUsers.other(session, name);
        Map<String, Object> sent = TravelUsers.post(session, traveller, "TravelerSendRequestToHoster", "TravelUserId", traveller,
                "HostUserId", me, "going_to_country", "FR", "arrival_date", "2030-05-01", "departure_date", "2030-05-04");
        return String.valueOf(sent.get("bill_id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void hostTabListsTheHostsBills() throws Exception {
        String bill = requestFrom("Bob");
        TravelUsers.post(session, me, "HosterHandleRequest", "TravelBillId", bill, "operation", "1");
        requestFrom("Cid");
        TravelUsers.post(session, me, "TravelerSendRequestToHoster", "TravelUserId", me, "HostUserId", TravelUsers.other(session, "Dan"));

        ActivityManageOrders orders = Robolectric.buildActivity(ActivityManageOrders.class).setup().get();
        orders.findViewById(R.id.radio_host).performClick();
        StandInSession.settle();
        Fragment host = orders.getSupportFragmentManager().findFragmentByTag("FragmentOrders");
        // The booked tab opens first: Bob's accepted request, and nothing of the user's own trips.
        final RecyclerView booked = (RecyclerView) host.getView().findViewById(R.id.order_list);
        StandInSession.await(() -> booked.getVisibility() == View.VISIBLE && booked.getAdapter().getItemCount() > 0);
        assertEquals(1, booked.getAdapter().getItemCount());
        // On a phone the list fills its page and the order row takes its content's height.
        ShadowLooper.idleMainLooper();
        View page = host.getView().findViewById(R.id.viewpager);
        assertEquals(page.getRootView().getWidth(), booked.getWidth());
        assertTrue(booked.getHeight() > page.getHeight() * 3 / 4 && booked.getChildAt(0).getHeight() < booked.getHeight());

        // Cancelling it as host: the reasons show several rows at once.
        ActivityCancelChoices reasons = Robolectric.buildActivity(ActivityCancelChoices.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityCancelChoices.class).putExtra("role_type", 2).putExtra("bill_id", bill).putExtra("bill_op", 1)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((RecyclerView) reasons.findViewById(R.id.recycler_reason)).getChildCount() > 2);
    }
}
