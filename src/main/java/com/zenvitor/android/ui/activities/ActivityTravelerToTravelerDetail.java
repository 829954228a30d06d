/*
 * Shows another traveler's trip profile, fetched by the "travel_id" extra from the API or, in
 * offline mode, read from the local store, and binds it to the detail views with at most two
 * reviews. onCreate finds the views, creates the relation DAO and starts the load, while onResume
 * looks up the host user and favourite state and onPause undoes the listener and connection setup.
 * Fields such as profile, hostUser and friendStatus are shared between the network callback, the
 * background host lookup and the click handler that starts chats, toggles favourites, opens more
 * reviews or reports the user. Work from other threads reaches the views only through posts to a
 * main-thread Handler.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.bean.TravelProfileBean;
import com.zenvitor.android.bean.TravelProfileBean.TravelProfile;
import com.zenvitor.android.bean.TravelProfileBean.TravelProfile.TravelReview;
import com.zenvitor.android.chat.db.RelationDao;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.UserReview;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.ShareParams;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.dialogs.StartReportDialog;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Each screen works on one trip, named by the "travel_id" extra, and one user, named by the
 * "user_id" extra. The connection-state panel reports back through onLoading.
 */
public class ActivityTravelerToTravelerDetail extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {
	private PopupWindow reportPopup;
	private TextView nameText;
	/**
	 * Static, and replaced by a new DAO on every onCreate. onResume and the add-favourite click
	 * read it, so it must be set before either runs.
	 */
	private static RelationDao friendService;
	private TextView nationText;
	private ImageView nationFlag;
	private TextView languageText;
	private TextView localTimeText;
	private TextView lastOnlineText;
	private TextView goingToText;
	private TextView arrivalText;
	private TextView stayText;
	private TextView guestText;
	private TextView messageText;
	private LinearLayout chatLayout;
	private LinearLayout readMoreLayout;
	private LinearLayout addProfileLayout;
	private ImageView emailIdentityIcon;
	private ImageView idIdentityIcon;
	private ImageView addButton;
	private LinearLayout serviceRequestLayout;
	private ScrollView scrollView;
	private LinearLayout fullProfileLayout;
	private ImageView backButton;
	private ImageView moreButton;
	private ImageView travelAvatar;
	private LinearLayout contentLayout;
	private LinearLayout reviewTitleLayout;
	private FrameLayout loadingFrame;
	private ListView reviewListView;
	private ReviewAdapter reviewAdapter;
	private TextView noReviewsText;
	/**
	 * travelId keys both the server request and the local cache entry. userId keys the host
	 * lookup, the relation query and the links to other screens.
	 */
	private String travelId;
	private String userId;
	/**
	 * Filled in on the main thread by the background lookup in onResume, or refreshed from the
	 * repository on an add click. While it is null, friend-status changes are ignored.
	 */
	private ProfileView hostUser;
	private String tag;
	/**
	 * Created while the activity is built on the main thread, so its posts run on the UI thread.
	 */
	Handler handler = new Handler();
	private ArrayList<TravelProfile> travelList; 
	/**
	 * The first entry of the server list, or null when offline or before the response arrives.
	 * Click handlers fall back to userId when it is null.
	 */
	private TravelProfile profile;
	/**
	 * The online bind appends the first two server reviews here, and the review adapter wraps this
	 * same list.
	 */
	public ArrayList<TravelReview> reviews = new ArrayList<TravelProfileBean.TravelProfile.TravelReview>();
	private CountryItem flagLoader;
	/**
	 * Rotates travelAvatar inside loadingFrame until a load ends. Cancelling it always goes with
	 * hiding the frame and showing contentLayout.
	 */
	private RotateAnimation loadingAnimation;
	private View reviewListContainer;
	private int screenWidth;
	private int screenHeight;

	private ProgressBar progressBar;
	/**
	 * Relation row between the signed-in user and this user, queried with kind 1. A null value
	 * means there is no relation.
	 */
	private UserSettings friendStatus;
	/**
	 * Non-null only while the remove-favourite confirmation is showing. A second add click and
	 * avatar taps check it, so the dialog cannot be opened twice.
	 */
	private DialogContainer confirmDialog;
	private AdapterProfileImages imageAdapter;
	private ProfilePhotosController avatarController;
	private ControlConnectionState connectionState;
	private static String[] reportReasons = {	
		"inappropriate avatar",
		"sexual pics",
		"spam", 
		"harrasment",
		"fraud",
		"other"};
	private ImageView trustIcon;

	/**
	 * Left empty, so this screen does nothing in these base-class hooks.
	 */
	@Override
	public void initFacebook() {
		
	}
	
	@Override
	public void getServerClient() {	
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initViews looks up its ids. initViews also creates
		// the image adapter that both bind methods use.
		setContentView(R.layout.activity_travle_tripdetail);
		initViews();
		friendService = new RelationDao(getProfile().getAudioClient());
		travelList = new ArrayList<TravelProfileBean.TravelProfile>();
		setClickListeners();
		
		// Any of these extras may be absent. userId is null-checked in onResume, but travelId is
		// passed on as it is.
		Intent intent = getIntent();
		travelId = intent.getStringExtra("travel_id");
		userId = intent.getStringExtra("user_id");
		tag = intent.getStringExtra("tag");
		
		// The rotation keeps going until a load path cancels it. If
		// DisplayFormatter.isProfileComplete() returns false, neither load runs and the loading
		// frame stays on screen.
		loadingAnimation = AppUtils.startRotation(travelAvatar);
		if (DisplayFormatter.isProfileComplete()) {
			if (!ProgramHelper.getProgramController().isOfflineMode()) {
				loadTravelProfile();
			} else {
				// The offline path binds whatever the store holds for travelId and shows the
				// content at once. If the store has nothing, the views keep their layout defaults.
				bindCachedProfile();

				if (loadingAnimation != null) {
					loadingAnimation.cancel();
					loadingFrame.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	    screenWidth = wm.getDefaultDisplay().getWidth();
	    screenHeight = wm.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Receives friend-setting changes from getUserExtras(). Only changes whose userId equals the
	 * host's id pass, since compareTo returns 0 exactly for equal strings.
	 */
	private final IdentifiedBase changeListener = new IdentifiedBase() {
		@Override
		public void process(String userId, int type, UserSettings ch) {
			if (hostUser != null && hostUser.getUserId().compareTo(userId) == 0)
				onFriendStatusChanged(ch);
		}
	};
     
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Travel Profile");
		// Added here and removed in onPause, so status updates only arrive while the screen is in
		// the foreground.
		getUserExtras().addListener(changeListener);
		// With no user id there is no host lookup, no favourite refresh and no friend button
		// state. The connection panel still connects.
		if(userId != null && !"".equals(userId)) {
			if (!ProgramHelper.getProgramController().isOfflineMode()) {
				// The host lookup runs on ThreadPools.executor, and hostUser is assigned on the main
				// thread once it finishes.
				Runnable taskLoadHost = new Runnable() {
					@Override
					public void run() {
						UserRepository userRepository = getProfile().getRepositories().getUserRepository();
						List<String> ids = new ArrayList<String>();
						ids.add(userId);
						Map<String, ProfileView> users = userRepository.findUsers(ids);
						final ProfileView found = users.get(userId);
						if (found != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									hostUser = found;
									syncFavourite();
								}
							});
						}
					}
				};
				ThreadPools.executor.execute(taskLoadHost);
			}
			// syncFavourite reads hostUser as it stands. If the lookup just queued has not run
			// yet, it refreshes once the lookup finishes.
			syncFavourite();
			
			// Synchronous query for the relation from the signed-in user's id to userId with kind
			// 1. updateFriendButton then paints the add icon from it.
			friendStatus = friendService.getExact(DisplayFormatter.getUserId(getProfile()), userId, 1);
			updateFriendButton();
		}
		connectionState.connect(getProfile());
	}	
	
	/**
	 * Asks the user-extras store to refresh entries for the host. Results come back through
	 * changeListener. Nothing happens without a host or when AboutTexts marks the id as a system
	 * id.
	 */
	private void syncFavourite() {
		if(hostUser != null && !AboutTexts.isSystemId(hostUser.getUserId())){
			getUserExtras().refreshEntries(hostUser.getUserId());
		}  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		getUserExtras().removeListener(changeListener);
		connectionState.disconnect();
	}
	
	/**
	 * Each findViewById here expects the id to exist in activity_travle_tripdetail. A missing id
	 * leaves the field null, and later calls on it would throw.
	 */
	private void initViews() {
		scrollView = (ScrollView)findViewById(R.id.sv_travel_profile);
		backButton = (ImageView)findViewById(R.id.iv_back_detail_trvaler);
		trustIcon = (ImageView)findViewById(R.id.iv_trust);
		moreButton = (ImageView)findViewById(R.id.iv_more_detail_trvaler);
		nameText = (TextView) findViewById(R.id.tv_name_detailright);
		nationText = (TextView) findViewById(R.id.tv_nation_detailright);
		nationFlag = (ImageView) findViewById(R.id.iv_nation_flag_detail);
		languageText = (TextView) findViewById(R.id.tv_language_detailright);
		localTimeText = (TextView) findViewById(R.id.tv_localtime_detailright);
		lastOnlineText = (TextView) findViewById(R.id.tv_lastonline_detailright);
		idIdentityIcon = (ImageView) findViewById(R.id.iv_id_identy);
		emailIdentityIcon = (ImageView) findViewById(R.id.iv_email_identy);
		serviceRequestLayout = (LinearLayout)findViewById(R.id.ll_service_request_detail);
		fullProfileLayout = (LinearLayout)findViewById(R.id.ll_see_fullprofile);
		goingToText = (TextView) findViewById(R.id.tv_goingto_detailright);
		arrivalText = (TextView) findViewById(R.id.tv_arrivaltime_detailright);
		stayText = (TextView) findViewById(R.id.tv_staytime_detailright);
		guestText = (TextView) findViewById(R.id.tv_guest_detailright);
		messageText = (TextView) findViewById(R.id.tv_message_detailright);
		readMoreLayout = (LinearLayout)findViewById(R.id.ll_readmore_review);
		reviewListView = (ListView)findViewById(R.id.lv_review_list);
		noReviewsText = (TextView)findViewById(R.id.tv_notices_reviews);
		chatLayout = (LinearLayout)findViewById(R.id.ll_bottom_chat_profile);
		addProfileLayout = (LinearLayout)findViewById(R.id.ll_bottom_add_profile);
		contentLayout = (LinearLayout)findViewById(R.id.lt_show);
		loadingFrame = (FrameLayout)findViewById(R.id.ft_show);
		travelAvatar = (ImageView)findViewById(R.id.travel);
		addButton = (ImageView)findViewById(R.id.iv_bottom_add);
		// Disabled at start. Clicks are handled on addProfileLayout, and setAddLoading toggles
		// that layout's enabled state.
		addButton.setEnabled(false);
		reviewTitleLayout = (LinearLayout)findViewById(R.id.ll_review_title);
		reviewListContainer = findViewById(R.id.in_review_list);
		avatarController = new ProfilePhotosController(getProfile(), findViewById(R.id.viewAvatar));
		avatarController.setEditVisible(false);
		// getImageAdapter creates the adapter the first time it is called, so imageAdapter is
		// non-null from here on for both bind methods.
		avatarController.setAdapter(getImageAdapter());
		connectionState = (ControlConnectionState)findViewById(R.id.pnlStates);
		progressBar = (ProgressBar)findViewById(R.id.progressFavorite);
	}
	
	/**
	 * Every clickable view routes to this activity's onClick, which switches on the view id. The
	 * connection panel reports back through onLoading.
	 */
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		fullProfileLayout.setOnClickListener(this);
		readMoreLayout.setOnClickListener(this);
		addProfileLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		connectionState.setListener(this);
	}

	//get travel profile from the server.
	private void loadTravelProfile() {
		
		String signature = DisplayFormatter.buildSignature(getProfile(), "TravelerProfileInfo");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session extra goes into the common parameters only when AppUtils returns a non-null,
		// non-empty session id.
		if(AppUtils.getSessionId(ActivityTravelerToTravelerDetail.this)!=null && !"".equals(AppUtils.getSessionId(ActivityTravelerToTravelerDetail.this))){
			params.put("session", AppUtils.getSessionId(ActivityTravelerToTravelerDetail.this));
		}						
		HttpClientManager.getInstance().addCommonHeaders(params);
		
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.cancel(this)
		.put("signature", signature)
		.put("action", "TravelerProfileInfo")		
		.put("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
		.put("UserId", DisplayFormatter.getUserId(getProfile()))
		.put("TravelId", travelId)
		.put("reviewPageNum", String.valueOf(1))
		.setMode(RequestMode.DEFAULT)
		.cacheKey("Hostprofile")
		.enqueue(new JsonCallback<TravelProfileBean>(TravelProfileBean.class) {
			@Override
			public void onResponse(boolean bSuccess, TravelProfileBean bean, Request request, Response response) {
				// A null response, or a successful one whose bean or list is null or empty, stops
				// the loading rotation and shows a message.
				if (response != null) {
					if (response.isSuccessful()) {
						if(bean!=null&&bean.list!=null&&!bean.list.isEmpty()){
							// On success the whole server list is kept, the first profile is
							// bound, the loading frame gives way to the content, and then the bean
							// is written to the local store for offline use.
							travelList = bean.list;
							// Only the first travel profile is shown.
							profile = travelList.get(0);
							bindProfile();
							if (loadingAnimation != null) {
								loadingAnimation.cancel();
								loadingFrame.setVisibility(View.GONE);
								contentLayout.setVisibility(View.VISIBLE);
							}
							cacheProfile(bean); 
						} else {
							// An empty list and a null response both end in showLoadFailed. A
							// non-successful HTTP response does the same steps inline.
							showLoadFailed();
						}
					} else {
						if (loadingAnimation != null) {
							loadingAnimation.cancel();
							loadingFrame.setVisibility(View.GONE);
							contentLayout.setVisibility(View.VISIBLE);
						}
						Toast.makeText(ActivityTravelerToTravelerDetail.this.getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
					}
				} else {
					showLoadFailed();
				}
			}
		 });
	}

	/**
	 * Shared ending for failed loads: stops the rotation if it is running, reveals the content and
	 * shows the check-connection toast on the application context.
	 */
	private void showLoadFailed() {
		if (loadingAnimation != null) {
			loadingAnimation.cancel();
			loadingFrame.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
		Toast.makeText(ActivityTravelerToTravelerDetail.this.getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Serializes the bean to JSON with ResponseHelpter.optObject and writes it through
	 * LocalDataStore keyed by travelId. A null bean or an empty travelId skips the cache entirely.
	 * removeTravel's boolean result picks which store call follows.
	 */
	private void cacheProfile(TravelProfileBean profileBean) {
		if(profileBean!=null&&travelId!=null&&!"".equals(travelId)){
			String json = ResponseHelpter.optObject(profileBean);
			boolean b = LocalDataStore.removeTravel(ProgramHelper.getAppContext(), travelId);
			if(b){
				LocalDataStore.updateTravel(ProgramHelper.getAppContext(), travelId, json);
			} else {
				LocalDataStore.deleteTravel(ProgramHelper.getAppContext(), json);
			}
		}
	}
	
	/**
	 * Copies the server profile into every view. It must run on the main thread, after the profile
	 * field is set and after initViews has created the image adapter.
	 */
	private void bindProfile() {
        
		ShareParams shareParams = new ShareParams();
		shareParams.setName(profile.user_show_hide);
		shareParams.setType(profile.user_restrictions);
		shareParams.setId(profile.user_profiletype);
		shareParams.setTitle(profile.user_susp);
		shareParams.setDescription(profile.user_suspsrv);
		
		String avartarUrl = profile.user_avartar_url;
		// Only a non-empty avatar URL replaces the adapter's avatars, and it becomes a single
		// ImageInfo with zero extra values. Otherwise the adapter keeps what it already had.
		if(avartarUrl!=null&&!"".equals(avartarUrl)){
			List<ImageInfo> paths = new ArrayList<ImageInfo>();
			paths.add(new ImageInfo(avartarUrl,0,0,0));
			imageAdapter.setEditMode(false);
			imageAdapter.setAvatars(paths);
		} 
		// Background choice: a non-blank wallpaper_path falls back to background 0, and a
		// wallpaper_id is parsed as the background index. For example, "3" gives
		// getDrawableRes(3). With neither present, background 0 is used. A non-numeric id throws
		// NumberFormatException.
		if(profile.wallpaper_path!=null && !StringHelper.isBlank(profile.wallpaper_path)){
			avatarController.setBackgroundValue(Integer.valueOf(0));
			avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		} else {
			if(profile.wallpaper_id!=null&&!"".equals(profile.wallpaper_id)){
				
				avatarController.setBackgroundValue((Object) profile.wallpaper_id);
				avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE
						.getDrawableRes(Integer.parseInt(profile.wallpaper_id)));
			} else {
				avatarController.setBackgroundValue(Integer.valueOf(0));
				avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
			}
		}
		
		
		// user_show_hide must be exactly "0" to show the country. Any other value shows the
		// default flag, and a null value throws here.
		if(profile.user_show_hide.equals("0")){
			// A missing restrictions value becomes -1, and -1 & 0x01 is 1, so the country is
			// hidden. A missing profile type becomes 0, which passes. For example, restrictions
			// "2" with profile type "128" gives 2 & 1 = 0 but 128 & 0x80 = 0x80, so the default
			// flag is shown.
			int hidden = profile.user_restrictions!=null && !"".equals(profile.user_restrictions)?Integer.parseInt(profile.user_restrictions):-1;
			int profileType = profile.user_profiletype!=null && !"".equals(profile.user_profiletype)?Integer.parseInt(profile.user_profiletype):0;
			// the country is shown only when neither the hidden bit nor the restricted profile type bit is set
			if ((hidden & 0x01) == 0x00 && (profileType & 0x80) == 0x00) {
				loadNationFlag(profile.user_country);
			} else {
				nationFlag.setImageResource(R.drawable.ic_flag_default);
			}
		} else {
			nationFlag.setImageResource(R.drawable.ic_flag_default);
		}
		DisplayFormatter.setFilteredText(profile.user_first_name, nameText);
		DisplayFormatter.setStarBadge(trustIcon, profile.user_is_vip, profile.user_auth_flag);
		
		String langText = DisplayFormatter.getUserNamesText(profile.fluent_lang);
		languageText.setText(langText);
		
		DateFormatter.setLocalTime(profile.user_timeoffset, profile.user_time_zone, localTimeText);

		// Status "1" shows the online string. Any other value, null included, is formatted from
		// user_last_online.
		if ("1".equals(profile.user_online_status)) {
			lastOnlineText.setText(ProgramHelper.getString(R.string.online));
		} else {
			lastOnlineText.setText(DateFormatter.formatLastOnline(profile.user_last_online));
		}
		
		if ("1".equals(profile.user_auth_flag)) {
			idIdentityIcon.setSelected(true);
		} else {
			idIdentityIcon.setSelected(false);
		}
		
		if ("1".equals(profile.user_email_flag)) {
			emailIdentityIcon.setSelected(true);
		} else {
			emailIdentityIcon.setSelected(false);
		}

		DisplayFormatter.showGrayRoleIcons(serviceRequestLayout, profile.service);
		
		DisplayFormatter.setCityText(profile.going_to_country, profile.going_to_city, goingToText);
		// When the country code resolves to an entry, the text from setCityText is overwritten
		// with the entry's search text, plus " , " and the city when one is given. For example,
		// search text "X" and city "Y" give "X , Y".
		CountryEntry countryEntry = getProfile().getCities().getLanguageItem(profile.going_to_country);
		if (countryEntry != null) {
			CountryItem countryItem  = new CountryItem(getProfile(), countryEntry);
			String city = countryItem.getSearchText();
			if (profile.going_to_city != null && !"".equals(profile.going_to_city)) {
				city = city + " , " + profile.going_to_city;
			}
			goingToText.setText(city);
		}

		if (profile.arrival_date != null && !"".equals(profile.arrival_date)) {
			arrivalText.setText(DateFormatter.formatDate(getProfile(), profile.arrival_date));
		} else {
			arrivalText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		
		// nightsBetween gets departure first and arrival second. A null or empty result shows the
		// not-sure string instead of "N nights".
		String nights = DateFormatter.nightsBetween(profile.departure_date, profile.arrival_date);
		if (nights != null && !"".equals(nights)) {
			stayText.setText(nights + " " + ProgramHelper.getString(R.string.nights));
		} else {
			stayText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		
		// A guest count of "0" counts as unknown, just like null or empty.
		if (profile.guest_count != null && !"".equals(profile.guest_count) && !"0".equals(profile.guest_count)) {
			guestText.setText(profile.guest_count);
		} else {
			guestText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		
		// A null or empty message shows the not-sure string.
		if (profile.message == null || profile.message.isEmpty()) {
			messageText.setText(ProgramHelper.getString(R.string.no_sure)); 
			messageText.setLongClickable(false);
		} else {
			messageText.setText(profile.message);
			messageText.setLongClickable(true);
			// Long-pressing the message hands the TextView to ChatStarter. Returning false leaves
			// the event unconsumed, so the view's default long-press handling still runs.
			messageText.setOnLongClickListener(new View.OnLongClickListener() {			
				@Override
				public boolean onLongClick(View v) {
					new ChatStarter(ActivityTravelerToTravelerDetail.this, getProfile(), messageText, false);
					return false;
				}
			});
		}
		
		//bind reviews
		
		if (profile.reviews != null) {
			ArrayList<TravelReview> lList = profile.reviews;
			if (lList != null && lList.size() != 0) {
				noReviewsText.setVisibility(View.GONE);
				reviewListView.setVisibility(View.VISIBLE);
				
				// Only the first two reviews are shown here, and the read-more link leads to the
				// full list. For example, five reviews show entries 0 and 1, and one review shows
				// just that one.
				if (lList.size() >= 2) {
					reviews.add(lList.get(0));
					reviews.add(lList.get(1));
				} else {
					reviews.addAll(lList);
				}
				
				reviewAdapter = new ReviewAdapter(reviews);
				reviewListView.setAdapter(reviewAdapter);
				reviewAdapter.notifyDataSetChanged();
				// The list sits inside a ScrollView, so its height is fixed to the sum of its
				// rows. It must run after the adapter is set, because it measures through the
				// adapter.
				setListViewHeight(reviewListView);
				
				readMoreLayout.setVisibility(View.VISIBLE);
				reviewTitleLayout.setVisibility(View.VISIBLE);
				reviewListContainer.setVisibility(View.VISIBLE);
			} else {
				readMoreLayout.setVisibility(View.GONE);
				reviewTitleLayout.setVisibility(View.GONE);
				reviewListContainer.setVisibility(View.GONE);
			}
		} 
		// Scrolls back to the top after binding, because changing content and list heights can
		// move the scroll position.
		scrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * Offline counterpart of bindProfile. It reads the cached entry for travelId through the
	 * entity getters and applies the same visibility, wallpaper and date rules, without the star
	 * badge, message long-press or going-to override. A null cache entry leaves the views as they
	 * are.
	 */
	private void bindCachedProfile() {
		com.zenvitor.android.entities.profile.TravelProfile cacheProfile = LocalDataStore.getTravel(ProgramHelper.getAppContext(), travelId);
		if (cacheProfile == null)
			return;

		ShareParams shareParams = new ShareParams();
		shareParams.setName(cacheProfile.getUserShowHide());
		shareParams.setType(cacheProfile.getUserRestrictions());
		shareParams.setId(cacheProfile.getUserProfileType());
		shareParams.setTitle(cacheProfile.getUserSusp());
		shareParams.setDescription(cacheProfile.getUserSuspsrv());
		
		String avartarUrl = cacheProfile.getUserAvatarUrl();
		if(avartarUrl!=null&&!"".equals(avartarUrl)){
			List<ImageInfo> paths = new ArrayList<ImageInfo>();
			paths.add(new ImageInfo(avartarUrl,0,0,0));
			imageAdapter.setEditMode(false);
			imageAdapter.setAvatars(paths);
		} 
		if(cacheProfile.getWallpaperPath()!=null&&!"".equals(cacheProfile.getWallpaperPath())){
			avatarController.setBackgroundValue(Integer.valueOf(0));
			avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		} else {
			if(cacheProfile.getWallpaperId()!=null&&!"".equals(cacheProfile.getWallpaperId())){
				
				avatarController.setBackgroundValue((Object) cacheProfile.getWallpaperId());
				avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE
						.getDrawableRes(Integer.parseInt(cacheProfile.getWallpaperId())));
			} else {
				avatarController.setBackgroundValue(Integer.valueOf(0));
				avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
			}
		}
		
		
		// Same bit test as the online bind: restrictions default to -1, which hides the country,
		// and profile type defaults to 0, which passes.
		if(cacheProfile.getUserShowHide().equals("0")){
			int hidden = cacheProfile.getUserRestrictions()!=null && !"".equals(cacheProfile.getUserRestrictions())?Integer.parseInt(cacheProfile.getUserRestrictions()):-1;
			int profileType = cacheProfile.getUserProfileType()!=null && !"".equals(cacheProfile.getUserProfileType())?Integer.parseInt(cacheProfile.getUserProfileType()):0;
			// the country is shown only when neither the hidden bit nor the restricted profile type bit is set
			if ((hidden & 0x01) == 0x00 && (profileType & 0x80) == 0x00) {
				loadNationFlag(cacheProfile.getUserCountry());
			} else {
				nationFlag.setImageResource(R.drawable.ic_flag_default);
			}
		} else {
			nationFlag.setImageResource(R.drawable.ic_flag_default);
		}
		DisplayFormatter.setFilteredText(cacheProfile.getUserFirstName(), nameText);
		String langText = DisplayFormatter.getUserNamesText(cacheProfile.getFluentLang());
		languageText.setText(langText);
		
		DateFormatter.setLocalTime(cacheProfile.getUserTimeOffset(), cacheProfile.getUserTimeZone(), localTimeText);

		if ("1".equals(cacheProfile.getUserOnlineStatus())) {
			lastOnlineText.setText(ProgramHelper.getString(R.string.online));
		} else {
			lastOnlineText.setText(DateFormatter.formatLastOnline(cacheProfile.getUserOnlineStatus()));
		}
		
		if ("1".equals(cacheProfile.getUserAuthFlag())) {
			idIdentityIcon.setSelected(true);
		} else {
			idIdentityIcon.setSelected(false);
		}
		
		if ("1".equals(cacheProfile.getUserEmailFlag())) {
			emailIdentityIcon.setSelected(true);
		} else {
			emailIdentityIcon.setSelected(false);
		}

		DisplayFormatter.showGrayRoleIcons(serviceRequestLayout, cacheProfile.getService());
		
		DisplayFormatter.setCityText(cacheProfile.getGoingToCountry(), cacheProfile.getGoingToCity(), goingToText);

		if (cacheProfile.getArrivalDate() != null && !"".equals(cacheProfile.getArrivalDate())) {
			arrivalText.setText(DateFormatter.formatDate(getProfile(), cacheProfile.getArrivalDate()));
		} else {
			arrivalText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		
		String nights = DateFormatter.nightsBetween(cacheProfile.getDepartureDate(), cacheProfile.getArrivalDate());
		if (nights != null && !"".equals(nights)) {
			stayText.setText(nights + " " + ProgramHelper.getString(R.string.nights));
		} else {
			stayText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		
		if (cacheProfile.getGuestCount() != null && !"".equals(cacheProfile.getGuestCount()) && !"0".equals(cacheProfile.getGuestCount())) {
			guestText.setText(cacheProfile.getGuestCount());
		} else {
			guestText.setText(ProgramHelper.getString(R.string.no_sure));
		}
		
		if (cacheProfile.getMessage() == null || cacheProfile.getMessage().isEmpty()) {
			messageText.setText(ProgramHelper.getString(R.string.no_sure));
		} else {
			messageText.setText(cacheProfile.getMessage());
		}
		
		//bind reviews
		if (cacheProfile.getReviews() != null) {
			// Unlike the online bind, the shown reviews go into a local list, so the adapter here
			// holds UserReview items and getView takes its UserReview branch.
			List<UserReview> lList = cacheProfile.getReviews();
			List<UserReview> shownReviews = new ArrayList<UserReview>();
			if (lList != null && lList.size() != 0) {
				
				noReviewsText.setVisibility(View.GONE);
				reviewListView.setVisibility(View.VISIBLE);
				
				if (lList.size() >= 2) {
					shownReviews.add(lList.get(0));
					shownReviews.add(lList.get(1));
				} else {
					shownReviews.addAll(lList);
				}
				
				reviewAdapter = new ReviewAdapter(shownReviews);
				reviewListView.setAdapter(reviewAdapter);
				reviewAdapter.notifyDataSetChanged();
				setListViewHeight(reviewListView);
				
				readMoreLayout.setVisibility(View.VISIBLE);
				reviewTitleLayout.setVisibility(View.VISIBLE);
				reviewListContainer.setVisibility(View.VISIBLE);
			} else {
				readMoreLayout.setVisibility(View.GONE);
				reviewTitleLayout.setVisibility(View.GONE);
				reviewListContainer.setVisibility(View.GONE);
			}
		} 
		
		scrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * States 0 and 1 show the favourite icon. A null relation or any other state shows the plain
	 * icon.
	 */
	private void updateFriendButton() {
		if (friendStatus == null) {
			addButton.setImageResource(R.drawable.ic_bottom_nofriend);
		} else {
			if (friendStatus.getState() == 0 
				|| friendStatus.getState() == 1) {
				addButton.setImageResource(R.drawable.ic_bottom_friend);
			} else {
				addButton.setImageResource(R.drawable.ic_bottom_nofriend);
			}
		}
	}
	
	/**
	 * this is the adapter for review list view.
	 * @param <T>
	 */
	class ReviewAdapter<T> extends BaseAdapter {
		private List<T> items;

		public ReviewAdapter(List<T> items) {
			// A null or empty list becomes a fresh empty list, so getCount returns 0 and getView
			// is never called. A non-empty list is kept by reference.
			if (items != null && items.size() > 0) {
				this.items = items;
			} else {
				this.items = new ArrayList<T>();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// holder travels in the view tag. Every branch below must therefore set each view it
			// touches, or a recycled row keeps the previous reviewer's image.
			ReviewViewHolder holder = null;
			
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_profile_review, null);
				holder = new ReviewViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ReviewViewHolder) convertView.getTag();
			}
			
			if (items.get(position) instanceof TravelReview) {
				TravelReview review = (TravelReview) items.get(position);

				// Visibility ladder: a show_hide other than "0" shows the deleted-user avatar.
				// Otherwise both missing numbers default to -1, so a missing restrictions or
				// profile type shows the banned avatar. For example, restrictions "0" with type
				// "1" gives 0 & 1 = 0 and 1 & 0x80 = 0, so the real avatar and flag load.
				if(review.user_show_hide.equals("0")){
					int hidden = review.user_restrictions!=null && !"".equals(review.user_restrictions)?Integer.parseInt(review.user_restrictions):-1;
					int profileType = review.user_profiletype!=null && !"".equals(review.user_profiletype)?Integer.parseInt(review.user_profiletype):-1;
					// the avatar and country are shown only for visible, unrestricted profiles
					if ((hidden & 0x01) == 0x00 && (profileType & 0x80) == 0x00) {
						// Both suspension fields must be "0" for the real avatar. If either is
						// set, the group placeholder is shown, though the flag still loads.
						if(review.user_susp.equals("0")&&review.user_suspsrv.equals("0")){
							
							String url = review.user_avartar_url;
							if (url != null&&!"".equals(url)) {
								// A URL without "http" in it is treated as a relative path and
								// resolved through the registry. The tag is set before loading so
								// that loadAvatar's guard matches this row.
								if (!url.contains("http")) {
									url = getProfile().getRegistry().resolvePath(url);
								}
								holder.avatarView.setTag(url);
								holder.loadAvatar(url);
							}
						} else {
							holder.avatarView.setImageResource(R.drawable.avatar_group);
						}
						holder.loadReviewerFlag(review.user_country);
					} else {
						holder.avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
						holder.flagView.setImageResource(R.drawable.ic_flag_default);
					}
						
					
				} else {
					holder.avatarView.setImageResource(R.drawable.ic_user_dele);
					holder.flagView.setImageResource(R.drawable.ic_flag_default);
				}
										
				DisplayFormatter.setCityText(review.user_country, review.user_city, holder.locationText);
				
				holder.nameText.setText(DisplayFormatter.joinNames(review.user_first_name, review.user_last_name));
				DisplayFormatter.setStarBadge(holder.trustIcon, review.user_is_vip, review.user_auth_flag);
				
				holder.reviewText.setText(review.review_message);
				
				final ReviewViewHolder finalHolder = holder;
				holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {			
					@Override
					public boolean onLongClick(View v) {
						new ChatStarter(ActivityTravelerToTravelerDetail.this, getProfile(), finalHolder.reviewText, false);
						return false;
					}
				});
				
				
				// The reviewer's role label comes from id equality: the host id is checked first,
				// then the traveler id, and anything else is labelled friend.
				if(review.user_id.equals(review.hoster_user_id)){
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.host) + ")");
				} else if(review.user_id.equals(review.traveler_user_id)) {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
				} else {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
				}
				
			} else if (items.get(position) instanceof UserReview){
				UserReview userReview = (UserReview) items.get(position);
				
				if(userReview.getUserShowHide().equals("0")){
					int hidden = userReview.getUserRestrictions()!=null &&!"".equals(userReview.getUserRestrictions())?Integer.parseInt(userReview.getUserRestrictions()):-1;
					int profileType = userReview.getUserProfileType()!=null&&!"".equals(userReview.getUserProfileType())?Integer.parseInt(userReview.getUserProfileType()):-1;
					// the avatar and country are shown only for visible, unrestricted profiles
					if ((hidden & 0x01) == 0x00 && (profileType & 0x80) == 0x00) {
						// Cached reviews check only the single suspension field. An empty URL
						// still calls loadAvatar with "", without changing the row's tag.
						if(userReview.getUserSusp().equals("0")){
							
							String url = userReview.getUserAvatarUrl();
							if (url != null&&!"".equals(url)) {
								holder.avatarView.setTag(url);
								holder.loadAvatar(url);
							} else {
								holder.loadAvatar("");
							}
						} else {
							holder.avatarView.setImageResource(R.drawable.avatar_group);
						}
						holder.loadReviewerFlag(userReview.getUserCountry());
					} else {
						holder.avatarView.setImageResource(R.drawable.ic_user_avatar_banned);
						holder.flagView.setImageResource(R.drawable.ic_flag_default);
					}
						
					
				} else {
					holder.avatarView.setImageResource(R.drawable.ic_user_dele);
					holder.flagView.setImageResource(R.drawable.ic_flag_default);
				}
										
				DisplayFormatter.setCityText(userReview.getUserCountry(), userReview.getUserCity(), holder.locationText);
				
				holder.nameText.setText(DisplayFormatter.joinNames(userReview.getUserFirstName(), userReview.getUserLastName()));
				DisplayFormatter.setStarBadge(holder.trustIcon, userReview.getUserIsVip(), userReview.getUserAuthFlag());
				
				holder.reviewText.setText(userReview.getReviewMessage());
				
				if(userReview.getUserId().equals(userReview.getHosterUserId())){
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.host) + ")");
				} else if(userReview.getUserId().equals(userReview.getTravelerUserId())) {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
				} else {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
				}
				
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the views of one review row so recycled rows skip findViewById. Its own Handler posts
	 * image updates to the main thread.
	 */
	private class ReviewViewHolder {
		ImageView avatarView;
		ImageView flagView;
		TextView nameText;
		ImageView hosterBadge;
		ImageView guestBadge;
		TextView locationText;
		TextView reviewText;
		TextView typeText;
		ImageView trustIcon;
		
		public ReviewViewHolder(View itemView) {
			avatarView = (ImageView) itemView.findViewById(R.id.iv_head_review);
			flagView = (ImageView) itemView.findViewById(R.id.iv_flag_review);
			nameText = (TextView) itemView.findViewById(R.id.tv_reviewer_name);
			hosterBadge = (ImageView) itemView.findViewById(R.id.iv_reviewer_hoster);
			guestBadge = (ImageView) itemView.findViewById(R.id.iv_reviewer_hoster);
			locationText = (TextView) itemView.findViewById(R.id.tv_reviewer_location);
			reviewText = (TextView) itemView.findViewById(R.id.tv_review_item);
			typeText = (TextView) itemView.findViewById(R.id.tv_type);
			trustIcon = (ImageView)itemView.findViewById(R.id.iv_trust);
		}
		
		Handler handler = new Handler();
		/**
		 * Registers for an async load, then checks whether a drawable is already available. Each
		 * path sets the bitmap only if the view's tag still equals this URL, so a recycled row
		 * that has moved on to another reviewer is left alone. With no drawable yet, the default
		 * male avatar is shown until the listener fires.
		 */
		void loadAvatar(final String url) {
			AvatarLoader loader = new AvatarLoader(url);
			loader.loadIcon(new IconListener() {
				@Override
				public void onLoaded(final BitmapDrawable bitmap) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (avatarView.getTag() != null && url.equals(avatarView.getTag())) {
								avatarView.setImageBitmap(bitmap.getBitmap());
							}
						}
					});
				}
			});
			final BitmapDrawable bitmap = loader.getDrawable();
			if (bitmap != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (avatarView.getTag() != null && url.equals(avatarView.getTag())) {
							avatarView.setImageBitmap(bitmap.getBitmap());
						}
					}
				});
			} else {
				avatarView.setImageResource(R.drawable.ic_startscreen_avatar_male);
			}
		}
		
		/**
		 * Looks up the country entry for the code. With no entry the flag view keeps its previous
		 * image. The tag is set to the country code before getFlag, so both the immediate post and
		 * the later listener pass the tag check.
		 */
		void loadReviewerFlag(final String cCode) {
			final CountryEntry countryEntry = getProfile().getCities().getLanguageItem(cCode);
			if (countryEntry != null) {
				
				final CountryItem countryItem  = new CountryItem(getProfile(), countryEntry);
				countryItem.addListener(new AvatarIconListener() {
					@Override
					public void onLoaded(final BitmapDrawable bitmap) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagView.getTag() != null && countryItem.getCode().equals(flagView.getTag())) {
									flagView.setImageBitmap(bitmap.getBitmap());
								}
							}
						});
					}
				});
				flagView.setTag(countryItem.getCode());
				final BitmapDrawable bitmap = countryItem.getFlag();
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (flagView.getTag() != null && countryItem.getCode().equals(flagView.getTag())) {
								flagView.setImageBitmap(bitmap.getBitmap());
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Shows the country name and flag for the profile header. The tag is set to the loader's code
	 * before the listener is added, so both the async callback and the immediate post apply the
	 * bitmap only while the tag still matches. An unknown code shows the default flag and leaves
	 * nationText unchanged.
	 */
	public void loadNationFlag(final String code) {
		final CountryEntry countryEntry = getProfile().getCities().getLanguageItem(code);
		if (countryEntry != null) {
			
			// Kept in a field, so a later call replaces the loader that both posted runnables
			// compare against.
			flagLoader = new CountryItem(getProfile(), countryEntry);
			AvatarIconListener avatarListener = new AvatarIconListener() {
				@Override
				public void onLoaded(final BitmapDrawable bitmap) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (nationFlag.getTag() != null && flagLoader.getCode().equals(nationFlag.getTag())) {
								nationFlag.setImageBitmap(bitmap.getBitmap());
							}
						}
					});
				}
			};
			
			nationFlag.setTag(flagLoader.getCode());
			flagLoader.addListener(avatarListener);
			
			nationText.setText(countryEntry.getName());
			final BitmapDrawable bitmap = flagLoader.getFlag();
			if (bitmap != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (nationFlag.getTag() != null && flagLoader.getCode().equals(nationFlag.getTag())) {
							nationFlag.setImageBitmap(bitmap.getBitmap());
						}
					}
				});
			}
		} else {
			nationFlag.setImageResource(R.drawable.ic_flag_default);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.iv_back_detail_trvaler:
				finish();
				break;
				
			// The report menu, the more-reviews screen and the chat and add actions all go ahead
			// only when checkNetwork(true) returns false.
			case R.id.iv_more_detail_trvaler:	
				if (!ProgramHelper.getProgramController().checkNetwork(true)) {
					showReportMenu(moreButton);
				}
				break;
				
			case R.id.ll_see_fullprofile :
				// In offline mode the full profile opens only when LocalDataStore.clearUser
				// returns true. Otherwise a not-available toast is shown and the click ends. The
				// profile's user id is preferred over the extra when the profile has loaded.
				if (userId != null && ProgramHelper.getProgramController().isOfflineMode()) {
					if (!LocalDataStore.clearUser(ProgramHelper.getAppContext(), userId)) {
						Toast.makeText(ActivityTravelerToTravelerDetail.this, ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_LONG).show();
						return;
					}
				}
				Intent intent = new Intent(ActivityTravelerToTravelerDetail.this, ActivityProfileFromAvartar.class);
				intent.putExtra("user_id", profile != null ? profile.user_id : userId);
				intent.putExtra("tag", tag);
				startActivity(intent);
				break;
				
			case R.id.ll_readmore_review:
				if (!ProgramHelper.getProgramController().checkNetwork(true)) {
					Intent intent2 = new Intent();
					// The more-reviews screen is always given the userId extra and the fixed tag
					// "1", even when the profile has loaded.
					intent2.putExtra("user_id", userId);
					intent2.putExtra("tag", "1");
					intent2.setClass(ActivityTravelerToTravelerDetail.this, ActivityMoreReviews.class);
					startActivity(intent2);
				}
				break;
		
			case R.id.ll_bottom_chat_profile:
				if (ProgramHelper.getProgramController().checkNetwork(true)) return;
				// promptCompleteProfile returning true ends the click. Its int argument 3 is
				// passed through unchanged.
				if (ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) return;
				// A chat starts only for a loaded profile with a non-empty user_id whose show_hide
				// is null or "0". Every other case shows the user-not-exist toast.
				if (profile != null) {
					if (profile.user_show_hide != null) {
						if (profile.user_show_hide.equals("0")) {
							if (profile.user_id != null && !"".equals(profile.user_id)) {
								AnalyticsTracker.logEvent("Chat From Travel");
								ChatStarter.startChat(this, profile.user_id, getProfile());
							} else {
								Toast.makeText(ActivityTravelerToTravelerDetail.this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActivityTravelerToTravelerDetail.this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (profile.user_id != null && !"".equals(profile.user_id)) {
							AnalyticsTracker.logEvent("Chat From Travel");
							ChatStarter.startChat(this, profile.user_id, getProfile());
						} else {
							Toast.makeText(ActivityTravelerToTravelerDetail.this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(ActivityTravelerToTravelerDetail.this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.ll_bottom_add_profile:
				if (ProgramHelper.getProgramController().checkNetwork(true)) return;
				if (ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) return;
				// The spinner replaces the add button from here on. updateFriendState is what
				// hides it again, unless the host or account info is missing.
				setAddLoading(true);
				// The relation is fetched again at click time, so the choice below uses the
				// current state rather than the one read in onResume.
				friendStatus = friendService.getExact(DisplayFormatter.getUserId(getProfile()), profile != null ? profile.user_id : userId, 1);
				final ProfileDetails accountInfo = getAccountInfo();
				// hostUser is refreshed from the repository when a stored copy exists. Without a
				// host, without account info, or for a system id, the spinner is turned off again.
				ProfileView loaded = hostUser != null ? getUserDetails().getUserRepository().getUser(hostUser.getUserId()) : null;
				if (loaded != null)
					hostUser = loaded;
				if (accountInfo != null && hostUser != null && !AboutTexts.isSystemId(hostUser.getUserId())) {
					// With no relation or state 3, the host is sent as a new favourite, the chat
					// list is flagged for reload and a success dialog is shown. The spinner stays
					// until updateFriendState hears of the change.
					if (friendStatus == null || friendStatus.getState() == 3) {
						AnalyticsTracker.logEvent("Add Favourate From Travel");
						getUserExtras().sendAccount(accountInfo.getUserId(), hostUser);
						ChatSettings localStore = getLocalStore();
						if (localStore != null)
							localStore.setNeedReloadChat(true);
						showAddFriendSuccess();
					}
					else if (friendStatus.getState() == 0
							|| friendStatus.getState() == 1) {
						if (confirmDialog == null) {
							// State 0 or 1 asks whether to remove the favourite. Yes records a
							// true result and removes the entry. Dismissing without Yes leaves the
							// result null and repaints the previous state, which also clears the
							// spinner when that state allows.
							confirmDialog = Dialogs.showDialog(this
								, null
								, String.format(ProgramHelper.getString(R.string.ask_remove_from_favorites), AliasEntry.resolveAlias(hostUser, getProfile()))
								, ProgramHelper.getString(R.string.yes)
								, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										confirmDialog.setResult(true);
										getUserExtras().removeEntry(accountInfo.getUserId(), hostUser.getUserId());
										ChatSettings localStore = getLocalStore();
										if (localStore != null)
											localStore.setNeedReloadChat(true);
									}}
								, null
								, null
								, ProgramHelper.getString(R.string.no)
								, null);
							confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {				
								@Override
								public void onDismiss(DialogInterface dialog) {
									if (confirmDialog.getResult() == null)
										onFriendStatusChanged(friendStatus);
									confirmDialog = null;
								}
							});
						} else {
							// Reached when a confirmation is already showing or the state is some
							// other value. It repaints from friendStatus, which stops the spinner
							// only for a null relation or an order of 0.
							onFriendStatusChanged(friendStatus);
						}
					} else {
						onFriendStatusChanged(friendStatus);
					}
				} else {
					setAddLoading(false);
				}
				break;
		}	
	}
	
	/**
	 * The progress bar and the add button swap visibility, and the tappable layout is disabled
	 * while loading, so repeated taps cannot send duplicate requests.
	 */
	private void setAddLoading(boolean loading) {
		if (loading) {
			progressBar.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			addProfileLayout.setEnabled(false);			
		} else {
			progressBar.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			addProfileLayout.setEnabled(true);
		}
	}

	private void onFriendStatusChanged(UserSettings ch) {
		if (hostUser == null)
			return;
		updateFriendState(ch);
	}
	
	/**
	 * A null ch shows the plain icon and stops the spinner. Order 0 (confirmed) shows the favourite
	 * icon and stops it. Any other order (an add or removal pending) keeps the spinner showing.
	 */
	public void updateFriendState(UserSettings ch) {
		if (addButton != null) {
			if (ch == null) {
				addButton.setImageResource(R.drawable.ic_bottom_nofriend);
				setAddLoading(false);
			} else if (ch.getOrder() == 0) {
				addButton.setImageResource(R.drawable.ic_bottom_friend);
				setAddLoading(false);
			} else {
				setAddLoading(true);
			}
		}
	}
	
	/**
	 * Plain confirmation with one OK button that only dismisses. It reports that the add request
	 * was sent.
	 */
	private void showAddFriendSuccess() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.success_add_friend);	
		dialog.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		dialog.create().show();
	}
	
	/**
	 * The popup is 140 by 75 dp and anchored 11 dp right of and below the anchor. Setting a
	 * background together with focusable and outside-touchable lets a tap outside the popup close
	 * it.
	 */
	private void showReportMenu(final View parent) {
		View menuView = View.inflate(ProgramHelper.getAppContext(), R.layout.pop_report, null);
		reportPopup = new PopupWindow(menuView, DisplayUtils.dpToPx(ActivityTravelerToTravelerDetail.this, 140), DisplayUtils.dpToPx(ProgramHelper.getAppContext(), 75));
		reportPopup.setBackgroundDrawable(new BitmapDrawable());
		reportPopup.setFocusable(true);
		reportPopup.setOutsideTouchable(true);
		reportPopup.showAsDropDown(parent, DisplayUtils.dpToPx(ProgramHelper.getAppContext(), 11), DisplayUtils.dpToPx(ProgramHelper.getAppContext(), 11));
		TextView reportText = (TextView) menuView.findViewById(R.id.tv_report);
		TextView reviewText = (TextView) menuView.findViewById(R.id.tv_review);
		reviewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The review writer opens only for a complete profile and only when
				// checkPublishAllowed returns false. The popup is dismissed only on that path.
				if (ProfileCompletionDialogs.promptCompleteProfile(ActivityTravelerToTravelerDetail.this, getProfile(), 3))
					return;

				if (!PermissionChecker.checkPublishAllowed()) {
					Intent intent = new Intent(ActivityTravelerToTravelerDetail.this, ActivityWriteReviews.class);
					intent.putExtra("tag", "1");
					intent.putExtra("by_user_id", profile != null ? profile.user_id : userId);
					startActivity(intent);
					reportPopup.dismiss();
				}
			}
		});
		
		reportText.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Reads profile fields directly and parses user_gender as an int before opening
				// the report dialog with the "FCR" type.
				String userId = profile.user_id;
				int gender = Integer.parseInt(profile.user_gender);
				StartReportDialog f = StartReportDialog.newUserReportDialog(getProfile(), "FCR", userId, gender);
				f.show(getSupportFragmentManager(), "StartReportDialog");
			}
		});
	}
	
	/**
	 * Sets the ListView's height to its full content, so every row shows inside the enclosing
	 * ScrollView. It does nothing without a list or an adapter.
	 */
	public static void setListViewHeight(ListView listView) {
		if (listView == null)
			return;
		
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Each row is built fresh, with no recycled view, and measured unconstrained to get
            // its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
            listItem.measure(w, h);  
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, rows of 120 and 90 px with a 1
        // px divider give 120 + 90 + 1 * (2 - 1) = 211 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
	}
	
	/**
	 * Creates the read-only avatar adapter once, sharing it between the avatar controller and both
	 * bind methods.
	 */
	public AdapterProfileImages getImageAdapter() {
		if (imageAdapter == null) {
			imageAdapter = new AdapterProfileImages(this, getProfile());
			imageAdapter.setEditMode(false);
			imageAdapter.setCallback(new AdapterProfileImages.Callback() {
				
				@Override
				public void onAvatarClick(String url, int position) {
					// Taps are ignored while the remove-favourite confirmation is open. Otherwise
					// the previewer opens on all avatar items, starting at the tapped position.
					if (imageAdapter == null || confirmDialog != null) 
						return;

					List<FileSource> sources = imageAdapter.getAvatarItems();
					ActivityImagePreviewer.open(ActivityTravelerToTravelerDetail.this, sources, sources.get(position), true, false);
				}

				@Override
				public void onEditAvatar(String url) {
				}

				@Override
				public void onAddClick() {

				}

				@Override
				public boolean isSelectable() {
					return false;
				}
			});
		}
		return imageAdapter;
	}

	/**
	 * Loading changes from the connection panel are not shown on this screen.
	 */
	@Override
	public void onLoading(boolean isLoading) {
		
	}
}
