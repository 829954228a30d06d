/*
 * Shows one travel request, called a bill in the code, as seen by the traveler: the host's profile
 * summary, the trip fields, a combined history of bill messages and reviews, and action buttons
 * whose visibility follows the bill status. onCreate binds the views and reads bill_id,
 * bill_user_id and tag from the launching intent. Each onResume then either fetches the detail
 * from the server through loadRequestDetail or rebuilds the screen from the local cache through
 * populateCachedView. The fetched detail is kept in requestDetail and written to the local store,
 * and the click handlers read requestDetail, so they need one of those loads to have set it.
 * Finish and cancel post TravelerHandleRequest with an operation code and adjust the bottom bar
 * from the status the server returns.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterBookingWater;
import com.zenvitor.android.bean.BookingWaterBeen;
import com.zenvitor.android.bean.OpReadBean;
import com.zenvitor.android.bean.RequestDetailBean;
import com.zenvitor.android.bean.RequestHandlerBean;
import com.zenvitor.android.bean.ReviewBeen;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.fields.SubsidyPanelController;
import com.zenvitor.android.entities.profile.InviteRequest;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.entities.profile.item.ReviewRecord;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.globle.RoleTypes;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.loader.subsidy.UserDetails;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.util.BookingDateComparator;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.ScreenUtils;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * Registered as the click listener for every tappable view in bindClickListeners and as the
 * listener of the connection-state panel, so all taps arrive in the single onClick switch below.
 */
public class ActivityMyRequestBooking extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {

    /**
     * Set to this in onCreate and later passed to ActivityCancelChoices.start from
     * handleBillStatus.
     */
    private Context context;

    private ImageView backImage;
    private ImageView headImage, flagImage;

    private TextView nameText;
    private TextView areaText;

    private TextView onlineTimeText;

    private TextView goingToText, guestNumText, arrivalText, stayText;

    private TextView manageMessageText;
    private TextView addressText;

    private TextView telText;

    private TextView finishedText;
    private TextView cancelText;
    private TextView reviewText;

    private FrameLayout imageFrame;

    /**
     * billId keys every server call and the local cache entry. billUserId starts from the intent,
     * is replaced from the message list in loadRequestDetail, and is compared with the current
     * user when the status is "4".
     */
    private String billId, billUserId;


    private LinearLayout serviceContentLayout;


    private LinearLayout serviceRequestedLayout;

    /**
     * Passed into each BookingWaterBeen so the adapter can tell traveler rows ("1") from host rows
     * ("2").
     */
    private String travelerRole = "1";

    private String hosterRole = "2";

    /**
     * Holds the message and review history; fitListViewHeight gives it the full height of its rows
     * because it sits inside scrollView.
     */
    private ListView bookingWaterListView;

    private View showView;

    /**
     * Created while the activity is constructed on the main thread, so the icon callbacks that
     * post through it touch the image views on the UI thread.
     */
    private Handler handler = new Handler();
    private LinearLayout itemLayout, bottomLayout;

    /**
     * The bill currently shown. It is set by a server load or rebuilt from cached JSON, and stays
     * null until one of them succeeds.
     */
    private RequestDetailBean.RequestDetailInfo requestDetail;

    /**
     * Replaced by the server's list on each successful load; only its first element is shown.
     */
    private ArrayList<RequestDetailBean.RequestDetailInfo> requestList;

    private ArrayList<RequestHandlerBean.BillStatusInfo> billStatusList;

    /**
     * Launch mode from the intent. "manage_tag_pigeonhole" switches the adapter mode and blocks
     * the location screens, and "manage_tag_book" enables the subsidy panel.
     */
    private String tag;

    private LinearLayout parentLayout;
    private ImageView genderIcon;
    private TextView ageText;

    private LinearLayout messageLayout;
    private ScrollView scrollView;

    /**
     * Only showHide1 and showHide3 are toggled, both by whether bill_services contains "1".
     */
    private LinearLayout showHide1, showHide2, showHide3;


    private ImageView locationIcon;

    private ControlConnectionState connectionState;

    /**
     * Holds the operation code passed to handleCancelRequest; handleBillStatus sets it to -3.
     */
    private int statusCode;
    private ImageView trustIcon;
    private ImageView addrViewIcon;
    /**
     * Progress dialog created in onCreate only when isLoggedIn() is false, the same condition
     * under which onResume fetches from the server, so the load callback is what dismisses it.
     */
    private DialogContainer dialogContainer;

    /**
     * Set to 4 just before the finish confirmation dialog is shown.
     */
    private int operation;

    private boolean cancelled = false;


    private View welfareView;
    /**
     * Drives the subsidy panel inside welfareView. populateHostView shows or hides it, and a
     * successful cancel hides its apply button.
     */
    private SubsidyPanelController subsidyController;

    /**
     * Order matters here: bindViews must run before bindClickListeners, which dereferences the
     * fields it assigns. The intent extras are read here but are first used in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_travel_book_myrequest);


        // The progress dialog is shown only on the path where onResume goes on to a network load.
        if (!ProgramHelper.getProgramController().isLoggedIn()) {
            dialogContainer = AppUtils.showProgressDialog(ActivityMyRequestBooking.this);
        }
        context = this;
        bindViews();
        bindClickListeners();

        requestList = new ArrayList<>();

        Intent intent = getIntent();
        billId = intent.getStringExtra("bill_id");
        billUserId = intent.getStringExtra("bill_user_id");
        tag = intent.getStringExtra("tag");
    }

    /**
     * Runs on every return to the screen, so the bill is fetched again or reread from the cache
     * each time, for example after coming back from the review or cancel screens. Nothing is
     * loaded unless UiHelper.hasUserId() is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UiHelper.hasUserId()) {
            if (!ProgramHelper.getProgramController().isLoggedIn()) {
                loadRequestDetail();
            } else {
                // Cache lookup keyed by billId. requestDetail is rebuilt from the cached item's
                // JSON so the click handlers also have data on this path.
                InviteRequest item = LocalDataStore.getChatInfo(ProgramHelper.getContext(), billId);
                if (item != null) {
                    requestDetail = ResponseHelpter.getObject(item.toJsonString(), RequestDetailBean.RequestDetailInfo.class);
                    populateCachedView(item);
                }
                if (dialogContainer != null) {
                    dialogContainer.dismiss();
                }


            }
        }

        // Connected on every resume, whatever branch ran above, and paired with the disconnect in
        // onPause.
        connectionState.connect(getProfile());
    }

    /**
     * Android delivers this before onResume, so the ids replaced here are the ones the reload in
     * onResume uses. A result for request code 1 only hides the bottom bar. Any other request code
     * with RESULT_OK reads all three extras from data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                billId = data.getStringExtra("bill_id");
                billUserId = data.getStringExtra("bill_user_id");
                tag = data.getStringExtra("tag");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionState.disconnect();
    }

    /**
     * Looks up every view once after setContentView. chatImage is assigned here although its field
     * is declared further down.
     */
    private void bindViews() {
        backImage = (ImageView) this.findViewById(R.id.iv_back);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.manage_my_request);
        headImage = (ImageView) this.findViewById(R.id.iv_head);
        flagImage = (ImageView) this.findViewById(R.id.iv_flag);

        chatImage = (ImageView) this.findViewById(R.id.iv_chat);


        nameText = (TextView) this.findViewById(R.id.tv_name);
        areaText = (TextView) this.findViewById(R.id.tv_area);

        serviceContentLayout = (LinearLayout) this.findViewById(R.id.ll_service_content);


        onlineTimeText = (TextView) findViewById(R.id.tv_online_time);


        serviceRequestedLayout = (LinearLayout) this.findViewById(R.id.ll_service_requested);

        goingToText = (TextView) this.findViewById(R.id.tv_goingto_right);
        guestNumText = (TextView) this.findViewById(R.id.tv_guestnum_right);
        arrivalText = (TextView) this.findViewById(R.id.tv_arrivaltime);
        stayText = (TextView) this.findViewById(R.id.tv_staytime);

        manageMessageText = (TextView) findViewById(R.id.tv_manage_message);
        addressText = (TextView) this.findViewById(R.id.tv_address_withright);
        telText = (TextView) this.findViewById(R.id.tv_tel_withright);

        finishedText = (TextView) this.findViewById(R.id.tv_finished);
        cancelText = (TextView) this.findViewById(R.id.tv_cancel);
        reviewText = (TextView) this.findViewById(R.id.tv_review);

        itemLayout = (LinearLayout) this.findViewById(R.id.ll_item);
        bottomLayout = (LinearLayout) this.findViewById(R.id.ll_bottom);
        imageFrame = (FrameLayout) this.findViewById(R.id.fl_img);
        parentLayout = (LinearLayout) this.findViewById(R.id.ll_parent);
        genderIcon = (ImageView) this.findViewById(R.id.iv_gender_icon);
        ageText = (TextView) this.findViewById(R.id.tv_age);

        showHide1 = (LinearLayout) this.findViewById(R.id.show_hide1);
        showHide2 = (LinearLayout) this.findViewById(R.id.show_hide2);
        showHide3 = (LinearLayout) this.findViewById(R.id.show_hide3);

        connectionState = (ControlConnectionState) this.findViewById(R.id.pnlStates);
        bookingWaterListView = (ListView) this.findViewById(R.id.booking_water_lv);
        showView = this.findViewById(R.id.tv_show);
        messageLayout = (LinearLayout) findViewById(R.id.ll_mgs_parent);

        scrollView = (ScrollView) this.findViewById(R.id.sv);


        locationIcon = (ImageView) this.findViewById(R.id.iv_location);
        trustIcon = (ImageView) this.findViewById(R.id.iv_trust);
        addrViewIcon = (ImageView) this.findViewById(R.id.iv_addr_view);
        welfareView = this.findViewById(R.id.viewWelfare);

        // The controller is built over welfareView with an empty callback; populateHostView later
        // decides whether the panel is visible.
        subsidyController = new SubsidyPanelController(this, welfareView);
        subsidyController.setCallback(new SubsidyPanelController.SubsidyCallback() {

        });
    }

    private ImageView chatImage;

    /**
     * Every listener points at this activity, so adding a tappable view means registering it here
     * and adding its id to the switch in onClick.
     */
    private void bindClickListeners() {
        backImage.setOnClickListener(this);
        chatImage.setOnClickListener(this);
        itemLayout.setOnClickListener(this);
        finishedText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        reviewText.setOnClickListener(this);
        imageFrame.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        connectionState.setListener(this);
        addrViewIcon.setOnClickListener(this);
    }


    /**
     * The whole request is guarded by isLoggedIn() being false, so calls in the other state do
     * nothing; this also applies to the reload from handleFinishRequest. The signature is derived
     * from the profile and the action name "RequestDetails", and the call is tagged with this
     * activity.
     */
    private void loadRequestDetail() {
        if (!ProgramHelper.getProgramController().isLoggedIn()) {
            String signature = DisplayFormatter.buildSignature(getProfile(), "RequestDetails");


            final RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            // The session id is added only when it is non-null and non-empty.
            if (AppUtils.getSessionId(ActivityMyRequestBooking.this) != null && !"".equals(AppUtils.getSessionId(ActivityMyRequestBooking.this))) {
                params.put("session", AppUtils.getSessionId(ActivityMyRequestBooking.this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            HttpClientManager.url(AppUtils.getApiBaseUrl())
                    .tag(ActivityMyRequestBooking.this)
                    .param("signature", signature)
                    .param("action", "RequestDetails")
                    .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .param("UserId", DisplayFormatter.getUserId(getProfile()))
                    .param("bill_id", billId)
                    .mode(RequestMode.DEFAULT)
                    .enqueue(new JsonCallback<RequestDetailBean>(RequestDetailBean.class) {
                        @Override
                        public void onResponse(boolean isFromCache, RequestDetailBean data, Request request, okhttp3.Response response) {
                                // A null or failed response, or a body without a list, shows
                                // the connection toast and dismisses the dialog.
                                if (response != null && response.isSuccessful()) {

                                    // A successful HTTP response can still carry no list; that
                                    // case gets the same connection toast as a network failure.
                                    if (data != null && data.list != null) {
                                        requestList = data.list;

                                        // An empty list shows the toast too, yet saveBillInfo
                                        // below still runs with whatever requestDetail held
                                        // before, possibly null.
                                        if (requestList.size() > 0) {
                                            requestDetail = requestList.get(0);

                                            // If the newest message (the last element) has op_read
                                            // "0", a read mark is sent for this bill. billUserId
                                            // is first set to that message's sender.
                                            if (requestDetail.bill_message != null && requestDetail.bill_message.size() > 0) {
                                                ArrayList<RequestDetailBean.MessageInfo> messageList = requestDetail.bill_message;
                                                if (messageList.get(messageList.size() - 1).op_read.equals("0")) {
                                                    markMessageRead(requestDetail.id);
                                                }
                                                billUserId = messageList.get(messageList.size() - 1).user_id;
                                            }

                                            // Walks from the newest message back and overwrites
                                            // billUserId with the sender of the first message
                                            // whose bill_op is not "7". Example: ops [1, 4, 7]
                                            // from users [A, B, C] set C above, then skip index 2
                                            // and settle on B. If every op is "7", C stays. A null
                                            // list starts at -1 and skips the loop.
                                            for (int index = requestDetail.bill_message == null ? -1 : requestDetail.bill_message.size() - 1; index >= 0; index--) {
                                                RequestDetailBean.MessageInfo item = requestDetail.bill_message.get(index);
                                                if (!item.bill_op.equals("7")) {
                                                    billUserId = item.user_id;
                                                    break;
                                                }
                                            }


                                            // Fills the views from requestDetail before the host
                                            // profile lookup, which runs in the background.
                                            populateHostView();
                                            loadHostProfile(requestDetail.hoster_user_id);

                                            if (dialogContainer != null) {
                                                dialogContainer.dismiss();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                            if (dialogContainer != null) {
                                                dialogContainer.dismiss();
                                            }
                                        }
                                        // Serializes requestDetail and caches it under billId;
                                        // saveBillInfo ignores a null or empty string.
                                        saveBillInfo(ResponseHelpter.optObject(requestDetail));
                                    } else {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                        if (dialogContainer != null) {
                                            dialogContainer.dismiss();
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                    if (dialogContainer != null) {
                                        dialogContainer.dismiss();
                                    }
                                }
                        }
                    });
        }
    }

    /**
     * Posts SetHosterRequestReadByTraveler with OpRead "1" for the given bill. bill_id must be a
     * decimal integer string, because Integer.valueOf throws NumberFormatException otherwise.
     */
    private void markMessageRead(String bill_id) {
        String signature = DisplayFormatter.buildSignature(getProfile(), "SetHosterRequestReadByTraveler");


        final RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(ActivityMyRequestBooking.this) != null && !"".equals(AppUtils.getSessionId(ActivityMyRequestBooking.this))) {
            params.put("session", AppUtils.getSessionId(ActivityMyRequestBooking.this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(ActivityMyRequestBooking.this)
                .param("signature", signature)
                .param("action", "SetHosterRequestReadByTraveler")
                .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .param("UserId", DisplayFormatter.getUserId(getProfile()))
                .param("TravelBillId", Integer.valueOf(bill_id).intValue())
                .param("OpRead", "1")
                .mode(RequestMode.DEFAULT)
                .enqueue(new JsonCallback<OpReadBean>(OpReadBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, OpReadBean data, Request request, okhttp3.Response response) {
                        if (response != null)
                            if (response.isSuccessful()) {
                                if (data != null && data.list != null) {
                                    if (data.list.size() > 0) {
                                        OpReadBean.OpReadInfo info = data.list.get(0);
                                        if ("1".equals(info)) {

                                        }
                                    }
                                }
                            }
                    }
                });
    }

    /**
     * Ignores null or empty input. When deleteChatInfo reports true for billId, the new JSON is
     * written with saveLastChatInfo under billId. Otherwise it is written with saveChatInfo under
     * the account key.
     */
    private void saveBillInfo(String info) {
        if (info != null && !"".equals(info)) {

            if (LocalDataStore.deleteChatInfo(ProgramHelper.getContext(), billId)) {
                LocalDataStore.saveLastChatInfo(ProgramHelper.getContext(), info, billId);
            } else {
                LocalDataStore.saveChatInfo(ProgramHelper.getContext(), info, getAccountKey());
            }
        }
    }

    /**
     * Looks the host up in the chat user repository on ThreadPools.executor, keeping the database
     * work off the UI thread. A null or empty id skips the lookup.
     */
    private void loadHostProfile(final String userHostId) {
        if (userHostId != null && !"".equals(userHostId)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    UserRepository repository = getProfile().getRepository().getUserRepository();
                    List<String> ids = new ArrayList<>();
                    ids.add(userHostId);
                    Map<String, ProfileView> profiles = repository.findUsers(ids);
                    if (profiles.get(userHostId) != null) {
                        ProfileView hostView = profiles.get(userHostId);
                    }
                }
            };
            ThreadPools.executor.execute(task);
        }
    }

    /**
     * Any key press closes the progress dialog before normal key handling, so Back both dismisses
     * it and leaves the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (dialogContainer != null) {
            dialogContainer.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * requestDetail must be non-null, since its fields are read immediately. The access level
     * picks the avatar and flag: 8 and 4 set fixed drawables, 2 loads the flag and shows the group
     * avatar, and 1 loads the flag and the remote avatar. Any other value leaves both images as
     * they were.
     */
    private void populateHostView() {
        int userPermission = PermissionChecker.computeAccessLevel(requestDetail.hoster_user_show_hide, requestDetail.hoster_user_restrictions, requestDetail.hoster_user_profiletype, requestDetail.hoster_user_susp, requestDetail.hoster_user_suspsrv);
        if (userPermission == 8) {
            headImage.setImageResource(R.drawable.ic_user_dele);
            flagImage.setImageResource(R.drawable.ic_flag_default);
        } else if (userPermission == 4) {
            headImage.setImageResource(R.drawable.ic_user_avatar_banned);
            flagImage.setImageResource(R.drawable.ic_flag_default);
        } else if (userPermission == 2) {
            loadCountryFlag(requestDetail.hoster_user_country);
            headImage.setImageResource(R.drawable.avatar_group);
        } else if (userPermission == 1) {
            loadCountryFlag(requestDetail.hoster_user_country);
            String url = requestDetail.hoster_avartar_url;
            if (url != null && !"".equals(url)) {
                // The URL goes into the view tag before loading so the loader's callback can skip
                // drawing when the view has since been given another URL. The empty-URL branch
                // leaves any earlier tag in place.
                headImage.setTag(url);
                loadHeadImage(url);
            } else {
                loadHeadImage(url);
            }
        }
        // Arrival date formatted with the profile's settings, or cleared when the field is absent.
        if (requestDetail.arrival_date != null && !"".equals(requestDetail.arrival_date)) {
            String date = DateFormatter.formatDate(getProfile(), requestDetail.arrival_date);

            arrivalText.setText(date);
        } else {
            arrivalText.setText("");
        }

        DisplayFormatter.setStarBadge(trustIcon, requestDetail.hoster_user_is_vip, requestDetail.hoster_auth_flag);

        nameText.setText(DisplayFormatter.joinNames(requestDetail.hoster_first_name, requestDetail.hoster_last_name));


        DisplayFormatter.showRoleIcons(serviceContentLayout, requestDetail.host_services);

        DisplayFormatter.setCityText(requestDetail.hoster_country, requestDetail.hoster_city, areaText);

        onlineTimeText.setText(DateFormatter.formatDate(requestDetail.hoster_last_online));

        DisplayFormatter.showGrayRoleIcons(serviceRequestedLayout, requestDetail.bill_services);

        // Rows showHide1 and showHide3 appear only when bill_services is non-empty and contains
        // "1"; in every other case both are hidden.
        if (requestDetail != null) {
            if (requestDetail.bill_services != null && !"".equals(requestDetail.bill_services)) {
                if (requestDetail.bill_services.contains("1")) {
                    showHide1.setVisibility(View.VISIBLE);
                    showHide3.setVisibility(View.VISIBLE);
                } else {
                    showHide1.setVisibility(View.GONE);
                    showHide3.setVisibility(View.GONE);
                }
            } else {
                showHide1.setVisibility(View.GONE);
                showHide3.setVisibility(View.GONE);
            }
        } else {
            showHide1.setVisibility(View.GONE);
            showHide3.setVisibility(View.GONE);
        }

        DisplayFormatter.setCityText(requestDetail.going_to_country, requestDetail.going_to_city, goingToText);

        // Null, empty or "0" shows the no_sure text instead of a number.
        if (requestDetail.guest_count != null && !"".equals(requestDetail.guest_count) && !"0".equals(requestDetail.guest_count)) {
            guestNumText.setText(requestDetail.guest_count);
        } else {
            guestNumText.setText(ContextHelper.getContextString(R.string.no_sure));
        }

        // Arguments are departure then arrival. "0" and "1" take the singular night label,
        // anything else the plural; for example "3" gives "3 nights". A null or empty result
        // leaves the previous text.
        String days = DateFormatter.nightsBetween(requestDetail.departure_date, requestDetail.arrival_date);
        if (days != null && !"".equals(days)) {
            if (days.equals("1") || "0".equals(days)) {
                stayText.setText(days + " " + ProgramHelper.getString(R.string.night));
            } else {
                stayText.setText(days + " " + ProgramHelper.getString(R.string.nights));
            }
        }

        // Works on a copy so removeCancelledItems does not change requestDetail.bill_message,
        // which still builds the full history below. The first remaining message is shown; if none
        // remain, the old text stays.
        if (requestDetail.bill_message != null) {
            ArrayList<RequestDetailBean.MessageInfo> list = new ArrayList<RequestDetailBean.MessageInfo>();
            list.addAll(requestDetail.bill_message);
            DisplayFormatter.removeCancelledItems(list);
            if (list.size() > 0) {
                if (list.get(0) != null && list.get(0).bill_message != null)
                    manageMessageText.setText(list.get(0).bill_message);
                else
                    manageMessageText.setText("");

            }
        }

        //ADDRESS/LOCATION
        DisplayFormatter.setLocationLabel(requestDetail.shared_location, requestDetail.address, addressText, addrViewIcon);

        // An absent phone clears the field, so no earlier value shows through.
        if (requestDetail.phone != null && !"".equals(requestDetail.phone)) {
            telText.setText(requestDetail.phone);
        } else {
            telText.setText("");
        }

        // Each status sets only some of the bottom bar, review button, showView and welfare panel;
        // views a branch does not touch keep their previous state. For example "0" hides only
        // showView, and "-3" leaves showView alone. Statuses not listed change nothing.
        if ("0".equals(requestDetail.bill_status)) {
            showView.setVisibility(View.GONE);
        } else if ("1".equals(requestDetail.bill_status)) {
            bottomLayout.setVisibility(View.VISIBLE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.GONE);
        } else if ("-2".equals(requestDetail.bill_status)) {
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.GONE);
        } else if ("-1".equals(requestDetail.bill_status)) {
            bottomLayout.setVisibility(View.GONE);
            welfareView.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
        } else if ("-3".equals(requestDetail.bill_status)) {
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
        } else if ("4".equals(requestDetail.bill_status)) {
            showView.setVisibility(View.GONE);
            welfareView.setVisibility(View.GONE);
            // With status "4", a billUserId other than the current user shows the bottom bar.
            // Otherwise the review button appears only while is_review is "0". billUserId must be
            // non-null here.
            if (!billUserId.equals(DisplayFormatter.getUserId(getProfile()))) {
                bottomLayout.setVisibility(View.VISIBLE);
                reviewText.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                if ("0".equals(requestDetail.is_review)) {
                    reviewText.setVisibility(View.VISIBLE);
                } else {
                    reviewText.setVisibility(View.GONE);
                }
            }
        } else if ("5".equals(requestDetail.bill_status)) {
            welfareView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
            if ("0".equals(requestDetail.is_review)) {
                reviewText.setVisibility(View.VISIBLE);
            } else {
                reviewText.setVisibility(View.GONE);
            }
        }

        if (requestDetail.review_message != null) {

        }

        // Gender icon and age text are derived from the host's gender and birthday.
        DisplayFormatter.setGenderView(requestDetail.hoster_gender, requestDetail.hoster_birthday, parentLayout, genderIcon, ageText);

        //Message waterList

        List<ReviewBeen> reviewItems = null;
        // Copies each review into a ReviewBeen; only the sender id, time and text are used when
        // the rows are built below.
        if (requestDetail.review_message != null && requestDetail.review_message.size() > 0) {
            ArrayList<RequestDetailBean.ReviewInfo> reviewList = requestDetail.review_message;
            reviewItems = new ArrayList<ReviewBeen>();
            for (int index = 0; index < reviewList.size(); index++) {
                RequestDetailBean.ReviewInfo info = reviewList.get(index);
                ReviewBeen been = new ReviewBeen(info.id, info.bill_id, info.user_id, info.date_time, info.review_message, info.by_user_id, info.review_read, info.review_rating);
                reviewItems.add(been);
            }
        }
        // Each message becomes a history row attributed to the traveler when its user_id equals
        // traveler_user_id. Every other sender gets the host's profile fields and the host role.
        ArrayList<BookingWaterBeen> beens = new ArrayList<BookingWaterBeen>();

        if (requestDetail.bill_message != null && requestDetail.bill_message.size() > 0) {
            ArrayList<RequestDetailBean.MessageInfo> list = requestDetail.bill_message;
            for (int index = 0; index < list.size(); index++) {
                BookingWaterBeen item;
                if (list.get(index).user_id.equals(requestDetail.traveler_user_id)) {
                    item = new BookingWaterBeen(requestDetail.traveler_show_hide, requestDetail.traveler_user_restrictions, requestDetail.traveler_user_profiletype, requestDetail.traveler_user_susp, requestDetail.traveler_user_suspsrv, requestDetail.bill_message.get(index).bill_op, requestDetail.traveler_avartar_url, travelerRole, requestDetail.bill_message.get(index).date_time, requestDetail.bill_message.get(index).bill_message, requestDetail.traveler_user_country, "", requestDetail.bill_message.get(index).bill_message_enum);
                } else {
                    item = new BookingWaterBeen(requestDetail.hoster_user_show_hide, requestDetail.hoster_user_restrictions, requestDetail.hoster_user_profiletype, requestDetail.hoster_user_susp, requestDetail.hoster_user_suspsrv, requestDetail.bill_message.get(index).bill_op, requestDetail.hoster_avartar_url, hosterRole, requestDetail.bill_message.get(index).date_time, requestDetail.bill_message.get(index).bill_message, requestDetail.hoster_user_country, "", requestDetail.bill_message.get(index).bill_message_enum);
                }
                beens.add(item);
            }
        }
        // Only review lists of exactly one or two entries are added. Each becomes a row with
        // bill_op "3" and an empty enum, and lists of three or more add no review rows.
        if (reviewItems != null) {
            if (reviewItems.size() == 1) {
                if (reviewItems.get(0).getUser_id().equals(requestDetail.traveler_user_id)) {
                    BookingWaterBeen item1 = new BookingWaterBeen(requestDetail.traveler_show_hide, requestDetail.traveler_user_restrictions, requestDetail.traveler_user_profiletype, requestDetail.traveler_user_susp, requestDetail.traveler_user_suspsrv, "3", requestDetail.traveler_avartar_url, travelerRole, reviewItems.get(0).date_time, reviewItems.get(0).review_message, requestDetail.traveler_user_country, "", "");
                    beens.add(item1);
                } else {
                    BookingWaterBeen item1 = new BookingWaterBeen(requestDetail.hoster_user_show_hide, requestDetail.hoster_user_restrictions, requestDetail.hoster_user_profiletype, requestDetail.hoster_user_susp, requestDetail.hoster_user_suspsrv, "3", requestDetail.hoster_avartar_url, hosterRole, reviewItems.get(0).date_time, reviewItems.get(0).review_message, requestDetail.hoster_user_country, "", "");
                    beens.add(item1);
                }
            } else if (reviewItems.size() == 2) {
                if (reviewItems.get(0).getUser_id().equals(requestDetail.traveler_user_id)) {
                    BookingWaterBeen item1 = new BookingWaterBeen(requestDetail.traveler_show_hide, requestDetail.traveler_user_restrictions, requestDetail.traveler_user_profiletype, requestDetail.traveler_user_susp, requestDetail.traveler_user_suspsrv, "3", requestDetail.traveler_avartar_url, travelerRole, reviewItems.get(0).date_time, reviewItems.get(0).review_message, requestDetail.traveler_user_country, "", "");
                    beens.add(item1);
                } else {
                    BookingWaterBeen item1 = new BookingWaterBeen(requestDetail.hoster_user_show_hide, requestDetail.hoster_user_restrictions, requestDetail.hoster_user_profiletype, requestDetail.hoster_user_susp, requestDetail.hoster_user_suspsrv, "3", requestDetail.hoster_avartar_url, hosterRole, reviewItems.get(0).date_time, reviewItems.get(0).review_message, requestDetail.hoster_user_country, "", "");
                    beens.add(item1);
                }
                if (reviewItems.get(1).getUser_id().equals(requestDetail.traveler_user_id)) {
                    BookingWaterBeen item2 = new BookingWaterBeen(requestDetail.traveler_show_hide, requestDetail.traveler_user_restrictions, requestDetail.traveler_user_profiletype, requestDetail.traveler_user_susp, requestDetail.traveler_user_suspsrv, "3", requestDetail.traveler_avartar_url, travelerRole, reviewItems.get(1).date_time, reviewItems.get(1).review_message, requestDetail.traveler_user_country, "", "");
                    beens.add(item2);
                } else {
                    BookingWaterBeen item2 = new BookingWaterBeen(requestDetail.hoster_user_show_hide, requestDetail.hoster_user_restrictions, requestDetail.hoster_user_profiletype, requestDetail.hoster_user_susp, requestDetail.hoster_user_suspsrv, "3", requestDetail.hoster_avartar_url, hosterRole, reviewItems.get(1).date_time, reviewItems.get(1).review_message, requestDetail.hoster_user_country, "", "");
                    beens.add(item2);
                }
            }
        }

        // Messages and reviews were appended separately, so sorting interleaves them in the order
        // BookingDateComparator defines.
        Collections.sort(beens, new BookingDateComparator());

        // The adapter is set on the list before fitListViewHeight runs, because that method reads
        // the adapter back from the list.
        AdapterBookingWater adapter = new AdapterBookingWater(getProfile(), beens, ActivityMyRequestBooking.this, "2", this);
        if (tag != null && tag.equals("manage_tag_pigeonhole")) {
            adapter.setMode("pigeonhole");
        }
        bookingWaterListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        fitListViewHeight(bookingWaterListView);

        // The subsidy panel is shown only when tag is "manage_tag_book" and isSubsidyUsed returns
        // true; in every other case it is hidden.
        if (tag != null && tag.equals("manage_tag_book")) {
            boolean subsidyUsed = isSubsidyUsed(requestDetail.is_use_subsidy, requestDetail.bill_status);

            if (subsidyUsed) {
                subsidyController.setPanelVisible(true);

                // UserDetails carries the subsidy data under unrelated setters: car_subsidy goes
                // to avatar, food_subsidy to email, is_use_subsidy to nickname, subsidy_status to
                // phone, billId to city, and so on. Whatever reads it must use the same mapping.
                UserDetails userDetails = new UserDetails();
                userDetails.setAvatar(requestDetail.car_subsidy);
                userDetails.setEmail(requestDetail.food_subsidy);
                userDetails.setNickname(requestDetail.is_use_subsidy);
                userDetails.setPhone(requestDetail.subsidy_status);

                String lang = AppLanguageHelper.getUserLanguage(getProfile());

                userDetails.setCity(billId);
                userDetails.setCountry(DisplayFormatter.mapLocaleCode(lang));
                userDetails.setAddress(requestDetail.traveler_user_id);
                userDetails.setPostcode(requestDetail.hoster_auth_flag);
                userDetails.setBirthday(requestDetail.traveler_auth_flag);
                userDetails.setLanguage(requestDetail.bill_status);
                userDetails.setBio(requestDetail.going_to_country);
                userDetails.setAge(2);

                subsidyController.showSubsidy("car", userDetails);
            } else {
                subsidyController.setPanelVisible(false);
            }
        } else {
            subsidyController.setPanelVisible(false);
        }

        // Posted so the scroll runs after the current pass, behind the list resize just requested,
        // bringing the page back to the top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

        // Long-pressing the message or the address hands the text view to ChatStarter when it has
        // text. false is returned so the long click is not consumed. Setting a listener again
        // replaces the one from the previous populate.
        messageLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (manageMessageText.getText() != null && !"".equals(manageMessageText.getText())) {
                    new ChatStarter(ActivityMyRequestBooking.this, getProfile(), manageMessageText);
                }
                return false;
            }
        });
        addressText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (addressText.getText() != null && !"".equals(addressText.getText())) {
                    new ChatStarter(ActivityMyRequestBooking.this, getProfile(), addressText);
                }
                return false;
            }
        });

    }//end populateHostView

    /**
     * True only when is_use_subsidy is exactly "1"; null gives false.
     */
    private boolean isSubsidyUsed(String is_use_subsidy, String status) {
        return is_use_subsidy != null && is_use_subsidy.equals("1");
    }


    /**
     * Sizes the list to the full height of its items so it can sit inside the scroll view.
     */
    public static void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (listView == null || adapter == null) {
            return;
        }
        // Each row is inflated fresh, measured at the screen width with EXACTLY and an UNSPECIFIED
        // height, and the heights are summed, then divider height times (count - 1) is added.
        // Example: rows of 100, 120 and 80 px with 2 px dividers give 300 + 4 = 304. No rows give
        // 0.
        int totalHeight = 0;
        for (int index = 0; index < adapter.getCount(); index++) {
            View itemView = adapter.getView(index, null, listView);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(ProgramHelper.getContext()), View.MeasureSpec.EXACTLY);
            itemView.measure(
                    widthSpec,
                    View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.UNSPECIFIED));
            totalHeight += itemView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight()
                * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Fills the same views as populateHostView from a cached InviteRequest, with a different
     * status table. "-3" also hides showView. Under "4", a billUserId other than the current user
     * shows showView and hides the bottom bar; otherwise the review button is shown. "5" always
     * shows the review button. It sets no pigeonhole mode, no subsidy panel and no long-press
     * handlers.
     */
    private void populateCachedView(InviteRequest item) {
        int userPermission = PermissionChecker.computeAccessLevel(item.getHosterUserShowHide(), item.getHosterUserRestrictions(), item.getHosterUserProfileType(), item.getHosterUserSusp(), item.getHosterUserSuspSrv());
        if (userPermission == 8) {
            headImage.setImageResource(R.drawable.ic_user_dele);
            flagImage.setImageResource(R.drawable.ic_flag_default);
        } else if (userPermission == 4) {
            headImage.setImageResource(R.drawable.ic_user_avatar_banned);
            flagImage.setImageResource(R.drawable.ic_flag_default);
        } else if (userPermission == 2) {
            loadCountryFlag(item.getHosterUserCountry());
            headImage.setImageResource(R.drawable.avatar_group);
        } else if (userPermission == 1) {
            loadCountryFlag(item.getHosterUserCountry());
            String url = item.getHosterAvatarUrl();
            if (url != null && !"".equals(url)) {
                headImage.setTag(url);
                loadHeadImage(url);
            } else {
                loadHeadImage(url);
            }
        }
        if (item.getArrivalDate() != null && !"".equals(item.getArrivalDate())) {
            String date = DateFormatter.formatDate(getProfile(), item.getArrivalDate());

            arrivalText.setText(date);
        } else {
            arrivalText.setText("");
        }

        nameText.setText(DisplayFormatter.joinNames(item.getHosterFirstName(), item.getHosterLastName()));


        DisplayFormatter.showRoleIcons(serviceContentLayout, item.getHostServices());

        DisplayFormatter.setCityText(item.getHosterCountry(), item.getHosterCity(), areaText);

        DisplayFormatter.setStarBadge(trustIcon, item.getHosterUserIsVip(), item.getHosterAuthFlag());

        onlineTimeText.setText(DateFormatter.formatDate(item.getHosterLastOnline()));

        DisplayFormatter.showGrayRoleIcons(serviceRequestedLayout, item.getBillServices());

        // A null bill_services list is treated like one without "1", hiding both rows.
        if (item.getBillServices() != null && item.getBillServices().contains("1")) {
            showHide1.setVisibility(View.VISIBLE);
            showHide3.setVisibility(View.VISIBLE);
        } else {
            showHide1.setVisibility(View.GONE);
            showHide3.setVisibility(View.GONE);
        }

        DisplayFormatter.setCityText(item.getGoingToCountry(), item.getGoingToCity(), goingToText);

        if (item.getGuestCount() != null && !"".equals(item.getGuestCount()) && !"0".equals(item.getGuestCount())) {
            guestNumText.setText(item.getGuestCount());
        } else {
            guestNumText.setText(ContextHelper.getContextString(R.string.no_sure));
        }

        String days = DateFormatter.nightsBetween(item.getDepartureDate(), item.getArrivalDate());
        if (days != null && !"".equals(days)) {
            if (days.equals("1") || "0".equals(days)) {
                stayText.setText(days + " " + ProgramHelper.getString(R.string.night));
            } else {
                stayText.setText(days + " " + ProgramHelper.getString(R.string.nights));
            }
        }

        // As on the server path, the list is copied before cancelled items are removed, so the
        // full history below is unchanged.
        if (item.getBillMessages() != null) {
            List<BillLog> billMessages = new ArrayList<BillLog>();
            billMessages.addAll(item.getBillMessages());
            DisplayFormatter.removeCancelledItems(billMessages);
            if (billMessages.size() > 0) {
                if (billMessages.get(0) != null && billMessages.get(0).getBillMessage() != null)
                    manageMessageText.setText(billMessages.get(0).getBillMessage());
                else
                    manageMessageText.setText("");
            }
        }

        DisplayFormatter.setLocationLabel(item.getSharedLocation(), item.getAddress(), addressText, addrViewIcon);

        if (item.getPhone() != null && !"".equals(item.getPhone())) {
            telText.setText(item.getPhone());
        } else {
            telText.setText("");
        }

        if ("0".equals(item.getBillStatus())) {
            showView.setVisibility(View.GONE);
        } else if ("1".equals(item.getBillStatus())) {
            bottomLayout.setVisibility(View.VISIBLE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.GONE);
        } else if ("-2".equals(item.getBillStatus())) {
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.GONE);
        } else if ("-1".equals(item.getBillStatus())) {
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
            welfareView.setVisibility(View.GONE);
        } else if ("-3".equals(item.getBillStatus())) {
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.GONE);
        } else if ("4".equals(item.getBillStatus())) {
            showView.setVisibility(View.GONE);
            welfareView.setVisibility(View.GONE);
            // billUserId must be non-null here. On this path it comes from the intent, from
            // onActivityResult, or from an earlier server load.
            if (!billUserId.equals(DisplayFormatter.getUserId(getProfile()))) {
                showView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                reviewText.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.GONE);
                reviewText.setVisibility(View.VISIBLE);
            }
        } else if ("5".equals(item.getBillStatus())) {
            welfareView.setVisibility(View.GONE);
            showView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.VISIBLE);
            showView.setVisibility(View.VISIBLE);
        }

        // A non-empty is_review other than "0" keeps the review button but recolours it grey,
        // rgb(180, 181, 181), with white text.
        if (item.getIsReview() != null && !"".equals(item.getIsReview()) && !"0".equals(item.getIsReview())) {
            reviewText.setBackgroundColor(Color.rgb(180, 181, 181));
            reviewText.setTextColor(Color.rgb(255, 255, 255));
        }

        DisplayFormatter.setGenderView(item.getHosterGender(), item.getHosterBirthday(), parentLayout, genderIcon, ageText);

        //Message waterList

        List<ReviewBeen> reviewItems = null;
        if (item.getReviewMessages() != null && item.getReviewMessages().size() > 0) {
            List<ReviewRecord> reviewList = item.getReviewMessages();
            reviewItems = new ArrayList<ReviewBeen>();
            for (int index = 0; index < reviewList.size(); index++) {
                ReviewRecord info = reviewList.get(index);
                ReviewBeen been = new ReviewBeen(info.getId(), info.getBillId(), info.getUserId(), info.getDateTime(), info.getReviewMessage(), info.getByUserId(), info.getReviewRead(), info.getReviewRating());
                reviewItems.add(been);
            }
        }

        // The caller passes only a non-null item, so this block always builds the history.
        if (item != null) {
            ArrayList<BookingWaterBeen> beens = new ArrayList<BookingWaterBeen>();

            if (item.getBillMessages() != null && item.getBillMessages().size() > 0) {
                List<BillLog> items = item.getBillMessages();
                for (int index = 0; index < items.size(); index++) {
                    BookingWaterBeen item1;
                    if (items.get(index).getUserId().equals(item.getTravelerUserId())) {
                        item1 = new BookingWaterBeen(item.getTravelerUserShowHide(), item.getTravelerUserRestrictions(), item.getTravelerUserProfileType(), item.getTravelerUserSusp(), item.getTravelerUserSuspSrv(), item.getBillMessages().get(index).getBillOp(), item.getTravelerAvatarUrl(), travelerRole, item.getBillMessages().get(index).getDateTime(), item.getBillMessages().get(index).getBillMessage(), item.getTravelerUserCountry(), "", item.getBillMessages().get(index).getBillMessageEnum());
                    } else {
                        item1 = new BookingWaterBeen(item.getHosterUserShowHide(), item.getHosterUserRestrictions(), item.getHosterUserProfileType(), item.getHosterUserSusp(), item.getHosterUserSuspSrv(), item.getBillMessages().get(index).getBillOp(), item.getHosterAvatarUrl(), hosterRole, item.getBillMessages().get(index).getDateTime(), item.getBillMessages().get(index).getBillMessage(), item.getHosterUserCountry(), "", item.getBillMessages().get(index).getBillMessageEnum());
                    }

                    beens.add(item1);
                }
            }
            // Same rule as the server path: one or two reviews add rows with bill_op "3", and any
            // other count adds none.
            if (reviewItems != null) {
                if (reviewItems.size() == 1) {
                    if (reviewItems.get(0).getUser_id().equals(item.getTravelerUserId())) {
                        BookingWaterBeen item1 = new BookingWaterBeen(item.getTravelerUserShowHide(), item.getTravelerUserRestrictions(), item.getTravelerUserProfileType(), item.getTravelerUserSusp(), item.getTravelerUserSuspSrv(), "3", item.getTravelerAvatarUrl(), travelerRole, reviewItems.get(0).date_time, reviewItems.get(0).review_message, item.getTravelerUserCountry(), "", "");
                        beens.add(item1);
                    } else {
                        BookingWaterBeen item1 = new BookingWaterBeen(item.getHosterUserShowHide(), item.getHosterUserRestrictions(), item.getHosterUserProfileType(), item.getHosterUserSusp(), item.getHosterUserSuspSrv(), "3", item.getHosterAvatarUrl(), hosterRole, reviewItems.get(0).date_time, reviewItems.get(0).review_message, item.getHosterUserCountry(), "", "");
                        beens.add(item1);
                    }
                } else if (reviewItems.size() == 2) {
                    if (reviewItems.get(0).getUser_id().equals(item.getTravelerUserId())) {
                        BookingWaterBeen item1 = new BookingWaterBeen(item.getTravelerUserShowHide(), item.getTravelerUserRestrictions(), item.getTravelerUserProfileType(), item.getTravelerUserSusp(), item.getTravelerUserSuspSrv(), "3", item.getTravelerAvatarUrl(), travelerRole, reviewItems.get(0).date_time, reviewItems.get(0).review_message, item.getTravelerUserCountry(), "", "");
                        beens.add(item1);
                    } else {
                        BookingWaterBeen item1 = new BookingWaterBeen(item.getHosterUserShowHide(), item.getHosterUserRestrictions(), item.getHosterUserProfileType(), item.getHosterUserSusp(), item.getHosterUserSuspSrv(), "3", item.getHosterAvatarUrl(), hosterRole, reviewItems.get(0).date_time, reviewItems.get(0).review_message, item.getHosterUserCountry(), "", "");
                        beens.add(item1);
                    }
                    if (reviewItems.get(1).getUser_id().equals(item.getTravelerUserId())) {
                        BookingWaterBeen item2 = new BookingWaterBeen(item.getTravelerUserShowHide(), item.getTravelerUserRestrictions(), item.getTravelerUserProfileType(), item.getTravelerUserSusp(), item.getTravelerUserSuspSrv(), "3", item.getTravelerAvatarUrl(), travelerRole, reviewItems.get(1).date_time, reviewItems.get(1).review_message, item.getTravelerUserCountry(), "", "");
                        beens.add(item2);
                    } else {
                        BookingWaterBeen item2 = new BookingWaterBeen(item.getHosterUserShowHide(), item.getHosterUserRestrictions(), item.getHosterUserProfileType(), item.getHosterUserSusp(), item.getHosterUserSuspSrv(), "3", item.getHosterAvatarUrl(), hosterRole, reviewItems.get(1).date_time, reviewItems.get(1).review_message, item.getHosterUserCountry(), "", "");
                        beens.add(item2);
                    }
                }
            }

            Collections.sort(beens, new BookingDateComparator());

            AdapterBookingWater adapter = new AdapterBookingWater(getProfile(), beens, ActivityMyRequestBooking.this, "2", this);
            bookingWaterListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            fitListViewHeight(bookingWaterListView);
        }
        // Returns the scroll view to the top after the list has been resized.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Apart from back, each branch acts only when checkAllowed(true) returns false. Every branch
     * except the two location icons also requires hoster_user_show_hide to be exactly "0". All of
     * them read requestDetail, so it must already be loaded.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Closes the screen and then passes the activity to DisplayFormatter.onBaseActivity.
            case R.id.iv_back:
                finish();
                DisplayFormatter.onBaseActivity(this);
                break;

            // Chat also requires hoster_show_hide, a different field from hoster_user_show_hide,
            // to equal "0" and a non-empty hoster_user_id.
            case R.id.iv_chat:
                if (!ProgramHelper.getProgramController().checkAllowed(true)) {
                    if ((requestDetail.hoster_user_show_hide == null || "".equals(requestDetail.hoster_user_show_hide) || !requestDetail.hoster_user_show_hide.equals("0"))) {
                        return;
                    }

                    if (requestDetail.hoster_show_hide.equals("0")) {
                        if (requestDetail != null && requestDetail.hoster_user_id != null && !"".equals(requestDetail.hoster_user_id))
                            ChatStarter.startChat(this, requestDetail.hoster_user_id, getProfile());
                    }
                }
                break;

            // Opens the host detail screen with both the host id and the host's user id.
            case R.id.ll_item:
                if (!ProgramHelper.getProgramController().checkAllowed(true)) {
                    if ((requestDetail.hoster_user_show_hide == null || "".equals(requestDetail.hoster_user_show_hide) || !requestDetail.hoster_user_show_hide.equals("0"))) {
                        return;
                    }
                    intent = new Intent(ActivityMyRequestBooking.this, ActivityHostDetail.class);
                    intent.putExtra("host_id", requestDetail.host_id);
                    intent.putExtra("user_id", requestDetail.hoster_user_id);
                    startActivity(intent);
                }
                break;
            // The avatar frame opens the profile screen for the host's user id.
            case R.id.fl_img:
                if (!ProgramHelper.getProgramController().checkAllowed(true)) {
                    if ((requestDetail.hoster_user_show_hide == null || "".equals(requestDetail.hoster_user_show_hide) || !requestDetail.hoster_user_show_hide.equals("0"))) {
                        return;
                    }
                    intent = new Intent(ActivityMyRequestBooking.this, ActivityProfileFromAvartar.class);
                    intent.putExtra("user_id", requestDetail.hoster_user_id);
                    startActivity(intent);
                }
                break;
            // Finishing is offered only for bill status "1" or "4". The operation code 4 goes
            // through the confirmation dialog to handleFinishRequest, and other statuses show the
            // toast_bill_denied_canceled message.
            case R.id.tv_finished:
                if (!ProgramHelper.getProgramController().checkAllowed(true)) {
                    if ((requestDetail.hoster_user_show_hide == null || "".equals(requestDetail.hoster_user_show_hide) || !requestDetail.hoster_user_show_hide.equals("0"))) {
                        return;
                    }
                    if ("1".equals(requestDetail.bill_status) || "4".equals(requestDetail.bill_status)) {
                        operation = 4;
                        showFinishDialog(operation);
                    } else {
                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.toast_bill_denied_canceled), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The choice is made by handleBillStatus from bill_status. subsidy_status must be
            // non-null because .equals is called on it.
            case R.id.tv_cancel:
                if (!ProgramHelper.getProgramController().checkAllowed(true)) {
                    if ((requestDetail.hoster_user_show_hide == null || "".equals(requestDetail.hoster_user_show_hide) || !requestDetail.hoster_user_show_hide.equals("0"))) {
                        return;
                    }

                    if (requestDetail.subsidy_status.equals("0") || requestDetail.subsidy_status.equals("1")) {
                        handleBillStatus(requestDetail.bill_status);
                    } else {
                        handleBillStatus(requestDetail.bill_status);
                    }


                }
                break;
            // A review can be written only while is_review is "0" and checkPublishAllowed()
            // returns false. The write screen gets tag "3", the host's user id, billId and bill_op
            // 1 as an int.
            case R.id.tv_review:
                if (!ProgramHelper.getProgramController().checkAllowed(true)) {
                    if ((requestDetail.hoster_user_show_hide == null || "".equals(requestDetail.hoster_user_show_hide) || !requestDetail.hoster_user_show_hide.equals("0"))) {
                        return;
                    }

                    if (requestDetail != null && "0".equals(requestDetail.is_review)) {
                        if (!PermissionChecker.checkPublishAllowed()) {
                            intent = new Intent(ActivityMyRequestBooking.this, ActivityWriteReviews.class);
                            intent.putExtra("tag", "3");
                            intent.putExtra("host_id", requestDetail.hoster_user_id);
                            intent.putExtra("bill_id", billId);
                            intent.putExtra("bill_op", 1);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.you_send_review, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // In archived (pigeonhole) mode a toast replaces the location screen. Otherwise GPS
            // permission is requested, and only a grant opens the location picker with this bill's
            // id, billUserId and the traveler's avatar.
            case R.id.iv_location:
                if (!ProgramHelper.getProgramController().checkAllowed(true)) {

                    if (tag != null && tag.equals("manage_tag_pigeonhole")) {
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.archived_location), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ProgramHelper.getProgramController().getPermissions().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
                        @Override
                        public void onPermissionResult(EPermission permission, boolean result, boolean checked) {
                            if (permission == EPermission.ACCESS_GPS && result) {
                                LocationScreenRequest req = new LocationScreenRequest();
                                req.setLocation("location");
                                req.setTargetActivity(ActivityMyRequestBooking.class);
                                req.setFrom("from_bill");
                                req.setBillId(billId);
                                req.setLocationTag("travel");
                                req.setBillUserId(billUserId);
                                req.setAvatar(requestDetail.traveler_avartar_url);
                                req.navigate(getAccount(), ActivityMyRequestBooking.this);
                            }
                        }
                    });
                }
                break;
            // Shown only when shared_location parses into a TPLocationBean with an address. That
            // bean is handed to the "location_look" screen after GPS permission is granted.
            case R.id.iv_addr_view:
                if (!ProgramHelper.getProgramController().checkAllowed(true)) {
                    if (tag != null && tag.equals("manage_tag_pigeonhole")) {
                        Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.archived_location), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (requestDetail != null && requestDetail.shared_location != null && !"".equals(requestDetail.shared_location)) {
                        final TPLocationBean location = TPLocationBean.fromJsonString(requestDetail.shared_location);
                        if (location != null && location.getAddress() != null) {
                            ProgramHelper.getProgramController().getPermissions().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
                                @Override
                                public void onPermissionResult(EPermission permission, boolean result, boolean checked) {
                                    if (permission == EPermission.ACCESS_GPS && result) {
                                        LocationScreenRequest req = new LocationScreenRequest();
                                        req.setLocation("location_look");
                                        req.setTargetActivity(ActivityMyRequestBooking.class);
                                        req.setFrom("from_bill_adress");
                                        req.setAvatar(requestDetail.traveler_avartar_url);
                                        req.setLocationBean(location);
                                        req.navigate(getAccount(), ActivityMyRequestBooking.this);
                                    }
                                }
                            });
                        }
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Posts TravelerHandleRequest with the given operation. A first returned status of "4" or "5"
     * counts as success: the bottom bar is hidden, the review button shown, and loadRequestDetail
     * called, which fetches only while isLoggedIn() is false. A null response shows nothing; every
     * other outcome shows booking_finish_failed.
     */
    private void handleFinishRequest(int operation) {
        if (!ProgramHelper.getProgramController().checkAllowed(true)) {
            String signature = DisplayFormatter.buildSignature(getProfile(), "TravelerHandleRequest");


            final RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(ActivityMyRequestBooking.this) != null && !"".equals(AppUtils.getSessionId(ActivityMyRequestBooking.this))) {
                params.put("session", AppUtils.getSessionId(ActivityMyRequestBooking.this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            HttpClientManager.url(AppUtils.getApiBaseUrl())
                    .tag(ActivityMyRequestBooking.this)
                    .param("signature", signature)
                    .param("action", "TravelerHandleRequest")
                    .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .param("UserId", DisplayFormatter.getUserId(getProfile()))
                    .param("TravelBillId", requestDetail.id)
                    .param("operation", String.valueOf(operation))
                    .mode(RequestMode.DEFAULT)
                    .enqueue(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
                        @Override
                        public void onResponse(boolean isFromCache, RequestHandlerBean data, Request request, okhttp3.Response response) {
                            if (response != null)
                                if (response.isSuccessful()) {

                                    if (data != null && data.list != null) {
                                        // The event is logged once the body has a list, before its
                                        // status is checked.
                                        AnalyticsTracker.logEvent("Finish Request");

                                        billStatusList = data.list;
                                        if (billStatusList.size() > 0) {
                                            RequestHandlerBean.BillStatusInfo statusInfo = billStatusList.get(0);
                                            if ("4".equals(statusInfo.bill_status) || "5".equals(statusInfo.bill_status)) {
                                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.finished_booking), Toast.LENGTH_SHORT).show();
                                                bottomLayout.setVisibility(View.GONE);
                                                reviewText.setVisibility(View.VISIBLE);
                                                loadRequestDetail();
                                            } else {
                                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
                                }
                        }
                    });
        }
    }

    /**
     * Same request as finishing, with success meaning a first returned status of "-3" or "-1". On
     * success it hides the bottom bar, sets cancelled and hides the subsidy apply button. It does
     * not reload, so requestDetail.bill_status keeps its old value until the next onResume.
     */
    private void handleCancelRequest(int operation) {
        if (!ProgramHelper.getProgramController().checkAllowed(true)) {
            String signature = DisplayFormatter.buildSignature(getProfile(), "TravelerHandleRequest");


            final RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(ActivityMyRequestBooking.this) != null && !"".equals(AppUtils.getSessionId(ActivityMyRequestBooking.this))) {
                params.put("session", AppUtils.getSessionId(ActivityMyRequestBooking.this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            HttpClientManager.url(AppUtils.getApiBaseUrl())
                    .tag(ActivityMyRequestBooking.this)
                    .param("signature", signature)
                    .param("action", "TravelerHandleRequest")
                    .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .param("UserId", DisplayFormatter.getUserId(getProfile()))
                    .param("TravelBillId", requestDetail.id)
                    .param("operation", String.valueOf(operation))
                    .mode(RequestMode.DEFAULT)
                    .enqueue(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
                        @Override
                        public void onResponse(boolean isFromCache, RequestHandlerBean data, Request request, okhttp3.Response response) {
                            if (response != null)
                                if (response.isSuccessful()) {

                                    if (data != null && data.list != null) {
                                        AnalyticsTracker.logEvent("Cancel Request");
                                        billStatusList = data.list;
                                        if (billStatusList.size() > 0) {
                                            RequestHandlerBean.BillStatusInfo statusInfo = billStatusList.get(0);
                                            if ("-3".equals(statusInfo.bill_status) || "-1".equals(statusInfo.bill_status)) {
                                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_cancelled), Toast.LENGTH_SHORT).show();
                                                bottomLayout.setVisibility(View.GONE);
                                                cancelled = true;

                                                if (subsidyController != null)
                                                    subsidyController.hideApplyButton();

                                            } else {
                                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.cancel_booking_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.cancel_booking_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.cancel_booking_failed), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.cancel_booking_failed), Toast.LENGTH_SHORT).show();
                                }
                        }
                    });
        }
    }

    /**
     * Overrides a base-class hook with no action.
     */
    @Override
    public void getServerClient() {
    }

    @Override
    public void initFacebook() {
    }

    @Override
    public void onLoading(boolean loadFalg) {

    }

    /**
     * 加载头像
     */
    public void loadHeadImage(final String url) {
        // Registers the load listener first, then posts any cached drawable at once, so a cached
        // image can be drawn twice. Both paths run through handler and draw only while headImage's
        // tag still equals url, so a slow load for an old URL cannot overwrite a newer one.
        final AvatarLoader icon = new AvatarLoader(url);
        icon.loadIcon(new IconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable drawable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (headImage.getTag() != null && url.equals(headImage.getTag())) {
                            headImage.setImageBitmap(drawable.getBitmap());
                        }
                    }
                });
            }
        });
        final BitmapDrawable iconCached = icon.getDrawable();
        if (iconCached != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (headImage.getTag() != null && url.equals(headImage.getTag())) {
                        headImage.setImageBitmap(iconCached.getBitmap());
                    }
                }
            });
        }
    }

    /**
     * Looks up the country entry for code in the current profile. Without a profile or a matching
     * entry nothing changes, and the previous flag stays.
     */
    public void loadCountryFlag(String code) {
        ProfileContainer pc = SessionManager.getProfileContainer();
        if (pc != null && pc.getProfile() != null) {
            CountryEntry countryEntry = pc.getProfile().getCities().getLanguageItem(code);
            if (countryEntry != null) {
                final CountryItem countryItem = new CountryItem(pc.getProfile(), countryEntry);
                countryItem.addListener(new AvatarIconListener() {
                    @Override
                    public void onIconLoaded(final BitmapDrawable drawable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (flagImage.getTag() != null && countryItem.getCode().equals(flagImage.getTag())) {
                                    flagImage.setImageBitmap(drawable.getBitmap());
                                }
                            }
                        });
                    }
                });
                // The tag holds the country code that both posted runnables compare against, so a
                // flag for a code loaded earlier is not drawn over a newer one.
                flagImage.setTag(countryItem.getCode());
                final BitmapDrawable iconCached = countryItem.getFlag();
                if (iconCached != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flagImage.getTag() != null && countryItem.getCode().equals(flagImage.getTag())) {
                                flagImage.setImageBitmap(iconCached.getBitmap());
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Null or empty status does nothing. "0" cancels at once with operation -3, while "1" or "4"
     * opens ActivityCancelChoices for this bill with the traveler role. Any other status shows
     * status_not_complete.
     */
    private void handleBillStatus(String status) {
        if (!"".equals(status) && status != null) {

            if ("0".equals(status)) {
                statusCode = -3;
                handleCancelRequest(statusCode);
            } else if ("1".equals(status) || "4".equals(status)) {
                ActivityCancelChoices.start(context, 1, RoleTypes.Role.TRAVEL.value, requestDetail.id, 1);
            } else {
                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.status_not_complete), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Confirmation dialog sized to the display width minus 80 px, dismissable by tapping outside.
     * OK logs the event, sends the finish request with code and closes the dialog; Cancel closes
     * it through the container without sending anything.
     */
    private void showFinishDialog(final int code) {
        final DialogExtended dialog = new DialogExtended(ActivityMyRequestBooking.this, R.style.MyDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.tp_layout_accept_delined_dialog, null);
        dialog.setContentView(view);
        final TextView ok = (TextView) view.findViewById(R.id.ok);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final TextView desc = (TextView) view.findViewById(android.support.design.R.id.title);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth() - 80;
        dialog.getWindow().setAttributes(p);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        desc.setText(ProgramHelper.getString(R.string.confirm_host_user));

        final DialogContainer dc = new DialogContainer(dialog);
        dc.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.logEvent("Trip Finished\uff08Request\uff09");
                handleFinishRequest(code);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dc.dismiss();
            }
        });
    }
}
