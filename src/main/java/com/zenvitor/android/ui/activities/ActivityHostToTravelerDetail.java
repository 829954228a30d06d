/*
 * Shows one traveler's trip to the viewing host and offers chat, favorites, reviews, reports and
 * an invitation. On create, the trip is fetched from the server with a cached copy served first,
 * or read from LocalDataStore in offline mode. It is then bound into labels, the flag, the avatar
 * header and up to two reviews. Click listeners are attached only once a live trip has been bound,
 * so handlers that read travelProfile have one. Network replies and image loads post back through
 * uiHandler, and friendListener refreshes the favorite icon while the screen is resumed. Inviting
 * fetches the viewer's hosting entries and opens a chooser dialog, which passes the chosen entry
 * to the invitation screen.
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

import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.bean.ChooseHostProfle;
import com.zenvitor.android.bean.ChooseHostProfle.ChooseHost;
import com.zenvitor.android.bean.MyHosterListBean;
import com.zenvitor.android.bean.MyHosterListBean.MyHosterList;
import com.zenvitor.android.bean.TravelProfileBean;
import com.zenvitor.android.bean.TravelProfileBean.TravelProfile.TravelReview;
import com.zenvitor.android.chat.db.RelationDao;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.TravelProfile;
import com.zenvitor.android.entities.profile.UserReview;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.PermissionChecker;
import com.zenvitor.android.globle.ShareParams;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.FileSource;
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
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads travel_id, user_id and tag from the starting intent, then acts as the click handler for
 * its own buttons and as the listener for connectionStateView.
 */
public class ActivityHostToTravelerDetail extends HPActivityBase implements View.OnClickListener,
		ControlConnectionState.ConnectionListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_travle_detail);

		// Views must be looked up before anything below touches them; initViews also builds
		// avatarView around the lazily created images adapter.
		initViews();
		// relationDao is static, so every new instance replaces the one shared by all instances;
		// onResume and the favorite button read friend state through it.
		relationDao = new RelationDao(getProfile().getAudioClient());

		// Both lists exist before any reply can arrive; the review adapter later wraps reviews
		// itself rather than a copy.
		travelProfiles = new ArrayList<TravelProfileBean.TravelProfile>();
		reviews = new ArrayList<TravelProfileBean.TravelProfile.TravelReview>();

		Intent intent = getIntent();
		travelId = intent.getStringExtra("travel_id");
		userId = intent.getStringExtra("user_id");
		tag = intent.getStringExtra("tag");

		// Each path below dismisses loginDialog. The offline path dismisses it after the cached
		// bind, an incomplete profile dismisses it at once, and the online path dismisses it
		// inside the response callback.
		loginDialog = AppUtils.showProgressDialog(this);
		if (DisplayFormatter.isProfileComplete()) {
			if (!ProgramHelper.getProgramController().isOfflineMode()) {
				// Only reached with a complete profile; otherwise nothing is loaded and the screen
				// keeps its layout defaults.
				requestTravelerProfile();
			} else {
				loadCachedProfile();
				if (loginDialog != null)
					loginDialog.dismiss();
			}
		} else if (loginDialog != null) {
			loginDialog.dismiss();
		}
		hosterList = new ArrayList<MyHosterListBean.MyHosterList>();

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Raw pixel size of the default display, kept in screenWidth and screenHeight.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, including returns from the screens this one opens.
		AnalyticsTracker.logEvent("Travel Profile");
		// Without account info, neither friendListener nor the friend state is set up, but
		// connectionStateView still connects below.
		if (getAccountInfo() != null) {
			getProfile().getEntryManager().addListener(friendListener);

			// Both the target userId and the viewer's own id must be non-null and non-empty before
			// any friend data is read.
			if (userId != null && !"".equals(userId) && getAccountInfo().getUserId() != null && !"".equals(getAccountInfo().getUserId())) {
				if (!ProgramHelper.getProgramController().isOfflineMode()) {
					// The local lookup runs on the thread pool; profile is set and the refresh is
					// requested back on the main thread. The code right after may still see the
					// old or null value.
					final Runnable loadProfileTask = new Runnable() {
						@Override
						public void run() {
							UserRepository userRepository = getProfile().getRepository().getUserRepository();
							List<String> userIds = new ArrayList<String>();
							userIds.add(userId);
							Map<String,ProfileView> profiles = userRepository.findUsers(userIds);

							final ProfileView found = profiles.get(userId);
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									if (found != null)
										profile = found;
									syncProfileFromServer();
								}
							});
						}
					};
					// The lookup runs off the main thread, so friendState and the icon below are
					// set before profile changes.
					ThreadPools.executor.execute(loadProfileTask);
				} else {
					// Offline, profile keeps whatever it held; on the first resume that is null,
					// so syncProfileFromServer returns without doing anything.
					syncProfileFromServer();
				}

				// Read synchronously with relation kind 1; updateFriendIcon shows the friend icon
				// for order 0 or 1 and the no-friend icon otherwise.
				friendState = relationDao.getExact(getAccountInfo().getUserId(), userId, 1);
				updateFriendIcon();
			}
		}

		// Paired with disconnect in onPause, so the connection indicator only follows state while
		// the screen is visible.
		connectionStateView.connect(getProfile());
	}

	private void syncProfileFromServer() {
		// Does nothing until a profile is known, and skips ids that AboutTexts reports as system
		// accounts; otherwise it asks getUserExtras to refresh that user's entries.
		if (profile == null || AboutTexts.isSystemId(profile.getUserId()))
			return;

		getUserExtras().refreshEntries(profile.getUserId());

	}

	private void initViews() {
		// Looks up every view once; emailText and emailLabelText both point at the same view,
		// tv_email_text.
		detailScrollView = (ScrollView) findViewById(R.id.sv_trip_detail);
		backButton = (ImageViewButton) findViewById(R.id.iv_back_detail_trvaler);
		trustIcon = (ImageView) findViewById(R.id.iv_trust);
		titleText = (TextView) findViewById(R.id.tv_title_detail_trvaler);
		moreButton = (ImageView) findViewById(R.id.iv_more_detail_trvaler);

		nameLeftText = (TextView) findViewById(R.id.tv_name_detailleft);
		nameRightText = (TextView) findViewById(R.id.tv_name_detailright);
		nationLeftText = (TextView) findViewById(R.id.tv_nation_detailleft);
		nationRightText = (TextView) findViewById(R.id.tv_nation_detailright);

		nationFlagIcon = (ImageView) findViewById(R.id.iv_nation_flag_detail);

		languageLeftText = (TextView) findViewById(R.id.tv_language_detailleft);
		languageRightText = (TextView) findViewById(R.id.tv_language_detailright);
		localTimeLeftText = (TextView) findViewById(R.id.tv_localtime_detailleft);
		localTimeRightText = (TextView) findViewById(R.id.tv_localtime_detailright);
		lastOnlineLeftText = (TextView) findViewById(R.id.tv_lastonline_detailleft);
		lastOnlineRightText = (TextView) findViewById(R.id.tv_lastonline_detailright);
		authenticationLeftText = (TextView) findViewById(R.id.tv_authentication_detailleft);
		idIcon = (ImageView) findViewById(R.id.iv_id_identy);
		idText = (TextView) findViewById(R.id.tv_id_text);
		emailLabelText = (TextView) findViewById(R.id.tv_email_text);
		emailIcon = (ImageView) findViewById(R.id.iv_email_identy);

		serviceRequestLeftText = (TextView) findViewById(R.id.tv_service_request_detailleft);
		serviceRequestLayout = (LinearLayout) findViewById(R.id.ll_service_request_detail);

		fullProfileLayout = (LinearLayout) findViewById(R.id.ll_see_fullprofile);
		fullProfileText = (TextView) findViewById(R.id.tv_see_fullprofile);
		tripPlanText = (TextView) findViewById(R.id.tv_trip_plan);

		goingToLeftText = (TextView) findViewById(R.id.tv_goingto_detailleft);
		goingToRightText = (TextView) findViewById(R.id.tv_goingto_detailright);

		arrivalLeftText = (TextView) findViewById(R.id.tv_arrivaltime_detailleft);
		arrivalRightText = (TextView) findViewById(R.id.tv_arrivaltime_detailright);
		stayLeftText = (TextView) findViewById(R.id.tv_staytime_detailleft);
		stayRightText = (TextView) findViewById(R.id.tv_staytime_detailright);

		guestLeftText = (TextView) findViewById(R.id.tv_guest_detailleft);
		guestRightText = (TextView) findViewById(R.id.tv_guest_detailright);
		messageLeftText = (TextView) findViewById(R.id.tv_message_detailleft);
		messageRightText = (TextView) findViewById(R.id.tv_message_detailright);

		reviewDetailText = (TextView) findViewById(R.id.tv_review_detail);

		readMoreReviewLayout = (LinearLayout) findViewById(R.id.ll_readmore_review);
		readMoreReviewText = (TextView) findViewById(R.id.tv_readmore_review);

		emailText = (TextView) findViewById(R.id.tv_email_text);

		reviewListView = (ListView) findViewById(R.id.lv_review_list);
		noReviewsNotice = (TextView) findViewById(R.id.tv_notices_reviews);

		bottomChatLayout = (LinearLayout) findViewById(R.id.ll_bottom_chat);

		bottomInviteLayout = (LinearLayout) findViewById(R.id.ll_bottom_invite);
		// The invite bar starts hidden; the invite action itself is the separate lt_bottom_invite
		// view.
		bottomInviteLayout.setVisibility(View.GONE);
		bottomAddLayout = (LinearLayout) findViewById(R.id.ll_bottom_add);
		bottomAddIcon = (ImageView) findViewById(R.id.iv_bottom_add);
		// The icon is disabled, but setFavoriteLoading toggles only its visibility and the enabled
		// state of bottomAddLayout.
		bottomAddIcon.setEnabled(false);
		bottomInviteButton = (LinearLayout) findViewById(R.id.lt_bottom_invite);
		reviewTitleLayout = (LinearLayout) findViewById(R.id.ll_review_title);
		reviewListContainer = findViewById(R.id.in_review_list);

		// Uses the current session account and shows no edit control; bindTravelerProfile and
		// loadCachedProfile later fill the adapter with the trip owner's avatar.
		avatarView = new ProfilePhotosController(SessionManager.getCurrentAccount(), findViewById(R.id.viewAvatar));
		avatarView.setEditVisible(false);
		avatarView.setAdapter(getProfileImagesAdapter());
		connectionStateView = (ControlConnectionState) findViewById(R.id.pnlStates);
		favoriteProgress = (ProgressBar)findViewById(R.id.progressFavorite);
	}

	private void bindClickListeners() {
		// Called at the end of bindTravelerProfile, so these buttons respond only after a live
		// trip is bound; a second bind just sets the same listeners again.
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		fullProfileLayout.setOnClickListener(this);
		readMoreReviewLayout.setOnClickListener(this);
		bottomChatLayout.setOnClickListener(this);
		bottomInviteButton.setOnClickListener(this);
		bottomAddLayout.setOnClickListener(this);
		connectionStateView.setListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Counterpart of the listener added in onResume, removed here through getUserExtras.
		getUserExtras().removeListener(friendListener);

		connectionStateView.disconnect();
	}

	private void requestTravelerProfile() {
		// The action name feeds the signature, the action parameter and the cache key.
		String action = "TravelerProfileInfo";
		String signature = DisplayFormatter.buildSignature(getProfile(), action);

		final RequestParams httpParams = new RequestParams();
		httpParams.put("BundleID", My.Application.getAppId());
		// The session parameter is added only when a non-empty session id exists.
		if (AppUtils.getSessionId(ActivityHostToTravelerDetail.this) != null && !"".equals(AppUtils.getSessionId(ActivityHostToTravelerDetail.this)))
			httpParams.put("session", AppUtils.getSessionId(ActivityHostToTravelerDetail.this));
		HttpClientManager.getInstance().addCommonParams(httpParams);

		// The cache key is the action plus travelId, so each trip is cached apart; for travelId
		// "42" the key is "TravelerProfileInfo42".
		HttpClientManager
				.url(AppUtils.getApiBaseUrl())
				.tag(this)
				.params("signature", signature).params("action", action)
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("TravelId", travelId).params("hostPageNum", String.valueOf(1))
				.cacheMode(RequestMode.FIRST_CACHE_THEN_REQUEST).cacheKey(action + travelId)
				.execute(new JsonCallback<TravelProfileBean>(TravelProfileBean.class) {

					@Override
					public void onResponse(boolean cached, TravelProfileBean profile, Request request, Response response) {
						// A null response changes nothing and leaves loginDialog showing. A
						// successful reply with entries binds the first one and caches it, while
						// an empty or missing list only dismisses the dialog. A failed reply
						// dismisses it and shows a connection toast.
						if (response != null) {
							if (response.isSuccessful()) {
								if (profile != null && profile.list != null && !profile.list.isEmpty()) {
									travelProfiles = profile.list;
									// Shows only the first entry.
									travelProfile = travelProfiles.get(0);
									bindTravelerProfile();

									loginDialog.dismiss();

									// Caching runs after the views are bound, so a failure while
									// storing cannot stop the screen from showing the data.
									cacheTravelProfile(profile);
								} else {
									loginDialog.dismiss();
								}
							} else {
								loginDialog.dismiss();
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				});
	}

	// Cache server result
	private void cacheTravelProfile(TravelProfileBean json) {
		// Cache server list
		if (json != null && travelId != null && !"".equals(travelId)) {
			// Runs only with a reply and a non-empty travelId; the bean is turned into a string
			// and stored under travelId, the same key loadCachedProfile reads through getTravel.
			String travelJSON = ResponseHelpter.optObject(json);
			if (LocalDataStore.removeTravel(ProgramHelper.getAppContext(), travelId))
				LocalDataStore.updateTravel(ProgramHelper.getAppContext(), travelId, travelJSON);
			else
				LocalDataStore.deleteTravel(ProgramHelper.getAppContext(), travelJSON);
		}
	}

	private void bindTravelerProfile() {
		// Both ids take the trip owner's id; travelUserId is later sent with the host-list request
		// and in the invite intent.
		travelUserId = travelProfile.user_id;
		hosterUserId = travelProfile.user_id;

		DisplayFormatter.setStarBadge(trustIcon, travelProfile.user_is_vip, travelProfile.user_auth_flag);

		ShareParams shareParams = new ShareParams();
		shareParams.setName(travelProfile.user_show_hide);
		shareParams.setType(travelProfile.user_restrictions);
		shareParams.setId(travelProfile.user_profiletype);
		shareParams.setTitle(travelProfile.user_susp);
		shareParams.setDescription(travelProfile.user_suspsrv);

		// Only a non-empty avatar URL replaces the adapter contents, and then with a single image;
		// otherwise the header keeps its previous avatars.
		String url = travelProfile.user_avartar_url;
		if (url != null && !"".equals(url)) {
			List<ImageInfo> avartars = new ArrayList<ImageInfo>();
			avartars.add(new ImageInfo(url, 0, 0, 0));
			profileImagesAdapter.setEditMode(false);
			profileImagesAdapter.setAvatars(avartars);
		}

		// Nation text and nation flag icon
		if (travelProfile.user_show_hide.equals("0")) {
			// Bit 0x01 of the restrictions or bit 0x80 of the profile type forces the default
			// flag. An empty restrictions value becomes -1, whose low bit is set, so it also gives
			// the default flag; "2" with profile type "0" loads the real flag.
			final int type = ((travelProfile.user_restrictions != null && !"".equals(travelProfile.user_restrictions)) ? Integer
					.parseInt(travelProfile.user_restrictions) : -1);
			// user_profiletype is parsed without a guard, so it must hold a decimal integer
			// whenever user_show_hide is "0"; user_show_hide itself must be non-null.
			final int profileType = Integer.parseInt(travelProfile.user_profiletype);
			if ((type & 0x01) != 0 || (profileType & 0x80) != 0)
				nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
			else
				loadCountryFlag(travelProfile.user_country);
		} else {
			nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
		}

		// A custom wallpaper path takes precedence but still shows background 0; otherwise
		// wallpaper_id picks a built-in background, and with neither, background 0 is used.
		if (travelProfile.wallpaper_path != null && !StringHelper.isEmpty(travelProfile.wallpaper_path)) {
			avatarView.setBackgroundValue(0);
			avatarView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		} else if (travelProfile.wallpaper_id != null && !"".equals(travelProfile.wallpaper_id)) {
			// wallpaper_id is passed as text to setBackgroundValue and must also parse as an
			// integer for getDrawableRes.
			avatarView.setBackgroundValue(travelProfile.wallpaper_id);
			avatarView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(Integer.parseInt(travelProfile.wallpaper_id)));
		} else {
			avatarView.setBackgroundValue(0);
			avatarView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
		}

		// Name text
		DisplayFormatter.setFilteredText(travelProfile.user_first_name, nameRightText);

		// Speak languages
		languageRightText.setText(DisplayFormatter.getUserNamesText(travelProfile.fluent_lang));

		// Local time text
		DateFormatter.setLocalTimeText(travelProfile.user_timeoffset, travelProfile.user_time_zone, localTimeRightText);

		// Last online text
		lastOnlineRightText.setText(DateFormatter.formatLastOnline(travelProfile.user_last_online));

		// Verification status
		DisplayFormatter.setVerificationStatus(travelProfile.user_auth_flag, emailText, emailIcon);

		// Services
		DisplayFormatter.showGrayRoleIcons(serviceRequestLayout, travelProfile.service);

		// Going country and city
		DisplayFormatter.setCityText(travelProfile.going_to_country, travelProfile.going_to_city, goingToRightText);

		// Arrival date and time
		if (travelProfile.arrival_date != null && !"".equals(travelProfile.arrival_date)) {
			// The date is formatted with the viewer's profile settings; a null or empty result
			// falls back to the "not sure" text, as does a missing date.
			String formattedDate = DateFormatter.formatDate(getProfile(), travelProfile.arrival_date);
			if (formattedDate != null && !"".equals(formattedDate))
				arrivalRightText.setText(formattedDate);
			else
				arrivalRightText.setText(ProgramHelper.getString(R.string.no_sure));
		} else {
			arrivalRightText.setText(ProgramHelper.getString(R.string.no_sure));
		}

		// Stay nights
		String length = DateFormatter.calculateNights(travelProfile.departure_date, travelProfile.arrival_date);
		// stayNights changes only when a length comes back, so an empty result keeps the value
		// from an earlier bind; the text must parse as an integer.
		if (length != null && !"".equals(length))
			stayNights = Integer.parseInt(length);
		if (length != null && !"".equals(length)) {
			// "1" gets the singular unit, a negative count such as "-2" gets the "not sure" text
			// appended, and any other count such as "3" gets the plural unit.
			if (length.equals("1"))
				stayRightText.setText(length + ProgramHelper.getString(R.string.night));
			else {
				if (stayNights < 0)
					stayRightText.setText(length + ProgramHelper.getString(R.string.no_sure));
				else
					stayRightText.setText(length + ProgramHelper.getString(R.string.nights));
			}
		} else {
			stayRightText.setText(ProgramHelper.getString(R.string.no_sure));
		}

		// Reviews
		if (travelProfile.reviews != null) {
			// When reviews is null, none of the review views change. An empty list hides the
			// title, the list and the read-more row, but noReviewsNotice is left as it was.
			final List<TravelProfileBean.TravelProfile.TravelReview> hostTravelReviews = travelProfile.reviews;

			if (hostTravelReviews == null || hostTravelReviews.isEmpty()) {
				readMoreReviewLayout.setVisibility(View.GONE);
				reviewTitleLayout.setVisibility(View.GONE);
				reviewListContainer.setVisibility(View.GONE);
			} else {
				noReviewsNotice.setVisibility(View.GONE);
				reviewListView.setVisibility(View.VISIBLE);
				// With more than two reviews, the first two are shown; two or fewer are shown as
				// they are. reviews is refilled, so the live answer replaces the cached one.
				reviews.clear();
				if (hostTravelReviews.size() > 2) {
					reviews.add(hostTravelReviews.get(0));
					reviews.add(hostTravelReviews.get(1));
				} else {
					reviews.addAll(hostTravelReviews);
				}
				// The adapter keeps the reviews field itself, so a later refill of that list is
				// what the next adapter shows.
				ReviewListAdapter<TravelReview> reviewlistAdp = new ReviewListAdapter<TravelReview>(reviews);
				reviewListView.setAdapter(reviewlistAdp);
				reviewlistAdp.notifyDataSetChanged();
				// The list sits inside detailScrollView, so its height is fixed to the sum of its
				// rows after the adapter is set.
				fitListViewHeight(reviewListView);
				readMoreReviewLayout.setVisibility(View.VISIBLE);
				reviewTitleLayout.setVisibility(View.VISIBLE);
				reviewListContainer.setVisibility(View.VISIBLE);
			}
		}

		// Traveling guest number
		if (travelProfile.guest_count == null || "".equals(travelProfile.guest_count) || "0".equals(travelProfile.guest_count))
			guestRightText.setText(ProgramHelper.getString(R.string.no_sure));
		else
			guestRightText.setText(travelProfile.guest_count);

		// Traveling plan
		messageRightText.setText(travelProfile.message);
		// Returning false leaves the long press unconsumed, so the view's own long-press handling
		// still runs after ChatStarter is created for the message text.
		messageRightText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				new ChatStarter(ActivityHostToTravelerDetail.this, getProfile(), messageRightText, false);
				return false;
			}
		});

		// Scrolls back to the top after new content may have changed the layout height, then
		// enables the buttons now that travelProfile is set.
		detailScrollView.smoothScrollTo(0, 0);
		bindClickListeners();
	}

	private void loadCachedProfile() {
		// Offline source for the same screen. Nothing happens when no copy is stored under
		// travelId, and the caller dismisses loginDialog either way.
		TravelProfile profile = LocalDataStore.getTravel(ProgramHelper.getAppContext(), travelId);
		if (profile != null) {
			// Unlike the live path, this requests the host list at once when the profile is
			// complete; a successful reply reaches uiHandler, which opens the chooser if the list
			// has entries.
			travelUserId = profile.getUserId();
			hosterUserId = profile.getUserId();
			// Get host list JSON
			if (DisplayFormatter.isProfileComplete())
				requestChooseHostList();

			ShareParams shareParams = new ShareParams();
			shareParams.setName(profile.getUserShowHide());
			shareParams.setType(profile.getUserRestrictions());
			shareParams.setId(profile.getUserProfileType());
			shareParams.setTitle(profile.getUserSusp());
			shareParams.setDescription(profile.getUserSuspsrv());

			String url = profile.getUserAvatarUrl();
			if (url != null && !"".equals(url)) {
				List<ImageInfo> avartars = new ArrayList<ImageInfo>();
				avartars.add(new ImageInfo(url, 0, 0, 0));
				profileImagesAdapter.setEditMode(false);
				profileImagesAdapter.setAvatars(avartars);
			}

			// Nation text and nation flag icon
			if (profile.getUserShowHide().equals("0")) {
				// Same flag rule as the live path: an empty restrictions value parses to -1 and
				// shows the default flag, and the profile type must be a decimal integer.
				int type = ((profile.getUserRestrictions() != null && !"".equals(profile.getUserRestrictions())) ? Integer
						.parseInt(profile.getUserRestrictions()) : -1);
				int profileType = Integer.parseInt(profile.getUserProfileType());
				if ((type & 0x01) != 0 || (profileType & 0x80) != 0)
					nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
				else
					loadCountryFlag(profile.getUserCountry());
			} else {
				nationFlagIcon.setImageResource(R.drawable.ic_flag_default);
			}

			// The cached path checks for an empty path with equals rather than
			// StringHelper.isEmpty. It also sets idIcon and emailIcon from the stored auth and
			// email flags instead of calling setVerificationStatus.
			if (profile.getWallpaperPath() != null && !"".equals(profile.getWallpaperPath())) {
				avatarView.setBackgroundValue(0);
				avatarView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
			} else if (profile.getWallpaperId() != null && !"".equals(profile.getWallpaperId())) {
				avatarView.setBackgroundValue(profile.getWallpaperId());
				avatarView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(Integer.parseInt(profile.getWallpaperId())));
			} else {
				avatarView.setBackgroundValue(0);
				avatarView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
			}

			// Name text
			DisplayFormatter.setFilteredText(profile.getUserFirstName(), nameRightText);

			// Speak languages
			languageRightText.setText(DisplayFormatter.getUserNamesText(profile.getFluentLang()));

			// Local time text
			DateFormatter.setLocalTimeText(profile.getUserTimeOffset(), profile.getUserTimeZone(), localTimeRightText);

			// Last online text
			lastOnlineRightText.setText(DateFormatter.formatLastOnline(profile.getUserLastOnline()));

			// Verification status
			if ("1".equals(profile.getUserAuthFlag()))
				idIcon.setSelected(true);
			else
				idIcon.setSelected(false);

			// Verification status
			if ("1".equals(profile.getUserEmailFlag()))
				emailIcon.setSelected(true);
			else
				emailIcon.setSelected(false);

			// Services
			DisplayFormatter.showGrayRoleIcons(serviceRequestLayout, profile.getService());

			// Going country and city
			DisplayFormatter.setCityText(profile.getGoingToCountry(), profile.getGoingToCity(), goingToRightText);

			// Arrival date and time
			if (profile.getArrivalDate() != null && !"".equals(profile.getArrivalDate())) {
				// As in the live path, a missing date or an empty formatted result shows the "not
				// sure" text.
				String formattedDate = DateFormatter.formatDate(getProfile(), profile.getArrivalDate());
				if (formattedDate != null && !"".equals(formattedDate))
					arrivalRightText.setText(formattedDate);
				else
					arrivalRightText.setText(ProgramHelper.getString(R.string.no_sure));
			} else {
				arrivalRightText.setText(ProgramHelper.getString(R.string.no_sure));
			}

			// Stay nights
			String length = DateFormatter.calculateNights(profile.getDepartureDate(), profile.getArrivalDate());
			// Shares stayNights with the live path; the same "1", negative and plural rules apply
			// below.
			if (length != null && !"".equals(length))
				stayNights = Integer.parseInt(length);
			if (length != null && !"".equals(length)) {
				if (length.equals("1"))
					stayRightText.setText(length + ProgramHelper.getString(R.string.night));
				else {
					if (stayNights < 0)
						stayRightText.setText(length + ProgramHelper.getString(R.string.no_sure));
					else
						stayRightText.setText(length + ProgramHelper.getString(R.string.nights));
				}
			} else {
				stayRightText.setText(ProgramHelper.getString(R.string.no_sure));
			}

			// Reviews
			final List<UserReview> travelRevies = new ArrayList<UserReview>();
			// Cached reviews go into a local list, so the shared reviews field used by the live
			// path is not touched here.
			if (profile.getReviews() != null) {
				List<UserReview> travelReviews = profile.getReviews();
				if (travelReviews == null || travelReviews.isEmpty()) {
					readMoreReviewLayout.setVisibility(View.GONE);
					reviewTitleLayout.setVisibility(View.GONE);
					reviewListContainer.setVisibility(View.GONE);
				} else {
					noReviewsNotice.setVisibility(View.GONE);
					reviewListView.setVisibility(View.VISIBLE);
					if (travelReviews.size() > 2) {
						travelRevies.add(travelReviews.get(0));
						travelRevies.add(travelReviews.get(1));
					} else {
						travelRevies.addAll(travelReviews);
					}
					// Typed for UserReview, so getView takes its second branch for these rows.
					ReviewListAdapter<UserReview> reviewlistAdp = new ReviewListAdapter<UserReview>(travelRevies);
					reviewListView.setAdapter(reviewlistAdp);
					reviewlistAdp.notifyDataSetChanged();
					fitListViewHeight(reviewListView);
					readMoreReviewLayout.setVisibility(View.VISIBLE);
					reviewTitleLayout.setVisibility(View.VISIBLE);
					reviewListContainer.setVisibility(View.VISIBLE);
				}
			}

			// Traveling guest number
			if (profile.getGuestCount() == null || "".equals(profile.getGuestCount()) || "0".equals(profile.getGuestCount()))
				guestRightText.setText(ProgramHelper.getString(R.string.no_sure));
			else
				guestRightText.setText(profile.getGuestCount());

			// No long-press listener is set on the message here, and bindClickListeners is not
			// called on this path.
			messageRightText.setText(profile.getMessage());

			detailScrollView.smoothScrollTo(0, 0);
		}
	}

	private void updateFriendIcon() {
		// Order 0 or 1 shows the friend icon; any other order, for example 3, or a null state
		// shows the no-friend icon.
		if (friendState != null && !"".equals(friendState)) {
			if (friendState.getOrder() == 0 || friendState.getOrder() == 1) {
				bottomAddIcon.setImageResource(R.drawable.ic_bottom_friend);
			} else {
				bottomAddIcon.setImageResource(R.drawable.ic_bottom_nofriend);
			}
		} else {
			bottomAddIcon.setImageResource(R.drawable.ic_bottom_nofriend);
		}
	}

	public void loadCountryFlag(String userCountry) {
		// An unknown country code leaves both the nation text and the flag as they were.
		CountryEntry entry = getProfile().getGeoService().getLanguageItem(userCountry);
		if (entry != null) {
			flagLoader = new CountryItem(getProfile(), entry);
			final AvatarIconListener listener = new AvatarIconListener() {
				@Override
				public void onLoaded(final BitmapDrawable drawable) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (nationFlagIcon.getTag() != null && flagLoader.getCode().equals(nationFlagIcon.getTag())) {
								nationFlagIcon.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				}
			};
			// The tag is set before the listener is added and before the cached image is posted.
			// Both callbacks compare against it, so a later call for another country changes the
			// tag and older callbacks no longer draw.
			nationFlagIcon.setTag(flagLoader.getCode());// Judge flag is correct
			// or not
			flagLoader.addListener(listener);
			nationRightText.setText(entry.getName());

			// Even a cached flag is applied through uiHandler, after the tag check, rather than
			// set directly.
			final BitmapDrawable cached = flagLoader.getFlag();
			if (cached != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (nationFlagIcon.getTag() != null && flagLoader.getCode().equals(nationFlagIcon.getTag())) {
							nationFlagIcon.setImageBitmap(cached.getBitmap());
						}
					}
				});
			}
		}
	}

	/* Get host list request */
	private void requestChooseHostList() {
		// Sent only when canProceed(true) returns false, the same gate the buttons use.
		if (!ProgramHelper.getProgramController().canProceed(true)) {
			String action = "ChooseHostProfle";
			String signature = DisplayFormatter.buildSignature(getProfile(), action);

			final RequestParams httpParams = new RequestParams();
			httpParams.put("BundleID", My.Application.getAppId());
			if (AppUtils.getSessionId(ActivityHostToTravelerDetail.this) != null && !"".equals(AppUtils.getSessionId(ActivityHostToTravelerDetail.this)))
				httpParams.put("session", AppUtils.getSessionId(ActivityHostToTravelerDetail.this));
			HttpClientManager.getInstance().addCommonParams(httpParams);

			// The cache key is the fixed "MyHostList", so entries for different trips share it;
			// DEFAULT mode is used instead of cache-first.
			HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).params("signature", signature)
					.params("action", "ChooseHostProfle").params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
					.params("UserId", DisplayFormatter.getUserId(getProfile())).params("TravelUserId", travelUserId)
					.params("TravelId", travelId).params("hostPageNum", String.valueOf(1)).params("Tag", "Android")
					.cacheMode(RequestMode.DEFAULT).cacheKey("MyHostList")
					.execute(new JsonCallback<ChooseHostProfle>(ChooseHostProfle.class) {

						@Override
						public void onResponse(boolean cached, ChooseHostProfle profile, Request request, Response response) {
							// Only a successful, non-null reply posts MSG_LIST, and that message
							// is the only place loadingDialog is dismissed.
							if (response != null && response.isSuccessful() && profile != null && profile.list != null) {
								ArrayList<ChooseHost> list = profile.list;
								// chooseHostList and the derived spinner lists are filled before
								// the message is sent, so the dialog sees complete data.
								chooseHostList = list;
								buildCountryCityList();

								// arg1 carries the message kind, MSG_LIST here, which uiHandler needs
								// to show the chooser. Sending through uiHandler
								// moves the dialog onto the main thread.
								Message message = new Message();
								message.arg1 = MSG_LIST;
								uiHandler.sendMessage(message);
							}
						}
					});
		}
	}

	private void showHostChooserDialog() {
		// Builds the chooser dialog from layout_show_request_dialog; tapping outside the dialog or
		// going back cancels it.
		DialogExtended view = new DialogExtended(this, R.style.MyDialogTheme);
		View faceloginView = LayoutInflater.from(this).inflate(R.layout.layout_show_request_dialog, null);
		view.setContentView(faceloginView);

		TextView tvinvite = (TextView) faceloginView.findViewById(R.id.tv_invite);
		RelativeLayout rlAddPlan = (RelativeLayout) faceloginView.findViewById(R.id.add_new_plan);
		ImageView ivSpinner = (ImageView) faceloginView.findViewById(R.id.iv_spinner_down);
		tvinvite.setText(ProgramHelper.getString(R.string.choose_your_hosting));
		Spinner spinner = (Spinner) faceloginView.findViewById(R.id.dialog_sp);
		Button btnCancel = (Button) faceloginView.findViewById(R.id.btn_dialog_cancel);
		Button btnOK = (Button) faceloginView.findViewById(R.id.btn_dialog_ok);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutparams = view.getWindow().getAttributes();
		// Width is the display width minus 80 raw pixels, not dp; on a 1080-pixel display the
		// dialog is 1000 pixels wide.
		layoutparams.width = display.getWidth() - 80;
		view.getWindow().setAttributes(layoutparams);
		view.setCancelable(true);
		view.setCanceledOnTouchOutside(true);
		final DialogContainer dialog = new DialogContainer(view);
		// The adapter reads countryCityList when rows are drawn, so it reflects the list built by
		// the latest buildCountryCityList.
		spinner.setAdapter(new HostSpinnerAdapter());
		dialog.show();

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The index is stored, but the chosen host comes from countryCityHosts, because
				// rows for unresolved countries are skipped and positions differ from
				// chooseHostList.
				selectedHostIndex = position;
				// Maps the spinner position onto the host that buildCountryCityList added for
				// that row.
				selectedHost = countryCityHosts.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				inviteIntent = new Intent();
				Bundle bundle = new Bundle();
				// With no row chosen, no "info" bundle is attached; hostId is sent as it stands.
				if (selectedHost != null) {
					bundle.putParcelable("info", selectedHost);
					inviteIntent.putExtras(bundle);
				}
				inviteIntent.putExtra("hostid", hostId);
				inviteIntent.putExtra("travel_id", travelId);
				inviteIntent.putExtra("traveluserid", travelUserId);
				inviteIntent.putExtra("tag", tag);
				inviteIntent.setClass(ActivityHostToTravelerDetail.this, ActivityInviteWithAccommodation.class);
				startActivity(inviteIntent);

				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		rlAddPlan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Add-plan always uses the last entry, which buildCountryCityList leaves out of
				// the spinner. Unlike OK, it passes no tag extra, and it does nothing when the
				// list is empty.
				if (chooseHostList != null && chooseHostList.size() > 0) {
					selectedHost = chooseHostList.get(chooseHostList.size() - 1);
					inviteIntent = new Intent();
					Bundle bundle = new Bundle();
					if (selectedHost != null) {
						bundle.putParcelable("info", selectedHost);
						inviteIntent.putExtras(bundle);
					}
					inviteIntent.putExtra("hostid", hostId);
					inviteIntent.putExtra("travel_id", travelId);
					inviteIntent.putExtra("traveluserid", travelUserId);
					inviteIntent.setClass(ActivityHostToTravelerDetail.this, ActivityInviteWithAccommodation.class);
					startActivity(inviteIntent);

					dialog.dismiss();
				}
			}
		});
	}

	private void buildCountryCityList() {
		// Both lists are rebuilt on every call and stay paired by index: row i of countryCityList
		// belongs to host i of countryCityHosts.
		countryCityList = new ArrayList<String>();
		countryCityHosts = new ArrayList<ChooseHost>();
		if (chooseHostList.size() > 0 && chooseHostList != null) {
			// The loop stops before the last entry. With four hosts, only indexes 0 to 2 can
			// become rows and index 3 is left for add-plan; with one host, the spinner is empty.
			for (int i = 0; i < chooseHostList.size() - 1; i++) {
				String goingCountryCode = chooseHostList.get(i).going_to_country;
				String goingCityCode = chooseHostList.get(i).going_to_city;

				CountryEntry entry = getProfile().getGeoService().getLanguageItem(goingCountryCode);
				// Entries whose country code does not resolve are skipped; countryCityHosts keeps
				// the host behind each spinner row.
				if (entry != null) {
					String countyName = entry.getName();
					// The label joins the resolved country name with the raw city code through
					// formatNameWithSuffix.
					countryCityList.add(DisplayFormatter.formatNameWithSuffix(countyName, goingCityCode));
					countryCityHosts.add(chooseHostList.get(i));
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		// Dispatches on the view id. Most actions need canProceed(true) to be false and
		// promptCompleteProfile to return false; back and full-profile do not check canProceed.
		switch (arg0.getId()) {
			case R.id.iv_back_detail_trvaler:
				finish();
				break;
			case R.id.iv_more_detail_trvaler:
				if (!ProgramHelper.getProgramController().canProceed(true)) {
					if (!ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
						showReportPopup(moreButton);
					}
				}
				break;
			case R.id.ll_see_fullprofile:
				// Offline, the full profile opens only if clearUser succeeds for this user;
				// otherwise a toast explains it and the switch ends.
				if (userId != null && ProgramHelper.getProgramController().isOfflineMode()) {
					if (!LocalDataStore.clearUser(ProgramHelper.getAppContext(), userId)) {
						Toast.makeText(this, ProgramHelper.getString(R.string.feature_is_not_available_in_offline_mode), Toast.LENGTH_LONG)
								.show();
						break;
					}
				}

				if (!ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
					Intent intent = new Intent(this, ActivityProfileFromAvartar.class);
					intent.putExtra("user_id", userId);
					intent.putExtra("travel_id", travelId);
					// The cached profile goes along as text under "User" when one is known.
					if (profile != null) {
						intent.putExtra("User", profile.toString());
					}
					startActivity(intent);
				}
				break;
			case R.id.ll_readmore_review:
				if (!ProgramHelper.getProgramController().canProceed(true)) {
					if (!ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
						Intent reviewIntent = new Intent(this, ActivityMoreReviews.class);
						reviewIntent.putExtra("user_id", userId);
						reviewIntent.putExtra("tag", "1");
						startActivity(reviewIntent);
					}
				}
				break;
			case R.id.ll_bottom_chat:
				if (!ProgramHelper.getProgramController().canProceed(true)) {
					if (!ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
						// travelProfile is set here because this listener is attached only by
						// bindTravelerProfile. A null visibility flag still allows chat, "0"
						// allows it, and any other value shows the user-missing toast.
						if (travelProfile.user_id != null && !"".equals(travelProfile.user_id)) {
							if (travelProfile.user_show_hide != null) {
								if ("0".equals(travelProfile.user_show_hide)) {
									AnalyticsTracker.logEvent("Chat From Travel");
									ChatStarter.startChat(this, travelProfile.user_id, getProfile());
								}else{
									Toast.makeText(this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								AnalyticsTracker.logEvent("Chat From Travel");
								ChatStarter.startChat(this, travelProfile.user_id, getProfile());
							}
						} else {
							Toast.makeText(this, ProgramHelper.getString(R.string.user_not_exsit), Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case R.id.ll_bottom_add:// Favorite
				if (!ProgramHelper.getProgramController().canProceed(true)) {
					if (!ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
						// The spinner goes up first; if the account or profile is missing, or the
						// profile is a system id, no branch runs and the spinner stays.
						setFavoriteLoading(true);

						// Friend state is re-read, and a profile from the local repository
						// replaces the current one when found.
						friendState = relationDao.getExact(DisplayFormatter.getUserId(getProfile()), userId, 1);
						final ProfileDetails account = getAccountInfo();
						ProfileView p = getUserDetails().getUserRepository().getUser(userId);
						if (p != null)
							profile = p;

						if (account != null && profile != null && !AboutTexts.isSystemId(profile.getUserId())) {
							// No relation or order 3 means "add": the request is sent, chat reload
							// is flagged and the success dialog shows. The spinner clears when
							// friendListener reports the new state.
							if (friendState == null || friendState.getOrder() == 3) {
								AnalyticsTracker.logEvent("Add Favourate From Travel");
								getUserExtras().sendAccount(account.getUserId(), profile);
								ChatSettings settings = getProfile().getLocation();
								if (settings != null)
									settings.setNeedReloadChat(true);
								showAddFriendSuccess();
							} else {
								// Order 0 or 1 means "remove", which needs confirmation; a new
								// dialog is built only when none is pending, otherwise the icon is
								// just restored.
								if (friendState.getOrder() == 0 || friendState.getOrder() == 1) {
									if (favoriteDialog == null) {
										favoriteDialog = Dialogs
												.create(ActivityHostToTravelerDetail.this,
														null,
														String.format(ProgramHelper.getString(R.string.ask_remove_from_favorites),
																AliasEntry.resolveAlias(profile, getProfile())),
														ProgramHelper.getString(R.string.yes),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																// Marks the Yes choice so the dismiss listener can
																// tell it from No or a cancel.
																favoriteDialog.setResult(true);
																getUserExtras().removeEntry(account.getUserId(), profile.getUserId());
																ChatSettings settings = getProfile().getLocation();
																if (settings != null)
																	settings.setNeedReloadChat(true);
															}
														}, null, null, ProgramHelper.getString(R.string.no), null);
										favoriteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												// A null result means the dialog closed without Yes,
												// so the old state is reapplied. For order 0 this
												// restores the friend icon; for order 1,
												// updateFriendState keeps the spinner showing.
												if (favoriteDialog.getResult() == null)
													onFriendStateChanged(friendState);
												favoriteDialog = null;
											}
										});
									} else {
										onFriendStateChanged(friendState);
									}
								} else {
									// Any other non-null order goes straight to updateFriendState,
									// which leaves the spinner shown for every order except 0.
									onFriendStateChanged(friendState);
								}
							}
						}
					}
				}
				break;
			case R.id.lt_bottom_invite:
				if (!ProgramHelper.getProgramController().canProceed(true)) {
					// The event is logged before the completion prompt, so it counts taps that go
					// no further.
					AnalyticsTracker.logEvent("Invitation");
					if (!ProfileCompletionDialogs.promptCompleteProfile(this, getProfile(), 3)) {
						// Invitations are refused when getRelationState returns 2.
						if (!isInviteBlocked(userId)) {
							// The request starts only when checkInviteAllowed returns false and
							// the profile is complete; loadingDialog then waits for MSG_LIST.
							if (!PermissionChecker.checkInviteAllowed(travelProfile.user_restrictions, travelProfile.user_auth_flag, this)
									&& DisplayFormatter.isProfileComplete()) {
								loadingDialog = AppUtils.showProgressDialog(this);
								requestChooseHostList();
							}
						} else
							Toast.makeText(ProgramHelper.getAppContext(), ProgramHelper.getString(R.string.unable_invite_request),
									Toast.LENGTH_SHORT).show();

					}
				}
				break;
		}
	}

	/**
	 * While loading, the progress bar replaces the icon and the layout is disabled, so repeated
	 * taps are ignored until updateFriendState clears it.
	 */
	private void setFavoriteLoading(boolean isLoading){
		if(isLoading){
			favoriteProgress.setVisibility(View.VISIBLE);
			bottomAddIcon.setVisibility(View.GONE);
			bottomAddLayout.setEnabled(false);
		}else{
			favoriteProgress.setVisibility(View.GONE);
			bottomAddIcon.setVisibility(View.VISIBLE);
			bottomAddLayout.setEnabled(true);
		}
	}

	private void onFriendStateChanged(UserSettings relation) {
		// Updates arriving before a profile is known are dropped.
		if (profile != null)
			updateFriendState(relation);
	}

	/** 更新好友状态 */
	public void updateFriendState(UserSettings friendState) {
		// Here only order 0 counts as friend; every other non-null order keeps the spinner, unlike
		// updateFriendIcon, where order 1 also shows the friend icon.
		if (bottomAddIcon != null) {
			if (friendState == null) {
				bottomAddIcon.setImageResource(R.drawable.ic_bottom_nofriend);
				setFavoriteLoading(false);
			} else if (friendState.getOrder() == 0) {
				bottomAddIcon.setImageResource(R.drawable.ic_bottom_friend);
				setFavoriteLoading(false);
			} else {
				setFavoriteLoading(true);
			}
		}
	}

	private void showAddFriendSuccess() {
		// Plain confirmation with a single OK button that closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.success_add_friend);
		builder.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showReportPopup(View view) {
		View contentView = View.inflate(ProgramHelper.getAppContext(), R.layout.pop_report, null);
		// The popup is 140 by 75 dp, converted with the activity context for the width and the
		// application context for the height.
		reportPopup = new PopupWindow(contentView, DisplayUtils.dpToPx(this, 140), DisplayUtils.dpToPx(ProgramHelper.getAppContext(), 75));
		// An empty drawable gives the popup a background without drawing anything; with focusable
		// and outside-touchable set, a touch outside closes it.
		reportPopup.setBackgroundDrawable(new BitmapDrawable());
		reportPopup.setFocusable(true);
		reportPopup.setOutsideTouchable(true);
		int yOffset = 11;
		int xOffset = 11;
		// Dropped below the anchor, shifted 11 dp right and 11 dp down.
		reportPopup.showAsDropDown(view, DisplayUtils.dpToPx(ProgramHelper.getAppContext(), xOffset),
				DisplayUtils.dpToPx(ProgramHelper.getAppContext(), yOffset));
		TextView tvReport = (TextView) contentView.findViewById(R.id.tv_report);
		TextView tvReview = (TextView) contentView.findViewById(R.id.tv_review);
		tvReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ProfileCompletionDialogs.promptCompleteProfile(ActivityHostToTravelerDetail.this, getProfile(), 3))
					if (!PermissionChecker.checkPublishAllowed()) {
						Intent intent = new Intent(ActivityHostToTravelerDetail.this, ActivityWriteReviews.class);
						intent.putExtra("tag", "1");
						intent.putExtra("by_user_id", travelProfile.user_id);
						startActivity(intent);
						reportPopup.dismiss();
					}
			}
		});
		tvReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The report carries the trip owner's id and gender; user_gender must parse as an
				// integer, and "FCR" is passed as it stands.
				String targetUserId = travelProfile.user_id;
				int userGender = Integer.parseInt(travelProfile.user_gender);
				StartReportDialog
						.newUserReportDialog(ActivityHostToTravelerDetail.this.getProfile(), "FCR",targetUserId, userGender)
						.show(ActivityHostToTravelerDetail.this.getSupportFragmentManager(),"StartReportDialog");

			}
		});
	}

	public static void fitListViewHeight(ListView lv) {
		// Sizes a ListView to show every row at full height, so it does not scroll inside
		// detailScrollView; it returns early without an adapter.
		ListAdapter listAdapter = lv.getAdapter();
		if (lv == null || listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is built fresh with a null convertView and measured without limits, so the sum
		// is its natural height.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, lv);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// measure(0, 0) is the same spec as above, zero size in UNSPECIFIED mode, so the row
			// is measured twice with equal results.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		android.view.ViewGroup.LayoutParams params = lv.getLayoutParams();
		// Dividers go only between rows: two rows of 120 and 90 pixels with a 2-pixel divider give
		// 212.
		params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
		lv.setLayoutParams(params);
		lv.requestLayout();
	}

	/**
	 * Backs the host spinner with the labels from buildCountryCityList; getItem returns null, so
	 * callers map positions through countryCityHosts.
	 */
	class HostSpinnerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return countryCityList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReviewHolder holder = null;
			if (convertView == null) {
				// Rows reuse ReviewHolder, and only its spinnerText is used here; the row is
				// inflated with the application context.
				convertView = View.inflate(getApplication(), R.layout.spnnier_item, null);
				holder = new ReviewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ReviewHolder) convertView.getTag();
			}
			holder.spinnerText.setText(countryCityList.get(position));
			return convertView;
		}
	}

	/**
	 * One adapter for both live TravelReview and cached UserReview items, drawn as the same row
	 * layout.
	 */
	class ReviewListAdapter<T> extends BaseAdapter {

		private List<T> items;

		public ReviewListAdapter(List<T> listItems) {
			// A non-empty list is kept by reference, so later changes to that list show on the
			// next redraw; null or empty becomes a private empty list.
			if (listItems != null && listItems.size() > 0) {
				items = listItems;
			} else {
				items = new ArrayList<T>();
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
			ReviewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_profile_review, null);
				holder = new ReviewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ReviewHolder) convertView.getTag();
			}
			// Items of any other type leave a recycled row showing its previous content.
			if (items.get(position) instanceof TravelReview) {
				TravelReview review = (TravelReview) items.get(position);

				// user_show_hide must be non-null. "0" means the reviewer is visible; any other
				// value shows the deleted avatar and default flag.
				if (review.user_show_hide.equals("0")) {
					// Same bits as the header flag; for example, profile type "129" gives 129 &
					// 0x80 = 128, so the banned avatar is shown.
					final int type = (review.user_restrictions != null && !"".equals(review.user_restrictions)) ? Integer
							.parseInt(review.user_restrictions) : -1;
					final int profileType = (review.user_profiletype != null && !"".equals(review.user_profiletype)) ? Integer.parseInt(
							review.user_profiletype) : -1;
					if ((type & 0x01) != 0 || (profileType & 0x80) != 0) {
						holder.headView.setImageResource(R.drawable.ic_user_avatar_banned);
						holder.flagView.setImageResource(R.drawable.ic_flag_default);
					} else {
						// The avatar loads only when both suspension flags are "0"; the tag is set
						// only for a non-empty URL, which the loader compares before drawing.
						if (review.user_susp.equals("0") && review.user_suspsrv.equals("0")) {
							String url = review.user_avartar_url;
							if (url != null && !"".equals(url)) {
								holder.headView.setTag(url);
								holder.loadAvatar(url);
							} else {
								holder.loadAvatar("");
							}
						} else {
							holder.headView.setImageResource(R.drawable.avatar_group);
						}
						// loadFlag may write the country name into locationText, but setCityText
						// below runs afterwards and overwrites it with the city text.
						holder.loadFlag(review.user_country);
					}
				} else {
					holder.headView.setImageResource(R.drawable.ic_user_dele);
					holder.flagView.setImageResource(R.drawable.ic_flag_default);
				}
				DisplayFormatter.setCityText(review.user_country, review.user_city, holder.locationText);
				holder.nameText.setText(DisplayFormatter.joinNames(review.user_first_name, review.user_last_name));
				//show star
				DisplayFormatter.setStarBadge(holder.trustIcon, review.user_is_vip, review.user_auth_flag);
				holder.reviewText.setText(review.review_message);
				// A final copy lets the long-press listener reach this row's text view.
				final ReviewHolder tempHolder = holder;
				holder.reviewText.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						new ChatStarter(ActivityHostToTravelerDetail.this, getProfile(), tempHolder.reviewText, false);
						return false;
					}
				});
				// user_id must be non-null. Matching the host id labels the reviewer as host,
				// matching the traveler id as traveler, and anything else as friend.
				if (review.user_id.equals(review.hoster_user_id)) {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.host) + ")");
				} else if (review.user_id.equals(review.traveler_user_id)) {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
				} else {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
				}
			} else if (items.get(position) instanceof UserReview) {
				// Mirrors the live branch, except that only the service suspension flag gates the
				// avatar and no long-press listener is added.
				UserReview review = (UserReview) items.get(position);
				if (review.getUserShowHide().equals("0")) {
					final int type = (review.getUserRestrictions() != null && !"".equals(review.getUserRestrictions())) ? Integer
							.parseInt(review.getUserRestrictions()) : -1;
					final int profileType = (review.getUserProfileType() != null && !"".equals(review.getUserProfileType())) ? Integer
							.parseInt(review.getUserProfileType()) : -1;
					if ((type & 0x01) != 0 || (profileType & 0x80) != 0) {
						holder.headView.setImageResource(R.drawable.ic_user_avatar_banned);
						holder.flagView.setImageResource(R.drawable.ic_flag_default);
					} else {
						if (review.getUserSuspsrv().equals("0")) {
							String url = review.getUserAvatarUrl();
							if (url != null && !"".equals(url)) {
								holder.headView.setTag(url);
								holder.loadAvatar(url);
							} else {
								holder.loadAvatar("");
							}
						} else {
							holder.headView.setImageResource(R.drawable.avatar_group);
						}
						holder.loadFlag(review.getUserCountry());
					}
				} else {
					holder.headView.setImageResource(R.drawable.ic_user_dele);
					holder.flagView.setImageResource(R.drawable.ic_flag_default);
				}
				DisplayFormatter.setCityText(review.getUserCountry(), review.getUserCity(), holder.locationText);
				holder.nameText.setText(DisplayFormatter.joinNames(review.getUserFirstName(), review.getUserLastName()));
				//show star
				DisplayFormatter.setStarBadge(holder.trustIcon, review.getUserIsVip(), review.getUserAuthFlag());
				holder.reviewText.setText(review.getReviewMessage());
				if (review.getUserId().equals(review.getHosterUserId())) {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.host) + ")");
				} else if (review.getUserId().equals(review.getTravelerUserId())) {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.traveler) + ")");
				} else {
					holder.typeText.setText("(" + ProgramHelper.getString(R.string.friend) + ")");
				}
			}
			return convertView;
		}
	}

	/**
	 * Serves both review rows and spinner rows; views missing from a layout stay null, so each
	 * adapter touches only the fields its layout has. hosterIcon and hosterIcon2 share one id.
	 */
	private class ReviewHolder {

		ImageView headView;
		ImageView trustIcon;
		ImageView flagView;
		TextView nameText;
		TextView locationText;
		TextView reviewText;
		TextView typeText;
		ImageView hosterIcon;
		ImageView hosterIcon2;
		/**
		 * The handler is bound to the thread that builds the holder, which is where getView runs,
		 * so loader callbacks land back on the view's thread.
		 */
		Handler handler = new Handler();
		private TextView spinnerText;

		public ReviewHolder(View view) {
			trustIcon = (ImageView) view.findViewById(R.id.iv_trust);
			headView = (ImageView) view.findViewById(R.id.iv_head_review);
			flagView = (ImageView) view.findViewById(R.id.iv_flag_review);
			nameText = (TextView) view.findViewById(R.id.tv_reviewer_name);
			hosterIcon = (ImageView) view.findViewById(R.id.iv_reviewer_hoster);
			hosterIcon2 = (ImageView) view.findViewById(R.id.iv_reviewer_hoster);
			locationText = (TextView) view.findViewById(R.id.tv_reviewer_location);
			reviewText = (TextView) view.findViewById(R.id.tv_review_item);
			spinnerText = (TextView) view.findViewById(R.id.tv_spnnier_item);
			typeText = (TextView) view.findViewById(R.id.tv_type);
		}

		public void loadAvatar(final String url) {
			// The listener is added before the cache is checked, so an image that finishes later
			// still reaches the row.
			final AvatarLoader avatarLoader = new AvatarLoader(url);
			avatarLoader.loadIcon(new IconListener() {
				@Override
				public void onLoaded(final BitmapDrawable drawable) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A recycled row whose tag now holds another URL ignores this result.
							if (headView.getTag() != null && url.equals(headView.getTag())) {
								headView.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				}
			});
			final BitmapDrawable cached = avatarLoader.getDrawable();
			if (cached != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (headView.getTag() != null && url.equals(headView.getTag())) {
							headView.setImageBitmap(cached.getBitmap());
						}
					}
				});
			} else {
				// With nothing cached, the default avatar shows until the listener delivers the
				// image.
				headView.setImageResource(R.drawable.default_male);
			}
		}

		public void loadFlag(String country) {
			// Uses the current session account rather than getProfile to resolve the country and
			// load the flag.
			final CountryEntry entry = SessionManager.getCurrentAccount().getGeoService().getLanguageItem(country);
			if (entry != null) {
				final CountryItem flagItem = new CountryItem(SessionManager.getCurrentAccount(), entry);
				final AvatarIconListener listener = new AvatarIconListener() {
					@Override
					public void onLoaded(final BitmapDrawable drawable) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagView.getTag() != null && flagItem.getCode().equals(flagView.getTag())) {
									flagView.setImageBitmap(drawable.getBitmap());
								}
							}
						});
					}
				};
				// Tagging with the country code lets late callbacks for a recycled row be
				// discarded.
				flagView.setTag(flagItem.getCode());
				flagItem.addListener(listener);
				locationText.setText(entry.getName());
				final BitmapDrawable cached = flagItem.getFlag();
				if (cached != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (flagView.getTag() != null && flagItem.getCode().equals(flagView.getTag())) {
								flagView.setImageBitmap(cached.getBitmap());
							}
						}
					});
				}
			} else {
				// An unknown country shows the default flag and leaves locationText as set by the
				// caller.
				flagView.setImageResource(R.drawable.ic_flag_default);
			}
		}
	}

	/**
	 * Required by the base class or interface; this screen needs no server client, Facebook setup
	 * or loading callback.
	 */
	@Override
	public void getServerClient() {
	}

	@Override
	public void initFacebook() {
	}

	@Override
	public void onLoading(boolean isLoading) {
	}

	private AdapterProfileImages profileImagesAdapter;
	/**
	 * Static, so the last created instance's DAO is shared by all instances.
	 */
	private static RelationDao relationDao;
	/**
	 * Refilled by bindTravelerProfile with at most two live reviews and wrapped directly by the
	 * review adapter.
	 */
	public ArrayList<TravelProfileBean.TravelProfile.TravelReview> reviews;

	/** 个人头像总列表 */
	public AdapterProfileImages getProfileImagesAdapter() {
		// Created on first use from initViews; it holds the avatar list that the binding methods
		// fill.
		if (profileImagesAdapter == null) {
			profileImagesAdapter = new AdapterProfileImages(this, SessionManager.getCurrentAccount());
			profileImagesAdapter.setEditMode(false);
			profileImagesAdapter.setCallback(new AdapterProfileImages.Callback() {
				@Override
				public void onAddClick() {
				}

				@Override
				public boolean isSelectable() {
					return false;
				}

				@Override
				public void onAvatarClick(String url, int position) {
					// Opens the previewer at the tapped avatar unless a favorite confirmation is
					// pending; position must index getAvatarItems.
					if (profileImagesAdapter != null && favoriteDialog == null) {
						List<FileSource> avartars = profileImagesAdapter.getAvatarItems();
						ActivityImagePreviewer.open(ActivityHostToTravelerDetail.this, avartars, avartars.get(position), true, false);
					}
				}

				@Override
				public void onEditAvatar(String url) {
				}

			});
		}
		return profileImagesAdapter;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaves key handling, including back, to the base class.
		return super.onKeyDown(keyCode, event);
	}

	public int getRelationState(String userId) {
		// Starts at 1 and walks every chat room for the user. A 2 returns at once, a 3 is always
		// kept, a 0 is kept only while the result is still 1, and any other value keeps the
		// current result. Rooms reporting 0 then 3 give 3; 3 then 0 also give 3; no rooms give 1.
		int state = 1;
		List<ChatRoom> rooms = getProfile().getRepository().getChatStore().listChats(userId);
		if (rooms != null && rooms.size() > 0) {
			int result = 1;
			for (final ChatRoom room : rooms) {
				state = room.getApByKey(userId);
				if (state == 2)
					return state;
				if (state != 3 && (state != 0 || result != 1))
					state = result;
				result = state;
			}
			return result;
		}
		return state;
	}

	private boolean isInviteBlocked(String userId) {
		// Only relation state 2 blocks invitations.
		return getRelationState(userId) == 2;
	}

	/**
	 * Reacts only to changes for the profile shown here and passes them to onFriendStateChanged,
	 * which clears the favorite spinner.
	 */
	private final IdentifiedBase friendListener = new IdentifiedBase() {
		@Override
		public void process(final String userId, final int viewType, final UserSettings friendState) {
			// The shown profile's user id must be non-null; compareTo equal to 0 means the same
			// id.
			if (profile != null && (profile.getUserId().compareTo(userId) == 0)) {
				onFriendStateChanged(friendState);
			}
		}
	};

	/* 个人基础信息 */
	private ScrollView detailScrollView;
	private ImageViewButton backButton;
	private ImageView trustIcon;
	private TextView titleText;
	private ImageView moreButton;

	private TextView nameLeftText;
	private TextView nameRightText;
	private TextView nationLeftText;
	private TextView nationRightText;
	private ImageView nationFlagIcon;
	private TextView languageLeftText;
	private TextView languageRightText;
	private TextView localTimeLeftText;
	private TextView localTimeRightText;
	private TextView lastOnlineLeftText;
	private TextView lastOnlineRightText;
	private TextView authenticationLeftText;
	private ImageView idIcon;
	private TextView idText;
	private TextView emailLabelText;
	private TextView emailText;
	private ImageView emailIcon;
	private TextView serviceRequestLeftText;
	private LinearLayout serviceRequestLayout;
	private LinearLayout fullProfileLayout;
	private TextView fullProfileText;
	private TextView tripPlanText;

	/** 旅行城市信息 */
	private TextView goingToLeftText;
	private TextView goingToRightText;

	/** 旅行时间信息 */
	private TextView arrivalLeftText;
	private TextView arrivalRightText;
	private TextView stayLeftText;
	private TextView stayRightText;

	/** 旅行简要信息 */
	private TextView guestLeftText;
	private TextView guestRightText;
	private TextView messageLeftText;
	private TextView messageRightText;
	private TextView reviewDetailText;
	private TextView readMoreReviewText;

	private LinearLayout readMoreReviewLayout;

	/** Review list */
	private ListView reviewListView;

	/** Current country */
	private CountryItem flagLoader;
	/** Loading dialog */
	private DialogContainer loadingDialog;

	/** Pop up window */
	private PopupWindow reportPopup;
	/** Report reasons */
	private static String[] reportReasons = { "inappropriate avatar", "sexual pics", "spam", "harrasment", "fraud", "other" };

	/**
	 * Taken from the intent; it keys the server request, the cached copy and the invite extras.
	 */
	private String travelId;

	private ArrayList<TravelProfileBean.TravelProfile> travelProfiles;
	/**
	 * Value placed in Message.arg1 to ask uiHandler to show the host chooser.
	 */
	private static final int MSG_LIST = 1;
	private String userId;
	private String travelUserId;
	private String hosterUserId;
	private String hostId;

	private TravelProfileBean.TravelProfile travelProfile;
	private TextView noReviewsNotice;

	/** 公共子控件 */
	private LinearLayout bottomChatLayout;
	private LinearLayout bottomInviteLayout;
	private LinearLayout bottomAddLayout;
	private ImageView bottomAddIcon;
	private LinearLayout bottomInviteButton;
	private LinearLayout reviewTitleLayout;
	private View reviewListContainer;

	/**
	 * The target user as known locally; it is filled from the repository in onResume or at a
	 * favorite tap, and stays null until then.
	 */
	private ProfileView profile;
	private ProfilePhotosController avatarView;
	/**
	 * Last relation read from relationDao; its order value decides between add and remove.
	 */
	private UserSettings friendState;
	/**
	 * Non-null while a remove confirmation exists; its dismiss listener sets it back to null.
	 */
	private DialogContainer favoriteDialog;
	private ControlConnectionState connectionStateView;
	/**
	 * Progress dialog opened in onCreate and dismissed by whichever load path runs.
	 */
	private DialogContainer loginDialog;
	private Intent inviteIntent;
	/**
	 * Created on the main thread with the activity, so posts and messages from worker threads or
	 * network callbacks run on the UI thread.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on arg1; the host-list reply is the only sender of messages shown here.
			switch (msg.arg1) {
				case MSG_LIST:
					if (loadingDialog != null)
						loadingDialog.dismiss();
					if (chooseHostList != null && chooseHostList.size() > 0) {
						showHostChooserDialog();
					}
					break;
			}
		}
	};
	// Choose host list
	private int selectedHostIndex;
	private ChooseHost selectedHost;
	/**
	 * Full host list from the last successful ChooseHostProfle reply; its last entry is reserved
	 * for add-plan.
	 */
	private ArrayList<ChooseHost> chooseHostList;
	/**
	 * Night count from the most recent bind that produced a length.
	 */
	private int stayNights;
	private String tag;
	/**
	 * Spinner labels, index-paired with countryCityHosts.
	 */
	private ArrayList<String> countryCityList;
	/**
	 * Host behind each spinner row, so onItemSelected can map a position to an entry.
	 */
	private ArrayList<ChooseHost> countryCityHosts;
	private ArrayList<MyHosterList> hosterList;

	private int screenWidth;
	private int screenHeight;
	private ProgressBar favoriteProgress;

}
