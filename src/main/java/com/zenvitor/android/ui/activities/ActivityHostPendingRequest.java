package com.zenvitor.android.ui.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.zenvitor.android.bean.MyInvitationDetailBeen;
import com.zenvitor.android.bean.OpReadBean;
import com.zenvitor.android.bean.RequestHandlerBean;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.InviteRequest;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.ScreenUtils;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Request;

/**
 * Screen on which a host reviews a traveler's request for one bill and answers it. Details come
 * either from the InvitationDetails call or from the copy kept in LocalDataStore, depending on
 * isLoggedIn(); both paths fill the same views. The connection state control is connected only
 * between onResume and onPause.
 */
public class ActivityHostPendingRequest extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener{
    private ImageView backButton;
    private TextView titleView;
    private ImageView avatarView;
    private ImageView flagView;
    private ImageView chatView;
    private TextView nameView;
    private TextView areaView;
    private LinearLayout serviceContentLayout;
    private TextView onlineTimeView;
    private LinearLayout serviceOfferedLayout;
    private TextView goingToView;
    private TextView guestNumView;
    private TextView arrivalTimeView;
    private TextView stayTimeView;
    private TextView budgetView;
    private LinearLayout itemLayout;
    private ArrayList<MyInvitationDetailBeen.MyInvitationDetail> invitationList;
    private MyInvitationDetailBeen.MyInvitationDetail currentInvitation;
    private String billId;
    private ArrayList<RequestHandlerBean.BillStatusInfo> billStatusList;
    private LinearLayout bottomLayout;
    private TextView declineView;
    private TextView acceptView;
    private LinearLayout translateLayout;
    private LinearLayout parentLayout;
    private ImageView genderIcon;
    private TextView ageView;
    private LinearLayout messageParentLayout;
    /**
     * Built while the activity is constructed on the main thread, so every Runnable posted here
     * from image callbacks runs on the UI thread.
     */
    private Handler handler = new Handler();
    private Boolean pendingFlag=false;
    /**
     * Location string received from the intent or from a returning activity. It is sent unchanged
     * as shared_location when accepting and passed to the location editor when binding.
     */
    private String addressFromIntent;
    private ImageView bottomChatView;
    private DialogContainer dialogContainer;
    private boolean isProcessing = false;
    private LinearLayout translateParentLayout;
    private EditText addressEdit,telEdit;
    private String addressText,telText;
    private LinearLayout showAddressTellLayout;
    /**
     * Set only while binding, when the bill's services string is non-empty; true when that string
     * contains the character 1.
     */
    private Boolean addressRequired;
    private ControlConnectionState connectionState;
    private ListView bookingWaterList;
    private View finishedView;
    private ScrollView scrollView;
    private ImageView trustView,locationView;
    private FrameLayout avatarFrame;
    /**
     * Role codes handed to BookingWaterBeen to mark whether a history entry was written by the
     * traveler ("1") or by the host ("2").
     */
    private String travelerType="1",hosterType="2";
    private ImageView addressLocationView,addressRemoveView;

    /**
     * The progress dialog is shown before the views exist. It is dismissed by onResume's
     * stored-bill branch, by a successful detail load, or by any key press. Intent extras are read
     * here, and onResume, which uses billId, always runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_pending_request);
        dialogContainer = AppUtils.showProgressDialog(ActivityHostPendingRequest.this);
        initViews();
        initListeners();
        invitationList = new ArrayList<>();
        Intent intent = this.getIntent();
        billId = intent.getStringExtra("bill_id");
        addressFromIntent = intent.getStringExtra("address");
    }
    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.iv_back);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText(R.string.bill_other_invitation);
        trustView = (ImageView)this.findViewById(R.id.iv_trust);
        avatarView = (ImageView) this.findViewById(R.id.iv_head);
        locationView = (ImageView) this.findViewById(R.id.iv_location);
        flagView = (ImageView) this.findViewById(R.id.iv_flag);
        chatView = (ImageView) this.findViewById(R.id.iv_chat);
        nameView = (TextView) this.findViewById(R.id.tv_name);
        areaView = (TextView) this.findViewById(R.id.tv_area);
        serviceContentLayout = (LinearLayout) this.findViewById(R.id.ll_service_content);
        onlineTimeView = (TextView) this.findViewById(R.id.tv_online_time);
        serviceOfferedLayout = (LinearLayout) this.findViewById(R.id.ll_service_offered);
        goingToView = (TextView) this.findViewById(R.id.tv_goingto_right);
        guestNumView = (TextView) this.findViewById(R.id.tv_guestnum_right);
        arrivalTimeView = (TextView) this.findViewById(R.id.tv_arrivaltime);
        stayTimeView = (TextView) this.findViewById(R.id.tv_staytime);
        budgetView = (TextView) this.findViewById(R.id.tv_manage_message);
        itemLayout = (LinearLayout) this.findViewById(R.id.ll_item);
        bottomLayout = (LinearLayout) this.findViewById(R.id.ll_bottom);
        avatarFrame = (FrameLayout)this.findViewById(R.id.fl_img);
        parentLayout = (LinearLayout)this.findViewById(R.id.ll_parent);
        genderIcon = (ImageView)this.findViewById(R.id.iv_gender_icon);
        ageView = (TextView)this.findViewById(R.id.tv_age);
        translateLayout = (LinearLayout)this.findViewById(R.id.ll_translate);
        declineView = (TextView)this.findViewById(R.id.tv_decline);
        acceptView = (TextView)this.findViewById(R.id.tv_accept);
        bottomChatView=(ImageView)this.findViewById(R.id.iv_bottom_chat);
        translateParentLayout=(LinearLayout)this.findViewById(R.id.ll_translate_parent);
        addressEdit=(EditText)this.findViewById(R.id.tv_address_withright);
        telEdit=(EditText)this.findViewById(R.id.tv_tel_withright);
        showAddressTellLayout=(LinearLayout)this.findViewById(R.id.show_address_tell);
        connectionState=(ControlConnectionState) this.findViewById(R.id.pnlStates);
        bookingWaterList=(ListView)this.findViewById(R.id.booking_water_lv);
        finishedView=this.findViewById(R.id.tv_finished);
        messageParentLayout=(LinearLayout) this.findViewById(R.id.ll_mgs_parent);
        scrollView = (ScrollView)this.findViewById(R.id.sv);
        addressLocationView=(ImageView) this.findViewById(R.id.iv_addr_location);
        addressRemoveView=(ImageView) this.findViewById(R.id.iv_addr_remove);
    }
    private void initListeners() {
        backButton.setOnClickListener(this);
        locationView.setOnClickListener(this);
        chatView.setOnClickListener(this);
        itemLayout.setOnClickListener(this);
        declineView.setOnClickListener(this);
        acceptView.setOnClickListener(this);
        avatarFrame.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        bottomChatView.setOnClickListener(this);
        connectionState.setListener(this);
        addressLocationView.setOnClickListener(this);
        addressRemoveView.setOnClickListener(this);
    }
    /**
     * Runs on every return to the screen, so details are reloaded or reread from LocalDataStore each
     * time, including after a location picker returns. When isProfileComplete() returns false
     * nothing is loaded and the progress dialog stays up.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if (DisplayFormatter.isProfileComplete()) {
            if(!ProgramHelper.getProgramController().isLoggedIn()){
                loadInvitationDetail();
            }else{
                // Reads the locally stored request for billId. If none is stored, the views keep
                // their layout defaults.
                InviteRequest inviteRequest = LocalDataStore.getChatInfo(ProgramHelper.getContext(), billId);
                if (inviteRequest != null) {
                    bindBillInfo(inviteRequest);
                }
                if (dialogContainer != null) {
                    dialogContainer.dismiss();
                }
            }
        }
        // Paired with the disconnect in onPause.
        connectionState.connect(getProfile());
    }
    /**
     * Android delivers results before onResume, so the values replaced here are the ones the
     * reload in onResume uses. The switch is on the result code only: any activity started from
     * here that returns RESULT_OK replaces billId and addressFromIntent. Such a result is expected
     * to carry an Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                billId = data.getStringExtra("bill_id");
                addressFromIntent = data.getStringExtra("address");
                break;
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
        connectionState.disconnect();
    }
    /**
     * Fills the screen from a locally stored InviteRequest, mirroring bindTravelerInfo field for
     * field. A change to one usually needs the same change in the other. A null request only
     * resets the scroll position.
     */
    private void bindBillInfo(InviteRequest inviteRequest) {
        if (inviteRequest != null) {
            int accountType = PermissionChecker.computeAccessLevel(inviteRequest.getTravelerUserShowHide(),
                    inviteRequest.getTravelerUserRestrictions(), inviteRequest.getTravelerUserProfileType(),
                    inviteRequest.getTravelerUserSusp(), inviteRequest.getTravelerUserSuspSrv());
            if (accountType == 8) {
                // Deleted Acc
                avatarView.setImageResource(R.drawable.ic_user_dele);
                flagView.setImageResource(R.drawable.ic_flag_default);
            } else if (accountType == 4) {
                //Banned Acc
                avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
                flagView.setImageResource(R.drawable.ic_flag_default);
            } else if (accountType == 2) {
                //Group Acc
                loadCountryFlag(inviteRequest.getTravelerUserCountry());
                avatarView.setImageResource(R.drawable.avatar_group);
            } else if (accountType == 1) {
                // Normal Acc;
                loadCountryFlag(inviteRequest.getTravelerUserCountry());
                String traveler_avartar_url = inviteRequest.getTravelerAvatarUrl();
                // The tag is set only for a non-empty URL, and loadAvatar draws only while the tag
                // matches the URL it was given.
                if (traveler_avartar_url != null && !("").equals(traveler_avartar_url)) {
                    avatarView.setTag(traveler_avartar_url);
                    loadAvatar(traveler_avartar_url);
                } else {
                    loadAvatar(traveler_avartar_url);
                }
            }
            DisplayFormatter.showGrayRoleIcons(serviceContentLayout, inviteRequest.getTravelServices());
            DisplayFormatter.setCityText(inviteRequest.getTravelerCountry(), inviteRequest.getTravelerCity(), areaView);
            DisplayFormatter.setStarBadge(trustView, inviteRequest.getTravelerUserIsVip(), inviteRequest.getTravelerAuthFlag());
            onlineTimeView.setText(DateFormatter.formatDate(inviteRequest.getTravelerLastOnline()));
            nameView.setText(DisplayFormatter.joinNames(inviteRequest.getTravelerFirstName(), inviteRequest.getTravelerLastName()));
            DisplayFormatter.showGrayRoleIcons(serviceOfferedLayout, inviteRequest.getBillServices());
            // This is a substring test, so any services string holding a 1, such as "1,3" or "21",
            // makes the address and phone fields visible and required. When the string is null or
            // empty, addressRequired and the fields' visibility are left as they were.
            if (inviteRequest.getBillServices() != null && !("").equals(inviteRequest.getBillServices())) {
                if (inviteRequest.getBillServices().contains("1")) {
                    showAddressTellLayout.setVisibility(View.VISIBLE);
                    addressRequired = true;
                } else {
                    addressRequired = false;
                    showAddressTellLayout.setVisibility(View.GONE);
                }
            }
            DisplayFormatter.setCityText(inviteRequest.getGoingToCountry(), inviteRequest.getGoingToCity(), goingToView);
            // Null, empty and "0" all show the not-sure text instead of a count.
            if (inviteRequest.getGuestCount() != null && !("").equals(inviteRequest.getGuestCount()) && !("0").equals(inviteRequest.getGuestCount())) {
                guestNumView.setText(inviteRequest.getGuestCount());
            } else {
                guestNumView.setText(ContextHelper.getContextString(R.string.no_sure));
            }
            DisplayFormatter.setDateNightsTextWithAccount(getProfile(), inviteRequest.getArrivalDate(), inviteRequest.getDepartureDate(), arrivalTimeView, stayTimeView);
            if (inviteRequest.getBillMessages() != null) {
                // Cancelled entries are removed from a copy, so the full list still feeds the
                // booking history built below.
                List<BillLog> billLogList = new ArrayList<>();
                billLogList.addAll(inviteRequest.getBillMessages());
                DisplayFormatter.removeCancelledItems(billLogList);
                // The first entry left after removal supplies the budget text. If none is left,
                // budgetView keeps whatever it showed before.
                if (billLogList.size() > 0) {
                    if (billLogList.get(0) != null && billLogList.get(0).getBillMessage() != null) {
                        budgetView.setText(billLogList.get(0).getBillMessage());
                    } else {
                        budgetView.setText("");
                    }
                }
            }
            // Only statuses "-2" and "-3" lock the address and phone editors and hide the action
            // bar. "0" shows the action bar, the other listed statuses only hide the finished
            // label, and any unlisted status leaves the views untouched.
            if(("0").equals(inviteRequest.getBillStatus())){
                bottomLayout.setVisibility(View.VISIBLE);
                finishedView.setVisibility(View.GONE);
            }else if(("1").equals(inviteRequest.getBillStatus())){
                finishedView.setVisibility(View.GONE);
            }else if(("-1").equals(inviteRequest.getBillStatus())){
                finishedView.setVisibility(View.GONE);
            }else if(("-2").equals(inviteRequest.getBillStatus())){
                bottomLayout.setVisibility(View.GONE);
                telEdit.setFocusable(false);
                telEdit.setFocusableInTouchMode(false);
                addressEdit.setFocusable(false);
                addressEdit.setFocusableInTouchMode(false);
                translateParentLayout.setVisibility(View.GONE);
                finishedView.setVisibility(View.VISIBLE);
                showAddressTellLayout.setVisibility(View.GONE);
            }else if(("-3").equals(inviteRequest.getBillStatus())){
                bottomLayout.setVisibility(View.GONE);
                telEdit.setFocusable(false);
                telEdit.setFocusableInTouchMode(false);
                addressEdit.setFocusable(false);
                addressEdit.setFocusableInTouchMode(false);
                translateParentLayout.setVisibility(View.GONE);
                finishedView.setVisibility(View.VISIBLE);
                showAddressTellLayout.setVisibility(View.GONE);
            }else if(("4").equals(inviteRequest.getBillStatus())||("5").equals(inviteRequest.getBillStatus())){
                finishedView.setVisibility(View.GONE);
            }
            DisplayFormatter.setGenderView(inviteRequest.getTravelerGender(), inviteRequest.getTravelerBirthday(), parentLayout, genderIcon, ageView);
            if (inviteRequest != null && inviteRequest.getBillMessages() != null && inviteRequest.getBillMessages().size() > 0) {
                ArrayList<BookingWaterBeen> bookingWaterBeenList = new ArrayList<>();
                List<BillLog>list=inviteRequest.getBillMessages();
                for (int i = 0; i < list.size(); i++) {
                    // Each entry must carry a user id. Entries whose id equals the traveler's are
                    // attributed to the traveler; every other entry is attributed to the host.
                    if (list.get(i).getUserId().equals(inviteRequest.getTravelerUserId())){
                        bookingWaterBeenList.add(new BookingWaterBeen(inviteRequest.getTravelerUserShowHide(),
                                inviteRequest.getTravelerUserRestrictions(),
                                inviteRequest.getTravelerUserProfileType(),
                                inviteRequest.getTravelerUserSusp(),
                                inviteRequest.getTravelerUserSuspSrv(),
                                inviteRequest.getBillMessages().get(i).getBillOp(),
                                inviteRequest.getTravelerAvatarUrl(),
                                travelerType,
                                inviteRequest.getBillMessages().get(i).getDateTime(),
                                inviteRequest.getBillMessages().get(i).getBillMessage(),
                                inviteRequest.getTravelerUserCountry(),
                                "", inviteRequest.getBillMessages().get(i).getBillMessageEnum()));
                    }else{
                        bookingWaterBeenList.add(new BookingWaterBeen(inviteRequest.getHosterUserShowHide(),
                                inviteRequest.getHosterUserRestrictions(),inviteRequest.getHosterUserProfileType(),
                                inviteRequest.getHosterUserSusp(),
                                inviteRequest.getHosterUserSuspSrv(),
                                inviteRequest.getBillMessages().get(i).getBillOp(),
                                inviteRequest.getHosterAvatarUrl(), hosterType,
                                inviteRequest.getBillMessages().get(i).getDateTime(),
                                inviteRequest.getBillMessages().get(i).getBillMessage(),
                                inviteRequest.getHosterUserCountry(),
                                "",inviteRequest.getBillMessages().get(i).getBillMessageEnum()));
                    }
                }
                AdapterBookingWater adapterBookingWater = new AdapterBookingWater(getProfile(),bookingWaterBeenList,this,"2",this);
                bookingWaterList.setAdapter(adapterBookingWater);
                adapterBookingWater.notifyDataSetChanged();
                // Height is fixed after the adapter is set, so every history entry shows inside
                // the scroll view.
                setListViewHeight(bookingWaterList);
            }
        }
        // Posted so the reset runs after the pending layout pass that the taller list triggers,
        // leaving the screen at the top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }
    /**
     * Keeps the local copy in step. A bill already stored under billId is updated; otherwise a new
     * entry is inserted under the current user id. Null or empty text stores nothing.
     */
    private void sendBillMessage(String billMessage){
        if(billMessage!=null&&!("").equals(billMessage)) {
            boolean ifIAP = LocalDataStore.deleteChatInfo(ProgramHelper.getContext(), billId);
            if(ifIAP) {
                LocalDataStore.saveLastChatInfo(ProgramHelper.getContext(), billMessage, billId);
            }else{
                LocalDataStore.saveChatInfo(ProgramHelper.getContext(), billMessage, getAccountKey());
            }
        }
    }
    /**
     * Any key, not only Back, dismisses the progress dialog before normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(dialogContainer != null) {
            dialogContainer.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The request goes out only when isLoggedIn() returns false, the same condition under which
     * onResume calls this method. The session is added only when a non-empty id exists.
     */
    private void loadInvitationDetail(){
        if (!ProgramHelper.getProgramController().isLoggedIn()) {
            String signature = DisplayFormatter.buildSignature(getProfile(), "InvitationDetails");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).
                    params("signature", signature).
                    params("action", "InvitationDetails").
                    params("AuthToken", DisplayFormatter.getAccountName(getProfile())).
                    params("UserId", DisplayFormatter.getUserId(getProfile())).params("bill_id", billId).setMode(RequestMode.DEFAULT).
                    execute(new JsonCallback<MyInvitationDetailBeen>(MyInvitationDetailBeen.class) {
                        @Override
                        public void onResponse(boolean isFromCache, MyInvitationDetailBeen myInvitationBeen, Request request,
                                               Response response) {
                            // The progress dialog is dismissed only on a successful response with
                            // a list. A null response, a failed status or a null list leaves it
                            // showing until a key is pressed.
                            if (response != null) {
                                if (response.isSuccessful()) {
                                    if (myInvitationBeen != null && myInvitationBeen.list != null) {
                                        if (dialogContainer != null) {
                                            dialogContainer.dismiss();
                                        }
                                        invitationList = myInvitationBeen.list;
                                        if (invitationList.size() > 0) {
                                            // Only the first invitation in the response is shown.
                                            currentInvitation = invitationList.get(0);
                                            if (currentInvitation != null && currentInvitation.bill_message != null && currentInvitation.bill_message.size() > 0) {
                                                ArrayList<MyInvitationDetailBeen.MyInvitation> myInvitations = currentInvitation.bill_message;
                                                // The read flag of the newest (last) message decides
                                                // whether the bill is marked read. An empty message
                                                // list skips this.
                                                if (myInvitations.get(myInvitations.size() - 1).op_read.equals("0")) {
                                                    markRequestRead(currentInvitation.id);
                                                }
                                            }
                                            // bindTravelerInfo dereferences currentInvitation at
                                            // once, so this relies on the first list item being
                                            // non-null.
                                            bindTravelerInfo();
                                            sendBillMessage(ResponseHelpter.optObject(currentInvitation));
                                            if (currentInvitation!=null){
                                                loadUserProfile(currentInvitation.traveler_user_id);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        }

    }
    /**
     * Marks the bill read on behalf of the host, with 10-second connect, read and write timeouts.
     * The bill id must be a decimal integer string, or Integer.valueOf throws
     * NumberFormatException.
     */
    private void markRequestRead(String billId) {
        String signature = DisplayFormatter.buildSignature(getProfile(), "SetTravelerRequestReadByHoster");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(ProgramHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ProgramHelper.getContext()))) {
            params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).setConnectTimeout(10000).setReadTimeout(10000).setWriteTimeout(10000).
                params("signature", signature).
                params("action", "SetTravelerRequestReadByHoster").
                params("AuthToken", DisplayFormatter.getAccountName(getProfile())).
                params("UserId", DisplayFormatter.getUserId(getProfile())).
                params("TravelBillId", Integer.valueOf(billId).intValue()).
                params("OpRead", "1").
                setMode(RequestMode.DEFAULT).execute(new JsonCallback<OpReadBean>(OpReadBean.class) {
            @Override
            public void onResponse(boolean isFromCache, final OpReadBean opReadBean, Request request,
                                   Response response) {
                if (response != null) {
                    if ((response.isSuccessful())) {
                        OpReadBean.OpReadInfo opReadBeenInfo = opReadBean.list.get(0);
                    }
                }
            }
        });
    }
    /**
     * Looks the traveler up in the local user repository on ThreadPools.executor, keeping the
     * repository read off the main thread. Null or empty ids are skipped.
     */
    private void loadUserProfile(final String userId){
        if(userId!=null&&!("").equals(userId)){
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    UserRepository userRepository = getProfile().getDataManager().getUserRepository();
                    List<String> userIdsList = new ArrayList<>();
                    userIdsList.add(userId);
                    Map<String, ProfileView> map = userRepository.findUsers(userIdsList);
                    if (map.get(userId) != null) {
                        ProfileView profileView = map.get(userId);
                    }
                }
            };
            ThreadPools.executor.execute(task);
        }
    }
    /**
     * Fills the screen from the server's invitation detail, kept in step with bindBillInfo.
     * currentInvitation must be set, since it is dereferenced on the first line.
     */
    private void bindTravelerInfo(){
        int accountType = PermissionChecker.computeAccessLevel(currentInvitation.traveler_user_show_hide,
                currentInvitation.traveler_user_restrictions, currentInvitation.traveler_user_profiletype,
                currentInvitation.traveler_user_susp, currentInvitation.traveler_user_suspsrv);
        if (accountType == 8) {
            // Deleted Acc
            avatarView.setImageResource(R.drawable.ic_user_dele);
            flagView.setImageResource(R.drawable.ic_flag_default);
        } else if (accountType == 4) {
            //Banned Acc
            avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
            flagView.setImageResource(R.drawable.ic_flag_default);
        } else if (accountType == 2) {
            //Group Acc
            loadCountryFlag(currentInvitation.traveler_user_country);
            avatarView.setImageResource(R.drawable.avatar_group);
        } else if (accountType == 1) {
            // Normal Acc;
            loadCountryFlag(currentInvitation.traveler_user_country);
            String traveler_avartar_url = currentInvitation.traveler_avartar_url;
            // Same tag rule as in bindBillInfo.
            if (traveler_avartar_url != null && !("").equals(traveler_avartar_url)) {
                avatarView.setTag(traveler_avartar_url);
                loadAvatar(traveler_avartar_url);
            } else {
                loadAvatar(traveler_avartar_url);
            }
        }
        DisplayFormatter.showGrayRoleIcons(serviceContentLayout, currentInvitation.travel_services);
        DisplayFormatter.setCityText(currentInvitation.traveler_country, currentInvitation.traveler_city, areaView);
        DisplayFormatter.setStarBadge(trustView, currentInvitation.traveler_user_is_vip, currentInvitation.traveler_auth_flag);
        onlineTimeView.setText(DateFormatter.formatDate(currentInvitation.traveler_last_online));
        nameView.setText(DisplayFormatter.joinNames(currentInvitation.traveler_first_name, currentInvitation.traveler_last_name));
        DisplayFormatter.showGrayRoleIcons(serviceOfferedLayout,currentInvitation.bill_services);
        // Same substring rule as in bindBillInfo: any services string containing a 1 requires
        // address and phone.
        if(currentInvitation.bill_services!=null&&!("").equals(currentInvitation.bill_services)){
            if(currentInvitation.bill_services.contains("1")){
                showAddressTellLayout.setVisibility(View.VISIBLE);
                addressRequired=true;
            }else{
                addressRequired=false;
                showAddressTellLayout.setVisibility(View.GONE);
            }
        }
        DisplayFormatter.setCityText(currentInvitation.going_to_country, currentInvitation.going_to_city, goingToView);
        if (currentInvitation.guest_count != null && !("").equals(currentInvitation.guest_count)&&!("0").equals(currentInvitation.guest_count)) {
            guestNumView.setText(currentInvitation.guest_count);
        } else {
            guestNumView.setText(ContextHelper.getContextString(R.string.no_sure));
        }
        DisplayFormatter.setDateNightsTextWithAccount(getProfile(),currentInvitation.arrival_date,currentInvitation.departure_date,arrivalTimeView,stayTimeView);
        // Cancelled entries are dropped from a copy only. The budget text comes from the first
        // remaining entry, and the full list still feeds the history below.
        if(currentInvitation.bill_message!=null){
            List<MyInvitationDetailBeen.MyInvitation> logList = new ArrayList<>();
            logList.addAll(currentInvitation.bill_message);
            DisplayFormatter.removeCancelledItems(logList);
            if(logList.size()>0){
                if(logList.get(0) != null && logList.get(0).bill_message != null){
                    budgetView.setText(logList.get(0).bill_message);
                }else{
                    budgetView.setText("");
                }
            }
        }
        // Same status handling as bindBillInfo. After a successful decline the reload lands in the
        // "-2" branch and locks the editors.
        if(("0").equals(currentInvitation.bill_status)){
            bottomLayout.setVisibility(View.VISIBLE);
            finishedView.setVisibility(View.GONE);
        }else if(("1").equals(currentInvitation.bill_status)){
            finishedView.setVisibility(View.GONE);
        }else if(("-1").equals(currentInvitation.bill_status)){
            finishedView.setVisibility(View.GONE);
        }else if(("-2").equals(currentInvitation.bill_status)){
            bottomLayout.setVisibility(View.GONE);
            telEdit.setFocusable(false);
            telEdit.setFocusableInTouchMode(false);
            addressEdit.setFocusable(false);
            addressEdit.setFocusableInTouchMode(false);
            translateParentLayout.setVisibility(View.GONE);
            finishedView.setVisibility(View.VISIBLE);
            showAddressTellLayout.setVisibility(View.GONE);
        }else if(("-3").equals(currentInvitation.bill_status)){
            bottomLayout.setVisibility(View.GONE);
            telEdit.setFocusable(false);
            telEdit.setFocusableInTouchMode(false);
            addressEdit.setFocusable(false);
            addressEdit.setFocusableInTouchMode(false);
            translateParentLayout.setVisibility(View.GONE);
            finishedView.setVisibility(View.VISIBLE);
            showAddressTellLayout.setVisibility(View.GONE);
        }else if(("4").equals(currentInvitation.bill_status)||("5").equals(currentInvitation.bill_status)){
            finishedView.setVisibility(View.GONE);
        }
        DisplayFormatter.setGenderView(currentInvitation.traveler_gender, currentInvitation.traveler_birthday, parentLayout, genderIcon, ageView);
        if(currentInvitation!=null) {
            if (currentInvitation.bill_message != null && currentInvitation.bill_message.size() > 0) {
                ArrayList<BookingWaterBeen> bookingWaterBeenList=new ArrayList<>();
                ArrayList<MyInvitationDetailBeen.MyInvitation>list=currentInvitation.bill_message;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).user_id.equals(currentInvitation.traveler_user_id)){
                        bookingWaterBeenList.add(new BookingWaterBeen(
                                currentInvitation.traveler_user_show_hide,
                                currentInvitation.traveler_user_restrictions,
                                currentInvitation.traveler_user_profiletype,
                                currentInvitation.traveler_user_susp,
                                currentInvitation.traveler_user_suspsrv,
                                currentInvitation.bill_message.get(i).bill_op,
                                currentInvitation.traveler_avartar_url,
                                travelerType,
                                currentInvitation.bill_message.get(i).date_time,
                                currentInvitation.bill_message.get(i).bill_message,
                                currentInvitation.traveler_user_country,
                                "",
                                currentInvitation.bill_message.get(i).bill_message_enum));
                    }else{
                        bookingWaterBeenList.add(new BookingWaterBeen(
                                currentInvitation.hoster_user_show_hide,
                                currentInvitation.hoster_user_restrictions,
                                currentInvitation.hoster_user_profiletype,
                                currentInvitation.hoster_user_susp,
                                currentInvitation.hoster_user_suspsrv,
                                currentInvitation.bill_message.get(i).bill_op,
                                currentInvitation.hoster_avartar_url, hosterType,
                                currentInvitation.bill_message.get(i).date_time,
                                currentInvitation.bill_message.get(i).bill_message,
                                currentInvitation.hoster_user_country,
                                "",
                                currentInvitation.bill_message.get(i).bill_message_enum));
                    }
                }
                AdapterBookingWater adapterBookingWater = new AdapterBookingWater(getProfile(),bookingWaterBeenList,this,"2",this);
                bookingWaterList.setAdapter(adapterBookingWater);
                adapterBookingWater.notifyDataSetChanged();
                setListViewHeight(bookingWaterList);
            }
            // Fills the address editor and its remove button from the shared location and the last
            // captured address text.
            DisplayFormatter.setLocationEditor(addressFromIntent, addressText, addressEdit, addressRemoveView);
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
        // Long-pressing the message area hands budgetView to ChatStarter. Returning false leaves
        // the long press unconsumed.
        messageParentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(budgetView.getText()!=null&&!("").equals(budgetView.getText())){
                    ChatStarter chatStarter=new ChatStarter(ActivityHostPendingRequest.this, getProfile(), budgetView);
                }
                return false;
            }
        });
    }
    /**
     * Sizes a ListView to the sum of its rows so it can sit inside the ScrollView with every row
     * visible, instead of scrolling on its own. Each row is measured at full screen width. With
     * three rows of 120 px and a 2 px divider, the height is 360 + 2 × 2 = 364 px. When there is
     * no adapter it returns without changing anything.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listView == null || listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listViewItem = listAdapter.getView(i, null, listView);
            int measureSpec= View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(ProgramHelper.getContext()), View.MeasureSpec.EXACTLY);
            listViewItem.measure(measureSpec, View.MeasureSpec.makeMeasureSpec(measureSpec,  View.MeasureSpec.UNSPECIFIED));
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishes first, then lets DisplayFormatter.onBaseActivity act on this activity.
                this.finish();
                DisplayFormatter.onBaseActivity(this);
                break;
                case R.id.iv_addr_remove:
                // Re-enables typing after a picked location or a finished bill had locked the
                // field.
                addressEdit.setText("");
                addressRemoveView.setVisibility(View.GONE);
                addressEdit.setEnabled(true);
                addressEdit.setFocusableInTouchMode(true);
                break;
            case R.id.iv_addr_location:
                // The picker starts only after the GPS permission is granted; a denial does
                // nothing. This button differs from iv_location only in the from value, and both
                // name this activity as the target and pass billId.
                if(!ProgramHelper.getProgramController().checkAllowed(true)) {
                    ProgramHelper.getProgramController().getPermissionChecker().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
                        @Override
                        public void onPermissionResult(EPermission ePermission, boolean b, boolean b1) {
                            if (ePermission == EPermission.ACCESS_GPS && b == true) {
                                LocationScreenRequest locationRequest = new LocationScreenRequest();
                                locationRequest.setLocation("location");
                                locationRequest.setTargetActivity(ActivityHostPendingRequest.class);
                                locationRequest.setFrom("from_bill_adress");
                                locationRequest.setBillId(billId);
                                locationRequest.setBillUserId("");
                                locationRequest.setLocationTag("host");
                                locationRequest.setAvatar(currentInvitation.hoster_avartar_url);
                                locationRequest.navigate(getAccount(), ActivityHostPendingRequest.this);
                            }
                        }
                    });
                }
                break;
            case R.id.iv_location:
                if(!ProgramHelper.getProgramController().checkAllowed(true)) {
                    ProgramHelper.getProgramController().getPermissionChecker().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
                        @Override
                        public void onPermissionResult(EPermission ePermission, boolean b, boolean b1) {
                            if (ePermission == EPermission.ACCESS_GPS && b == true) {
                                LocationScreenRequest locationRequest = new LocationScreenRequest();
                                locationRequest.setLocation("location");
                                locationRequest.setTargetActivity(ActivityHostPendingRequest.class);
                                locationRequest.setFrom("from_bill");
                                locationRequest.setBillId(billId);
                                locationRequest.setBillUserId("");
                                locationRequest.setLocationTag("host");
                                locationRequest.setAvatar(currentInvitation.hoster_avartar_url);
                                locationRequest.navigate(getAccount(), ActivityHostPendingRequest.this);
                            }
                        }
                    });
                }
                break;
            case R.id.tv_decline:
            if(!ProgramHelper.getProgramController().checkAllowed(true)&&currentInvitation!=null){
                // Captured now so rejectRequest sends the values on screen when the dialog opened.
                // Operation 2 means decline.
                addressText=addressEdit.getText().toString();
                telText=telEdit.getText().toString();
                if(currentInvitation.hoster_user_show_hide!=null&&currentInvitation.hoster_user_show_hide.equals("0")){
                    showReplyDialog(2);
                }
            }
            break;
            case R.id.tv_accept:
            if(!ProgramHelper.getProgramController().checkAllowed(true)&&currentInvitation!=null){
                addressText=addressEdit.getText().toString();
                telText=telEdit.getText().toString();
                // With an address required, both fields must be non-empty to open the dialog. A
                // filled address with an empty phone asks for the phone. Every other case,
                // including both empty, asks for the address.
                if(Boolean.TRUE.equals(addressRequired)){
                    if(addressText!=null&&telText!=null&&!("").equals(addressText)&&!("").equals(telText)){
                        if(currentInvitation.hoster_user_show_hide!=null&&currentInvitation.hoster_user_show_hide.equals("0")){
                            showReplyDialog(1);
                        }
                    }else if(addressText!=null&&!("").equals(addressText)){
                        Toast.makeText(this, ProgramHelper.getString(R.string.input_tel), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this,ProgramHelper.getString(R.string.input_address),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(currentInvitation.hoster_user_show_hide!=null&&currentInvitation.hoster_user_show_hide.equals("0")){
                        showReplyDialog(1);
                    }                }
            }
            break;
            case R.id.iv_bottom_chat:
                if(!ProgramHelper.getProgramController().checkAllowed(true) && currentInvitation != null) {
                    if(currentInvitation.hoster_user_show_hide!=null&&currentInvitation.hoster_user_show_hide.equals("0")) {
                        String user_Id = currentInvitation.traveler_user_id;
                        if (user_Id != null && !("").equals(user_Id)) {
                            ChatStarter.startChat(this, user_Id, getProfile());
                        } else {
                            Toast.makeText(ProgramHelper.getContext(), R.string.user_not_exsit, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.ll_item:
                if(!ProgramHelper.getProgramController().checkAllowed(true) && currentInvitation != null) {
                    Intent intent = new Intent(this, ActivityHostToTravelerDetail.class);
                    intent.putExtra("travel_id", currentInvitation.travel_id);
                    intent.putExtra("user_id", currentInvitation.traveler_user_id);
                    intent.putExtra("tag", "ActivityManageHost");
                    startActivity(intent);
                }
                break;
                case R.id.fl_img:
                if(!ProgramHelper.getProgramController().checkAllowed(true) && currentInvitation != null) {
                    if(currentInvitation.hoster_user_show_hide!=null&&currentInvitation.hoster_user_show_hide.equals("0")){
                        Intent intent = new Intent(this, ActivityProfileFromAvartar.class);
                        intent.putExtra("user_id", currentInvitation.traveler_user_id);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_chat:
                if(!ProgramHelper.getProgramController().checkAllowed(true) && currentInvitation != null) {
                    if(currentInvitation.hoster_user_show_hide!=null&&currentInvitation.hoster_user_show_hide.equals("0")) {
                        String travelerId = currentInvitation.traveler_user_id;
                        if (travelerId != null && !("").equals(travelerId)) {
                            ChatStarter.startChat(this, travelerId, getProfile());
                        } else {
                            Toast.makeText(ProgramHelper.getContext(), R.string.user_not_exsit, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Accepts the bill with operation 1, sending the typed address and phone, the raw shared
     * location and the reply text. Only a returned status of "1" counts as success and closes the
     * screen. Any other status, an empty list, a null list or a failed response shows the failure
     * toast; a null response shows nothing.
     */
    private void acceptRequest(String msg){
        if (!ProgramHelper.getProgramController().isLoggedIn()) {
            String signature = DisplayFormatter.buildSignature(getProfile(), "HosterHandleRequest");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
            parseAddress(addressFromIntent, addressText);
            HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).
                    params("signature", signature).
                    params("action", "HosterHandleRequest").
                    params("AuthToken", DisplayFormatter.getAccountName(getProfile())).
                            params("UserId", DisplayFormatter.getUserId(getProfile())).
                            params("TravelBillId", currentInvitation.id).
                            params("operation", String.valueOf(1)).
                            params("Address", addressText).
                            params("shared_location",addressFromIntent).
                            params("Tel", telText).
                            params("message",msg).setMode(RequestMode.DEFAULT).
                            execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
                                @Override
                                public void onResponse(boolean isFromCache, RequestHandlerBean requestHandlerBean, Request request,
                                                       Response response) {
                                    if (response != null) {
                                        if (response.isSuccessful()) {
                                            if (requestHandlerBean != null && requestHandlerBean.list != null) {
                                                AnalyticsTracker.logEvent("Accept Request");
                                                billStatusList = requestHandlerBean.list;
                                                if (billStatusList.size() > 0) {
                                                    String billStatus = billStatusList.get(0).bill_status;
                                                    if (("1").equals(billStatus)) {
                                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_invite),Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_failed_invite),Toast.LENGTH_SHORT).show();
                                                    }
                                                }else{
                                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_failed_invite), Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_failed_invite), Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_failed_invite), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
        }

    }
    private void parseAddress(String locationStr,String location) {
        if (locationStr != null && !("").equals(locationStr)) {
            TPLocationBean bean = TPLocationBean.fromJsonString(locationStr);
            if(bean != null && bean.getAddress()!=null && !("").equals(bean.getAddress())) {
                locationStr = bean.getAddress();
            }
        }
    }
    /**
     * Declines with operation -2, sending address and phone but no shared location. Success needs
     * a returned status of "-2". The action bar is then hidden at once, and the detail is reloaded
     * so the finished state is drawn from the server.
     */
    private void rejectRequest(String msg){
        if (!ProgramHelper.getProgramController().isLoggedIn()) {
        String signature = DisplayFormatter.buildSignature(getProfile(), "HosterHandleRequest");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).
                params("signature", signature).
                params("action", "HosterHandleRequest").
                params("AuthToken", DisplayFormatter.getAccountName(getProfile())).
                        params("UserId", DisplayFormatter.getUserId(getProfile())).
                        params("TravelBillId", currentInvitation.id).
                        params("operation", String.valueOf(-2)).
                        params("Address", addressText).
                        params("Tel", telText).
                        params("message", msg).
                        setMode(RequestMode.DEFAULT).execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
                            @Override
                            public void onResponse(boolean isFromCache, RequestHandlerBean requestHandlerBean, Request request,
                                                   Response response) {
                                if (response != null) {
                                    if (response.isSuccessful()) {
                                        if (requestHandlerBean != null && requestHandlerBean.list != null) {
                                            AnalyticsTracker.logEvent("Reject Request");
                                            billStatusList = requestHandlerBean.list;
                                            if (billStatusList.size() > 0) {
                                                String billStatus = billStatusList.get(0).bill_status;
                                                if (("-2").equals(billStatus)) {
                                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.botton_declined),Toast.LENGTH_SHORT).show();
                                                    bottomLayout.setVisibility(View.GONE);
                                                    translateParentLayout.setVisibility(View.GONE);
                                                    loadInvitationDetail();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.declined_request_failed),Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.declined_request_failed), Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.declined_request_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.declined_request_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
    }
    }
    /**
     * Shows the loader's cached avatar for the URL if it already has one; otherwise it sets the
     * default image directly and waits for the listener. Both image paths post to the main-thread
     * handler. They draw only while avatarView's tag still equals avatarUrl, so a late image for
     * an earlier bill cannot replace the current one.
     */
    public void loadAvatar(final String avatarUrl){
        AvatarLoader av = new AvatarLoader(avatarUrl);
        av.loadIcon(new IconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable drawable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(avatarView.getTag() != null && avatarUrl.equals(avatarView.getTag())) {
                            avatarView.setImageBitmap(drawable.getBitmap());
                        }
                    }
                });
            }
        });
        final BitmapDrawable bitmapDrawable = av.getDrawable();
        if(bitmapDrawable != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(avatarView.getTag() != null && avatarUrl.equals(avatarView.getTag())) {
                        avatarView.setImageBitmap(bitmapDrawable.getBitmap());
                    }
                }
            });
        }else{
            avatarView.setImageResource(R.drawable.default_male);
        }
    }
    /**
     * Draws the traveler's flag. It does nothing without a session profile, or when the country
     * name is not found, and the previous flag then stays in place. The tag is set to the country
     * code before the cached flag is read. The cached image and the later loaded one are both
     * drawn only while the tag still matches, so a slower load for another country cannot
     * overwrite it.
     */
    public void loadCountryFlag(String countryName){
        ProfileContainer profile = SessionManager.getApi();
        if(profile == null || profile.getProfile() == null)
            return;
        CountryEntry entry = profile.getProfile().getCities().getLanguageItem(countryName);
        if(entry != null) {
            final CountryItem item = new CountryItem(profile.getProfile(), entry);
            item.addListener(new AvatarIconListener() {
                @Override
                public void onIconLoaded(final BitmapDrawable drawable) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(flagView.getTag() != null &&item.getCode().equals(flagView.getTag())){
                                flagView.setImageBitmap(drawable.getBitmap());
                            }
                        }
                    });
                }
            });
            flagView.setTag(item.getCode());
            final BitmapDrawable bitmapDrawable = item.getFlag();
            if(bitmapDrawable != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (flagView.getTag() != null && item.getCode().equals(flagView.getTag())) {
                            flagView.setImageBitmap(bitmapDrawable.getBitmap());
                        }
                    }
                });
            }
        }
    }

    /**
     * Operation 1 accepts and 2 declines, passing the reply text as the message. Other values are
     * ignored, as is any call while checkHostRequestAllowed() returns true. The analytics event is
     * logged before the request is sent, whatever its result.
     */
    public void handleResponse(int operation,String binderBoject) {
        if (operation==1) {
            if(!PermissionChecker.checkHostRequestAllowed()){
                AnalyticsTracker.logEvent("Request Accepted");
                acceptRequest(binderBoject);
            }
        } else if(operation==2){
            if(!PermissionChecker.checkHostRequestAllowed()){
                AnalyticsTracker.logEvent("Request Rejected");
                rejectRequest(binderBoject);
            }
        }
    }

    @Override
    public void initFacebook() {

    }

    @Override
    public void getServerClient() {

    }

    @Override
    public void onLoading(boolean load) {

    }

    /**
     * Reply dialog for accept (1) or decline (2). Its width is the display width less 80 px, so a
     * 1080 px display gives 1000 px. The reply is watched with a limit of 1000 and the tv_num
     * counter. Cancel or a tap outside closes it without sending.
     */
    private void showReplyDialog(final int operation) {
        final DialogExtended builder = new DialogExtended(this,R.style.MyDialogTheme);
        LayoutInflater layoutInflater=LayoutInflater.from(this);
        View view=layoutInflater.inflate(R.layout.layout_message_send,null);
        builder.setContentView(view);
        TextView okTextView=(TextView)view.findViewById(R.id.btn_dialog_ok);
        TextView countTextView=(TextView)view.findViewById(R.id.tv_num);
        LinearLayout parentLayout=(LinearLayout)view.findViewById(R.id.ll_translate_parent);
        final EditText editText = (EditText) view.findViewById(R.id.tv_manage_message_reply);
        okTextView.setText(ProgramHelper.getString(R.string.send));
        TextView cancelTextView = (TextView) view.findViewById(R.id.btn_dialog_cancel);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params =
                builder.getWindow().getAttributes();
        params.width = d.getWidth()-80;
        editText.addTextChangedListener(new MaxLengthTextWatcher(1000, editText, countTextView));
        editText.setHint(ProgramHelper.getString(R.string.input_text));
        builder.getWindow().setAttributes(params);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        final DialogContainer dialog=new DialogContainer(builder);
        dialog.show();
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatStarter chatStarter=new ChatStarter(ActivityHostPendingRequest.this, getProfile(), editText);
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The text may be empty and is sent as is. The dialog closes whether or not a request
            // was started.
            String binderObject=editText.getText().toString();
            if(!PermissionChecker.checkHostRequestAllowed()){
                handleResponse(operation, binderObject);
            }
            dialog.dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
