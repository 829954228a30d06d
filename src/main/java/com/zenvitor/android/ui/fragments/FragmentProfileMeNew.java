/*
 * Shows a read-only preview of one user's profile. setData stores a ProfileView, and
 * populateProfile copies its alias, photos, horoscope and age, languages, nationality, location,
 * school, occupation, join date, interests and local time into row controllers built in
 * onViewCreated. onResume registers local receivers for profile changes and a clock tick. It then
 * waits for the category cache before populating, and when the user is logged in it fetches a
 * review bundle from the API, whose travel, hosting and review lists fill three ListViews through
 * inner adapters that share ProfileItemHolder. onPause unregisters the receivers, and the back and
 * edit buttons are reported to the host listener as event ids 0 and 1.
 */
package com.zenvitor.android.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterCountries;
import com.zenvitor.android.adapters.AdapterInterests;
import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.bean.UserInfoProfileBean;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.models.IconListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.AvatarIconListener;
import com.zenvitor.android.controllers.GenderController;
import com.zenvitor.android.controllers.ItemActionsHolder;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.controllers.ReorderableListController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.InputRow;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.TravelPlanSummary;
import com.zenvitor.android.entities.profile.TravelRecord;
import com.zenvitor.android.entities.profile.UserReview;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.loading.ListCallback;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.help_classes.zodiac.ZodiacHelper;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.messages.AvatarLoader;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityManageHostingBook;
import com.zenvitor.android.ui.activities.ActivityManageTravelBook;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Works as its own click listener and host-event target, and as an ItemActionsListener whose chat
 * action starts a chat room while the play, favorite and follow actions do nothing.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FragmentProfileMeNew extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended, ItemActionsHolder.ItemActionsListener {
	// First entry of the last successful review response; it stays null until fetchReviews
	// succeeds, and populateProfile reads last_online from it only when it is set.
	private UserInfoProfileBean.UserInfoProfile profileInfo;
	private ImageView backButton;
	private TextView editButton;
	private ListView travelPlanList;
	private ListView hostingList;
	private ListView reviewList;
	private TextView noticesReviewsText;
	private LinearLayout hostingHeader;
	private LinearLayout travelPlanHeader;
	private LinearLayout reviewHeader;
	private LinearLayout readMorePlan;
	private LinearLayout readMoreHosting;
	private LinearLayout readMoreReview;
	private View hostingSection;
	private View travelPlanSection;
	private View reviewSection;
	private LayoutInflater inflater;
	// Host callback that receives event id 0 to close the preview and id 1 to edit; it may be
	// null, so each call site checks it first.
	private IEventListener eventListener;
	private ScrollView scrollView;
	private InputRow usernameControl;
	private FieldRow nationalityControl;
	private FieldRow currentLocationControl;
	private FieldRow fluentLanguageControl;
	private FieldRow localTimeControl;
	private FieldRow lastOnlineControl;
	private FieldRow authenticationControl;
	private GenderController horoscopeControl;
	private FieldRow memberIdControl;
	private FieldRow occupationControl;
	private FieldRow schoolControl;
	private FieldRow countriesVisitControl;
	private FieldRow aboutYouControl;
	private ReorderableListController interestsControl;
	private ProfilePhotosController profilePhotoControl;
	private AdapterCountries countriesAdapter;
	private AdapterProfileImages profileImagesAdapter;
	private AdapterInterests interestsAdapter;
	// Profile being shown, assigned by setData; populateProfile and updateLocalTime return early
	// while it is null.
	private ProfileView profile;
	// Avatar taps open the image previewer only while this is null.
	private DialogContainer dialogContainer;
	// This list and the next three are replaced by lists from the review response rather than
	// filled in place.
	private ArrayList<UserInfoProfileBean.UserInfoProfile> profileList = new ArrayList<UserInfoProfileBean.UserInfoProfile>();
	private ArrayList<UserInfoProfileBean.HostProfileInfo> hostProfiles = new ArrayList<UserInfoProfileBean.HostProfileInfo>();
	private ArrayList<UserInfoProfileBean.TravelProfileInfo> travelProfiles = new ArrayList<UserInfoProfileBean.TravelProfileInfo>();
	private ArrayList<UserInfoProfileBean.AvartarUrl> profileGallery = new ArrayList<UserInfoProfileBean.AvartarUrl>();
	private FieldRow memberSinceControl;
	// A no-argument Handler binds to the looper of the thread that constructs the fragment; icon
	// callbacks post through it so ImageView updates run on that thread.
	private Handler handler=new Handler();
	// Registered in onResume and unregistered in onPause, so profile changes made while the
	// fragment is paused are not seen until the next onResume repopulates.
	private ReceiverProfile profileReceiver =  new ReceiverProfile(){
		@Override
		public void onProfilesChanged(List<ProfileView> profiles) {
			// Collects the ids of the changed profiles; null entries in the broadcast list are
			// skipped.
			Set<String> userIds = new HashSet<String>();
			for(ProfileView profile : profiles){
				if(profile != null)
					userIds.add(profile.getUserId());
			}
			// Repopulates only when the profile on screen is among the changed ones, so broadcasts
			// about other users cost nothing.
			if(profile != null && userIds.contains(profile.getUserId()))
				populateProfile();
		}
	};
	// Listens on the local broadcast action "TIME_TICK_ACTION" through LocalBroadcastManager, not
	// the system time tick, so the clock only advances when some other part of the app sends that
	// action.
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateLocalTime();
		}
	};

	// Creates the photo adapter on first call and reuses it afterwards; setupLabels calls this, so
	// the adapter exists once onViewCreated has run, and populateTravelAndHostLists relies on that
	// when it reads the field directly.
	public AdapterProfileImages getProfileImagesAdapter() {
		if (profileImagesAdapter == null) {
			profileImagesAdapter = new AdapterProfileImages(getActivity(), getProfile());
			profileImagesAdapter.setEditMode(false);
			// Add and edit callbacks are empty and isSelectable returns false, so the preview only
			// lets the user open photos.
			profileImagesAdapter.setCallback(new AdapterProfileImages.Callback() {

				@Override
				public void onAddClick() {

				}

				@Override
				public void onEditAvatar(String item) {

				}

				@Override
				public void onAvatarClick(String item, int index) {
					// Opens the previewer with every current avatar item and starts it at the
					// tapped index; the index comes from the adapter, so it matches getAvatarItems
					// only while the adapter's list is unchanged.
					if (profileImagesAdapter != null && dialogContainer == null) {
						List<FileSource> itemSources = profileImagesAdapter.getAvatarItems();
						ActivityImagePreviewer.open(getActivity(), itemSources, itemSources.get(index), true, false);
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
	
	// Lazily built adapter used only to make the flag view for the nationality row.
	public AdapterCountries getCountriesAdapter() {
		if (countriesAdapter == null){
			countriesAdapter = new AdapterCountries(getActivity(), getProfile(), R.layout.control_icontext);
		}
		return countriesAdapter;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Kept in a field as well as used here; inflating with a null root means the layout root
		// gets no layout params from the container.
		this.inflater = inflater;
		return this.inflater.inflate(R.layout.fragment_profile_me_new, null);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// bindViews must run before setupLabels, because setupLabels calls methods on the
		// controllers that bindViews creates; both need getView(), which is only non-null after
		// onCreateView.
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setupLabels();
	}

	@Override
	public void onEvent(Object sender, int id, Object data) {

	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void setEventListener(IEventListener listener) {
		eventListener = listener;
	}

	// /////////////////////////////////////
	// Functions
	// /////////////////////////////////////
	private void bindViews() {
		// bindViews wraps each row of the layout in a controller (FieldRow, InputRow,
		// GenderController and others) and looks up the list, header, read-more and section views
		// that the review response later shows or hides.
		backButton = (ImageView) getView().findViewById(R.id.iv_back);
		editButton = (TextView) getView().findViewById(R.id.tv_edit);
		// The scroll view id comes from the design support library's resources, not from the app's
		// R class.
		scrollView = (ScrollView) getView().findViewById(android.support.design.R.id.scroll);
		profilePhotoControl = new ProfilePhotosController(getProfile(), getView().findViewById(R.id.viewProfilePhoto));
		usernameControl = new InputRow(getView().findViewById(R.id.viewUsername), R.layout.control_settings_inputtext);
		memberIdControl = new FieldRow(getView().findViewById(R.id.viewMemberId));
		aboutYouControl = new FieldRow(getView().findViewById(R.id.viewAboutYou), true);
		horoscopeControl = new GenderController(getView().findViewById(R.id.viewHoroscope));
		nationalityControl = new FieldRow(getView().findViewById(R.id.viewNationality));
		currentLocationControl = new FieldRow(getView().findViewById(R.id.viewCurrentLocation));
		schoolControl = new FieldRow(getView().findViewById(R.id.viewSchool));
		interestsControl = new ReorderableListController(getView().findViewById(R.id.viewInterests));
		occupationControl = new FieldRow(getView().findViewById(R.id.viewOccupation));
		memberSinceControl = new FieldRow(getView().findViewById(R.id.viewMemberSince));
		localTimeControl = new FieldRow(getView().findViewById(R.id.viewLocalTime));
		fluentLanguageControl = new FieldRow(getView().findViewById(R.id.viewFluentLanguage));
		lastOnlineControl = new FieldRow(getView().findViewById(R.id.viewLastOnline));
		authenticationControl = new FieldRow(getView().findViewById(R.id.viewAuthentication));
		countriesVisitControl = new FieldRow(getView().findViewById(R.id.viewCountriesVisit));
		travelPlanList = (ListView)getView().findViewById(R.id.lv_travelplan_list);
		hostingList = (ListView)getView().findViewById(R.id.lv_hosting_list);
		reviewList = (ListView)getView().findViewById(R.id.lv_review_list);
		noticesReviewsText = (TextView)getView().findViewById(R.id.tv_notices_reviews);
		
		hostingHeader = (LinearLayout)getView().findViewById(R.id.ll_header_host);
		travelPlanHeader = (LinearLayout)getView().findViewById(R.id.ll_header_travelplan);
		reviewHeader = (LinearLayout)getView().findViewById(R.id.ll_header_review);
		
		readMorePlan = (LinearLayout)getView().findViewById(R.id.ll_readmore_plan_profile);
		readMoreHosting = (LinearLayout)getView().findViewById(R.id.ll_readmore_hosting_profile);
		readMoreReview = (LinearLayout)getView().findViewById(R.id.ll_readmore_review_profile);
		
		hostingSection = getView().findViewById(R.id.in_hosting_list);
		travelPlanSection = getView().findViewById(R.id.in_travelplan_list);
		reviewSection = getView().findViewById(R.id.in_review_list);
	}

	// Each title is a string resource with ":" appended; the username row receives its label
	// through setValue, whereas most other rows use setTitle.
	private void setupLabels() {
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		profilePhotoControl.setAdapter(getProfileImagesAdapter());
		profilePhotoControl.setEditVisible(false);
		usernameControl.setValue(ProgramHelper.getContext().getResources().getString(R.string.username) + ":");
		memberIdControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.member_id) + ":");
		aboutYouControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.about_friend) + ":");		
		// Lets the about row grow to its full text instead of a fixed size.
		aboutYouControl.expandToFit();
		horoscopeControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.horoscope) + ":");
		nationalityControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.nationality) + ":");
		currentLocationControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.current_location) + ":");
		schoolControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.education) + ":");
		interestsControl.setText(ProgramHelper.getContext().getResources().getString(R.string.interests) + ":");
		occupationControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.occupation) + ":");
		memberSinceControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.member_since) + ":");
		localTimeControl.setTitle(ProgramHelper.getContext().getResources().getString(R.string.local_time) + ":");

		// The assignment inside the argument keeps the interests adapter in a field, which
		// populateProfile later fills through setInterests.
		interestsControl.setAdapter(interestsAdapter = new AdapterInterests((getActivity()), false));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timed event gets a "User ID" parameter only when setData has already supplied a
		// profile; otherwise the params are empty.
		Map<String, String> params = new HashMap<String, String>();
		if (profile != null)
			params.put("User ID", profile.getUserId());
		AnalyticsTracker.logTimedEventWithParams("Show Preview Profile", params, true);

		// Both receivers go through LocalBroadcastManager, so only broadcasts sent inside this app
		// reach them, and onPause must unregister the same two objects.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ProgramHelper.getContext());
		manager.registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
		manager.registerReceiver(timeTickReceiver, new IntentFilter("TIME_TICK_ACTION"));

		// Category data is needed to resolve interest keys; when it is not ready yet, populating
		// waits until the request completes.
		ListManager cacheHelper = getProfile().getCacheHelper();
		// On failure the preview is dismissed through event 0. The number passed to
		// MultiListCallback is left as given.
		if (!cacheHelper.isDataReady())
			cacheHelper.requestCategories((ListCallback) new MultiListCallback(4) {
				@Override
				public void onComplete(boolean success) {
					if (success) {
						onProfileAvailable();
					} else
						dismissPreview();
				}
			});
		else
			onProfileAvailable();
		// Reviews are fetched again on every resume, but only when the user is not logged out.
		if (!ProgramHelper.getProgramController().isLoggedOut()) {
			fetchReviews();
		}
	}

	// Sends event id 0 with no data; what closing means is up to the host listener.
	private void dismissPreview() {
		if (eventListener != null)
			eventListener.onEvent(this, 0, null);
	}

	// Single entry point once category data is ready; it only calls populateProfile.
	private void onProfileAvailable() {
		populateProfile();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the timed event started in onResume and unregisters both receivers, keeping
		// registration balanced across each resume/pause pair.
		AnalyticsTracker.endTimedEvent("Show Preview Profile");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ProgramHelper.getContext());
		manager.unregisterReceiver(profileReceiver);
		manager.unregisterReceiver(timeTickReceiver);
	}

	// Rebuilds every row from profile. It is run by setData, by profile broadcasts, after an alias
	// save and when category data becomes ready, so it must stay repeatable, and it returns early
	// until both the profile and the view exist.
	private void populateProfile() {
		if (profile == null || getView() == null)
			return;

		final ProfileContext context = getProfile();
		// The header and the username field show the user's saved alias when AliasEntry resolves
		// one, with the real username kept as the hint below.
		final String username = AliasEntry.resolveAlias(profile, getProfile());
		final TextView userNameView = ((TextView)getView().findViewById(R.id.txtHeader));

		userNameView.setText(username);

		// flag 128: restricted pictures, flag 64: private profile
		final boolean restrictPhotos = ProfileHelper.hasFlags(profile, 128);
		final boolean privateProfile = ProfileHelper.hasFlags(profile, 64);

		// For a private profile the age is hidden and the about text is chosen in order: the
		// localized fallback, then the profile's own about, formatted through AboutTexts.format,
		// and finally the long text AboutTexts keeps for this user id.
		if (privateProfile) {

			horoscopeControl.setAgeVisible(false);
			CharSequence localizedFallback = ProfileHelper.getLocalizedFallback(context, profile);
			if (TextUtils.isEmpty(localizedFallback))
				localizedFallback = profile.getAbout();
			CharSequence about;
			if (!TextUtils.isEmpty(localizedFallback))
				about = AboutTexts.format(localizedFallback);
			else {
				about = AboutTexts.getAbout(profile.getUserId()).getLongText();
			}
			// The about value is hidden when even the last fallback is empty.
			aboutYouControl.setValueText(about);
			aboutYouControl.setValueVisible(!TextUtils.isEmpty(about));
		} else {
			horoscopeControl.setAgeVisible(true);
			// Public profiles show the raw about text, hidden when empty.
			aboutYouControl.setValueText(profile.getAbout());
			aboutYouControl.setValueVisible(!TextUtils.isEmpty(profile.getAbout()));
		}


		// Each populate call installs a new listener. Editing the field saves the alias and
		// repopulates once the save callback runs, which refreshes the header with the new alias.
		usernameControl.setInputText(username);
		usernameControl.setHint(profile.getUsername());
		usernameControl.setListener(new InputRow.ValueListener() {
			@Override
			public void onValueChanged(String text) {
				AliasEntry.saveAlias(profile, usernameControl.getText(), new IdentifiedBase() {
					@Override
					public void process(String alias, int profileType, UserSettings entry) {
						populateProfile();
					}
				}, context);
			}
		});
		usernameControl.setEditable(true);

		// Photo background rules: no avatar URL uses the profile's background id; an avatar with
		// the restricted-pictures flag uses background 0 unless the network config is suspended;
		// otherwise the avatar URL is shown.
		if (StringHelper.isEmpty(profile.getAvatarUrl())) {
			profilePhotoControl.setBackgroundValue(Integer.valueOf(profile.getBackgroundId()));
			profilePhotoControl.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(profile.getBackgroundId()));
		} else {
			if (restrictPhotos && !getAppStates().getNetworkConfig().isSuspended()) {
				profilePhotoControl.setBackgroundValue(Integer.valueOf(0));
				profilePhotoControl.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
			} else {
				profilePhotoControl.setBackgroundValue(profile.getAvatarUrl());
				profilePhotoControl.setBackgroundUrl(profile.getAvatarUrl());
			}
		}

		// A parse failure is only printed, so birthday stays null and the row falls back to the
		// same private display as an empty birthday.
		if (!TextUtils.isEmpty(profile.getBirthday())) {
			Date birthday = null;
			try {
				birthday = ChatTime.parseDateTime(profile.getBirthday());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (birthday != null) {
				try {
					// Age is the whole years between the birthday and now, as returned by
					// DateHelper.yearsBetween; any exception there is printed and leaves the
					// previous age text in place.
					horoscopeControl.setAge(String.valueOf(DateHelper.yearsBetween(birthday, Calendar.getInstance().getTime())));
				} catch (Exception e) {
					e.printStackTrace();
				}
				horoscopeControl.setImageVisible(true);
				// Icon and name both come from the zodiac sign of the birthday, computed once for
				// each call.
				horoscopeControl.setImageResource(ZodiacHelper.getIconRes(ZodiacHelper.getSignForDate(birthday)));
				horoscopeControl.setValueText(ZodiacHelper.getName(ZodiacHelper.getSignForDate(birthday)));
			} else {
				// Without a usable birthday the image is hidden and cleared, the age shows the
				// empty-age string and the value shows the "private" string.
				horoscopeControl.setImageVisible(false);
				horoscopeControl.setAge(ProgramHelper.getString(R.string.empty_age));
				horoscopeControl.setImage((BitmapDrawable) null);
				horoscopeControl.setValueText(ProgramHelper.getString(R.string.str_private));
			}
		} else {
			horoscopeControl.setImageVisible(false);
			horoscopeControl.setAge(ProgramHelper.getString(R.string.empty_age));
			horoscopeControl.setImage((BitmapDrawable) null);
			horoscopeControl.setValueText(ProgramHelper.getString(R.string.str_private));
		}

		List<MomentFilter> fluentLangs = profile.getFluentLanguages();
		StringBuffer fluentLangsString = new StringBuffer();
		// Locales are joined with a bare comma before joinSpaceList. For example, en and fr
		// become "en,fr". A null or empty list gives an empty string.
		if (fluentLangs != null && fluentLangs.size() > 0) {
			if (fluentLangs.size() > 1) {
				for (int i = 0; i < fluentLangs.size(); i++) {
					if (i == 0) {
						fluentLangsString.append(fluentLangs.get(0).getLocale());
					} else {
						fluentLangsString.append(",").append(fluentLangs.get(i).getLocale());
					}
				}
			} else {
				fluentLangsString.append(fluentLangs.get(0).getLocale());
			}
		}
		fluentLanguageControl.setValueText(DisplayFormatter.joinSpaceList(fluentLangsString.toString()));

		// The member id gets an " (unverified)" suffix only when verify status is 0 and the
		// profile is not private; for example, user id 123 with status 0 on a public profile shows
		// "123 (<unverified text>)".
		memberIdControl.setValueText(profile.getUserId() + ((profile.getVerifyStatus() == 0 && !privateProfile) ? (String.format(" (%s)", ProgramHelper.getString(R.string.unverified))) : ""));
		horoscopeControl.setGender(EntityTypes.Gender.fromInt(profile.getGender()));
		// Nationality is visible only when a flag view can be built from the country code; in both
		// fallback cases the "unknown" text is set but the value stays hidden.
		final String nationalityCountry = profile.getCountryCode();
		boolean nationalityVisible = false;
		if(!StringHelper.isEmpty(nationalityCountry)){
			View nationality = getCountriesAdapter().createCountryView(nationalityCountry);
			if (nationality != null) {
				nationalityControl.setValueView(nationality);
				nationalityVisible = true;
			}else{
				nationalityControl.setValueText(ProgramHelper.getContext().getString(R.string.unknown));
			}
		}else{
			nationalityControl.setValueText(ProgramHelper.getContext().getString(R.string.unknown));
		}
		nationalityControl.setValueVisible(nationalityVisible);

		boolean currentLocationVisible = false;
		// The city label comes from country, province and city; when it is empty the row gets the
		// "unknown" text but stays hidden.
		String currentLocation = DisplayFormatter.formatCityLabel(getProfile(), profile.getCountry(), profile.getProvince(), profile.getCity());
		if(!StringHelper.isEmpty(currentLocation)){
			currentLocationControl.setValueText(currentLocation);
			currentLocationVisible = true;
		}else{
			currentLocationControl.setValueText(ProgramHelper.getContext().getString(R.string.unknown));
		}

		currentLocationControl.setValueVisible(currentLocationVisible);

		// School and occupation values are shown only when their text is non-empty.
		final boolean schoolVisible = !TextUtils.isEmpty(profile.getEducation());
		schoolControl.setValueText(profile.getEducation());
		schoolControl.setValueVisible(schoolVisible);

		final boolean occupationVisible = !TextUtils.isEmpty(profile.getOccupation());
		occupationControl.setValueText(profile.getOccupation());
		occupationControl.setValueVisible(occupationVisible);

		// The join date is formatted with the dispatcher's code and is always shown for public
		// profiles; for private ones onLoading(false) hides it again below.
		memberSinceControl.setValueText(ChatTime.getInstance().formatLongDate(profile.getJoinDate(), context.getDispatcher().getCode()));
		memberSinceControl.setValueVisible(true);

		// Example: images [a, b] with location code c become [a, b, c], the loop below moves c to
		// the front to give [c, a, b], and the restricted-pictures flag then trims that to [c].
		List<ImageInfo> avatarList = new ArrayList<ImageInfo>(buildTravelPlanList(profile, profile.getLocationCode()));
		
		// move the profile's own location to the front
		for(int i = 0; i < avatarList.size(); i++ ) {
			ImageInfo info = avatarList.get(i);
			try {
				// Removing at i and inserting at 0 is safe because the loop breaks right away; a
				// null URL makes compareTo throw, which is logged and the scan goes on.
				if(profile.getLocationCode().compareTo(info.getUrl()) == 0) {
					avatarList.remove(i);
					avatarList.add(0, info); 
					break;
				}
			} catch(Exception e){
				AppLogger.logException(e);
			}
		}
		
		// With restricted pictures only the first entry, the location image after the move, is
		// kept.
		if(ProfileHelper.hasFlags(profile, 128) && avatarList.size() > 1){
			ImageInfo info = avatarList.get(0);
			avatarList.clear();
			avatarList.add(info);
		}
		
		// The restricted flag is set before the avatars so the adapter applies it to the new list.
		getProfileImagesAdapter().setRestricted(restrictPhotos);
		getProfileImagesAdapter().setAvatars(avatarList);

		// Private profiles hide every detail row again through onLoading(false), after the steps
		// above have filled and shown them.
		if (privateProfile) {
			onLoading(false);
		}

		// Interest keys are resolved through the category cache and unknown keys are dropped; when
		// the cache is not ready the row shows loading, and the repopulate from onResume fills it
		// once the data arrives.
		List<String> interestKeys = profile.getFavoriteKeys();
		boolean interestsVisible = interestKeys.size() > 0;
		if (interestsVisible) {
			ListManager cacheHelper = context.getCacheHelper();
			if (cacheHelper.isDataReady()) {
				List<OptionEntry> interests = new ArrayList<>();
				for (String key : interestKeys) {
					OptionEntry item = cacheHelper.getCategoryItem(key);
					if (item != null)
						interests.add(item);
				}
				// Interests stay visible only if at least one key resolved.
				interestsVisible = interests.size() > 0;
				if (interestsVisible)
					interestsAdapter.setInterests(interests);
				interestsControl.setLoading(false);
			} else
				interestsControl.setLoading(true);
		}
		// Interests are never shown for a private profile, whatever resolved.
		interestsControl.setHasValues(interestsVisible && !privateProfile);

		updateLocalTime();

		// profileInfo is set by fetchReviews, whose callback does not repopulate, so the
		// last-online text appears on the next populateProfile call after a successful fetch.
		if(profileInfo != null){
			lastOnlineControl.setValueText(DateFormatter.formatLastOnline(profileInfo.last_online));
		}
	}

	// Returns a new list holding the profile's images, with the location code appended as an extra
	// ImageInfo when it is non-empty and no image URL equals it; an empty image list with a
	// location gives just that one entry.
	private List<ImageInfo> buildTravelPlanList(ProfileView profile, String profileLocation){
		List<ImageInfo> result = new ArrayList<ImageInfo>();
		result.addAll(profile.getImageList());
		boolean found = false;
		if(!TextUtils.isEmpty(profileLocation)){
			if(result.size() != 0){
				for(ImageInfo location : result){
					if(location.getUrl().compareTo(profileLocation) == 0){
						found = true;
						break;
					}
				}
				if(!found) {
					ImageInfo newInfo = new ImageInfo(profileLocation, 0, 0, 0);
					result.add(newInfo);
				}
			}else{
				result.add(new ImageInfo(profileLocation, 0, 0, 0));
			}
		}
		return result;
	}

	// Builds a GMT calendar for now, shifts it by the profile's offset in seconds and formats it
	// in GMT, so the result is the wall clock at that offset; for example 12:00 GMT with offset
	// 3600 shows 13:00.
	private void updateLocalTime(){
		if (profile == null || getView() == null)
			return;
		TimeZone tzGMT = TimeZone.getTimeZone("GMT");
		Calendar calendar = Calendar.getInstance(tzGMT);
		calendar.add(Calendar.SECOND, profile.getTimeOffset());
		// Only the text changes here; visibility is left as populateProfile or onLoading set it.
		localTimeControl.setValueText(ChatTime.formatClock(calendar, tzGMT));
	}

	// Sets the value visibility of eight rows to the flag; the only call here passes false to hide
	// private profile details.
	private void onLoading(boolean loading) {
		horoscopeControl.setValueVisible(loading);
		nationalityControl.setValueVisible(loading);
		currentLocationControl.setValueVisible(loading);
		schoolControl.setValueVisible(loading);
		interestsControl.setHasValues(loading);
		occupationControl.setValueVisible(loading);
		memberSinceControl.setValueVisible(loading);
		localTimeControl.setValueVisible(loading);
	}

	// Reports this fragment's mode as the preview-profile value of
	// ActivityPreviewProfile.PreviewMode.
	@Override
	public int getFragmentType() {
		return ActivityPreviewProfile.PreviewMode.PREVIEW_PROFILE.getValue();
	}


	// data must be a ProfileView or the cast throws; if the view does not exist yet,
	// populateProfile returns and the later onResume path fills the rows.
	@Override
	public void setData(Object data) {
		profile = (ProfileView)data;
		populateProfile();
	}


	// Buttons are told apart by comparing view ids; back sends event 0 and edit sends event 1,
	// each only when a listener is set.
	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			dismissPreview();
		} else if (v.getId() == editButton.getId()) {
			if(eventListener != null)
				eventListener.onEvent(this, 1, null);
		}
	}

	// Starts a chat only when a profile is set and promptCompleteProfile returns false; it then
	// logs a "Start Chat" analytics action and opens a chat room intent for this user.
	@Override
	public void onChat() {
		if (profile != null && !ProfileCompletionDialogs.promptCompleteProfile(ProgramHelper.getProgramController().getCurrentActivity(),
				getProfile(),
				1)) {
			Map<String, String> params = new HashMap<>();
			params.put("Action", "Start Chat");
			AnalyticsTracker.logEventWithParams("Action Preview Profile", params);

			ChatRoomIntent intent = new ChatRoomIntent(getActivity());
			intent.setUser(profile);
			startActivity(intent.getIntent());
		}
	}

	@Override
	public void onPlay() {

	}

	@Override
	public void onFavorite() {

	}

	@Override
	public void onFollow() {

	}

	private void fetchReviews() {

		// The signature is built from the same action name that is sent as the "action" parameter,
		// so the two must change together.
		String signature = DisplayFormatter.buildSignature(getProfile(), "UserInfoProfileReviewList");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session is added only when AppUtils returns a non-null, non-empty id.
		if( AppUtils.getSessionId(ProgramHelper.getContext()) != null &&  !"".equals(AppUtils.getSessionId(ProgramHelper.getContext())) ) {
			params.put("session", AppUtils.getSessionId(ProgramHelper.getContext()));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		// The request is tagged with this fragment, asks for page 1 of the host, travel and review
		// lists, and sends the account's own user id as both UserId and TravelHostUserId.
		HttpClientManager.url(AppUtils.getApiBaseUrl())
								.tag(this)
								.param("signature", signature)
								.param("action", "UserInfoProfileReviewList")
								.param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
								.param("UserId", DisplayFormatter.getUserId(getProfile()))
						.param("TravelHostUserId", DisplayFormatter.getUserId(getProfile()))
						.param("hostPageNum", String.valueOf(1)).param("travelPageNum", String.valueOf(1)).param("reviewPageNum", String.valueOf(1))
				.mode(RequestMode.DEFAULT)
				.cacheKey("UserInfoProfileReviewList").execute(new JsonCallback<UserInfoProfileBean>(UserInfoProfileBean.class) {
			@Override
			public void onResult(boolean success, UserInfoProfileBean result, Request request, Response response) {
				// A null response is ignored silently; an unsuccessful HTTP status shows the
				// connection toast.
				if (response != null) {
					if (response.isSuccessful()) {
						// Only a non-empty list updates state: its first entry becomes
						// profileInfo, the gallery is kept, the lists are filled when that entry
						// is non-null, and the whole result is cached.
						if (result != null && result.list != null && result.list.size() > 0) {
							profileList = result.list;
							profileInfo = profileList.get(0);
							if (profileInfo != null) {
								profileGallery = profileInfo.user_gallery;
								populateTravelAndHostLists();
							}
							saveProfileCache(result);
						} else if (result == null || result.list == null) {
							Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}


	private void saveProfileCache(UserInfoProfileBean result) {
		// The cache is keyed by the current account's user id from getProfile().getDetails(), and
		// nothing is stored when that id is null or empty or the result is null.
		String id = getProfile().getDetails().getUserId();
		if(result != null) {
			if(id != null && !"".equals(id)) {
				// The response is serialized through ResponseHelpter.optObject; whether it is then
				// written with updateUser or passed to deleteUser depends on what clearUser
				// returns.
				String data = ResponseHelpter.optObject(result);
				if (LocalDataStore.clearUser(ProgramHelper.getContext(), id))
					LocalDataStore.updateUser(ProgramHelper.getContext(), id, data);
				else
					LocalDataStore.deleteUser(ProgramHelper.getContext(), data);
			}
		}
	}

	// Called only after profileInfo is set from a response, and does nothing while profile is
	// null. Each of the travel, hosting and review sections is either shown with a fresh adapter
	// sized to its rows, or hidden.
	@SuppressWarnings("rawtypes")
	private void populateTravelAndHostLists(){
		if(profile != null) {
			if(profileInfo.travel_profiles != null && profileInfo.travel_profiles.size() > 0){
				travelProfiles = profileInfo.travel_profiles;
				travelPlanSection.setVisibility(View.VISIBLE);
				travelPlanHeader.setVisibility(View.VISIBLE);
				travelPlanList.setVisibility(View.VISIBLE);
				readMorePlan.setVisibility(View.VISIBLE);
				// The adapter is given the same list the click handler indexes into, so row
				// positions map straight to travelProfiles.
				TravelPlanListAdapter travelPlanListAdapter = new TravelPlanListAdapter(travelProfiles);
				travelPlanList.setAdapter(travelPlanListAdapter);
				travelPlanListAdapter.notifyDataSetChanged();
				// The list sits inside a ScrollView, so its height is fixed to the total height of
				// its rows.
				setListViewHeightToContent(travelPlanList);


				travelPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
						// Tapping a plan opens the travel-book screen with that plan's fields as
						// extras, and only when the user is not logged out.
						if(!ProgramHelper.getProgramController().isLoggedOut()) {
							Intent intent = new Intent(getActivity(), ActivityManageTravelBook.class);
							intent.putExtra("travel_id", travelProfiles.get(position).id);
							intent.putExtra("user_id", getProfileId());
							intent.putExtra("service", travelProfiles.get(position).service);
							intent.putExtra("city", travelProfiles.get(position).going_to_city);
							intent.putExtra("country", travelProfiles.get(position).going_to_country);
							intent.putExtra("arrive_date", travelProfiles.get(position).arrival_date);
							intent.putExtra("departure_date", travelProfiles.get(position).departure_date);
							intent.putExtra("status", travelProfiles.get(position).status);
							startActivity(intent);
						}
					}
				});
			}else{
				travelPlanSection.setVisibility(View.GONE);
				travelPlanHeader.setVisibility(View.GONE);
				readMorePlan.setVisibility(View.GONE);
			}
			
			// Same pattern for hosting, opening the hosting-book screen with the host entry's id,
			// service, location and status.
			if(profileInfo.host_profiles != null && profileInfo.host_profiles.size() > 0){
				hostProfiles = profileInfo.host_profiles;
				hostingSection.setVisibility(View.VISIBLE);
				hostingHeader.setVisibility(View.VISIBLE);
				readMoreHosting.setVisibility(View.VISIBLE);
				HostingListAdapter hostingListAdapter = new HostingListAdapter(hostProfiles);
				hostingList.setAdapter(hostingListAdapter);
				hostingListAdapter.notifyDataSetChanged();
				setListViewHeightToContent(hostingList);

				hostingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
						if(!ProgramHelper.getProgramController().isLoggedOut()) {
							Intent intent = new Intent(getActivity(), ActivityManageHostingBook.class);
							intent.putExtra("host_id", hostProfiles.get(position).id);
							intent.putExtra("user_id", getProfileId());
							intent.putExtra("service", hostProfiles.get(position).service);
							intent.putExtra("city", hostProfiles.get(position).host_city);
							intent.putExtra("country", hostProfiles.get(position).host_country);
							intent.putExtra("province", hostProfiles.get(position).host_province);
							intent.putExtra("status", hostProfiles.get(position).status);
							startActivity(intent);
						}
					}
				});
			}
			else{
				hostingSection.setVisibility(View.GONE);
				hostingHeader.setVisibility(View.GONE);
				readMoreHosting.setVisibility(View.GONE);
			}
			
			// The reviews list is passed on untyped, and the adapter checks each item's type
			// itself.
			if(profileInfo.reviews != null && profileInfo.reviews.size() > 0){
				ArrayList reviews = profileInfo.reviews;
				reviewSection.setVisibility(View.VISIBLE);
				reviewList.setVisibility(View.VISIBLE);
				reviewHeader.setVisibility(View.VISIBLE);
				readMoreReview.setVisibility(View.VISIBLE);
				ReviewListAdapter reviewListAdapter = new ReviewListAdapter(reviews);
				reviewList.setAdapter(reviewListAdapter);
				reviewListAdapter.notifyDataSetChanged();
				setListViewHeightToContent(reviewList);
			}
			else{
				reviewSection.setVisibility(View.GONE);
				readMoreReview.setVisibility(View.GONE);
				reviewHeader.setVisibility(View.GONE);
			}
			ArrayList<ImageInfo> avatarList = new ArrayList<ImageInfo>();
			// Adds the location code to the image list when it is non-empty and no entry's URL
			// equals it, the same rule buildTravelPlanList applies to its copy.
			List<ImageInfo> travelPlan = profile.getImageList();
			String profileLocation = profile.getLocationCode();
			if(profileLocation != null && !"".equals(profileLocation)) {
				if(travelPlan.size() > 0){
					ArrayList urls = new ArrayList();
					for (int i = 0; i < travelPlan.size(); i++) {
						urls.add(travelPlan.get(i).getUrl());
					}
					if(!urls.contains(profileLocation)){
						ImageInfo newInfo = new ImageInfo(profileLocation, 0, 0, 0);
						travelPlan.add(newInfo);
					}
				}else{
					travelPlan.add(new ImageInfo(profileLocation, 0, 0, 0));
				}
			}


			// Here the restricted-pictures flag 128 is read from getSession().getDetails(), while
			// populateProfile reads it from profile.
			boolean restrictPhotos = ProfileHelper.hasFlags(getSession().getDetails(), 128);

			// A hidden gallery, restricted pictures or an only-avatar profile show just the first
			// image; otherwise every image is shown.
			if(travelPlan != null && travelPlan.size() > 0) {
				List<ImageInfo> locations = new ArrayList<ImageInfo>();
				if(profile.isGalleryHidden() || restrictPhotos){
					locations.add(travelPlan.get(0));
				}else if(profile.isOnlyAvatar()){
					locations.add(travelPlan.get(0));
				}else{
					locations.addAll(travelPlan);
				}
				profileImagesAdapter.setEditMode(false);
				profileImagesAdapter.setAvatars(locations);
			}

			// Same background rules as populateProfile, except the network config comes from
			// AppConfig.instance.
			if (StringHelper.isEmpty(profile.getAvatarUrl())) {
				profilePhotoControl.setBackgroundValue(Integer.valueOf(profile.getBackgroundId()));
				profilePhotoControl.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(profile.getBackgroundId()));
			} else {
				if (restrictPhotos && !AppConfig.instance.getNetworkConfig().isSuspended()) {
					profilePhotoControl.setBackgroundValue(Integer.valueOf(0));
					profilePhotoControl.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
				} else {
					profilePhotoControl.setBackgroundValue(profile.getAvatarUrl());
					profilePhotoControl.setBackgroundUrl(profile.getAvatarUrl());
				}
			}

			// Returns to the top after the lists have changed the content height.
			scrollView.smoothScrollTo(0, 0);
		}
	}
	
	// Gives a ListView the sum of its measured row heights plus one divider between each pair of
	// rows. For example, 3 rows of 100 px with 2 px dividers gives 300 + 2 × 2 = 304 px. Callers
	// here pass only non-empty lists, so the count minus one is never negative.
	public static void setListViewHeightToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (listView == null || adapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // Each row is built fresh with no recycled view and measured with no size limit to get
            // its natural height.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
                             View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // An UNSPECIFIED spec of size 0 encodes as 0, so this call measures with the same spec
            // as the one above.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    
    // Accepts a raw list that may mix UserInfoProfileBean.ReviewInfo and UserReview items; a null
    // list becomes empty, and items ids are their positions.
    class ReviewListAdapter<T> extends BaseAdapter{
		List<T> reviews;
		
		public ReviewListAdapter(List<T> itemUsers){
			if(itemUsers != null)
				reviews = itemUsers;
				else reviews = new ArrayList<T>();
		}

		@Override
		public int getCount() {
			return reviews.size();
		}

		@Override
		public Object getItem(int position) {
			return reviews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their holder in the view tag, so findViewById runs only once per
			// inflated row.
			ProfileItemHolder itemHolder;
			if (convertView == null) {
				convertView = View.inflate(ProgramHelper.getContext(), R.layout.item_profile_review, null);
				itemHolder = new ProfileItemHolder(convertView);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ProfileItemHolder) convertView.getTag();
			}
			
			// Rows with any other item type are returned without being bound.
			if(reviews.get(position) instanceof UserInfoProfileBean.ReviewInfo){
				UserInfoProfileBean.ReviewInfo itemUser = (UserInfoProfileBean.ReviewInfo)reviews.get(position);
				// A show/hide value other than "0" shows the deleted-user avatar and the default
				// flag.
				if(itemUser.user_show_hide.equals("0")) {
					// Restrictions and profile type are parsed from strings, and non-numeric text
					// throws NumberFormatException out of getView. An absent or empty field leaves
					// -1, whose bits are all set, so it also matches the banned test below.
					int restriction = -1;
					int restrictionType = -1;
					if(itemUser.user_restrictions != null && !"".equals(itemUser.user_restrictions)) {
						 restriction = Integer.parseInt(itemUser.user_restrictions);
					}
					if(itemUser.user_profiletype != null && !"".equals(itemUser.user_profiletype)) {
						 restrictionType = Integer.parseInt(itemUser.user_profiletype);
					}
					// Bit 0x1 of the restrictions or bit 0x80 of the profile type shows the banned
					// avatar; for example, restrictions "3" gives 3 & 1 = 1 and profile type "128"
					// gives 128 & 0x80 = 128.
					if(( ((restriction & 0x1) != 0) || ((restrictionType & 0x80) != 0))){
						itemHolder.headReviewImage.setImageResource(R.drawable.ic_user_avatar_banned);
						itemHolder.flagReviewImage.setImageResource(R.drawable.ic_flag_default);
					} else {
						// This branch loads the avatar only when both user_susp and user_suspsrv
						// are "0", while the UserReview branch below checks only the suspsrv
						// value.
						if(itemUser.user_susp.equals("0") && itemUser.user_suspsrv.equals("0")) {
							String url = itemUser.user_avartar_url;
							// The URL is stored as the tag before loading, so a late callback for
							// a recycled row sees a different tag and is dropped.
							itemHolder.headReviewImage.setTag(url);
							itemHolder.loadReviewerAvatar(url);
						}else{
							itemHolder.headReviewImage.setImageResource(R.drawable.avatar_group);
						}
						// Loads the reviewer's country flag into flagReviewImage.
						itemHolder.loadProfilePhoto(itemUser.user_country);
					}
				} else {
					itemHolder.headReviewImage.setImageResource(R.drawable.ic_user_dele);
					itemHolder.flagReviewImage.setImageResource(R.drawable.ic_flag_default);
				}
				// Location, name and message are set in every case, including banned and deleted
				// users.
				itemHolder.setLocationText(itemUser.user_country, itemUser.user_city, itemHolder.reviewerLocationText);
				itemHolder.reviewerNameText.setText(DisplayFormatter.joinNames(itemUser.user_first_name, itemUser.user_last_name));
				itemHolder.reviewItemText.setText(itemUser.review_message);
			}else if(reviews.get(position) instanceof UserReview){

				UserReview review = (UserReview)reviews.get(position);
				if(review.getUserShowHide().equals("0")) {
					int restriction = -1;
					int restrictionType = -1;
					if(review.getUserRestrictions() != null && !"".equals(review.getUserRestrictions())) {
						restriction = Integer.parseInt(review.getUserRestrictions());
					}
					if(review.getUserProfileType() != null && !"".equals(review.getUserProfileType())) {
						restrictionType = Integer.parseInt(review.getUserProfileType());
					}
					if(( ((restriction & 0x1) != 0) || ((restrictionType & 0x80) != 0))){
						itemHolder.headReviewImage.setImageResource(R.drawable.ic_user_avatar_banned);
						itemHolder.flagReviewImage.setImageResource(R.drawable.ic_flag_default);
					} else {
						// Only the suspsrv field decides between loading the avatar and the group
						// placeholder for UserReview items.
						if(review.getUserSuspsrv().equals("0")) {
							String url = review.getUserAvatarUrl();
							itemHolder.headReviewImage.setTag(url);
							itemHolder.loadReviewerAvatar(url);
						}else{
							itemHolder.headReviewImage.setImageResource(R.drawable.avatar_group);
						}
						itemHolder.loadProfilePhoto(review.getUserCountry());
					}
				} else {
					itemHolder.headReviewImage.setImageResource(R.drawable.ic_user_dele);
					itemHolder.flagReviewImage.setImageResource(R.drawable.ic_flag_default);
				}
				itemHolder.setLocationText(review.getUserCountry(), review.getUserCity(), itemHolder.reviewerLocationText);
				itemHolder.reviewerNameText.setText(DisplayFormatter.joinNames(review.getUserFirstName(), review.getUserLastName()));
				itemHolder.reviewItemText.setText(review.getReviewMessage());
			}

			return convertView;
		}
	
    }
    
    // Rows for hosting entries, accepting either UserInfoProfileBean.HostProfileInfo or
    // TravelRecord items; a null list becomes empty.
    class HostingListAdapter<T> extends BaseAdapter{
		List<T> hostings;
		
		public HostingListAdapter(List<T> itemUsers){
			if(itemUsers != null)
				hostings = itemUsers;
				else hostings = new ArrayList<T>();
		}

		@Override
		public int getCount() {
			return hostings.size();
		}

		@Override
		public Object getItem(int position) {
			return hostings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProfileItemHolder itemHolder;
			if (convertView == null) {
				convertView = View.inflate(ProgramHelper.getContext(), R.layout.item_profile_hosting, null);
				itemHolder = new ProfileItemHolder(convertView);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ProfileItemHolder) convertView.getTag();
			}
			// Each host row shows the city and country, the country flag, role icons for the
			// service, and the modify date or the "no sure" string when the date is absent.
			if(hostings.get(position) instanceof UserInfoProfileBean.HostProfileInfo){
				UserInfoProfileBean.HostProfileInfo hostInfo = (UserInfoProfileBean.HostProfileInfo)hostings.get(position);
				itemHolder.setLocationText(hostInfo.host_country, hostInfo.host_city, itemHolder.hostingAreaText);
				itemHolder.loadFlagImage(hostInfo.host_country);
				DisplayFormatter.showRoleIcons(itemHolder.serviceContainer,hostInfo.service);
				if(hostInfo.modify_date != null && !"".equals(hostInfo.modify_date)) {
					itemHolder.publishedDateLabel.setText(DateFormatter.formatModifyDate(hostInfo.modify_date));
				}else{
					itemHolder.publishedDateLabel.setText(ProgramHelper.getString(R.string.no_sure));
				}
			}else if(hostings.get(position) instanceof TravelRecord){
				TravelRecord hostInfo = (TravelRecord)hostings.get(position);
				itemHolder.setLocationText(hostInfo.getHostCountry(), hostInfo.getHostCity(), itemHolder.hostingAreaText);
				itemHolder.loadFlagImage(hostInfo.getHostCountry());
				DisplayFormatter.showRoleIcons(itemHolder.serviceContainer,hostInfo.getService());
				if(hostInfo.getModifyDate() != null && !"".equals(hostInfo.getModifyDate())) {
					itemHolder.publishedDateLabel.setText(DateFormatter.formatModifyDate(hostInfo.getModifyDate()));
				}else{
					itemHolder.publishedDateLabel.setText(ProgramHelper.getString(R.string.no_sure));
				}
			}

			return convertView;
		}
	
    }
    
    // Rows for travel plans, accepting either UserInfoProfileBean.TravelProfileInfo or
    // TravelPlanSummary items; a null list becomes empty.
    class TravelPlanListAdapter<T> extends BaseAdapter{
		private List<T> items;
		public TravelPlanListAdapter(List<T> itemUsers){
			if(itemUsers != null) {
				items = itemUsers;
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
			ProfileItemHolder itemHolder;
			if (convertView == null) {
				convertView = View.inflate(ProgramHelper.getContext(), R.layout.item_travelplan_flag, null);
				itemHolder = new ProfileItemHolder(convertView);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ProfileItemHolder) convertView.getTag();
			}
			// The destination country's flag goes into tripImage, and the published date falls
			// back through UiHelper.setTextOrNoSure; arrival and nights text come from the arrival
			// and departure dates.
			if(items.get(position) instanceof UserInfoProfileBean.TravelProfileInfo){
				UserInfoProfileBean.TravelProfileInfo plan = (UserInfoProfileBean.TravelProfileInfo)items.get(position);
				itemHolder.loadTripImage(plan.going_to_country);
				itemHolder.setLocationText(plan.going_to_country, plan.going_to_city, itemHolder.areaText);
				DisplayFormatter.showGrayRoleIcons(itemHolder.requestContainer,plan.service);

				String date = DateFormatter.formatModifyDate(plan.modify_date);
				UiHelper.setTextOrNoSure(itemHolder.publishedDateText, date);
				DisplayFormatter.setDateNightsText(plan.arrival_date, plan.departure_date, itemHolder.arriveTimeText, itemHolder.stayDayText);
			}else if(items.get(position) instanceof TravelPlanSummary){
				TravelPlanSummary plan = (TravelPlanSummary)items.get(position);
				itemHolder.loadTripImage(plan.getGoingToCountry());
				itemHolder.setLocationText(plan.getGoingToCountry(), plan.getGoingToCity(), itemHolder.areaText);
				DisplayFormatter.showGrayRoleIcons(itemHolder.requestContainer,plan.getService());

				String date = DateFormatter.formatModifyDate(plan.getModifyDate());
				UiHelper.setTextOrNoSure(itemHolder.publishedDateText, date);
				DisplayFormatter.setDateNightsText(plan.getArrivalDate(), plan.getDepartureDate(), itemHolder.arriveTimeText, itemHolder.stayDayText);
			}

			return convertView;
		}
	
    }
    
    // A single holder type serves the review, hosting and travel row layouts; ids absent from the
    // inflated layout leave their fields null, so each adapter must use only the views its own
    // layout contains.
    class ProfileItemHolder{
    	private final TextView areaText;
        private final LinearLayout requestContainer;
        private final TextView arriveTimeText;
        private final TextView stayDayText;
        private final TextView publishedDateText;
        private final ImageView tripImage;
		private final TextView hostingAreaText;
		private final LinearLayout serviceContainer;
		private final TextView publishedDateLabel;
		private final ImageView flagImage;
		private final ImageView headReviewImage;
		ImageView flagReviewImage;
		TextView reviewerNameText;
		ImageView reviewerHosterImage;
		ImageView reviewerHosterBadge;
		TextView reviewerLocationText;
		TextView reviewItemText;
		private final TextView reviewerNameLabel;
		public ProfileItemHolder(View container){
			areaText = (TextView) container.findViewById(R.id.tv_travelplan_area);
			requestContainer = (LinearLayout) container.findViewById(R.id.ll_request_content);
			arriveTimeText = (TextView) container.findViewById(R.id.tv_arrivetime_travelplan);
			stayDayText = (TextView) container.findViewById(R.id.tv_stay_day_travelplan);
			publishedDateText = (TextView) container.findViewById(R.id.tv_publisheddate_travelplan);
			tripImage = (ImageView) container.findViewById(R.id.iv_trip);
			hostingAreaText = (TextView)container.findViewById(R.id.tv_hosting_area);
			serviceContainer = (LinearLayout) container.findViewById(R.id.ll_service_content);
			publishedDateLabel = (TextView) container.findViewById(R.id.iv_published_date);
			flagImage = (ImageView) container.findViewById(R.id.iv_flag);
			headReviewImage = (ImageView)container.findViewById(R.id.iv_head_review);
			flagReviewImage = (ImageView)container.findViewById(R.id.iv_flag_review);
			reviewerNameText = (TextView)container.findViewById(R.id.tv_reviewer_name);
			reviewerHosterImage = (ImageView)container.findViewById(R.id.iv_reviewer_hoster); 
			reviewerHosterBadge = (ImageView)container.findViewById(R.id.iv_reviewer_hoster);
			reviewerLocationText = (TextView)container.findViewById(R.id.tv_reviewer_location);
			reviewItemText = (TextView)container.findViewById(R.id.tv_review_item);
			reviewerNameLabel = (TextView) container.findViewById(R.id.tv_reviewer_name);
		}
		
		public void loadProfilePhoto(String flagCode) {
			// Despite its name, this sets the country flag in flagReviewImage; an unknown code
			// leaves the image as it was.
			CountryEntry country = getProfile().getCacheHelper().getLanguageItem(flagCode);

			if (country != null) {
				final CountryItem countryItem = new CountryItem(getProfile(), country);
				
				AvatarIconListener iconListener = new AvatarIconListener() {	
					@Override
					public void onIconLoaded(final BitmapDrawable icon) {
						// Listener results are posted to the handler and applied only while the
						// image's tag still equals this country's code, so a recycled row does not
						// show a stale flag.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(flagReviewImage.getTag() != null && countryItem.getCode().equals(flagReviewImage.getTag())) {
									flagReviewImage.setImageBitmap(icon.getBitmap());
								}
							}
						});
					}
				};
				
				countryItem.addListener(iconListener);
				// Tagging before getFlag means an already cached flag, posted just below, passes
				// the same tag check.
				flagReviewImage.setTag(countryItem.getCode());
				// A flag that is already available is shown at once through a post; later loads
				// arrive through the listener.
				final BitmapDrawable icon = countryItem.getFlag();
				if (icon != null) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(flagReviewImage.getTag() != null && countryItem.getCode().equals(flagReviewImage.getTag())) {
								flagReviewImage.setImageBitmap(icon.getBitmap());
							}
						}
					});
				}
			}
			
		}

		
		public void loadReviewerAvatar(String avatarUrl) {
			// The caller has already set the image tag to this URL; a null URL leaves the tag
			// null, so neither post updates the image.
			final String url = avatarUrl;
			AvatarLoader loader = new AvatarLoader(avatarUrl);
			IconListener listener = new IconListener() {
				@Override
				public void onIconLoaded(BitmapDrawable drawable) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(headReviewImage.getTag() != null && url.equals(headReviewImage.getTag())) {
								headReviewImage.setImageBitmap(drawable.getBitmap());
							}
						}
					});
				}
			};
			// load icon
			loader.loadIcon(listener);
			
			// Covers an avatar that is already available; the listener passed to loadIcon covers a
			// later load.
			final BitmapDrawable drawable = loader.getDrawable();
			if(drawable != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if(headReviewImage.getTag() != null && url.equals(headReviewImage.getTag())) {
							headReviewImage.setImageBitmap(drawable.getBitmap());
						}
					}
				});
			}
		}

		/**
		 * Same tag-checked pattern as loadProfilePhoto, but for flagImage in hosting rows.
		 */
		public void loadFlagImage(String flagCode) {
			CountryEntry country = getProfile().getCacheHelper().getLanguageItem(flagCode);

			if (country != null) {
				final CountryItem item = new CountryItem(getProfile(), country);
				AvatarIconListener iconListener = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable icon) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (flagImage.getTag() != null && item.getCode().equals(flagImage.getTag())) {
									flagImage.setImageBitmap(icon.getBitmap());
								}
							}
						});
					}
				};
				flagImage.setTag(item.getCode());
				item.addListener(iconListener);

				final BitmapDrawable flag = item.getFlag();
				if (flag != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (flagImage.getTag() != null && item.getCode().equals(flagImage.getTag())) {
								flagImage.setImageBitmap(flag.getBitmap());
							}
						}
					});
				}
			}
		}
		
		/**
		 * Same tag-checked pattern again, applied to tripImage in travel rows.
		 */
		public void loadTripImage(String flagCode) {
			CountryEntry country = getProfile().getCacheHelper().getLanguageItem(flagCode);

			if (country != null) {
				final CountryItem item = new CountryItem(getProfile(), country);
				AvatarIconListener iconListener = new AvatarIconListener() {
					@Override
					public void onIconLoaded(final BitmapDrawable icon) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (tripImage.getTag() != null && item.getCode().equals(tripImage.getTag())) {
									tripImage.setImageBitmap(icon.getBitmap());
								}
							}
						});
					}
				};
				tripImage.setTag(item.getCode());
				item.addListener(iconListener);

				final BitmapDrawable flag = item.getFlag();
				if (flag != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (tripImage.getTag() != null && item.getCode().equals(tripImage.getTag())) {
								tripImage.setImageBitmap(flag.getBitmap());
							}
						}
					});
				}
			}
		}

		
		/**
		 * Writes "City , Country" with a spaced comma, or just the country name when the city is
		 * empty; for example, city Paris with a country named France gives "Paris , France". An
		 * unknown country code leaves the text unchanged.
		 */
		public void setLocationText(String countryCode, String cityName, TextView textView){
			CountryEntry country = getProfile().getCacheHelper().getLanguageItem(countryCode);

			if (country != null) {
				String location = "";
				if(cityName != null && !"".equals(cityName)){
					location = cityName + " , " + country.getName();
				} else {
					location =  country.getName();
				}
				textView.setText(location);
			}
		}
    }
}
