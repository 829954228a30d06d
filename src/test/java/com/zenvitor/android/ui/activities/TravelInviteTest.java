package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.standin.AccountApi;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Invitations: a host invites the app's traveller to stay; the traveller accepts or declines it on
 * the pending invitation screen, and a host withdraws his own pending invitation. The stand-in's
 * bill follows each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class TravelInviteTest {
    private StandInSession session;
    private String me, host;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.start();
        // Bob makes his account in the app, a photo in his profile as he completes it, and signs out
        host = session.signUp("bob@example.org", "secret1", "Bob");
        RegistrationFullJobTest.register(R.id.btnMale);
        SessionManager.getCurrentAccount().disconnect(); // his device session would poll the next test's stand-in
        SessionManager.logoutAccount(host);
        me = TravelUsers.signIn(session, "Ann");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** The host's invitation to the app's user for a stay in France; returns the bill's id. */
    private String invite(String hoster, String traveler) throws Exception {
        String trip = TravelUsers.first(TravelUsers.post(session, traveler, "AddTravelProfile", "going_to_country", "FR",
                "arrival_date", "2030-05-01", "departure_date", "2030-05-04", "guest_count", "2"), "insert_status");
        String hosting = TravelUsers.first(TravelUsers.post(session, hoster, "AddHostProfile", "host_country", "FR"), "insert_status");
        Map<String, Object> sent = TravelUsers.post(session, hoster, "HosterSendInviteToTraveler", "TravelId", trip, "HostId", hosting,
                "TravelUserId", traveler, "HostUserId", hoster, "message", "Come over", "going_to_country", "FR",
                "arrival_date", "2030-05-01", "departure_date", "2030-05-04", "guest_count", "2", "service", "1");
        assertEquals("0", TravelUsers.first(sent, "bill_status"));
        return String.valueOf(sent.get("bill_id"));
    }

    private String status(String billId) {
        return String.valueOf(session.standIn.travel.row("bill", billId).get("bill_status"));
    }

    /**
     * A pending tab, as the main screen's "more" opens it, and the first row's screen there. The row shows Bob's photo at the
     * layout's size, his name beside it, several rows a screen.
     */
    private static Intent openPendingRow(Class<? extends FragmentActivity> manager, String tab) throws Exception {
        FragmentActivity manage = Robolectric.buildActivity(manager,
                new Intent(RuntimeEnvironment.getApplication(), manager).putExtra("tag", "pending")).setup().get();
        Fragment pending = manage.getSupportFragmentManager().findFragmentByTag(tab);
        final ListView rows = ((PullToRefreshListView) pending.getView().findViewById(R.id.lv_manage_list)).getRefreshableView();
        StandInSession.await(() -> rows.getChildCount() > 1);
        OrdersJobTest.photoBeside(rows.getChildAt(1), R.id.iv_head, R.id.tv_name);
        assertTrue(rows.getChildAt(1).getHeight() * 3 < rows.getRootView().getHeight());
        Touch.tap(rows.getChildAt(1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a row's click follows its pressed time
        return shadowOf(manage).getNextStartedActivity();
    }

    private ActivityTravelPendingInvite open() throws Exception {
        Intent opened = openPendingRow(ActivityManageTravel.class, "TRAVELPlaning");
        assertEquals(ActivityTravelPendingInvite.class.getName(), opened.getComponent().getClassName());
        ActivityTravelPendingInvite screen = Robolectric.buildActivity(ActivityTravelPendingInvite.class, opened).setup().get();
        final View bar = screen.findViewById(R.id.ll_bottom);
        StandInSession.await(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("Come over", ((TextView) screen.findViewById(R.id.tv_manage_message)).getText().toString());
        // the inviting host's photo, not the placeholder
        OrdersJobTest.photoBeside(screen.getWindow().getDecorView(), R.id.iv_head, R.id.tv_name);
        assertEquals(AccountApi.section(session.standIn.account.userById(host), "publicBase").get("avatarUrl"), screen.findViewById(R.id.iv_head).getTag());
        return screen;
    }

    /** Writes the text in the reply dialog the app shows last and sends it. */
    static void reply(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.tv_manage_message_reply)).setText(text);
        Touch.tap(dialog.getWindow().getDecorView(), R.id.btn_dialog_ok);
    }

    @Test
    public void travellerAcceptsAnInvitation() throws Exception {
        String bill = invite(host, me);
        ActivityTravelPendingInvite screen = open();
        Touch.tap(screen.findViewById(R.id.tv_accept));
        reply("Gladly");
        StandInSession.await(screen::isFinishing);
        assertEquals("1", status(bill));
        // the booked invitation's screen shows Bob's photo at the layout's size
        ActivityInvitationBooking booked = Robolectric.buildActivity(ActivityInvitationBooking.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityInvitationBooking.class).putExtra("bill_id", bill)).setup().get();
        OrdersJobTest.photoBeside(booked.getWindow().getDecorView(), R.id.iv_head, R.id.tv_name);
        // Offline (as the maintenance screen's offline button leaves the app) it shows its kept copy, whose host row,
        // back online (as the device session opening again leaves it), opens the host's page.
        ProgramHelper.getProgramController().setOfflineMode(true);
        ActivityInvitationBooking kept = Robolectric.buildActivity(ActivityInvitationBooking.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityInvitationBooking.class).putExtra("bill_id", bill)).setup().get();
        ProgramHelper.getProgramController().setOfflineMode(false);
        Touch.tap(kept.findViewById(R.id.ll_travel_msg));
        assertEquals(ActivityHostDetail.class.getName(), shadowOf(kept).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void travellerDeclinesAnInvitation() throws Exception {
        String bill = invite(host, me);
        ActivityTravelPendingInvite screen = open();
        Touch.tap(screen.findViewById(R.id.tv_decline));
        reply("Not this time");
        final View finished = screen.findViewById(R.id.tv_finished);
        StandInSession.await(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals("-2", status(bill));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
    }

    /** Bob accepts Ann's invitation: her booking screen offers no review before the stay, and does once she marks it finished. */
    @Test
    public void hostReviewsHerInvitationOnlyOnceTheStayIsFinished() throws Exception {
        String bill = invite(me, host);
        TravelUsers.post(session, host, "TravelerHandleRequest", "TravelBillId", bill, "operation", "1", "message", "Gladly");
        ActivityMyInvitationBooking booked = Robolectric.buildActivity(ActivityMyInvitationBooking.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityMyInvitationBooking.class).putExtra("bill_id", bill)).setup().get();
        final TextView guests = (TextView) booked.findViewById(R.id.tv_guestnum_right);
        final View review = booked.findViewById(R.id.tv_review);
        StandInSession.await(() -> "2".equals(guests.getText().toString()));
        assertTrue(booked.findViewById(R.id.tv_finished).isShown() && !review.isShown());
        Touch.tap(booked.findViewById(R.id.tv_finished));
        Touch.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ok);
        StandInSession.await(() -> "4".equals(status(bill)) && review.isShown());
    }

    @Test
    public void hostWithdrawsHisPendingInvitation() throws Exception {
        String bill = invite(me, host);
        Intent opened = openPendingRow(ActivityManageHost.class, "HOSTPlaning");
        assertEquals(ActivityHostPendingInvite.class.getName(), opened.getComponent().getClassName());
        ActivityHostPendingInvite screen = Robolectric.buildActivity(ActivityHostPendingInvite.class, opened).setup().get();
        final TextView guests = (TextView) screen.findViewById(R.id.tv_guestnum_right);
        StandInSession.await(() -> "2".equals(guests.getText().toString()));
        OrdersJobTest.photoBeside(screen.getWindow().getDecorView(), R.id.iv_head, R.id.tv_name);
        Touch.tap(screen.findViewById(R.id.tv_cancel));
        final View bar = screen.findViewById(R.id.ll_bottom);
        StandInSession.await(() -> bar.getVisibility() == View.GONE);
        assertEquals("-3", status(bill));
    }
}
