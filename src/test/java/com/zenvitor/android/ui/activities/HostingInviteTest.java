package com.zenvitor.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
 * Invitations: the host opens a traveler's pending request (as the map screen and the hosting
 * lists do, with "bill_id"), the detail comes from InvitationDetails, and accept or decline goes
 * to the server as HosterHandleRequest.
 */
@RunWith(RobolectricTestRunner.class)
public class HostingInviteTest {
    private static final String DETAIL = "{\"list\":[{\"id\":\"77\",\"bill_status\":\"0\",\"bill_services\":\"2\","
            + "\"hoster_user_show_hide\":\"0\",\"traveler_user_id\":\"u2\",\"traveler_first_name\":\"Ana\","
            + "\"arrival_date\":\"2030-05-01\",\"departure_date\":\"2030-05-04\",\"guest_count\":\"2\","
            + "\"bill_message\":[{\"id\":\"5\",\"bill_op\":\"1\",\"user_id\":\"u2\",\"bill_message\":\"Hi\",\"op_read\":\"1\"}]}]}";
    private HostingSession session;

    @Before
    public void setUp() throws Exception {
        session = new HostingSession("u1");
        session.replies.put("InvitationDetails", DETAIL);
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private ActivityHostPendingRequest openBill() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHostPendingRequest.class)
                .putExtra("bill_id", "77");
        ActivityHostPendingRequest activity = Robolectric.buildActivity(ActivityHostPendingRequest.class, intent).setup().get();
        Map<String, String> detail = session.await("InvitationDetails");
        assertNotNull(detail);
        assertEquals("77", detail.get("bill_id"));
        session.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
        return activity;
    }

    private void replyInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.tv_manage_message_reply)).setText(text);
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
    }

    @Test
    public void acceptSendsTheReplyAndCloses() throws Exception {
        session.replies.put("HosterHandleRequest", "{\"list\":[{\"bill_status\":\"1\"}]}");
        ActivityHostPendingRequest activity = openBill();

        activity.findViewById(R.id.tv_accept).performClick();
        replyInDialog("Welcome!");
        Map<String, String> handle = session.await("HosterHandleRequest");
        assertNotNull(handle);
        assertEquals("77", handle.get("TravelBillId"));
        assertEquals("1", handle.get("operation"));
        assertEquals("Welcome!", handle.get("message"));
        session.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineReloadsTheBillAsFinished() throws Exception {
        session.replies.put("HosterHandleRequest", "{\"list\":[{\"bill_status\":\"-2\"}]}");
        ActivityHostPendingRequest activity = openBill();

        activity.findViewById(R.id.tv_decline).performClick();
        session.replies.put("InvitationDetails", DETAIL.replace("\"bill_status\":\"0\"", "\"bill_status\":\"-2\""));
        replyInDialog("Sorry, busy");
        Map<String, String> handle = session.await("HosterHandleRequest");
        assertNotNull(handle);
        assertEquals("-2", handle.get("operation"));
        session.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(2, session.all("InvitationDetails").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_finished).getVisibility());
    }
}
