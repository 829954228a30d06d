/*
 * Shows one booking request from a traveler to the signed-in host and lets the host act on it. The
 * bill id and related extras come from the launching intent. On resume the screen fetches the
 * invitation detail from the server, or, when the session is lost, falls back to a record stored
 * locally under that bill id. Either record fills the traveler's profile header, the trip fields
 * and a date-sorted timeline of bill messages and reviews shown in a list inside a scroll view.
 * Finish and reject post HosterHandleRequest with an operation code and change the buttons
 * according to the bill status the server returns. Most buttons do nothing until invitationDetail
 * has been set by a successful fetch.
 */
package com.zenvitor.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.zenvitor.android.bean.MyInvitationDetailBeen;
import com.zenvitor.android.bean.OpReadBean;
import com.zenvitor.android.bean.RequestHandlerBean;
import com.zenvitor.android.bean.ReviewBeen;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.fields.SubsidyPanelController;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.InviteRequest;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.entities.profile.item.ReviewRecord;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.loader.subsidy.UserDetails;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.RoleTypes;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.util.ScreenUtils;
import com.zenvitor.android.util.BookingDateComparator;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the click listener for its own views and as the listener of the connection-state panel,
 * which it connects in onResume and disconnects in onPause.
 */
public class ActivityRequestBooking extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {

	/**
	 * Header and trip fields, written by whichever of the two bind methods runs.
	 */
	private TextView goingToText, guestNumText, stayTimeText, arrivalTimeText, manageMessageText,
					 addressText, telText, finishedText, cancelText, reviewText, onlineTimeText,
					 areaText, nameText;
	/**
	 * bottomLayout holds the finish and cancel actions; showHideLayout1 is shown only when the
	 * bill services contain "1", and showHideLayout3 is always hidden by the bind methods.
	 */
	private LinearLayout itemLayout, bottomLayout, showHideLayout1, showHideLayout3;
	private FrameLayout avatarFrame;
	private Context context;
	private ImageView addressImage, locationImage, headImage, trustImage, chatImage, flagImage, backButton, genderIcon;
	private String isReview;
    private SubsidyPanelController welfareView;
	/**
	 * cancelStatus is set to -3 before a direct reject, and operationCode is set to 4 before the
	 * finish confirmation; each value is sent as the "operation" parameter of HosterHandleRequest.
	 */
	private int cancelStatus, operationCode;
	/**
	 * The first entry of the server's detail list. It stays null until a fetch succeeds, and
	 * onClick ignores most views while it is null.
	 */
	private MyInvitationDetailBeen.MyInvitationDetail invitationDetail;
	/**
	 * The list from the last HosterHandleRequest response; only its first entry is read.
	 */
	private ArrayList<RequestHandlerBean.BillStatusInfo> billStatusInfos;
	private ArrayList<MyInvitationDetailBeen.MyInvitationDetail> invitationDetails;
	private DialogContainer dialogContainer;
	/**
	 * Created with the activity on the main thread, so icon callbacks post their view updates
	 * through it.
	 */
	private Handler handler = new Handler();
	private AvatarIconListener iconCallback;
	/**
	 * tag "manage_tag_pigeonhole" puts the adapter in pigeonhole mode and blocks location viewing,
	 * while "manage_tag_book" enables the subsidy panel. billUserId starts from the intent and is
	 * replaced by the sender of the latest message whose op is not "7".
	 */
	private String tag, billId, billUserId;
	private TextView ageText;
	private LinearLayout parentLayout, serviceContentLayout,
			serviceOfferedLayout;
	private ControlConnectionState connectionState;
	/**
	 * Passed into each timeline entry to mark whether the traveler ("1") or the host ("2") wrote
	 * it.
	 */
	private String travelerTag = "1", hosterTag = "2";
	private ListView waterListView;
	/**
	 * Set to true after the server confirms a reject with status "-1".
	 */
	private boolean cancelled = false;
	private LinearLayout messageParentLayout;
	/**
	 * Shown or hidden according to the bill status by the bind methods and after a reject.
	 */
	private View showView;
	private ScrollView scrollView;
	/**
	 * Order matters: the layout must be inflated before views are looked up, and the views must be
	 * looked up before listeners are bound. The extras are only read here; the fetch itself waits
	 * for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hosting_book_request);
		context = this;
		// The progress dialog stays up until a fetch result, or the local fallback, hides it.
		dialogContainer = AppUtils.showProgressDialog(this);
		// Must run before bindListeners, which dereferences the view fields assigned here.
		redirectToSplashIfNeeded();
		bindListeners();
		invitationDetails = new ArrayList<MyInvitationDetailBeen.MyInvitationDetail>();
		Intent intent = getIntent();
		billId = intent.getStringExtra("bill_id");
		billUserId  = intent.getStringExtra("bill_user_id");
		isReview = intent.getStringExtra("is_review");
		tag =  intent.getStringExtra("tag");
	}

	/**
	 * Runs on every return to the foreground, so the detail is fetched again each time, for
	 * example after coming back from the review or cancel screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        // Without a stored user id neither the fetch nor the fallback runs.
        if (UiHelper.hasUserId()) {
			if (!ProgramHelper.getProgramController().isSessionLost()) {
				loadInvitationDetail();//load invitation detail
			}
			else {
				// With the session lost there is no server call; the record saved under billId is
				// bound instead, and invitationDetail stays null, so onClick ignores all but three
				// views.
				InviteRequest billItem = LocalDataStore.getChatInfo(ProgramHelper.getAppContext(), billId);
				if (billItem != null)
					bindBookingDetail(billItem);
				if (dialogContainer != null)
					dialogContainer.hide();
			}
		}
		// Paired with the disconnect in onPause.
		connectionState.connect(getProfile());//show network state
	}

	/**
	 * RESULT_OK with request code 1 only hides the action bar. Any other request code replaces the
	 * bill id, bill user id, review flag and tag from the returned extras; the onResume that
	 * follows fetches with the new values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if (requestCode==1) {
				bottomLayout.setVisibility(View.GONE);
			}
			else {
				billId = data.getStringExtra("bill_id");// set bill id, bill user id
				billUserId  = data.getStringExtra("bill_user_id");
				isReview = data.getStringExtra("is_review");
				tag =  data.getStringExtra("tag");
			}
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
        connectionState.disconnect();
    }

	/**
	 * Hides the progress dialog on any key, such as back, before default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(dialogContainer!=null)
			dialogContainer.hide();
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Fills the screen from a locally stored InviteRequest when no server fetch is possible. It
	 * mirrors bindInvitationDetail with a few differences: the summary shows the first message
	 * left after filtering, statuses -2 and -3 also show showView, status 4 always hides the
	 * action bar, and a non-"0" review flag greys the review button. It sets no subsidy panel and
	 * no long-press handlers.
	 */
	private void bindBookingDetail(InviteRequest billItem){
		if (billItem != null) {
				// Folds the five traveler visibility and suspension flags into one level. Only
				// levels 8, 4, 2 and 1 are handled; any other value leaves the avatar and flag
				// unchanged.
				int status = PermissionChecker.computeAccessLevel(billItem.getTravelerUserShowHide(), billItem.getTravelerUserRestrictions(), billItem.getTravelerUserProfileType(),
						billItem.getTravelerUserSusp(), billItem.getTravelerUserSuspSrv());

				// Levels 8 and 4 use fixed avatar images and the default flag, without a country
				// lookup.
				if (status == 8) {
					headImage.setImageResource(R.drawable.ic_user_dele);
					flagImage.setImageResource(R.drawable.ic_flag_default);
				} else if (status == 4) {
					headImage.setImageResource(R.drawable.ic_user_avatar_banned);
					flagImage.setImageResource(R.drawable.ic_flag_default);
				} else if (status == 2) {
					showFlag(billItem.getTravelerUserCountry());
					headImage.setImageResource(R.drawable.avatar_group);
				} else if (status == 1) {
					showFlag(billItem.getTravelerUserCountry());
					// The avatar is only loaded at level 1 with a non-empty URL. The URL is set as
					// the view tag first so loadAvatar's callbacks can tell whether it is still
					// the current image.
					if (billItem.getTravelerAvatarUrl()!=null && !"".equals(billItem.getTravelerAvatarUrl())){
						String url = billItem.getTravelerAvatarUrl();
						if(url != null && !"".equals(url)) {
							headImage.setTag(url);
							loadAvatar(url);
						}
					}
				}

				nameText.setText(DisplayFormatter.joinNames(billItem.getTravelerFirstName(), billItem.getTravelerLastName()));
				DisplayFormatter.showGrayRoleIcons(serviceContentLayout,billItem.getTravelServices());
				DisplayFormatter.setStarBadge(trustImage, billItem.getTravelerUserIsVip(), billItem.getTravelerAuthFlag());// set authority level
				DisplayFormatter.setCityText(billItem.getTravelerCountry(), billItem.getTravelerCity(), areaText);//set traveler address

				onlineTimeText.setText(DateFormatter.formatLastOnline(billItem.getTravelerLastOnline()));
				DisplayFormatter.showGrayRoleIcons(serviceOfferedLayout, billItem.getBillServices());

				if (billItem.getBillServices().contains("1")) {
					showHideLayout1.setVisibility(View.VISIBLE);
					showHideLayout3.setVisibility(View.GONE);
				} else {
					showHideLayout1.setVisibility(View.GONE);
					showHideLayout3.setVisibility(View.GONE);
				}

				DisplayFormatter.setCityText(billItem.getGoingToCountry(),billItem.getGoingToCity(),goingToText);

				//guestnum;
				if (billItem.getGuestCount() != null && !"".equals(billItem.getGuestCount())
						&& !"0".equals(billItem.getGuestCount())) {
					guestNumText.setText(billItem.getGuestCount());
				}else {
					guestNumText.setText(ProgramHelper.getString(R.string.no_sure));
				}
				//staytime
				if (billItem.getArrivalDate()!=null
						&&!"".equals(billItem.getArrivalDate())&&
						billItem.getDepartureDate()!=null &&
						!"".equals(billItem.getDepartureDate())) {
					// The helper takes departure first and arrival second. A result of "1" gets
					// the singular word and any other non-empty result gets the plural; a null or
					// empty result leaves the field as it was.
					String stayTime = DateFormatter.countNights(billItem.getDepartureDate(), billItem.getArrivalDate());
					if(stayTime != null && !"".equals(stayTime)){
						if(stayTime.equals("1")){
							stayTimeText.setText(stayTime+" "+ProgramHelper.getString(R.string.night));

						}else{
							stayTimeText.setText(stayTime+" "+ProgramHelper.getString(R.string.nights));
						}
					}
				}else {
					stayTimeText.setText("");
				}
				//arrivaltime;
				if (billItem.getArrivalDate()!=null
						&&!"".equals(billItem.getArrivalDate())) {
					String time = DateFormatter.formatArrivalDate(getProfile(),billItem.getArrivalDate());
					arrivalTimeText.setText(time);
				}else {
					arrivalTimeText.setText("");
				}

				// The messages are copied into a new list so removing cancelled items does not
				// change the record's own list. When the record has no messages, the summary text
				// is left untouched.
				if (billItem.getBillMessages()!=null && billItem.getBillMessages().size()>0) {
					List<BillLog> billMessage = new ArrayList<>();
					billMessage.addAll(billItem.getBillMessages());
					DisplayFormatter.removeCancelledItems(billMessage);
					if (billMessage!=null && billMessage.size()>0 && billMessage.get(0)!=null && billMessage.get(0).getBillMessage()!=null) {
						manageMessageText.setText(billMessage.get(0).getBillMessage());
					} else {
						manageMessageText.setText("");
					}
				}

				// Stays null when the record has no reviews, which skips the review entries below.
				ArrayList<ReviewBeen> Reviews = null;
				if (billItem.getReviewMessages() != null && billItem.getReviewMessages().size() > 0) {
					Reviews = new ArrayList<ReviewBeen>();
					for(int i =0;i<billItem.getReviewMessages().size();i++){
						ReviewRecord record =  billItem.getReviewMessages().get(i);
						ReviewBeen been = new ReviewBeen(record.getId(), record.getBillId(), record.getUserId(), record.getDateTime(), record.getReviewMessage(), record.getByUserId(), record.getReviewRead(), record.getReviewRating());
						Reviews.add(been);
					}
				}

				if (billItem!=null) {
					// Each bill message becomes a timeline entry. When the sender id equals the
					// traveler id, the entry uses the traveler's flags, avatar, country and
					// travelerTag; otherwise it uses the host's. For example, a message whose user
					// id matches the traveler is tagged "1".
					ArrayList<BookingWaterBeen> WaterBeens = new ArrayList<BookingWaterBeen>();
					if (billItem.getBillMessages() != null && billItem.getBillMessages().size() > 0) {
						List<BillLog> bill_message = billItem.getBillMessages();
						for (int i = 0; i < bill_message.size(); i++) {
							BookingWaterBeen been = bill_message.get(i).getUserId().equals(billItem.getTravelerUserId()) ? new BookingWaterBeen(billItem.getTravelerUserShowHide(),billItem.getTravelerUserRestrictions(),billItem.getTravelerUserProfileType(),billItem.getTravelerUserSusp(),billItem.getTravelerUserSuspSrv(), billItem.getBillMessages().get(i).getBillOp(), billItem.getTravelerAvatarUrl(), travelerTag, billItem.getBillMessages().get(i).getDateTime(), billItem.getBillMessages().get(i).getBillMessage(), billItem.getTravelerUserCountry(), "", billItem.getBillMessages().get(i).getBillMessageEnum()) :
									new BookingWaterBeen(billItem.getHosterUserShowHide(), billItem.getHosterUserRestrictions(), billItem.getHosterUserProfileType(), billItem.getHosterUserSusp(), billItem.getHosterUserSuspSrv(), billItem.getBillMessages().get(i).getBillOp(), billItem.getHosterAvatarUrl(), hosterTag, billItem.getBillMessages().get(i).getDateTime(), billItem.getBillMessages().get(i).getBillMessage(), billItem.getHosterUserCountry(), "", billItem.getBillMessages().get(i).getBillMessageEnum());
							WaterBeens.add(been);
						}
					}
					//review_message

					if (Reviews != null) {
						// Review entries carry bill op "3" and an empty enum. A list of exactly
						// two reviews adds both, in list order, and a list of one adds that one;
						// any other size adds none.
						for (int j = 0; j < 2 && j < Reviews.size(); j++) {
							if (Reviews.size() == 2) {
								if(j==0){
									BookingWaterBeen been = Reviews.get(j).getUser_id().equals(billItem.getTravelerUserId()) ? new BookingWaterBeen(billItem.getTravelerUserShowHide(),billItem.getTravelerUserRestrictions(),billItem.getTravelerUserProfileType(),billItem.getTravelerUserSusp(),billItem.getTravelerUserSuspSrv(), "3", billItem.getTravelerAvatarUrl(), travelerTag,  Reviews.get(0).date_time, Reviews.get(0).review_message, billItem.getTravelerUserCountry(), "", "") :
											new BookingWaterBeen(billItem.getHosterUserShowHide(), billItem.getHosterUserRestrictions(), billItem.getHosterUserProfileType(), billItem.getHosterUserSusp(), billItem.getHosterUserSuspSrv(), "3", billItem.getHosterAvatarUrl(), hosterTag, Reviews.get(0).date_time, Reviews.get(0).review_message, billItem.getHosterUserCountry(), "", "");
									WaterBeens.add(been);
								}else{
									BookingWaterBeen been = Reviews.get(j).getUser_id().equals(billItem.getTravelerUserId())? new BookingWaterBeen(billItem.getTravelerUserShowHide(),billItem.getTravelerUserRestrictions(),billItem.getTravelerUserProfileType(),billItem.getTravelerUserSusp(),billItem.getTravelerUserSuspSrv(), "3", billItem.getTravelerAvatarUrl(), travelerTag,  Reviews.get(1).date_time, Reviews.get(1).review_message, billItem.getTravelerUserCountry(), "", "") :
											new BookingWaterBeen(billItem.getHosterUserShowHide(), billItem.getHosterUserRestrictions(),billItem.getHosterUserProfileType(),billItem.getHosterUserSusp(),billItem.getHosterUserSuspSrv(), "3",billItem.getHosterAvatarUrl(), hosterTag,  Reviews.get(1).date_time, Reviews.get(1).review_message, billItem.getHosterUserCountry(), "", "");
									WaterBeens.add(been);
								}
							}else if (Reviews.size() == 1) {
								BookingWaterBeen been = Reviews.get(0).getUser_id().equals(billItem.getTravelerUserId())? new BookingWaterBeen(billItem.getTravelerUserShowHide(),billItem.getTravelerUserRestrictions(),billItem.getTravelerUserProfileType(),billItem.getTravelerUserSusp(),billItem.getTravelerUserSuspSrv(), "3", billItem.getTravelerAvatarUrl(), travelerTag, Reviews.get(0).date_time, Reviews.get(0).review_message, billItem.getTravelerUserCountry(), "", ""):
										new BookingWaterBeen(billItem.getHosterUserShowHide(), billItem.getHosterUserRestrictions(),billItem.getHosterUserProfileType(),billItem.getHosterUserSusp(),billItem.getHosterUserSuspSrv(), "3", billItem.getHosterAvatarUrl(), hosterTag, Reviews.get(0).date_time, Reviews.get(0).review_message, billItem.getHosterUserCountry(), "", "");
								WaterBeens.add(been);
							}
						}
					}

					// Sorting after both loops mixes the reviews into the messages by date rather
					// than appending them.
					Collections.sort(WaterBeens, new BookingDateComparator());
					// Pigeonhole mode is switched on for that tag before the adapter is attached.
					AdapterBookingWater adapterBookingWater = new AdapterBookingWater( getProfile(), WaterBeens, this,"2",this);
					if(tag!=null && tag.equals("manage_tag_pigeonhole")){
						adapterBookingWater.setMode("pigeonhole");
					}
					waterListView.setAdapter(adapterBookingWater);
					adapterBookingWater.notifyDataSetChanged();
					// Must follow setAdapter, because the height is measured from the adapter's
					// rows.
					setListViewHeight(waterListView);
				}

				// Posted so the scroll back to the top runs after the layout pass caused by the
				// new list height.
				scrollView.post(new Runnable() {
					public void run() {
						scrollView.scrollTo(0, 0);
					}
				});

                DisplayFormatter.setLocationLabel( billItem.getSharedLocation(), billItem.getAddress(), addressText, addressImage);

				// telephone
				if(billItem.getPhone()!=null&&!"".equals(billItem.getPhone())){
					telText.setText(billItem.getPhone());
				}else {
					telText.setText("");
				}
				// Sets the action bar, review button and showView from the bill status. Any status
				// not listed leaves all three as they were; "0" changes only showView.
				if ("0".equals(billItem.getBillStatus())) {
					showView.setVisibility(View.GONE);
				} else if ("1".equals(billItem.getBillStatus())) {
					showView.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.VISIBLE);
					reviewText.setVisibility(View.GONE);
					showView.setVisibility(View.GONE);
				} else if ("-1".equals(billItem.getBillStatus())) {
					bottomLayout.setVisibility(View.GONE);
					reviewText.setVisibility(View.GONE);
					showView.setVisibility(View.VISIBLE);
				}else if ("-2".equals(billItem.getBillStatus())) {
					bottomLayout.setVisibility(View.GONE);
					reviewText.setVisibility(View.GONE);
					showView.setVisibility(View.VISIBLE);
				}else if ("-3".equals(billItem.getBillStatus())) {
					bottomLayout.setVisibility(View.GONE);
					reviewText.setVisibility(View.GONE);
					showView.setVisibility(View.VISIBLE);
				} else if ("4".equals(billItem.getBillStatus())) {
					if (billUserId.equals(DisplayFormatter.getUserId(getProfile()))){
						bottomLayout.setVisibility(View.GONE);
						reviewText.setVisibility(View.VISIBLE);
					}else{
						bottomLayout.setVisibility(View.GONE);
						reviewText.setVisibility(View.VISIBLE);
					}
					showView.setVisibility(View.GONE);
				}else if ("5".equals(billItem.getBillStatus())) {
					bottomLayout.setVisibility(View.GONE);
					reviewText.setVisibility(View.VISIBLE);
					showView.setVisibility(View.VISIBLE);
				}

			// Any non-empty review flag other than "0" greys the review button with white text; it
			// still receives clicks.
			if (billItem.getIsReview() != null && !"".equals(billItem.getIsReview()) && !"0".equals(billItem.getIsReview()) ) {
				reviewText.setBackgroundColor(Color.rgb(180, 181, 181));
				reviewText.setTextColor(Color.rgb(255, 255, 255));
			}
			DisplayFormatter.setGenderView(billItem.getTravelerGender(), billItem.getTravelerBirthday(),parentLayout, genderIcon, ageText);// set gender

		}
	}

	/**
	 * Looks up every view used by the screen into its field, sets the title, and wraps the
	 * viewWelfare subtree in a subsidy controller whose callback is empty. It must run after
	 * setContentView.
	 */
	private void redirectToSplashIfNeeded() {
		backButton = (ImageView)findViewById(R.id.iv_back);
		TextView title= (TextView)findViewById(R.id.tv_title);
		title.setText(R.string.bill_other_invitation);
		locationImage = (ImageView)findViewById(R.id.iv_location);
		headImage = (ImageView)findViewById(R.id.iv_head);
		trustImage = (ImageView)findViewById(R.id.iv_trust);
		flagImage = (ImageView)findViewById(R.id.iv_flag);
		chatImage = (ImageView)findViewById(R.id.iv_chat);
		nameText = (TextView)findViewById(R.id.tv_name);
		areaText = (TextView)findViewById(R.id.tv_area);
		serviceContentLayout = (LinearLayout)findViewById(R.id.ll_service_content);
		onlineTimeText = (TextView)findViewById(R.id.tv_online_time);
		serviceOfferedLayout = (LinearLayout)findViewById(R.id.ll_service_offered);
		goingToText = (TextView)findViewById(R.id.tv_goingto_right);
		guestNumText = (TextView)findViewById(R.id.tv_guestnum_right);
		arrivalTimeText = (TextView)findViewById(R.id.tv_arrivaltime);
		stayTimeText = (TextView)findViewById(R.id.tv_staytime);
		manageMessageText = (TextView)findViewById(R.id.tv_manage_message);
		addressText = (TextView)findViewById(R.id.tv_address_withright);
		telText = (TextView)findViewById(R.id.tv_tel_withright);
		finishedText = (TextView)findViewById(R.id.tv_finished);
		cancelText = (TextView)findViewById(R.id.tv_cancel);
		reviewText = (TextView)findViewById(R.id.tv_review);
		itemLayout = (LinearLayout)findViewById(R.id.ll_item);
		bottomLayout = (LinearLayout)findViewById(R.id.ll_bottom);
		avatarFrame = (FrameLayout)findViewById(R.id.fl_img);
		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		genderIcon = (ImageView) findViewById(R.id.iv_gender_icon);
		ageText = (TextView) findViewById(R.id.tv_age);
		showHideLayout1 = (LinearLayout)findViewById(R.id.show_hide1);
		showHideLayout3 = (LinearLayout)findViewById(R.id.show_hide3);
		connectionState = (ControlConnectionState)findViewById(R.id.pnlStates);
		waterListView = (ListView)findViewById(R.id.booking_water_lv);
		showView = findViewById(R.id.tv_show);
		scrollView = (ScrollView)findViewById(R.id.sv);
        messageParentLayout = (LinearLayout)findViewById(R.id.ll_mgs_parent);
        addressImage = (ImageView)findViewById(R.id.iv_addr_view);
        welfareView = new SubsidyPanelController(this, findViewById(R.id.viewWelfare));

        welfareView.setCallback(new SubsidyPanelController.SubsidyCallback() {

		});
	}
	/**
	 * Routes all listed clicks to onClick and makes this activity the connection panel's listener.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		locationImage.setOnClickListener(this);
		chatImage.setOnClickListener(this);
		itemLayout.setOnClickListener(this);
		finishedText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		reviewText.setOnClickListener(this);
		avatarFrame.setOnClickListener(this);
		connectionState.setListener(this);
        addressImage.setOnClickListener(this);
	}


	/**
	 * Does nothing for a null or empty user id. Otherwise it deletes the stored chat record for
	 * billId; when the delete reports true it saves the user with the bill id as the last chat,
	 * and when it reports false it saves the user with the account key instead.
	 */
	private  void saveBillRecord(String traveler_user_id){
		if(traveler_user_id !=null && !"".equals(traveler_user_id)) {
			boolean isDeleted = LocalDataStore.deleteChatInfo(ProgramHelper.getAppContext(), billId);
			if(isDeleted) {
				LocalDataStore.saveLastChatInfo(ProgramHelper.getAppContext(), traveler_user_id, billId);// save chat user and bill id
			}else{
				LocalDataStore.saveChatInfo(ProgramHelper.getAppContext(), traveler_user_id,getAccountKey());
			}
		}
	}

	/**
	 * Only the first item of the returned list is bound. A null or unsuccessful response, or a
	 * body without a list, shows the connection toast and hides the dialog.
	 */
	private void loadInvitationDetail(){//load invitation detail
		// When the session is lost the request is skipped and the progress dialog is not hidden
		// here.
		if (!ProgramHelper.getProgramController().isSessionLost()) {

			// The signature is built from the profile and the action name, so each action needs
			// its own signature.
			String signature = DisplayFormatter.buildSignature(getProfile(), "InvitationDetails");
			RequestParams params = new RequestParams();
			params.put("BundleID", My.Application.getBundleId());
			// The session parameter is added only when a non-empty session id exists.
			if(AppUtils.getSessionId(this)!=null && !"".equals(AppUtils.getSessionId(this))) {
				params.put("session", AppUtils.getSessionId(this));
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			// The request is tagged with this activity and carries the bill id together with the
			// account and user ids.
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
					.params("signature", signature,new boolean[0])
					.params("action", "InvitationDetails",new boolean[0])
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()),new boolean[0])
					.params("UserId", DisplayFormatter.getUserId(getProfile()),new boolean[0])
					.params("bill_id", billId,new boolean[0]).mode(RequestMode.DEFAULT).execute(new JsonCallback<MyInvitationDetailBeen>(MyInvitationDetailBeen.class) {
				@Override
				public void onResponse(boolean isFromCache, MyInvitationDetailBeen bean, Request request, Response response) {
						if (response != null && response.isSuccessful()){
							if (null != bean && null != bean.list) {
								invitationDetails = bean.list;
								if (invitationDetails.size() > 0) {
									invitationDetail = invitationDetails.get(0);//invitation detail
									if (null != invitationDetail && invitationDetail.bill_message != null && invitationDetail.bill_message.size() > 0) {
										// Marks the request read only when the newest message, the
										// last in the list, still has op_read "0".
										if (invitationDetail.bill_message.get(invitationDetail.bill_message.size() - 1).op_read.equals("0")) {
											//mark read
											markRequestRead(invitationDetail.id);
										}

										// Walks backwards to the newest message whose bill_op is
										// not "7" and takes its sender as billUserId. For ops [1,
										// 4, 7], the sender of the op-4 message wins. Bill status
										// 4 compares this id with the current user.
										for (int i = invitationDetail.bill_message.size() - 1; i >= 0; i--) {
											MyInvitationDetailBeen.MyInvitation billMsg = invitationDetail.bill_message.get(i);
											if (!"7".equals(billMsg.bill_op)) {
												billUserId = billMsg.user_id;
												break;
											}
										}
									}
									// The screen is bound before the background profile lookup and
									// the local save, and the dialog is hidden last.
									bindInvitationDetail();//bind invitation detail
									loadTravelerProfile(invitationDetail.traveler_user_id);//load user info
									saveBillRecord(ResponseHelpter.optObject(invitationDetail));//save bill record
									if (dialogContainer != null)
										dialogContainer.hide();
								} else {
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
									if (dialogContainer != null)
										dialogContainer.hide();
								}
							} else {
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
								if (dialogContainer != null)
									dialogContainer.hide();
							}
						}
						else {
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
							if(dialogContainer!=null)
								dialogContainer.hide();
						}
				}
			});
		}
	}

	/**
	 * Posts SetTravelerRequestReadByHoster with OpRead "1". The bill id is parsed with
	 * Integer.valueOf, so a non-numeric id throws NumberFormatException before any request is
	 * sent.
	 */
	private void markRequestRead(String billId) {
		if (!ProgramHelper.getProgramController().isSessionLost()) {
			String signature = DisplayFormatter.buildSignature(getProfile(), "SetTravelerRequestReadByHoster");
			RequestParams params = new RequestParams();
			params.put("BundleID", My.Application.getBundleId());
			if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
				params.put("session", AppUtils.getSessionId(this));
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).params("signature", signature, new boolean[0])
					.params("action", "SetTravelerRequestReadByHoster", new boolean[0])
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
					.params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
					.params("TravelBillId", Integer.valueOf(billId).intValue(), new boolean[0]).params("OpRead", "1", new boolean[0]).mode(RequestMode.DEFAULT).execute(new JsonCallback<OpReadBean>(OpReadBean.class) {
				@Override
				public void onResponse(boolean isFromCache, OpReadBean bean, Request request, Response response) {
					if (response!=null && response.isSuccessful() && bean != null && bean.list != null && !bean.list.isEmpty()){
						OpReadBean.OpReadInfo opReadInfo = bean.list.get(0);
					}
				}
			});
		}
	}



	/**
	 * Looks the traveler up in the user repository on ThreadPools.EXECUTOR, off the calling
	 * thread. A null or empty id does nothing.
	 */
	private void loadTravelerProfile(String userId){
        if (userId != null && !"".equals(userId)) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    UserRepository userRepository = getProfile().getRepositories().getUserRepository();
                    List<String> users = new ArrayList<>();
                    users.add(userId);
                    Map<String, ProfileView> targetProfileViews = userRepository.findUsers(users);

                    if (targetProfileViews.get(userId) != null) {
						ProfileView icon = targetProfileViews.get(userId);
                    }
                }
            };
            ThreadPools.EXECUTOR.execute(run);
        }
	}
	//bind invitation data
	private void bindInvitationDetail() {
		if (null != invitationDetail) {
			int status = PermissionChecker.computeAccessLevel(invitationDetail.traveler_user_show_hide, invitationDetail.traveler_user_restrictions, invitationDetail.traveler_user_profiletype,
					invitationDetail.traveler_user_susp, invitationDetail.traveler_user_suspsrv);
			// Same level handling as the local-record path: 8 and 4 use fixed images, 2 shows the
			// group avatar with the country flag, and 1 loads the avatar URL.
			if (status == 8) {
				headImage.setImageResource(R.drawable.ic_user_dele);
				flagImage.setImageResource(R.drawable.ic_flag_default);
			} else if (status == 4) {
				headImage.setImageResource(R.drawable.ic_user_avatar_banned);
				flagImage.setImageResource(R.drawable.ic_flag_default);
			} else if (status == 2) {
				showFlag(invitationDetail.traveler_user_country);
				headImage.setImageResource(R.drawable.avatar_group);
			} else if (status == 1) {
				showFlag(invitationDetail.traveler_user_country);
				if (invitationDetail.traveler_avartar_url != null && !"".equals(invitationDetail.traveler_avartar_url)) {
					String url = invitationDetail.traveler_avartar_url;
					if (url != null && !"".equals(url)) {
						headImage.setTag(url);
						loadAvatar(url);
					}
				}
			}

			nameText.setText(DisplayFormatter.joinNames(invitationDetail.traveler_first_name, invitationDetail.traveler_last_name));
			DisplayFormatter.showGrayRoleIcons(serviceContentLayout, invitationDetail.travel_services);//travel service content
			DisplayFormatter.setCityText(invitationDetail.traveler_country, invitationDetail.traveler_city, areaText);
			onlineTimeText.setText(DateFormatter.formatLastOnline(invitationDetail.traveler_last_online));

			DisplayFormatter.showGrayRoleIcons(serviceOfferedLayout, invitationDetail.bill_services);//hoster service content
			DisplayFormatter.setStarBadge(trustImage, invitationDetail.traveler_user_is_vip, invitationDetail.traveler_auth_flag);// set authority level

            // Only the presence of "1" in the bill services decides whether showHideLayout1 is
            // shown; showHideLayout3 is hidden in both branches.
            if (invitationDetail.bill_services.contains("1")) {
                showHideLayout1.setVisibility(View.VISIBLE);
                showHideLayout3.setVisibility(View.GONE);
            } else {
                showHideLayout1.setVisibility(View.GONE);
                showHideLayout3.setVisibility(View.GONE);
            }

			DisplayFormatter.setCityText(invitationDetail.going_to_country,invitationDetail.going_to_city,goingToText);

			//guestnum;
			if (invitationDetail.guest_count!=null && !"".equals(invitationDetail.guest_count)
					&& !"0".equals(invitationDetail.guest_count)) {
				guestNumText.setText(invitationDetail.guest_count);
			}else {
				guestNumText.setText(ProgramHelper.getString(R.string.no_sure));
			}
			//staytime
			if(invitationDetail.arrival_date !=null && !"".equals(invitationDetail.arrival_date) &&
					invitationDetail.departure_date!=null && !"".equals(invitationDetail.departure_date)) {
				String stayTime = DateFormatter.countNights(invitationDetail.departure_date, invitationDetail.arrival_date);
				if(stayTime != null && !"".equals(stayTime)){
					if(stayTime.equals("1")){
						stayTimeText.setText(stayTime + " " + ProgramHelper.getString(R.string.night));
					}else {
						stayTimeText.setText(stayTime + " " + ProgramHelper.getString(R.string.nights));
					}
				}
			}else {
				stayTimeText.setText("");
			}
			//arrivaltime;
			if (invitationDetail.arrival_date !=null
					&&!"".equals(invitationDetail.arrival_date)) {
				String time = DateFormatter.formatArrivalDate(getProfile(),invitationDetail.arrival_date);
				arrivalTimeText.setText(time);
			}else {
				arrivalTimeText.setText("");
			}

			if (invitationDetail.bill_message!=null && invitationDetail.bill_message.size()>0) {
				List<MyInvitationDetailBeen.MyInvitation> billMessages= new ArrayList<>();
				billMessages.addAll(invitationDetail.bill_message);
				// Cancelled items are removed from a copy, and the summary shows the last message
				// that remains.
				DisplayFormatter.removeCancelledItems(billMessages);
				if (billMessages!=null && billMessages.size()>0 && billMessages.get(0)!=null && billMessages.get(0).bill_message != null){
					manageMessageText.setText(billMessages.get(billMessages.size()-1).bill_message);//show last one message
				} else {
					manageMessageText.setText("");
				}
			}


            DisplayFormatter.setLocationLabel(invitationDetail.shared_location, invitationDetail.address, addressText, addressImage);

			// telephone
			if(invitationDetail.phone!=null&&!"".equals(invitationDetail.phone)){
				telText.setText(invitationDetail.phone);
			}else {
				telText.setText("");
			}

			//finished-review
			if ("0".equals(invitationDetail.bill_status)) {
				showView.setVisibility(View.GONE);
			} else if ("1".equals(invitationDetail.bill_status)) {
				bottomLayout.setVisibility(View.VISIBLE);
				reviewText.setVisibility(View.GONE);
				showView.setVisibility(View.GONE);
			} else if ("-1".equals(invitationDetail.bill_status)) {
				bottomLayout.setVisibility(View.GONE);
				reviewText.setVisibility(View.GONE);
				showView.setVisibility(View.VISIBLE);
			} else if ("-2".equals(invitationDetail.bill_status)) {
				bottomLayout.setVisibility(View.GONE);
				reviewText.setVisibility(View.GONE);
			} else if ("-3".equals(invitationDetail.bill_status)) {
				bottomLayout.setVisibility(View.GONE);
				reviewText.setVisibility(View.GONE);
			} else if ("4".equals(invitationDetail.bill_status)) {
				showView.setVisibility(View.GONE);
				if (billUserId.equals(DisplayFormatter.getUserId(getProfile()))) {
					bottomLayout.setVisibility(View.GONE);
					reviewText.setVisibility(View.VISIBLE);
					if("0".equals(invitationDetail.is_review)){
						reviewText.setVisibility(View.VISIBLE);
					}else{
						reviewText.setVisibility(View.GONE);
					}
				}else{
					bottomLayout.setVisibility(View.VISIBLE);
					reviewText.setVisibility(View.GONE);
				}
			}else if ("5".equals(invitationDetail.bill_status)) {
				showView.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				if("0".equals(invitationDetail.is_review)){
					reviewText.setVisibility(View.VISIBLE);
				}else{
					reviewText.setVisibility(View.GONE);
				}
			}
			DisplayFormatter.setGenderView(invitationDetail.traveler_gender, invitationDetail.traveler_birthday,parentLayout, genderIcon, ageText);// set gender

			ArrayList<ReviewBeen> Reviews = null;
			if (invitationDetail.review_message != null && invitationDetail.review_message.size() > 0) {
				Reviews = new ArrayList<ReviewBeen>();
				for(int i =0;i<invitationDetail.review_message.size();i++){
					MyInvitationDetailBeen.ReviewInfo info =  invitationDetail.review_message.get(i);
					ReviewBeen been = new ReviewBeen(info.id, info.bill_id, info.user_id, info.date_time, info.review_message, info.by_user_id, info.review_read,info.review_rating);
					if(Reviews!=null) Reviews.add(been);
				}
			}

			if (invitationDetail!=null) {
				// Built the same way as in the local-record path: traveler-sent messages get the
				// traveler's data and travelerTag, all others the host's.
				ArrayList<BookingWaterBeen> WaterBeens = new ArrayList<BookingWaterBeen>();
				if (invitationDetail.bill_message != null && invitationDetail.bill_message.size() > 0) {
					ArrayList<MyInvitationDetailBeen.MyInvitation> bill_message = invitationDetail.bill_message;
					for (int i = 0; i < bill_message.size(); i++) {
						BookingWaterBeen been = bill_message.get(i).user_id.equals(invitationDetail.traveler_user_id) ? new BookingWaterBeen(invitationDetail.traveler_show_hide,invitationDetail.traveler_user_restrictions,invitationDetail.traveler_user_profiletype,invitationDetail.traveler_user_susp,invitationDetail.traveler_user_suspsrv, invitationDetail.bill_message.get(i).bill_op, invitationDetail.traveler_avartar_url, travelerTag, invitationDetail.bill_message.get(i).date_time, invitationDetail.bill_message.get(i).bill_message, invitationDetail.traveler_user_country, "", invitationDetail.bill_message.get(i).bill_message_enum):
								new BookingWaterBeen(invitationDetail.hoster_user_show_hide,invitationDetail.hoster_user_restrictions,invitationDetail.hoster_user_profiletype,invitationDetail.hoster_user_susp,invitationDetail.hoster_user_suspsrv, invitationDetail.bill_message.get(i).bill_op, invitationDetail.hoster_avartar_url, hosterTag, invitationDetail.bill_message.get(i).date_time, invitationDetail.bill_message.get(i).bill_message, invitationDetail.hoster_user_country, "", invitationDetail.bill_message.get(i).bill_message_enum);
						WaterBeens.add(been);
					}
				}
				//review_message

				if (Reviews != null) {
					// Exactly two reviews add two entries and one review adds one; any other count
					// adds none.
					for (int j = 0; j < 2 && j < Reviews.size(); j++) {
						if (Reviews.size() == 2) {
							if(j==0){
								BookingWaterBeen been = Reviews.get(j).getUser_id().equals(invitationDetail.traveler_user_id) ? new BookingWaterBeen(invitationDetail.traveler_show_hide,invitationDetail.traveler_user_restrictions,invitationDetail.traveler_user_profiletype,invitationDetail.traveler_user_susp,invitationDetail.traveler_user_suspsrv, "3", invitationDetail.traveler_avartar_url, travelerTag, Reviews.get(0).date_time, Reviews.get(0).review_message, invitationDetail.traveler_user_country, "", "") :
										new BookingWaterBeen(invitationDetail.hoster_user_show_hide,invitationDetail.hoster_user_restrictions,invitationDetail.hoster_user_profiletype,invitationDetail.hoster_user_susp,invitationDetail.hoster_user_suspsrv, "3", invitationDetail.hoster_avartar_url, hosterTag, Reviews.get(0).date_time, Reviews.get(0).review_message, invitationDetail.hoster_user_country, "", "");
								WaterBeens.add(been);
							}else{
								BookingWaterBeen been = Reviews.get(j).getUser_id().equals(invitationDetail.traveler_user_id)? new BookingWaterBeen(invitationDetail.traveler_show_hide,invitationDetail.traveler_user_restrictions,invitationDetail.traveler_user_profiletype,invitationDetail.traveler_user_susp,invitationDetail.traveler_user_suspsrv, "3", invitationDetail.traveler_avartar_url, travelerTag,  Reviews.get(1).date_time, Reviews.get(1).review_message, invitationDetail.traveler_user_country, "", "") :
										new BookingWaterBeen(invitationDetail.hoster_user_show_hide,invitationDetail.hoster_user_restrictions,invitationDetail.hoster_user_profiletype,invitationDetail.hoster_user_susp,invitationDetail.hoster_user_suspsrv, "3", invitationDetail.hoster_avartar_url, hosterTag,  Reviews.get(1).date_time, Reviews.get(1).review_message, invitationDetail.hoster_user_country, "", "");
								WaterBeens.add(been);
							}
						}else if (Reviews.size() == 1) {
							BookingWaterBeen been = Reviews.get(0).getUser_id().equals(invitationDetail.traveler_user_id)? new BookingWaterBeen(invitationDetail.traveler_show_hide,invitationDetail.traveler_user_restrictions,invitationDetail.traveler_user_profiletype,invitationDetail.traveler_user_susp,invitationDetail.traveler_user_suspsrv, "3", invitationDetail.traveler_avartar_url, travelerTag, Reviews.get(0).date_time, Reviews.get(0).review_message, invitationDetail.traveler_user_country, "", ""):
									new BookingWaterBeen(invitationDetail.hoster_user_show_hide,invitationDetail.hoster_user_restrictions,invitationDetail.hoster_user_profiletype,invitationDetail.hoster_user_susp,invitationDetail.hoster_user_suspsrv, "3", invitationDetail.hoster_avartar_url, hosterTag, Reviews.get(0).date_time, Reviews.get(0).review_message, invitationDetail.hoster_user_country, "", "");
							WaterBeens.add(been);
						}
					}
				}

				// Reviews are sorted into the message timeline by date before the adapter is
				// attached.
				Collections.sort(WaterBeens, new BookingDateComparator());
				AdapterBookingWater adapterBookingWater = new AdapterBookingWater( getProfile(), WaterBeens, this,"2",this);
				if(tag!=null && tag.equals("manage_tag_pigeonhole")){
					adapterBookingWater.setMode("pigeonhole");
				}
				waterListView.setAdapter(adapterBookingWater);
				adapterBookingWater.notifyDataSetChanged();
				setListViewHeight(waterListView);
			}

			// The subsidy panel appears only for tag "manage_tag_book" when is_use_subsidy is "1";
			// every other case hides it.
			if(tag != null && tag.equals("manage_tag_book")) {
				if (isSubsidyUsed(invitationDetail.is_use_subsidy, invitationDetail.bill_status)) {//record subsidy used
                    welfareView.setPanelVisible(true);

                    // The subsidy values are stored in UserDetails setters named for other things.
                    // The trailing comments are the only record of which setter carries which
                    // value.
                    UserDetails userDetails = new UserDetails();

                    userDetails.setAvatar(invitationDetail.car_subsidy);// for car
                    userDetails.setEmail(invitationDetail.food_subsidy);  // for food
                    userDetails.setNickname(invitationDetail.is_use_subsidy);   // subsidy in use
                    userDetails.setPhone(invitationDetail.subsidy_status);// subsidy status
                    // The user's app language is converted with mapLocaleCode before being stored.
                    String deviceLang = AppLanguageHelper.getUserLanguage(getProfile());// for lang
                    userDetails.setCity(billId); //for billid
                    userDetails.setCountry(DisplayFormatter.mapLocaleCode(deviceLang)); //for lang
                    userDetails.setAddress(invitationDetail.hoster_user_id); //for host id
                    userDetails.setPostcode(invitationDetail.hoster_auth_flag);  // host auth flag
                    userDetails.setBirthday(invitationDetail.traveler_auth_flag); // traveler auth flag
                    userDetails.setLanguage(invitationDetail.bill_status);// bill status
                    userDetails.setAge(1);
                    userDetails.setBio(invitationDetail.going_to_country); // for going to

                    welfareView.showSubsidy("meal", userDetails);
                }else{
                    welfareView.setPanelVisible(false);
                }
				}else{
                welfareView.setPanelVisible(false);
            }

            // Long-pressing the message block builds a ChatStarter on the summary text when it has
            // text. Returning false leaves the long click unconsumed.
            messageParentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


					if (manageMessageText.getText() != null && !"".equals(manageMessageText.getText())) {
						ChatStarter chatStarter = new ChatStarter(ActivityRequestBooking.this, getProfile(), manageMessageText);
					}
					return false;
				}
			});

			// Same long-press handling for the address text.
			addressText.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {


					if (addressText.getText() != null && !"".equals(addressText.getText())) {
						ChatStarter chatStarter = new ChatStarter(ActivityRequestBooking.this, getProfile(), addressText);
					}
					return false;
				}
			});
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		}
	}

    /**
     * True only for the exact string "1"; null or any other value gives false, and the bill status
     * is not consulted.
     */
    private boolean isSubsidyUsed(String isUseSubsidy, String bill_status) {
        return isUseSubsidy != null && isUseSubsidy.equals("1");
    }

    @Override
    public void onClick(View view) {
        // Until a fetch sets invitationDetail, only back, location and the address view respond;
        // every other view returns early so the cases below can dereference it.
        if (invitationDetail == null && view.getId() != R.id.iv_back && view.getId() != R.id.iv_location && view.getId() != R.id.iv_addr_view) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                // The activity is finished before the base-activity helper runs.
                DisplayFormatter.onBaseActivity(this);
                break;
            case R.id.tv_cancel:
                // Every action below the back button first asks isBlocked(true) and stops when it
                // reports true.
                if (ProgramHelper.getProgramController().isBlocked(true)) {
                    return;
                }
                // Cancel proceeds only when the host's show-hide flag is non-empty, and passes the
                // current bill status to handleCancelBill.
                if (!TextUtils.isEmpty(invitationDetail.hoster_user_show_hide)) {
                    if (invitationDetail.subsidy_status.equals("0") || invitationDetail.subsidy_status.equals("1")) {
                        handleCancelBill(invitationDetail.bill_status);

                    } else {
                        handleCancelBill(invitationDetail.bill_status);
                    }
                }
                break;
            case R.id.iv_location:
                if (ProgramHelper.getProgramController().isBlocked(true)) {
                    return;
                }
                // For archived (pigeonhole) bills a toast replaces the location screen.
                if (tag != null && tag.equals("manage_tag_pigeonhole")) {
                    Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.archived_location), Toast.LENGTH_SHORT).show();
                } else {
                    // Navigation happens only inside the permission callback, once GPS access is
                    // granted. It carries the bill ids and the host avatar, and names this class
                    // as the target.
                    ProgramHelper.getProgramController().getPermissionManager().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
                        @Override
                        public void onPermission(EPermission permission, boolean isGranted, boolean neverAskAgain) {
                            if (permission == EPermission.ACCESS_GPS && isGranted) {
                                LocationScreenRequest locationRequest = new LocationScreenRequest();
                                locationRequest.setLocation("location");
                                locationRequest.setTargetActivity(ActivityRequestBooking.class);
                                locationRequest.setFrom("from_bill");
                                locationRequest.setBillId(billId);
                                locationRequest.setBillUserId(billUserId);
                                locationRequest.setLocationTag("host");
                                locationRequest.setAvatar(invitationDetail != null ? invitationDetail.hoster_avartar_url : "");
                                locationRequest.navigate(getAccount(), ActivityRequestBooking.this);
                            }
                        }
                    });
                }
                break;

            case R.id.tv_finished:
                if (ProgramHelper.getProgramController().isBlocked(true)) {
                    return;
                }
                // Finish needs the host's show-hide flag to be "0" and the bill status to be "1"
                // or "4". Status "0" or, for example, "5" only shows a toast.
                if (invitationDetail.hoster_user_show_hide != null && "0".equals(invitationDetail.hoster_user_show_hide)){
                    if ("0".equals(invitationDetail.bill_status)) {
                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_able_request_chick_complete), Toast.LENGTH_SHORT).show();
                    } else if (!"1".equals(invitationDetail.bill_status) && !"4".equals(invitationDetail.bill_status)) {
                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.accept_able_request_chick_complete), Toast.LENGTH_SHORT).show();
                    } else {
                        // The operation code travels through the confirmation dialog into
                        // hosterFinishRequest.
                        operationCode = 4;
                        showConfirmDialog(operationCode);
                    }
                }
                break;
            case R.id.tv_review:
                if (ProgramHelper.getProgramController().isBlocked(true)) {
                    return;
                }
                if (invitationDetail.hoster_user_show_hide != null && "0".equals(invitationDetail.hoster_user_show_hide)){
                    // Review is allowed only while is_review is "0", and the write screen opens
                    // only when checkPublishAllowed returns false. Otherwise the user is told a
                    // review was already sent.
                    if (invitationDetail.hoster_user_show_hide != null && "0".equals(invitationDetail.is_review)) {
                        if (!PermissionChecker.checkPublishAllowed()) {
                            Intent intent = new Intent(this, ActivityWriteReviews.class);
                            intent.putExtra("travel_id", invitationDetail.traveler_user_id);
                            intent.putExtra("bill_id", billId);
                            intent.putExtra("tag", "2");
                            intent.putExtra("bill_op", 1);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.you_send_review), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_addr_view:
                if (ProgramHelper.getProgramController().isBlocked(true)) {
                    return;
                }
                if (tag != null && tag.equals("manage_tag_pigeonhole")) {
                    Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.archived_location), Toast.LENGTH_SHORT).show();
                } else {
                    if (null != invitationDetail && null != invitationDetail.shared_location
                            && !"".equals(invitationDetail.shared_location)) {
                        // The shared location is parsed from JSON, and the map is offered only
                        // when the parsed bean has an address.
                        final TPLocationBean locationBean = TPLocationBean.fromJsonString(invitationDetail.shared_location);
                        if (locationBean != null && locationBean.getAddress() != null) {

                            ProgramHelper.getProgramController().getPermissionManager().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
                                @Override
                                public void onPermission(EPermission permission, boolean isGranted, boolean neverAskAgain) {
                                    if (permission == EPermission.ACCESS_GPS && isGranted) {
                                        LocationScreenRequest locationRequest = new LocationScreenRequest();
                                        locationRequest.setLocation("location_look");
                                        locationRequest.setTargetActivity(ActivityRequestBooking.class);
                                        locationRequest.setFrom("from_bill_adress");
                                        locationRequest.setAvatar(invitationDetail.hoster_avartar_url);
                                        locationRequest.setLocationBean(locationBean);
                                        locationRequest.navigate(getAccount(), ActivityRequestBooking.this);
                                    }
                                }
                            });

                        }
                    }
                }
                break;
            case R.id.ll_item:
                if (ProgramHelper.getProgramController().isBlocked(true)) {
                    return;
                }
                // Opens the traveler's trip detail, passing the current tag on.
                if (invitationDetail.hoster_user_show_hide != null && invitationDetail.hoster_user_show_hide.equals("0")) {
                    Intent intent = new Intent(this, ActivityHostToTravelerDetail.class);
                    intent.putExtra("travel_id", invitationDetail.travel_id);
                    intent.putExtra("user_id", invitationDetail.traveler_user_id);
                    intent.putExtra("tag", tag);
                    startActivity(intent);
                }
                break;
            case R.id.fl_img:
                if (ProgramHelper.getProgramController().isBlocked(true)) {
                    return;
                }
                if (invitationDetail.hoster_user_show_hide != null && "0".equals(invitationDetail.hoster_user_show_hide)) {
                    Intent intent = new Intent(this, ActivityProfileFromAvartar.class);
                    intent.putExtra("user_id", invitationDetail.traveler_user_id);//traveler user id
                    startActivity(intent);
                }
                break;
            case R.id.iv_chat:
                if (ProgramHelper.getProgramController().isBlocked(true)) {
                    return;
                }
                if (invitationDetail.hoster_user_show_hide != null && "0".equals(invitationDetail.hoster_user_show_hide)) {
                    String userID = invitationDetail.traveler_user_id;
                    if (userID != null && !"".equals(userID))
                        ChatStarter.startChat(ActivityRequestBooking.this, userID, getProfile());
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Posts HosterHandleRequest for the current bill. The returned bill status decides the
	 * outcome: "4" or "5" counts as finished, hides the action bar, shows the review button and
	 * fetches the detail again; any other status, an empty list or an unsuccessful response shows
	 * the failure toast. A null response shows nothing.
	 */
	private void hosterFinishRequest(int operation) {
		if (!ProgramHelper.getProgramController().isSessionLost()) {
			String signature = DisplayFormatter.buildSignature(getProfile(), "HosterHandleRequest");
			RequestParams params = new RequestParams();
			params.put("BundleID", My.Application.getBundleId());
			if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
				params.put("session", AppUtils.getSessionId(this));
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).params("signature", signature, new boolean[0])
					.params("action", "HosterHandleRequest", new boolean[0])
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
					.params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0]).params("TravelBillId", invitationDetail.id, new boolean[0]).params("operation", String.valueOf(operation), new boolean[0]).mode(RequestMode.DEFAULT).execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
				@Override
				public void onResponse(boolean isFromCache, RequestHandlerBean bean, Request request, Response response) {
					if (response != null) {
						if (response.isSuccessful()){
							if (null != bean && null != bean.list) {
								AnalyticsTracker.logEvent("Finish Request");
								billStatusInfos = bean.list;
								if (billStatusInfos.size() > 0) {
									RequestHandlerBean.BillStatusInfo billStatusInfo = billStatusInfos.get(0);
									if (!"5".equals(billStatusInfo.bill_status) && !"4".equals(billStatusInfo.bill_status)) {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.finished_booking), Toast.LENGTH_SHORT).show();
										bottomLayout.setVisibility(View.GONE);
										reviewText.setVisibility(View.VISIBLE);
										loadInvitationDetail();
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
				}
			});
		}
	}

	/**
	 * Posts the same HosterHandleRequest action as finishing, with the caller's operation code.
	 * Only a returned status of "-1" counts as rejected: it updates the views the way bill status
	 * -1 does and hides the subsidy apply button, without fetching the detail again. A null
	 * response shows nothing.
	 */
	private void hosterRejectRequest(int operation) {
		if (!ProgramHelper.getProgramController().isSessionLost()) {
			String signature = DisplayFormatter.buildSignature(getProfile(), "HosterHandleRequest");
			RequestParams params = new RequestParams();
			params.put("BundleID", My.Application.getBundleId());
			if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
				params.put("session", AppUtils.getSessionId(this));
			}
			HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).params("signature", signature, new boolean[0])
					.params("action", "HosterHandleRequest", new boolean[0])
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
					.params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0]).params("TravelBillId", invitationDetail.id, new boolean[0]).params("operation", String.valueOf(operation), new boolean[0]).mode(RequestMode.DEFAULT).execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
				@Override
				public void onResponse(boolean isFromCache, RequestHandlerBean bean, Request request, Response response) {
					if (null!=response) {
						if (response.isSuccessful()){
							if (null != bean && null != bean.list) {
								AnalyticsTracker.logEvent("Reject Request");
								billStatusInfos = bean.list;
								if (billStatusInfos.size() > 0) {
									RequestHandlerBean.BillStatusInfo billStatusInfo = billStatusInfos.get(0);
									if ("-1".equals(billStatusInfo.bill_status)) {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_cancelled), Toast.LENGTH_SHORT).show();
										cancelled = true;
										bottomLayout.setVisibility(View.GONE);
										reviewText.setVisibility(View.GONE);
										showView.setVisibility(View.VISIBLE);
										if(welfareView!=null) welfareView.hideApplyButton();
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
				}
			});
		}
	}

	/**
	 * Starts a load through AvatarLoader and also checks for a drawable the loader already has.
	 * Both paths post to the handler and compare the view tag with this URL, so an image for an
	 * older URL cannot overwrite a newer one. With nothing available yet, the default image is
	 * shown until the callback arrives.
	 */
	public void loadAvatar(final String url) {
		IconListener iconListener = new IconListener() {
			@Override
			public void onIconLoaded(final BitmapDrawable bitmapDrawable) {
				handler.post(new Runnable() {
					public void run() {
						if (headImage.getTag() != null && url.equals(headImage.getTag())) {

							headImage.setImageBitmap(bitmapDrawable.getBitmap());
						}
					}
				});
			}
		};
		AvatarLoader avatarLoader = new AvatarLoader(url);
		avatarLoader.loadIcon(iconListener);

		final BitmapDrawable aviliableIcon = avatarLoader.getDrawable();
		if (aviliableIcon != null) {
			handler.post(new Runnable() {
				public void run() {
					if (headImage.getTag() != null && url.equals(headImage.getTag())) {
						headImage.setImageBitmap(aviliableIcon.getBitmap());
					}
				}
			});
		} else {
			// Shown right away, and replaced when the listener delivers the bitmap.
			headImage.setImageResource(R.drawable.default_male);//set default image
		}
	}

    /**
     * These base-class hooks do nothing on this screen.
     */
    @Override
    public void initFacebook() {

    }

    @Override
    public void getServerClient() {

    }

    @Override
    public void onLoading(boolean networkItem) {

    }

    //show user flag
	public void showFlag(String countryCode) {
		ProfileContainer container = SessionManager.getApi();
		if (container != null && container.getProfile() != null) {
			CountryEntry entry = container.getProfile().getCities().getLanguageItem(countryCode);
			if (entry != null) {
				final CountryItem item = new CountryItem(container.getProfile(), entry);
				iconCallback = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable bitmapDrawable) {
						handler.post(new Runnable() {
							public void run() {
								if (flagImage.getTag() != null && item.getCode().equals(flagImage.getTag())) {
									flagImage.setImageBitmap(bitmapDrawable.getBitmap());
								}
							}
						});
					}
				};
				// Replaces the stored callback on each call and registers it with the new country
				// item.
				item.addListener(this.iconCallback);
				flagImage.setTag(item.getCode());
				final BitmapDrawable aviliableIcon = item.getFlag();
				if (aviliableIcon != null) {
					handler.post(new Runnable() {
						public void run() {
							if (flagImage.getTag() != null
									&& item.getCode().equals(flagImage.getTag())) {
								flagImage.setImageBitmap(aviliableIcon.getBitmap());
							}
						}
					});
				}
			}
		}
	}

	//click cancel
	private void handleCancelBill(String bill_status) {

		// A null or empty status does nothing; "".equals(null) is false, so the order of the two
		// checks does not matter.
		if("".equals(bill_status)|| bill_status==null){
			return;
		}
		// A pending request ("0") is rejected directly with operation -3. Statuses "1" and "4"
		// open the cancel-choices screen in the host role for this bill, and anything else shows a
		// toast.
		if ("0".equals(bill_status)) {
			cancelStatus = -3;
			hosterRejectRequest(cancelStatus);// hoster reject
		} else if ("1".equals(bill_status)) {
			ActivityCancelChoices.start(context, 1, RoleTypes.Role.HOST.value, invitationDetail.id, 1);
		} else if ("4".equals(bill_status)) {
			ActivityCancelChoices.start(context, 1, RoleTypes.Role.HOST.value, invitationDetail.id, 1);
		} else {
				Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.status_not_complete), Toast.LENGTH_SHORT).show();
			}
		}


	//show host finished dialog
	private void showConfirmDialog(final int operation) {

		final DialogExtended dlg = new DialogExtended(this, R.style.MyDialogTheme);
		View view = LayoutInflater.from(this).inflate(R.layout.tp_layout_accept_delined_dialog, null);

		dlg.setContentView(view);
		final TextView ok = (TextView)view.findViewById(R.id.ok);
		final TextView cancel = (TextView)view.findViewById(R.id.cancel);

		// The title view is looked up by an id from the support design library's R class.
		TextView titleText = (TextView)view.findViewById(android.support.design.R.id.title);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dlg.getWindow().getAttributes();  //obtain window parameter
		// Width is the display width minus 80 pixels; on a 1080-pixel-wide display the dialog is
		// 1000 pixels wide.
		p.width = (display.getWidth() - 80); // set dialog width

		dlg.getWindow().setAttributes(p);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);
		titleText.setText(ProgramHelper.getString(R.string.confirm_host_user));
		final DialogContainer dialogContainer =new DialogContainer(dlg);
		dialogContainer.show();
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalyticsTracker.logEvent("Hosting Finished（Request）");
				hosterFinishRequest(operation);
				dlg.dismiss();
			}
		});

		// cancel
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogContainer.hide();
			}
		});

	}

	// Sizes the list to the full height of its rows so it can sit inside the scroll view
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listView == null || listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is built fresh with no recycled view and measured at exactly the screen width,
		// so rows that wrap text report their wrapped height.
		for (int size = 0; size < listAdapter.getCount(); size++) {
			View listViewItem = listAdapter.getView(size, null, listView);
			int width = ScreenUtils.getScreenWidth(ProgramHelper.getAppContext());
			int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			listViewItem.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Row heights plus a divider between each pair of rows: three rows of 100 px with 2 px
		// dividers give 300 + 2 × 2 = 304 px.
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

}
