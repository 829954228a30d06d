package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        me = TravelUsers.signIn(session, "Ann");
        host = TravelUsers.other(session, "Bob");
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

    /** A pending tab, as the main screen's "more" opens it, and the first row's screen there. */
    private static Intent openPendingRow(Class<? extends FragmentActivity> manager, String tab) throws Exception {
        FragmentActivity manage = Robolectric.buildActivity(manager,
                new Intent(RuntimeEnvironment.getApplication(), manager).putExtra("tag", "pending")).setup().get();
        Fragment pending = manage.getSupportFragmentManager().findFragmentByTag(tab);
        final ListView rows = ((PullToRefreshListView) pending.getView().findViewById(R.id.lv_manage_list)).getRefreshableView();
        StandInSession.await(() -> rows.getChildCount() > 1);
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

    @Test
    public void hostWithdrawsHisPendingInvitation() throws Exception {
        String bill = invite(me, host);
        Intent opened = openPendingRow(ActivityManageHost.class, "HOSTPlaning");
        assertEquals(ActivityHostPendingInvite.class.getName(), opened.getComponent().getClassName());
        ActivityHostPendingInvite screen = Robolectric.buildActivity(ActivityHostPendingInvite.class, opened).setup().get();
        final TextView guests = (TextView) screen.findViewById(R.id.tv_guestnum_right);
        StandInSession.await(() -> "2".equals(guests.getText().toString()));
        Touch.tap(screen.findViewById(R.id.tv_cancel));
        final View bar = screen.findViewById(R.id.ll_bottom);
        StandInSession.await(() -> bar.getVisibility() == View.GONE);
        assertEquals("-3", status(bill));
    }
}
