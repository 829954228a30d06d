/*
 * Shows the cancellation reasons for one travel bill. When a reason is picked and the bottom
 * button is tapped, it posts a cancel request and closes with RESULT_OK once the server confirms.
 * onCreate reads the role, bill id and operation from the caller's extras. setupViews fills the
 * adapter with four fixed reasons plus an Other item for that role, and its item listener stores
 * the choice in selectedReasonType and selectedMessageEnum. onClick then calls cancelAsTraveler or
 * cancelAsHoster, which use those fields to send either free text or a reason code.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.tpAdapter.CancelReasonAdapter;
import com.zenvitor.android.adapters.tpAdapter.search.BaseListAdapter;
import com.zenvitor.android.bean.CancelBean;
import com.zenvitor.android.bean.RequestHandlerBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.RoleTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

/**
 * One listener serves both the back button and the bottom button, so onClick tells them apart by
 * view id.
 */
public class ActivityCancelChoices extends HPActivityBase implements View.OnClickListener{
    /**
     * 旅行者或接待家庭类型通过IntentData传递
     * roleType存旅行者或接待家庭的值
     */
    private int roleType;
    // 旅行账单id
    private String billId;
    // 操作类型 ： 1：旅行请求 2：旅行邀请
    private int billOp;

    private RecyclerView reasonRecycler;
    /**
     * Its selected flag decides whether a bottom-button tap submits anything, and sets the button
     * colour after each item click.
     */
    private CancelReasonAdapter adapter;
    // 底部按钮
    private TextView bottomButton;
    /**
     * Looked up in the clicked Other row's view, not in the activity layout, so it stays null
     * until that row has been tapped.
     */
    private EditText messageEdit;

    private TextView title;
    //返回按钮
    private ImageView backButton;
    //取消原因编码：roleType与所选原因值按位或(|)组成
    private int selectedMessageEnum = -1;
    //取消选项值，-1表示其它
    private int selectedReasonType = -1;
    //选择其它选项时输入的取消理由
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, setup stops here and no
        // layout, extras or listeners are set.
        if (isFinishing())
            return;
        setContentView(R.layout.activity_reject_choices);
        ActivityStack.register(this, "ActivityCancelChoices");

        // A missing role extra falls back to the traveler role. A missing bill_op becomes 0, which
        // still cancels but logs no analytics event in onClick.
        roleType = getIntent().getIntExtra("role_type", RoleTypes.Role.TRAVEL.value);
        billId = getIntent().getStringExtra("bill_id");
        billOp = getIntent().getIntExtra("bill_op", 0);
        // initViews must run first, because setupViews attaches listeners to the views it looks
        // up.
        initViews();
        setupViews();
    }

    /**
     * code is used as the request code only when context is an Activity. That caller then gets
     * RESULT_OK on a successful cancel, while other contexts start the screen without any result.
     */
    public static void start(Context context, int code, int roleType, String billId, int billOp) {
        Intent intent = new Intent(context, ActivityCancelChoices.class);
        // Application and Service contexts have no task of their own, so Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from them.
        if (context instanceof Application || context instanceof Service)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("role_type", roleType);
        intent.putExtra("bill_id", billId);
        intent.putExtra("bill_op", billOp);
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, code);
        else
            context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == bottomButton.getId()) {
            // While no reason is selected, a tap does nothing. The button is only recoloured by
            // the item listener and stays clickable.
            if (adapter.selected) {
                // Any role value other than the traveler one takes the host path.
                if (roleType == RoleTypes.Role.TRAVEL.value) {
                    // billOp 2 logs an invitation event and 1 a request event. Any other value
                    // skips logging but still sends the cancel.
                    if (billOp == 2) {
                        AnalyticsTracker.logEvent("Cancel travel（Invitation）");
                    } else if (billOp == 1) {
                        AnalyticsTracker.logEvent("Cancel travel（Request）");
                    }
                    cancelAsTraveler();
                } else {
                    if (billOp == 2) {
                        AnalyticsTracker.logEvent("Cancel reception（Invitation）");
                    } else if (billOp == 1) {
                        AnalyticsTracker.logEvent("Cancel reception（Request）");
                    }
                    cancelAsHoster();
                }

            }
        } else if (id == backButton.getId()) {
            finish();
        }
    }

    private void initViews() {

        title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.cancel_booking_reason_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        reasonRecycler = (RecyclerView) findViewById(R.id.recycler_reason);
        bottomButton = (TextView) findViewById(R.id.tv_bottom);

    }

    /**
     * 表现层的内容
     */
    private void setupViews() {
        backButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        adapter = new CancelReasonAdapter(this);
        if (roleType == RoleTypes.Role.TRAVEL.value) {
            // Fixed reasons are single bits: 4, 8, 16 and 32 (1<<2 to 1<<5), added with view type
            // 1. Other uses reason -1 and view type 2, and its row holds the message EditText that
            // the click listener looks up.
            adapter.addItem(new CancelBean(getResources().getString(R.string.travel_cancel_booking_reason_first), 0x00000001 << 2), 1);
            adapter.addItem(new CancelBean(getResources().getString(R.string.travel_cancel_booking_reason_second), 0x00000001 << 3), 1);
            adapter.addItem(new CancelBean(getResources().getString(R.string.travel_cancel_booking_reason_third), 0x00000001 << 4), 1);
            adapter.addItem(new CancelBean(getResources().getString(R.string.travel_cancel_booking_reason_fourth), 0x00000001 << 5), 1);
            adapter.addItem(new CancelBean(getResources().getString(R.string.other), -1), 2);
        } else {
            adapter.addItem(new CancelBean(getResources().getString(R.string.host_cancel_booking_reason_first), 0x00000001 << 2), 1);
            adapter.addItem(new CancelBean(getResources().getString(R.string.host_cancel_booking_reason_second), 0x00000001 << 3), 1);
            adapter.addItem(new CancelBean(getResources().getString(R.string.host_cancel_booking_reason_third), 0x00000001 << 4), 1);
            adapter.addItem(new CancelBean(getResources().getString(R.string.host_cancel_booking_reason_fourth), 0x00000001 << 5), 1);
            adapter.addItem(new CancelBean(getResources().getString(R.string.other), -1), 2);
        }
        adapter.setItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int realPos, Object item) {
                // Records the clicked reason, and the last click wins.
                selectedReasonType = ((CancelBean)item).reasonType;
                if(selectedReasonType == -1)
                {
                    // For Other only the EditText is captured and selectedMessageEnum keeps its
                    // previous value. This is harmless, because the cancel methods send message
                    // instead of message_enum for -1.
                    messageEdit = (EditText)view.findViewById(R.id.et_messagectx_request);
                }
                else
                {
                    // Packs role and reason into one code. For example, a roleType of 2 with the
                    // third reason (16) gives 18. The reason bit stays recoverable only if
                    // roleType sets none of bits 2 to 5.
                    selectedMessageEnum = roleType | selectedReasonType;
                }
                // The colour mirrors adapter.selected at the moment of each click.
                if (adapter.selected) {
                    bottomButton.setBackgroundResource(R.color.sp_primary);
                } else {
                    bottomButton.setBackgroundResource(R.color.color_unable_click);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reasonRecycler.setLayoutManager(layoutManager);
        reasonRecycler.setAdapter(adapter);
    }

    /**
     * 旅行者取消账单
     */
    private void cancelAsTraveler() {
        // The signature is built from the profile and the same action name sent below, so the two
        // must change together.
        String signature = DisplayFormatter.buildSignature(getProfile(),
                "TravelerHandleRequest");
        RequestParams xParams = new RequestParams();
        xParams.put("BundleID", My.Application.getBundleId());
        // The session is added only when the id is neither null nor empty.
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            xParams.put("session", AppUtils.getSessionId(this));
        }
        // The bundle id and session go into xParams for addCommonHeaders, while the cancel fields
        // are set on the request itself.
        HttpClientManager.getInstance().addCommonHeaders(xParams);
        UploadRequest request = HttpClientManager.url(AppUtils.getApiBaseUrl());
        // Other sends its free text as message, and a fixed reason sends message_enum. Exactly one
        // of the two is sent.
        if(selectedReasonType == -1)
        {
            if(messageEdit != null)
            {
                // Text is read at submit time, so edits made after choosing Other are included. If
                // the EditText was never found, message keeps its earlier value, which starts
                // empty.
                message = messageEdit.getText().toString();
            }
            request.param("message",message);
        }
        else
        {
            request.param("message_enum",selectedMessageEnum);
        }
                // operation -1 is sent, and on this path a bill_status of the same -1 is read as
                // success. Traveler cancels use RequestMode.DEFAULT, host cancels NO_CACHE.
                request.tag(this)
                .param("signature", signature)
                .param("action", "TravelerHandleRequest")
                .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .param("UserId", DisplayFormatter.getUserId(getProfile()))
                .param("TravelBillId", billId)
                .param("operation", "-1")
                .cacheMode(RequestMode.DEFAULT)
                .execute(
                        new JsonCallback<RequestHandlerBean>(
                                RequestHandlerBean.class) {
                            @Override
                            public void onResponse(boolean fromCache, RequestHandlerBean bean, Request rawRequest, Response response) {
                                // A null response ends the callback with no toast, and the screen
                                // stays open.
                                if (response == null) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    // A null bean, null list or empty list gives the failure
                                    // toast, and the screen stays open.
                                    if (bean != null
                                            && bean.list != null) {
                                        // The event is logged as soon as a list arrives, before
                                        // the status is checked, so failed statuses are logged
                                        // too.
                                        AnalyticsTracker.logEvent("Cancel Request");
                                        ArrayList<RequestHandlerBean.BillStatusInfo> data = bean.list;
                                        if (data.size() > 0) {
                                            RequestHandlerBean.BillStatusInfo info = data.get(0);
                                            // Only a first entry whose bill_status equals "-1"
                                            // counts as cancelled. Any other or empty status shows
                                            // the failure toast and keeps the screen open.
                                            if (!TextUtils.isEmpty(info.bill_status)&&"-1".equals(info.bill_status)) {
                                                Toast.makeText(getApplicationContext(),
                                                        ProgramHelper.getString(R.string.booking_cancelled),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                // RESULT_OK is set before finish so a caller that
                                                // used startActivityForResult receives it.
                                                setResult(RESULT_OK);
                                                finish();
                                            } else {
                                                Toast.makeText(getApplicationContext(),
                                                        ProgramHelper.getString(R.string.cancel_booking_failed),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    ProgramHelper.getString(R.string.cancel_booking_failed),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                ProgramHelper.getString(R.string.cancel_booking_failed),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            ProgramHelper.getString(R.string.cancel_booking_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
    }

    /**
     * 接待家庭取消账单
     */
    private void cancelAsHoster() {
        // While ProgramHelper reports busy, the tap does nothing and shows no toast. The traveler
        // path has no such check.
        if (ProgramHelper.getInstance().isBusy()) {
            return;
        }
        // Builds the same request as the traveler path, except for the action name and NO_CACHE
        // mode.
        String signature = DisplayFormatter.buildSignature(getProfile(),
                "HosterHandleRequest");
        RequestParams xParams = new RequestParams();
        xParams.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            xParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(xParams);
        UploadRequest request = HttpClientManager.url(AppUtils.getApiBaseUrl());
        if(selectedReasonType == -1)
        {
            if(messageEdit != null)
            {
                message = messageEdit.getText().toString();
            }
            request.param("message",message);
        }
        else
        {
            request.param("message_enum",selectedMessageEnum);
        }
        request.tag(this)
        .param("signature", signature)
        .param("action", "HosterHandleRequest")
        .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
        .param("UserId", DisplayFormatter.getUserId(getProfile()))
        .param("TravelBillId", billId)
        .param("operation", "-1")
        .cacheMode(RequestMode.NO_CACHE)
        .execute(
                new JsonCallback<RequestHandlerBean>(
                        RequestHandlerBean.class) {
                    @Override
                    public void onResponse(boolean fromCache, RequestHandlerBean bean, Request rawRequest, Response response) {
                        // A null response returns silently, as on the traveler path.
                        if (response == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            // A successful response with a null bean or null list matches no
                            // branch here, so no toast is shown and the screen stays open.
                            if (bean != null
                                    && bean.list != null) {
                                // Logged before the status check, so it is also recorded for
                                // responses that end in the failure toast.
                                AnalyticsTracker.logEvent("Cancel Invite");
                                ArrayList<RequestHandlerBean.BillStatusInfo> data = bean.list;
                                // An empty list shows the failure toast, as on the traveler path.
                                if (data.size() > 0) {
                                    RequestHandlerBean.BillStatusInfo info = data.get(0);
                                    // Any non-empty bill_status counts as cancelled here, whereas
                                    // the traveler path requires exactly "-1".
                                    if (!TextUtils.isEmpty(info.bill_status)) {
                                        Toast.makeText(getApplicationContext(),
                                                ProgramHelper.getString(R.string.booking_cancelled),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                        // RESULT_OK is set before finish so a caller started for a
                                        // result can refresh the bill.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                ProgramHelper.getString(R.string.cancel_booking_failed),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            ProgramHelper.getString(R.string.cancel_booking_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    ProgramHelper.getString(R.string.cancel_booking_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
