/*
 * Shows one host's profile. onCreate reads host_id, user_id and tag from the Intent. When the
 * profile is complete, it requests HosterProfileInfo by host id, or by user id when the host id is
 * missing, empty or "0"; in offline mode it draws the LocalDataStore copy instead. Both fill paths
 * write the same bound views, up to two reviews and the gallery. onResume and onPause pair the
 * friend-status listener and the connection panel, and friend state comes from RelationDao. Clicks
 * lead to chat, a hosting request, the full profile, more reviews or a report/review popup; the
 * request uses a travel profile picked in a spinner dialog opened through the main-thread handler.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterDialog;
import com.zenvitor.android.adapters.AdapterHostImages;
import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.bean.ChooseTravelProfle;
import com.zenvitor.android.bean.HostProfileBean;
import com.zenvitor.android.chat.db.RelationDao;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.ProfilePhotoHolder;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.GalleryFlags;
import com.zenvitor.android.entities.profile.HostProfile;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.UserReview;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.globle.ShareParams;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.dialogs.StartReportDialog;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves as the click listener for the back, more, full-profile, read-more, chat and request views
 * wired in setClickListeners, and as the connection panel's listener; getServerClient, onLoading
 * and initFacebook are overridden with empty bodies here.
 */
public class ActivityHostDetail extends HPActivityBase implements View.OnClickListener, ControlConnectionState.ConnectionListener {

	private ScrollView profileScroll;
	private ImageViewButton backButton;
	private ImageView moreButton, trustIcon;
	private TextView nameLabel, nameValue, nationLabel, nationValue, languageLabel, languageValue, localTimeLabel, localTimeValue, lastOnlineLabel, lastOnlineValue,
			authLabel, idText, emailLabel, emailValue;
	private TextView serviceLabel, accommodationValue, locationValue, numGuestValue, genderLabel, genderValue, allowLabel, sleepLocationValue, shareLabel,
			shareValue, messageLabel, messageValue;
	private TextView reviewLabel, readMoreReviewText;
	private TextView messageLabelAlt;
	private TextView messageValueAlt;
	private ImageView idIcon, emailIcon,kidAllowedIcon,petAllowedIcon,smokeAllowedIcon;
	private ImageView bottomAddIcon,nationFlagIcon;
	private ListView reviewList;
	private LinearLayout galleryLayout, serviceLayout, bottomChatLayout, bottomRequestLayout, bottomAddLayout, fullProfileLayout, readMoreReviewLayout;
	private LinearLayout reviewTitleLayout;
	/**
	 * Backs the review list on the network path; populateHostProfile clears it and refills it with
	 * at most two reviews before wrapping it in a new ReviewAdapter.
	 */
	private ArrayList<HostProfileBean.HostReview> reviews = new ArrayList<HostProfileBean.HostReview>();
	private ProgressBar favouriteProgress;
	/**
	 * Copied from the launching Intent and passed on unchanged as the tag extra when the trip
	 * dialog's OK button opens ActivityRequestHost.
	 */
	private String tag;
	/**
	 * Holds the CountryItem from the latest loadCountryFlag call; the posted flag runnables read
	 * this field when they run, not when they were created.
	 */
	private CountryItem flagLoader;
	private View progressView;
	private ImageView loadingIcon;
	private RotateAnimation loadingAnimation;
	private View reviewListContainer;
	/**
	 * Non-null only while the remove-from-favourites prompt exists; image taps in both adapters
	 * are ignored while it is set, and its dismiss listener resets it to null.
	 */
	private DialogContainer askFavouriteDialog;
	private ControlConnectionState connectionState;

	private PopupWindow reportPopup;
	private BitmapLoader photoOptions;

	private static String[] reportReasons = {
			"inappropriate avatar",
			"sexual pics", "spam",
			"harrasment",
			"fraud",
			"other"
	};

	private DialogContainer dialogContainer;

	private int screenWidth; // 手机屏幕宽度
	private int screenHeight; // 手机屏幕高度

	private TextView noticesReviews;

	private ProfilePhotosController avatarController;

	private ProfilePhotoHolder profilePhotoController;

	private ReviewAdapter reviewAdapter;

	private String hostId;
	private String userId;
	/**
	 * First entry of the server's list; it stays null on the offline path, where chooseHostId
	 * carries the host's user id instead.
	 */
	private HostProfileBean.HostProfile hostProfile;
	private ArrayList<HostProfileBean.HostProfile> hostProfiles;
	public ArrayList<HostProfileBean.GalleryUrl> gallery;
	/**
	 * Set from the user repository on a background task in onResume and again on the add-favourite
	 * click; friend-status work is skipped while it is null.
	 */
	private ProfileView userProfile;

	private AdapterHostImages hostImagesAdapter;
	private AdapterProfileImages profileImagesAdapter;

	private boolean loaded = false;
	private UserSettings friendRelation;
	/**
	 * Static, so every instance shares one DAO, and each onCreate replaces it with one built from
	 * the current profile.
	 */
	private static RelationDao relationDao;

	/**
	 * Registered in onResume and removed in onPause; updates for any user other than the shown one
	 * are dropped, and the rest go through onFriendStatusRefreshed.
	 */
	private final IdentifiedBase friendStatusListener = new IdentifiedBase() {
		@Override
		public void process(final String updateUserId, int code, UserSettings relation) {
			if (userProfile == null || userProfile.getUserId().compareTo(updateUserId) != 0)
				return;
			onFriendStatusRefreshed(relation);
		}

	};

	private int selectedIndex;
	
	private Intent requestIntent; 
	
	/**
	 * chooseHostId is the shown host's user id, set by whichever fill path ran; the other values
	 * are only copied into the request Intent.
	 */
	private String requestUserId,requestNumber,chooseHostId;
	/**
	 * Replaced on each ChooseTravelProfle response; the spinner positions and the add-plan row
	 * index into this list.
	 */
	private ArrayList<ChooseTravelProfle.TravelProfle> travelProfiles = new ArrayList<ChooseTravelProfle.TravelProfle>();
	private String guestCount,service;
	private String selectedHostId;
	private String hostUserId;
	private String travelId,travelUserId,travelMessage,stopTime;
	private String goingToCountry,goingToCity,goingToProvince;
	private String arrivalDate,departureDate; 
	/**
	 * Spinner labels built from every travel profile except the last, skipping entries without a
	 * destination country.
	 */
	private ArrayList travelTitles;

	/**
	 * Only the add-plan path starts ActivityRequestHost with this code; onActivityResult closes
	 * this screen when that screen returns resultCodeDone.
	 */
	private final int requestCodeRequest = 1;
	private final int resultCodeDone = 2;

	/**
	 * Created while the activity is constructed on the main thread, so messages run there;
	 * fetchChooseTravelProfiles sends arg1 1 once the trip list is stored, and this closes the
	 * progress dialog and opens the trip dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 1:
					// trip list loaded
					if (dialogContainer != null)
						dialogContainer.dismiss();
					showTripSelectionDialog();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Views are bound before any load starts, because both fill paths write into them. When
	 * DisplayFormatter.isProfileComplete() is false nothing is loaded, and nothing here hides the
	 * progress view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_detail);
		Intent intent = getIntent();
		hostId = intent.getStringExtra("host_id");
		userId = intent.getStringExtra("user_id");
		tag = intent.getStringExtra("tag");
		relationDao = new RelationDao(getProfile().getAudioClient());
		bindViews();
        loadingAnimation = AppUtils.startRotation(loadingIcon);
		// A missing, empty or "0" host id sends the request by user id; any other value requests
		// by host id.
		if (hostId == null || "".equals(hostId) || "0".equals(hostId)) {
			if (DisplayFormatter.isProfileComplete()){
				if (!ProgramHelper.getProgramController().isOfflineMode()){
					fetchHostProfileByUser();
				} else {
					// Offline, the cached copy is drawn synchronously, so the progress view and
					// spinner can be stopped right away.
					populateFromLocalCache();
					progressView.setVisibility(View.GONE);
                    if(loadingAnimation != null)
					    loadingAnimation.cancel();
				}
			}
		} else {
			if (DisplayFormatter.isProfileComplete()){
				if (!ProgramHelper.getProgramController().isOfflineMode()){
					fetchHostProfile();
				} else {
					populateFromLocalCache();
					progressView.setVisibility(View.GONE);
                    if(loadingAnimation != null)
					    loadingAnimation.cancel();
				}
			}
		}
		// These lists are created after the fetch has been started; the network callbacks replace
		// hostProfiles and populateHostProfile replaces gallery, so these are only starting
		// values.
		hostProfiles = new ArrayList<HostProfileBean.HostProfile>();
		gallery = new ArrayList<HostProfileBean.GalleryUrl>();
		setClickListeners();
		
		WindowManager wm = (WindowManager) this
	            .getSystemService(Context.WINDOW_SERVICE);
	    screenWidth = wm.getDefaultDisplay().getWidth();
	    screenHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Every step that needs the other user runs only when user_id was passed; the connection panel
	 * connects in every case.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Host Profile");
		if (userId != null && !userId.equals("")) {
			getUserExtras().addListener(friendStatusListener);
			// 去查数据库
			if (!ProgramHelper.getProgramController().isOfflineMode()){
				// The repository lookup runs on ThreadPools.executor and assigns userProfile from
				// that task; only a non-null result replaces the current value.
				Runnable loadProfileTask = new Runnable() {
					@Override
					public void run() {
						UserRepository r = getProfile().getDataStore().getUserRepository();
						List<String> users = new ArrayList<String>();
						users.add(userId);
						Map<String, ProfileView> profiles = r.findUsers(users);
						if (profiles.get(userId) != null)
							userProfile = profiles.get(userId);
					}
				};
				// Offline, no lookup is started, so userProfile keeps whatever an earlier resume
				// or add click set.
				ThreadPools.executor.execute(loadProfileTask);
			}

			// 请求好友关系
			refreshFriendStatus();
			// 去查找关系表
			friendRelation = relationDao.getExact(DisplayFormatter.getUserId(getProfile()),userId, 1);
			// friendRelation is read synchronously from RelationDao with type 1 for the signed-in
			// user and the shown user, then drawn by updateFriendButton.
			updateFriendButton();
		}

        // Paired with connectionState.disconnect() in onPause, so the panel is connected only
        // while the screen is in the foreground.
        connectionState.connect(getProfile());
	}

	/**
	 * Does nothing while userProfile is unset (the onResume lookup may still be running) or when
	 * AboutTexts.isSystemId reports the id as a system id.
	 */
	private void refreshFriendStatus() {
		if (userProfile != null && !AboutTexts.isSystemId(userProfile.getUserId()))
			getUserExtras().refreshEntries(userProfile.getUserId());
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		getUserExtras().removeListener(friendStatusListener);
        connectionState.disconnect();
	}

	/**
	 * The three allow icons start selected until applyFlagList sets them from the host's
	 * flags. The add row starts hidden and its icon disabled.
	 */
	private void bindViews() {
		profileScroll = (ScrollView) findViewById(R.id.sv_host_profile);
		backButton = (ImageViewButton) findViewById(R.id.iv_back_detail_host);
		trustIcon = (ImageView) findViewById(R.id.iv_trust);

		moreButton = (ImageView) findViewById(R.id.iv_more_detail_host);

		nameLabel = (TextView) findViewById(R.id.tv_name_detailleft);
		nameValue = (TextView) findViewById(R.id.tv_name_detailright);
		nationLabel = (TextView) findViewById(R.id.tv_nation_detailleft);
		nationValue = (TextView) findViewById(R.id.tv_nation_detailright);
		nationFlagIcon = (ImageView) findViewById(R.id.iv_nation_flag_detail);
		languageLabel = (TextView) findViewById(R.id.tv_language_detailleft);
		languageValue = (TextView) findViewById(R.id.tv_language_detailright);
		localTimeLabel = (TextView) findViewById(R.id.tv_localtime_detailleft);
		localTimeValue = (TextView) findViewById(R.id.tv_localtime_detailright);
		lastOnlineLabel = (TextView) findViewById(R.id.tv_lastonline_detailleft);
		lastOnlineValue = (TextView) findViewById(R.id.tv_lastonline_detailright);

		authLabel = (TextView) findViewById(R.id.tv_authentication_detailleft);
		idIcon = (ImageView) findViewById(R.id.iv_id_identy);
		idText = (TextView) findViewById(R.id.tv_id_text);
		emailLabel = (TextView) findViewById(R.id.tv_email_text);
		emailValue = (TextView) findViewById(R.id.tv_email_text);
		emailIcon = (ImageView) findViewById(R.id.iv_email_identy);
		serviceLayout = (LinearLayout) findViewById(R.id.ll_service_offered_detail);
		serviceLabel = (TextView) findViewById(R.id.tv_service_offered_detailleft);
		fullProfileLayout = (LinearLayout) findViewById(R.id.ll_see_fullprofile_host);
		accommodationValue = (TextView) findViewById(R.id.tv_accommodation_host);

		locationValue = (TextView) findViewById(R.id.tv_location_detailright);
		numGuestValue = (TextView) findViewById(R.id.tv_numguest_detailright_host);
		genderLabel = (TextView) findViewById(R.id.tv_gender_detailleft_host);
		genderValue = (TextView) findViewById(R.id.tv_gender_detailright_host);
		allowLabel = (TextView) findViewById(R.id.tv_allow_detailleft_host);
		kidAllowedIcon = (ImageView) findViewById(R.id.iv_allow_kid);
		petAllowedIcon = (ImageView) findViewById(R.id.iv_allow_pet);
		smokeAllowedIcon = (ImageView) findViewById(R.id.iv_allow_smoke);
		petAllowedIcon.setSelected(true);
		kidAllowedIcon.setSelected(true);
		smokeAllowedIcon.setSelected(true);
		sleepLocationValue = (TextView) findViewById(R.id.tv_sleeplocation_detailright);

		shareLabel = (TextView) findViewById(R.id.tv_share_detailleft);
		shareValue = (TextView) findViewById(R.id.tv_share_detailright);
		messageLabel = (TextView) findViewById(R.id.tv_message_detailleft_host);
		messageValue = (TextView) findViewById(R.id.tv_message_detailright_host);
		messageLabelAlt = (TextView) findViewById(R.id.tv_message_detailleft_host);
		messageValueAlt = (TextView) findViewById(R.id.tv_message_detailright_host);
		reviewLabel = (TextView) findViewById(R.id.tv_review_detailhost);

		readMoreReviewLayout = (LinearLayout) findViewById(R.id.ll_readmore_review_host);
		readMoreReviewText = (TextView) findViewById(R.id.iv_readmore_review_host);

		bottomChatLayout = (LinearLayout) findViewById(R.id.ll_bottom_chat);
		bottomRequestLayout = (LinearLayout) findViewById(R.id.ll_bottom_request);
		bottomAddLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
		bottomAddLayout.setVisibility(View.GONE);
		bottomAddIcon = (ImageView) findViewById(R.id.iv_bottom_add);
		bottomAddIcon.setEnabled(false);
				
		galleryLayout = (LinearLayout) findViewById(R.id.ll_gallery);
		reviewList = (ListView) findViewById(R.id.lv_review_list);
		noticesReviews = (TextView) findViewById(R.id.tv_notices_reviews);

		// The photo holder and avatar controller take their adapters from the lazy getters, which
		// create them on the first call; after bindViews the fill paths can therefore use
		// hostImagesAdapter and profileImagesAdapter directly.
		profilePhotoController = new ProfilePhotoHolder(findViewById(R.id.viewProfilePhoto), getPhotoOptions());
		profilePhotoController.hideEditButton(false);
		profilePhotoController.setAdapter(getHostImagesAdapter());
		avatarController = new ProfilePhotosController(getProfile(), findViewById(R.id.viewAvatar));
		avatarController.setEditVisible(false);
		avatarController.setAdapter(getProfileImagesAdapter());

		progressView = findViewById(R.id.progress);
		loadingIcon = (ImageView) findViewById(R.id.travel);
		reviewTitleLayout = (LinearLayout) findViewById(R.id.ll_review_title);

		reviewListContainer = findViewById(R.id.in_review_list);
        connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);
		favouriteProgress = (ProgressBar)findViewById(R.id.progressFavorite);
	}

	/**
	 * Must run after bindViews, since every target here is a field that bindViews sets.
	 */
	private void setClickListeners() {
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		fullProfileLayout.setOnClickListener(this);
		readMoreReviewLayout.setOnClickListener(this);
		bottomChatLayout.setOnClickListener(this);
		bottomRequestLayout.setOnClickListener(this);
		connectionState.setListener(this);
	}

	/**
	 * Posts the HosterProfileInfo action for hostId with review page 1. RequestParams gets the
	 * bundle id, the session when one is stored and the common headers; the query values are added
	 * to the request builder separately.
	 */
	private void fetchHostProfile() {
		String signature = DisplayFormatter.buildSignature(getProfile(), "HosterProfileInfo");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null&& !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}

		HttpClientManager.getInstance().addCommonHeaders(params);

		// The cache key includes hostId, so each host's response is cached under its own key.
		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
		.addParam("signature", signature).addParam("action", "HosterProfileInfo")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile())).addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("HostProfileId", hostId)
		.addParam("reviewPageNum", String.valueOf(1))
		.cacheMode(RequestMode.FIRST_CACHE_THEN_REQUEST)
		.cacheKey("HosterProfileInfo" + hostId)
		.execute(new JsonCallback<HostProfileBean>(HostProfileBean.class) {
			@Override
			public void onResponse(boolean fromCache, HostProfileBean t, Request request, Response response) {
                    // A null response is the only case that shows the connection toast; a null
                    // body or list just stops the spinner and leaves the views as laid out.
                    if(response != null){
                        if(t != null &&t.list!=null)
                        {
                            // The response is cached before it is drawn, and only the first list
                            // entry is shown; loaded becomes true only on this branch.
                            cacheHostProfile(t);
                            hostProfiles = t.list;
                            hostProfile = hostProfiles.get(0);
                            populateHostProfile();
                            progressView.setVisibility(View.GONE);
                            if(loadingAnimation != null)
                                loadingAnimation.cancel();
                            loaded = true;

                        }else{
                            progressView.setVisibility(View.GONE);
                            if(loadingAnimation != null)
                                loadingAnimation.cancel();
                        }
                    }else{
                        progressView.setVisibility(View.GONE);
                        if(loadingAnimation != null)
                            loadingAnimation.cancel();
                        Toast.makeText(ActivityHostDetail.this.getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                    }
			}
		});
    }
	/**
	 * Same request as fetchHostProfile, but with HostProfileId "0" and the shown user's id as
	 * OthersUserId, RequestMode.DEFAULT, and the fixed cache key "Travelprofile", which every user
	 * looked up this way shares.
	 */
	private void fetchHostProfileByUser() {
		String signature = DisplayFormatter.buildSignature(getProfile(), "HosterProfileInfo");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null&& !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}

		HttpClientManager.getInstance().addCommonHeaders(params);

		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
		.addParam("signature", signature).addParam("action", "HosterProfileInfo")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile())).addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("HostProfileId", "0")
		.addParam("OthersUserId", userId)
		.addParam("reviewPageNum", String.valueOf(1))
		.cacheMode(RequestMode.DEFAULT)
		.cacheKey("Travelprofile")
		.execute(new JsonCallback<HostProfileBean>(HostProfileBean.class) {
			@Override
			public void onResponse(boolean fromCache, HostProfileBean t, Request request, Response response) {
                    if(response != null){
                        if(t != null &&t.list!=null)
                        {
                            hostProfiles = t.list;
                            hostProfile = hostProfiles.get(0);
                            populateHostProfile();
                            progressView.setVisibility(View.GONE);
                            if(loadingAnimation != null)
                                loadingAnimation.cancel();
                            loaded = true;
                            // Here the cache write follows the drawing; cacheHostProfile returns
                            // early unless both ids are non-empty, and on this path hostId passes
                            // that test only when it is "0".
                            cacheHostProfile(t);
                        }else{
                            progressView.setVisibility(View.GONE);
                            if(loadingAnimation != null)
                                loadingAnimation.cancel();
                        }
                    }else{
                        progressView.setVisibility(View.GONE);
                        if(loadingAnimation != null)
                            loadingAnimation.cancel();
                        Toast.makeText(ActivityHostDetail.this.getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                    }

			}
		});
    }
	
	/**
	 * Serialises the bean with ResponseHelpter.optObject and writes it to LocalDataStore keyed by
	 * hostId and userId; the boolean from updateHostField decides which store call runs.
	 */
	private void cacheHostProfile(HostProfileBean t) {
		if  (t  !=  null && hostId != null && !"".equals(hostId) && userId != null && !"".equals(userId)) {
			String data = ResponseHelpter.optObject(t);
			if (LocalDataStore.updateHostField(ProgramHelper.getContext(), hostId, userId)) {
				LocalDataStore.updateHost(ProgramHelper.getContext(), hostId, userId, data);
			} else {
				LocalDataStore.deleteHost(ProgramHelper.getContext(), data);
			}
		}
	}

	/**
	 * Needs hostProfile set and bindViews done. It rewrites every profile view, so calling it
	 * again replaces the earlier values rather than adding to them.
	 */
	private void populateHostProfile() {
		chooseHostId = hostProfile.user_id;
		ShareParams params = new ShareParams();
		params.setName(hostProfile.user_show_hide);
		params.setType(hostProfile.user_restrictions);
		params.setId(hostProfile.user_profiletype);
		params.setTitle(hostProfile.user_susp);
		params.setDescription(hostProfile.user_suspsrv);
		

		String url = hostProfile.user_avartar_url;
		if (url  !=  null && !"".equals(url)) {
			List<ImageInfo> avatars = new ArrayList<ImageInfo>();
			avatars.add(new ImageInfo(url, 0, 0, 0));
			profileImagesAdapter.setEditMode(false);
			profileImagesAdapter.setAvatars(avatars);
		}

		// Only a profile whose user_show_hide is "0" gets a flag decision; otherwise the flag view
		// and nation name keep what they had.
		if (hostProfile.user_show_hide.equals("0"))
		{
			// A null or empty numeric string counts as 0; any other non-numeric text makes
			// parseInt throw NumberFormatException.
			int restrictions = (hostProfile.user_restrictions == null || "".equals(hostProfile.user_restrictions)) ? 0 : Integer.parseInt(hostProfile.user_restrictions);
			int profileType = (hostProfile.user_profiletype == null || "".equals(hostProfile.user_profiletype)) ? 0 : Integer.parseInt(hostProfile.user_profiletype);

			// Example: restrictions "3" gives 3 & 1 = 1, and profile type "128" gives 128 & 0x80 =
			// 128; either one alone selects the default flag. Restrictions "2" with type "0" falls
			// through to the suspension check.
			if (((restrictions & 1) != 0) || ((profileType & 0x80) != 0))
			{
				nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
			}
			else
			{
				// The real flag loads only when both user_susp and user_suspsrv equal "0";
				// loadCountryFlag also writes the nation name.
				if (hostProfile.user_susp.equals("0") && hostProfile.user_suspsrv.equals("0"))
				{
					loadCountryFlag(hostProfile.user_country);
				}
				else
				{
					nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
				}
			}
		}
		
		// A non-blank wallpaper_path selects built-in background 0. Otherwise a non-empty
		// wallpaper_id is sent as the background URL and also parsed as the built-in drawable
		// index, so a non-numeric id throws.
		if (hostProfile.wallpaper_path != null && !StringHelper.isBlank(hostProfile.wallpaper_path)) {
			avatarController.setBackgroundValue(Integer.valueOf(0));
			avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		} else if (hostProfile.wallpaper_id != null && !"".equals(hostProfile.wallpaper_id)){
			avatarController.setBackgroundUrl(hostProfile.wallpaper_id);
			avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(Integer.parseInt(hostProfile.wallpaper_id)));
		} else {
			avatarController.setBackgroundValue(Integer.valueOf(0));
			avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		}

		DisplayFormatter.setFilteredText(hostProfile.user_first_name, nameValue);
		DisplayFormatter.setStarBadge(trustIcon, hostProfile.user_is_vip, hostProfile.user_auth_flag);
		if (hostProfile.fluent_lang != null && !"".equals(hostProfile.fluent_lang))
			languageValue.setText(DisplayFormatter.getUserNamesText(hostProfile.fluent_lang.trim()));
		else languageValue.setText("");

		DateFormatter.setTimeZoneText(hostProfile.user_timeoffset, hostProfile.user_time_zone, localTimeValue);
		// Online status "1" shows the online label; any other value formats user_last_online
		// instead.
		if ("1".equals(hostProfile.user_online_status))
			lastOnlineValue.setText(ProgramHelper.getString(R.string.online));
		else lastOnlineValue.setText(DateFormatter.formatLastOnline(hostProfile.user_last_online)); 
		
		DisplayFormatter.setVerificationStatus(hostProfile.user_auth_flag, emailLabel, emailIcon);

		DisplayFormatter.showRoleIcons(serviceLayout, hostProfile.service);
		DisplayFormatter.setCityText(hostProfile.host_country, hostProfile.host_city, locationValue);
		// A guest count of null, empty or "0" shows the not-sure text, so "0" never appears as a
		// count.
		if (hostProfile.guest_count != null && !"".equals(hostProfile.guest_count) && !"0".equals(hostProfile.guest_count)) {
			numGuestValue.setText(hostProfile.guest_count);
		} else
			numGuestValue.setText(ProgramHelper.getString(R.string.no_sure));

		if (hostProfile.gender != null && !"".equals(hostProfile.gender)) {
			genderValue.setText(genderText(hostProfile.gender));
		} else
			genderValue.setText(ProgramHelper.getString(R.string.no_sure));

		UiHelper.applyFlagList(hostProfile.host_favourates, petAllowedIcon, kidAllowedIcon, smokeAllowedIcon);

		// getSleepTypeLabels runs up to three times on the same input; a null or empty label falls
		// back to the not-sure text.
		if (DisplayFormatter.getSleepTypeLabels(hostProfile.host_types) != null && !"".equals(DisplayFormatter.getSleepTypeLabels(hostProfile.host_types))) {
			sleepLocationValue.setText(DisplayFormatter.getSleepTypeLabels(hostProfile.host_types));
		} else
			sleepLocationValue.setText(ProgramHelper.getString(R.string.no_sure));

		if (hostProfile.message != null && !"".equals(hostProfile.message)) {
			messageValue.setText(hostProfile.message);
			messageValue.setLongClickable(true);
			// The long press hands messageValue to a new ChatStarter and returns false, so the
			// press is not reported as consumed.
			messageValue.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					new ChatStarter(ActivityHostDetail.this, getProfile(), messageValue, false);
					return false;
				}
			});
		} else {
			messageValue.setText(ProgramHelper.getString(R.string.no_sure));
            messageValue.setLongClickable(false);

        }


		DisplayFormatter.setRoomTypeText(hostProfile.host_accommodation, shareValue);


		gallery = hostProfile.gallery;
		
		// Example: five reviews keep entries 0 and 1, and one review keeps just that one.
		// setListViewHeight then sizes the list to all its rows, so it does not scroll inside
		// profileScroll.
		if (hostProfile.reviews != null && hostProfile.reviews.size() > 0) {
			noticesReviews.setVisibility(View.GONE);
			reviewList.setVisibility(View.VISIBLE);
			ArrayList hostReviewsList = hostProfile.reviews;
			// only the first two reviews are shown here
			reviews.clear();
			if (hostReviewsList.size() >= 2) {
				((ArrayList) reviews).add(hostReviewsList.get(0));
				((ArrayList) reviews).add(hostReviewsList.get(1));
			} else {
				reviews.addAll(hostReviewsList);
			}
			reviewAdapter = new ReviewAdapter(reviews);
			reviewList.setAdapter(reviewAdapter);
			reviewAdapter.notifyDataSetChanged();
			setListViewHeight(reviewList);
			readMoreReviewLayout.setVisibility(View.VISIBLE);
			reviewTitleLayout.setVisibility(View.VISIBLE);
			reviewListContainer.setVisibility(View.VISIBLE);
		} else {
			readMoreReviewLayout.setVisibility(View.GONE);
			reviewTitleLayout.setVisibility(View.GONE);
			reviewListContainer.setVisibility(View.GONE);
		}

		// Only a non-empty gallery shows the gallery section and pushes its URLs into
		// hostImagesAdapter.
		if (gallery == null || gallery.size() == 0) {
			galleryLayout.setVisibility(View.GONE);
		} else {
			galleryLayout.setVisibility(View.VISIBLE);
			loadGalleryImages();
		}

		// The chat row is clickable only when the show/hide value is "0"; onClick checks the same
		// field again before starting a chat.
		if  (!hostProfile.user_show_hide.equals("0"))
		{
			bottomChatLayout.setClickable(false);
		}
		else
		{
			bottomChatLayout.setClickable(true);
		}

		// Scrolls back to the top, so a refill starts at the header.
		profileScroll.smoothScrollTo(0, 0);

	}

	/**
	 * Offline counterpart of populateHostProfile. It returns without touching the views unless
	 * hostId and userId are both non-empty and LocalDataStore has a HostProfile for them. It
	 * follows the same steps, reading each value through the getters below, and sets only
	 * chooseHostId, leaving hostProfile null.
	 */
	private void populateFromLocalCache() {
		if (hostId == null || "".equals(hostId) || userId == null || "".equals(userId))
			return;

		HostProfile  hp = LocalDataStore.getHost(ProgramHelper.getContext(), hostId, userId);

		if  (hp == null)
			return;

		chooseHostId = hp.getDetailUserId();
		ShareParams params = new ShareParams();
		params.setName(hp.getUserMemberSince());
		params.setType(hp.getUserLastName());
		params.setId(hp.getUserJob());
		params.setTitle(hp.getUserAvatarUrl());
		params.setDescription(hp.getUserTimeZone());

		String url = hp.getUserAvatarUrl();
		if (url  !=  null && !"".equals(url)) {
			List<ImageInfo> avatars = new ArrayList<ImageInfo>();
			avatars.add(new ImageInfo(url, 0, 0, 0));
			profileImagesAdapter.setEditMode(false);
			profileImagesAdapter.setAvatars(avatars);
		}

		// Same flag rule as the network path: null or empty numeric fields count as 0, bit 1 or
		// bit 0x80 forces the default flag, and one "0" check gates loading the country's flag.
		if (hp.getUserMemberSince().equals("0"))
		{
			int restrictions = (hp.getUserLastName() == null || "".equals(hp.getUserLastName())) ? 0 : Integer.parseInt(hp.getUserLastName());
			int profileType = (hp.getUserJob() == null || "".equals(hp.getUserJob())) ? 0 : Integer.parseInt(hp.getUserJob());

			if (((restrictions & 1) != 0) || ((profileType & 0x80) != 0))
			{
				nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
			}
			else
			{
				if (hp.getUserTimeZone().equals("0"))
				{
					loadCountryFlag(hp.getUserCountry());
				}
				else
				{
					nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
				}
			}
		}
		
		// A non-empty first value selects background 0; otherwise the second value serves both as
		// the background URL and as the parsed drawable index, so non-numeric text throws.
		if (hp.getUserFirstName() != null && !"".equals(hp.getUserFirstName())) {
			avatarController.setBackgroundValue(Integer.valueOf(0));
			avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		} else if (hp.getUserLastOnline() != null && !"".equals(hp.getUserLastOnline())){
			avatarController.setBackgroundUrl(hp.getUserLastOnline());
			avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(Integer.parseInt(hp.getUserLastOnline())));
		} else {
			avatarController.setBackgroundValue(Integer.valueOf(0));
			avatarController.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		}

		DisplayFormatter.setFilteredText(hp.getUserDisplayName(), nameValue);
		if (hp.getUserShowHideAlt() != null && !"".equals(hp.getUserShowHideAlt()))
			languageValue.setText(DisplayFormatter.getUserNamesText(hp.getUserShowHideAlt()));
		else languageValue.setText("");

		DateFormatter.setTimeZoneText(hp.getUserTimeZoneOffset(), hp.getUserAbout(), localTimeValue);
		if ("1".equals(hp.getUserOnlineStatus()))
			lastOnlineValue.setText(ProgramHelper.getString(R.string.online));
		else lastOnlineValue.setText(DateFormatter.formatLastOnline(hp.getUserOnlineStatus()));

		// The id and email icons are selected only for "1"; the network path uses
		// DisplayFormatter.setVerificationStatus for the same part of the screen.
		if ("1".equals(hp.getStatus()))
			idIcon.setSelected(true);
		else idIcon.setSelected(false);

		if ("1".equals(hp.getAddress()))
			emailIcon.setSelected(true);
		else emailIcon.setSelected(false);


		DisplayFormatter.showRoleIcons(serviceLayout, hp.getPhone());
		DisplayFormatter.setCityText(hp.getHostCountry(), hp.getHostProvince(), locationValue);
		if (hp.getStartDate() != null && !"".equals(hp.getStartDate()) && !"0".equals(hp.getStartDate())) {
			numGuestValue.setText(hp.getStartDate());
		} else
			numGuestValue.setText(ProgramHelper.getString(R.string.no_sure));

		if (hp.getHostCity() != null && !"".equals(hp.getHostCity())) {
			genderValue.setText(genderText(hp.getHostCity()));
		} else
			genderValue.setText(ProgramHelper.getString(R.string.no_sure));

		UiHelper.applyFlagList(hp.getUserBirthday(), petAllowedIcon, kidAllowedIcon, smokeAllowedIcon);

		if (DisplayFormatter.getSleepTypeLabels(hp.getHostTypes()) != null && !"".equals(DisplayFormatter.getSleepTypeLabels(hp.getHostTypes()))) {
			sleepLocationValue.setText(DisplayFormatter.getSleepTypeLabels(hp.getHostTypes()));
		} else
			sleepLocationValue.setText(ProgramHelper.getString(R.string.no_sure));

		if (hp.getMessage() != null && !"".equals(hp.getMessage())) {
			messageValue.setText(hp.getMessage());
		} else {
			messageValue.setText(ProgramHelper.getString(R.string.no_sure));
		}


		DisplayFormatter.setRoomTypeText(hp.getUserLocation(), shareValue);

		// A local list is used here, not the reviews field; when getReviews() returns null, the
		// review sections keep their current visibility.
		List reviews = new ArrayList<>();
		if (hp.getReviews() != null) {
			List userReviews = hp.getReviews();
			if (userReviews != null	&& userReviews.size() > 0) {
				noticesReviews.setVisibility(View.GONE);
				reviewList.setVisibility(View.VISIBLE);

				// only the first two reviews are shown here
				if (userReviews.size() >= 2) {
					reviews.add(userReviews.get(0));
					reviews.add(userReviews.get(1));
				} else {
					reviews.addAll(userReviews);
				}
				reviewAdapter = new ReviewAdapter(reviews);
				reviewList.setAdapter(reviewAdapter);
				reviewAdapter.notifyDataSetChanged();
				setListViewHeight(reviewList);
				readMoreReviewLayout.setVisibility(View.VISIBLE);
				reviewTitleLayout.setVisibility(View.VISIBLE);
				reviewListContainer.setVisibility(View.VISIBLE);
			} else {
				readMoreReviewLayout.setVisibility(View.GONE);
				reviewTitleLayout.setVisibility(View.GONE);
				reviewListContainer.setVisibility(View.GONE);
			}
		}

		// Cached gallery entries arrive as GalleryFlags and go through loadProfileImages into the
		// same hostImagesAdapter the network path fills.
		List<GalleryFlags> profileImages = hp.getGallery();
		if (profileImages == null || profileImages.size() == 0) {
			galleryLayout.setVisibility(View.GONE);
		} else {
			galleryLayout.setVisibility(View.VISIBLE);
			loadProfileImages(profileImages);
		}

		if  (!hp.getUserMemberSince().equals("0"))
		{
			bottomChatLayout.setClickable(false);
		}
		else
		{
			bottomChatLayout.setClickable(true);
		}

		profileScroll.smoothScrollTo(0, 0);
	}
	/**
	 * States 0 and 1 show the friend icon, and null or any other state shows the no-friend icon.
	 * Unlike updateFriendStatus, it never switches to the progress bar.
	 */
	private void updateFriendButton() {
		if (friendRelation == null) {
			bottomAddIcon.setImageResource(R.drawable.ic_bottom_nofriend);
		} else {
			if (friendRelation.getState() == 0
					||friendRelation.getState() == 1) {
				bottomAddIcon.setImageResource(R.drawable.ic_bottom_friend);
			} else bottomAddIcon.setImageResource(R.drawable.ic_bottom_nofriend);
		}

	}

	/**
	 * Turns gallery URLs into ImageInfo items, skipping null entries and empty URLs, and replaces
	 * the adapter's items; a null or empty gallery leaves the adapter untouched.
	 */
	private void loadGalleryImages() {
			if (gallery != null && gallery.size() > 0) {

				ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
				for (int i = 0; i < gallery.size(); i++) {
					if (gallery.get(i)  != null && !"".equals(gallery.get(i).url))
						images.add(new ImageInfo(gallery.get(i).url, 0, 0, 0));
				}
				hostImagesAdapter.setItems(images);
			}
	}
	
	/**
	 * Same conversion as loadGalleryImages for cached GalleryFlags entries, skipping null entries
	 * and empty paths.
	 */
	private void loadProfileImages(List<GalleryFlags> info) {
		if (info  !=  null && info.size() > 0) {

			ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
			for (int i = 0; i < info.size(); i++) {
				if (info.get(i)  != null && !"".equals(info.get(i).getGallery()))
					images.add(new ImageInfo(info.get(i).getGallery(), 0, 0, 0));
			}
			hostImagesAdapter.setItems(images);
		}
}

	/**
	 * Sizes a ListView to the total height of its rows, so it shows every row without scrolling
	 * itself. Each row is built by the adapter without a recycled view and measured with no size
	 * limit. Example: two rows of 120 px with a 2 px divider give 120 + 120 + 2 × 1 = 242 px. Both
	 * callers run it only with at least one row; with zero rows the result would be minus one
	 * divider height.
	 */
	public static void setListViewHeight(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listViewItem = listAdapter.getView(i, null, listView);
			listViewItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			listViewItem.measure(0, 0);

			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);
		listView.requestLayout();
	}

	/**
	 * "0" maps to the female label, "1" to the male label and any other value, null included, to
	 * the any label.
	 */
	private String genderText(String gender) {
		return "0".equals(gender) ? ProgramHelper.getString(R.string.pop_female) : ("1".equals(gender) ? ProgramHelper.getString(R.string.pop_male) : ProgramHelper.getString(R.string.any));
	}
	
	/**
	 * An unknown code shows the default flag and leaves the nation name unchanged. Otherwise it
	 * sets the nation name and tags the flag view with the code. The flag is then drawn from an
	 * already loaded drawable right away, or by the listener once loading finishes, and either way
	 * only while the view's tag still equals flagLoader's code.
	 */
	public void loadCountryFlag(String code)
	{
		CountryEntry country = this.getProfile().getCountryStore().getLanguageItem(code);
        if (country  ==  null) {
            nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
        	return;
        }
		flagLoader = new CountryItem(this.getProfile(), country);
		AvatarIconListener listener = new AvatarIconListener() {

			@Override
			public void onIconLoaded(final BitmapDrawable drawable) {

				// Drawing is posted to handler, so it runs on the main thread whatever thread
				// calls the listener.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (nationFlagIcon.getTag() != null && flagLoader.getCode().equals(nationFlagIcon.getTag()))
							nationFlagIcon.setImageBitmap(drawable.getBitmap());
					}
				});
			}
		};
		// The tag is set before the listener is registered and before the loaded flag is read, so
		// every check that follows sees this code.
		nationFlagIcon.setTag(flagLoader.getCode());
		flagLoader.addListener(listener);
		nationValue.setText(country.getName());
		final BitmapDrawable iconFromIcon = flagLoader.getFlag();

		if (iconFromIcon  != null) {
			handler.post(new Runnable() {
                @Override
                public void run() {
                    if (nationFlagIcon.getTag() != null && flagLoader.getCode().equals(nationFlagIcon.getTag()))
                        nationFlagIcon.setImageBitmap(iconFromIcon.getBitmap());
                }
            });
		}
	}

	/**
	 * Each case runs its gates in order and stops at the first one that returns true.
	 * isOnline(true) comes first in most cases, and promptCompleteProfile with the argument 3
	 * appears in every case except back.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Read once for every click; only the add-favourite branch uses it, as the signed-in
		// account's id.
		final ProfileDetails userInfo = getAccountInfo();
		switch (id) {
		case R.id.iv_back_detail_host:
			finish();
			break;
		case R.id.iv_more_detail_host:
			// The report/review popup opens only when both the online check and the
			// profile-completion prompt return false.
			if (ProgramHelper.getProgramController().isOnline(true) || ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3))
				break;
			showReportMenu(moreButton);
			break;
		case R.id.ll_see_fullprofile_host:
			// Offline, the full profile opens only when LocalDataStore.clearUser returns true for
			// userId; otherwise the not-available toast is shown.
			if (userId !=null && ProgramHelper.getProgramController().isOfflineMode()) {
				if (!LocalDataStore.clearUser(ProgramHelper.getContext(), userId)) {
					Toast.makeText(this, ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_LONG).show();
					break;
				}
			}
			if (ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3))
				break;
            Intent intent = new Intent(this, ActivityProfileFromAvartar.class);
            // Uses hostProfile.user_id when the server path filled the screen and chooseHostId
            // when the cached path did; request code 0 is not acted on in onActivityResult.
            intent.putExtra("user_id", hostProfile != null ? hostProfile.user_id : chooseHostId);
            intent.putExtra("flag", ActivityHostDetail.class.getSimpleName());

            if(userProfile != null)
                intent.putExtra("User",userProfile.toString());
            startActivityForResult(intent, 0);
			break;
		case R.id.ll_readmore_review_host:
			if (ProgramHelper.getProgramController().isOnline(true) || ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3))
				break;
			// Needs a loaded server profile with a non-empty user id; the cached path leaves
			// hostProfile null, so this click then does nothing.
			if (hostProfile == null || "".equals(hostProfile.user_id)) break;
			Intent reviewintent = new Intent();
			reviewintent.putExtra("user_id", hostProfile.user_id);
			reviewintent.putExtra("tag", "1");
			reviewintent.setClass(this, ActivityMoreReviews.class);
			startActivity(reviewintent);
			break;
		case R.id.ll_bottom_chat:
            if (ProgramHelper.getProgramController().isOnline(true))
                break;
			// A null profile, a null show/hide value or any value other than "0" shows the
			// user-does-not-exist toast, matching the clickability that populateHostProfile set.
			if (hostProfile ==null || hostProfile.user_show_hide == null) {
				Toast.makeText(this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
				break;
			}
			if (!hostProfile.user_show_hide.equals("0"))
			{
				Toast.makeText(this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
				break;
			} else {
				if (ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3))
					break;
				if (hostProfile == null || hostProfile.user_id == null
						|| "".equals(hostProfile.user_id)) {
					Toast.makeText(this, ProgramHelper.getString(R.string.user_not_exsit),
								Toast.LENGTH_SHORT).show();
					break;
				}
				AnalyticsTracker.logEvent("Chat From Host");
				ChatStarter.startChat(this, hostProfile.user_id, getProfile());
			}
			break;
		// Gates in order: the online check, profile completion, a blocked chat state,
		// PermissionChecker.checkInviteAllowed on the host's restrictions and auth flag, and
		// isProfileComplete. Only when all pass is the progress dialog shown and the travel
		// profiles fetched; the handler or a failure branch of fetchChooseTravelProfiles closes
		// that dialog.
		case R.id.ll_bottom_request:
            if (ProgramHelper.getProgramController().isOnline(true))
                break;
			AnalyticsTracker.logEvent("Request");
			if (ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3))
				break;
			if (isUserBlocked(userId)) {
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.unable_invite_request), Toast.LENGTH_SHORT).show();
				break;
			}
			if (PermissionChecker.checkInviteAllowed(hostProfile.user_restrictions,	hostProfile.user_auth_flag, this))
				break;
			if (!DisplayFormatter.isProfileComplete())
				break;
			else {		
				dialogContainer = AppUtils.showProgressDialog(this);
				fetchChooseTravelProfiles();
			}
			break;
		// The relation and the user are read again from their stores just before acting, so the
		// branch below works on current values.
		case R.id.ll_bottom_add:
            if (ProgramHelper.getProgramController().isOnline(true))
                break;
			if (ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3))
				break;
			if  (userId == null || "".equals(userId))
				break;
			// 查数据库
			friendRelation = relationDao.getExact(getProfile().getAccount().getUserId(), userId, 1);
			final ProfileDetails account = getProfile().getAccount();
			ProfileView userInfo1 = getUserDetails().getUserRepository().getUser(userProfile.getUserId());
			if (userInfo1 != null)
				userProfile = userInfo1;
			if (account == null
					|| userProfile == null
					|| AboutTexts.isSystemId(userProfile.getUserId()))
			{
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
				break;
			}
			// ask user for action
			if (friendRelation == null || friendRelation.getState() == 3) {
				AnalyticsTracker.logEvent("Add Favourate From Host");

				// add friend
				getUserExtras().sendAccount(userInfo.getUserId(), userProfile);
				ChatSettings localStore = getLocalStore();
				if (localStore != null)
					localStore.setNeedReloadChat(true);
				showFriendAddedDialog();
			} else if (friendRelation.getState() == 0 || friendRelation.getState() == 1) { // already friends
				if (askFavouriteDialog  ==  null) {
					// The prompt is built only when none exists; Yes stores TRUE as its result
					// before removing the entry, so the dismiss listener can tell a confirmed
					// removal from No or cancel.
					askFavouriteDialog =  Dialogs.createDialog(this, null,
                            String.format(ProgramHelper.getString(R.string.ask_remove_from_favorites), AliasEntry.resolveAlias(userProfile, getProfile())), ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							askFavouriteDialog.setResult(Boolean.TRUE);
							getUserExtras().removeEntry(userInfo.getUserId(), userProfile.getUserId());
							ChatSettings localStore = getLocalStore();
							if (localStore != null)
								localStore.setNeedReloadChat(true);
						}
					}, null, null, ProgramHelper.getString(R.string.no), null);
					askFavouriteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// A null result means the removal was not confirmed, so the previous
							// relation is redrawn; clearing the field lets the next tap build a
							// fresh prompt.
							Object value = askFavouriteDialog.getResult();
							if (value == null)
								onFriendStatusRefreshed(friendRelation);
							askFavouriteDialog = null;
						}
					});
				} else {
					// A prompt already exists, so the tap only redraws the current relation.
					onFriendStatusRefreshed(friendRelation);
				}
			} else {
				onFriendStatusRefreshed(friendRelation);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * True swaps the add icon for the progress bar and disables the add row; false reverses all
	 * three changes.
	 */
	private void setFavouriteLoading(boolean favouriteLoading) {
		if (favouriteLoading) {
			favouriteProgress.setVisibility(View.VISIBLE);
			bottomAddIcon.setVisibility(View.GONE);
			bottomAddLayout.setEnabled(false);
		} else {
			favouriteProgress.setVisibility(View.GONE);
			bottomAddIcon.setVisibility(View.VISIBLE);
			bottomAddLayout.setEnabled(true);
		}
	}
	
	/**
	 * Ignored until userProfile is known, which also drops friendStatusListener updates that
	 * arrive before the onResume lookup has finished.
	 */
	private void onFriendStatusRefreshed(UserSettings rel) {
		if (userProfile != null)
		updateFriendStatus(rel);
	}
	
	/**
	 * Null shows no-friend, state 0 shows friend, and any other state, 1 included, shows the
	 * progress bar; nothing happens before bindViews has set bottomAddIcon.
	 */
	public void updateFriendStatus(UserSettings rel) {
		if (bottomAddIcon != null) {
			if (rel == null) {
				bottomAddIcon.setImageResource(R.drawable.ic_bottom_nofriend);
				setFavouriteLoading(false);
			} else if (rel.getState() == 0) {
				bottomAddIcon.setImageResource(R.drawable.ic_bottom_friend);
				setFavouriteLoading(false);
			} else
				setFavouriteLoading(true);
		}
	}

	@Override
	public void getServerClient() {
	}

	@Override
	public void onLoading(boolean isLoading) {
	}

	@Override
	public void initFacebook() {
	}

	/**
	 * Confirmation only; the OK button just dismisses it.
	 */
	private void showFriendAddedDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.success_add_friend);
		dialog.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog	dialog1 = dialog.create();
		dialog1.show();
	}

	/**
	 * Inflates pop_report into a focusable popup 140 by 75 dp, shown 11 dp right of and below the
	 * anchor's bottom edge; a non-null background drawable is set so that outside touches can
	 * close it.
	 */
	private void showReportMenu(View anchor) {
        View view = View.inflate(ProgramHelper.getContext(), R.layout.pop_report, null);
		reportPopup = new PopupWindow(view, DisplayUtils.dpToPx(this, 140.0F), DisplayUtils.dpToPx(ProgramHelper.getContext(), 75.0F));
		reportPopup.setBackgroundDrawable(new BitmapDrawable());
		reportPopup.setFocusable(true);
		reportPopup.setOutsideTouchable(true);
		reportPopup.showAsDropDown(anchor, DisplayUtils.dpToPx(ProgramHelper.getContext(), 11.0F), DisplayUtils.dpToPx(ProgramHelper.getContext(), 11.0F));
		TextView report = (TextView) view.findViewById(R.id.tv_report);
		TextView review = (TextView) view.findViewById(R.id.tv_review);
		
		review.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the review screen only when both the completion prompt and
				// PermissionChecker.checkPublishAllowed() return false; the popup is dismissed
				// after the screen has been started.
				if (ProfileCompletionDialogs.promptCompleteProfile(ActivityHostDetail.this, getProfile(), 3))
					return;
				
				if (PermissionChecker.checkPublishAllowed())
					return;
				Intent intent = new Intent(ActivityHostDetail.this, ActivityWriteReviews.class);
				intent.putExtra("tag", "1");
				intent.putExtra("by_user_id", hostProfile.user_id);
				startActivity(intent);

				reportPopup.dismiss();
			}
		});
		
		report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (ProfileCompletionDialogs.promptCompleteProfile(ActivityHostDetail.this, getProfile(), 3))
                    return;
                // user_gender is parsed as an int and passed to newUserReportDialog as its last
                // argument; a non-numeric value throws NumberFormatException.
                int status = Integer.parseInt(hostProfile.user_gender);
                String  userIdMatched = hostProfile.user_id;

                StartReportDialog.newUserReportDialog(getProfile(), "FCR", userIdMatched, status).show(getSupportFragmentManager(), "StartReportDialog");
			}
		});
	}
	
	/**
	 * Builds a dialog with a spinner of travelTitles. Picking an entry copies its fields into the
	 * request fields. OK sends them to ActivityRequestHost, while the add-plan row sends the last
	 * travel profile and waits for a result. It is reached only through handler, after
	 * fetchChooseTravelProfiles has stored the list.
	 */
	private void showTripSelectionDialog() {
		final DialogExtended dialogNew = new DialogExtended(this, R.style.MyDialogTheme);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
		dialogNew.setContentView(view);
		TextView title = (TextView)view.findViewById(R.id.tv_invite);
		RelativeLayout addPlanLayout = (RelativeLayout)view.findViewById(R.id.add_new_plan);
		ImageView spinnerArrow = (ImageView)view.findViewById(R.id.iv_spinner_down);
		title.setText(ProgramHelper.getString(R.string.choose_you_trip));
		Spinner sp = (Spinner)view.findViewById(R.id.dialog_sp);
		Button cancelBtn = (Button)view.findViewById(R.id.btn_dialog_cancel);
		Button okBtn = (Button)view.findViewById(R.id.btn_dialog_ok);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogNew.getWindow().getAttributes();
		
		// Example: on a 1080 px wide display the dialog is 1000 px wide and the drop-down 900 px.
		p.width = d.getWidth() - 80;
		sp.setDropDownWidth(p.width-100);
		dialogNew.getWindow().setAttributes(p);
		dialogNew.setCancelable(true);
		dialogNew.setCanceledOnTouchOutside(true);

		// 填数据
		ArrayList spinnerList = new ArrayList();
		// travelTitles is set by the callback before the message is sent, so it is non-null by the
		// time this runs.
		spinnerList.addAll(travelTitles);
		sp.setAdapter (new AdapterDialog(spinnerList, this));
		final DialogContainer dialog = new DialogContainer(dialogNew);
		dialog.show();

		/*
		 * change value
		 */
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long itemId) {
				// Spinner positions index travelProfiles directly. Once laid out, a Spinner
				// reports its initial position, so the fields start from entry 0 without a tap.
				selectedIndex = position;
				selectedHostId = travelProfiles.get(selectedIndex).host_id;
				travelId = travelProfiles.get(selectedIndex).travel_id;
				travelUserId = travelProfiles.get(selectedIndex).travel_user_id;
				hostUserId = travelProfiles.get(selectedIndex).host_user_id;
				goingToCountry = travelProfiles.get(selectedIndex).going_to_country;
				goingToCity = travelProfiles.get(selectedIndex).going_to_city;
				arrivalDate = travelProfiles.get(selectedIndex).arrival_date;
				departureDate = travelProfiles.get(selectedIndex).departure_date;
				travelMessage = travelProfiles.get(selectedIndex).message;
				// Built from the chosen trip's departure and arrival dates by
				// DateFormatter.formatStopTime.
				stopTime=DateFormatter.formatStopTime(departureDate, arrivalDate);
				guestCount = travelProfiles.get(selectedIndex).guest_count;
				service = travelProfiles.get(selectedIndex).service;
				goingToProvince = travelProfiles.get(selectedIndex).going_to_province;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Extras carry the chosen trip, the shown host's user id and the tag; the screen
				// is started without a result, so this activity stays open.
				requestIntent = new Intent();
				requestIntent.putExtra("chooseHost_id",chooseHostId);
				requestIntent.putExtra("number1",requestNumber);
				requestIntent.putExtra("user_id1",requestUserId);
				requestIntent.putExtra("travel_id1",travelId);
				requestIntent.putExtra("travel_user_id1",travelUserId);
				requestIntent.putExtra("host_id1",selectedHostId);
				requestIntent.putExtra("host_user_id1",hostUserId);
				requestIntent.putExtra("guest_count1",guestCount);
				requestIntent.putExtra("arrival_date1",arrivalDate);
				requestIntent.putExtra("departure_date1",departureDate);
				requestIntent.putExtra("stoptime1",stopTime);
				requestIntent.putExtra("message1",travelMessage);
				requestIntent.putExtra("service1",service);
				requestIntent.putExtra("going_to_country1",goingToCountry);
				requestIntent.putExtra("going_to_city1",goingToCity);
				requestIntent.putExtra("going_to_province1", goingToProvince);
				requestIntent.putExtra("tag", tag);
				requestIntent.setClass(ActivityHostDetail.this, ActivityRequestHost.class);
				startActivity(requestIntent);
				dialog.dismiss();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		addPlanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the final travel profile, the one that got no spinner title, and starts
				// the request screen with requestCodeRequest so its result can close this
				// activity.
				selectedHostId = travelProfiles.get(travelProfiles.size()-1).host_id;
				travelId = travelProfiles.get(travelProfiles.size()-1).travel_id;
				travelUserId = travelProfiles.get(travelProfiles.size()-1).travel_user_id;
				hostUserId = travelProfiles.get(travelProfiles.size()-1).host_user_id;
				goingToCountry = travelProfiles.get(travelProfiles.size()-1).going_to_country;
				goingToCity = travelProfiles.get(travelProfiles.size()-1).going_to_city;
				arrivalDate = travelProfiles.get(travelProfiles.size()-1).arrival_date;
				departureDate = travelProfiles.get(travelProfiles.size()-1).departure_date;
				travelMessage = travelProfiles.get(travelProfiles.size()-1).message;
				stopTime=DateFormatter.formatStopTime(departureDate, arrivalDate);
				guestCount = travelProfiles.get(travelProfiles.size()-1).guest_count;
				service = travelProfiles.get(travelProfiles.size()-1).service;
				
				requestIntent = new Intent();
				requestIntent.putExtra("chooseHost_id",chooseHostId);
				requestIntent.putExtra("number1",requestNumber);
				requestIntent.putExtra("user_id1",requestUserId);
				requestIntent.putExtra("travel_id1",travelId);
				requestIntent.putExtra("travel_user_id1",travelUserId);
				requestIntent.putExtra("host_id1",selectedHostId);
				requestIntent.putExtra("host_user_id1",hostUserId);
				requestIntent.putExtra("guest_count1",guestCount);
				requestIntent.putExtra("arrival_date1",arrivalDate);
				requestIntent.putExtra("departure_date1",departureDate);
				requestIntent.putExtra("stoptime1",stopTime);
				requestIntent.putExtra("message1",travelMessage);
				requestIntent.putExtra("service1",service);
				requestIntent.putExtra("going_to_country1",goingToCountry);
				requestIntent.putExtra("going_to_city1",goingToCity);
				requestIntent.setClass(ActivityHostDetail.this, ActivityRequestHost.class);
				startActivityForResult(requestIntent, requestCodeRequest);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns at once when isOnline(true) is true. Otherwise it posts the ChooseTravelProfle
	 * action for the shown user and host, with the same signature, session and header setup as the
	 * profile requests.
	 */
	private void fetchChooseTravelProfiles() {
		if (ProgramHelper.getProgramController().isOnline(true))
			return;
		String signature = DisplayFormatter.buildSignature(getProfile(), "ChooseTravelProfle");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null&& !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}

		HttpClientManager.getInstance().addCommonHeaders(params);

		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
		.addParam("signature", signature).addParam("action", "ChooseTravelProfle")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile())).addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("HostUserId", userId)
		.addParam("HostId", hostId)
		.execute(new JsonCallback<ChooseTravelProfle>(ChooseTravelProfle.class) {
			@Override
			public void onResponse(boolean fromCache, ChooseTravelProfle t, Request request, Response response) {
				if (response != null) {
					if (t != null && t.list != null) {
						ArrayList<ChooseTravelProfle.TravelProfle> list = t.list;
						travelTitles = new ArrayList<>();
						// the last entry gets no title
						for (int i = 0; i < list.size() - 1; i++) {
							if (list.get(i).going_to_country != null && !"".equals(list.get(i).going_to_country)) {
								CountryEntry country = getProfile().getCountryStore().getLanguageItem(list.get(i).going_to_country);
								String city = list.get(i).going_to_city != null ? list.get(i).going_to_city.toString() : "";
								String countryName = country != null ? country.getName() : "";
								travelTitles.add(DisplayFormatter.formatLocation(countryName, city));
							}
						}
						travelProfiles.clear();
						travelProfiles.addAll(list);
						// The dialog opens through handler instead of here, after travelProfiles
						// has been replaced.
						Message message = new Message();
						message.arg1 = 1;
						handler.sendMessage(message);
					} else {
						// A null body or list closes the progress dialog and shows the connection
						// toast; a null response only closes the dialog.
						if (dialogContainer != null)
							dialogContainer.dismiss();
						Toast.makeText(ActivityHostDetail.this.getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
					}
				} else if (dialogContainer != null) {
					dialogContainer.dismiss();
				}
			}
		});
	}
	
	/**
	 * Adapts a plain list that may hold HostProfileBean.HostReview items from the server or
	 * UserReview items from the cache. Each row is filled according to the item's type, and an
	 * item of any other type leaves the recycled row as it was.
	 */
	class ReviewAdapter<T> extends BaseAdapter {
		List items;
		public ReviewAdapter(List<T> items) {
			this.items = items;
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
			ReviewHolder item = null;
			// A new row is inflated only when nothing is recycled; otherwise its ReviewHolder
			// comes back from the view tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_profile_review, null);
				item = new ReviewHolder(convertView);
				convertView.setTag(item);
			} else {
				item = (ReviewHolder) convertView.getTag();
			}



			if (this.items.get(position) instanceof HostProfileBean.HostReview)
			{
				HostProfileBean.HostReview review = (HostProfileBean.HostReview)this.items.get(position);

				// computeAccessLevel folds the reviewer's visibility, restriction, profile type
				// and suspension fields into one level. Only 8, 4, 2 and 1 change the avatar and
				// flag, so any other level leaves a recycled row's images unchanged.
				int accessLevel = PermissionChecker.computeAccessLevel(
						review.user_show_hide,
						review.user_restrictions,
						review.user_profiletype,
						review.user_susp,
						review.user_suspsrv);


				if (accessLevel == 8)  // deleted
				{
			        item.headIcon.setImageResource(R.drawable.ic_user_dele);
					item.flagIcon.setImageResource(R.drawable.ic_flag_default);
				}
				else if (accessLevel == 4)  // banned
				{
			        item.headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
					item.flagIcon.setImageResource(R.drawable.ic_flag_default);
				}
				else if (accessLevel == 2)  // restricted - group icon
				{
					item.loadFlag(review.user_country);
			        item.headIcon.setImageResource(R.drawable.avatar_group);
				}
				else if (accessLevel == 1)  // standard - load avatar
				{
					item.loadFlag(review.user_country);
					String url = review.user_avartar_url;
					if (url  !=  null && !"".equals(url))
					{
				        // The URL goes into the avatar's tag before loading, so loadAvatar's
				        // callbacks can check they still belong to this row.
				        item.headIcon.setTag(url);
						item.loadAvatar(url);
					}
					else
					{
						item.loadAvatar("");  // set blank
					}
				}
				
				DisplayFormatter.setStarBadge(item.trustIcon, review.user_is_vip, review.user_auth_flag);

				DisplayFormatter.setCityText(review.user_country, review.user_city, item.reviewerLocation);

				item.reviewerName.setText(DisplayFormatter.joinNames(review.user_first_name, review.user_last_name));
				item.reviewText.setText(review.review_message);
				final ReviewHolder holder = item;
				// The long press hands this row's review text to a ChatStarter and returns false;
				// holder is a final copy, so the listener keeps this row's views.
				item.reviewText.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						new ChatStarter(ActivityHostDetail.this, getProfile(), holder.reviewText, false);
						return false;
					}
				});
				// A reviewer equal to the host user is labelled host, one equal to the traveller
				// user is labelled traveller, and anyone else is labelled friend.
				if (review.user_id.equals(review.hoster_user_id))
				{
					item.typeLabel.setText("(" + ProgramHelper.getString(R.string.host) + ")");
				}
				else if (review.user_id.equals(review.traveler_user_id))
				{
					item.typeLabel.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
				}
				else
				{
					item.typeLabel.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
				}
			}
			else if (this.items.get(position) instanceof UserReview)
			{
				UserReview review = (UserReview) this.items.get(position);
				
                int accessLevel = PermissionChecker.computeAccessLevel(
                        review.getUserShowHide(),
                        review.getUserRestrictions(),
                        review.getUserProfileType(),
                        review.getUserSusp(),
                        review.getUserSuspsrv());
                
                
	            if (accessLevel == 8)  // deleted
	            {
			        item.headIcon.setImageResource(R.drawable.ic_user_dele);
					item.flagIcon.setImageResource(R.drawable.ic_flag_default);
	            }
	            else if (accessLevel == 4)  // banned
	            {
			        item.headIcon.setImageResource(R.drawable.ic_user_avatar_banned);
					item.flagIcon.setImageResource(R.drawable.ic_flag_default);
	            }
	            else if (accessLevel == 2)  // restricted - group icon
	            {
	            	item.loadFlag(review.getUserCountry());
			        item.headIcon.setImageResource(R.drawable.avatar_group);
	            }
	            else if (accessLevel == 1)  // standard - load avatar
	            {
		            item.loadFlag(review.getUserCountry());
	                String url = review.getUserAvatarUrl();
	                if (url  !=  null && !"".equals(url))
	                {
				        item.headIcon.setTag(url);
		                item.loadAvatar(url);
	                }
	                else
	                {
	                    item.loadAvatar("");  // set blank
	                }
	            }

				
	            // The cached review shows the province, not the city, on the location line.
	            DisplayFormatter.setCityText(review.getUserCountry(), review.getUserProvince(), item.reviewerLocation);
				
				item.reviewerName.setText(DisplayFormatter.joinNames(review.getUserFirstName(), review.getUserLastName()));
				DisplayFormatter.setStarBadge(item.trustIcon, review.getUserIsVip(), review.getUserAuthFlag());

				item.reviewText.setText(review.getReviewMessage());
				if (review.getUserId().equals(review.getHosterUserId()))
				{
					item.typeLabel.setText("(" + ProgramHelper.getString(R.string.host) + ")");
				}
				else if (review.getUserId().equals(review.getTravelerUserId()))
				{
					item.typeLabel.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
				}
				else
				{
					item.typeLabel.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
				}
			}
			return convertView;
		}


	}


	/**
	 * Holds one row's views plus loaders for its avatar and flag; both loaders draw only while the
	 * target view's tag still matches, so a recycled row does not show a late image meant for an
	 * earlier item.
	 */
	private class ReviewHolder {

		TextView reviewerName;
		ImageView reviewerHosterIcon, reviewerHosterIconAlt;
		TextView reviewerLocation, reviewText, typeLabel;
		ImageView trustIcon;
    	ImageView headIcon;
    	ImageView flagIcon;
                
		public ReviewHolder(View v) {
			trustIcon = (ImageView) v.findViewById(R.id.iv_trust);
			headIcon = (ImageView) v.findViewById(R.id.iv_head_review);
			flagIcon = (ImageView) v.findViewById(R.id.iv_flag_review);

			reviewerName = (TextView) v.findViewById(R.id.tv_reviewer_name);
			reviewerHosterIcon = (ImageView) v.findViewById(R.id.iv_reviewer_hoster);
			reviewerHosterIconAlt = (ImageView) v.findViewById(R.id.iv_reviewer_hoster);
			reviewerLocation = (TextView) v.findViewById(R.id.tv_reviewer_location);
			reviewText = (TextView) v.findViewById(R.id.tv_review_item);
			typeLabel = (TextView) v.findViewById(R.id.tv_type);
		}
        
 
        /**
         * Created with each holder while rows are built on the main thread, so the image callbacks
         * post their drawing there.
         */
        Handler handler = new Handler();
    	
    	/**
    	 * Registers the listener first, then checks for a drawable that is already available. If
    	 * one exists it is posted; if not, default_male is shown at once, and the listener
    	 * replaces it later when the tag still equals url.
    	 */
    	public void loadAvatar(final String url)
    	{
            AvatarLoader avatarIcon = new AvatarLoader(url);
            
			IconListener listener = new IconListener() {
				@Override
				public void onIconLoaded(final BitmapDrawable drawable) {

					handler.post(new Runnable() {
						@Override
						public void run() {
							if (headIcon.getTag() != null && url.equals(headIcon.getTag()))
								headIcon.setImageBitmap(drawable.getBitmap());
						}
					});
				}
			};
			avatarIcon.loadIcon(listener);
            final BitmapDrawable iconFromIcon = avatarIcon.getDrawable();

			if (iconFromIcon  != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (headIcon.getTag() != null && url.equals(headIcon.getTag()))
							headIcon.setImageBitmap(iconFromIcon.getBitmap());
					}
				});
			} else {
				headIcon.setImageResource(R.drawable.default_male);
			}
    	}
    
    	
        /**
         * An unknown code shows the default flag and returns. Here the listener is added before
         * the tag is set, but each drawing step is a runnable that checks the tag when it runs on
         * the main thread.
         */
        public void loadFlag(String code)
    	{
    		CountryEntry country = getProfile().getCountryStore().getLanguageItem(code);
            if (country  ==  null) {
            	flagIcon.setImageResource(R.drawable.ic_flag_default);
            	return;
            }
    		final CountryItem icon = new CountryItem(getProfile(), country);
    		AvatarIconListener listener = new AvatarIconListener() {
    			
    			@Override
    			public void onIconLoaded(final BitmapDrawable drawable) {
    				handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flagIcon.getTag() != null && icon.getCode().equals(flagIcon.getTag()))
                                flagIcon.setImageBitmap(drawable.getBitmap());
                        }
                    });
    			}
    		};
    		
    		icon.addListener(listener);
    		flagIcon.setTag(icon.getCode());
    		final BitmapDrawable iconFromIcon = icon.getFlag();

			if (iconFromIcon  != null) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (flagIcon.getTag() != null && icon.getCode().equals(flagIcon.getTag()))
							flagIcon.setImageBitmap(iconFromIcon.getBitmap());
					}
				});
			}
    	}
	}

	
	/**
	 * Closes this screen only when the request screen started by the add-plan row returns
	 * resultCodeDone; every other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeRequest && resultCode ==  resultCodeDone) {
			finish();
		}
	}
	
	/**
	 * Any key stops the loading animation and closes the progress dialog before the default
	 * handling, which for Back finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (loadingAnimation != null)
			loadingAnimation.cancel();
		if (dialogContainer != null)
			dialogContainer.dismiss();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns 1 when the user has no chat rooms. Example: room states 0, 3, 1 give 0, then 3,
	 * ignore 1 and return 3. States 3, 0 return 3, because 0 is taken only while the value is
	 * still 1. States 1, 2 return 2 at once.
	 */
	public int getChatState(String userId) {
		int state = 1;
		int pList, pState;
		List<ChatRoom> rooms = this.getProfile().getDataStore().getChatStore().listChats(userId);
		if (rooms != null && rooms.size() > 0) {
			pList = 1;
			for (ChatRoom room : rooms) {
				pState = room.getApByKey(userId);
				
				// 2 in any room wins; otherwise 3 is taken, and 0 only while nothing else was seen
				if (pState == 2)
					return pState;
				else if (pState == 3 || (pState == 0 && pList == 1))
					pList = pState;
			}
			state = pList;
		}
		return state;
	}
	
	/**
	 * Only state 2 counts as blocked; the request click then shows the unable-to-invite toast and
	 * stops.
	 */
	private boolean isUserBlocked(String userId) {
        return getChatState(userId) == 2;
	}

	/**
	 * Created once and reused, first by bindViews. Tapping an image opens the previewer on all
	 * gallery targets, starting at the tapped one, unless the remove-favourite prompt exists.
	 */
	public AdapterHostImages getHostImagesAdapter() {
		if (hostImagesAdapter == null) {
			hostImagesAdapter = new AdapterHostImages(this, getProfile());
			hostImagesAdapter.setAddButtonVisible(false);
			hostImagesAdapter.setListener(new AdapterHostImages.OnImageActionListener() {
				@Override
				public void onAddClick() {
				}

				@Override
				public void onImageClick(String imgUrl, int position) {
                    if (hostImagesAdapter != null && askFavouriteDialog == null) {
                        List<ImageFileSource> items = hostImagesAdapter.getGalleryTargets();
                        List<FileSource> fileItems = new ArrayList<FileSource>();
                        fileItems.addAll(items);
                        ActivityImagePreviewer.open(ActivityHostDetail.this, fileItems, items.get(position), true, false);
                    }
				}
			});
		}

		return hostImagesAdapter;
	}

	/**
	 * Created on first use and handed to the profile photo holder in bindViews.
	 */
	private BitmapLoader getPhotoOptions() {
		if (photoOptions  ==  null) {
			photoOptions = new BitmapLoader();
		}

		return photoOptions;
	}

	/**
	 * Created once and reused, first by bindViews. Tapping an avatar opens the previewer on all
	 * avatar items, starting at the tapped one, unless the remove-favourite prompt exists;
	 * isSelectable returns false.
	 */
	public AdapterProfileImages getProfileImagesAdapter() {
		if (profileImagesAdapter == null) {
			profileImagesAdapter = new AdapterProfileImages(this, getProfile());
			profileImagesAdapter.setEditMode(false);
			profileImagesAdapter.setCallback(new AdapterProfileImages.Callback() {
				@Override
				public void onAddClick() {

				}

				@Override
				public void onEditAvatar(String avatar) {

				}

				@Override
				public void onAvatarClick(String imgUrl, int position) {
					if (profileImagesAdapter != null && askFavouriteDialog == null) {
						List<FileSource> items = profileImagesAdapter.getAvatarItems();
						ActivityImagePreviewer.open(ActivityHostDetail.this, items, items.get(position), true, false);
					}
				}

				@Override
				public boolean isSelectable() {
					return false;
				}
			});
		}

		return profileImagesAdapter;
	}
}
