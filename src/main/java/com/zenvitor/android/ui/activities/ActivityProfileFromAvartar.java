/*
 * Shows another user's profile and lets the signed-in account chat, favourite, follow, write a
 * review about or report that user. onCreate reads user_id and the serialized User extra and binds
 * the views. Online it requests the profile from the server (bindNetworkProfile, then
 * cacheProfile); offline it binds the stored copy through bindCachedProfile. onResume registers
 * the follow and favourite listeners and looks up favoriteUser on a pool thread, and onPause
 * removes them, so the two must stay paired. The inner adapters and ProfileItemHolder render plan,
 * hosting and review rows for both binding paths, and dialogContainer keeps the favourite,
 * follow-limit and post-restriction dialogs from opening over each other.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterInterests;
import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.bean.UserInfoProfileBean;
import com.zenvitor.android.chat.db.RelationDao;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.FollowCountsController;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.controllers.ReorderableListController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.GalleryFlags;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.TravelPlanSummary;
import com.zenvitor.android.entities.profile.TravelRecord;
import com.zenvitor.android.entities.profile.UserProfileBundle;
import com.zenvitor.android.entities.profile.UserReview;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.globle.ShareParams;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.zodiac.ZodiacHelper;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.ui.custom.ImageViewButton;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.dialogs.StartReportDialog;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.Request;

/**
 * Profile screen for another user. Online, it binds the server response for userId and caches it.
 * Offline, it binds the cached copy from LocalDataStore. It shows up to three travel plans, up to
 * three hosting offers, two reviews and the photo gallery, and offers chat, favourite, follow,
 * review and report actions.
 */
public class ActivityProfileFromAvartar extends HPActivityBase implements
		View.OnClickListener, IEventListener, ControlConnectionState.ConnectionListener {

	private static String[] reportReasons = {"inappropriate avatar", "sexual pics", "spam", "harrasment", "fraud", "other"};

	/**
	 * Id of the profile on screen, from the user_id extra. When it is null or empty, onResume
	 * registers no listeners and reads no relation, and the chat button only shows the
	 * user_not_exsit toast.
	 */
	private String userId;
	private ImageViewButton backButton;
	private ImageView trustIcon;
	private ImageView moreButton;
	private LinearLayout travelPlanList;
	private LinearLayout hostingList;
	private TextView titleView;
	private TextView memberIdView;
	private TextView nationView;
	private TextView emailText;
	private TextView nameView;
	private TextView cityView;
	private TextView languageView;
	private TextView localTimeView;
	private TextView lastOnlineView;
	private TextView horoscopeView;

	private TextView memberSinceView;
	private TextView visitedView;
	private TextView jobView;
	private TextView educationView;
	private ImageView nationFlag;
	private LinearLayout bottomFollowBar;
	private LinearLayout bottomFollowButton;

	private ImageView idIdentityIcon;
	private ImageView emailIcon;
	private ImageView horoscopeIcon;
	private ImageView genderIcon;
	private TextView ageView;
	private LinearLayout parentLayout;

	private LinearLayout locationRow;
	private LinearLayout languageRow;
	private LinearLayout lastOnlineRow;
	private LinearLayout sinceRow;
	private LinearLayout jobRow;
	private LinearLayout visitedRow;
	private LinearLayout aboutRow;
	private LinearLayout summaryRow;
	private LinearLayout interestsRow;
	private LinearLayout educationRow;
	private LinearLayout localRow;

	private LinearLayout travelPlanSection;
	private ScrollView scrollView;
	private LinearLayout hostingSection;
	private TextView summaryView;
	private TextView interestView;

	private View reviewSection;
	private LinearLayout reviewContainer;
	private View loadingView;
	private LinearLayout addButton;
	private LinearLayout chatButton;
	private LinearLayout readMorePlan;
	private LinearLayout readMoreHosting;
	private LinearLayout readMoreReview;
	private LinearLayout reviewTitle;
	private TextView noticesReviews;
	private ListView travelPlanListView;
	private ListView hostingListView;
	private ListView reviewListView;

	private ImageView loadingIcon;
	private ImageView addFriendButton;
	private ControlConnectionState connectionState;

	private FieldRow aboutSection;
	private ReorderableListController interestsSection;
	private AdapterInterests interestsAdapter;

	private FollowButton followButton;
	private FollowCountsController momentsSection;
	private ProfilePhotosController profilePhoto;

	private RotateAnimation loadingAnimation;
	/**
	 * Static, but every onCreate replaces it with a new RelationDao built on the current audio
	 * client. onResume and the favourite click both query it.
	 */
	private static RelationDao relationDao;

	private PopupWindow reportPopup;
	private ArrayList<UserInfoProfileBean.UserInfoProfile> profiles;
	private ArrayList<UserInfoProfileBean.HostProfileInfo> hostProfiles;
	/**
	 * Only bindNetworkProfile fills these lists, capped at three plans, three hosts and two
	 * reviews. The row click handlers and the read-more checks in onClick read them, so after an
	 * offline bind they stay empty.
	 */
	private ArrayList<UserInfoProfileBean.TravelProfileInfo> travelProfiles;
	private ArrayList<UserInfoProfileBean.ReviewInfo> reviews;
	/**
	 * First entry of the server response. It stays null on the offline path, which lets chat open
	 * without the show_hide check and makes the report button do nothing.
	 */
	private UserInfoProfileBean.UserInfoProfile profile;
	/**
	 * The adapters set these two fields to the item of the row they bound last.
	 */
	private UserInfoProfileBean.HostProfileInfo currentHostProfile;
	private UserInfoProfileBean.TravelProfileInfo currentTravelProfile;
	private ArrayList<UserInfoProfileBean.AvartarUrl> galleryUrls;
	/**
	 * Created lazily by redirectToSplashIfNeeded, which bindViews calls. bindNetworkProfile uses
	 * it without a null check, so bindViews must run first.
	 */
	private AdapterProfileImages imagesAdapter;
	/**
	 * Received from the caller and passed on unchanged to the travel-plan detail screen and to the
	 * more-plans and more-hosts screens.
	 */
	private String tag;
	private int screenWidth;
	private int screenHeight;
	private String flag;

	/**
	 * Record for userId that onResume reads from the UserRepository on a pool thread. Follow,
	 * favourite, moments and online-status actions all return early while it is null.
	 */
	private ProfileView favoriteUser;
	/**
	 * Parsed from the User extra and replaced by the cached copy when the cache has that id. It
	 * drives the initial follow status, the moment counts and the own-account check in
	 * followListener.
	 */
	private ProfileView profileUser;
	/**
	 * Relation row between the signed-in account and userId. It is re-read in onResume and on
	 * every favourite click, and null means no row exists.
	 */
	private UserSettings friendship;
	/**
	 * Created together with the activity on the main thread, so every flag and avatar update
	 * posted here runs on the UI thread.
	 */
	Handler handler = new Handler();
	private ArrayList<String> extraKeys = new ArrayList<>();
	private ArrayList<String> extraValues = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_profile_avartar);
		// relationDao has to exist before onResume calls getExact on it.
		relationDao = new RelationDao(getProfile().getAudioClient());

		Intent intent = getIntent();
		userId = intent.getStringExtra("user_id");
		flag = intent.getStringExtra("flag");
		tag = intent.getStringExtra("tag");
		// The lists must exist before any binding: bindNetworkProfile clears them, and the row
		// click handlers and read-more checks read their sizes.
		profiles = new ArrayList<UserInfoProfileBean.UserInfoProfile>();

		hostProfiles = new ArrayList<UserInfoProfileBean.HostProfileInfo>();
		travelProfiles = new ArrayList<UserInfoProfileBean.TravelProfileInfo>();
		reviews = new ArrayList<UserInfoProfileBean.ReviewInfo>();
		// bindViews must come before loadUserFromIntent, because loading moments updates the
		// follow button and counts controller that bindViews creates. It must also come before
		// both binding paths, which write into its views.
		bindViews();
		loadUserFromIntent();
		// loadingIcon is only assigned inside bindViews, so the rotation can start only after it.
		// Each branch below is then responsible for cancelling the rotation and hiding
		// loadingView.
		loadingAnimation = AppUtils.startRotation(loadingIcon);
		// Online, the spinner stays until the request callback hides it. Offline, the stored copy
		// binds synchronously and the spinner is removed at once.
		if (!ProgramHelper.getConnection().isOffline()) {
			loadProfileFromNetwork();
		} else {
			bindCachedProfile();
			loadingAnimation.cancel();
			loadingView.setVisibility(View.GONE);
		}
		bindClickListeners();

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Any exception while parsing, including a missing extras bundle, is logged and closes the
	 * screen. A null parse returns quietly and leaves profileUser null, so no follow status or
	 * moment counts are loaded.
	 */
	private void loadUserFromIntent() {
		try {
			profileUser = ProfileFactory.parseProfile(getIntent().getExtras().getString("User"));
			if (profileUser == null)
				return;
			// The cached user record takes precedence over the one passed in the intent whenever
			// the cache holds this id.
			ProfileView cachedProfile = getUserDetails().getCache().getUser(profileUser.getUserId());
			if (cachedProfile != null) {
				profileUser = cachedProfile;
			}
			loadMomentsForUser();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, Back included, stops the loading rotation before the normal key handling
		// runs, even while the request is still pending.
		if(loadingAnimation != null){
			loadingAnimation.cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Maps the feed's follow status onto the button. No shows ic_bottom_follow and Yes shows
	 * ic_bottom_followed; both re-enable the icon and hide the spinner. Busy only shows the
	 * spinner and keeps the previous icon, and any other status changes nothing.
	 */
	private void updateFollowButton(BusyTracker.Status2 status) {
		if (followButton != null) {
			if (status == BusyTracker.Status2.No) {
				followButton.setIcon(ImageHelper.getAppResourceBitmap(R.drawable.ic_bottom_follow));
				followButton.setButtonEnabled(true);
				followButton.setLoading(false);
			} else if (status == BusyTracker.Status2.Yes) {
				followButton.setIcon(ImageHelper.getAppResourceBitmap(R.drawable.ic_bottom_followed));
				followButton.setButtonEnabled(true);
				followButton.setLoading(false);
			} else if (status == BusyTracker.Status2.Busy) {
				followButton.setLoading(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsTracker.logEvent("User Profile");
		// Everything registered here is removed in onPause, which does so unconditionally. With no
		// userId, neither listener is added and no relation is read.
		if (userId != null && !"".equals(userId)) {
			getProfile().getMomentsModule().getFeed().addListener(momentsListener);
			getUserExtras().addListener(friendshipListener);
			if (!ProgramHelper.getConnection().isOffline()) {
				// The repository lookup runs on ThreadPools.executor, so favoriteUser is assigned
				// after onResume has returned. requestOnlineStatus below, and any tap before the
				// lookup finishes, see the earlier value, which is null on the first resume.
				Runnable loadProfileRunnable = new Runnable() {
					@Override
					public void run() {
						UserRepository userData = getProfile().getStorage().getUserRepository();
						List<String> ids = new ArrayList<String>();
						ids.add(userId);
						Map<String, ProfileView> profiles = userData.findUsers(ids);
						// A lookup that finds no record leaves favoriteUser as it was rather than
						// clearing it.
						if (profiles.get(userId) != null) {
							favoriteUser = profiles.get(userId);
						}
					}
				};
				ThreadPools.executor.execute(loadProfileRunnable);
			}
			requestOnlineStatus();
			// Re-read on every resume and drawn by updateFriendIcon, which shows the friend icon
			// for order 0 or 1.
			friendship = relationDao.getExact(getAccountInfo().getUserId(), userId, 1);
			updateFriendIcon();
		}

		// connect here is paired with disconnect in onPause.
		connectionState.connect(getProfile());
		if (!ProgramHelper.getConnection().isOffline()) {
			// The long-press handler on the about value is installed only while online. It builds
			// a ChatStarter over summaryView and consumes the press by returning true.
			aboutSection.setOnValueLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new ChatStarter(ActivityProfileFromAvartar.this, getProfile(), summaryView, false);
					return true;
				}
			});
		}
	}

	/**
	 * Asks getUserExtras to refresh the entries for the shown user, skipping ids that AboutTexts
	 * reports as system ids. It does nothing until favoriteUser has been loaded.
	 */
	private void requestOnlineStatus() {
		if (favoriteUser != null && !AboutTexts.isSystemId(favoriteUser.getUserId())) {
			getUserExtras().refreshEntries(favoriteUser.getUserId());
		}
	}

	@Override
	protected void onPause() {
		// Mirrors onResume: both listeners and the connection-state view are detached, so their
		// callbacks stop while the screen is not in front.
		super.onPause();
		getUserExtras().removeListener(friendshipListener);
		getProfile().getMomentsModule().getFeed().removeListener(momentsListener);
		connectionState.disconnect();
	}
	
	/**
	 * Looks up every view and builds the helper controllers. It assumes the layout set in onCreate
	 * contains all these ids, and it must run before anything that binds data.
	 */
	private void bindViews() {
		scrollView = (ScrollView) findViewById(R.id.sv_other_profile);
		backButton = (ImageViewButton) findViewById(R.id.iv_back_detail_other);
		trustIcon = (ImageView) findViewById(R.id.iv_trust);
		moreButton = (ImageView) findViewById(R.id.iv_more_detail_other);
		titleView = (TextView) findViewById(R.id.tv_title_detail_other);
		nameView = (TextView) findViewById(R.id.tv_name_profileright);
		nationFlag = (ImageView) findViewById(R.id.iv_nation_flag_otherprofile);
		nationView = (TextView) findViewById(R.id.tv_nation_profileright);
		cityView = (TextView) findViewById(R.id.tv_city_profileright);
		languageView = (TextView) findViewById(R.id.tv_language_profileright);
		localTimeView = (TextView) findViewById(R.id.tv_localtime_profileright);
		lastOnlineView = (TextView) findViewById(R.id.tv_lastonline_profileright);

	    idIdentityIcon = (ImageView) findViewById(R.id.iv_id_identy_profile);
		emailIcon = (ImageView) findViewById(R.id.iv_email_identy_profile);
		horoscopeIcon = (ImageView) findViewById(R.id.iv_horoscope);
		horoscopeView = (TextView) findViewById(R.id.tv_horoscope_profileright);
		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		genderIcon = (ImageView) findViewById(R.id.iv_gender_icon);
		ageView = (TextView) findViewById(R.id.tv_age);


		memberSinceView = (TextView) findViewById(R.id.tv_membersince_profileright);
		jobView = (TextView) findViewById(R.id.tv_job_profileright);
		educationView = (TextView) findViewById((R.id.tv_education_profileright));
		visitedView = (TextView) findViewById((R.id.tv_visitedcountry_profileright));
		summaryView = (TextView) findViewById(R.id.tv_summary_right);
		interestView = (TextView) findViewById(R.id.tv_interest_profileright);

		reviewContainer = (LinearLayout) findViewById(R.id.ll_list_review);

		travelPlanListView = (ListView) findViewById(R.id.lv_travelplan_list);
		hostingListView = (ListView) findViewById(R.id.lv_hosting_list);
		reviewListView = (ListView) findViewById(R.id.lv_review_list);
		noticesReviews = (TextView) findViewById(R.id.tv_notices_reviews);
		readMoreReview = (LinearLayout) findViewById(R.id.ll_readmore_review_profile);
		chatButton = (LinearLayout) findViewById(R.id.ll_bottom_chat_profile);
		addButton = (LinearLayout) findViewById(R.id.ll_bottom_add_profile);
		bottomFollowButton = (LinearLayout) findViewById(R.id.ll_bottom_follow_profile);

		addFriendButton = (ImageView) findViewById(R.id.iv_bottom_add);
		// The favourite image starts disabled. Favourite taps are handled through addButton in
		// onClick.
		addFriendButton.setEnabled(false);

		travelPlanSection = (LinearLayout) findViewById(R.id.ll_travelplan_profile);
		travelPlanList = (LinearLayout) findViewById(R.id.ll_list_travelplan);
		readMorePlan = (LinearLayout) findViewById(R.id.ll_readmore_plan_profile);

		hostingSection = (LinearLayout) findViewById(R.id.ll_hosting_profile);
		hostingList = (LinearLayout) findViewById(R.id.ll_list_hosting);
		readMoreHosting = (LinearLayout) findViewById(R.id.ll_readmore_hosting_profile);

		reviewSection = findViewById(R.id.in_review_list_othprofile);
		reviewTitle = (LinearLayout) findViewById(R.id.ll_review_title);

		memberIdView = (TextView) findViewById(R.id.tv_member_id);
		locationRow = (LinearLayout) findViewById(R.id.mLocation);
		languageRow = (LinearLayout) findViewById(R.id.mLanguage);
		lastOnlineRow = (LinearLayout) findViewById(R.id.mLastOnline);
		sinceRow = (LinearLayout) findViewById(R.id.mSince);
		jobRow = (LinearLayout) findViewById(R.id.mJob);
		visitedRow = (LinearLayout) findViewById(R.id.mVisited);
		aboutRow = (LinearLayout) findViewById(R.id.mAbout);
		summaryRow = (LinearLayout) findViewById(R.id.mSummary);
		interestsRow = (LinearLayout) findViewById(R.id.mInterests);
		educationRow = (LinearLayout) findViewById(R.id.mEducation);
		localRow = (LinearLayout) findViewById(R.id.mLocal);

		emailText = (TextView) findViewById(R.id.tv_email_text_profile);
		favoriteProgress = (ProgressBar) findViewById(R.id.progressFavorite);

		// bottomFollowBar and bottomFollowButton both refer to the same ll_bottom_follow_profile
		// view. It is forced visible here and gets the activity click listener in
		// bindClickListeners.
		bottomFollowBar = (LinearLayout) findViewById(R.id.ll_bottom_follow_profile);
		bottomFollowBar.setVisibility(View.VISIBLE);
		View followRoot = findViewById(R.id.btnFollowRoot);
		followButton = new FollowButton(
				followRoot,
				(ImageView) followRoot.findViewById(R.id.iv_bottom_follow),
				followRoot.findViewById(R.id.progressFollow));
		// A tap on the follow icon runs toggleFollow only when checkOffline(true) reports a
		// connection. A tap on the surrounding bar goes through onClick, which calls toggleFollow
		// directly.
		followButton.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ProgramHelper.getConnection().checkOffline(true)) {
					toggleFollow();
				}
			}
		});

		// The counts controller reports fans, follows and moments taps to followListener, and
		// updateMomentsCount writes into it.
		momentsSection = new FollowCountsController(findViewById(R.id.viewMoments));
		momentsSection.setListener(followListener);

		travelPlanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
				// The index guard uses travelProfiles, which only bindNetworkProfile fills. A tap
				// on a row index that is not in that list does nothing.
				if (i < travelProfiles.size()) {
					UserInfoProfileBean.TravelProfileInfo travelProfileInfo = travelProfiles.get(i);
					// Opens the plan detail with the plan id, its owner id and the tag this screen
					// received.
					Intent intent = new Intent(getApplicationContext(), ActivityHostToTravelerDetail.class);
					intent.putExtra("travel_id", travelProfileInfo.id);
					intent.putExtra("user_id", travelProfileInfo.user_id);
					intent.putExtra("tag", tag);
					startActivity(intent);
				}
			}
		});

		hostingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
				// Same guard as the plan list, here against hostProfiles.
				if (i < hostProfiles.size()) {
					UserInfoProfileBean.HostProfileInfo hostProfileInfo = hostProfiles.get(i);
					Intent intent = new Intent(getApplicationContext(), ActivityHostDetail.class);
					intent.putExtra("host_id", hostProfileInfo.id);
					intent.putExtra("user_id", hostProfileInfo.user_id);
					startActivity(intent);
				}
			}
		});

		// The photo header is built for the signed-in account with editing hidden. Its adapter
		// comes from redirectToSplashIfNeeded, which creates imagesAdapter on its first call.
		profilePhoto = new ProfilePhotosController(SessionManager.getCurrentAccount(), findViewById(R.id.viewProfilePhoto));
		profilePhoto.setEditVisible(false);
		profilePhoto.setAdapter(redirectToSplashIfNeeded());

		loadingView = findViewById(R.id.show_hide);
		loadingIcon = (ImageView) findViewById(R.id.travel);
		connectionState = (ControlConnectionState) findViewById(R.id.pnlStates);

		// The about section is created with true and then expanded to fit its text. It later
		// receives the about value and the long-press chat handler from onResume.
		aboutSection = new FieldRow(findViewById(R.id.viewAboutYou), true);
		interestsSection = new ReorderableListController(findViewById(R.id.viewInterests));

		aboutSection.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_Summary));
		aboutSection.expandToFit();
		interestsSection.setText(ProgramHelper.getContext().getResources().getString(R.string.profile_interests));
		// interestsAdapter is created once here, and both binding paths later fill it through
		// setInterests.
		interestsSection.setAdapter(interestsAdapter = new AdapterInterests(this, false));
    }

    private ProgressBar favoriteProgress;
	/**
	 * A non-premium account gets a toast when it taps someone else's fans or follows list. The
	 * own-account check compares profileUser with getAccountKey(). Moments open for everyone, and
	 * every path goes through openMoments, which needs favoriteUser.
	 */
	private FollowCountsController.CountListener followListener = new FollowCountsController.CountListener() {
		@Override
		public void onFansClick() {
			if (!AppConfig.instance.getNetworkConfig().isPremiumUser() && !profileUser.getUserId().equals(getAccountKey())) {
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.your_cant_view_other_peoples_followers), Toast.LENGTH_SHORT).show();
			} else {
				openMoments(ActivityMomentsUser.UserTab.FANS);
			}
		}

		@Override
		public void onFollowsClick() {
			if (!AppConfig.instance.getNetworkConfig().isPremiumUser() && !profileUser.getUserId().equals(getAccountKey())) {
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.your_cant_view_other_peoples_following), Toast.LENGTH_SHORT).show();
			} else {
				openMoments(ActivityMomentsUser.UserTab.FOLLOWS);
			}
		}

		@Override
		public void onMomentsClick() {
			openMoments(ActivityMomentsUser.UserTab.MOMENTS);
		}
	};

	/**
	 * All of these views route to onClick, which switches on the view id. connectionState reports
	 * to this activity as its ConnectionListener.
	 */
	private void bindClickListeners(){
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		bottomFollowButton.setOnClickListener(this);
		readMoreReview.setOnClickListener(this);
		readMorePlan.setOnClickListener(this);
		readMoreHosting.setOnClickListener(this);
		connectionState.setListener(this);
	}

	/**
	 * One request asks for the profile, travel plans, hosting offers and reviews, each at page 1.
	 * The callback receives an isFromCache flag but treats cached and live answers the same: every
	 * successful response with a list rebinds the screen and stores the response again.
	 */
	private void loadProfileFromNetwork(){
		String siganture = DisplayFormatter.buildSignature(getProfile(), "UserInfoProfileReviewList");

		RequestParams request = new RequestParams();
		request.put("BundleID", My.Application.getBundleId());
		// session is added only when AppUtils returns a non-empty id. The params object is then
		// passed to addCommonHeaders.
		if(AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))){
			request.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(request);

		UploadRequest uploadRequest = HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
				.params("signature", siganture)
				.params("action", "UserInfoProfileReviewList")
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("TravelHostUserId", userId)
				.params("hostPageNum", String.valueOf(1))
				.params("travelPageNum", String.valueOf(1))
				.params("reviewPageNum", String.valueOf(1))
				.cacheMode(RequestMode.FIRST_CACHE_THEN_REQUEST)
				.cacheKey("UserInfoProfileReviewList" + userId);

		uploadRequest
				.execute(new JsonCallback<UserInfoProfileBean>(UserInfoProfileBean.class) {
					@Override
					public void onResponse(boolean isFromCache, UserInfoProfileBean list, Request request, Response response) {
						// When there is no HTTP response at all, the callback returns before
						// touching any view.
						if (response == null)
							return;
						if (response.isSuccessful()) {
							// A successful response without a list hides the spinner and leaves
							// every view unbound.
							if (list != null && list.list != null) {
								profiles = list.list;
								// Only the first entry is shown. The screen is bound before the
								// spinner is hidden and before the response is cached.
								profile = profiles.get(0);
								bindNetworkProfile();
								loadingAnimation.cancel();
								loadingView.setVisibility(View.GONE);
								cacheProfile(list);
							}else{
								loadingAnimation.cancel();
								loadingView.setVisibility(View.GONE);
							}
						} else {
							loadingAnimation.cancel();
							loadingView.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Serialises the whole response with ResponseHelpter.optObject and stores it under userId, the
	 * key bindCachedProfile reads back with LocalDataStore.getUser. A null response or a missing
	 * userId stores nothing. The boolean returned by clearUser decides which LocalDataStore call
	 * receives the JSON.
	 */
	private void cacheProfile(UserInfoProfileBean profileInfo){
		if (profileInfo == null)
			return;
		if (userId == null || "".equals(userId))
			return;
		String jsonString = ResponseHelpter.optObject(profileInfo);
		if (LocalDataStore.clearUser(ProgramHelper.getContext(), userId))
			LocalDataStore.updateUser(ProgramHelper.getContext(), userId, jsonString);
		else
			LocalDataStore.deleteUser(ProgramHelper.getContext(), jsonString);
	}

	/**
	 * Binds the first entry of the server response. The three field lists travelProfiles,
	 * hostProfiles and reviews are refilled, so the live answer replaces the cached one.
	 */
	private void bindNetworkProfile(){
		if (profile != null) {
			// Clearing before adding keeps each list within its cap however many times this method
			// runs.
			travelProfiles.clear();
			hostProfiles.clear();
			reviews.clear();
			DisplayFormatter.setStarBadge(trustIcon, profile.is_vip, profile.auth_flag);
			// The title is overwritten only when first_name is non-empty, so a blank name keeps
			// the title the layout started with.
			if (profile.first_name != null && !"".equals(profile.first_name)) {
				titleView.setText(profile.first_name);
			}

            memberIdView.setText(profile.id);

            DisplayFormatter.setFilteredText(profile.first_name, nameView);

            if (profile.country != null && !"".equals(profile.country)) {
                loadNationFlag(profile.country);
            }

			// location is looked up as a country code. If no entry or a blank name comes back, the
			// address line is built from province and city alone.
			String countryCode = profile.location;
			if (countryCode != null && !"".equals(countryCode)) {
				CountryEntry country = SessionManager.getCurrentAccount().getLists()
						.getLanguageItem(countryCode);
				if (country != null && !"".equals(country.getName())) {
                    DisplayFormatter.setAddressLine(country.getName(), profile.province, profile.city, cityView);
				} else {
                    DisplayFormatter.setAddressLine("", profile.province, profile.city, cityView);
				}
			} else {
                DisplayFormatter.setAddressLine("", profile.province, profile.city, cityView);
			}

            DisplayFormatter.setVerificationStatus(profile.auth_flag, emailText, emailIcon);

			// A birthday that parses gives the zodiac icon and name through
			// ZodiacHelper.getSignForDate. A null parse hides both horoscope views.
			if (DateFormatter.parseBirthday(profile.birthday) != null) {
                horoscopeIcon.setVisibility(View.VISIBLE);
                horoscopeView.setVisibility(View.VISIBLE);
                horoscopeIcon.setImageResource(ZodiacHelper.getIconRes(ZodiacHelper
						.getSignForDate((DateFormatter.parseBirthday(profile.birthday)))));
                horoscopeView.setText(ZodiacHelper.getName((ZodiacHelper
						.getSignForDate((DateFormatter.parseBirthday(profile.birthday))))));
			} else {
                horoscopeIcon.setVisibility(View.GONE);
                horoscopeView.setVisibility(View.GONE);
			}

            DisplayFormatter.setGenderView(profile.gender, profile.birthday, parentLayout, genderIcon, ageView);
			languageView.setText(DisplayFormatter.getUserNamesText(profile.fluent_lang));
			DateFormatter.showLocalTime(profile.timeoffset, profile.time_zone,
					localTimeView);

			// If formatLastOnline returns null or an empty string, the whole row is hidden, not
			// just its text.
			if (DateFormatter.formatLastOnline(profile.last_online) == null
					|| DateFormatter.formatLastOnline(profile.last_online).equals("")) {
				lastOnlineRow.setVisibility(View.GONE);
			} else {
				lastOnlineRow.setVisibility(View.VISIBLE);
				lastOnlineView.setText(DateFormatter.formatLastOnline(profile.last_online));
			}

			// Each setTextOrDash call passes the row along with its text view, so the helper
			// handles both for that field.
			UiHelper.setTextOrDash(DateFormatter.formatTimeZone(profile.time_zone), localTimeView, localRow);
			UiHelper.setTextOrDash(DateFormatter.formatMemberSince(getProfile(), profile.member_since), memberSinceView, sinceRow);
			UiHelper.setTextOrDash(profile.job, jobView, jobRow);
			UiHelper.setTextOrDash(profile.education, educationView, educationRow);
			// showIfBothEmpty sets aboutRow here, but its visibility is decided again near the end
			// of this method from hasAbout and hasInterests.
			UiHelper.showIfBothEmpty(profile.about, profile.interest, aboutRow);
			UiHelper.setTextOrDash(DisplayFormatter.getCityNames(profile.countries_visited), visitedView, visitedRow);
			UiHelper.setTextOrDash(profile.about, summaryView, summaryRow);
			// A non-empty interests_array takes precedence over the free-text interest field.
			if(profile.interests_array != null && profile.interests_array.size() > 0){
                DisplayFormatter.setCityNames(getProfile(), profile.interests_array, interestView);
			}else{
                UiHelper.setTextOrDash(profile.interest, interestView, interestsRow);
			}

			if (profile.travel_profiles != null
					&& profile.travel_profiles.size() > 0) {
				ArrayList<UserInfoProfileBean.TravelProfileInfo> allTravel = profile.travel_profiles;
				travelPlanSection.setVisibility(View.VISIBLE);
				travelPlanListView.setVisibility(View.VISIBLE);
				// Only the first three plans are kept. For example, five plans keep indexes 0, 1
				// and 2, while two plans are both kept. The read-more check in onClick depends on
				// this cap of three.
				if (allTravel.size() >= 3) {
					travelProfiles.add(allTravel.get(0));
					travelProfiles.add(allTravel.get(1));
					travelProfiles.add(allTravel.get(2));
				} else {
					travelProfiles.addAll(allTravel);
				}
				TravelPlanAdapter adapter = new TravelPlanAdapter(
						travelProfiles);
				// The height is fitted after the adapter is set, so the ListView shows every row
				// at full size inside scrollView instead of scrolling on its own.
				travelPlanListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				fitListViewHeight(travelPlanListView);
			} else {
				// With no plans, the section, its list and the read-more row are all hidden.
				travelPlanSection.setVisibility(View.GONE);
				travelPlanListView.setVisibility(View.GONE);
				readMorePlan.setVisibility(View.GONE);
			}

			if (profile.host_profiles != null
					&& profile.host_profiles.size() > 0) {
				ArrayList<UserInfoProfileBean.HostProfileInfo> allHost = profile.host_profiles;
				hostingListView.setVisibility(View.VISIBLE);
				hostingSection.setVisibility(View.VISIBLE);
				readMoreHosting.setVisibility(View.VISIBLE);
				// Same three-item cap as the plans. The hosting read-more row is shown together
				// with its section.
				if (allHost.size() >= 3) {
					hostProfiles.add(allHost.get(0));
					hostProfiles.add(allHost.get(1));
					hostProfiles.add(allHost.get(2));
				} else {
					hostProfiles.addAll(allHost);
				}
				HostingAdapter adapter = new HostingAdapter(
						hostProfiles);
				hostingListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				fitListViewHeight(hostingListView);
			} else {
				hostingListView.setVisibility(View.GONE);
				hostingSection.setVisibility(View.GONE);
				readMoreHosting.setVisibility(View.GONE);
			}

			if (profile.reviews != null && profile.reviews.size() > 0) {
				ArrayList<UserInfoProfileBean.ReviewInfo> allReviews = profile.reviews;
				reviewListView.setVisibility(View.VISIBLE);
				noticesReviews.setVisibility(View.GONE);
				// Reviews are capped at two. A non-empty list hides noticesReviews and shows the
				// title, section and read-more row; an empty list hides those three.
				if (allReviews.size() >= 2) {
					reviews.add(allReviews.get(0));
					reviews.add(allReviews.get(1));
				} else {
					reviews.addAll(allReviews);
				}
				ReviewAdapter adapter = new ReviewAdapter(reviews);
				readMoreReview.setVisibility(View.VISIBLE);
				reviewTitle.setVisibility(View.VISIBLE);
				reviewSection.setVisibility(View.VISIBLE);
				reviewListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				fitListViewHeight(reviewListView);
			} else {
				readMoreReview.setVisibility(View.GONE);
				reviewTitle.setVisibility(View.GONE);
				reviewSection.setVisibility(View.GONE);
			}

			List<ImageInfo> galleries = new ArrayList<ImageInfo>();

			// Builds the image URL list. Null or blank gallery entries are dropped, then the
			// avatar is put first unless it is already present. For example, gallery [a, b] with
			// avatar c gives [c, a, b]; with avatar a it stays [a, b]; an empty gallery with
			// avatar c gives [c].
			galleryUrls = profile.user_gallery;
			String avatar = profile.avartar_url;
			ArrayList<String> urls = new ArrayList<String>();
			ImageInfo imgInfo = null;
			if (galleryUrls != null && galleryUrls.size() > 0) {
				int imgSize = galleryUrls.size();
				for (int i = 0; i < imgSize; i++) {
					if (galleryUrls.get(i) != null
							&& galleryUrls.get(i).gallery != null
							&& !"".equals(galleryUrls.get(i).gallery)) {
						urls.add(galleryUrls.get(i).gallery);
					}
				}
			}
			if (urls != null) {
				if (urls.size() > 0) {
					if (avatar != null && !"".equals(avatar)
							&& !urls.contains(avatar)) {
						urls.add(0, avatar);
					}
				} else {
					if (avatar != null && !"".equals(avatar)) {
						urls.add(0, avatar);
					}
				}
			} else {
				urls = new ArrayList<String>();
				if (avatar != null && !"".equals(avatar)) {
					urls.add(0, avatar);
				}
			}

			// Restricted, special-type or suspended profiles only show their first image
			if (urls.size() > 0) {
				int sizeUrl = urls.size();
				// To show more than the first image, show_hide must be "0" and restrictions
				// non-empty, and both restrictions and profiletype must parse as decimal ints.
				// Restrictions "5" gives 5 & 1 = 1, so only the first image is shown. Profiletype
				// "130" gives 130 & 0x80 = 128, also first image only. Restrictions "4",
				// profiletype "2" and suspsrv "0" give 0 for both tests, so every non-empty URL is
				// shown. If show_hide is "0" but restrictions is empty, no image is added.
				if (profile.show_hide.equals("0")) {
					if (profile.restrictions != null
							&& !"".equals(profile.restrictions)) {
						int value = Integer.parseInt(profile.restrictions);
						int p_type = Integer.parseInt(profile.profiletype);
						int result = value & 1;
						int type_result = p_type & 0x80;
						if (result != 0 || type_result != 0) {
							imgInfo = new ImageInfo(urls.get(0),0,0,0);
							galleries.add(imgInfo);
						} else {
							if (profile.suspsrv.equals("0")) {
								for (int i = 0; i < sizeUrl; i++) {
									if (urls.get(i) != null
											&& !"".equals(urls.get(i))) {
										imgInfo = new ImageInfo(urls.get(i),0,0,0);
										galleries.add(imgInfo);
									}
								}
							} else {
								imgInfo = new ImageInfo(urls.get(0),0,0,0);
								galleries.add(imgInfo);
							}
						}
					}
				} else {
					imgInfo = new ImageInfo(urls.get(0),0,0,0);
					galleries.add(imgInfo);
				}
			}

			ShareParams shareInfo = new ShareParams();
			shareInfo.setName(profile.show_hide);
			shareInfo.setType(profile.restrictions);
			shareInfo.setId(profile.profiletype);
			shareInfo.setTitle(profile.susp);
			shareInfo.setDescription(profile.suspsrv);

			// Edit mode is switched off before the filtered list is handed to the shared images
			// adapter.
			imagesAdapter.setEditMode(false);
			imagesAdapter.setAvatars(galleries);

			// A non-empty wallpaper_path selects background resource 0. Otherwise a non-empty
			// wallpaper_id is passed as the background URL and is also parsed as an int index for
			// ProfileBackgrounds, so it must be numeric. With neither value, resource 0 is used.
			if (profile.wallpaper_path != null
					&& !StringHelper.isEmpty((CharSequence) profile.wallpaper_path)) {
				profilePhoto.setBackgroundBitmap(0);
				profilePhoto
						.setBackgroundBitmap(ProfileBackgrounds.INSTANCE
								.getDrawableRes(0));
			} else {
				if (profile.wallpaper_id != null
						&& !"".equals(profile.wallpaper_id)) {
					profilePhoto.setBackgroundUrl(profile.wallpaper_id);
					profilePhoto
							.setBackgroundBitmap(ProfileBackgrounds.INSTANCE
									.getDrawableRes(Integer
											.parseInt(profile.wallpaper_id)));
				} else {
					profilePhoto.setBackgroundBitmap(0);
					profilePhoto
							.setBackgroundBitmap(ProfileBackgrounds.INSTANCE
									.getDrawableRes(0));
				}
			}

			boolean hasInterests = false;
			boolean hasAbout = false;

            // These plain rows are hidden after setTextOrDash filled them, because aboutSection
            // and interestsSection show the same about text and interests.
            summaryRow.setVisibility(View.GONE);
			interestsRow.setVisibility(View.GONE);

			aboutSection.setValueText(profile.about);
			hasAbout = !TextUtils.isEmpty(profile.about);
			aboutSection.setVisible(hasAbout);

			List<String> tagList = profile.interests_array;
			// A null interests_array counts as no interests, as in the check near the top of this
			// method.
			hasInterests = tagList != null && tagList.size() > 0;
			if (hasInterests) {
				// Interest keys are resolved against the registration lists, and keys with no
				// category entry are skipped. When the lists are not ready yet, the section only
				// shows its loading state and no interests are set.
				ListManager regLists = getProfile().getLists();
				if(regLists.isDataReady()) {
					List<OptionEntry> selectedInterests = new ArrayList<OptionEntry>();
					for (String sorKey : tagList) {
						OptionEntry or = regLists.getCategoryItem(sorKey);
						if(or != null)
							selectedInterests.add(or);
					}
					if (hasInterests) {
						interestsAdapter.setInterests(selectedInterests);
					}
					interestsSection.setLoading(false);
				}else{
					interestsSection.setLoading(true);
				}
			} else {
				interestsSection.setVisible(hasInterests);
			}

			// Final aboutRow visibility: shown when the about text or the interest list is
			// non-empty, overriding the earlier showIfBothEmpty result.
			if (!hasAbout && !hasInterests) {
				aboutRow.setVisibility(View.GONE);
			} else {
				aboutRow.setVisibility(View.VISIBLE);
			}
			// Returns to the top after every bind, including when a later response rebinds over an
			// earlier one.
			scrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * Offline counterpart of bindNetworkProfile, reading the UserProfileBundle that cacheProfile
	 * stored. It never touches the profile field or the travelProfiles, hostProfiles and reviews
	 * lists, so those stay as they were. If nothing is stored for userId, no view is bound.
	 */
	private void bindCachedProfile(){
		UserProfileBundle profile = LocalDataStore.getUser(this, userId);
		if (profile != null) {
			if (profile.getFirstName() != null && !"".equals(profile.getFirstName())) {
				titleView.setText(profile.getFirstName());
			}

            memberIdView.setText(profile.getId());

            DisplayFormatter.setFilteredText(profile.getFirstName(), nameView);

            if (profile.getCountry() != null && !"".equals(profile.getCountry())) {
				loadNationFlag(profile.getCountry());
			}

			String countryCode = profile.getLocation();
			if (countryCode != null && !"".equals(countryCode)) {
				CountryEntry country = getProfile().getLists()
						.getLanguageItem(countryCode);
				if (country != null && !"".equals(country.getName())) {
                    DisplayFormatter.setAddressLine(country.getName(), profile.getProvince(), profile.getCity(), cityView);
				} else {
                    DisplayFormatter.setAddressLine("", profile.getProvince(), profile.getCity(), cityView);
				}
			} else {
                DisplayFormatter.setAddressLine("", profile.getProvince(), profile.getCity(), cityView);
			}

			// The verification icons are selected only when idAuth or emailAuth equals "1"
			// exactly. The network path uses setVerificationStatus instead.
			if ("1".equals(profile.getIdAuth())) {
				idIdentityIcon.setSelected(true);
			} else {
				idIdentityIcon.setSelected(false);
			}

			if ("1".equals(profile.getEmailAuth())) {
				emailIcon.setSelected(true);
			} else {
				emailIcon.setSelected(false);
			}

			if (DateFormatter.parseBirthday(profile.getBirthday()) != null) {
                horoscopeIcon.setVisibility(View.VISIBLE);
                horoscopeView.setVisibility(View.VISIBLE);
                horoscopeIcon.setImageResource(ZodiacHelper.getIconRes(ZodiacHelper
						.getSignForDate((DateFormatter.parseBirthday(profile.getBirthday())))));
                horoscopeView.setText(ZodiacHelper.getName((ZodiacHelper
						.getSignForDate((DateFormatter.parseBirthday(profile.getBirthday()))))));
			} else {
                horoscopeIcon.setVisibility(View.GONE);
                horoscopeView.setVisibility(View.GONE);
			}

            DisplayFormatter.setGenderView(profile.getGender(), profile.getBirthday(), parentLayout, genderIcon, ageView);

			languageView.setText(DisplayFormatter.getUserNamesText(profile.getFluentLang()));
			DateFormatter.showLocalTime(profile.getTimeOffset(), profile.getTimeZone(),
					localTimeView);

			// Here the last-online text comes from formatLastSeen, while the network path uses
			// formatLastOnline. A null or empty result hides the row.
			if (DateFormatter.formatLastSeen(profile.getLastOnline()) == null || DateFormatter.formatLastSeen(profile.getLastOnline()).equals("")) {
				lastOnlineRow.setVisibility(View.GONE);
			} else {
				lastOnlineRow.setVisibility(View.VISIBLE);
				lastOnlineView.setText(DateFormatter.formatLastSeen(profile.getLastOnline()));
			}

			UiHelper.setTextOrDash(DateFormatter.formatTimeZone(profile.getTimeZone()), localTimeView, localRow);
			UiHelper.setTextOrDash(DateFormatter.formatMemberSince(getProfile(), profile.getMemberSince()), memberSinceView, sinceRow);
			UiHelper.setTextOrDash(profile.getJob(), jobView, jobRow);
			UiHelper.setTextOrDash(profile.getEducation(), educationView, educationRow);

			UiHelper.showIfBothEmpty(profile.getAbout(), profile.getInterest(), aboutRow);

			UiHelper.setTextOrDash(DisplayFormatter.getCityNames(profile.getCountriesVisited()), visitedView, visitedRow);
			UiHelper.setTextOrDash(profile.getAbout(), summaryView, summaryRow);
			UiHelper.setTextOrDash(profile.getInterest(), interestView, interestsRow);

			// Raw lists are passed to the generic adapters, which choose the fields for each row
			// by the item's runtime type in getView. The caps match the network path: three plans,
			// three hosts and two reviews.
			List travelList = new ArrayList();
			if (profile.getTravelProfiles() != null && profile.getTravelProfiles().size() > 0) {
				List allTravel = profile.getTravelProfiles();

				travelPlanSection.setVisibility(View.VISIBLE);
				travelPlanListView.setVisibility(View.VISIBLE);
				if (allTravel.size() >= 3) {
					travelList.add(allTravel.get(0));
					travelList.add(allTravel.get(1));
					travelList.add(allTravel.get(2));
				} else {
					travelList.addAll(allTravel);
				}
				TravelPlanAdapter adapter = new TravelPlanAdapter(travelList);
				travelPlanListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				fitListViewHeight(travelPlanListView);
			} else {
				travelPlanSection.setVisibility(View.GONE);
				travelPlanListView.setVisibility(View.GONE);
				readMorePlan.setVisibility(View.GONE);
			}

			List hostList = new ArrayList();
			if (profile.getHostProfiles() != null && profile.getHostProfiles().size() > 0) {
				List allHost = profile.getHostProfiles();

				hostingListView.setVisibility(View.VISIBLE);
				hostingSection.setVisibility(View.VISIBLE);
				readMoreHosting.setVisibility(View.VISIBLE);
				if (allHost.size() >= 3) {
					hostList.add(allHost.get(0));
					hostList.add(allHost.get(1));
					hostList.add(allHost.get(2));
				} else {
					hostList.addAll(allHost);
				}
				HostingAdapter adapter = new HostingAdapter(
						hostList);
				hostingListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				fitListViewHeight(hostingListView);
			} else {
				hostingListView.setVisibility(View.GONE);
				hostingSection.setVisibility(View.GONE);
				readMoreHosting.setVisibility(View.GONE);
			}

			List reviewList = new ArrayList();
			if (profile.getReviews() != null && profile.getReviews().size() > 0) {
				List allReviews = profile.getReviews();
				reviewListView.setVisibility(View.VISIBLE);
				noticesReviews.setVisibility(View.GONE);
				if (allReviews.size() >= 2) {
					reviewList.add(allReviews.get(0));
					reviewList.add(allReviews.get(1));
				} else {
					reviewList.addAll(allReviews);
				}
				ReviewAdapter adapter = new ReviewAdapter(reviewList);
				readMoreReview.setVisibility(View.VISIBLE);
				reviewTitle.setVisibility(View.VISIBLE);
				reviewSection.setVisibility(View.VISIBLE);
				reviewListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				fitListViewHeight(reviewListView);
			} else {
				readMoreReview.setVisibility(View.GONE);
				reviewTitle.setVisibility(View.GONE);
				reviewSection.setVisibility(View.GONE);
			}

			// Same URL merge and image filter as bindNetworkProfile, applied to the stored gallery
			// entries and avatar.
			List<ImageInfo> galleries = new ArrayList<ImageInfo>();
			List<GalleryFlags> imagesList = profile
					.getGallery();
			String avatar = profile.getAvatarUrl();
			ArrayList<String> urls = new ArrayList<String>();
			ImageInfo imgInfo = null;
			if (imagesList != null && imagesList.size() > 0) {
				int imgSize = imagesList.size();
				for (int i = 0; i < imgSize; i++) {
					if (imagesList.get(i) != null
							&& imagesList.get(i).gallery != null
							&& !"".equals(imagesList.get(i).gallery)) {
						urls.add(imagesList.get(i).gallery);
					}
				}
			}
			if (urls != null) {
				if (urls.size() > 0) {
					if (avatar != null && !"".equals(avatar)
							&& !urls.contains(avatar)) {
						urls.add(0, avatar);
					}
				} else {
					if (avatar != null && !"".equals(avatar)) {
						urls.add(0, avatar);
					}
				}
			} else {
				urls = new ArrayList<String>();
				if (avatar != null && !"".equals(avatar)) {
					urls.add(0, avatar);
				}
			}
			// Restricted, special-type or suspended profiles only show their first image
			if (urls.size() > 0) {
				int sizeUrl = urls.size();
				if (profile.getShowHide().equals("0")) {
					if (profile.getRestrictions() != null
							&& !"".equals(profile.getRestrictions())) {
						int value = Integer.parseInt(profile.getRestrictions());
						int p_type = Integer.parseInt(profile.getProfileType());
						int result = value & 1;
						int type_result = p_type & 0x80;
						if (result != 0 || type_result != 0) {
							imgInfo = new ImageInfo(urls.get(0),0,0,0);
							galleries.add(imgInfo);
						} else {
							if (profile.getSuspSrv().equals("0")) {
								for (int i = 0; i < sizeUrl; i++) {
									if (urls.get(i) != null
											&& !"".equals(urls
													.get(i))) {
										imgInfo = new ImageInfo(urls.get(i),0,0,0);
										galleries.add(imgInfo);
									}
								}
							} else {
								imgInfo = new ImageInfo(urls.get(0),0,0,0);
								galleries.add(imgInfo);
							}
						}
					}
				} else {
					imgInfo = new ImageInfo(urls.get(0),0,0,0);
					galleries.add(imgInfo);
				}
			}

			ShareParams shareInfo = new ShareParams();
			shareInfo.setName(profile.getShowHide());
			shareInfo.setType(profile.getRestrictions());
			shareInfo.setId(profile.getProfileType());
			shareInfo.setTitle(profile.getSusp());
			shareInfo.setDescription(profile.getSuspSrv());

			// Same background choice as the network path. A non-empty wallpaper id must again
			// parse as an int.
			if (profile.getWallpaperPath() != null && !"".equals(profile.getWallpaperPath())) {
				profilePhoto.setBackgroundBitmap(0);
				profilePhoto
						.setBackgroundBitmap(ProfileBackgrounds.INSTANCE
								.getDrawableRes(0));
			} else {
				if (profile.getWallpaperId() != null
						&& !"".equals(profile.getWallpaperId())) {
					profilePhoto.setBackgroundUrl(profile.getWallpaperId());
					profilePhoto.setBackgroundBitmap(ProfileBackgrounds.INSTANCE
							.getDrawableRes(Integer.parseInt(profile.getWallpaperId())));
				} else {
					profilePhoto.setBackgroundBitmap(0);
					profilePhoto
							.setBackgroundBitmap(ProfileBackgrounds.INSTANCE
									.getDrawableRes(0));
				}
			}

			boolean hasInterests = false;
			boolean hasAbout = false;

			aboutSection.setValueText(profile.getAbout());
			hasAbout = !TextUtils.isEmpty(profile.getAbout());
			aboutSection.setVisible(hasAbout);

			// getInterests() is used without a null check, so this path expects the stored bundle
			// to provide a list, even an empty one.
			List<String> tagList = profile.getInterests();
			hasInterests = tagList.size() > 0;
			if (hasInterests) {
				ListManager regLists = getProfile().getLists();
				if(regLists.isDataReady()) {
					List<OptionEntry> selectedInterests = new ArrayList<OptionEntry>();
					for (String sorKey : tagList) {
						OptionEntry or = regLists.getCategoryItem(sorKey);
						if(or != null)
							selectedInterests.add(or);
					}
					if (hasInterests) {
						interestsAdapter.setInterests(selectedInterests);
					}
					interestsSection.setLoading(false);
				}else{
					interestsSection.setLoading(true);
				}
			} else {
				interestsSection.setVisible(hasInterests);
			}
			// Visibility is set again after the branch, so in this path a non-empty list always
			// shows the interests section, even while it is loading.
			interestsSection.setVisible(hasInterests);

			summaryRow.setVisibility(View.GONE);
			interestsRow.setVisibility(View.GONE);

			if (!hasAbout && !hasInterests) {
				aboutRow.setVisibility(View.GONE);
			} else {
				aboutRow.setVisibility(View.VISIBLE);
			}

			scrollView.smoothScrollTo(0, 0);
		}
	}

	/**
	 * No relation row, or an order other than 0 or 1, shows ic_bottom_nofriend; order 0 or 1 shows
	 * ic_bottom_friend. updateFriendState below shows the friend icon for order 0 only.
	 */
	private void updateFriendIcon(){
		if(friendship == null ){
			addFriendButton.setImageResource(R.drawable.ic_bottom_nofriend);
		}else{
			if(friendship.getOrder() == 0 || friendship.getOrder() == 1){
				addFriendButton.setImageResource(R.drawable.ic_bottom_friend);
			}else{
				addFriendButton.setImageResource(R.drawable.ic_bottom_nofriend);
			}
		}
	}

	/**
	 * One holder type serves the plan, hosting and review layouts. findViewById returns null for
	 * ids missing from a given layout, so each adapter reads only the fields its own layout
	 * contains.
	 */
	class ProfileItemHolder {
		private final TextView areaText;
		private final LinearLayout requestContent;
		private final TextView arriveTime;
		private final TextView stayDays;
		private final TextView publishedDate;
		private final ImageView tripFlag;
		private final TextView hostingArea;
		private final LinearLayout serviceContent;
		private final TextView publishedLabel;
		private final ImageView flagIcon;
		ImageView trustIcon;
		ImageView reviewerHead;
		ImageView reviewFlag;
		TextView reviewerName;
		ImageView reviewerHosterIcon;
		ImageView hosterIcon;
		TextView reviewerLocation;
		TextView reviewText;
		TextView typeView;

		public ProfileItemHolder(View itemView) {
			areaText = (TextView) itemView.findViewById(R.id.tv_travelplan_area);
			requestContent = (LinearLayout) itemView.findViewById(R.id.ll_request_content);
			arriveTime = (TextView) itemView.findViewById(R.id.tv_arrivetime_travelplan);
			stayDays = (TextView) itemView.findViewById(R.id.tv_stay_day_travelplan);
			publishedDate = (TextView) itemView.findViewById(R.id.tv_publisheddate_travelplan);
			tripFlag = (ImageView) itemView.findViewById(R.id.iv_flag_trip);

			hostingArea = (TextView) itemView.findViewById(R.id.tv_hosting_area);
			serviceContent  = (LinearLayout) itemView.findViewById(R.id.ll_service_content);
			publishedLabel = (TextView) itemView.findViewById(R.id.iv_published_date);
			flagIcon = (ImageView) itemView.findViewById(R.id.iv_flag);

			trustIcon = (ImageView) itemView.findViewById(R.id.iv_trust);
			reviewerHead = (ImageView) itemView.findViewById(R.id.iv_head_review);
			reviewFlag = (ImageView) itemView.findViewById(R.id.iv_flag_review);
			reviewerName = (TextView) itemView.findViewById(R.id.tv_reviewer_name);
			reviewerHosterIcon = (ImageView) itemView.findViewById(R.id.iv_reviewer_hoster);
			hosterIcon = (ImageView) itemView.findViewById(R.id.iv_reviewer_hoster);
			reviewerLocation = (TextView) itemView.findViewById(R.id.tv_reviewer_location);

			reviewText = (TextView) itemView.findViewById(R.id.tv_review_item);
			typeView = (TextView) itemView.findViewById(R.id.tv_type);
		}
		/**
		 * Tags reviewFlag with the country key before registering the listener. The late listener
		 * callback and the flag that is already available both post to handler, and each applies
		 * only if the tag still holds the same key, so a recycled row now showing another country
		 * is not overwritten. An unknown country code shows ic_flag_default at once.
		 */
		public void loadReviewFlag(String countryCode) {
			CountryEntry entry = getProfile().getLists().getLanguageItem(countryCode);
			if (entry != null) {
				final CountryItem countryItem = new CountryItem(getProfile(), entry);
				final AvatarIconListener al = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (reviewFlag.getTag() != null &&
										countryItem.getKey().equals(reviewFlag.getTag())) {
									reviewFlag.setImageBitmap(result.getBitmap());
								}
							}
						});
					}
				};
				reviewFlag.setTag(countryItem.getKey());
				countryItem.addListener(al);
				final BitmapDrawable bitmap = countryItem.getFlag();
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (reviewFlag.getTag() != null &&
									countryItem.getKey().equals(reviewFlag.getTag())){
								reviewFlag.setImageBitmap(bitmap.getBitmap());
							}
						}
					});
				}
			}else{
				reviewFlag.setImageResource(R.drawable.ic_flag_default);
			}
		}

		/**
		 * Same tag-checked loading as loadReviewFlag, applied to flagIcon in hosting rows.
		 */
		public void loadFlag(String countryCode) {
			CountryEntry entry = getProfile().getLists().getLanguageItem(countryCode);
			if (entry != null) {
				final CountryItem countryItem = new CountryItem(getProfile(), entry);
				final AvatarIconListener al = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagIcon.getTag() != null &&
										countryItem.getKey().equals(flagIcon.getTag())) {
									flagIcon.setImageBitmap(result.getBitmap());
								}
							}
						});
					}
				};
				flagIcon.setTag(countryItem.getKey());
				countryItem.addListener(al);
				final BitmapDrawable bitmap = countryItem.getFlag();
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (flagIcon.getTag() != null &&
									countryItem.getKey().equals(flagIcon.getTag())){
								flagIcon.setImageBitmap(bitmap.getBitmap());
							}
						}
					});
				}
			}else{
				flagIcon.setImageResource(R.drawable.ic_flag_default);
			}
		}

		/**
		 * Same tag-checked loading again, applied to tripFlag in travel-plan rows.
		 */
		public void loadTripFlag(String countryCode) {
			CountryEntry entry = getProfile().getLists().getLanguageItem(countryCode);
			if (entry != null) {
				final CountryItem countryItem = new CountryItem(getProfile(), entry);
				final AvatarIconListener al = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable result) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (tripFlag.getTag() != null &&
										countryItem.getKey().equals(tripFlag.getTag())) {
									tripFlag.setImageBitmap(result.getBitmap());
								}
							}
						});
					}
				};
				tripFlag.setTag(countryItem.getKey());
				countryItem.addListener(al);
				final BitmapDrawable bitmap = countryItem.getFlag();
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (tripFlag.getTag() != null &&
									countryItem.getKey().equals(tripFlag.getTag())){
								tripFlag.setImageBitmap(bitmap.getBitmap());
							}
						}
					});
				}
			}else{
				tripFlag.setImageResource(R.drawable.ic_flag_default);
			}
		}

		/**
		 * Unlike the flag loaders, this method does not set the tag itself. The caller must first
		 * set reviewerHead's tag to url, or both posted updates are dropped by the tag check.
		 */
		public void loadAvatar(final String url) {
			final AvatarLoader avatarLoader = new AvatarLoader(url);
			avatarLoader.loadIcon(new IconListener() {
				@Override
				public void onIconLoaded(final BitmapDrawable result) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (reviewerHead.getTag() != null
									&& url.equals(reviewerHead.getTag())) {
								reviewerHead.setImageBitmap(result.getBitmap());
							}
						}
					});
				}
			});
			final BitmapDrawable bitmap = avatarLoader.getDrawable();
			if (bitmap != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (reviewerHead.getTag() != null &&
								url.equals(reviewerHead.getTag())) {
							reviewerHead.setImageBitmap(bitmap.getBitmap());
						}
					}
				});
			}
		}
	}

	/**
	 * Generic, so one adapter serves both binding paths. getView reuses a recycled view through
	 * its ProfileItemHolder tag and inflates item_profile_travelplan only when no view is given.
	 */
	class TravelPlanAdapter<T> extends BaseAdapter {
		List<T> items;

		TravelPlanAdapter(List<T> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ProfileItemHolder holder;
			if (view == null) {
				view = View.inflate(getApplication(), R.layout.item_profile_travelplan, null);
				holder = new ProfileItemHolder(view);

				view.setTag(holder);
			} else {
				holder = (ProfileItemHolder) view.getTag();
			}

			if (items.get(i) instanceof TravelPlanSummary){
				TravelPlanSummary travelPlanSummary = (TravelPlanSummary)items.get(i);
				holder.loadTripFlag(travelPlanSummary.getGoingToCountry());
                DisplayFormatter.setCityText(travelPlanSummary.getGoingToCountry(), travelPlanSummary.getGoingToCity(), holder.areaText);
                DisplayFormatter.showGrayRoleIcons(holder.requestContent, travelPlanSummary.getService());
                DisplayFormatter.setDateNightsText(travelPlanSummary.getArrivalDate(), travelPlanSummary.getDepartureDate(), holder.arriveTime, holder.stayDays);

				// A null or empty formatted modify date shows the no_sure string instead.
				String modifiedDate = DateFormatter.formatDate(travelPlanSummary.getModifyDate());
				if(modifiedDate == null || "".equals(modifiedDate)){
					holder.publishedDate.setText(ProgramHelper.getString(R.string.no_sure));
				} else {
					holder.publishedDate.setText(modifiedDate);
				}

			}else if(items.get(i) instanceof UserInfoProfileBean.TravelProfileInfo){
				// Assigning the field here means currentTravelProfile always holds the plan of the
				// row bound most recently.
				currentTravelProfile = (UserInfoProfileBean.TravelProfileInfo) items.get(i);
				holder.loadTripFlag(currentTravelProfile.going_to_country);
                DisplayFormatter.setCityText(currentTravelProfile.going_to_country, currentTravelProfile.going_to_city,holder.areaText);
                DisplayFormatter.showGrayRoleIcons(holder.requestContent, currentTravelProfile.service);
                DisplayFormatter.setDateNightsText(currentTravelProfile.arrival_date, currentTravelProfile.departure_date, holder.arriveTime, holder.stayDays);

				String modifiedDate = DateFormatter.formatDate(currentTravelProfile.modify_date);
				if(modifiedDate == null || "".equals(modifiedDate)){
					holder.publishedDate.setText(ProgramHelper.getString(R.string.no_sure));
				} else {
					holder.publishedDate.setText(modifiedDate);
				}
			}
			return view;
		}
	}

	/**
	 * Same structure as TravelPlanAdapter for item_profile_hosting rows, taking HostProfileInfo or
	 * TravelRecord items. The published label gets formatDate's result with no fallback text.
	 */
	class HostingAdapter<T> extends BaseAdapter {
		List<T> items;

		HostingAdapter(List<T> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ProfileItemHolder holder;
			if (view == null) {
				view = View.inflate(getApplicationContext(), R.layout.item_profile_hosting, null);
				holder = new ProfileItemHolder(view);
				view.setTag(holder);
			} else {
				holder = (ProfileItemHolder) view.getTag();
			}
			if(items.get(i) instanceof UserInfoProfileBean.HostProfileInfo){
				currentHostProfile = (UserInfoProfileBean.HostProfileInfo) items.get(i);
				holder.loadFlag(currentHostProfile.host_country);
                DisplayFormatter.setCityText(currentHostProfile.host_country, currentHostProfile.host_city, holder.hostingArea);
                DisplayFormatter.showRoleIcons(holder.serviceContent, currentHostProfile.service);
				holder.publishedLabel.setText(DateFormatter.formatDate(currentHostProfile.modify_date));
			} else if (items.get(i) instanceof TravelRecord){
				TravelRecord hostSummary = (TravelRecord) items.get(i);
				holder.loadFlag(hostSummary.getHostCountry());
                DisplayFormatter.setCityText(hostSummary.getHostCountry(), hostSummary.getHostCity(), holder.hostingArea);
				DisplayFormatter.showRoleIcons(holder.serviceContent, hostSummary.getService());
				holder.publishedLabel.setText(DateFormatter.formatDate(hostSummary.getModifyDate()));
			}
			return view;
		}
	}

	/**
	 * Renders item_profile_review rows. getCount treats a null list as empty, and each row is
	 * drawn from either a ReviewInfo or a UserReview item.
	 */
	class ReviewAdapter<T> extends BaseAdapter{
		List<T> items;

		ReviewAdapter(List<T> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ProfileItemHolder holder;
			if(view == null){
				view = View.inflate(getApplicationContext(), R.layout.item_profile_review, null);
				holder = new ProfileItemHolder(view);
				view.setTag(holder);
			}else{
				holder = (ProfileItemHolder) view.getTag();
			}
			if(items.get(i) instanceof UserInfoProfileBean.ReviewInfo){
				UserInfoProfileBean.ReviewInfo reviewInfo = (UserInfoProfileBean.ReviewInfo) items.get(i);
				// computeAccessLevel combines the reviewer's show_hide, restrictions, profile type
				// and suspension fields into one int. 8 and 4 show fixed avatar drawables with the
				// default flag, 2 loads the flag but shows avatar_group, and 1 loads both the flag
				// and the real avatar. Any other value leaves the head and flag as the recycled
				// view had them.
				int filteredFlags = PermissionChecker.computeAccessLevel(reviewInfo.user_show_hide, reviewInfo.user_restrictions,
						reviewInfo.user_profiletype, reviewInfo.user_susp, reviewInfo.user_suspsrv);
				if (filteredFlags == 8) {
					holder.reviewerHead.setImageResource(R.drawable.ic_user_dele);
					holder.reviewFlag.setImageResource(R.drawable.ic_flag_default);
				} else if (filteredFlags == 4)  {
					holder.reviewerHead.setImageResource(R.drawable.ic_user_avatar_banned);
					holder.reviewFlag.setImageResource(R.drawable.ic_flag_default);
				} else if (filteredFlags == 2) {
					holder.loadReviewFlag(reviewInfo.user_country);
					holder.reviewerHead.setImageResource(R.drawable.avatar_group);
				} else if (filteredFlags == 1) {
					holder.loadReviewFlag(reviewInfo.user_country);
					String avatarUrl = reviewInfo.user_avartar_url;
					// The tag has to be set before loadAvatar, because its posted updates compare
					// against it.
					holder.reviewerHead.setTag(avatarUrl);
					holder.loadAvatar(avatarUrl);
				}
                DisplayFormatter.setCityText(reviewInfo.user_country, reviewInfo.user_province, holder.reviewerLocation);
				holder.reviewerName.setText(DisplayFormatter.joinNames(reviewInfo.user_first_name, reviewInfo.user_last_name));
				holder.reviewText.setText(reviewInfo.review_message);
				final ProfileItemHolder finalHolder = holder;
				// The handler builds a ChatStarter over the review text and returns false, leaving
				// the long press unconsumed.
				holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new ChatStarter(ActivityProfileFromAvartar.this, getProfile(), finalHolder.reviewText, false);
						return false;
					}
				});

                DisplayFormatter.setStarBadge(holder.trustIcon, reviewInfo.user_is_vip, reviewInfo.user_auth_flag);

				// The label compares the reviewer with the ids stored on the review. A match with
				// hoster_user_id gives the host string in parentheses, a match with
				// traveler_user_id gives the traveler string, and anything else gives the friend
				// string.
				if (reviewInfo.user_id.equals(reviewInfo.hoster_user_id)) {
					holder.typeView.setText("(" + ProgramHelper.getString(R.string.host) + ")");
				} else if (reviewInfo.user_id.equals(reviewInfo.traveler_user_id)) {
					holder.typeView.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
				} else {
					holder.typeView.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
				}
			}else if(items.get(i) instanceof UserReview){
				// Stored reviews go through the same access-level and label logic but get no
				// long-press handler.
				UserReview reviewInfo = (UserReview) items.get(i);
                int filteredFlags = PermissionChecker.computeAccessLevel(reviewInfo.getUserShowHide(), reviewInfo.getUserRestrictions(), reviewInfo.getUserProfileType(),
                        reviewInfo.getUserSusp(), reviewInfo.getUserSuspsrv());
				if (filteredFlags == 8) {
					holder.reviewerHead.setImageResource(R.drawable.ic_user_dele);
					holder.reviewFlag.setImageResource(R.drawable.ic_flag_default);
				} else if (filteredFlags == 4)  {
					holder.reviewerHead.setImageResource(R.drawable.ic_user_avatar_banned);
					holder.reviewFlag.setImageResource(R.drawable.ic_flag_default);
				} else if (filteredFlags == 2) {
					holder.loadReviewFlag(reviewInfo.getUserCountry());
					holder.reviewerHead.setImageResource(R.drawable.avatar_group);
				} else if (filteredFlags == 1) {
					holder.loadReviewFlag(reviewInfo.getUserCountry());
					String avatarUrl = reviewInfo.getUserAvatarUrl();
					holder.reviewerHead.setTag(avatarUrl);
					holder.loadAvatar(avatarUrl);
				}

                DisplayFormatter.setStarBadge(holder.trustIcon, reviewInfo.getUserIsVip(), reviewInfo.getUserAuthFlag());

                DisplayFormatter.setCityText(reviewInfo.getUserCountry(), reviewInfo.getUserProvince(), holder.reviewerLocation);
				holder.reviewerName.setText(DisplayFormatter.joinNames(reviewInfo.getUserFirstName(), reviewInfo.getUserLastName()));
				holder.reviewText.setText(reviewInfo.getReviewMessage());

				if (reviewInfo.getUserId().equals(reviewInfo.getHosterUserId())) {
					holder.typeView.setText("(" + ProgramHelper.getString(R.string.host) + ")");
				} else if (reviewInfo.getUserId().equals(reviewInfo.getTravelerUserId())) {
					holder.typeView.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
				} else {
					holder.typeView.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
				}
			}
			return view;
		}
	}

	// Sizes the list to its full content height so it can sit inside the scroll view
	public static void fitListViewHeight(ListView listView){

		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter == null){
			return;
		}
		// Example: three rows measuring 120, 90 and 90 px with a 2 px divider give 300 + 2 * (3 -
		// 1) = 304 px. Every row is inflated and measured through the adapter. The callers here
		// pass at most three rows and call this only after adding at least one.
		int totalHeight = 0;
		for(int i = 0; i < listAdapter.getCount(); i++){
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);
		listView.requestLayout();
	}

	/**
	 * Besides the flag, sets nationView to the entry's name. An unknown code leaves both the flag
	 * and the nation text untouched, unlike the row loaders, which fall back to ic_flag_default.
	 */
	public void loadNationFlag(String nation) {
		CountryEntry entry = getProfile().getLists().getLanguageItem(nation);
		if (entry != null) {
			final CountryItem countryItem = new CountryItem(getProfile(), entry);
			final AvatarIconListener al = new AvatarIconListener() {
				@Override
				public void onIconLoaded(final BitmapDrawable result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (nationFlag.getTag() != null &&
									countryItem.getKey().equals(nationFlag.getTag())) {
								nationFlag.setImageBitmap(result.getBitmap());
							}
						}
					});
				}
			};
			nationFlag.setTag(countryItem.getKey());
			countryItem.addListener(al);
			nationView.setText(entry.getName());
			final BitmapDrawable bitmap = countryItem.getFlag();
			if (bitmap != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (nationFlag.getTag() != null && countryItem.getKey().equals(nationFlag.getTag())) {
							nationFlag.setImageBitmap(bitmap.getBitmap());
						}
					}
				});
			}
		}
	}
	/**
	 * Most actions first need checkOffline(true) to report a connection and promptCompleteProfile
	 * to return false. The follow bar and the back button skip both checks.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_bottom_chat_profile:
				if (
					!ProgramHelper.getConnection().checkOffline(true) &&
					!ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
					if (userId != null && !"".equals(userId)) {
						// profile is set only by the network path. When it has show_hide, chat
						// opens only for "0" and any other value shows the user_not_exsit toast.
						// Without it, chat opens with no check.
						if(profile != null && profile.show_hide != null){
							if("0".equals(profile.show_hide)){
								AnalyticsTracker.logEvent("Chat From User");
								ChatStarter.startChat(this, userId, getProfile());
							}else {
								Toast.makeText(
										this,
										ProgramHelper.getString(R.string.user_not_exsit),
										Toast.LENGTH_SHORT).show();
							}
						}else {
							AnalyticsTracker.logEvent("Chat From User");
							ChatStarter.startChat(this, userId, getProfile());
						}
					} else {
						Toast.makeText(this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.ll_bottom_add_profile:
				if (!ProgramHelper.getConnection().checkOffline(true) && !ProfileCompletionDialogs.promptCompleteProfile(this, SessionManager.getCurrentAccount(), 3)) {
					// The relation row is read again and favoriteUser is swapped for the cached
					// record when there is one, so the decision below uses current data.
					friendship = relationDao.getExact(getProfile().getCurrentUser().getUserId(), userId, 1);
					final ProfileDetails currentUser = getProfile().getCurrentUser();
					if (favoriteUser != null) {
						final ProfileView cachedFavorite = getUserDetails().getCache().getUser(favoriteUser.getUserId());
						if (cachedFavorite != null) {
							favoriteUser = cachedFavorite;
						}
					}
					if (currentUser != null && favoriteUser != null && !AboutTexts.isSystemId(favoriteUser.getUserId())) {
						// Decision by relation order. No row, or order 3, adds the user as a
						// favourite and shows the success dialog. Order 0 or 1 asks whether to
						// remove the user, but only when no dialog is held; otherwise it just
						// redraws the state. Any other order only redraws the state through
						// updateFavoriteState.
						if (friendship != null && friendship.getOrder() != 3) {
							if ((friendship.getOrder() == 0 || friendship.getOrder() == 1)) {
								if (dialogContainer == null) {
									dialogContainer = Dialogs.showDialog(this,
											null,
											String.format(ProgramHelper.getString(R.string.ask_remove_from_favorites), AliasEntry.resolveAlias(favoriteUser, getProfile())),
											ProgramHelper.getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// setResult(true) marks the removal as confirmed, so
													// the dismiss listener skips the state reset.
													dialogContainer.setResult(true);
													getUserExtras().removeEntry(currentUser.getUserId(), favoriteUser.getUserId());
													ChatSettings localStore = getLocalStore();
													if (localStore != null) {
														localStore.setNeedReloadChat(true);
													}
												}
											}, null, null, ProgramHelper.getString(R.string.no), null);
									dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dia) {
											// A null result means the dialog closed without Yes,
											// so the icon is redrawn from the relation read before
											// the dialog opened. Clearing dialogContainer
											// afterwards lets later dialogs open.
											if (dialogContainer.getResult() == null) {
												updateFavoriteState(friendship);
											}
											dialogContainer = null;
										}
									});
								} else {
									updateFavoriteState(friendship);
								}
							} else {
								updateFavoriteState(friendship);
							}
						} else {
							AnalyticsTracker.logEvent("Add Favourate From User");
							getUserExtras().sendAccount(currentUser.getUserId(), favoriteUser);
							ChatSettings localStore = getLocalStore();
							if (localStore != null) {
								localStore.setNeedReloadChat(true);
							}
							showAddFriendSuccess();
						}
					}
				}
				break;
			case R.id.ll_bottom_follow_profile:
				// The bar calls toggleFollow with no offline check. The icon's own listener set up
				// in bindViews adds that check.
				toggleFollow();
				break;
			case R.id.iv_back_detail_other:
				finish();
				break;
			case R.id.iv_more_detail_other:
				if (!ProgramHelper.getConnection().checkOffline(true) && !ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
					showReportPopup(moreButton);
				}
				break;
			case R.id.ll_readmore_plan_profile:
				if (!ProgramHelper.getConnection().checkOffline(true) && !ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
					// travelProfiles never holds more than three items, so the more-plans screen
					// opens only when exactly three were shown. With two plans, 3 > 2 is true and
					// the no_more toast appears instead.
					if (3 > travelProfiles.size()) {
						Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.no_more), Toast.LENGTH_SHORT).show();
					} else {
						Intent plansIntent = new Intent();
						plansIntent.putExtra("user_id", userId);
						plansIntent.putExtra("tag", tag);
						plansIntent.setClass(this, ActivityMoreTravelPlans.class);
						startActivity(plansIntent);
					}
				}
				break;
			case R.id.ll_readmore_hosting_profile:
				if (!ProgramHelper.getConnection().checkOffline(true) && !ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
					// Same rule for hosting offers, using the capped hostProfiles list.
					if (3 > hostProfiles.size()) {
						Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.no_more), Toast.LENGTH_SHORT).show();
					} else {
						Intent hostIntent = new Intent();
						hostIntent.putExtra("user_id", userId);
						hostIntent.putExtra("tag", tag);
						hostIntent.setClass(this, ActivityMoreHosts.class);
						startActivity(hostIntent);
					}
				}
				break;
			case R.id.ll_readmore_review_profile:
				if (!ProgramHelper.getConnection().checkOffline(true) && !ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
					Intent reviewIntent = new Intent();
					reviewIntent.putExtra("user_id", userId);
					// Reviews have no count check, so the more-reviews screen always opens. It
					// receives tag "1" rather than this screen's tag.
					reviewIntent.putExtra("tag", "1");
					reviewIntent.setClass(this, ActivityMoreReviews.class);
					startActivity(reviewIntent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * While loading, the favourite icon is swapped for its progress bar and addButton is disabled,
	 * so taps on it are ignored until loading ends.
	 */
	private void setFavoriteLoading(boolean isLoading){
		if(isLoading){
			favoriteProgress.setVisibility(View.VISIBLE);
			addFriendButton.setVisibility(View.GONE);
			addButton.setEnabled(false);
		}else{
			favoriteProgress.setVisibility(View.GONE);
			addFriendButton.setVisibility(View.VISIBLE);
			addButton.setEnabled(true);
		}
	}

	/**
	 * State updates are ignored until favoriteUser has been loaded.
	 */
	private void updateFavoriteState(UserSettings friendship) {
		if (favoriteUser != null) {
			updateFriendState(friendship);
		}
	}

	/**
	 * Only order 0 shows the friend icon and ends loading. Any other non-null order keeps the
	 * progress bar up and addButton disabled until a later update arrives. A null relation shows
	 * ic_bottom_nofriend.
	 */
	public void updateFriendState(UserSettings friendship){
		if (addFriendButton == null) {
			return;
		}
		if(friendship == null ){
			addFriendButton.setImageResource(R.drawable.ic_bottom_nofriend);
			setFavoriteLoading(false);
		}else{
			if(friendship.getOrder() == 0){
				addFriendButton.setImageResource(R.drawable.ic_bottom_friend);
				setFavoriteLoading(false);
			}else{
				setFavoriteLoading(true);
			}
		}
	}

	/**
	 * A plain confirmation dialog whose OK button only dismisses it. It is not tracked in
	 * dialogContainer.
	 */
	private void showAddFriendSuccess(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.success_add_friend);
		dialog.setPositiveButton(ProgramHelper.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}

	/**
	 * Builds a new 140 x 75 dp popup each time and shows it 11 dp below the given view. The empty
	 * BitmapDrawable background, together with focusable and outside-touchable, lets a tap outside
	 * the popup close it.
	 */
	private void showReportPopup(View view){
		View reportView = View.inflate(ProgramHelper.getContext(), R.layout.pop_report, null);
		reportPopup = new PopupWindow(reportView, DisplayUtils.dpToPx(this, 140),
		                              DisplayUtils.dpToPx(ProgramHelper.getContext(), 75));
		reportPopup.setBackgroundDrawable(new BitmapDrawable());
		reportPopup.setFocusable(true);
		reportPopup.setOutsideTouchable(true);
		reportPopup.showAsDropDown(view, 0, DisplayUtils.dpToPx(ProgramHelper.getContext(), 11));

		TextView reportButton = (TextView) reportView.findViewById(R.id.tv_report);
		TextView reviewButton = (TextView) reportView.findViewById(R.id.tv_review);
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Write-review opens only when promptCompleteProfile returns false and
				// isFastDoubleClick reports no repeated tap. Only on that path is the popup
				// dismissed.
				if (!ProfileCompletionDialogs.promptCompleteProfile(ActivityProfileFromAvartar.this, getProfile(), 3)
						&& !PermissionChecker.isFastDoubleClick()) {
					Intent intent = new Intent(ActivityProfileFromAvartar.this, ActivityWriteReviews.class);
					intent.putExtra("tag", "1");
					intent.putExtra("activity", "ActivityProfileFromAvartar");
					intent.putExtra("by_user_id", userId);
					startActivity(intent);
					reportPopup.dismiss();
				}
			}
		});

		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reporting needs the server profile: offline, profile is null and the tap does
				// nothing. gender must parse as an int for the report dialog.
				if (profile == null)
					return;
				StartReportDialog dlg = StartReportDialog.newUserReportDialog(getProfile(), "FCR",
						profile.id, Integer.parseInt(profile.gender));

				dlg.show(getSupportFragmentManager(), "StartReportDialog");
			}
		});
	}
	@Override
	public void onEvent(Object sender, int id, Object value) {

	}

	@Override
	public void initFacebook() {

	}

	@Override
	public void getServerClient() {

	}

	@Override
	public void onLoading(boolean isLoading) {
	}

    /**
     * Returns the single imagesAdapter, creating it on the first call with edit mode off. In its
     * callback only a photo tap does anything: it opens ActivityImagePreviewer at the tapped item,
     * unless a dialog is held in dialogContainer.
     */
    public AdapterProfileImages redirectToSplashIfNeeded() {
        if(imagesAdapter == null) {
            imagesAdapter = new AdapterProfileImages(this, getProfile());
            imagesAdapter.setEditMode(false);
            imagesAdapter.setCallback(new AdapterProfileImages.Callback() {

                @Override
                public void onAvatarClick(String url, int pos) {
                    if(imagesAdapter != null && dialogContainer == null) {
                        List<FileSource> photos = imagesAdapter.getAvatarItems();
                        ActivityImagePreviewer.open(ActivityProfileFromAvartar.this,photos,photos.get(pos),true, false);
                    }
                }

                @Override
                public void onEditAvatar(String url) {

                }

                @Override
                public boolean isSelectable() {
                    return false;
                }

                @Override
                public void onAddClick() {

                }
            });
        }
        return imagesAdapter;
    }

	/**
	 * Wraps the follow icon and its progress view. Clicks are attached to the icon, and loading
	 * hides the icon, so it cannot be tapped while the progress view shows.
	 */
	public class FollowButton {
		private final View root;
		private final ImageView icon;
		private final View progress;
		private FollowButton(View root, ImageView blueCheck, View progressBar) {
			this.root = root;
			this.icon = blueCheck;
			this.progress = progressBar;
		}
		public void setClickListener(View.OnClickListener clickListener) {
			icon.setOnClickListener(clickListener);
		}
		public void setLoading(boolean isLoading) {
			if (isLoading) {
				icon.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}
		}
		public void setButtonEnabled(boolean isEnable) {
			icon.setEnabled(isEnable);
		}

		public void setIcon(Bitmap bitmap) {
			icon.setImageBitmap(bitmap);
		}
	}

	/**
	 * Opens the moments screen for favoriteUser on the chosen tab and does nothing while
	 * favoriteUser is null. overridePendingTransition(-1, -1) is applied right after
	 * startActivity.
	 */
	private void openMoments(ActivityMomentsUser.UserTab tab) {
		if (favoriteUser == null)
			return;
		startActivity(ActivityMomentsUser.newIntent(this, favoriteUser.getUserId(), favoriteUser, tab));
		overridePendingTransition(-1, -1);
	}

	/**
	 * Uses profileUser rather than favoriteUser, so it works right after onCreate. The follow
	 * button gets the feed's current status, and counts are requested unless
	 * ProfileHelper.hasFlags reports flag 64 on the user.
	 */
	private void loadMomentsForUser() {
		if (profileUser != null) {
			updateFollowButton(getProfile().getMomentsModule().getFeed().getStatus(profileUser.getUserId()));
			if (!ProfileHelper.hasFlags(profileUser, 64)) {
				getProfile().getMomentsModule().getFeed().loadCounts(profileUser.getUserId(), momentsCallback);
			}
		}
	}

	/**
	 * Picks the shown user's entry from the loaded map. A null or empty map, or a null
	 * profileUser, passes null, and the counts section then shows 0, 0, 0.
	 */
	private final MomentLoadListener<IMomentCounts> momentsCallback = new MomentLoadListener<IMomentCounts>() {
		@Override
		public void onMapLoaded(Map<String, IMomentCounts> data) {
			super.onMapLoaded(data);
			final IMomentCounts item = data != null && !data.isEmpty() && profileUser != null
					? data.get(profileUser.getUserId())
					: null;
			updateMomentsCount(item);
		}
	};

	/**
	 * onStart redraws the follow button from the feed status for favoriteUser. onEnd opens the
	 * follow-limit dialog whenever no other dialog is held in dialogContainer, and clears the
	 * field when that dialog is dismissed.
	 */
	private final BusyTracker.Listener momentsListener = new BusyTracker.Listener() {
		@Override
		public void onStart() {
			if (favoriteUser != null) {
				updateFollowButton(getProfile().getMomentsModule().getFeed().getStatus(favoriteUser.getUserId()));
			}
		}
		@Override
		public void onEnd() {
			if (ActivityProfileFromAvartar.this != null) {
				if(dialogContainer == null){
					dialogContainer = ActivityNavigationMoments.MomentsDialogs.followLimitDialog(ActivityProfileFromAvartar.this);
					dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogContainer = null;
						}
					});
				}
			}
		}
	};

	/**
	 * Null counts show zeros; otherwise the text, photo and video counts are passed in that order.
	 */
	public void updateMomentsCount(IMomentCounts counts) {
		if (momentsSection != null) {
			if (counts == null) {
				momentsSection.setCounts(0,0,0);
			} else {
				momentsSection.setCounts(
						counts.getTextCount(), counts.getPhotoCount(), counts.getVideoCount()
				);
			}
		}
	}

	/**
	 * Updates the favourite button only for the user on screen, matched by string comparison with
	 * localId, and only when accountId is 1. All other callbacks are ignored.
	 */
	private final IdentifiedBase friendshipListener = new IdentifiedBase() {
		@Override
		public void process(final String localId, final int accountId, final UserSettings settings) {
			if (favoriteUser == null || favoriteUser.getUserId().compareTo(localId) != 0)
				return;
			if (accountId == 1) {
				updateFavoriteState(settings);
			}
		}
	};

	/**
	 * Holds the one dialog this screen tracks: favourite removal, follow limit or post
	 * restriction. Each opener checks that it is null, each dismiss listener clears it, and photo
	 * taps are ignored while it is set. The unfollow confirmation and the success dialog are not
	 * stored here.
	 */
	private DialogContainer dialogContainer;

	/**
	 * Returns early when there is no account, before favoriteUser is loaded, for system ids, or
	 * when prepareMomentsDialog shows or already holds a dialog. Status No follows at once through
	 * checkAndLoad(..., true). Any other status, Busy included, asks for confirmation and then
	 * calls checkAndLoad(..., false).
	 */
	private void toggleFollow() {
		if (getAccountInfo() == null || favoriteUser == null)
			return;
		if (AboutTexts.isSystemId(favoriteUser.getUserId()))
			return;
		if (!prepareMomentsDialog())
			return;
		if (getProfile().getMomentsModule().getFeed().getStatus(favoriteUser.getUserId()) == BusyTracker.Status2.No) {
			getProfile().getMomentsModule().getFeed().checkAndLoad(favoriteUser.getUserId(), true);
		} else {
			Dialogs.showDialog(this, null,
					String.format(ProgramHelper.getString(R.string.ask_remove_from_following), favoriteUser.getDisplayName()),
					ProgramHelper.getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getProfile().getMomentsModule().getFeed().checkAndLoad(favoriteUser.getUserId(), false);
						}
					}, null, null, ProgramHelper.getString(R.string.no), null);
		}
	}

	/**
	 * Returns true only when no dialog is held and getPostRestrictionDialog returns null, so the
	 * follow can go ahead. If it returns a dialog, that dialog stays in dialogContainer until
	 * dismissed and false is returned. An already held dialog also returns false.
	 */
	private boolean prepareMomentsDialog() {
		if (dialogContainer == null) {
			dialogContainer = ActivityNavigationMoments.MomentsDialogs.getPostRestrictionDialog(this, getAccountInfo());
			if (dialogContainer != null) {
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogContainer = null;
					}
				});
			}
			return dialogContainer == null;
		}
		return false;
	}
}
