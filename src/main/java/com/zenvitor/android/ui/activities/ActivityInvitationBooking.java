/*
 * Shows one booking bill to the traveler and carries out the traveler's actions on it. onCreate
 * reads the bill id and tag and binds views. When the profile is complete, onResume either posts
 * RequestDetails and passes the first returned bill to bindRequestDetail, or reads the stored
 * InviteRequest and passes it to bindCachedRequest. Both binders fill the views and build a
 * date-sorted timeline of bill messages and up to two reviews for the ListView. Click handlers
 * share requestDetail, billStatus and billId. Finishing goes through showConfirmDialog to
 * handleTravelerRequest, and cancelling goes through handleCancelAction; both post
 * TravelerHandleRequest with an operation code.
 */
package com.zenvitor.android.ui.activities;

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
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.InviteRequest;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.entities.profile.item.ReviewRecord;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.globle.RoleTypes;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.loader.subsidy.UserDetails;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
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
import okhttp3.Response;

/**
 * Shows one invitation booking from the traveler's side: the hoster's profile, the booking
 * details, a timeline of bill messages and reviews, and the finish, cancel and review actions. It
 * loads from the server when isLoggedIn() is false and from the LocalDataStore cache otherwise.
 */
public class ActivityInvitationBooking extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {
	/**
	 * Copied from the bill's travel_id by bindRequestDetail and not read anywhere in this class.
	 */
	private String travelId;
	/**
	 * Bill id from the "bill_id" intent extra. It is sent with RequestDetails and is the key for
	 * the local store. onActivityResult replaces it for result codes other than 1, before the next
	 * onResume reload.
	 */
	private String billIdParam;
	/**
	 * User id of the newest bill message whose bill_op is not "7". Only fetchRequestDetail sets
	 * it; bindRequestDetail reads it when the status is "4".
	 */
	private String lastUserId;
	/**
	 * First message text left after DisplayFormatter.removeCancelledItems. It is shown in
	 * manageMessageText, or "" when there are no messages.
	 */
	private String firstMessage;
	/**
	 * Text of the last message, set only when more than one message remains after filtering;
	 * otherwise "".
	 */
	private String lastMessage;
	/**
	 * Intent extra that switches modes. "manage_tag_pigeonhole" turns location clicks into a toast
	 * and puts the timeline adapter in pigeonhole mode. "manage_tag_book" lets the subsidy panel
	 * appear.
	 */
	private String tag;
	private int pageMode= 1;
	private ScrollView scrollView;
	/**
	 * The bill shared by the click handlers. It is set from the first server list entry or, on the
	 * stored path, rebuilt from the InviteRequest JSON. Until one of these runs it is null, and
	 * the handlers that read its fields depend on a load having finished.
	 */
	private RequestDetailBean.RequestDetailInfo requestDetail;
	private LinearLayout parentLayout,travelMsgLayout;
	private LinearLayout serviceLayout,serviceContentLayout;
	private LinearLayout showLayout,sleepLocationLayout;
	private LinearLayout bottomLayout,messageParentLayout;
	private TextView finishedText,cancelText,reviewText;
    private TextView telText,addressText;
	private ImageView chatImage,trustImage,genderIcon,headImage,flagImage,backButton,allowPetImage,allowKidImage,allowSmokeImage,locationImage;
    private View telAddressView;
    private ImageView addrViewImage;
	private TextView nameText,areaText,onlineTimeText,guestCountText,ageText,comingToText,shareText,arrivalTimeText,stayTimeText,manageMessageText;
	private TextView locationDetailText;
	private String hosterFirstName,hosterLastName,hosterCity,hosterAvatarUrl,hostServices,hosterUserCountry;
	private String billStatus,hosterUserId,hostId,travelerUserId,billServices,guestCount,goingToCountry,goingToCity;
    private String hosterCountry,address,phone;
	private String billTypes,billAccommodation,arrivalDate,departureDate,billFavourites,sharedLabel,privateSpaceLabel;
	private String billId,hosterLastOnline;
	/**
	 * Operation codes sent as the "operation" parameter: -3 when a pending request is cancelled
	 * and 4 when a trip is finished.
	 */
	private int pendingOperation,finishOperation;
	/**
	 * Created while the activity is being built, so the image callbacks below post their view
	 * updates through it back to that thread.
	 */
	private Handler handler = new Handler();
	private Context context;
    /**
     * Connected in onResume with the current profile and disconnected in onPause; this activity is
     * registered as its listener.
     */
    private ControlConnectionState connectionState2Wrapper;
    /**
     * Created only when isLoggedIn() is false. It is dismissed on a key press, on a usable server
     * reply, or after the stored bill is read.
     */
    private DialogContainer progressDialog;
    private View  showView;
    /**
     * Wraps the viewWelfare panel; bindRequestDetail shows or hides it, and cancelTravelerRequest
     * hides its apply button.
     */
    private SubsidyPanelController welfareView;


    /**
     * Role strings stored in each timeline row to mark the writer: "1" for the traveler side, "2"
     * for the hoster side.
     */
    private String travelerRole = "1";
    private String hosterRole = "2";
    /**
     * Timeline list inside the scroll view; fitListViewHeight sets its height to the summed height
     * of all rows.
     */
    private ListView bookingWaterListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The booking layout is shared with other bill screens; the title set in bindViews marks
		// this one as an invitation.
		setContentView(R.layout.activity_travel_plans);
		// The progress dialog only covers the network path, which runs when isLoggedIn() is false;
		// the stored path loads at once in onResume.
		if(!ProgramHelper.getProgramController().isLoggedIn()) {// 显示加载框
            progressDialog = AppUtils.showProgressDialog(this);
        }
 		context = this;
		// billIdParam and tag must be read before onResume, because loading and the tag checks use
		// them.
		readIntent();
		bindViews();
		// Listeners are attached after bindViews, which assigns the views they are set on.
		bindClicks();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       if (progressDialog !=null){
           progressDialog.dismiss();
       }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onResume() {
		super.onResume();
        if(DisplayFormatter.isProfileComplete()) {
            // Both paths fill the same views: the server path through bindRequestDetail, the
            // stored path through bindCachedRequest.
            if (!ProgramHelper.getProgramController().isLoggedIn()) {
                fetchRequestDetail();
            } else {
                // The stored record is looked up by billIdParam. When it is missing nothing is
                // bound and requestDetail keeps its previous value.
                InviteRequest request = LocalDataStore.getChatInfo(ProgramHelper.getAppContext(), billIdParam);
                if(request != null){
                    // requestDetail is rebuilt from the stored record's JSON so the click handlers
                    // have the same bean shape as on the server path.
                    requestDetail = ResponseHelpter.getObject(request.toJsonString(), RequestDetailBean.RequestDetailInfo.class);
                    bindCachedRequest(request);
                }
                if (progressDialog !=null){
                    progressDialog.dismiss();
                }
            }
        }
        // Runs even when the profile is incomplete and nothing was loaded.
        connectionState2Wrapper.connect(this.getProfile());
	}
	
	/**
	 * Left empty; this screen has nothing to do in this HPActivityBase hook.
	 */
	@Override
	public void getServerClient() {}
	
	/**
	 * Left empty; this screen has nothing to do in this HPActivityBase hook.
	 */
	@Override
	public void initFacebook() {}

    @Override
     protected void onPause() {
        super.onPause();
        // Pairs with the connect call in onResume, so the connection panel is live only while the
        // screen is in front.
        connectionState2Wrapper.disconnect();
     }

	/**
	 * Either extra may be null. tag is only ever compared with equals on a non-null check, and
	 * billIdParam goes straight into requests and store lookups.
	 */
	private void readIntent(){
		Intent intent = getIntent();
		billIdParam = intent.getStringExtra("bill_id");
		tag = intent.getStringExtra("tag");
	}
	
	/**
	 * Looks up every view this class writes to. It must run before bindClicks and before onResume
	 * binds any data.
	 */
	private void bindViews(){
        
        chatImage = (ImageView) findViewById(R.id.iv_chat);
        messageParentLayout = (LinearLayout) findViewById(R.id.ll_mgs_parent);
        locationImage = (ImageView) findViewById(R.id.iv_location);
		backButton = (ImageView) findViewById(R.id.iv_back);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.bill_other_invitation);
		headImage = (ImageView) findViewById(R.id.iv_head);
		trustImage = (ImageView) findViewById(R.id.iv_trust);
		flagImage = (ImageView) findViewById(R.id.iv_flag);
		travelMsgLayout = (LinearLayout) findViewById(R.id.ll_travel_msg);
		serviceLayout = (LinearLayout) findViewById(R.id.ll_service_content);
		nameText = (TextView) findViewById(R.id.tv_name);
		areaText = (TextView) findViewById(R.id.tv_area);
		onlineTimeText = (TextView) findViewById(R.id.tv_online_time);
		serviceContentLayout = (LinearLayout) findViewById(R.id.ll_service_offered_detail);
		comingToText = (TextView) findViewById(R.id.tv_comingto_right);
		guestCountText = (TextView) findViewById(R.id.tv_guestnum_right);
		allowPetImage = (ImageView) findViewById(R.id.iv_allow_pet);
		allowKidImage = (ImageView) findViewById(R.id.iv_allow_kid);
		allowSmokeImage = (ImageView) findViewById(R.id.iv_allow_smoke);
		// All three house-rule icons start selected; UiHelper.applyFlagList then sets them from
		// the bill's favourites string on each bind.
		allowPetImage.setSelected(true);
		allowKidImage.setSelected(true);
		allowSmokeImage.setSelected(true);
		sleepLocationLayout = (LinearLayout) findViewById(R.id.ll_sleeplocation);
		locationDetailText = (TextView) findViewById(R.id.iv_location_detail1);
		shareText = (TextView) findViewById(R.id.tv_share);
		arrivalTimeText = (TextView) findViewById(R.id.tv_arrivaltime);
		stayTimeText = (TextView) findViewById(R.id.tv_staytime);
		manageMessageText = (TextView) findViewById(R.id.tv_manage_message);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
		finishedText = (TextView) findViewById(R.id.tv_finished);
        reviewText = (TextView) findViewById(R.id.tv_review);
		cancelText = (TextView) findViewById(R.id.tv_cancel1);
		showLayout = (LinearLayout) findViewById(R.id.lt_show1);
		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		genderIcon = (ImageView) findViewById(R.id.iv_gender_icon);
		ageText = (TextView) findViewById(R.id.tv_age);
        connectionState2Wrapper = (ControlConnectionState) findViewById(R.id.pnlStates);
        bookingWaterListView = (ListView) findViewById(R.id.booking_water_lv);
        showView = findViewById(R.id.tv_show);
        scrollView = (ScrollView) findViewById(R.id.sv);
        telText = (TextView) findViewById(R.id.et_tel_right);
        addressText = (TextView) findViewById(R.id.et_address_right);
        telAddressView = findViewById(R.id.view_tel_address);
        addrViewImage = (ImageView)findViewById(R.id.iv_addr_view);
        // The panel controller is built around the viewWelfare view with an empty callback, so the
        // panel raises no events back here.
        welfareView = new SubsidyPanelController(this, findViewById(R.id.viewWelfare));
        welfareView.setCallback(new SubsidyPanelController.SubsidyCallback() {});
	}
	
	/**
	 * Every listener routes to onClick, which switches on the view id. The long-click listeners on
	 * the message area and the address are set later, in bindRequestDetail.
	 */
	private void bindClicks(){
		chatImage.setOnClickListener(this);
		locationImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		headImage.setOnClickListener(this);
		travelMsgLayout.setOnClickListener(this);
        finishedText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        reviewText.setOnClickListener(this);
		connectionState2Wrapper.setListener(this);
        addrViewImage.setOnClickListener(this);
	}
	
	private void fetchRequestDetail() {
        // Repeats onResume's check, so a call from handleTravelerRequest's success path does
        // nothing when isLoggedIn() is true.
        if (!ProgramHelper.getProgramController().isLoggedIn()) {
            // The signature is built from the profile and the action name, which must match the
            // "action" parameter below.
            String signature = DisplayFormatter.buildSignature(getProfile(), "RequestDetails");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            // The session is added only when AppUtils returns a non-empty value.
            if (null != AppUtils.getSessionId(this) && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);

            UploadRequest s = HttpClientManager.url(AppUtils.getApiBaseUrl())
                    .cancel(this)
                    .addParam("signature", signature)
                    .addParam("action", "RequestDetails")
                    .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                    .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                    .addParam("bill_id", billIdParam);        //booking id

            s.setRequestMode(RequestMode.DEFAULT)
                    .enqueue(new JsonCallback<RequestDetailBean>(RequestDetailBean.class) {
                        @Override
                        public void onResponse(boolean isFromCache, RequestDetailBean rawResp, Request request, Response response) {
                            // The reply is handled only when response, bean and a non-empty list
                            // are all present; otherwise the progress dialog stays up. The first
                            // list entry is taken as the bill.
                            if (!(response == null || rawResp == null || rawResp.list == null || rawResp.list.isEmpty())) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // Only the first entry is used; any further entries are ignored.
                                requestDetail = rawResp.list.get(0);
                                if (null != requestDetail && null != requestDetail.bill_message && requestDetail.bill_message.size() > 0) {
                                    List<RequestDetailBean.MessageInfo> messageInfos = requestDetail.bill_message;
                                    // An unread newest message makes the server record the bill as
                                    // read by the traveler, using the bill's own id.
                                    if (messageInfos.get(messageInfos.size() - 1).op_read.equals("0")) {//如果最后一条消息是未读的,更新服务器未读的状态
                                        markRequestRead(requestDetail.id);
                                    }
                                    for (int i = requestDetail.bill_message.size() - 1; i >= 0; i--) {// newest message whose bill_op is not 7
                                        RequestDetailBean.MessageInfo info = requestDetail.bill_message.get(i);
                                        // Example: with bill_op values "1", "2", "7" at indexes 0
                                        // to 2, the loop skips index 2 and takes index 1's
                                        // user_id. When every entry is "7", lastUserId keeps its
                                        // earlier value.
                                        if (!info.bill_op.equals("7")) {
                                            lastUserId = info.user_id;
                                            break;
                                        }
                                    }
                                }
                                // Looks up the hoster in the local user repository off the UI
                                // thread.
                                prefetchUserProfile(requestDetail.hoster_user_id);
                                //将数据转换为需要的格式
                                ArrayList<RequestDetailBean.MessageInfo> messageInfos = new ArrayList<RequestDetailBean.MessageInfo>();
                                if (null != requestDetail.bill_message) {
                                    messageInfos.addAll(requestDetail.bill_message);
                                }
                                bindRequestDetail(requestDetail, messageInfos);

                                // The bill is written back as JSON, so the stored path in onResume
                                // can show it later.
                                saveBillInfo(ResponseHelpter.optObject(requestDetail));
                            }
                        }
                    });
        }
    }

    /**
     * Posts SetHosterRequestReadByTraveler with OpRead "1". Integer.valueOf throws
     * NumberFormatException when bill_id is not a decimal integer, and that happens before
     * anything is sent.
     */
    private void markRequestRead(String bill_id){
        String signature = DisplayFormatter.buildSignature(getProfile(), "SetHosterRequestReadByTraveler");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (null != AppUtils.getSessionId(this) && !"".equals(AppUtils.getSessionId(this))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);

        UploadRequest s = HttpClientManager.url(AppUtils.getApiBaseUrl())
                .cancel(this)
                .addParam("signature", signature)
                .addParam("action", "SetHosterRequestReadByTraveler")
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("TravelBillId", Integer.valueOf(bill_id))
                .addParam("OpRead", "1");

        s.setRequestMode(RequestMode.DEFAULT)
                .enqueue(new JsonCallback<OpReadBean>(OpReadBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, OpReadBean rawResp, Request request, Response response) {
                        if (null != response && response.isSuccessful() && null != rawResp && null != rawResp.list && rawResp.list.size()>0
                                && "1".equals(rawResp.list.get(0))) {
                        }
                    }
                });
    }

	private void saveBillInfo(String json){
        // A null or empty JSON string leaves the store unchanged.
        if(json == null || "".equals(json)){
            return;
        }
        //根据数据库看是要更新数据还是插入数据
        if (LocalDataStore.deleteChatInfo(ProgramHelper.getAppContext(),billIdParam)){
            LocalDataStore.saveLastChatInfo(ProgramHelper.getAppContext(),json,billIdParam);//更新
        }else {
            LocalDataStore.saveChatInfo(ProgramHelper.getAppContext(),json,getAccountKey());//插入
        }
    }

    private void prefetchUserProfile( final String userId){
        // A null or empty id schedules nothing.
        if (null == userId || "".equals(userId)){
            return;
        }
        // The repository lookup runs on ThreadPools.executor rather than on the UI thread.
        Runnable prefetchUserProfile = new Runnable() {
            @Override
            public void run() {
                UserRepository users = getProfile().getDataSource().getUserRepository();
                List<String> userIds = new ArrayList<String>();
                userIds.add(userId);
                Map<String, ProfileView> fetchedUsers = users.findUsers(userIds);
                if (null != fetchedUsers.get(userId)) {
                    ProfileView localProfile = fetchedUsers.get(userId);
                }
            }
        };
        ThreadPools.executor.execute(prefetchUserProfile);
    }

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.iv_back:
            // The screen is finished first; DisplayFormatter.launchPendingArgs then gets this
            // activity to act on any arguments it holds.
            finish();
            DisplayFormatter.launchPendingArgs(this);
			break;
		case R.id.iv_location:
            if (!ProgramHelper.getProgramController().checkLoginRequired(true)){
                // Archived bills (tag "manage_tag_pigeonhole") only show a toast; otherwise the
                // map screen opens once GPS permission is granted.
                if (tag!=null && tag.equals("manage_tag_pigeonhole")) {
                    Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.archived_location), Toast.LENGTH_SHORT).show();
			    } else {
					IPermissionListener listener = new IPermissionListener() {
						@Override
						public void onPermissionResult(EPermission ePermission, boolean isGranted, boolean neverAskAgain) {
							// When permission is denied, the callback does nothing.
							if (ePermission == EPermission.ACCESS_GPS && isGranted) {
								LocationScreenRequest request = new LocationScreenRequest();
								// The request describes the map screen: where it came from
								// ("from_bill"), this bill's id, an empty bill user id, the
								// "travel" location tag and the traveler's avatar.
								request.setLocation("location");
								request.setTargetActivity(ActivityInvitationBooking.class);
								request.setFrom("from_bill");
								request.setBillId(billIdParam);
								request.setBillUserId("");
								request.setLocationTag("travel");
								request.setAvatar(requestDetail.traveler_avartar_url);
								request.navigate(getAccount(), ActivityInvitationBooking.this);
							}
						}
					};
					ProgramHelper.getProgramController().getPermissionGate().requestPermission(this, EPermission.ACCESS_GPS, listener);
				}
			}
			break;
		case R.id.tv_finished:
			if (!ProgramHelper.getProgramController().checkLoginRequired(true)){
				// Finish rules by status: "0" shows the toast asking for the request to be
				// accepted first; "1" or "4" opens the confirm dialog with operation 4; any other
				// status shows the failure toast.
				if(requestDetail.hoster_user_show_hide != null && !"".equals(requestDetail.hoster_user_show_hide) && requestDetail.hoster_user_show_hide.equals("0")){
                if ("0".equals(billStatus)){
                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_able_request_chick_complete), Toast.LENGTH_SHORT).show();
                }else if ("1".equals(billStatus)||"4".equals(billStatus)){
                    AnalyticsTracker.logEvent("Trip Finished（Invitation）");
                    finishOperation=4;
                    showConfirmDialog(finishOperation);
				}else{
					Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
				}
			}
            }
			break;
        case R.id.tv_review:
            if (!ProgramHelper.getProgramController().checkLoginRequired(true)){
                if(requestDetail.hoster_user_show_hide != null && !"".equals(requestDetail.hoster_user_show_hide) && requestDetail.hoster_user_show_hide.equals("0")){
                    // An is_review of "0" means no review has been sent yet. A null, empty or
                    // other value shows the already-reviewed toast instead.
                    if (null!=requestDetail.is_review && !"".equals(requestDetail.is_review) && "0".equals(requestDetail.is_review)) {
                        // When checkPublishAllowed returns true, nothing opens.
                        if (!PermissionChecker.checkPublishAllowed()) {
                            Intent intent = new Intent(ActivityInvitationBooking.this, ActivityWriteReviews.class);
                            // The write-review screen gets tag "3", the hoster's user id, the bill
                            // id and bill_op 2.
                            intent.putExtra("tag", "3");
                            intent.putExtra("host_id", requestDetail.hoster_user_id);
                            intent.putExtra("bill_id", requestDetail.id);
                            intent.putExtra("bill_op", 2);
                            startActivity(intent);
                        }
                    }else{
				    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.you_send_review), Toast.LENGTH_SHORT).show();
                	}
			}
            }
			break;
        case R.id.tv_cancel1:
            if (!ProgramHelper.getProgramController().checkLoginRequired(true)){
                if(requestDetail.hoster_user_show_hide != null && !"".equals(requestDetail.hoster_user_show_hide) && requestDetail.hoster_user_show_hide.equals("0")){
                    // Both branches call handleCancelAction(billStatus), so the subsidy status
                    // decides nothing beyond being read here.
                    if (requestDetail.subsidy_status.equals("0") || requestDetail.subsidy_status.equals("1")){
                        handleCancelAction(billStatus);
                    }else{
                        handleCancelAction(billStatus);
                    }
                }
            }
            break;
        case R.id.iv_head:
            if (!ProgramHelper.getProgramController().checkLoginRequired(true)){
                if(requestDetail.hoster_user_show_hide != null && !"".equals(requestDetail.hoster_user_show_hide) && requestDetail.hoster_user_show_hide.equals("0")){
                    Intent intent = new Intent();
                    // hosterUserId is set only by bindRequestDetail, so on the stored path it can
                    // still be null here.
                    intent.putExtra("user_id", hosterUserId);
                    intent.setClass(ActivityInvitationBooking.this, ActivityProfileFromAvartar.class);
                    startActivity(intent);
                }
            }
            break;
        case R.id.iv_addr_view:
            if (!ProgramHelper.getProgramController().checkLoginRequired(true)){
                if (tag!=null && tag.equals("manage_tag_pigeonhole")){
                    Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.archived_location), Toast.LENGTH_SHORT).show();
                }else {
                    // The address view needs a non-empty shared_location that parses to a
                    // TPLocationBean with an address; otherwise the tap does nothing.
                    if (requestDetail != null && requestDetail.shared_location != null && !"".equals(requestDetail.shared_location)) {
                        final TPLocationBean location = TPLocationBean.fromJsonString(requestDetail.shared_location);
                        if (location != null && location.getAddress() != null) {
                            IPermissionListener listener = new IPermissionListener() {
                                @Override
                                public void onPermissionResult(EPermission ePermission, boolean isGranted, boolean neverAskAgain) {
                                    if (ePermission == EPermission.ACCESS_GPS && isGranted) {
                                        LocationScreenRequest request = new LocationScreenRequest();
                                        // "location_look" and the parsed location bean tell the
                                        // map screen to show the shared address.
                                        request.setLocation("location_look");
                                        request.setTargetActivity(ActivityInvitationBooking.class);
                                        request.setFrom("from_bill_adress");
                                        request.setAvatar(requestDetail.traveler_avartar_url);
                                        request.setLocationBean(location);
                                        request.navigate(getAccount(), ActivityInvitationBooking.this);
                                    }
                                }
                            };
                            ProgramHelper.getProgramController().getPermissionGate().requestPermission(this, EPermission.ACCESS_GPS, listener);
                        }
                    }
                }
           }
                break;
		case R.id.ll_travel_msg:
            if (!ProgramHelper.getProgramController().checkLoginRequired(true)){
                if(requestDetail.hoster_user_show_hide != null && !"".equals(requestDetail.hoster_user_show_hide) && requestDetail.hoster_user_show_hide.equals("0")){
                    Intent intent=new Intent();
                    // The host detail screen gets hostId and hosterUserId, both copied in
                    // bindRequestDetail.
                    intent.putExtra("host_id", hostId);
                    intent.putExtra("user_id",hosterUserId);
                    intent.setClass(ActivityInvitationBooking.this, ActivityHostDetail.class);
                    startActivity(intent);
                }
            }
			break;
		case R.id.iv_chat:
            if (!ProgramHelper.getProgramController().checkLoginRequired(true)){
                if(requestDetail.hoster_user_show_hide != null && !"".equals(requestDetail.hoster_user_show_hide) && requestDetail.hoster_user_show_hide.equals("0")){
			// Chat needs both visibility flags to be "0" and a non-empty hosterUserId.
			if (requestDetail.hoster_show_hide.equals("0")) {
				if (hosterUserId != null && !"".equals(hosterUserId)) {
                    ChatStarter.startChat(this, hosterUserId, getProfile());
				}
			}
                }
            }
            break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the bill's fields into members that the click handlers read, fills every view, and
	 * builds the timeline list. Runs only on the server path; messageInfos is a copy of
	 * detailInfo.bill_message.
	 */
	private void bindRequestDetail(RequestDetailBean.RequestDetailInfo detailInfo,ArrayList<RequestDetailBean.MessageInfo> messageInfos) {
        billStatus = detailInfo.bill_status;
		billServices = detailInfo.bill_services;
		billId = detailInfo.id;
		hostId = detailInfo.host_id;
		hosterUserId =detailInfo.hoster_user_id;
		travelId = detailInfo.travel_id;
		travelerUserId =detailInfo.traveler_user_id;
		hosterFirstName = detailInfo.hoster_first_name;
		hosterLastName = detailInfo.hoster_last_name;
		hosterUserCountry = detailInfo.hoster_user_country;
		hosterCountry = detailInfo.hoster_country;
		hosterCity = detailInfo.hoster_city;
		hosterAvatarUrl = detailInfo.hoster_avartar_url;
		hostServices = detailInfo.host_services;
		hosterLastOnline = detailInfo.hoster_last_online;
		guestCount = detailInfo.guest_count;
		goingToCountry = detailInfo.going_to_country;
		goingToCity = detailInfo.going_to_city;
		billTypes = detailInfo.bill_types;
		billAccommodation = detailInfo.bill_accommodation;
		arrivalDate = detailInfo.arrival_date;
		departureDate = detailInfo.departure_date;
		billFavourites = detailInfo.bill_favourates;
		nameText.setText(DisplayFormatter.joinNames(hosterFirstName, hosterLastName));

		// The last message is captured before filtering. Example: for messages A, B, C where C is
		// removed, two remain, so lastMessage becomes C's text.
		RequestDetailBean.MessageInfo lastMessageInfo = messageInfos.size() > 0 ? messageInfos.get(messageInfos.size()-1) : null;
		if (messageInfos!=null && messageInfos.size()>0){
            DisplayFormatter.removeCancelledItems(messageInfos);
			firstMessage = messageInfos.get(0).bill_message;
			if (messageInfos.size()>1){
				lastMessage = lastMessageInfo.bill_message;
			}else {
				lastMessage = "";
			}
		}else {
			firstMessage = "";
			lastMessage = "";
		}

        address = detailInfo.address;
        phone = detailInfo.phone;
        // The label and the address-view icon are set from the shared location and the typed
        // address together.
        DisplayFormatter.setLocationLabel(detailInfo.shared_location, detailInfo.address, addressText, addrViewImage);

        telText.setText(detailInfo.phone);
        // The access level picks the avatar and flag. For 8 and 4, a fixed icon is shown with the
        // default flag. For 2, the group avatar is shown with the country flag. For 1, the real
        // avatar is shown with the country flag. Any other value leaves the previous images.
        int intUserLevel = PermissionChecker.computeAccessLevel(detailInfo.hoster_user_show_hide,detailInfo.hoster_user_restrictions,detailInfo.hoster_user_profiletype,detailInfo.hoster_user_susp,detailInfo.hoster_user_suspsrv);
        if (intUserLevel==8){
            headImage.setImageResource(R.drawable.ic_user_dele);
            flagImage.setImageResource(R.drawable.ic_flag_default);
        }else if(intUserLevel==4){
            headImage.setImageResource(R.drawable.ic_user_avatar_banned);
            flagImage.setImageResource(R.drawable.ic_flag_default);
        }else if(intUserLevel==2) {
            loadCountryFlag(detailInfo.hoster_user_country);
            headImage.setImageResource(R.drawable.avatar_group);
        }else if (intUserLevel==1){
            loadCountryFlag(detailInfo.hoster_user_country);

            // The url is stored as headImage's tag so loadHeadImage's posted updates can check it.
            // With an empty url no tag is set here, so unless an earlier bind left one, those
            // updates return early.
            String headUrl = detailInfo.hoster_avartar_url;
            if (headUrl != null && !"".equals(headUrl)){
                headImage.setTag(headUrl);
                loadHeadImage(headUrl);
            }else {
                loadHeadImage(headUrl);
            }
        }

                // Services containing "1" show the contact block and its divider. For example,
                // "1,3" shows it and "2,3" hides it. Null or empty services leave visibility as it
                // was.
                if (billServices != null && !"".equals(billServices)){
                    if(billServices.contains("1")){//包含1是显示
                        showLayout.setVisibility(View.VISIBLE);
                        telAddressView.setVisibility(View.VISIBLE);
                    }else {//不包含1的是不显示
                        showLayout.setVisibility(View.GONE);
                        telAddressView.setVisibility(View.GONE);
                    }
                }

        if (hostServices != null && !"".equals(hostServices)) {
            // The hoster's offered services draw role icons into serviceLayout; the bill's own
            // services are drawn into serviceContentLayout further down.
            DisplayFormatter.showRoleIcons(serviceLayout, hostServices);

        }

        DisplayFormatter.setGenderView( detailInfo.hoster_gender,
                detailInfo.hoster_birthday,
                parentLayout,
                genderIcon,
                ageText);

        DisplayFormatter.setCityText(hosterCountry, hosterCity, areaText);
        DisplayFormatter.setStarBadge(trustImage, detailInfo.hoster_user_is_vip, detailInfo.hoster_auth_flag);

        setTextOrBlank(DateFormatter.formatDate(hosterLastOnline), onlineTimeText);
        DisplayFormatter.showRoleIcons(serviceContentLayout, detailInfo.bill_services);
        DisplayFormatter.setCityText(goingToCountry, goingToCity, comingToText);
		// A guest count of "0", empty or null shows the "not sure" string.
		if (guestCount != null && !"".equals(guestCount) && !"0".equals(guestCount)){

            guestCountText.setText(guestCount);
		}else {
			guestCountText.setText(ContextHelper.getContextString(R.string.no_sure));
		}

        UiHelper.applyFlagList(billFavourites,allowPetImage,allowKidImage,allowSmokeImage);
        // Bill types become the sleep-place labels; a null or empty result clears the text.
        String sleepTypeLabels=DisplayFormatter.getSleepTypeLabels(billTypes);
		if (sleepTypeLabels != null && !"".equals(sleepTypeLabels)){
            locationDetailText.setText(sleepTypeLabels);
		}else{
            locationDetailText.setText("");
		}

        setShareText(billAccommodation);
		setTextOrBlank(DateFormatter.formatDateForUser(getProfile(), arrivalDate), arrivalTimeText);

        // The stay length needs both dates. A formatNights result of "0" or "1" takes the singular
        // word, anything else the plural; a null or empty result leaves the text unchanged.
        if ("".equals(departureDate) || null == departureDate || "".equals(arrivalDate) || null == arrivalDate) {
            stayTimeText.setText("");
        }else {
            String dateString = DateFormatter.formatNights(departureDate,arrivalDate);
            if (dateString !=null && !"".equals(dateString)){
                if (dateString.equals("1") || "0".equals(dateString)){
                    stayTimeText.setText(dateString+ " " + ProgramHelper.getString(R.string.night));
                }else {
                    stayTimeText.setText(dateString+ " " + ProgramHelper.getString(R.string.nights));
                }
            }
        }

		setTextOrEmpty(firstMessage, manageMessageText);

        // Status drives the action bar. "0" only hides showView. "1" shows the finish and cancel
        // actions. "-1", "-2" and "-3" hide all actions and show showView. "4" and "5" may show
        // the review action.
        if ("0".equals(billStatus)){
            showView.setVisibility(View.GONE);
		}else if ("1".equals(billStatus)){
            bottomLayout.setVisibility(View.VISIBLE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.GONE);
        }else if ("-1".equals(billStatus)){
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
        } else if ("-2".equals(billStatus)){
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
        }else if ("-3".equals(billStatus)){
            showView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            reviewText.setVisibility(View.GONE);
		}else if ("4".equals(billStatus)){
            showView.setVisibility(View.GONE);
			// lastUserId comes from fetchRequestDetail's scan of the newest non-"7" message.
			if (!lastUserId.equals(DisplayFormatter.getUserId(getProfile()))) {// the latest message was not sent by the current user
				bottomLayout.setVisibility(View.VISIBLE);
			}else {
				bottomLayout.setVisibility(View.GONE);
                if ("0".equals(detailInfo.is_review)){
                    reviewText.setVisibility(View.VISIBLE);
                }else{
                    reviewText.setVisibility(View.GONE);
				}
			}
		}else if ("5".equals(billStatus)){
            bottomLayout.setVisibility(View.GONE);
            showView.setVisibility(View.VISIBLE);
            if ("0".equals(detailInfo.is_review)){
                reviewText.setVisibility(View.VISIBLE);
            }else{
                reviewText.setVisibility(View.GONE);
			}
		}
		ArrayList<ReviewBeen> reviewbeans = null;
		// Reviews are copied into ReviewBeen objects only when at least one exists; otherwise
		// reviewbeans stays null and no review rows are added.
		if (detailInfo.review_message!= null && detailInfo.review_message.size()>0) {
			reviewbeans= new ArrayList<ReviewBeen>();
			for (int i = 0; i < detailInfo.review_message.size(); i++) {
                RequestDetailBean.ReviewInfo info = detailInfo.review_message.get(i);
				ReviewBeen def = new ReviewBeen(info.id,info.bill_id,info.user_id,info.date_time,info.review_message,info.by_user_id,info.review_read,info.review_rating);
				reviewbeans.add(def);
			}
		}
		if (detailInfo!=null){
			ArrayList<BookingWaterBeen> beens= new ArrayList<BookingWaterBeen>();
			if (detailInfo.bill_message!=null && detailInfo.bill_message.size()>0){
				beens = new ArrayList<BookingWaterBeen>();
				ArrayList<RequestDetailBean.MessageInfo> billMessages = detailInfo.bill_message;
				for (int i = 0; i < billMessages.size(); i++) {//利用循环拿到了所有的入帐款流水数据
					// A message is attributed to the traveler when its user_id equals
					// traveler_user_id, and to the hoster otherwise. The row carries that side's
					// visibility flags, avatar, role string and country.
					if (!billMessages.get(i).user_id.equals(detailInfo.traveler_user_id)){
                        beens.add(new BookingWaterBeen(detailInfo.hoster_user_show_hide,detailInfo.hoster_user_restrictions,detailInfo.hoster_user_profiletype,detailInfo.hoster_user_susp,detailInfo.hoster_user_suspsrv,detailInfo.bill_message.get(i).bill_op,detailInfo.hoster_avartar_url,hosterRole,detailInfo.bill_message.get(i).date_time,detailInfo.bill_message.get(i).bill_message,detailInfo.hoster_user_country,"",detailInfo.bill_message.get(i).bill_message_enum));
					}else{
						beens.add(new BookingWaterBeen(detailInfo.traveler_show_hide,detailInfo.traveler_user_restrictions,detailInfo.traveler_user_profiletype,detailInfo.traveler_user_susp,detailInfo.traveler_user_suspsrv,detailInfo.bill_message.get(i).bill_op,detailInfo.traveler_avartar_url,travelerRole,detailInfo.bill_message.get(i).date_time,detailInfo.bill_message.get(i).bill_message,detailInfo.traveler_user_country,"",detailInfo.bill_message.get(i).bill_message_enum));
					}
				}
			}


			// Reviews join the timeline with bill_op "3" and an empty enum, each attributed by
			// comparing its user id with the traveler's. Only lists of exactly one or two reviews
			// add rows.
			if (reviewbeans!= null){
				if (reviewbeans.size()==1){
					if (reviewbeans.get(0).getUser_id().equals(detailInfo.traveler_user_id)){
                        beens.add(new BookingWaterBeen(detailInfo.traveler_show_hide,detailInfo.traveler_user_restrictions,detailInfo.traveler_user_profiletype,detailInfo.traveler_user_susp,detailInfo.traveler_user_suspsrv,"3",detailInfo.traveler_avartar_url,travelerRole,reviewbeans.get(0).date_time,reviewbeans.get(0).review_message,detailInfo.traveler_user_country,"",""));
					}else{
                        beens.add(new BookingWaterBeen(detailInfo.hoster_user_show_hide,detailInfo.hoster_user_restrictions,detailInfo.hoster_user_profiletype,detailInfo.hoster_user_susp,detailInfo.hoster_user_suspsrv,"3",detailInfo.hoster_avartar_url,hosterRole,reviewbeans.get(0).date_time,reviewbeans.get(0).review_message,detailInfo.hoster_user_country,"",""));
					}
				}else if (reviewbeans.size()==2){
					if (reviewbeans.get(0).getUser_id().equals(detailInfo.traveler_user_id)){
                        beens.add(new BookingWaterBeen(detailInfo.traveler_show_hide,detailInfo.traveler_user_restrictions,detailInfo.traveler_user_profiletype,detailInfo.traveler_user_susp,detailInfo.traveler_user_suspsrv,"3",detailInfo.traveler_avartar_url,travelerRole,reviewbeans.get(0).date_time,reviewbeans.get(0).review_message,detailInfo.traveler_user_country,"",""));
					}else{
                        beens.add(new BookingWaterBeen(detailInfo.hoster_user_show_hide,detailInfo.hoster_user_restrictions,detailInfo.hoster_user_profiletype,detailInfo.hoster_user_susp,detailInfo.hoster_user_suspsrv,"3",detailInfo.hoster_avartar_url,hosterRole,reviewbeans.get(0).date_time,reviewbeans.get(0).review_message,detailInfo.hoster_user_country,"",""));
					}
					if (reviewbeans.get(1).getUser_id().equals(detailInfo.traveler_user_id)){
                        beens.add(new BookingWaterBeen(detailInfo.traveler_show_hide,detailInfo.traveler_user_restrictions,detailInfo.traveler_user_profiletype,detailInfo.traveler_user_susp,detailInfo.traveler_user_suspsrv,"3",detailInfo.traveler_avartar_url,travelerRole,reviewbeans.get(1).date_time,reviewbeans.get(1).review_message,detailInfo.traveler_user_country,"",""));
					}else{
                        beens.add(new BookingWaterBeen(detailInfo.hoster_user_show_hide,detailInfo.hoster_user_restrictions,detailInfo.hoster_user_profiletype,detailInfo.hoster_user_susp,detailInfo.hoster_user_suspsrv,"3",detailInfo.hoster_avartar_url,hosterRole,reviewbeans.get(1).date_time,reviewbeans.get(1).review_message,detailInfo.hoster_user_country,"",""));
					}
				}
			}

			// Messages and reviews are merged, then ordered with BookingDateComparator before
			// display.
			Collections.sort(beens, new BookingDateComparator());
			AdapterBookingWater adapter = new AdapterBookingWater(getProfile(),beens, ActivityInvitationBooking.this,"2",ActivityInvitationBooking.this);
			// Archived bills put the adapter into "pigeonhole" mode.
			if (tag !=null && tag.equals("manage_tag_pigeonhole")){
				adapter.setMode("pigeonhole");
			}
			bookingWaterListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// The height is fixed after the adapter is set, because it is measured from the
			// adapter's rows.
			fitListViewHeight(bookingWaterListView);

        }

        //Subsidy logic
        if (null != tag && tag.equals("manage_tag_book")){
            if (isSubsidyEnabled(detailInfo.is_use_subsidy, billStatus)) {
                welfareView.setPanelVisible(true);
                // UserDetails carries bill values under unrelated setter names. car_subsidy goes
                // under avatar, food_subsidy under email, is_use_subsidy under nickname,
                // subsidy_status under phone, the bill id under city, the mapped locale under
                // country, the traveler id under address, the auth flags under birthday and
                // postcode, the status under language, and going_to_country under bio.
                UserDetails details = new UserDetails();
                details.setAvatar(detailInfo.car_subsidy);
                details.setEmail(detailInfo.food_subsidy);
                details.setNickname(detailInfo.is_use_subsidy);
                details.setPhone(detailInfo.subsidy_status);

                String languageName = AppLanguageHelper.getUserLanguage(getProfile());
                details.setCity(billIdParam);
                // The user's app language is mapped to a locale code before it is stored as the
                // country.
                String area = DisplayFormatter.mapLocaleCode(languageName);
                details.setCountry(area);

                details.setAddress(detailInfo.traveler_user_id);

                details.setBirthday(detailInfo.traveler_auth_flag);
                details.setPostcode(detailInfo.hoster_auth_flag);
                details.setLanguage(detailInfo.bill_status);
                details.setAge(2);
                details.setBio(detailInfo.going_to_country);

                welfareView.showSubsidy("car", details);
            } else {
                welfareView.setPanelVisible(false);
            }
        } else {
            welfareView.setPanelVisible(false);
        }

        // The scroll is posted so it runs after the resized list is laid out; otherwise the view
        // could keep an old scroll offset.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

        // A long press on the message area hands manageMessageText to ChatStarter when it has
        // text. Returning false leaves the event unconsumed.
        messageParentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (manageMessageText.getText() != null && !"".equals(manageMessageText.getText())){
                    new ChatStarter(ActivityInvitationBooking.this, getProfile(), manageMessageText);
                }
                return false;
            }
        });

        // The address label gets the same long-press handling as the message area, using
        // addressText.
        addressText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (addressText.getText() != null && !"".equals(addressText.getText())) {
                    new ChatStarter(ActivityInvitationBooking.this, getProfile(), addressText);
                }
                return false;
            }
        });
	}

    private boolean isSubsidyEnabled(String subsidyEnabled, String state) {
        // Returns true only for exactly "1"; null or any other value hides the panel.
        return subsidyEnabled != null && subsidyEnabled.equals("1");
    }

    /**
     * Measures every row at screen width and sets the list's height to the rows' total plus one
     * divider between each pair of rows. Example: three 100-pixel rows with 2-pixel dividers give
     * 300 + 2 × 2 = 304.
     */
    public static void fitListViewHeight(ListView listView){
        ListAdapter adapter = listView.getAdapter();
        if (listView==null || adapter ==null){
            return;
        }
        int height = 0;
        for (int i=0;i<adapter.getCount();i++){
            View view = adapter.getView(i,null,listView);
            // The row width spec is the screen width in EXACTLY mode, so wrapped text measures at
            // full width.
            int width = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(ProgramHelper.getAppContext()),View.MeasureSpec.EXACTLY);
            int expandSpec = View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.UNSPECIFIED);
            view.measure(width,expandSpec);
            height += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listView.getDividerHeight()*(adapter.getCount()-1)+height;
        listView.setLayoutParams(params);
        // requestLayout makes the enclosing scroll view lay out again with the new height.
        listView.requestLayout();
    }

    /**
     * Fills the views from the locally cached bill. billStatus, billId, hosterUserId and hostId
     * are not set here; only bindRequestDetail sets them. onResume sets requestDetail from the copy.
     */
    private void bindCachedRequest(InviteRequest request) {
        if (request != null) {
            // Mirrors bindRequestDetail but reads the InviteRequest getters; lastUserId and the
            // subsidy panel are not touched here.
            nameText.setText(DisplayFormatter.joinNames(request.getHosterFirstName(), request.getHosterLastName()));
            if (request.getBillMessages()!=null&&request.getBillMessages().size()>0){
                List<BillLog> messageInfos = new ArrayList<BillLog>();
                messageInfos.addAll(request.getBillMessages());
                DisplayFormatter.removeCancelledItems(messageInfos);
                firstMessage = messageInfos.get(0).getBillMessage();
                // Here the last message is taken after filtering, from the remaining list.
                if (messageInfos.size()>1){
                    int lastPos = messageInfos.size() - 1;
                    lastMessage = messageInfos.get(lastPos).getBillMessage();
                }else {
                    lastMessage = "";
                }
            }else {
                firstMessage = "";
                lastMessage = "";
            }

            address = request.getAddress();
            phone = request.getPhone();
            DisplayFormatter.setLocationLabel(request.getSharedLocation(), request.getAddress(), addressText, addrViewImage);

            telText.setText(request.getPhone());

            int intUserLevel = PermissionChecker.computeAccessLevel(request.getHosterUserShowHide(), request.getHosterUserRestrictions(), request.getHosterUserProfileType(), request.getHosterUserSusp(), request.getHosterUserSuspSrv());
            if (intUserLevel == 8) {
                headImage.setImageResource(R.drawable.ic_user_dele);
                flagImage.setImageResource(R.drawable.ic_flag_default);
            } else if (intUserLevel == 4) {
                headImage.setImageResource(R.drawable.ic_user_avatar_banned);
                flagImage.setImageResource(R.drawable.ic_flag_default);
            } else if (intUserLevel == 2) {
                loadCountryFlag(request.getHosterUserCountry());
                headImage.setImageResource(R.drawable.avatar_group);
            } else if (intUserLevel == 1) {
                loadCountryFlag(request.getHosterUserCountry());
                String headUrl = request.getHosterAvatarUrl();
                if (headUrl != null && !"".equals(headUrl)) {
                    headImage.setTag(headUrl);
                    loadHeadImage(headUrl);
                } else {
                    loadHeadImage(headUrl);
                }
            }

            if (request.getBillServices()!= null && !"".equals(request.getBillServices())){
                // Only showLayout follows the "1" rule here; telAddressView keeps its current
                // visibility.
                if(request.getBillServices().contains("1")){//包含1是显示
                    showLayout.setVisibility(View.VISIBLE);
                }else {//不包含1的是不显示
                    showLayout.setVisibility(View.GONE);
                }
            }

            if (request.getHostServices()!=null && !"".equals(request.getHostServices())){
                DisplayFormatter.showRoleIcons(serviceLayout, request.getHostServices());
            }

            DisplayFormatter.setGenderView( request.getHosterGender(),
                    request.getHosterBirthday(),
                    parentLayout,
                    genderIcon,
                    ageText);

            DisplayFormatter.setCityText(request.getHosterCountry(), request.getHosterCity(), areaText);

            DisplayFormatter.setStarBadge(trustImage, request.getHosterUserIsVip(), request.getHosterAuthFlag());

            setTextOrBlank(DateFormatter.formatDate(request.getHosterLastOnline()), onlineTimeText);

            DisplayFormatter.showRoleIcons(serviceContentLayout, request.getBillServices());

            DisplayFormatter.setCityText(request.getGoingToCountry(), request.getGoingToCity(), comingToText);

            if (request.getGuestCount() != null && !"".equals(request.getGuestCount()) && !"0".equals(request.getGuestCount())){

                guestCountText.setText(request.getGuestCount());
            }else {
                guestCountText.setText(ContextHelper.getContextString(R.string.no_sure));
            }

            UiHelper.applyFlagList(request.getBillFavourites(), allowPetImage, allowKidImage, allowSmokeImage);
            String sleepTypeLabels = DisplayFormatter.getSleepTypeLabels(request.getBillTypes());
            if (sleepTypeLabels != null && !"".equals(sleepTypeLabels)) {
                locationDetailText.setText(sleepTypeLabels);
            }else{
                locationDetailText.setText("");
            }

            setShareText(request.getBillAccommodation());

            setTextOrBlank(DateFormatter.formatDateForUser(getProfile(), request.getArrivalDate()), arrivalTimeText);

            if ("".equals(request.getDepartureDate()) || null == request.getDepartureDate() || "".equals(request.getArrivalDate()) || null == request.getArrivalDate()) {
                stayTimeText.setText("");
            }else {
                String dateString = DateFormatter.formatNights(request.getDepartureDate(),request.getArrivalDate());
                if (dateString !=null && !"".equals(dateString)){
                    if (dateString.equals("1") || "0".equals(dateString)){
                        stayTimeText.setText(dateString+ " " + ProgramHelper.getString(R.string.night));
                    }else {
                        stayTimeText.setText(dateString+ " " + ProgramHelper.getString(R.string.nights));
                    }
                }
            }

            setTextOrEmpty(firstMessage, manageMessageText);

            // The status mapping matches bindRequestDetail for "0" through "-3". For "4" and "5",
            // this path always shows the review action and hides showView.
            if ("0".equals(request.getBillStatus())){
                showView.setVisibility(View.GONE);
            }else if ("1".equals(request.getBillStatus())){
                bottomLayout.setVisibility(View.VISIBLE);
                reviewText.setVisibility(View.GONE);
                showView.setVisibility(View.GONE);
            }else if ("-1".equals(request.getBillStatus())){
                bottomLayout.setVisibility(View.GONE);
                reviewText.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);
            } else if ("-2".equals(request.getBillStatus())){
                bottomLayout.setVisibility(View.GONE);
                reviewText.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);
            } else if ("-3".equals(request.getBillStatus())){
                bottomLayout.setVisibility(View.GONE);
                reviewText.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);
            }else if ("4".equals(request.getBillStatus())){
                bottomLayout.setVisibility(View.GONE);
                reviewText.setVisibility(View.VISIBLE);
                showView.setVisibility(View.GONE);
            }else if ("5".equals(request.getBillStatus())){
                bottomLayout.setVisibility(View.GONE);
                reviewText.setVisibility(View.VISIBLE);
                showView.setVisibility(View.GONE);
            }

            //如果评论过了
            if (request.getIsReview() != null && !"".equals(request.getIsReview()) && !"0".equals(request.getIsReview())){
                reviewText.setBackgroundColor(Color.rgb(180,181,181));
                reviewText.setTextColor(Color.rgb(255,255,255));
            }

            ArrayList<ReviewBeen> reviewbeans = null;
            if (request.getReviewMessages()!= null && request.getReviewMessages().size()>0) {
                reviewbeans= new ArrayList<ReviewBeen>();
                for (int i = 0; i < request.getReviewMessages().size(); i++) {
                    ReviewRecord info = request.getReviewMessages().get(i);
                    ReviewBeen def = new ReviewBeen(info.getId(),info.getBillId(),info.getUserId(),info.getDateTime(),info.getReviewMessage(),info.getByUserId(),info.getReviewRead(),info.getReviewRating());
                    reviewbeans.add(def);
                }
            }
            // The timeline is built the same way as in bindRequestDetail, but the adapter is never
            // put in pigeonhole mode.
            if (request!=null){
                ArrayList<BookingWaterBeen> beens= new ArrayList<BookingWaterBeen>();
                if (request.getBillMessages()!=null && request.getBillMessages().size()>0){
                    List<BillLog> billMessages = request.getBillMessages();
                    for (int i = 0; i < billMessages.size(); i++) {//利用循环拿到了所有的入帐款流水数据
                        if (!billMessages.get(i).getUserId().equals(request.getTravelerUserId())){
                            beens.add(new BookingWaterBeen(request.getHosterUserShowHide(),request.getHosterUserRestrictions(),request.getHosterUserProfileType(),request.getHosterUserSusp(),request.getHosterUserSuspSrv(),request.getBillMessages().get(i).getBillOp(),request.getHosterAvatarUrl(),hosterRole,request.getBillMessages().get(i).getDateTime(),request.getBillMessages().get(i).getBillMessage(),request.getHosterUserCountry(),"",request.getBillMessages().get(i).getBillMessageEnum()));
                        }else{
                            beens.add(new BookingWaterBeen(request.getTravelerUserShowHide(),request.getTravelerUserRestrictions(),request.getTravelerUserProfileType(),request.getTravelerUserSusp(),request.getTravelerUserSuspSrv(),request.getBillMessages().get(i).getBillOp(),request.getTravelerAvatarUrl(),travelerRole,request.getBillMessages().get(i).getDateTime(),request.getBillMessages().get(i).getBillMessage(),request.getTravelerUserCountry(),"",request.getBillMessages().get(i).getBillMessageEnum()));
                        }
                    }
                }
                if (reviewbeans!= null){
                    if (reviewbeans.size()==1){
                        if (reviewbeans.get(0).getUser_id().equals(request.getTravelerUserId())){
                            beens.add(new BookingWaterBeen(request.getTravelerUserShowHide(),request.getTravelerUserRestrictions(),request.getTravelerUserProfileType(),request.getTravelerUserSusp(),request.getTravelerUserSuspSrv(),"3",request.getTravelerAvatarUrl(),travelerRole,reviewbeans.get(0).date_time,reviewbeans.get(0).review_message,request.getTravelerUserCountry(),"",""));
                        }else{
                            beens.add(new BookingWaterBeen(request.getHosterUserShowHide(),request.getHosterUserRestrictions(),request.getHosterUserProfileType(),request.getHosterUserSusp(),request.getHosterUserSuspSrv(),"3",request.getHosterAvatarUrl(),hosterRole,reviewbeans.get(0).date_time,reviewbeans.get(0).review_message,request.getHosterUserCountry(),"",""));
                        }
                    }else if (reviewbeans.size()==2){
                        if (reviewbeans.get(0).getUser_id().equals(request.getTravelerUserId())){
                            beens.add(new BookingWaterBeen(request.getTravelerUserShowHide(),request.getTravelerUserRestrictions(),request.getTravelerUserProfileType(),request.getTravelerUserSusp(),request.getTravelerUserSuspSrv(),"3",request.getTravelerAvatarUrl(),travelerRole,reviewbeans.get(0).date_time,reviewbeans.get(0).review_message,request.getTravelerUserCountry(),"",""));
                        }else{
                            beens.add(new BookingWaterBeen(request.getHosterUserShowHide(),request.getHosterUserRestrictions(),request.getHosterUserProfileType(),request.getHosterUserSusp(),request.getHosterUserSuspSrv(),"3",request.getHosterAvatarUrl(),hosterRole,reviewbeans.get(0).date_time,reviewbeans.get(0).review_message,request.getHosterUserCountry(),"",""));
                        }
                        if (reviewbeans.get(1).getUser_id().equals(request.getTravelerUserId())){
                            beens.add(new BookingWaterBeen(request.getTravelerUserShowHide(),request.getTravelerUserRestrictions(),request.getTravelerUserProfileType(),request.getTravelerUserSusp(),request.getTravelerUserSuspSrv(),"3",request.getTravelerAvatarUrl(),travelerRole,reviewbeans.get(1).date_time,reviewbeans.get(1).review_message,request.getTravelerUserCountry(),"",""));
                        }else{
                            beens.add(new BookingWaterBeen(request.getHosterUserShowHide(),request.getHosterUserRestrictions(),request.getHosterUserProfileType(),request.getHosterUserSusp(),request.getHosterUserSuspSrv(),"3",request.getHosterAvatarUrl(),hosterRole,reviewbeans.get(1).date_time,reviewbeans.get(1).review_message,request.getHosterUserCountry(),"",""));
                        }
                    }
                }
                Collections.sort(beens, new BookingDateComparator());
                AdapterBookingWater adapter = new AdapterBookingWater(getProfile(),beens, ActivityInvitationBooking.this,"2",ActivityInvitationBooking.this);
                bookingWaterListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                ActivityInvitationBooking.fitListViewHeight(bookingWaterListView);
            }
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Requests the avatar two ways: a listener for a later load and getDrawable for one already at
     * hand. Both post to handler and apply the bitmap only if headImage's tag still equals url, so
     * a bitmap for an older url is dropped.
     */
    public void loadHeadImage(final String url){
        AvatarLoader imageLoader = new AvatarLoader(url);
        imageLoader.loadIcon(new IconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable bitmap) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Need to track headImage.getTag() to prevent loading incorrect pictures
                        if (null == headImage.getTag() || !url.equals(headImage.getTag()))
                            return;
                        headImage.setImageBitmap(bitmap.getBitmap());
                    }
                });
            }
        });

        final BitmapDrawable bitmapDrawable = imageLoader.getDrawable();
        if (bitmapDrawable!=null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Need to track headImage.getTag() to prevent loading incorrect pictures
                    if (null == headImage.getTag() || !url.equals(headImage.getTag()))
                        return;
                    headImage.setImageBitmap(bitmapDrawable.getBitmap());
                }
            });
        }else {
            // With no drawable at hand, the default picture shows now; the listener may still
            // replace it later.
            headImage.setImageResource(R.drawable.default_male);
        }
    }

    private void loadCountryFlag(String area){
        // With no profile container the flag is left as it was; an unknown area shows the default
        // flag.
        ProfileContainer container = SessionManager.getApi();
        if(container== null || container.getProfile() == null){
            return;
        }
        final CountryEntry entry = container.getProfile().getCities().getLanguageItem(area);
        if (entry == null){
            flagImage.setImageResource(R.drawable.ic_flag_default);
            return;
        }

        final CountryItem countryItem = new CountryItem(container.getProfile(), entry);
        final AvatarIconListener listener = new AvatarIconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable flag) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Need to track flagImage.getTag() to prevent loading incorrect pictures
                        if (null == flagImage.getTag() || !countryItem.getCode().equals(flagImage.getTag()))
                            return;
                        flagImage.setImageBitmap(flag.getBitmap());
                    }
                });
            }
        };

        // The tag is set before the listener is added and before getFlag, so any posted update can
        // match the country code.
        flagImage.setTag(countryItem.getCode());
        countryItem.addListener(listener);

        final BitmapDrawable flag = countryItem.getFlag();
        if (flag != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Need to track flagImage.getTag() to prevent loading incorrect pictures
                    if (null == flagImage.getTag() || !countryItem.getCode().equals(flagImage.getTag()))
                        return;
                    flagImage.setImageBitmap(flag.getBitmap());
                }
            });
        }
    }

    /**
     * "1" in the accommodation string adds the shared label and "2" adds the private-space label;
     * "1,2" shows both joined by a comma. Both labels are fields that are never cleared, so a
     * label set by an earlier call stays in later text. Null or empty input shows "not sure".
     */
    private void setShareText(String shareText1){
		if (shareText1 != null && !"".equals(shareText1)){
			if (shareText1.contains("1")){
				sharedLabel = ProgramHelper.getString(R.string.pop_shared);
			}
			if (shareText1.contains("2")){
				privateSpaceLabel = ProgramHelper.getString(R.string.private_room_space);
			}
			if (sharedLabel != null && !"".equals(sharedLabel) && privateSpaceLabel != null && !"".equals(privateSpaceLabel)){
				shareText.setText(sharedLabel+","+privateSpaceLabel);
			}else if (sharedLabel != null && !"".equals(sharedLabel)){
				shareText.setText(sharedLabel);
			}else if (privateSpaceLabel != null && !"".equals(privateSpaceLabel)){
				shareText.setText(privateSpaceLabel);
			}
		}else{
			shareText.setText(ProgramHelper.getString(R.string.no_sure));
		}
	}
	
	/**
	 * Null or "" becomes an empty label; any other string is shown as given.
	 */
	private void setTextOrBlank(String str,TextView text){
		if ("".equals(str) || null == str){
		text.setText("");
		}else{
			text.setText(str);
		}
	}
	
	/**
	 * Same result as setTextOrBlank: null or "" clears the label, and other text is shown.
	 */
	private void setTextOrEmpty(String str,TextView text){
		if (null != str && !"".equals(str)){
		text.setText(str);
		}else{
			text.setText("");
		}
	}
	
	/**
	 * Posts TravelerHandleRequest for billId with the given operation; showConfirmDialog passes 4.
	 * billId comes from bindRequestDetail.
	 */
	private void handleTravelerRequest(int op){
		String signature = DisplayFormatter.buildSignature(getProfile(), "TravelerHandleRequest");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (null != AppUtils.getSessionId(this) && !"".equals(AppUtils.getSessionId(this))){
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		
		UploadRequest s = HttpClientManager.url(AppUtils.getApiBaseUrl())
				.cancel(this)
				.addParam("signature", signature)
				.addParam("action", "TravelerHandleRequest")
				.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
				.addParam("TravelBillId", billId)
				.addParam("operation", String.valueOf(op));

		s.setRequestMode(RequestMode.DEFAULT)
				.enqueue(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
					@Override
					public void onResponse(boolean isFromCache, RequestHandlerBean rawResp, Request request, Response response) {
						if (null != response && response.isSuccessful() && null != rawResp && null != rawResp.list) {
							// The analytics event is logged whenever the reply holds a list,
							// before its status is checked.
							AnalyticsTracker.logEvent("Finish Invite");
							ArrayList<RequestHandlerBean.BillStatusInfo> statusInfos = rawResp.list;
							if (statusInfos.size() > 0) {
								RequestHandlerBean.BillStatusInfo info = statusInfos.get(0);
								// A returned status of "4" or "5" counts as finished: the actions
								// are swapped for the review button and the bill is fetched again.
								// Any other status shows the failure toast.
								if ("4".equals(info.bill_status) || "5".equals(info.bill_status)){
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.finished_booking), Toast.LENGTH_SHORT).show();
									bottomLayout.setVisibility(View.GONE);
                                    reviewText.setVisibility(View.VISIBLE);
                                    fetchRequestDetail();
            							}else{
            								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
            							}
                                    }
                                }
                            }
                        });
	}
	
	/**
	 * Sends the same TravelerHandleRequest action as handleTravelerRequest; handleCancelAction
	 * passes -3.
	 */
	private void cancelTravelerRequest(int op){
		String signature = DisplayFormatter.buildSignature(getProfile(), "TravelerHandleRequest");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (null != AppUtils.getSessionId(this) && !"".equals(AppUtils.getSessionId(this))){
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		UploadRequest s = HttpClientManager.url(AppUtils.getApiBaseUrl())
				.cancel(this)
				.addParam("signature", signature)
				.addParam("action", "TravelerHandleRequest")
				.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
				.addParam("TravelBillId", billId)
				.addParam("operation", String.valueOf(op));

		s.setRequestMode(RequestMode.DEFAULT)
				.enqueue(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
					@Override
					public void onResponse(boolean isFromCache, RequestHandlerBean rawResp, Request request, Response response) {
						if (null != response && response.isSuccessful() && null != rawResp && null != rawResp.list) {
							AnalyticsTracker.logEvent("Cancel Request");
							ArrayList<RequestHandlerBean.BillStatusInfo> statusInfos = rawResp.list;
							if (statusInfos.size() > 0) {
								RequestHandlerBean.BillStatusInfo info = statusInfos.get(0);
								// A returned status of "-3" or "-1" counts as cancelled. Any other
								// status, or an empty list, changes nothing on screen.
								if ("-3".equals(info.bill_status) || "-1".equals(info.bill_status)){
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_cancelled), Toast.LENGTH_SHORT).show();
									bottomLayout.setVisibility(View.GONE);
                                    reviewText.setVisibility(View.GONE);
                                    // The apply button is hidden only when the panel controller
                                    // exists.
                                    if (welfareView != null) {
                                        welfareView.hideApplyButton();
                                    }
                                }
                            }
                        }
                    }
                });
                    }

    private void handleCancelAction(String bill_status){
        // Null or empty status does nothing.
        if ("".equals(bill_status) || null == bill_status) {
            return;
        }else{
            // A pending bill ("0") is cancelled directly with -3. An accepted or status-"4" bill
            // opens ActivityCancelChoices with this bill's id. Any other status shows a toast.
            if (bill_status.equals("0")){
                pendingOperation=-3;
                cancelTravelerRequest(pendingOperation);//取消
            }else if (bill_status.equals("1")||bill_status.equals("4")){
                ActivityCancelChoices.start(context, 1,RoleTypes.Role.TRAVEL.value,billId,2);
            }else{
                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.status_not_complete), Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Builds and shows the confirm dialog. Its OK button sends op through handleTravelerRequest
	 * and closes the dialog; its cancel button only closes it.
	 */
	private void showConfirmDialog(final int op){
		final DialogExtended dialog = new DialogExtended(this,R.style.MyDialogTheme);
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.tp_layout_accept_delined_dialog, null);
		dialog.setContentView(dialogView);
		TextView sure =(TextView) dialogView.findViewById(R.id.ok);
		TextView cancel =(TextView) dialogView.findViewById(R.id.cancel);
		TextView title =(TextView) dialogView.findViewById(android.support.design.R.id.title);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        // The dialog is 80 pixels narrower than the display; for example, a 1080-pixel display
        // gives 1000.
        lp.width=(display.getWidth()-80);
        dialog.getWindow().setAttributes(lp);

		dialog.setCancelable(true);
		// A tap outside or Back closes the dialog without sending anything.
		dialog.setCanceledOnTouchOutside(true);//点击外面回收
		title.setText(ProgramHelper.getString(R.string.confirm_host_user_by));
  
		final DialogContainer dc = new DialogContainer(dialog);

		dc.show();
		
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request is sent before the dialog is dismissed; the reply arrives later in
				// handleTravelerRequest's callback.
				handleTravelerRequest(op);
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

	/**
	 * Left empty; connection loading changes do not affect this screen.
	 */
	@Override
    public void onLoading(boolean isLoading) {
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request code 1 hides the action bar; any other code takes a
        // new bill id and tag from the returned intent.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    bottomLayout.setVisibility(View.GONE);
                    break;
                default:
                    billIdParam = data.getStringExtra("bill_id");
                    tag = data.getStringExtra("tag");
                    break;
            }
        }
    }
}
