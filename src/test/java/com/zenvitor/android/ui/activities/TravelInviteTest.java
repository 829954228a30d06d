package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvitor.android.StandInSession;
import com.zenvitor.travel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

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
        TravelUsers.signOut(session, me);
    }

    /** The host's invitation to the app's user for a stay in France; returns the bill's id. */
    private String invite(String hoster, String traveler) throws Exception {
        String trip = TravelUsers.first(TravelUsers.post(session, traveler, "AddTravelProfile", "going_to_country", "FR",
                "arrival_date", "2030-05-01", "departure_date", "2030-05-04", "guest_count", "2"), "insert_status");
        String host = TravelUsers.first(TravelUsers.post(session, hoster, "AddHostProfile", "host_country", "FR"), "insert_status");
        Map<String, Object> sent = TravelUsers.post(session, hoster, "HosterSendInviteToTraveler", "TravelId", trip, "HostId", host,
                "TravelUserId", traveler, "HostUserId", hoster, "message", "Come over", "going_to_country", "FR",
                "arrival_date", "2030-05-01", "departure_date", "2030-05-04", "guest_count", "2", "service", "1");
        assertEquals("0", TravelUsers.first(sent, "bill_status"));
        return String.valueOf(sent.get("bill_id"));
    }

    private String status(String billId) {
        return String.valueOf(session.standIn.travel.row("bill", billId).get("bill_status"));
    }

    private ActivityTravelPendingInvite open(String billId) throws Exception {
        ActivityTravelPendingInvite screen = Robolectric.buildActivity(ActivityTravelPendingInvite.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityTravelPendingInvite.class).putExtra("bill_id", billId)).setup().get();
        final View bar = screen.findViewById(R.id.ll_bottom);
        StandInSession.await(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("Come over", ((TextView) screen.findViewById(R.id.tv_manage_message)).getText().toString());
        return screen;
    }

    private static void reply(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.tv_manage_message_reply)).setText(text);
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
    }

    @Test
    public void travellerAcceptsAnInvitation() throws Exception {
        String bill = invite(host, me);
        ActivityTravelPendingInvite screen = open(bill);
        screen.findViewById(R.id.tv_accept).performClick();
        reply("Gladly");
        StandInSession.await(screen::isFinishing);
        assertEquals("1", status(bill));
    }

    @Test
    public void travellerDeclinesAnInvitation() throws Exception {
        String bill = invite(host, me);
        ActivityTravelPendingInvite screen = open(bill);
        screen.findViewById(R.id.tv_decline).performClick();
        reply("Not this time");
        final View finished = screen.findViewById(R.id.tv_finished);
        StandInSession.await(() -> finished.getVisibility() == View.VISIBLE);
        assertEquals("-2", status(bill));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void hostWithdrawsHisPendingInvitation() throws Exception {
        String bill = invite(me, host);
        ActivityHostPendingInvite screen = Robolectric.buildActivity(ActivityHostPendingInvite.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityHostPendingInvite.class).putExtra("bill_id", bill)).setup().get();
        final TextView guests = (TextView) screen.findViewById(R.id.tv_guestnum_right);
        StandInSession.await(() -> "2".equals(guests.getText().toString()));
        screen.findViewById(R.id.tv_cancel).performClick();
        final View bar = screen.findViewById(R.id.ll_bottom);
        StandInSession.await(() -> bar.getVisibility() == View.GONE);
        assertEquals("-3", status(bill));
    }
}
