/*
 * Shows one of the traveler's own travel requests to a hoster, and lets the traveler withdraw it.
 * onCreate looks up the views and wires the clicks. Each onResume then takes one of two paths.
 * When isLoggedIn() is false, it fetches the request from the server and binds it with
 * bindRequestDetail. Otherwise it reads a cached InviteRequest for billId and binds it with
 * bindBillInfo. Both binders set the hoster's avatar and flag, the trip fields, a booking-history
 * list and a bottom button chosen by bill status. showWithdrawDialog leads to withdrawRequest,
 * which refetches the details after a confirmed withdrawal.
 */
package com.zenvitor.android.ui.activities;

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
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.entities.profile.InviteRequest;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.ScreenUtils;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Request;

/**
 * Acts as its own click listener for the header and detail views, and as the listener for the
 * connection-state panel.
 */
public class ActivityTravelPendingRequest extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {
	

	/**
	 * Created when the activity is constructed on the main thread, so it is tied to the main
	 * looper. Image callbacks post through it, so view updates run on the UI thread.
	 */
	private Handler handler = new Handler();
	private Boolean dataLoaded = false ;
	private View translateView;

	private ImageView backIcon,headIcon,locationIcon,chatIcon, trustIcon, flagIcon, genderIcon;
	private TextView nameText, areaText, onlineTimeText, goingToText, guestNumText,
			arrivalTimeText, stayTimeText, manageMessageText,telText,addressText ,ageText;

	private LinearLayout itemLayout,parentLayout,translateLayout,messageParentLayout;
	private FrameLayout imageFrame;

	private TextView bottomButton;
	private ScrollView scrollView;
	private LinearLayout serviceContentLayout,serviceRequestedLayout;
	/**
	 * Comes from the "bill_id" intent extra and can be replaced in onActivityResult. It keys the
	 * server fetch and the cache lookup, and is the withdraw fallback when no detail has loaded
	 * yet.
	 */
	private String billId;
	/**
	 * Holds the whole server list, but only element 0 is ever used; it becomes requestDetail.
	 */
	private ArrayList<RequestDetailBean.RequestDetailInfo> requestDetails;
	/**
	 * Stays null until a fetch returns a non-empty list, which is why the click handlers test it
	 * before reading hoster fields.
	 */
	private RequestDetailBean.RequestDetailInfo requestDetail;
	private ArrayList<RequestHandlerBean.BillStatusInfo> billStatuses;
	private ControlConnectionState connectionStateView;

	/**
	 * The side markers passed to BookingWaterBeen: "2" for entries written by the hoster and "1"
	 * for entries written by the traveler.
	 */
	private String hosterType = "2";
	private String travelerType = "1";

	private View finishedView;
	private ListView bookingWaterList;
	/**
	 * Progress dialog opened in onResume before a fetch. It is dismissed by the fetch callback, by
	 * the cached branch of onResume and by any key press.
	 */
	private DialogContainer dialogContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_pending_myrequest);
		// Only looks up the views. It must run after setContentView and before setClickListeners,
		// which dereferences the views it assigns.
		redirectToSplashIfNeeded();
		// Starts empty so the list is never null before the first response replaces it.
		requestDetails = new ArrayList<RequestDetailBean.RequestDetailInfo>();
		// Null when the launching intent carries no "bill_id" extra.
		billId = getIntent().getStringExtra("bill_id");
		setClickListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with disconnect() in onPause, so the panel is only connected while the screen is
		// in the foreground.
		connectionStateView.connect(this.getProfile());
		// When isLoggedIn() is false, the screen opens a progress dialog and fetches from the
		// server. Otherwise it binds whatever is cached for billId.
		if (!ProgramHelper.getProgramController().isLoggedIn()) {
			dialogContainer = AppUtils.showProgressDialog(this);
			loadRequestDetail();
		} else {
			// A null result means nothing is cached, and the views keep their current content.
			InviteRequest inviteRequest = LocalDataStore.getChatInfo(ProgramHelper.getAppContext(), billId);
			if(inviteRequest!=null){
				bindBillInfo(inviteRequest);
			}
			// Closes a progress dialog that an earlier resume on the fetch path may have left
			// open.
			if (dialogContainer != null){
				dialogContainer.dismiss();
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode, so any child that returns RESULT_OK
		// supplies a new billId. onResume runs after this callback, so the next fetch or cache
		// lookup already uses that id.
		switch (resultCode) {
			case RESULT_OK:
				billId = data.getStringExtra("bill_id");
			    break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		connectionStateView.disconnect();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, back included, closes the progress dialog before the default handling
		// runs.
		if(dialogContainer!=null){
            dialogContainer.dismiss();
        }
        return super.onKeyDown(keyCode, event);		
		
	}

	private void redirectToSplashIfNeeded(){
		backIcon=(ImageView)findViewById(R.id.iv_back);
		TextView title=(TextView)findViewById(R.id.tv_title);
		// This is the only non-lookup step: it sets the fixed header title.
		title.setText(R.string.manage_my_request);
		locationIcon=(ImageView)findViewById(R.id.iv_location);
		trustIcon=(ImageView)findViewById(R.id.iv_trust);
		headIcon=(ImageView)findViewById(R.id.iv_head);
		flagIcon=(ImageView)findViewById(R.id.iv_flag);
		chatIcon=(ImageView)findViewById(R.id.iv_chat);
		nameText=(TextView)findViewById(R.id.tv_name);
		areaText=(TextView)findViewById(R.id.tv_area);
		serviceContentLayout=(LinearLayout)findViewById(R.id.ll_service_content);
		onlineTimeText=(TextView)findViewById(R.id.tv_online_time);
		serviceRequestedLayout=(LinearLayout)findViewById(R.id.ll_service_requested);
		goingToText=(TextView)findViewById(R.id.tv_goingto_right);
		guestNumText=(TextView)findViewById(R.id.tv_guestnum_right);
		arrivalTimeText=(TextView)findViewById(R.id.tv_arrivaltime);
		stayTimeText=(TextView)findViewById(R.id.tv_staytime);
		manageMessageText=(TextView)findViewById(R.id.tv_manage_message);
		addressText=(TextView)findViewById(R.id.tv_address_withright);
		telText=(TextView)findViewById(R.id.tv_tel_withright);
		itemLayout=(LinearLayout)findViewById(R.id.ll_item);
		imageFrame=(FrameLayout)findViewById(R.id.fl_img);
		bottomButton=(TextView)findViewById(R.id.tv_bottom);
		parentLayout = (LinearLayout)findViewById(R.id.ll_parent);
		genderIcon=(ImageView)findViewById(R.id.iv_gender_icon);
		ageText=(TextView)findViewById(R.id.tv_age);
		translateLayout=(LinearLayout)findViewById(R.id.ll_translate);
		translateView = findViewById(R.id.include_translate);
		// The connection-state panel that onResume connects and onPause disconnects.
		connectionStateView=(ControlConnectionState)findViewById(R.id.pnlStates);
		bookingWaterList = (ListView)findViewById(R.id.booking_water_lv);
		finishedView = findViewById(R.id.tv_finished);
		messageParentLayout = (LinearLayout)findViewById(R.id.ll_mgs_parent);
		scrollView = (ScrollView)findViewById(R.id.sv);
	}

	private void setClickListeners() {
		backIcon.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		chatIcon.setOnClickListener(this);
		itemLayout.setOnClickListener(this);
		imageFrame.setOnClickListener(this);
		translateLayout.setOnClickListener(this);
		// Routes connection-state events from the panel to this activity.
		connectionStateView.setListener(this);
	}
	
	/**
	 * Fetches the request for billId and uses only the first list element. On success the steps
	 * run in this order: close the dialog, mark read if the last message is unread, bind the
	 * views, look up the hoster, then cache the JSON. A null response, or one failing d(), shows
	 * check_network. A null bean or list leaves the progress dialog open.
	 */
	private void loadRequestDetail() {
		// Same guard as onResume, so the fetch only happens while isLoggedIn() is false.
		if (!ProgramHelper.getProgramController().isLoggedIn()) {
			String action="RequestDetails";
			String signature=DisplayFormatter.buildSignature(getProfile(), action);
			RequestParams params=new RequestParams();
			params.put("BundleID", My.Application.getBundleId());
			// The session entry is added only when getSessionId returns a non-empty value.
			if(AppUtils.getSessionId(this)!=null && !"".equals(AppUtils.getSessionId(this))){
				params.put("session",AppUtils.getSessionId(this));
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl())
					.cancel(this)
					.addParam("signature", signature)
					.addParam("action", action)
					.addParam("AuthToken", DisplayFormatter.getAccountName(this.getProfile()))
					.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
					.addParam("bill_id", billId)
					.setRequestMode(RequestMode.DEFAULT)
					.execute(new JsonCallback<RequestDetailBean>(RequestDetailBean.class) {
						@Override
						public void onResponse(boolean b, RequestDetailBean requestDetailBean, Request request, Response response) {
								// isSuccessful() is true for HTTP codes 200 to 299. A null
								// response or any other code falls through to the check_network
								// toast.
								if(response!=null && response.isSuccessful()){
									if (requestDetailBean != null && requestDetailBean.list != null) {
										if(dialogContainer!=null){
											dialogContainer.dismiss();
										}
										requestDetails = requestDetailBean.list;
										// An empty list binds nothing, but the progress dialog has
										// already been closed above.
										if (requestDetails.size() > 0) {
											requestDetail = requestDetails.get(0);
											if (requestDetail != null && requestDetail.bill_message!=null
												    && requestDetail.bill_message.size()>0){
												ArrayList<RequestDetailBean.MessageInfo> bill_message = requestDetail.bill_message;
												// Only the newest message, the last in the list,
												// decides whether to mark the request read. The read
												// call uses the request's own id, not billId.
												if (bill_message.get(bill_message.size() - 1).op_read.equals("0")) {
													markMessageRead(requestDetail.id);
												}
											}
											bindRequestDetail();
											loadHosterProfile(requestDetail.hoster_user_id);
											// Caches the serialized detail, so a later resume that
											// takes the cached path can rebuild the screen with
											// bindBillInfo.
											saveTravelBill(ResponseHelpter.optObject(requestDetail));
										}
									}
								}else {
									if(dialogContainer!=null){
										dialogContainer.dismiss();
									}
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_network), Toast.LENGTH_SHORT).show();
								}
						}
					});
		}
	}
	private void markMessageRead(String id) {
		// Uses the same isLoggedIn() guard and the same auth parameters as loadRequestDetail, plus
		// OpRead "1" for this request id.
		if (!ProgramHelper.getProgramController().isLoggedIn()) {
			String action="SetHosterRequestReadByTraveler";
			String signature=DisplayFormatter.buildSignature(getProfile(), action);
			RequestParams params=new RequestParams();
			params.put("BundleID", My.Application.getBundleId());
			if(AppUtils.getSessionId(ProgramHelper.getAppContext())!=null && !"".equals(AppUtils.getSessionId(ProgramHelper.getAppContext()))){
				params.put("session",AppUtils.getSessionId(ProgramHelper.getAppContext()));
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl())
					.cancel(this)
					.setConnectTimeout(10000L)
					.setReadTimeout(10000L)
					.setWriteTimeout(10000L)
					.addParam("signature", signature)
					.addParam("action", action)
					.addParam("AuthToken", DisplayFormatter.getAccountName(this.getProfile()))
					.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
					.addParam("TravelBillId", id)
					.addParam("OpRead", "1")
					.setRequestMode(RequestMode.DEFAULT)
					.execute(new JsonCallback<OpReadBean>(OpReadBean.class) {
						@Override
						public void onResponse(boolean b, OpReadBean opReadBean, Request request, Response response) {
							if(response!=null && response.isSuccessful() && opReadBean != null
									&& opReadBean.list != null && opReadBean.list.size() > 0) {
								OpReadBean.OpReadInfo opReadInfo = opReadBean.list.get(0);
							}
						}
					});
		}
	}

	private void saveTravelBill(String s) {
		// A null or empty string writes nothing to the cache.
		if (s != null && !"".equals(s)) {
			// When an entry for billId already existed and was deleted, the new JSON is written
			// under billId. When nothing was deleted, it goes through saveChatInfo under the
			// account key instead.
			if(LocalDataStore.deleteChatInfo(ProgramHelper.getAppContext(), billId)){
				LocalDataStore.saveLastChatInfo(ProgramHelper.getAppContext(), s, billId);
			} else {
				LocalDataStore.saveChatInfo(ProgramHelper.getAppContext(), s, getAccountKey());
			}
		}
	}


	private void loadHosterProfile(final String hosterId) {
		// A null or empty hoster id skips the lookup.
		if (hosterId != null && !"".equals(hosterId)) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					UserRepository repository = getProfile().getSettings().getUserRepository();
					List<String> ids = new ArrayList<String>();
					ids.add(hosterId);
					Map<String, ProfileView> findUsers = repository.findUsers(ids);
					// Assumes findUsers returns a non-null map, even when the id is unknown.
					if (findUsers.get(hosterId) != null) {
						ProfileView profileView = findUsers.get(hosterId);
					}
				}
			};
			// The repository lookup runs on the shared ThreadPools executor, not on the UI thread
			// that calls this method.
			ThreadPools.executor.execute(runnable);
		}
	}

	/**
	 * Needs a non-null requestDetail, because its fields are read before the null check further
	 * down.
	 */
	private void bindRequestDetail() {
		int accessLevel = PermissionChecker.computeAccessLevel(requestDetail.hoster_show_hide, requestDetail.hoster_user_restrictions, requestDetail.hoster_user_profiletype
				, requestDetail.hoster_user_susp, requestDetail.hoster_user_suspsrv);
		// Only levels 8, 4, 2 and 1 are handled. Any other value leaves the head and flag icons as
		// they were. Levels 8 and 4 show fixed images with the default flag; 2 shows the country
		// flag and a group avatar; 1 shows the flag and loads the real avatar.
		if(accessLevel==8){
			headIcon.setImageResource(R.drawable.ic_user_dele);
			flagIcon.setImageResource(R.drawable.ic_flag_default);
		} else if (accessLevel==4){
			headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
			flagIcon.setImageResource(R.drawable.ic_flag_default);
		}else if (accessLevel==2){
			loadCountryFlag(requestDetail.hoster_user_country);
			headIcon.setImageResource(R.drawable.avatar_group);
		} else if(accessLevel==1){
			loadCountryFlag(requestDetail.hoster_user_country);
			if(requestDetail.hoster_avartar_url!=null && !"".equals(requestDetail.hoster_avartar_url)){
				String avatar = requestDetail.hoster_avartar_url;
				if(avatar!=null && !"".equals(avatar)){
					// The tag is set before loading so that loadAvatar's callbacks can check it is
					// still the current URL.
					headIcon.setTag(avatar);
					loadAvatar(avatar);
				}
			}
		}
		DisplayFormatter.showRoleIcons(serviceContentLayout,requestDetail.host_services);
		DisplayFormatter.setStarBadge(trustIcon,requestDetail.hoster_user_is_vip,requestDetail.hoster_auth_flag);
		setLocationText(requestDetail.hoster_country,requestDetail.hoster_city,areaText);
		onlineTimeText.setText(DateFormatter.format(requestDetail.hoster_last_online));
		nameText.setText(DisplayFormatter.joinNames(requestDetail.hoster_first_name, requestDetail.hoster_last_name));
		DisplayFormatter.showGrayRoleIcons(serviceRequestedLayout,requestDetail.bill_services);
		setLocationText(requestDetail.going_to_country,requestDetail.going_to_city,goingToText);
		// A null, empty or "0" count shows no_sure. For example, "3" is shown as "3".
		if(requestDetail.guest_count!=null && !"".equals(requestDetail.guest_count)&& !"0".equals(requestDetail.guest_count)){
			guestNumText.setText(requestDetail.guest_count);
		}else {
			guestNumText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		// A null or empty result shows no_sure, and "0" leaves stayTimeText unchanged. For
		// example, "4" becomes "4 " followed by the nights string.
		String nights = DateFormatter.formatNights(requestDetail.departure_date, requestDetail.arrival_date);
		if(nights!=null && !"".equals(nights) ){
			if("0".equals(nights)){
			}else{
				stayTimeText.setText(nights + " " + ProgramHelper.getString(R.string.nights));
			}
		}else{
			stayTimeText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		if(requestDetail.bill_message!=null){
            // Filters a copy so that removeCancelledItems does not alter
            // requestDetail.bill_message, which the history list below still reads in full.
            ArrayList<RequestDetailBean.MessageInfo> billLogs=new ArrayList<RequestDetailBean.MessageInfo>();
            billLogs.addAll(requestDetail.bill_message);
            if(billLogs.size()>0){
                DisplayFormatter.removeCancelledItems(billLogs);
				// After cancelled items are removed, the first remaining entry supplies the
				// message preview.
				if(billLogs.get(0)!=null && billLogs.get(0).bill_message!=null){
					manageMessageText.setText(billLogs.get(0).bill_message);
				}else{
					manageMessageText.setText("");
				}
            }
        }
		if(requestDetail.arrival_date!=null && !"".equals(requestDetail.arrival_date)){
			String date = DateFormatter.formatDate(this.getProfile(), requestDetail.arrival_date);
			arrivalTimeText.setText(date);
		}else {
			arrivalTimeText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		// Fills the gender icon and age text from the hoster's gender and birthday.
		DisplayFormatter.setGenderView(requestDetail.hoster_gender, requestDetail.hoster_birthday, parentLayout, genderIcon, ageText);

		if(requestDetail != null) {
			if (requestDetail.bill_message != null && requestDetail.bill_message.size() > 0){
				ArrayList<BookingWaterBeen> bookingWaterBeens = new ArrayList<BookingWaterBeen>();
				ArrayList<RequestDetailBean.MessageInfo> bill_logs = requestDetail.bill_message;
				// Each message goes to the traveler side when its user_id equals traveler_user_id,
				// using the traveler fields and travelerType. Every other message is attributed to
				// the hoster and gets hoster fields and hosterType. For example, a list with one
				// traveler message and two hoster messages yields one "1" entry and two "2"
				// entries, in the original order.
				for (int i = 0; i < bill_logs.size(); i++) {
					if (bill_logs.get(i).user_id.equals(requestDetail.traveler_user_id)) {
						BookingWaterBeen bookingWaterBeen = new BookingWaterBeen(
								requestDetail.traveler_show_hide,
								requestDetail.traveler_user_restrictions,
								requestDetail.traveler_user_profiletype,
								requestDetail.traveler_user_susp,
								requestDetail.traveler_user_suspsrv,
								requestDetail.bill_message.get(i).bill_op,
								requestDetail.traveler_avartar_url,
								travelerType,
								requestDetail.bill_message.get(i).date_time,
								requestDetail.bill_message.get(i).bill_message,
								requestDetail.traveler_user_country,
								"",
								requestDetail.bill_message.get(i).bill_message_enum);
						bookingWaterBeens.add(bookingWaterBeen);
					} else {
						BookingWaterBeen bookingWaterBeen = new BookingWaterBeen(
								requestDetail.hoster_user_show_hide,
								requestDetail.hoster_user_restrictions,
								requestDetail.hoster_user_profiletype,
								requestDetail.hoster_user_susp,
								requestDetail.hoster_user_suspsrv,
								requestDetail.bill_message.get(i).bill_op,
								requestDetail.hoster_avartar_url,
								hosterType,
								requestDetail.bill_message.get(i).date_time,
								requestDetail.bill_message.get(i).bill_message,
								requestDetail.hoster_user_country,
								"",
								requestDetail.bill_message.get(i).bill_message_enum);
						bookingWaterBeens.add(bookingWaterBeen);
					}

				}
				AdapterBookingWater adapterBookingWater = new AdapterBookingWater(getProfile(), bookingWaterBeens,ActivityTravelPendingRequest.this,"2",ActivityTravelPendingRequest.this);
				bookingWaterList.setAdapter(adapterBookingWater);
				adapterBookingWater.notifyDataSetChanged();
				// This list sits inside a ScrollView, so it is given a fixed height equal to all
				// of its rows. Without this it would not show every row.
				setListViewHeight(bookingWaterList);
			}


			// Posted so the scroll runs after the enlarged list has been laid out, which brings
			// the page back to the top.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0,0);
				}
			});

			// A long press on the message area hands non-empty message text to ChatStarter. It
			// returns false, so the long click is not consumed.
			messageParentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(manageMessageText.getText()!=null&& !"".equals(manageMessageText.getText().toString())){
						new ChatStarter(ActivityTravelPendingRequest.this, getProfile(), manageMessageText);
					}
					return false;
				}
			});
		}


		// Status "0" or "1" shows the withdraw button. "-1", "-2" and "-3" hide the button and
		// show the finished label. Any other status leaves these views as they were.
		if("0".equals(requestDetail.bill_status) || "1".equals(requestDetail.bill_status)){
			finishedView.setVisibility(View.GONE);
			bottomButton.setText(ProgramHelper.getString(R.string.botton_withdraw_request));
			bottomButton.setBackgroundColor(Color.parseColor("#2CC9BC"));
			translateView.setVisibility(View.GONE);
			bottomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWithdrawDialog();
				}
			});
		} else if ("-1".equals(requestDetail.bill_status)){
			bottomButton.setVisibility(View.GONE);
			translateView.setVisibility(View.GONE);
			finishedView.setVisibility(View.VISIBLE);
		} else if ("-2".equals(requestDetail.bill_status)){
			bottomButton.setVisibility(View.GONE);
			translateView.setVisibility(View.GONE);
			finishedView.setVisibility(View.VISIBLE);
			bottomButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else if ("-3".equals(requestDetail.bill_status)){
			finishedView.setVisibility(View.VISIBLE);
			bottomButton.setVisibility(View.GONE);
			translateView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sums the measured height of every row plus the dividers between them. For example, three
	 * rows of 120 px with 2 px dividers give 360 + 2 × 2 = 364.
	 */
	public static void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if(listView == null || listAdapter==null){
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
			// Passing null as the convert view builds a new row each time, used here only for
			// measuring.
			View listItem = listAdapter.getView(i, null, listView);
			// Width is forced to exactly the screen width. The height spec is UNSPECIFIED, so each
			// row reports its natural height.
			int w = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(ProgramHelper.getAppContext()), View.MeasureSpec.EXACTLY);
			int h = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.UNSPECIFIED);
			listItem.measure(w, h);
			totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		// Requests a new layout pass so the new height takes effect.
		listView.requestLayout();
	}

	/**
	 * Mirrors bindRequestDetail but reads from the cached InviteRequest. Service icons come from
	 * getTravelServices, and the message preview is set only when there is at least one message.
	 */
	private void bindBillInfo(InviteRequest inviteRequest) {
		if (inviteRequest != null) {
			int accessLevel = PermissionChecker.computeAccessLevel(inviteRequest.getHosterUserShowHide(), inviteRequest.getHosterUserRestrictions(), inviteRequest.getHosterUserProfileType()
					, inviteRequest.getHosterUserSusp(), inviteRequest.getHosterUserSuspSrv());
			// Same access-level handling as bindRequestDetail: 8 and 4 give fixed images, 2 gives
			// flag and group avatar, 1 gives flag and loaded avatar, and other values change
			// nothing.
			if (accessLevel == 8) {
				headIcon.setImageResource(R.drawable.ic_user_dele);
				flagIcon.setImageResource(R.drawable.ic_flag_default);
			} else if (accessLevel == 4) {
				headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
				flagIcon.setImageResource(R.drawable.ic_flag_default);
			} else if (accessLevel == 2) {
				loadCountryFlag(inviteRequest.getHosterUserCountry());
				headIcon.setImageResource(R.drawable.avatar_group);
			} else if (accessLevel == 1) {
				loadCountryFlag(inviteRequest.getHosterUserCountry());
				if (inviteRequest.getHosterAvatarUrl() != null && !"".equals(inviteRequest.getHosterAvatarUrl())) {
					String avatar = inviteRequest.getHosterAvatarUrl();
					if (avatar != null && !"".equals(avatar)) {
						headIcon.setTag(avatar);
						loadAvatar(avatar);
					}
				}
			}
			DisplayFormatter.showRoleIcons(serviceContentLayout, inviteRequest.getTravelServices());
			DisplayFormatter.setStarBadge(trustIcon, inviteRequest.getHosterUserIsVip(), inviteRequest.getHosterAuthFlag());
			setLocationText(inviteRequest.getHosterCountry(), inviteRequest.getHosterCity(), areaText);
			onlineTimeText.setText(DateFormatter.format(inviteRequest.getHosterLastOnline()));
			nameText.setText(DisplayFormatter.joinNames(inviteRequest.getHosterFirstName(), inviteRequest.getHosterLastName()));
			DisplayFormatter.showGrayRoleIcons(serviceRequestedLayout, inviteRequest.getBillServices());
			setLocationText(inviteRequest.getGoingToCountry(), inviteRequest.getGoingToCity(), goingToText);
			if (inviteRequest.getGuestCount() != null && !"".equals(inviteRequest.getGuestCount()) && !"0".equals(inviteRequest.getGuestCount())) {
				guestNumText.setText(inviteRequest.getGuestCount());
			} else {
				guestNumText.setText(ProgramHelper.getString(R.string.no_sure));
			}
			String nights = DateFormatter.formatNights(inviteRequest.getDepartureDate(), inviteRequest.getArrivalDate());
			if (nights != null && !"".equals(nights)) {
				if ("0".equals(nights)) {
				} else {
					stayTimeText.setText(nights + " " + ProgramHelper.getString(R.string.nights));
				}
			} else {
				stayTimeText.setText(ProgramHelper.getString(R.string.no_sure));
			}
			if (inviteRequest.getBillMessages() != null && inviteRequest.getBillMessages().size() > 0){
				List<BillLog> billLogs = new ArrayList<BillLog>();
				billLogs.addAll(inviteRequest.getBillMessages());
				DisplayFormatter.removeCancelledItems(billLogs);
				if (billLogs.get(0) != null && billLogs.get(0).getBillMessage() != null) {
					manageMessageText.setText(billLogs.get(0).getBillMessage());
				} else {
					manageMessageText.setText("");
				}
			}
			if (inviteRequest.getArrivalDate() != null && !"".equals(inviteRequest.getArrivalDate())) {
				String date = DateFormatter.formatDate(this.getProfile(), inviteRequest.getArrivalDate());
				arrivalTimeText.setText(date);
			} else {
				arrivalTimeText.setText(ProgramHelper.getString(R.string.no_sure));
			}
			DisplayFormatter.setGenderView(inviteRequest.getHosterGender(), inviteRequest.getHosterBirthday(), parentLayout, genderIcon, ageText);
			// Unlike bindRequestDetail, this branch never touches finishedView. "-2" and "-3" keep
			// the button visible, grey, with a declined or withdrawn label and a click that does
			// nothing. "-1" hides the button.
			if ("0".equals(inviteRequest.getBillStatus()) || "1".equals(inviteRequest.getBillStatus())) {
				bottomButton.setText(ProgramHelper.getString(R.string.botton_withdraw_request));
				bottomButton.setBackgroundColor(Color.parseColor("#2CC9BC"));
				translateView.setVisibility(View.GONE);
				bottomButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWithdrawDialog();
					}
				});
			} else if ("-1".equals(inviteRequest.getBillStatus())) {
				bottomButton.setVisibility(View.GONE);
				translateView.setVisibility(View.GONE);
			} else if ("-2".equals(inviteRequest.getBillStatus())) {
				bottomButton.setText(R.string.botton_declined);
				bottomButton.setBackgroundColor(Color.parseColor("#B4B5B5"));
				translateView.setVisibility(View.GONE);
				bottomButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else if ("-3".equals(inviteRequest.getBillStatus())) {
				bottomButton.setText(R.string.has_withdrawn);
				bottomButton.setBackgroundColor(Color.parseColor("#B4B5B5"));
				translateView.setVisibility(View.GONE);
				bottomButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}

			if(inviteRequest!=null && inviteRequest.getBillMessages()!=null && inviteRequest.getBillMessages().size()>0){
				ArrayList<BookingWaterBeen> bookingWaterBeens = new ArrayList<BookingWaterBeen>();
				List<BillLog> bill_logs = inviteRequest.getBillMessages();
				// Splits messages between traveler and hoster by comparing each message's user id
				// with the traveler id, exactly as bindRequestDetail does.
				for(int i=0;i<bill_logs.size();i++){
					if(bill_logs.get(i).getUserId().equals(inviteRequest.getTravelerUserId())){
						BookingWaterBeen bookingWaterBeen = new BookingWaterBeen(
								inviteRequest.getTravelerUserShowHide(),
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
								"",
								inviteRequest.getBillMessages().get(i).getBillMessageEnum());
						bookingWaterBeens.add(bookingWaterBeen);
					}else{
						BookingWaterBeen bookingWaterBeen = new BookingWaterBeen(
								inviteRequest.getHosterUserShowHide(),
								inviteRequest.getHosterUserRestrictions(),
								inviteRequest.getHosterUserProfileType(),
								inviteRequest.getHosterUserSusp(),
								inviteRequest.getHosterUserSuspSrv(),
								inviteRequest.getBillMessages().get(i).getBillOp(),
								inviteRequest.getHosterAvatarUrl(),
								hosterType,
								inviteRequest.getBillMessages().get(i).getDateTime(),
								inviteRequest.getBillMessages().get(i).getBillMessage(),
								inviteRequest.getHosterUserCountry(),
								"",
								inviteRequest.getBillMessages().get(i).getBillMessageEnum());
						bookingWaterBeens.add(bookingWaterBeen);
					}
				}
				AdapterBookingWater adapterBookingWater = new AdapterBookingWater(getProfile(), bookingWaterBeens,ActivityTravelPendingRequest.this,"2",ActivityTravelPendingRequest.this);
				bookingWaterList.setAdapter(adapterBookingWater);
				adapterBookingWater.notifyDataSetChanged();
				// Gives the embedded list its full height, the same as in bindRequestDetail.
				setListViewHeight(bookingWaterList);
			}
		}
		// Scrolls to the top after layout, even when inviteRequest was null.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0,0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Finishes first, then hands this activity to DisplayFormatter.onBaseActivity.
			finish();
			DisplayFormatter.onBaseActivity(this);
			break;
		case R.id.iv_location:
			// Each action below runs only when isLoginRequired(true) returns false.
			if(!ProgramHelper.getProgramController().isLoginRequired(true)){
				// Navigation starts only after ACCESS_GPS is granted. A denial does nothing.
				ProgramHelper.getProgramController().getPermissionManager().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
					@Override
					public void onPermissionResult(EPermission permission, boolean granted, boolean neverAskAgain) {
						if (permission == EPermission.ACCESS_GPS && granted){
							LocationScreenRequest locationRequest = new LocationScreenRequest();
							locationRequest.setLocation("location");
							locationRequest.setTargetActivity(ActivityTravelPendingRequest.class);
							locationRequest.setFrom("from_bill");
							locationRequest.setBillId(billId);
							locationRequest.setBillUserId("");
							locationRequest.setLocationTag("travel");
							// Sends an empty avatar when the details have not loaded yet.
							locationRequest.setAvatar(requestDetail != null ? requestDetail.traveler_avartar_url : "");
							locationRequest.navigate(getAccount(), ActivityTravelPendingRequest.this);

						}
					}
				});
			}
			break;
		case R.id.ll_item:
			if(!ProgramHelper.getProgramController().isLoginRequired(true)){
			// Opens host details only when a detail is loaded and hoster_show_hide is exactly "0".
			// Any other value ignores the tap.
			if(requestDetail!=null && requestDetail.hoster_show_hide!=null && !"".equals(requestDetail.hoster_show_hide)&&requestDetail.hoster_show_hide.equals("0")){
				Intent intent=new Intent(this,ActivityHostDetail.class);
				intent.putExtra("host_id", requestDetail.host_id);
				intent.putExtra("user_id", requestDetail.hoster_user_id);
				startActivity(intent);
			}
			}
			break;
		case R.id.fl_img:
			if(!ProgramHelper.getProgramController().isLoginRequired(true)){
				// Uses the same "0" visibility rule to open the hoster's profile from the avatar.
				if(requestDetail!=null && requestDetail.hoster_show_hide!=null && !"".equals(requestDetail.hoster_show_hide)  &&requestDetail.hoster_show_hide.equals("0")){
					Intent intent=new Intent(this,ActivityProfileFromAvartar.class);
					intent.putExtra("user_id", requestDetail.hoster_user_id);
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_chat:
			if(!ProgramHelper.getProgramController().isLoginRequired(true)){
				// A chat starts only when there is a non-empty hoster id and hoster_show_hide is
				// "0".
				String userId = requestDetail != null ? requestDetail.hoster_user_id : null;
				if(userId!=null && !"".equals(userId) &&requestDetail.hoster_show_hide!=null &&
						!"".equals(requestDetail.hoster_show_hide)&&requestDetail.hoster_show_hide.equals("0")){
					ChatStarter.startChat(this, userId, getProfile());
				}
			}
			break;
		default:
			break;
		}
	}
	private void withdrawRequest() {
		// This guard is isLoginRequired(true), not the isLoggedIn() check that the fetch methods
		// use.
		if(!ProgramHelper.getProgramController().isLoginRequired(true)) {
			String action = "TravelerHandleRequest";
			String signature = DisplayFormatter.buildSignature(getProfile(), action);
			RequestParams params = new RequestParams();
			params.put("BundleID", My.Application.getBundleId());
			if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
				params.put("session", AppUtils.getSessionId(this));
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl())
					.cancel(this)
					.addParam("signature", signature)
					.addParam("action", action)
					.addParam("AuthToken", DisplayFormatter.getAccountName(this.getProfile()))
					.addParam("UserId", DisplayFormatter.getUserId(this.getProfile()))
					.addParam("TravelBillId", requestDetail != null ? requestDetail.id : billId)
					.addParam("operation", String.valueOf(-3))
					.setRequestMode(RequestMode.DEFAULT)
					.execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
						@Override
						public void onResponse(boolean b, RequestHandlerBean requestHandlerBean, Request request, Response response) {
							// A null response gives no feedback at all.
							if(response!=null){
								if(response.isSuccessful()){
									if (requestHandlerBean != null && requestHandlerBean.list != null) {

										AnalyticsTracker.logEvent("Cancel Request");

										billStatuses = requestHandlerBean.list;
										if (billStatuses.size() > 0) {
											// Withdrawal counts as done only when the first
											// returned status is "-3". The button is then hidden
											// and the details are fetched again. Every other
											// outcome shows failed_withdrawn.
											if ("-3".equals(billStatuses.get(0).bill_status)) {
												Toast.makeText(getApplicationContext(), R.string.botton_request_withdrawn, Toast.LENGTH_SHORT).show();
												bottomButton.setVisibility(View.GONE);
												loadRequestDetail();
											} else {
												Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.failed_withdrawn), Toast.LENGTH_SHORT).show();
											}
										}else{
											Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.failed_withdrawn), Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.failed_withdrawn), Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.failed_withdrawn), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
		}
	}

	/**
	 * Left empty, so this hook does no work for this screen.
	 */
	@Override
	public void getServerClient() {
	}

	/**
	 * Left empty, so this hook does no work for this screen.
	 */
	@Override
	public void initFacebook() {
	}

	/**
	 * Left empty, so loading-state changes are ignored here.
	 */
	@Override
	public void onLoading(boolean isloading) {
	}
	/**
	 * Registers the async listener first, then checks for an already-available drawable. Both
	 * paths post to the main thread and apply the image only if headIcon's tag still equals data.
	 * A result for an older URL therefore cannot replace a newer one.
	 */
	public void loadAvatar(final String data){
		final AvatarLoader avatarLoader = new AvatarLoader(data);
		avatarLoader.loadIcon(new IconListener() {
			@Override
			public void onIconLoaded(final BitmapDrawable drawable) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(headIcon.getTag()!=null && data.equals(headIcon.getTag())){
							headIcon.setImageBitmap(drawable.getBitmap());
						}
					}
				});
			}
		});
		final BitmapDrawable cachedDrawable = avatarLoader.getDrawable();
		if(cachedDrawable!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(headIcon.getTag()!=null && data.equals(headIcon.getTag())){
						headIcon.setImageBitmap(cachedDrawable.getBitmap());
					}
				}
			});
		}else {
			// With no drawable available yet, the default image is shown until the listener
			// delivers one.
			headIcon.setImageResource(R.drawable.default_male);
		}
	}

	/**
	 * Resolves the country code through the profile's cities. A null api, profile or entry leaves
	 * the flag unchanged.
	 */
	public void loadCountryFlag(String code){
		ProfileContainer api = SessionManager.getApi();
		if(api!=null&&api.getProfile()!=null){
			CountryEntry countryEntry = api.getProfile().getCities().getLanguageItem(code);
			if(countryEntry!=null){
				final CountryItem countryItem = new CountryItem(api.getProfile(), countryEntry);
				countryItem.addListener(new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(flagIcon.getTag()!=null && countryItem.getCode().equals(flagIcon.getTag())){
									flagIcon.setImageBitmap(drawable.getBitmap());
								}
							}
						});
					}
				});
				// The tag is set after the listener is registered but before the cached check.
				// Both posted updates compare against it, so only the latest requested country is
				// drawn.
				flagIcon.setTag(countryItem.getCode());
				final BitmapDrawable cachedFlag = countryItem.getFlag();
				if(cachedFlag!=null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(flagIcon.getTag()!=null && countryItem.getCode().equals(flagIcon.getTag())){
								flagIcon.setImageBitmap(cachedFlag.getBitmap());
							}
						}
					});
				}
			}
		}
	}
	/**
	 * Writes "city , country". For example, city "Lyon" with a code whose entry is named "France"
	 * gives "Lyon , France". With no city, only the country name is written. An unknown code or a
	 * missing profile leaves cityView untouched.
	 */
	public void setLocationText(String code,String city,TextView cityView){
		ProfileContainer api = SessionManager.getApi();
		if(api!=null&&api.getProfile()!=null){
			CountryEntry countryEntry = api.getProfile().getCities().getLanguageItem(code);
			if(countryEntry!=null){
				if(city!=null && !"".equals(city)){
					cityView.setText(city + " , " + countryEntry.getName());
				}else {
					cityView.setText(countryEntry.getName());
				}
			}
		}
	}

	/**
	 * Builds the confirm dialog for withdrawing. OK logs the event, calls withdrawRequest and
	 * closes the dialog; Cancel only closes it.
	 */
	private void showWithdrawDialog() {
		final DialogExtended dialog = new DialogExtended(ActivityTravelPendingRequest.this, R.style.MyDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(ActivityTravelPendingRequest.this);
		View view = inflater.inflate(R.layout.tp_layout_accept_delined_dialog, null);
		dialog.setContentView(view);
		TextView ok = (TextView) view.findViewById(R.id.ok);
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		TextView title = (TextView)view.findViewById(android.support.design.R.id.title);

		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The dialog is 80 px narrower than the display. For example, a 1080 px display gives
		// 1000.
		p.width = d.getWidth() - 80;
		dialog.getWindow().setAttributes(p);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		title.setText(ProgramHelper.getString(R.string.withdraw_order));
		// This local container is separate from the dialogContainer field, so onKeyDown does not
		// close this dialog.
		final DialogContainer dialogContainer = new DialogContainer(dialog);
		dialogContainer.show();


		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.logEvent("Withdraw Request");
				withdrawRequest();
				// The dialog closes right away, without waiting for the server's reply to the
				// withdrawal.
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogContainer.dismiss();
			}
		});

	}
}
