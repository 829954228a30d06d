package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    private String me, bob;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        // Bob makes his account in the app, a photo in his profile as he completes it, and signs out
        bob = session.signUp("bob@example.org", "secret1", "Bob");
        RegistrationFullJobTest.register(R.id.btnMale);
        SessionManager.logoutAccount(bob);
        me = session.signUp("ann@example.org", "secret1", "Ann");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A traveller's request to the app's user as host; returns the bill's id. */
    private String requestFrom(String traveller) throws Exception {
        Map<String, Object> sent = TravelUsers.post(session, traveller, "TravelerSendRequestToHoster", "TravelUserId", traveller,
                "HostUserId", me, "going_to_country", "FR", "arrival_date", "2030-05-01", "departure_date", "2030-05-04");
        return String.valueOf(sent.get("bill_id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void hostTabListsTheHostsBills() throws Exception {
        String bill = requestFrom(bob);
        TravelUsers.post(session, me, "HosterHandleRequest", "TravelBillId", bill, "operation", "1");
        requestFrom(TravelUsers.other(session, "Cid"));
        TravelUsers.post(session, me, "TravelerSendRequestToHoster", "TravelUserId", me, "HostUserId", TravelUsers.other(session, "Dan"));

        ActivityManageOrders orders = Robolectric.buildActivity(ActivityManageOrders.class).setup().get();
        // The traveller's orders show first, under their marked radio; a tap marks the host's instead.
        assertTrue(((CompoundButton) orders.findViewById(R.id.radio_travel)).isChecked());
        Touch.tap(orders.findViewById(R.id.radio_host));
        StandInSession.settle();
        assertTrue(((CompoundButton) orders.findViewById(R.id.radio_host)).isChecked() && !((CompoundButton) orders.findViewById(R.id.radio_travel)).isChecked());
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
        // the row shows Bob's photo, larger than its view, at the layout's 48dp, his name beside it; several rows fit on the screen
        photoBeside(booked.getChildAt(0), R.id.iv_head, R.id.tv_name);
        assertTrue(booked.getChildAt(0).getHeight() * 3 < page.getRootView().getHeight());

        assertTrue(!host.getView().findViewById(R.id.tv_empty_tip2).isShown());

        // Its screen's cancel button leads to the reasons, several shown at once; the text box shows only for "Other".
        ActivityRequestBooking booking = Robolectric.buildActivity(ActivityRequestBooking.class,
                TravelJobTest.opens(orders, booked.getChildAt(0), ActivityRequestBooking.class)).setup().get();
        StandInSession.await(() -> ((TextView) booking.findViewById(R.id.tv_name)).getText().toString().contains("Bob"));
        // the screen asks for Bob's photo, and its 48dp avatar frame shows a picture
        ImageView head = booking.findViewById(R.id.iv_head);
        assertEquals(AccountApi.section(session.standIn.account.userById(bob), "publicBase").get("avatarUrl"), head.getTag());
        assertTrue(head.getDrawable() != null && head.getHeight() >= 48 * head.getResources().getDisplayMetrics().density);
        ActivityCancelChoices reasons = Robolectric.buildActivity(ActivityCancelChoices.class,
                TravelJobTest.opens(booking, booking.findViewById(R.id.tv_cancel), ActivityCancelChoices.class)).setup().get();
        RecyclerView rows = (RecyclerView) reasons.findViewById(R.id.recycler_reason);
        ShadowLooper.idleMainLooper();
        assertTrue(rows.getChildCount() > 2);
        Touch.tap(reasons.getWindow().getDecorView(), reasons.getString(R.string.other));
        assertTrue(rows.getChildAt(4).findViewById(R.id.et_messagectx_request).isShown() && rows.getChildAt(4).findViewById(R.id.img_reject).isSelected());
        Touch.tap(rows.getChildAt(0));
        assertTrue(!rows.getChildAt(0).findViewById(R.id.et_messagectx_request).isShown() && !rows.getChildAt(4).findViewById(R.id.et_messagectx_request).isShown());
        assertTrue(rows.getChildAt(0).findViewById(R.id.img_reject).isSelected() && !rows.getChildAt(4).findViewById(R.id.img_reject).isSelected());
        Touch.tap(reasons.getWindow().getDecorView(), R.id.tv_bottom);
        StandInSession.await(() -> "-1".equals(String.valueOf(session.standIn.travel.row("bill", bill).get("bill_status"))));
    }

    /** A photo larger than its view shows in headId at the layout's 48dp, and nameId beside it on the same line. */
    static void photoBeside(View view, int headId, int nameId) throws Exception {
        ImageView head = view.findViewById(headId);
        View name = view.findViewById(nameId);
        int size = Math.round(48 * head.getResources().getDisplayMetrics().density);
        StandInSession.await(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() > size);
        int[] at = new int[2], nameAt = new int[2];
        head.getLocationInWindow(at);
        name.getLocationInWindow(nameAt);
        assertTrue(head.getWidth() == size && head.getHeight() == size && name.isShown()
                && nameAt[0] >= at[0] + size && nameAt[1] < at[1] + size && nameAt[1] + name.getHeight() > at[1]);
    }
}
