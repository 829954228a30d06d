/*
 * On every resume the screen loads the bill named by "bill_id" under a progress dialog and binds
 * the first returned entry into the host-request layout. The field detail holds that entry, and
 * the click handlers that need it wait until it is non-null. If the newest message is unread, the
 * screen marks it read on the server. The answer buttons open a reply dialog whose text is sent
 * with operation 1 or -2: an accept closes the screen, a decline hides the bar and reloads. Every
 * call goes through request(), which signs it with the action name and adds the account's session
 * and identity parameters.
 */
package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterBookingWater;
import com.zenvitor.android.bean.BookingWaterBeen;
import com.zenvitor.android.bean.OpReadBean;
import com.zenvitor.android.bean.RequestDetailBean;
import com.zenvitor.android.bean.RequestHandlerBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A pending bill that a host opened by inviting the traveler, seen by the traveler: the
 * traveler's counterpart of ActivityHostPendingRequest. Details come from RequestDetails (the
 * traveler's view of a bill, showing the host); while the bill is pending the traveler accepts
 * (TravelerHandleRequest operation 1) or declines (operation -2) with a reply message. Extras:
 * "bill_id", "bill_user_id".
 */
public class ActivityTravelPendingInvite extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {
    /**
     * The bill shown; a map result can replace it before the reload in onResume.
     */
    private String billId;
    /**
     * Null until the first successful load; accept, decline, location and profile taps check it
     * before use.
     */
    private RequestDetailBean.RequestDetailInfo detail;
    private TextView nameView, areaView, onlineTimeView, goingToView, guestNumView, arrivalTimeView, stayTimeView, messageView;
    private ImageView headView;
    private LinearLayout serviceContentLayout, serviceOfferedLayout, bottomLayout;
    private ListView bookingWaterList;
    private View finishedView;
    private ControlConnectionState connectionState;
    private DialogContainer dialogContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host's layout is reused here, with the title changed and the address hint hidden
        // below.
        setContentView(R.layout.activity_host_pending_request);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.bill_other_invitation);
        nameView = (TextView) findViewById(R.id.tv_name);
        headView = (ImageView) findViewById(R.id.iv_head);
        areaView = (TextView) findViewById(R.id.tv_area);
        onlineTimeView = (TextView) findViewById(R.id.tv_online_time);
        goingToView = (TextView) findViewById(R.id.tv_goingto_right);
        guestNumView = (TextView) findViewById(R.id.tv_guestnum_right);
        arrivalTimeView = (TextView) findViewById(R.id.tv_arrivaltime);
        stayTimeView = (TextView) findViewById(R.id.tv_staytime);
        messageView = (TextView) findViewById(R.id.tv_manage_message);
        serviceContentLayout = (LinearLayout) findViewById(R.id.ll_service_content);
        serviceOfferedLayout = (LinearLayout) findViewById(R.id.ll_service_offered);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        bookingWaterList = (ListView) findViewById(R.id.booking_water_lv);
        finishedView = findViewById(R.id.tv_finished);
        connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
        // The host gives the address when he accepts; the traveler has none to give.
        findViewById(R.id.show_address_tell).setVisibility(View.GONE);
        // The answer bar stays hidden until bindDetail finds the bill pending, so nothing can be
        // answered before the details arrive.
        bottomLayout.setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_accept).setOnClickListener(this);
        findViewById(R.id.tv_decline).setOnClickListener(this);
        findViewById(R.id.ll_item).setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        connectionState.setListener(this);
        billId = getIntent().getStringExtra("bill_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // connect here is paired with disconnect in onPause.
        connectionState.connect(getProfile());
        // A new progress dialog is shown on each resume; the load callback dismisses it on success
        // and on failure alike.
        dialogContainer = AppUtils.showProgressDialog(this);
        loadRequestDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionState.disconnect();
    }

    /** A place picked on the map comes back with the bill it was shared on, as on the other bill screens. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // onActivityResult runs before onResume, so the reload there fetches this bill; a
            // result without the extra sets billId to null.
            billId = data.getStringExtra("bill_id");
        }
    }

    private UploadRequest request(String action) {
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        // The session parameter is added only when a non-empty session id exists.
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        // The signature is built from the profile and the action name, so each action sends its
        // own signature.
        return HttpClientManager.url(AppUtils.getApiBaseUrl()).cancel(this)
                .addParam("signature", DisplayFormatter.buildSignature(getProfile(), action))
                .addParam("action", action)
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()));
    }

    private void loadRequestDetail() {
        request("RequestDetails").addParam("bill_id", billId).setRequestMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<RequestDetailBean>(RequestDetailBean.class) {
                    @Override
                    public void onResponse(boolean b, RequestDetailBean bean, Request request, Response response) {
                        if (dialogContainer != null) {
                            dialogContainer.dismiss();
                        }
                        // Any failure, an empty list included, shows the network toast and leaves
                        // the previous detail and views as they were.
                        if (response == null || !response.isSuccessful() || bean == null || bean.list == null || bean.list.isEmpty()) {
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only the first entry of the returned list is shown.
                        detail = bean.list.get(0);
                        // Only the last message's op_read is checked, and "0" there sends one read
                        // mark. Example: with three messages whose last op_read is "0", markRead
                        // runs once per load.
                        if (detail.bill_message != null && detail.bill_message.size() > 0
                                && "0".equals(detail.bill_message.get(detail.bill_message.size() - 1).op_read)) {
                            markRead(detail.id);
                        }
                        bindDetail();
                    }
                });
    }

    private void markRead(String id) {
        // The reply is ignored, so a failed mark is tried again only when a later load still finds
        // the message unread.
        request("SetHosterRequestReadByTraveler").addParam("TravelBillId", id).addParam("OpRead", "1")
                .setRequestMode(RequestMode.DEFAULT).execute(new JsonCallback<OpReadBean>(OpReadBean.class) {
                    @Override
                    public void onResponse(boolean b, OpReadBean bean, Request request, Response response) {
                    }
                });
    }

    /** Shows the host and the stay he offers; the answer bar only while the bill is pending. */
    private void bindDetail() {
        nameView.setText(DisplayFormatter.joinNames(detail.hoster_first_name, detail.hoster_last_name));
        // The host's photo, as the other bill screens show it: the tag is set first, and a late
        // result for an older URL is dropped.
        if (PermissionChecker.computeAccessLevel(detail.hoster_user_show_hide, detail.hoster_user_restrictions, detail.hoster_user_profiletype,
                detail.hoster_user_susp, detail.hoster_user_suspsrv) == 1 && detail.hoster_avartar_url != null && !"".equals(detail.hoster_avartar_url)) {
            // This branch runs only when computeAccessLevel returns 1 and the URL is non-empty;
            // otherwise the view keeps whatever image it had.
            headView.setTag(detail.hoster_avartar_url);
            loadAvatar(detail.hoster_avartar_url);
        }
        DisplayFormatter.setCityText(detail.hoster_country, detail.hoster_city, areaView);
        onlineTimeView.setText(DateFormatter.formatDate(detail.hoster_last_online));
        DisplayFormatter.showRoleIcons(serviceContentLayout, detail.host_services);
        DisplayFormatter.showGrayRoleIcons(serviceOfferedLayout, detail.bill_services);
        DisplayFormatter.setCityText(detail.going_to_country, detail.going_to_city, goingToView);
        // A null, empty or "0" guest count shows the not-sure text; "3" shows 3.
        guestNumView.setText(detail.guest_count != null && !"".equals(detail.guest_count) && !"0".equals(detail.guest_count)
                ? detail.guest_count : ProgramHelper.getString(R.string.no_sure));
        DisplayFormatter.setDateNightsTextWithAccount(getProfile(), detail.arrival_date, detail.departure_date, arrivalTimeView, stayTimeView);
        ArrayList<BookingWaterBeen> history = new ArrayList<>();
        if (detail.bill_message != null) {
            // The filter works on a copy, so removing cancelled items leaves detail.bill_message
            // whole for the history built below. The message view shows the text of the first
            // entry that remains.
            ArrayList<RequestDetailBean.MessageInfo> messages = new ArrayList<>(detail.bill_message);
            DisplayFormatter.removeCancelledItems(messages);
            messageView.setText(messages.size() > 0 && messages.get(0).bill_message != null ? messages.get(0).bill_message : "");
            for (RequestDetailBean.MessageInfo m : detail.bill_message) {
                // Each message is matched to its author: the traveler's messages use the
                // traveler's fields with type "1", and all others use the host's fields with type
                // "2".
                boolean traveler = m.user_id.equals(detail.traveler_user_id);
                history.add(traveler
                        ? new BookingWaterBeen(detail.traveler_show_hide, detail.traveler_user_restrictions, detail.traveler_user_profiletype,
                        detail.traveler_user_susp, detail.traveler_user_suspsrv, m.bill_op, detail.traveler_avartar_url, "1",
                        m.date_time, m.bill_message, detail.traveler_user_country, "", m.bill_message_enum)
                        : new BookingWaterBeen(detail.hoster_user_show_hide, detail.hoster_user_restrictions, detail.hoster_user_profiletype,
                        detail.hoster_user_susp, detail.hoster_user_suspsrv, m.bill_op, detail.hoster_avartar_url, "2",
                        m.date_time, m.bill_message, detail.hoster_user_country, "", m.bill_message_enum));
            }
        }
        bookingWaterList.setAdapter(new AdapterBookingWater(getProfile(), history, this, "2", this));
        ActivityHostPendingRequest.setListViewHeight(bookingWaterList);
        // Status "0" is pending and shows the answer bar; "-2" and "-3" show the finished label;
        // any other status, such as "1", shows neither.
        boolean pending = "0".equals(detail.bill_status);
        bottomLayout.setVisibility(pending ? View.VISIBLE : View.GONE);
        finishedView.setVisibility("-2".equals(detail.bill_status) || "-3".equals(detail.bill_status) ? View.VISIBLE : View.GONE);
    }

    /** Shows the loader's held picture for the URL at once, or the one it loads later, while the view's tag still names it. */
    private void loadAvatar(final String url) {
        AvatarLoader avatarLoader = new AvatarLoader(url);
        avatarLoader.loadIcon(new IconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable drawable) {
                // The view is only changed inside runOnUiThread, whatever thread the loader calls
                // back on.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (url.equals(headView.getTag())) {
                            headView.setImageBitmap(drawable.getBitmap());
                        }
                    }
                });
            }
        });
        BitmapDrawable held = avatarLoader.getDrawable();
        if (held != null) {
            headView.setImageBitmap(held.getBitmap());
        }
    }

    /** Operation 1 accepts, -2 declines; the reply holds the bill's new status. */
    private void answer(final int operation, String message) {
        request("TravelerHandleRequest").addParam("TravelBillId", detail.id).addParam("operation", String.valueOf(operation))
                .addParam("message", message).setRequestMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
                    @Override
                    public void onResponse(boolean b, RequestHandlerBean bean, Request request, Response response) {
                        // A null response ends here with no toast.
                        if (response == null) {
                            return;
                        }
                        // status stays null for an unsuccessful or empty reply, which leads to the
                        // failure toast.
                        String status = response.isSuccessful() && bean != null && bean.list != null && bean.list.size() > 0
                                ? bean.list.get(0).bill_status : null;
                        // Success needs the returned status to match the operation: "1" after an
                        // accept, "-2" after a decline. An accept answered with any other status
                        // is reported as failed.
                        if (operation == 1 && "1".equals(status)) {
                            AnalyticsTracker.logEvent("Accept Invite");
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_invite), Toast.LENGTH_SHORT).show();
                            // After an accept the screen closes, while a decline stays open to
                            // show the reloaded, finished bill.
                            finish();
                        } else if (operation == -2 && "-2".equals(status)) {
                            AnalyticsTracker.logEvent("Reject Invite");
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.botton_declined), Toast.LENGTH_SHORT).show();
                            bottomLayout.setVisibility(View.GONE);
                            loadRequestDetail();
                        } else {
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(operation == 1
                                    ? R.string.accept_failed_invite : R.string.declined_request_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** The reply dialog of ActivityHostPendingRequest: the text may be empty; cancel sends nothing. */
    private void showReplyDialog(final int operation) {
        final DialogExtended builder = new DialogExtended(this, R.style.MyDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_message_send, null);
        builder.setContentView(view);
        final EditText editText = (EditText) view.findViewById(R.id.tv_manage_message_reply);
        editText.setHint(ProgramHelper.getString(R.string.input_text));
        TextView ok = (TextView) view.findViewById(R.id.btn_dialog_ok);
        ok.setText(ProgramHelper.getString(R.string.send));
        // as wide as the host's reply dialog, so its buttons are not squeezed to the widest label
        builder.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth() - 80, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        final DialogContainer dialog = new DialogContainer(builder);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, even when empty, and the dialog closes as soon as the
                // request starts, without waiting for the reply.
                answer(operation, editText.getText().toString());
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                DisplayFormatter.onBaseActivity(this);
                break;
            case R.id.tv_accept:
            case R.id.tv_decline:
                // The reply dialog opens only when details are loaded, hoster_user_show_hide is
                // "0", and both checkAllowed(true) and checkHostRequestAllowed return false; in
                // every other case the tap does nothing.
                if (detail != null && "0".equals(detail.hoster_user_show_hide) && !ProgramHelper.getProgramController().checkAllowed(true)
                        && !PermissionChecker.checkHostRequestAllowed()) {
                    // Accept maps to operation 1 and decline to -2.
                    showReplyDialog(v.getId() == R.id.tv_accept ? 1 : -2);
                }
                break;
            case R.id.iv_location:
                // As on the traveler's pending request screen: the picked place comes back here.
                if (detail != null && !ProgramHelper.getProgramController().isLoginRequired(true)) {
                    // The map opens only after GPS permission is granted; a denial leaves the
                    // screen as it is.
                    ProgramHelper.getProgramController().getPermissionManager().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
                        @Override
                        public void onPermissionResult(EPermission permission, boolean granted, boolean neverAskAgain) {
                            if (permission == EPermission.ACCESS_GPS && granted) {
                                LocationScreenRequest locationRequest = new LocationScreenRequest();
                                locationRequest.setLocation("location");
                                locationRequest.setTargetActivity(ActivityTravelPendingInvite.class);
                                locationRequest.setFrom("from_bill");
                                locationRequest.setBillId(billId);
                                locationRequest.setBillUserId("");
                                locationRequest.setLocationTag("travel");
                                locationRequest.setAvatar(detail.traveler_avartar_url);
                                locationRequest.navigate(getAccount(), ActivityTravelPendingInvite.this);
                            }
                        }
                    });
                }
                break;
            case R.id.ll_item:
                // This check reads hoster_show_hide, a different field from hoster_user_show_hide
                // used for the photo and the answer buttons.
                if (detail != null && "0".equals(detail.hoster_show_hide)) {
                    Intent intent = new Intent(this, ActivityHostDetail.class);
                    intent.putExtra("host_id", detail.host_id);
                    intent.putExtra("user_id", detail.hoster_user_id);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * These base callbacks need no work on this screen.
     */
    @Override
    public void initFacebook() {
    }

    @Override
    public void getServerClient() {
    }

    @Override
    public void onLoading(boolean load) {
    }
}
