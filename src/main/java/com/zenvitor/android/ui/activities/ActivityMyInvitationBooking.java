/*
 * Shows one hosting invitation from the host's side: the traveler's profile, the requested
 * services, dates, guests, message, address and phone, plus a date-sorted timeline of bill
 * messages and reviews. onCreate reads the bill identifiers from the Intent, finds the views and
 * wires clicks. onResume then either fetches the detail from the server (loadDetail →
 * fillFieldsFromBill → bindTravelerFields) or, when offline, renders a locally stored
 * InviteRequest through bindDetail. The loaded bookingDetail is the shared state that every click
 * handler reads. Finishing goes through showConfirmDialog into handleRequest, which reloads the
 * detail on success. Cancelling goes through handleStatusClick, which calls cancelRequest or opens
 * ActivityCancelChoices.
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
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.ScreenUtils;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityMyInvitationBooking extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {
	
	/**
	 * Built by a field initializer, so it uses the Looper of the thread that constructs the
	 * activity. loadAvatar and loadFlag post icon results through it so the ImageViews are updated
	 * on that thread.
	 */
	private Handler handler=new Handler();
	private ImageView backButton,locationIcon,headImage,trustIcon,flagImage,chatIcon,genderIcon,addressViewIcon;
	private ImageView allowSmoke,allowKid,allowPet;
	private TextView onlineTimeText,arrivalText,stayText,nameText;
	private TextView areaText,guestNumText,comingToText;
	private TextView manageTimeText,manageMessageText,shareText;
	private TextView locationDetailText;
	private TextView finishedButton,cancelButton,reviewButton,ageText;
	private TextView addressText,telText;
	private TextView addressRightText,telRightText;
	private String address,phone;
	/**
	 * Mirrors the server's bill_message list after the last successful load. loadDetail clears and
	 * refills it, and fillFieldsFromBill removes cancelled entries from it in place before reading
	 * billMessage1 and billMessage2. bindTravelerFields declares a local list with the same name,
	 * so the timeline there is built from bookingDetail.bill_message and not from this trimmed
	 * copy.
	 */
	private ArrayList<MyInvitationDetailBeen.MyInvitation> billMessages = new ArrayList<MyInvitationDetailBeen.MyInvitation>();
	private LinearLayout serviceContent,serviceDetail,sleepLocation,travelLayout,bottomBar;
	private LinearLayout parentLayout;
	private LinearLayout showHide1,showHide3,messageParent;
	private String travelerFirstName,travelerLastName,hosterFirstName,hosterLastName;
	/**
	 * Only handleStatusClick writes this, setting it to -3 just before it passes the value to
	 * cancelRequest.
	 */
	private int statusCode;
	/**
	 * billStatus is copied from bookingDetail.bill_status. The finish button and the visibility
	 * chain in bindTravelerFields both read it. isReview comes from the Intent or from
	 * onActivityResult and is not read by the rendering code, which uses bookingDetail.is_review.
	 */
	private String billStatus,billIdText,isReview;
	private String travelerUserCountry,travelerCountry,travelerCity;
	private String travelerAvatarUrl;
	private String travelServices,billServices;
	private String guestCount;
	private String arrivalDate,departureDate;
	private String billTypes,billAccommodation;
	private String billFavourites,billMessage1,billMessage2;
	private String lastOnline,goingToCountry,goingToCity;
	/**
	 * Compared against fixed strings: "manage_tag_pigeonhole" blocks both location actions and
	 * puts the offline timeline adapter into "pigeonhole" mode, and "manage_tag_book" is the only
	 * value that lets loadSubsidyPanel show the subsidy panel.
	 */
	private String tag;
	private String billId;
	/**
	 * Starts as the Intent extra. loadDetail overwrites it with the author of the newest bill
	 * message whose bill_op is not "7". For bill status "4", bindTravelerFields compares it with
	 * the signed-in user id to pick between the review button and the bottom bar.
	 */
	private String billUserId;
	private String travelId;
	private String travelerUserId,hosterUserId,hostId;
	private ControlConnectionState connectionState;
	/**
	 * Created and shown in onCreate. It is dismissed when the server load ends in any of its three
	 * outcomes, after an offline render, or on any key press.
	 */
	private DialogContainer loadingContainer;
	/**
	 * Role markers handed to each BookingWaterBeen so that AdapterBookingWater can tell traveler
	 * entries ("1") from host entries ("2").
	 */
	private String travelerRole="1";
	private String hosterRole="2";
	private ListView bookingListView;
	private View showButton,welfareView;
	private ScrollView scrollView;
	/**
	 * Holds the list from the most recent HosterHandleRequest response. Only its first element is
	 * read.
	 */
	private ArrayList<RequestHandlerBean.BillStatusInfo> billStatusList;
	private SubsidyPanelController subsidyController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must be set before initViews looks up views, and the
		// progress dialog is shown before any data is requested so that the later dismiss calls
		// have something to close.
		super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_myinvitation_book);
                appContext = this;

                loadingContainer = AppUtils.showProgressDialog(this);

		// getStringExtra returns null for a missing key, so any of these fields can stay null when
		// the activity is started without them.
		Intent intent = getIntent();
		if(intent!=null) {
			billId = intent.getStringExtra("bill_id");
			billUserId = intent.getStringExtra("bill_user_id");
			isReview = intent.getStringExtra("is_review");
			tag = intent.getStringExtra("tag");
		}

		// initViews has to run first because bindListeners attaches listeners to the views it
		// assigns. Running them in the other order would throw a NullPointerException.
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With no signed-in user id nothing is loaded and the loading dialog stays up until a key
		// is pressed. Because the load sits in onResume and not onCreate, coming back from a child
		// screen refetches and re-renders the bill.
		if(com.zenvitor.android.util.UiHelper.hasUserId()) {
			if(!ProgramHelper.getProgramController().isOffline()){
				loadDetail();
			}else{
				// The offline copy is looked up by billId. When nothing is stored, the screen
				// keeps whatever was bound before, or the empty layout on first start.
				InviteRequest inviteRequest = com.zenvitor.android.db.LocalDataStore.getChatInfo(ProgramHelper.getContext(), billId);
				if(inviteRequest != null){
					bindDetail(inviteRequest);
				}
				if (loadingContainer != null) {
					loadingContainer.dismiss();
				}
			}
		}
		// Runs whether or not a user id exists. It is paired with the disconnect call in onPause,
		// so each connect is matched once the activity leaves the foreground.
		connectionState.connect(getProfile());
	}

    /**
     * Renders an InviteRequest read from local storage through the same steps as
     * bindTravelerFields, reading values from getters instead of the bookingDetail fields. It does
     * not set long-press handlers or the subsidy panel, it applies pigeonhole mode to the
     * timeline, and its status-to-visibility rules differ from the online ones in several
     * branches.
     */
    private void bindDetail(InviteRequest inviteRequest) {
		if(inviteRequest != null){
			// 渲染圖像
			int access = PermissionChecker.computeAccessLevel(
					inviteRequest.getTravelerUserShowHide(), inviteRequest.getTravelerUserRestrictions(), inviteRequest.getTravelerUserProfileType(), inviteRequest.getTravelerUserSusp(), inviteRequest.getTravelerUserSuspSrv());


			// The access level picks the avatar: 8 and 4 each set a fixed drawable and the default
			// flag; 2 loads the country flag and shows the group avatar; 1 loads the flag and the
			// real avatar URL. Any other value leaves both images as they were.
			if (access == 8) {
				headImage.setImageResource(R.drawable.ic_user_dele);
				flagImage.setImageResource(R.drawable.ic_flag_default);

			} else {
				if (access == 4) {
					headImage.setImageResource(R.drawable.ic_user_avatar_banned);
					flagImage.setImageResource(R.drawable.ic_flag_default);
				} else {

					if(access == 2) {
						loadFlag(inviteRequest.getTravelerUserCountry());
						headImage.setImageResource(R.drawable.avatar_group);
					} else if(access == 1) {
						loadFlag(inviteRequest.getTravelerUserCountry());
						if(inviteRequest.getTravelerAvatarUrl() != null && !"".equals(inviteRequest.getTravelerAvatarUrl())){
							String url = inviteRequest.getTravelerAvatarUrl();
							if (url != null && !"".equals(url)) {
								// The URL is stored as the view's tag before loading starts. Each
								// posted callback in loadAvatar compares against this tag, so a
								// slower, older download cannot replace a newer avatar.
								headImage.setTag(url);
								loadAvatar(url);
							}
						}
					}
				}
			}
			nameText.setText(inviteRequest.getTravelerFirstName());
			DisplayFormatter.setGenderView(inviteRequest.getTravelerGender(),inviteRequest.getTravelerBirthday(), parentLayout, genderIcon, ageText);
			DisplayFormatter.setCityText(inviteRequest.getTravelerCountry(), inviteRequest.getTravelerCity(),areaText);
			DisplayFormatter.setStarBadge(trustIcon, inviteRequest.getTravelerUserIsVip(), inviteRequest.getTravelerAuthFlag());
			setTextOrEmpty(com.zenvitor.android.util.DateFormatter.formatLastOnline(inviteRequest.getTravelerLastOnline()),onlineTimeText);
			if (inviteRequest.getTravelServices() != null && !"".equals(inviteRequest.getTravelServices())) {
				DisplayFormatter.showGrayRoleIcons(serviceContent,inviteRequest.getTravelServices());
            }
			if (inviteRequest.getBillServices() != null && !"".equals(inviteRequest.getBillServices())) {
				DisplayFormatter.showRoleIcons(serviceDetail,inviteRequest.getBillServices());

				// This is a substring test on the raw services string. For example, "1,3" shows
				// both rows and "2,3" hides them.
				if(inviteRequest.getBillServices().contains("1")) {

					showHide1.setVisibility(View.VISIBLE);
					showHide3.setVisibility(View.VISIBLE);
				} else {
					showHide1.setVisibility(View.GONE);
					showHide3.setVisibility(View.GONE);
				}

            }
			DisplayFormatter.setCityText(inviteRequest.getGoingToCountry(), inviteRequest.getGoingToCity(),comingToText);
			// An empty, null or "0" guest count shows the no_sure string in place of a number.
			if (inviteRequest.getGuestCount() != null && !"".equals(inviteRequest.getGuestCount()) && !"0".equals(inviteRequest.getGuestCount())) {
				guestNumText.setText(inviteRequest.getGuestCount());
            } else {
            	guestNumText.setText(ContextHelper.getContextString(R.string.no_sure));
            }
			com.zenvitor.android.util.UiHelper.applyFlagList(inviteRequest.getBillFavourites(),allowPet,allowKid,allowSmoke);
			if (inviteRequest.getBillTypes() != null && !"".equals(inviteRequest.getBillTypes())) {
				String locationDetail = DisplayFormatter.getSleepTypeLabels(inviteRequest.getBillTypes());
				locationDetailText.setText(locationDetail);
			} else {
				locationDetailText.setText("");
			}
			setServiceTags(inviteRequest.getBillAccommodation());
			setTextOrEmpty(com.zenvitor.android.util.DateFormatter.formatDate(getProfile(), inviteRequest.getArrivalDate()),arrivalText);
			// Nights are shown only when both dates are non-empty. "0" and "1" take the singular
			// label, and for example "3" becomes "3 " plus the plural label. A null or empty
			// result from getNightCount leaves stayText unchanged.
			if (!"".equals(inviteRequest.getDepartureDate()) && null != inviteRequest.getDepartureDate() && !"".equals(inviteRequest.getArrivalDate()) && null != inviteRequest.getArrivalDate()) {
				String totalDays = com.zenvitor.android.util.DateFormatter.getNightCount(inviteRequest.getDepartureDate(), inviteRequest.getArrivalDate());
				if (null != totalDays && !"".equals(totalDays)) {
					if(totalDays.equals("1") || "0".equals(totalDays)){
						stayText.setText(totalDays+" "+ ProgramHelper.getString(R.string.night));
					}else{
						stayText.setText(totalDays+" "+ ProgramHelper.getString(R.string.nights));
					}

				}
			} else {
				stayText.setText("");
			}

			addressRightText.setText(inviteRequest.getAddress());
			telRightText.setText(inviteRequest.getPhone());
			// Stays empty when there are no bill messages. With more than one entry left after the
			// cancelled ones are removed, the first is shown, as billMessage1 is online.
			String billMessage = "";
			if (inviteRequest.getBillMessages() != null && inviteRequest.getBillMessages().size() > 0) {

				List<BillLog> list = new ArrayList<BillLog>();

				list.addAll(inviteRequest.getBillMessages());
				DisplayFormatter.removeCancelledItems(list);
				if (list.size() > 1) {
					billMessage = list.get(0).getBillMessage();

				} else {
					billMessage = list.get(list.size() - 1).getBillMessage();

				}
			}
			setOptionalText(billMessage,manageMessageText);
			DisplayFormatter.setLocationLabel(inviteRequest.getSharedLocation(), inviteRequest.getAddress(), addressText, addressViewIcon);
			setOptionalText(inviteRequest.getPhone(),telText);

			// Status handling offline: "0", "1" and "-2" only hide showButton. "-1" hides the
			// subsidy view, bottom bar and review button and shows showButton. "-3" hides the
			// bottom bar and review button. "4" hides showButton, the subsidy view and the bottom
			// bar and shows review, with the same result in both billUserId branches. "5" hides
			// the subsidy view and bottom bar and shows review and showButton. Any other status
			// keeps the previous visibility.
			if ("0".equals(inviteRequest.getBillStatus())) {
				showButton.setVisibility(View.GONE);
			} else if ("1".equals(inviteRequest.getBillStatus())) {
				showButton.setVisibility(View.GONE);
			} else if ("-2".equals(inviteRequest.getBillStatus())) {
				showButton.setVisibility(View.GONE);

			} else if ("-1".equals(inviteRequest.getBillStatus())) {
				welfareView.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				reviewButton.setVisibility(View.GONE);
				showButton.setVisibility(View.VISIBLE);

			} else if ("-3".equals(inviteRequest.getBillStatus())) {
                bottomBar.setVisibility(View.GONE);
                reviewButton.setVisibility(View.GONE);

			} else if ("4".equals(inviteRequest.getBillStatus())) {
				showButton.setVisibility(View.GONE);
                welfareView.setVisibility(View.GONE);
				if(billUserId.equals(DisplayFormatter.getUserId(getProfile()))){
					bottomBar.setVisibility(View.GONE);
					reviewButton.setVisibility(View.VISIBLE);
				}else{
					bottomBar.setVisibility(View.GONE);
					reviewButton.setVisibility(View.VISIBLE);

				}
			} else if ("5".equals(inviteRequest.getBillStatus())) {
				welfareView.setVisibility(View.GONE);
				showButton.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.GONE);
                reviewButton.setVisibility(View.VISIBLE);
				showButton.setVisibility(View.VISIBLE);
			}
			// A non-empty isReview other than "0" only greys the review button (background rgb
			// 180,181,181, white text). The button stays clickable, and its click handler checks
			// bookingDetail.is_review on its own.
			if(inviteRequest.getIsReview() != null && !"".equals(inviteRequest.getIsReview())){
				if(!"0".equals(inviteRequest.getIsReview())){
					reviewButton.setBackgroundColor(Color.rgb(180, 181, 181));
					reviewButton.setTextColor(Color.rgb(255, 255, 255));
				}
			}

			// Remains null when there are no reviews, and the merge step below uses that to skip
			// adding review rows.
			List<ReviewBeen> reviewBeens = null;
			if(inviteRequest.getReviewMessages() != null && inviteRequest.getReviewMessages().size()>0){
				reviewBeens = new ArrayList<ReviewBeen>();
				for(int i=0;i<inviteRequest.getReviewMessages().size();i++){
					ReviewRecord reviewItem = inviteRequest.getReviewMessages().get(i);
					ReviewBeen review = new ReviewBeen(reviewItem.getId(), reviewItem.getBillId(),
							reviewItem.getUserId(), reviewItem.getDateTime(), reviewItem.getReviewMessage(),
							reviewItem.getByUserId(), reviewItem.getReviewRead(), reviewItem.getReviewRating());
					reviewBeens.add(review);
				}
			}
			if(inviteRequest != null){
				// Builds the timeline rows. A message counts as the traveler's only when its user
				// id equals the traveler user id; every other author, including unknown ids, is
				// drawn with the host's visibility flags, avatar, country and role.
				ArrayList<BookingWaterBeen> waterBeens = new ArrayList<BookingWaterBeen>();

				if(inviteRequest.getBillMessages() != null && inviteRequest.getBillMessages().size()>0){

					final List<BillLog> billMessages = inviteRequest.getBillMessages();
					for(int i=0;i<billMessages.size();i++){
						if(billMessages.get(i).getUserId().equals(inviteRequest.getTravelerUserId())){
							BookingWaterBeen waterBeen = new BookingWaterBeen(
                                            inviteRequest.getTravelerUserShowHide(), inviteRequest.getTravelerUserRestrictions(), inviteRequest.getTravelerUserProfileType(), inviteRequest.getTravelerUserSusp(), inviteRequest.getTravelerUserSuspSrv(),
                                            inviteRequest.getBillMessages().get(i).getBillOp(), inviteRequest.getTravelerAvatarUrl(), travelerRole,
                                            inviteRequest.getBillMessages().get(i).getDateTime(), inviteRequest.getBillMessages().get(i).getBillMessage(),
                                            inviteRequest.getTravelerUserCountry(), "",inviteRequest.getBillMessages().get(i).getBillMessageEnum());
                            waterBeens.add(waterBeen);
						}else{
                            BookingWaterBeen waterBeen = new BookingWaterBeen(
                                            inviteRequest.getHosterUserShowHide(), inviteRequest.getHosterUserRestrictions(), inviteRequest.getHosterUserProfileType(), inviteRequest.getHosterUserSusp(), inviteRequest.getHosterUserSuspSrv(),
                                            inviteRequest.getBillMessages().get(i).getBillOp(), inviteRequest.getHosterAvatarUrl(), hosterRole,
                                            inviteRequest.getBillMessages().get(i).getDateTime(), inviteRequest.getBillMessages().get(i).getBillMessage(),
                                            inviteRequest.getHosterUserCountry(), "",inviteRequest.getBillMessages().get(i).getBillMessageEnum());
                            waterBeens.add(waterBeen);
						}
					}
				}

				// Only review lists of exactly one or two entries are merged; with three or more,
				// none are added. Each review row gets bill_op "3" and an empty message enum, and
				// its author is matched to traveler or host the same way as for messages.
				if(reviewBeens != null) {
					if (reviewBeens.size() == 1) {
						if (reviewBeens.get(0).getUser_id().equals(inviteRequest.getTravelerUserId())) {
                            BookingWaterBeen waterBeen = new BookingWaterBeen(
                                            inviteRequest.getTravelerUserShowHide(), inviteRequest.getTravelerUserRestrictions(), inviteRequest.getTravelerUserProfileType(), inviteRequest.getTravelerUserSusp(), inviteRequest.getTravelerUserSuspSrv(),
                                            "3", inviteRequest.getTravelerAvatarUrl(), travelerRole,
                                            reviewBeens.get(0).date_time, reviewBeens.get(0).review_message,
                                            inviteRequest.getTravelerUserCountry(), "","");
                            waterBeens.add(waterBeen);

						} else {
                            BookingWaterBeen waterBeen = new BookingWaterBeen(
                                            inviteRequest.getHosterUserShowHide(), inviteRequest.getHosterUserRestrictions(), inviteRequest.getHosterUserProfileType(), inviteRequest.getHosterUserSusp(), inviteRequest.getHosterUserSuspSrv(),
                                            "3", inviteRequest.getHosterAvatarUrl(), hosterRole,
                                            reviewBeens.get(0).date_time, reviewBeens.get(0).review_message,
                                            inviteRequest.getHosterUserCountry(), "","");
                            waterBeens.add(waterBeen);
						}

					} else if (reviewBeens.size() == 2) {
						if (reviewBeens.get(0).getUser_id().equals(inviteRequest.getTravelerUserId())) {

                            BookingWaterBeen waterBeen = new BookingWaterBeen(
                                            inviteRequest.getTravelerUserShowHide(), inviteRequest.getTravelerUserRestrictions(), inviteRequest.getTravelerUserProfileType(), inviteRequest.getTravelerUserSusp(), inviteRequest.getTravelerUserSuspSrv(),
                                            "3", inviteRequest.getTravelerAvatarUrl(), travelerRole,
                                            reviewBeens.get(0).date_time, reviewBeens.get(0).review_message,
                                            inviteRequest.getTravelerUserCountry(), "","");
                            waterBeens.add(waterBeen);

						} else {
                            BookingWaterBeen waterBeen = new BookingWaterBeen(
                                            inviteRequest.getHosterUserShowHide(), inviteRequest.getHosterUserRestrictions(), inviteRequest.getHosterUserProfileType(), inviteRequest.getHosterUserSusp(), inviteRequest.getHosterUserSuspSrv(),
                                            "3", inviteRequest.getHosterAvatarUrl(), hosterRole,
                                            reviewBeens.get(0).date_time, reviewBeens.get(0).review_message,
                                            inviteRequest.getHosterUserCountry(), "","");
                            waterBeens.add(waterBeen);
						}
						if (reviewBeens.get(1).getUser_id().equals(inviteRequest.getTravelerUserId())) {
                            BookingWaterBeen waterBeen = new BookingWaterBeen(
                                            inviteRequest.getTravelerUserShowHide(), inviteRequest.getTravelerUserRestrictions(), inviteRequest.getTravelerUserProfileType(), inviteRequest.getTravelerUserSusp(), inviteRequest.getTravelerUserSuspSrv(),
                                            "3", inviteRequest.getTravelerAvatarUrl(), travelerRole,
                                            reviewBeens.get(1).date_time, reviewBeens.get(1).review_message,
                                            inviteRequest.getTravelerUserCountry(), "","");
                            waterBeens.add(waterBeen);

						} else {
                            BookingWaterBeen waterBeen = new BookingWaterBeen(
                                            inviteRequest.getHosterUserShowHide(), inviteRequest.getHosterUserRestrictions(), inviteRequest.getHosterUserProfileType(), inviteRequest.getHosterUserSusp(), inviteRequest.getHosterUserSuspSrv(),
                                            "3", inviteRequest.getHosterAvatarUrl(), hosterRole,
                                            reviewBeens.get(1).date_time, reviewBeens.get(1).review_message,
                                            inviteRequest.getHosterUserCountry(), "","");
                            waterBeens.add(waterBeen);
						}
					}
				}
				// Messages and reviews are appended in two separate passes, so this sort is what
				// places each review at its date among the messages.
				Collections.sort(waterBeens, new com.zenvitor.android.util.BookingDateComparator());
				AdapterBookingWater adapterWater = new AdapterBookingWater(getProfile(),
						waterBeens, this, "2",this);
				// Pigeonhole mode is set only on this offline path. The online renderer builds its
				// adapter without it.
				if(tag != null && tag.equals("manage_tag_pigeonhole")){
					adapterWater.setMode("pigeonhole");
				}
				bookingListView.setAdapter(adapterWater);
				adapterWater.notifyDataSetChanged();
				// The ListView sits inside a ScrollView, so it is given the full height of all its
				// rows. Without this it would show about one row and scroll on its own.
				setListViewHeight(bookingListView);
			}



		}

		// Posting the scroll defers it until after the layout pass triggered by the list resize.
		// The screen then opens at the top and not wherever the relayout left the ScrollView.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK except request code 1 replaces the bill identifiers with the returned
		// extras. onResume runs after this callback, so the next loadDetail already uses the new
		// billId.
		if(resultCode == RESULT_OK && requestCode != 1){
			billId = data.getStringExtra("bill_id");
			billUserId = data.getStringExtra("bill_user_id");
			isReview = data.getStringExtra("is_review");
			tag = data.getStringExtra("tag");
		}
	}

	@Override
    protected void onPause() {
		super.onPause();
		// Balances the connect made in onResume so that the connection listener is detached while
		// the screen is in the background.
		connectionState.disconnect();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, not only Back, closes the loading dialog before default key handling
		// runs. This is how a user leaves while a load is still pending.
		if(loadingContainer != null){
			loadingContainer.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Set to this activity in onCreate. handleStatusClick passes it to ActivityCancelChoices.start
	 * as the context.
	 */
	private Context appContext;
	
	private void initViews() {		
		onlineTimeText = (TextView) findViewById(R.id.tv_online_time);
		backButton = (ImageView) findViewById(R.id.iv_back);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.bill_my_invitation);
		locationIcon = (ImageView) findViewById(R.id.iv_location);
		headImage = (ImageView) findViewById(R.id.iv_head);
		trustIcon = (ImageView) findViewById(R.id.iv_trust);
		flagImage = (ImageView) findViewById(R.id.iv_flag);
		nameText = (TextView) findViewById(R.id.tv_name);
		areaText = (TextView) findViewById(R.id.tv_area);
		serviceContent = (LinearLayout) findViewById(R.id.ll_service_content);
		travelLayout = (LinearLayout) findViewById(R.id.ll_travel_msg);
		chatIcon = (ImageView) findViewById(R.id.iv_chat);
		manageTimeText = (TextView) findViewById(R.id.tv_modify_time);
		serviceDetail = (LinearLayout) findViewById(R.id.ll_service_offered_detail);
		comingToText = (TextView) findViewById(R.id.tv_comingto_right);
		guestNumText = (TextView) findViewById(R.id.tv_guestnum_right);
		allowKid = (ImageView) findViewById(R.id.iv_allow_kid);
		allowPet = (ImageView) findViewById(R.id.iv_allow_pet);
		allowSmoke = (ImageView) findViewById(R.id.iv_allow_smoke);
		// The three allow icons start in the selected state before any bill data is bound.
		// applyFlagList later receives them together with the bill's favourites.
		allowKid.setSelected(true);
		allowPet.setSelected(true);
		allowSmoke.setSelected(true);
		sleepLocation = (LinearLayout) findViewById(R.id.ll_sleeplocation);
		shareText = (TextView) findViewById(R.id.tv_share);
		arrivalText = (TextView) findViewById(R.id.tv_arrivaltime);
		stayText = (TextView) findViewById(R.id.tv_staytime);
		manageMessageText = (TextView) findViewById(R.id.tv_manage_message);
		addressText = (TextView) findViewById(R.id.tv_address_withright);
		telText = (TextView)findViewById(R.id.tv_tel_withright);
		locationDetailText = (TextView) findViewById(R.id.iv_location_detail1);
		finishedButton = (TextView) findViewById(R.id.tv_finished);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		reviewButton = (TextView) findViewById(R.id.tv_review);
		bottomBar=(LinearLayout) findViewById(R.id.ll_bottom);
		parentLayout=(LinearLayout) findViewById(R.id.ll_parent);
		genderIcon=(ImageView) findViewById(R.id.iv_gender_icon);
		ageText=(TextView) findViewById(R.id.tv_age);
		showHide1=(LinearLayout) findViewById(R.id.show_hide1);
		showHide3=(LinearLayout) findViewById(R.id.show_hide3);
		// onResume and onPause call this view directly, so it must be found here before the first
		// resume.
		connectionState=(ControlConnectionState) findViewById(R.id.pnlStates);
		bookingListView = (ListView) findViewById(R.id.booking_water_lv);
		showButton = findViewById(R.id.tv_show);
		messageParent=(LinearLayout) findViewById(R.id.ll_mgs_parent);
		scrollView=(ScrollView) findViewById(R.id.sv);

		addressRightText=(TextView) findViewById(R.id.et_address_right);
		telRightText = (TextView)findViewById(R.id.et_tel_right);
		addressViewIcon=(ImageView) findViewById(R.id.iv_addr_view);

		welfareView = findViewById(R.id.viewWelfare);
		// The controller drives the subsidy view. It is registered with an empty callback, and
		// loadSubsidyPanel and cancelRequest control it later.
		subsidyController = new SubsidyPanelController(this, welfareView);
		subsidyController.setCallback(new SubsidyPanelController.SubsidyCallback() {
		});

	}
	/**
	 * Every view registered here dispatches to the single onClick switch, keyed by view id. The
	 * connection panel reports to onLoading, which does nothing.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
        locationIcon.setOnClickListener(this);

		chatIcon.setOnClickListener(this);
		finishedButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		reviewButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        travelLayout.setOnClickListener(this);
        connectionState.setListener(this);
		addressViewIcon.setOnClickListener(this);
	}

	/**
	 * Skips storage for a null or empty id. When deleting the stored chat info for billId
	 * succeeds, it saves the last chat info with this id and billId; otherwise it saves chat info
	 * under the account key.
	 */
	private void saveBillMessage(String user_id){
		if(user_id != null && !"".equals(user_id)){
			if (com.zenvitor.android.db.LocalDataStore.deleteChatInfo(ProgramHelper.getContext(), billId)) {
				com.zenvitor.android.db.LocalDataStore.saveLastChatInfo(ProgramHelper.getContext(), user_id,billId);
			} else {
				com.zenvitor.android.db.LocalDataStore.saveChatInfo(ProgramHelper.getContext(), user_id, getAccountKey());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every action except Back runs only when checkOffline(true) returns false. All actions
		// except Back and location sharing also require a loaded bookingDetail, so taps before the
		// first successful load do nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			// The activity is finished first, then DisplayFormatter.onBaseActivity is given the
			// finishing activity.
			finish();
			DisplayFormatter.onBaseActivity(this);
			break;
		case R.id.tv_cancel:
			if (!ProgramHelper.getProgramController().checkOffline(true)) {
				// Cancelling needs hoster_user_show_hide to be "0". Both branches on
				// subsidy_status reach the same call, handleStatusClick with the current bill
				// status.
				if(bookingDetail != null && !TextUtils.isEmpty(bookingDetail.hoster_user_show_hide)){
					if("0".equals(bookingDetail.hoster_user_show_hide)){
						if(!((bookingDetail.subsidy_status).equals("0") || (bookingDetail.subsidy_status).equals("1"))){
							handleStatusClick(bookingDetail.bill_status);
						} else { 
							handleStatusClick(bookingDetail.bill_status);
						}
					}
				}
			}
			break;				

		case R.id.iv_location:
			if (!ProgramHelper.getProgramController().checkOffline(true)) {
				if(tag != null && tag.equals("manage_tag_pigeonhole"))            // 如果是收纳夹，不能发送定位
				{
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.archived_location), Toast.LENGTH_SHORT).show();
				}else{					
					// The navigation runs inside the permission callback, so it happens only after
					// GPS access is granted, and billId, billUserId and bookingDetail are read
					// when the callback fires, not when the icon was tapped.
					ProgramHelper.getProgramController().getPermissionManager().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
						@Override
						public void onPermissionResult(EPermission eType, boolean bGranted, boolean bAlways) {
							if (eType == EPermission.ACCESS_GPS && bGranted) {
								LocationScreenRequest locReq = new LocationScreenRequest();
								locReq.setLocation("location");
								locReq.setTargetActivity(ActivityMyInvitationBooking.class);
								locReq.setFrom("from_bill");
								locReq.setBillId(billId);
								locReq.setBillUserId(billUserId);
								locReq.setLocationTag("host");
								// Before the first load bookingDetail is null, and an empty avatar
								// string is passed instead.
								locReq.setAvatar(bookingDetail != null ? bookingDetail.hoster_avartar_url : "");
								locReq.navigate(getAccount(), ActivityMyInvitationBooking.this);
							}
						}
					});
				}
			}
			break;
		case R.id.tv_finished:
			if (!ProgramHelper.getProgramController().checkOffline(true)) {
				if (bookingDetail != null && null != bookingDetail.hoster_user_show_hide && "0".equals(bookingDetail.hoster_user_show_hide)) {
					// Finishing is offered only for bill status "1" or "4". operationCode is set
					// to 4 and handed to the confirmation dialog; any other status shows the
					// accept_able_request_chick_complete toast.
					if ("1".equals(billStatus) || "4".equals(billStatus)) {
						operationCode = 4;
						showConfirmDialog(operationCode);
					} else {
						Toast.makeText(getApplicationContext(),ProgramHelper.getString(R.string.accept_able_request_chick_complete), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.tv_review:
			if (!ProgramHelper.getProgramController().checkOffline(true)) {
				if (bookingDetail != null && null != bookingDetail.hoster_user_show_hide && "0".equals(bookingDetail.hoster_user_show_hide)) {
					// The review screen opens only when is_review is exactly "0" and
					// checkPublishAllowed returns false. A null, empty or non-"0" value shows the
					// you_send_review toast, and a true result from checkPublishAllowed silently
					// does nothing.
					if (null != bookingDetail.is_review && !"".equals(bookingDetail.is_review) && "0".equals(bookingDetail.is_review)) {
						boolean publishAllowed = PermissionChecker.checkPublishAllowed();
	        			if(!publishAllowed){							
							Intent intent = new Intent();
							intent.setClass(ActivityMyInvitationBooking.this, ActivityWriteReviews.class);
							intent.putExtra("tag", "2");
							intent.putExtra("travel_id", bookingDetail.traveler_user_id);
							intent.putExtra("bill_id", bookingDetail.id);
							// bill_op is put as an int here, while the tag extra on the line above
							// is a String, so the receiving screen has to read each key with the
							// matching type.
							intent.putExtra("bill_op", 2);
							startActivity(intent);
	        			}   
					} else {
						Toast.makeText(getApplicationContext(),ProgramHelper.getString(R.string.you_send_review), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
			
		case R.id.iv_head:
			if (!ProgramHelper.getProgramController().checkOffline(true)) {
				// The avatar opens the traveler's profile, keyed by traveler_user_id, and only
				// when the host's show_hide flag is "0".
				if (bookingDetail != null && null != bookingDetail.hoster_user_show_hide && "0".equals(bookingDetail.hoster_user_show_hide)) {
					Intent intent = new Intent();
					intent.putExtra("user_id", bookingDetail.traveler_user_id);
					intent.setClass(ActivityMyInvitationBooking.this, ActivityProfileFromAvartar.class);
					startActivity(intent);
				}
			}
			break;

		case R.id.iv_addr_view:
			if (!ProgramHelper.getProgramController().checkOffline(true)) {
				if(tag != null && tag.equals("manage_tag_pigeonhole")) {
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.archived_location), Toast.LENGTH_SHORT).show();
				} else if (bookingDetail != null && bookingDetail.shared_location != null && !"".equals(bookingDetail.shared_location)) {
					final TPLocationBean location = TPLocationBean.fromJsonString(bookingDetail.shared_location);
					if (location != null && location.getCoordinates() != null) {
						ProgramHelper.getProgramController().getPermissionManager().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
							@Override
							public void onPermissionResult(EPermission eType, boolean bGranted, boolean bAlways) {
								if (eType == EPermission.ACCESS_GPS && bGranted) {
									LocationScreenRequest locReq = new LocationScreenRequest();
									locReq.setLocation("location_look");
									locReq.setTargetActivity(ActivityMyInvitationBooking.class);
									locReq.setFrom("from_bill_adress");
									locReq.setAvatar(bookingDetail.hoster_avartar_url);
									locReq.setLocationBean(location);
									locReq.navigate(getAccount(), ActivityMyInvitationBooking.this);
								}
							}
						});
					}
				}
			}
			break;
		case R.id.ll_travel_msg:
			if (!ProgramHelper.getProgramController().checkOffline(true)) {
				if (bookingDetail != null && null != bookingDetail.hoster_user_show_hide && "0".equals(bookingDetail.hoster_user_show_hide)) {
					Intent intent = new Intent();
					intent.putExtra("user_id", bookingDetail.traveler_user_id);
					// travelId is filled by fillFieldsFromBill, so it reflects the last successful
					// server load.
					intent.putExtra("travel_id", travelId);
					intent.putExtra("tag", "ActivityManageHost");
					intent.setClass(ActivityMyInvitationBooking.this, ActivityHostToTravelerDetail.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.iv_chat:
			if (!ProgramHelper.getProgramController().checkOffline(true)) {
				// Chat needs both the host and the traveler show_hide flags to be "0" and a
				// non-empty traveler user id.
				String user_id = bookingDetail != null ? bookingDetail.traveler_user_id : null;
				if (bookingDetail != null && null != bookingDetail.hoster_user_show_hide && "0".equals(bookingDetail.hoster_user_show_hide)) {
					if (null != bookingDetail.traveler_user_show_hide && bookingDetail.traveler_user_show_hide.equals("0")) {
						if (null != user_id && !"".equals(user_id)) {
							ChatStarter.startChat(this, user_id, getProfile());
						}
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onLoading(boolean c) {
	}
	
	/**
	 * Requests the InvitationDetails action signed for the current profile. The session id is
	 * added only when non-empty, and tag(this) ties the request to this activity. The response is
	 * handled in the callback: a null response or an empty list shows the connection toast and
	 * closes the dialog, otherwise the first list element becomes bookingDetail.
	 */
	private void loadDetail() {
		if (!ProgramHelper.getProgramController().isOffline()) {
            String strSign = DisplayFormatter.buildSignature(getProfile(), "InvitationDetails");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
					.params("signature", strSign)
					.params("action", "InvitationDetails")
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
					.params("UserId", DisplayFormatter.getUserId(getProfile()))
					.params("bill_id", billId)
					.execute(new JsonCallback<MyInvitationDetailBeen>(MyInvitationDetailBeen.class) {
						@Override
						public void onResponse(boolean isSuccess, MyInvitationDetailBeen resultBeen, Request request, Response response) {
							if (response == null) {
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
								if(loadingContainer != null){
									loadingContainer.dismiss();
								}
								return;
							}
							if (null == resultBeen || null == resultBeen.list || resultBeen.list.isEmpty()) {
								// 未获取到数据
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
								if(loadingContainer != null){
									loadingContainer.dismiss();
								}
								return;
							}
							ArrayList<MyInvitationDetailBeen.MyInvitationDetail> list = resultBeen.list;
							bookingDetail = list.get(0);
							if (bookingDetail.bill_message != null && bookingDetail.bill_message.size() > 0) {
								billMessages.clear();
								billMessages.addAll(bookingDetail.bill_message);
								// The read flag of the newest message decides whether to tell the
								// server the host has read the request. Only "0" triggers
								// markRequestRead, using the bill id.
								String is_read = bookingDetail.bill_message.get(billMessages.size()-1).op_read;
								billUserId=bookingDetail.bill_message.get(billMessages.size()-1).user_id;
								if (is_read.equals("0")) {
									markRequestRead(list.get(0).id);
								}
								
								// Walks backwards to find the newest message whose bill_op is not
								// "7". For ops [1, 4, 7] the author of the op-4 message wins. If
								// every op is "7", billUserId keeps the last message's author set
								// just above.
								for (int i = bookingDetail.bill_message.size()-1; i >=0 ; i--) {
									MyInvitationDetailBeen.MyInvitation  myInvitation=bookingDetail.bill_message.get(i);
									if(!"7".equals(myInvitation.bill_op)){
										billUserId=myInvitation.user_id;
										break;
									}										
								}
							}
							// The order is required: fillFieldsFromBill copies the values that
							// bindTravelerFields reads back (status, services, dates, billMessage1
							// and others). Swapping the two calls would render the previous bill's
							// values.
							fillFieldsFromBill();
							bindTravelerFields();
							preloadProfile(bookingDetail.traveler_user_id);
							
							saveBillMessage(ResponseHelpter.optObject(bookingDetail));
							
							// The dialog is closed only after rendering, so the user does not see
							// a half-bound screen.
							if(loadingContainer != null){
		            			loadingContainer.dismiss();
		            		}
						}
					});
		}
	}
	
	/**
	 * Sends SetTravelerRequestReadByHoster with OpRead "1". travelBillId must be a decimal integer
	 * string, because Integer.valueOf throws NumberFormatException on anything else, including
	 * null.
	 */
	private void markRequestRead(String travelBillId) {
		if (!ProgramHelper.getProgramController().isOffline()) {
            String strSign = DisplayFormatter.buildSignature(getProfile(), "SetTravelerRequestReadByHoster");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
					.params("signature", strSign)
					.params("action", "SetTravelerRequestReadByHoster")
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
					.params("UserId", DisplayFormatter.getUserId(getProfile()))
					.params("TravelBillId", Integer.valueOf(travelBillId).intValue())
					.params("OpRead", "1")
					.cacheMode(RequestMode.DEFAULT).execute(new JsonCallback<OpReadBean>(OpReadBean.class) {
						@Override
						public void onResponse(boolean isSuccess, OpReadBean resultBeen, Request request, Response response) {
							if(response != null && response.isSuccessful() && resultBeen != null && resultBeen.list != null && !resultBeen.list.isEmpty()) {
								OpReadBean.OpReadInfo opRead = resultBeen.list.get(0);
							}
						}
					});
		}
	}
	
	/**
	 * Looks the traveler up in the local user repository on ThreadPools.executor, keeping the
	 * storage query off the calling thread. A null or empty id skips the work.
	 */
	private void preloadProfile(final String userId) {
		if (userId != null && !"".equals(userId)) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					UserRepository userController = getProfile().getStorage().getUserRepository();
					List<String> userIds = new ArrayList<String>();
					userIds.add(userId);
					Map<String, ProfileView> profileViews = userController.findUsers(userIds);
					if (profileViews.get(userId) != null) {
						ProfileView profileView = profileViews.get(userId);
					}					
				}
			};
			ThreadPools.executor.execute(r);
		}
	}

	/**
	 * Null until the first successful server load and replaced on each reload. The click handlers
	 * test it for null before reading any field.
	 */
	private MyInvitationDetailBeen. MyInvitationDetail bookingDetail;
	/**
	 * Copies the bill into individual fields. It must run after bookingDetail is assigned, because
	 * it reads bookingDetail without a null check.
	 */
	private void fillFieldsFromBill() {
		billStatus = bookingDetail.bill_status;
        billIdText = bookingDetail.id;
        travelerUserId = bookingDetail.traveler_user_id;
        travelId = bookingDetail.travel_id;
        hostId = bookingDetail.host_id;
        hosterUserId = bookingDetail.hoster_user_id;
        travelerFirstName = bookingDetail.traveler_first_name;
		travelerLastName = bookingDetail.traveler_last_name;
		hosterFirstName = bookingDetail.hoster_first_name;
		hosterLastName = bookingDetail.hoster_last_name;
		travelerUserCountry = bookingDetail.traveler_user_country;
		travelerCountry = bookingDetail.traveler_country;
		travelerCity = bookingDetail.traveler_city;
		travelerAvatarUrl = bookingDetail.traveler_avartar_url;
		travelServices = bookingDetail.travel_services;
		lastOnline = bookingDetail.traveler_last_online;
		billServices = bookingDetail.bill_services;
		guestCount = bookingDetail.guest_count;
		goingToCountry = bookingDetail.going_to_country;
		goingToCity = bookingDetail.going_to_city;
		billTypes = bookingDetail.bill_types;
		billAccommodation = bookingDetail.bill_accommodation;
		arrivalDate = bookingDetail.arrival_date;
		departureDate = bookingDetail.departure_date;
		billFavourites = bookingDetail.bill_favourates;
		if (null != billMessages && billMessages.size() > 0) {
            // Removes cancelled entries from the shared billMessages list in place. billMessage1
            // becomes the first remaining text and billMessage2 the second, with "" for a missing
            // entry or a null text. When billMessages is empty, both keep their previous values.
            DisplayFormatter.removeCancelledItems(billMessages);
			if (null != billMessages.get(0) && null != billMessages.get(0).bill_message) {
				billMessage1 = billMessages.get(0).bill_message;
			} else {
				billMessage1 = "";
			}
			if (billMessages.size() > 1 && null != billMessages.get(1) && null != billMessages.get(1).bill_message) {				
                billMessage2 = billMessages.get(1).bill_message;
            } else {
				billMessage2 = "";
			}
		}
		address = bookingDetail.address;
		phone = bookingDetail.phone;
	}
	
	/**
	 * Sums the measured height of every row, each measured at the full screen width, then adds one
	 * divider between each pair of rows. For example, 3 rows of 100 px with a 2 px divider give
	 * 300 + 2×2 = 304. Being static, it touches only the given list.
	 */
	public static void setListViewHeight(ListView list) {
		ListAdapter listAdapter = list.getAdapter();
		if (null == list || null == listAdapter) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View childView = listAdapter.getView(i, null, list);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(ProgramHelper.getContext()),
					View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(widthSpec,
					View.MeasureSpec.UNSPECIFIED);
			childView.measure(widthSpec, heightSpec);
			totalHeight += childView.getMeasuredHeight();
		}		
		ViewGroup.LayoutParams linearParams = list.getLayoutParams();
		linearParams.height = totalHeight + (list.getDividerHeight() * (listAdapter.getCount() - 1));
		list.setLayoutParams(linearParams);
		list.requestLayout();
	}
	/**
	 * Renders bookingDetail and the fields copied by fillFieldsFromBill onto the views, builds the
	 * timeline, sets the long-press handlers and the subsidy panel, then scrolls to the top. The
	 * avatar and flag rules match bindDetail; the status rules do not.
	 */
	private void bindTravelerFields() {		
		if (bookingDetail != null) {

            /* 渲染头像 */
			int access = PermissionChecker.computeAccessLevel(
					bookingDetail.traveler_user_show_hide, bookingDetail.traveler_user_restrictions, bookingDetail.traveler_user_profiletype, bookingDetail.traveler_user_susp, bookingDetail.traveler_user_suspsrv);
			// Same access-level mapping as the offline renderer: 8 and 4 give fixed drawables and
			// the default flag, 2 gives the group avatar with the real flag, 1 loads the avatar
			// URL. Any other value changes nothing.
			if (access == 8) {
				headImage.setImageResource(R.drawable.ic_user_dele);
				flagImage.setImageResource(R.drawable.ic_flag_default);
			} else {
				if (access == 4) {
					headImage.setImageResource(R.drawable.ic_user_avatar_banned);
					flagImage.setImageResource(R.drawable.ic_flag_default);
				} else {

					if(access == 2) {
						loadFlag(travelerUserCountry);
						headImage.setImageResource(R.drawable.avatar_group);
					} else if(access == 1) {
						loadFlag(travelerUserCountry);
						if(bookingDetail.traveler_avartar_url != null && !"".equals(bookingDetail.traveler_avartar_url)){
							String url = bookingDetail.traveler_avartar_url;
							if (url != null && !"".equals(url)) {
								headImage.setTag(url);
								loadAvatar(url);
							}
						}
					}
				}
			}
			nameText.setText(bookingDetail.traveler_first_name);

			addressRightText.setText(bookingDetail.address);
			telRightText.setText(bookingDetail.phone);

			DisplayFormatter.setGenderView(bookingDetail.traveler_gender, bookingDetail.traveler_birthday,parentLayout,genderIcon,ageText);
            DisplayFormatter.setCityText(travelerCountry, travelerCity,areaText);
			DisplayFormatter.setStarBadge(trustIcon, bookingDetail.traveler_user_is_vip, bookingDetail.traveler_auth_flag);
			setTextOrEmpty(com.zenvitor.android.util.DateFormatter.formatLastOnline(lastOnline),onlineTimeText);
			if (travelServices != null && !"".equals(travelServices)) {
				DisplayFormatter.showGrayRoleIcons(serviceContent,travelServices);
            }
			if (billServices != null && !"".equals(billServices)) {
				DisplayFormatter.showRoleIcons(serviceDetail, billServices);
				// Substring test on the raw services value. For example, "1,3" shows the two rows
				// and "2,3" hides them.
				if(billServices.contains("1")) {
					showHide1.setVisibility(View.VISIBLE);
					showHide3.setVisibility(View.VISIBLE);
				} else {
					showHide1.setVisibility(View.GONE);
					showHide3.setVisibility(View.GONE);
				}
            }
            DisplayFormatter.setCityText(goingToCountry, goingToCity,comingToText);
            // A null, empty or "0" guest count shows the no_sure string.
            if (guestCount != null && !"".equals(guestCount) && !"0".equals(guestCount)) {
				guestNumText.setText(guestCount);
            } else {
            	guestNumText.setText(ContextHelper.getContextString(R.string.no_sure));
            }
            com.zenvitor.android.util.UiHelper.applyFlagList(billFavourites,allowPet,allowKid,allowSmoke);
			if (billTypes != null && !"".equals(billTypes)) {
				String locationDetail = DisplayFormatter.getSleepTypeLabels(billTypes);
				locationDetailText.setText(locationDetail);
			} else {
				locationDetailText.setText("");
			}
			setServiceTags(billAccommodation);
			setTextOrEmpty(com.zenvitor.android.util.DateFormatter.formatDate(getProfile(), arrivalDate),arrivalText);
			// Both dates must be non-empty. "0" and "1" use the singular night label, everything
			// else the plural. An empty result from getNightCount keeps the old text.
			if (!"".equals(departureDate) && null != departureDate && !"".equals(arrivalDate) && null != arrivalDate) {
				String totalDays = com.zenvitor.android.util.DateFormatter.getNightCount(departureDate, arrivalDate);
				if (null != totalDays && !"".equals(totalDays)) {
					if(totalDays.equals("1") || "0".equals(totalDays)){
						stayText.setText(totalDays+" "+ ProgramHelper.getString(R.string.night));
					}else{
						stayText.setText(totalDays+" "+ ProgramHelper.getString(R.string.nights));
					}
					
				}
			} else {
				stayText.setText("");
			}

			setOptionalText(billMessage1,manageMessageText);
			DisplayFormatter.setLocationLabel(bookingDetail.shared_location, bookingDetail.address, addressText, addressViewIcon);
			setOptionalText(phone,telText);

            // Online status rules: "0" and "1" hide showButton. "-2" shows it. "-1" hides the
            // bottom bar, review button and subsidy view and shows showButton. "-3" does the same.
            // "4" hides showButton and the subsidy view, then branches on billUserId. "5" hides
            // the bottom bar and subsidy view, shows showButton, and shows review only for
            // is_review "0".
            if ("0".equals(billStatus)) {
				showButton.setVisibility(View.GONE);

			} else if ("1".equals(billStatus)) {
				showButton.setVisibility(View.GONE);
			} else if ("-2".equals(billStatus)) {
				showButton.setVisibility(View.VISIBLE);
			} else if ("-1".equals(billStatus)) {
                bottomBar.setVisibility(View.GONE);
                reviewButton.setVisibility(View.GONE);
				welfareView.setVisibility(View.GONE);
				showButton.setVisibility(View.VISIBLE);
			} else if ("-3".equals(billStatus)) {
                welfareView.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                reviewButton.setVisibility(View.GONE);

				showButton.setVisibility(View.VISIBLE);
			} else if ("4".equals(billStatus)) {
				showButton.setVisibility(View.GONE);

                welfareView.setVisibility(View.GONE);
				// For status "4": when billUserId is the signed-in user, the bottom bar is hidden
				// and review appears only while is_review is "0". For any other author the bottom
				// bar is shown, review is hidden, and the connection panel is hidden too.
				if(billUserId.equals(DisplayFormatter.getUserId(getProfile()))) {
					bottomBar.setVisibility(View.GONE);
					if("0".equals(bookingDetail.is_review)) {
						reviewButton.setVisibility(View.VISIBLE);
					} else {
						reviewButton.setVisibility(View.GONE);
					}
				}else{
                    bottomBar.setVisibility(View.VISIBLE);
                    reviewButton.setVisibility(View.GONE);
					connectionState.setVisibility(View.GONE);
				}
			} else if ("5".equals(billStatus)) {
                bottomBar.setVisibility(View.GONE);
				welfareView.setVisibility(View.GONE);
				showButton.setVisibility(View.VISIBLE);

				if("0".equals(bookingDetail.is_review)) {
					reviewButton.setVisibility(View.VISIBLE);
				} else {
					reviewButton.setVisibility(View.GONE);
				}
			}
		}
		// Review records are converted into ReviewBeen objects. The list stays null when there are
		// none, so the merge below adds no review rows.
		List<ReviewBeen> reviewBeens = null;
		if(bookingDetail.review_message != null && bookingDetail.review_message.size()>0){
			reviewBeens = new ArrayList<ReviewBeen>();
			for(int i=0;i<bookingDetail.review_message.size();i++){
				MyInvitationDetailBeen.ReviewInfo reviewItem = bookingDetail.review_message.get(i);
				ReviewBeen review = new ReviewBeen(reviewItem.id, reviewItem.bill_id, reviewItem.user_id,
						reviewItem.date_time, reviewItem.review_message, reviewItem.by_user_id,
						reviewItem.review_read, reviewItem.review_rating);
				reviewBeens.add(review);
			}
		}
		if(bookingDetail != null){
			ArrayList<BookingWaterBeen> waterBeens = new ArrayList<BookingWaterBeen>();
				
			if(bookingDetail.bill_message != null && bookingDetail.bill_message.size()>0){
				
				List<MyInvitationDetailBeen.MyInvitation> billMessages = bookingDetail.bill_message;
				for(int i=0;i<billMessages.size();i++){
					// Messages whose author matches traveler_user_id become traveler rows, and
					// every other author becomes a host row with the host's flags, avatar and
					// country.
					if(billMessages.get(i).user_id.equals(bookingDetail.traveler_user_id)){
						BookingWaterBeen waterBeen = new BookingWaterBeen(
                                bookingDetail.traveler_show_hide, bookingDetail.traveler_user_restrictions, bookingDetail.traveler_user_profiletype, bookingDetail.traveler_user_susp, bookingDetail.traveler_user_suspsrv,
						bookingDetail.bill_message.get(i).bill_op, bookingDetail.traveler_avartar_url, travelerRole,
                                bookingDetail.bill_message.get(i).date_time, bookingDetail.bill_message.get(i).bill_message,
								bookingDetail.traveler_user_country, "",bookingDetail.bill_message.get(i).bill_message_enum);
                        waterBeens.add(waterBeen);
					}else{
						BookingWaterBeen waterBeen = new BookingWaterBeen(
                                bookingDetail.hoster_user_show_hide, bookingDetail.hoster_user_restrictions, bookingDetail.hoster_user_profiletype, bookingDetail.hoster_user_susp, bookingDetail.hoster_user_suspsrv,
						bookingDetail.bill_message.get(i).bill_op, bookingDetail.hoster_avartar_url, hosterRole,
                                bookingDetail.bill_message.get(i).date_time, bookingDetail.bill_message.get(i).bill_message,
								bookingDetail.hoster_user_country, "",bookingDetail.bill_message.get(i).bill_message_enum);
                        waterBeens.add(waterBeen);
					}
				}
			}
				
			// As offline, only one or two reviews are merged, each as a bill_op "3" row with an
			// empty message enum. With three or more, no review rows are added.
			if(reviewBeens != null){
				if(reviewBeens.size() == 1){
					if(reviewBeens.get(0).getUser_id().equals(bookingDetail.traveler_user_id)){
						BookingWaterBeen waterBeen = new BookingWaterBeen(
                                bookingDetail.traveler_show_hide, bookingDetail.traveler_user_restrictions, bookingDetail.traveler_user_profiletype, bookingDetail.traveler_user_susp, bookingDetail.traveler_user_suspsrv,
						"3", bookingDetail.traveler_avartar_url, travelerRole,
                                reviewBeens.get(0).date_time, reviewBeens.get(0).review_message,
								bookingDetail.traveler_user_country, "","");
                        waterBeens.add(waterBeen);
						
					}else{
						BookingWaterBeen waterBeen = new BookingWaterBeen(
                                bookingDetail.hoster_user_show_hide, bookingDetail.hoster_user_restrictions, bookingDetail.hoster_user_profiletype, bookingDetail.hoster_user_susp, bookingDetail.hoster_user_suspsrv,
						"3", bookingDetail.hoster_avartar_url, hosterRole,
                                reviewBeens.get(0).date_time, reviewBeens.get(0).review_message,
								bookingDetail.hoster_user_country, "","");
                        waterBeens.add(waterBeen);
					}
					
				}else if(reviewBeens.size() == 2){
					if(reviewBeens.get(0).getUser_id().equals(bookingDetail.traveler_user_id)){
						BookingWaterBeen waterBeen = new BookingWaterBeen(
                                bookingDetail.traveler_show_hide, bookingDetail.traveler_user_restrictions, bookingDetail.traveler_user_profiletype, bookingDetail.traveler_user_susp, bookingDetail.traveler_user_suspsrv,
						"3", bookingDetail.traveler_avartar_url, travelerRole,
                                reviewBeens.get(0).date_time, reviewBeens.get(0).review_message,
								bookingDetail.traveler_user_country, "","");
                        waterBeens.add(waterBeen);
						
					}else{
						BookingWaterBeen waterBeen = new BookingWaterBeen(
                                bookingDetail.hoster_user_show_hide, bookingDetail.hoster_user_restrictions, bookingDetail.hoster_user_profiletype, bookingDetail.hoster_user_susp, bookingDetail.hoster_user_suspsrv,
						"3", bookingDetail.hoster_avartar_url, hosterRole,
                                reviewBeens.get(0).date_time, reviewBeens.get(0).review_message,
								bookingDetail.hoster_user_country, "","");
                        waterBeens.add(waterBeen);
					}
					if(reviewBeens.get(1).getUser_id().equals(bookingDetail.traveler_user_id)){
						BookingWaterBeen waterBeen = new BookingWaterBeen(
                                bookingDetail.traveler_show_hide, bookingDetail.traveler_user_restrictions, bookingDetail.traveler_user_profiletype, bookingDetail.traveler_user_susp, bookingDetail.traveler_user_suspsrv,
						"3", bookingDetail.traveler_avartar_url, travelerRole,
                                reviewBeens.get(1).date_time, reviewBeens.get(1).review_message,
								bookingDetail.traveler_user_country, "","");
                        waterBeens.add(waterBeen);
						
					}else{
						BookingWaterBeen waterBeen = new BookingWaterBeen(
                                bookingDetail.hoster_user_show_hide, bookingDetail.hoster_user_restrictions, bookingDetail.hoster_user_profiletype, bookingDetail.hoster_user_susp, bookingDetail.hoster_user_suspsrv,
						"3", bookingDetail.hoster_avartar_url, hosterRole,
                                reviewBeens.get(1).date_time, reviewBeens.get(1).review_message,
								bookingDetail.hoster_user_country, "","");
                        waterBeens.add(waterBeen);
					}
				}
			}
			// Sorting after both passes puts reviews and messages in one date order. This adapter
			// is not given pigeonhole mode.
			Collections.sort(waterBeens, new com.zenvitor.android.util.BookingDateComparator());
			AdapterBookingWater adapterWater = new AdapterBookingWater(getProfile(),
					waterBeens, this, "2",this);
			bookingListView.setAdapter(adapterWater);
			adapterWater.notifyDataSetChanged();
			// Expands the list to full content height, because it scrolls inside the outer
			// ScrollView.
			setListViewHeight(bookingListView);
		}

		// A long press on the message area hands the message TextView to ChatStarter when it has
		// text. Returning false leaves the event unconsumed.
		messageParent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (manageMessageText.getText() != null && !"".equals(manageMessageText.getText())) {
					new ChatStarter(ActivityMyInvitationBooking.this, getProfile(), manageMessageText);
				}
				return false;
			}
		});

		// Same long-press behaviour for the address text, again only when it is non-empty.
		addressText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (addressText.getText() != null && !"".equals(addressText.getText())) {
					new ChatStarter(ActivityMyInvitationBooking.this, getProfile(), addressText);
				}
				return false;
			}
		});

		// Runs after the status chain above, so it decides the final panel visibility for the
		// "manage_tag_book" case.
		loadSubsidyPanel();

		// Deferred to the next loop pass so that it runs after the list height change has been
		// laid out, keeping the view at the top.
		scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
	}

	/**
	 * The panel is shown only when tag is "manage_tag_book" and is_use_subsidy is "1"; every other
	 * case hides it. bookingDetail must already be loaded, because it is read without a null
	 * check.
	 */
	private void loadSubsidyPanel() {
		if (tag != null && tag.equals("manage_tag_book")) {
			if(isSubsidyUsed(bookingDetail.is_use_subsidy, bookingDetail.bill_status)) {

				String lang = AppLanguageHelper.getUserLanguage(getProfile());

				subsidyController.setPanelVisible(true);

				// Bill values travel to showSubsidy inside a UserDetails under fixed setters:
				// car_subsidy in avatar, food_subsidy in email, is_use_subsidy in nickname,
				// subsidy_status in phone, and so on. Moving a value to another setter changes
				// what the controller receives.
				UserDetails userInfo = new UserDetails();
				userInfo.setAvatar(bookingDetail.car_subsidy);
				userInfo.setEmail(bookingDetail.food_subsidy);
				userInfo.setNickname(bookingDetail.is_use_subsidy);
				userInfo.setPhone(bookingDetail.subsidy_status);
				userInfo.setAddress(bookingDetail.hoster_user_id);
				userInfo.setCity(billId);
				userInfo.setCountry(DisplayFormatter.mapLocaleCode(lang));
				userInfo.setPostcode(bookingDetail.hoster_auth_flag);
				userInfo.setBirthday(bookingDetail.traveler_auth_flag);
				userInfo.setLanguage(bookingDetail.bill_status);
				userInfo.setAge(1);
				userInfo.setBio(bookingDetail.going_to_country);

				subsidyController.showSubsidy("meal", userInfo);
			} else {
				subsidyController.setPanelVisible(false);
			}
		} else {
			subsidyController.setPanelVisible(false);
		}
	}

	/**
	 * True only when userUsedGrant is exactly "1". Null or any other string gives false.
	 */
	private boolean isSubsidyUsed(String userUsedGrant, String grantType) {
		return userUsedGrant != null && userUsedGrant.equals("1");
	}

    /**
     * Registers a listener for the downloaded icon and then checks the loader's cached drawable. A
     * cached icon is posted to the view; with no cache the default_male placeholder is set at
     * once. Both posted paths redraw only if the view's tag still equals this URL, so an icon for
     * a replaced URL is dropped.
     */
    public void loadAvatar(final String avartarUrl) {
        AvatarLoader loader = new AvatarLoader(avartarUrl);
        loader.loadIcon(new IconListener() {
            @Override
            public void onIconLoaded(final BitmapDrawable icon) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
						if(headImage.getTag() != null && avartarUrl.equals(headImage.getTag())){
							headImage.setImageBitmap(icon.getBitmap());
						}
                    }
                });
            }
        });
        final BitmapDrawable cachedIcon = loader.getDrawable();
        if (null != cachedIcon) {
            handler.post(new Runnable() {
                @Override
                public void run() {
					if(headImage.getTag() != null && avartarUrl.equals(headImage.getTag())){
						headImage.setImageBitmap(cachedIcon.getBitmap());
					}
                }
            });
        } else {
			headImage.setImageResource(R.drawable.default_male);
        }
    }
    
    /**
     * Returns with no change when there is no session profile or the country code is not in the
     * catalog. Unlike loadAvatar, it sets no placeholder, so a missing flag leaves the previous
     * image.
     */
    private void loadFlag(String userCountry) {
		ProfileContainer pcont = SessionManager.getApi();
        if (pcont == null || pcont.getProfile() == null) {
            return;
        }

        CountryEntry country = pcont.getProfile().getCountryCatalog().getLanguageItem(userCountry);
		if(country == null) return;

		final CountryItem ci = new CountryItem(pcont.getProfile(), country);
		ci.addListener(new AvatarIconListener() {
			@Override
			public void onIconLoaded(final BitmapDrawable icon) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(flagImage.getTag() != null && ci.getCode().equals(flagImage.getTag())){
							flagImage.setImageBitmap(icon.getBitmap());
						}
					}
				});
			}
		});
		// The tag holds the country code. Each posted update compares against it, so a flag
		// arriving for a country that is no longer shown does not overwrite the current one.
		flagImage.setTag(ci.getCode());
        final BitmapDrawable cachedIcon = ci.getFlag();
        if (null != cachedIcon) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(flagImage.getTag() != null && ci.getCode().equals(flagImage.getTag())){
						flagImage.setImageBitmap(cachedIcon.getBitmap());
					}
				}
			});
        }
    }

	/**
	 * Splits the comma list and maps "1" to the pop_shared string and "2" to the
	 * private_room_space string, ignoring other codes. For example, "2,1" shows the two labels
	 * joined by a comma in that order. With zero labels, or with three or more (such as "1,1,2"),
	 * shareText is left as it was.
	 */
	private void setServiceTags(String billAccommodation) {
		if (billAccommodation != null && !"".equals(billAccommodation)) {
			List<String> accommodations = DisplayFormatter.splitCommaList(billAccommodation);
			List<String> accommodationList = new ArrayList<String>();
			for (int i = 0; i < accommodations.size(); i++) {
				String accommodation = accommodations.get(i);
				if ("1".equals(accommodation)) {
					accommodationList.add(ProgramHelper.getString(R.string.pop_shared));
				} else if ("2".equals(accommodation)) {
					accommodationList.add(ProgramHelper.getString(R.string.private_room_space));
				}
			}
			if (null != accommodationList) {
				for (int i = 0; i < accommodationList.size(); i++) {
					if (accommodationList.size() == 1) {
						shareText.setText(accommodationList.get(0));
					} else if (accommodationList.size() == 2) {
						shareText.setText(accommodationList.get(0) + "," + accommodationList.get(1));
					}
				}
			}
		}
	}

	/**
	 * A null or empty value clears the view instead of leaving text from a previous bind.
	 */
	private void setTextOrEmpty(String string, TextView textView) {
		if (null != string && !"".equals(string)) {
			textView.setText(string);
		} else {
			textView.setText("");
		}
	}
	/**
	 * Same rule as setTextOrEmpty: null or "" clears the TextView. Used for the message and the
	 * phone.
	 */
	private void setOptionalText(String text, TextView textView) {
		if (null != text && !"".equals(text)) {
			textView.setText(text);    		
		} else {
			textView.setText("");
		}
	}

	/**
	 * Set to 4 by the finish click. It is passed on as an argument, so showConfirmDialog and
	 * handleRequest use their parameter, not this field.
	 */
	private int operationCode;// 用户操作状态码
    /**
     * Sends HosterHandleRequest for billIdText with the given operation. If the first returned
     * status is "4" or "5", it hides the bottom bar, shows the review button, toasts success and
     * reloads through loadDetail, which re-renders everything. A failed call, empty body or other
     * status toasts booking_finish_failed, and a null response shows nothing.
     */
    private void handleRequest(int operationCode) {
		if (!ProgramHelper.getProgramController().isOffline()) {
            String strSign = DisplayFormatter.buildSignature(getProfile(), "HosterHandleRequest");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
					.params("signature", strSign)
					.params("action", "HosterHandleRequest")
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
					.params("UserId", DisplayFormatter.getUserId(getProfile()))
					.params("TravelBillId", billIdText)
					.params("operation", String.valueOf(operationCode))
					.cacheMode(RequestMode.DEFAULT).execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
						@Override
						public void onResponse(boolean isSuccess, RequestHandlerBean resultBeen, Request request, Response response) {
							if(response != null) {
								if(response.isSuccessful()) {
									if (resultBeen == null || resultBeen.list == null) {
										// 当未获取到数据时，原页面即可
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_finish_failed), Toast.LENGTH_SHORT).show();
										return;
									}
									/* 流量统计点 */
									AnalyticsTracker.logEvent("Finish Invite");

									billStatusList = resultBeen.list;
									if (billStatusList.size() > 0) {
										RequestHandlerBean.BillStatusInfo bsi = billStatusList.get(0);
										if ("4".equals(bsi.bill_status) || "5".equals(bsi.bill_status)) {
											bottomBar.setVisibility(View.GONE);
											reviewButton.setVisibility(View.VISIBLE);
											Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.finished_booking), Toast.LENGTH_SHORT).show();
											loadDetail();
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
	 * Uses the same server action as handleRequest but does not reload afterwards. A null
	 * response, an HTTP failure or a missing list ends silently. Otherwise the first status
	 * decides the outcome: "-1" and "-3" count as cancelled, and "0", "1", "-2", "4" and "5" toast
	 * cancel_booking_failed.
	 */
	private void cancelRequest(int operationCode) {
		if (!ProgramHelper.getProgramController().isOffline()) {
            String strSign = DisplayFormatter.buildSignature(getProfile(), "HosterHandleRequest");
            RequestParams params = new RequestParams();
            params.put("BundleID", My.Application.getBundleId());
            if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
                params.put("session", AppUtils.getSessionId(this));
            }
            HttpClientManager.getInstance().addCommonHeaders(params);
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
					.params("signature", strSign)
					.params("action", "HosterHandleRequest")
					.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
					.params("UserId", DisplayFormatter.getUserId(getProfile()))
					.params("TravelBillId", billIdText)
					.params("operation", String.valueOf(operationCode))
					.cacheMode(RequestMode.DEFAULT).execute(new JsonCallback<RequestHandlerBean>(RequestHandlerBean.class) {
						@Override
						public void onResponse(boolean isSuccess, RequestHandlerBean resultBeen, Request request, Response response) {
							if(response != null){
								if(!response.isSuccessful()){
									return;
								}
								if (resultBeen == null || resultBeen.list == null) {
									return;
								}
								/* 流量统计点 */
								AnalyticsTracker.logEvent("Cancel Invite");

								billStatusList = resultBeen.list;
								if (billStatusList.size() > 0) {
									String status = billStatusList.get(0).bill_status;
									// The failure statuses leave the screen unchanged, so the user
									// can try again from the same buttons.
									if ("0".equals(status)) {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.cancel_booking_failed), Toast.LENGTH_SHORT).show();
                                        // 操作不成功，原页面即可
									} else if ("1".equals(status)) {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.cancel_booking_failed), Toast.LENGTH_SHORT).show();
									} else if ("-1".equals(status)) {
										// Beyond hiding the bottom bar and review button, "-1"
										// also hides the subsidy apply button. "-3" below leaves
										// the subsidy panel as it was.
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_cancelled), Toast.LENGTH_SHORT).show();
                                        // 操作成功后，底部'完成','评价'都去掉
										bottomBar.setVisibility(View.GONE);
										reviewButton.setVisibility(View.GONE);
										if(subsidyController != null) {
											subsidyController.hideApplyButton();
										}
									} else if ("-2".equals(status)) {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.cancel_booking_failed), Toast.LENGTH_SHORT).show();
									} else if ("-3".equals(status)) {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.booking_cancelled), Toast.LENGTH_SHORT).show();
                                        // 操作成功后，底部'完成','评价'都去掉
										bottomBar.setVisibility(View.GONE);
										reviewButton.setVisibility(View.GONE);
									} else if ("4".equals(status)) {
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.cancel_booking_failed), Toast.LENGTH_SHORT).show();
									} else if ("5".equals(status)) {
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
	 * A null or empty status does nothing. "0" cancels directly with operation -3, "1" and "4"
	 * open ActivityCancelChoices for the host role with the bill id, and any other status shows
	 * the status_not_complete toast.
	 */
	private void handleStatusClick(String status_code) {
		if ("".equals(status_code) || null == status_code) {
			return;
		}

        /* 请求取消 */
		if ("0".equals(status_code)) {
			statusCode = -3;
			cancelRequest(statusCode);
		} else if ("1".equals(status_code) || "4".equals(status_code)) {
				// bookingDetail.id is read here without a null check. The cancel click only
				// reaches this after confirming that bookingDetail is non-null.
				ActivityCancelChoices.start(appContext, 1, RoleTypes.Role.HOST.value, bookingDetail.id, 2);
		} else {
			Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.status_not_complete), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Builds a confirmation dialog 80 px narrower than the display, so a 1080 px wide screen gives
	 * a 1000 px wide dialog. OK logs the analytics event, sends handleRequest with the given code
	 * and closes the dialog. Cancel, Back or a touch outside closes it without sending anything.
	 */
	private void showConfirmDialog(final int operationCode) {
		final DialogExtended dialog = new DialogExtended(this,R.style.MyDialogTheme);
    	LayoutInflater factory = LayoutInflater.from(this);
    	View view = factory.inflate(R.layout.tp_layout_accept_delined_dialog, null);
    	dialog.setContentView(view);
    	TextView ok = (TextView)view.findViewById(R.id.ok);
    	TextView cancel = (TextView)view.findViewById(R.id.cancel);
    	// The title TextView is looked up by an id from the Android support design library R
    	// class, so the inflated layout must use that same id for the title to be set.
    	TextView msgTitle = (TextView)view.findViewById(android.support.design.R.id.title);
    	Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layout = dialog.getWindow().getAttributes();
		layout.width=display.getWidth()-80; 
		dialog.getWindow().setAttributes(layout);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		msgTitle.setText(ProgramHelper.getString(R.string.confirm_host_user));
		final DialogContainer container = new DialogContainer(dialog);
		container.show();
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 流量统计点 */
				AnalyticsTracker.logEvent("Hosting Finished（Invitation）");
				handleRequest(operationCode);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.dismiss();
			}
		});
	}

	/**
	 * Overrides the inherited hook with an empty body, so nothing runs for this screen when it is
	 * called.
	 */
	@Override
	public void getServerClient() {
		
	}

	/**
	 * Empty override, so this screen performs no work when the inherited hook is called.
	 */
	@Override
	public void initFacebook() {

	}
}
