/*
 * Shows the user's profile as a read-only page. onCreateView inflates the layout, and
 * onViewCreated wraps each row in a controller (findViews) and then sets the fixed titles and
 * adapters (bindViews). onResume fetches the moment counts and, once the profile cache's category
 * data is ready, fills every row from the cached record through bindProfile. setData replaces that
 * record and rebinds it. onPause writes the avatar selected in the image adapter back into the
 * record. Clicks and count taps are passed on to the listener as numeric events.
 */
package com.zenvitor.android.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.adapters.AdapterConnections;
import com.zenvitor.android.adapters.AdapterCountries;
import com.zenvitor.android.adapters.AdapterInterests;
import com.zenvitor.android.adapters.AdapterLearningLanguages;
import com.zenvitor.android.adapters.AdapterNativeLanguages;
import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.controllers.FollowCountsController;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.GenderController;
import com.zenvitor.android.controllers.ReorderableListController;
import com.zenvitor.android.controllers.ListValueController;
import com.zenvitor.android.controllers.VerifiedValueHolder;
import com.zenvitor.android.controllers.HeaderTextHolder;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.zodiac.ZodiacHelper;
import com.zenvitor.android.help_classes.TrustBadgeController;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.DateHelper;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.help_classes.loading.ListCallback;
import com.zenvitor.android.module.moments.contracts.IMomentCounts;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Read-only profile page. It reports navigation to the listener by event id: 0 back, 1 edit, 2
 * verification requested, 3 loading state (Boolean payload), 4 moments, 5 follows, 6 fans.
 */
public class FragmentSettingsProfile extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended {

	/**
	 * Shows the moment counts; setMoments fills it once the feed delivers them.
	 */
	private FollowCountsController momentsView;
	private View backButton;
	private View editButton;
	private TrustBadgeController confirmStateView;
	private FieldRow usernameView;
	private FieldRow purposeView;
	private FieldRow memberIdView;
	private FieldRow aboutYouView;
	private GenderController horoscopeView;
	private FieldRow nationalityView;
	private FieldRow currentLocationView;
	private FieldRow stateView;
	private FieldRow cityView;
	private ListValueController connectionsView;
	private ListValueController nativeLanguagesView;
	private ListValueController learningLanguagesView;
	private FieldRow schoolView;
	private ReorderableListController interestsView;
	private FieldRow occupationView;
	private FieldRow companyView;
	private FieldRow advancedInterestsView;
	private FieldRow memberSinceView;
	private HeaderTextHolder placesHeaderView;
	private HeaderTextHolder languagesHeaderView;
	private HeaderTextHolder otherInfoHeaderView;
	/**
	 * Its item id is compared in onClick to detect a tap on the verified row.
	 */
	private VerifiedValueHolder verifiedView;
	private ProfilePhotosController profilePhotoView;
	/**
	 * Created lazily by getProfileImagesAdapter and shared by the photo controller, bindProfile
	 * and onPause, so all three see one selection.
	 */
	private AdapterProfileImages profileImagesAdapter;
	/**
	 * Created lazily by getCountriesAdapter; bindProfile uses it to build the nationality and
	 * location views.
	 */
	private AdapterCountries countriesAdapter;
	/**
	 * bindViews creates this and the three adapters below; bindProfile feeds them data, so
	 * bindViews must have run before any bind.
	 */
	private AdapterConnections connectionsAdapter;
	private AdapterNativeLanguages nativeLanguagesAdapter;
	private AdapterLearningLanguages learningLanguagesAdapter;
	private AdapterInterests interestsAdapter;
	
	private LayoutInflater inflater;	
	/**
	 * May be null; each event sent from this fragment checks it first and otherwise drops the
	 * event.
	 */
	private IEventListener listener;
	
	/**
	 * Builds the adapter on first call in non-edit mode and returns the same instance afterwards.
	 * In its callback, add and edit do nothing and items are not selectable; only an avatar click
	 * does anything.
	 */
	public AdapterProfileImages getProfileImagesAdapter(){
		if (profileImagesAdapter == null){
			profileImagesAdapter = new AdapterProfileImages(getActivity(), this.getProfile());
			profileImagesAdapter.setEditMode(false);
			profileImagesAdapter.setCallback(new AdapterProfileImages.Callback() {
				@Override
				public void onAddClick() {					
				}

				@Override
				public void onEditAvatar(String id) {					
				}

				@Override
				public boolean isSelectable() {
					return false;
				}

				@Override
				public void onAvatarClick(String fileId, int position) {
					if (profileImagesAdapter != null) {
						// Opens the previewer over the adapter's full avatar list, starting at the
						// clicked item, so position must index into getAvatarItems.
						final List<FileSource> items = profileImagesAdapter.getAvatarItems();
                        ActivityImagePreviewer.open(getActivity(), items, items.get(position), false, true);
					}
				}
			});
		}
		return profileImagesAdapter;
	}
	
	/**
	 * The countries adapter is bound to the control_icontext layout, so each view it creates for a
	 * country code uses that layout.
	 */
	public AdapterCountries getCountriesAdapter(){
		if (countriesAdapter == null){
			countriesAdapter = new AdapterCountries(getActivity(), this.getProfile(), R.layout.control_icontext);
		}
		return countriesAdapter;		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return this.inflater.inflate(R.layout.fragment_profilesettings, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViews();
		bindViews();
	}

	@Override
	public void onEvent(Object sender, int notificationId, Object payload) {}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void setEventListener(IEventListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Wraps each layout row in its controller. getView() must be non-null, so this only works from
	 * onViewCreated onward.
	 */
	private void findViews(){
		this.backButton = this.getView().findViewById(R.id.btnBack);
		this.editButton = this.getView().findViewById(R.id.btnEdit);
		// The badge controller gets two header drawables and chooses between them when updateBadge
		// is called in bindProfile.
		this.confirmStateView = new TrustBadgeController((ImageView)this.getView().findViewById(R.id.imgConfirmState), R.drawable.ic_settings_trust_header, R.drawable.ic_settings_suspicious_header);	
		this.profilePhotoView = new ProfilePhotosController(this.getProfile(), this.getView().findViewById(R.id.viewProfilePhoto));
		this.usernameView = new FieldRow(this.getView().findViewById(R.id.viewUsername));
		this.purposeView = new FieldRow(this.getView().findViewById(R.id.viewPurpose));
		this.memberIdView = new FieldRow(this.getView().findViewById(R.id.viewMemberId));
		this.verifiedView = new VerifiedValueHolder(this.getView().findViewById(R.id.viewVerified));
		this.aboutYouView = new FieldRow(this.getView().findViewById(R.id.viewAboutYou), true);
		// Despite its name, this row shows age, zodiac sign and gender, all set in bindProfile.
		this.horoscopeView = new GenderController(this.getView().findViewById(R.id.viewHoroscope));	
		this.placesHeaderView = new HeaderTextHolder(this.getView().findViewById(R.id.viewHeaderPlaces)); 
		this.nationalityView = new FieldRow(this.getView().findViewById(R.id.viewNationality));
		this.currentLocationView = new FieldRow(this.getView().findViewById(R.id.viewCurrentLocation));
		this.stateView = new FieldRow(this.getView().findViewById(R.id.viewState));
		this.cityView = new FieldRow(this.getView().findViewById(R.id.viewCity));
		this.connectionsView = new ListValueController(this.getView().findViewById(R.id.viewConnections));
		this.languagesHeaderView = new HeaderTextHolder(this.getView().findViewById(R.id.viewHeaderLanguages));
		this.nativeLanguagesView = new ListValueController(this.getView().findViewById(R.id.viewISpeak));
		this.learningLanguagesView = new ListValueController(this.getView().findViewById(R.id.viewImLearning));
		this.otherInfoHeaderView = new HeaderTextHolder(this.getView().findViewById(R.id.viewHeaderOtherInformation));
		this.schoolView = new FieldRow(this.getView().findViewById(R.id.viewSchool));
		this.interestsView = new ReorderableListController(this.getView().findViewById(R.id.viewInterests));
		this.advancedInterestsView = new FieldRow(this.getView().findViewById(R.id.viewInterestsAdvanced));
		this.occupationView = new FieldRow(this.getView().findViewById(R.id.viewOccupation));
		this.companyView = new FieldRow(this.getView().findViewById(R.id.viewCompany));
		this.memberSinceView = new FieldRow(this.getView().findViewById(R.id.viewMemberSince));
		this.momentsView = new FollowCountsController(this.getView().findViewById(R.id.viewMoments));
	}
	
	/**
	 * Sets the static parts: header text, click listeners, titles with a trailing colon, and the
	 * adapters. Profile data comes later from bindProfile.
	 */
	private void bindViews(){
		((TextView)this.getView().findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.profile));
		this.backButton.setOnClickListener(this);
		this.editButton.setOnClickListener(this);
		this.profilePhotoView.setAdapter(getProfileImagesAdapter());
		this.profilePhotoView.setEditVisible(false);
		this.usernameView.setTitle(ProgramHelper.getString(R.string.username) + ":");		
		this.usernameView.setValueTypeface(Typeface.DEFAULT_BOLD);		
		this.memberIdView.setTitle(ProgramHelper.getString(R.string.member_id) + ":");
		this.aboutYouView.setTitle(ProgramHelper.getString(R.string.about_you) + ":");
		this.aboutYouView.expandToFit();
		this.horoscopeView.setTitle(ProgramHelper.getString(R.string.horoscope) + ":");		
		this.verifiedView.setHeaderText(ProgramHelper.getString(R.string.verified) + ":");
		this.verifiedView.setClickListener(this);
		this.placesHeaderView.setText(ProgramHelper.getString(R.string.places) + ":");
		this.nationalityView.setTitle(ProgramHelper.getString(R.string.nationality) + ":");
		this.currentLocationView.setTitle(ProgramHelper.getString(R.string.current_location) + ":");
		this.purposeView.setTitle(ProgramHelper.getString(R.string.purpose) + ":");
		this.stateView.setTitle(ProgramHelper.getString(R.string.state_of_province) + ":");
		this.cityView.setTitle(ProgramHelper.getString(R.string.city) + ":");
		this.connectionsView.setText(ProgramHelper.getString(R.string.connected_places) + ":");
		this.languagesHeaderView.setText(ProgramHelper.getString(R.string.languages) + ":");
		this.nativeLanguagesView.setText(ProgramHelper.getString(R.string.i_speak) + ":");
		this.learningLanguagesView.setText(ProgramHelper.getString(R.string.i_m_learning) + ":");
		this.otherInfoHeaderView.setText(ProgramHelper.getString(R.string.other_information) + ":"); 
		this.schoolView.setTitle(ProgramHelper.getString(R.string.education) + ":");
		this.schoolView.expandToFit();
		this.occupationView.setTitle(ProgramHelper.getString(R.string.occupation) + ":");
		this.companyView.setTitle(ProgramHelper.getString(R.string.company) + ":");
		this.memberSinceView.setTitle(ProgramHelper.getString(R.string.member_since) + ":");
		// Each adapter is stored in its field in the same expression, so bindProfile can reach it
		// without asking the controller.
		this.connectionsView.setAdapter(this.connectionsAdapter = new AdapterConnections(this.getActivity()));
		this.nativeLanguagesView.setAdapter(this.nativeLanguagesAdapter = new AdapterNativeLanguages(this.getProfile(), this.getActivity(), AdapterNativeLanguages.SOURCE_EDIT_PROFILE));
		this.learningLanguagesView.setAdapter(this.learningLanguagesAdapter = new AdapterLearningLanguages(this.getProfile(), this.getActivity()));
		this.advancedInterestsView.setTitle(ProgramHelper.getString(R.string.further_information) + ":");
		this.advancedInterestsView.expandToFit();
		this.interestsView.setText(ProgramHelper.getString(R.string.interests) + ":");
		this.interestsView.setAdapter(this.interestsAdapter = new AdapterInterests(this.getActivity(), false));
		this.momentsView.setListener(momentsListener);

		// The purpose row keeps its title but its value is hidden, and bindProfile never fills it.
		this.purposeView.setValueVisible(false);
	}

	/**
	 * Wraps the state in a Boolean payload for the listener; with no listener set it does nothing.
	 */
	public void onLoading(boolean state){
		if (this.listener != null)
			this.listener.onEvent(this, 3, state);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Counts are requested again on every resume for this profile's nickname; the answer
		// arrives in profileLoadCallback.
		getProfile().getMomentsModule().getFeed().fetchCounts(getProfileRef().getNickname(), profileLoadCallback, true);

		AnalyticsTracker.logEvent("Show Profile");
		// With no profile context nothing is bound and no loading state is reported.
		final ProfileContext profileContext = this.getProfile();
		if (profileContext != null){
			// When the cache has no category data yet, the loading state is shown and categories
			// are requested. On success the profile is bound; on failure the page sends the back
			// event.
			if (!profileContext.getCacheHelper().isDataReady()){
				onLoading(true);
				profileContext.getCacheHelper().requestCategories((ListCallback) new MultiListCallback(4) {
					@Override
					public void onComplete(boolean success) {
						FragmentSettingsProfile.this.onLoading(false);
						if (success)
							FragmentSettingsProfile.this.bindProfile(profileContext);
						else
							FragmentSettingsProfile.this.notifyBack();
					}
				});
			}else {
				// Data is already cached, so loading is cleared and the rows are bound right away.
				onLoading(false);
				bindProfile(profileContext);
			}
		}
	}

    /**
     * Fills every row from getCachedRecord. The usernameView check skips the whole bind when
     * findViews has not run yet, as when setData arrives before the view exists. profileContext
     * supplies the connections, the date language and the interest lookups.
     */
    private void bindProfile(final ProfileContext profileContext){
		if (this.usernameView != null){
			final ProfileUpdate profile = this.getCachedRecord();
			this.verifiedView.bindProfile(profile);			
			
			//username
			this.usernameView.setValueText(profile.getUsername());
			
			//background photo
			if (StringHelper.isEmpty(profile.getBackgroundUrl())){
				this.profilePhotoView.setBackgroundValue(Integer.valueOf(profile.getBackgroundId()));
				this.profilePhotoView.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(profile.getBackgroundId()));
			}else{								
				this.profilePhotoView.setBackgroundValue(profile.getBackgroundUrl());
				this.profilePhotoView.setBackgroundUrl(profile.getBackgroundUrl());
			}

			//confirm state
            this.confirmStateView.updateBadge(profile);
			
			//age
			if (!TextUtils.isEmpty(profile.getBirthday())) {
				Date birthDate = null;
				try {
					birthDate = ChatTime.parseDateTime(profile.getBirthday());
				} catch (ParseException e) { e.printStackTrace(); }
				if (birthDate != null) {
					try {
						// If the age calculation throws, the age text is left as it was, but the
						// zodiac image and name are still set from the parsed date.
						this.horoscopeView.setAge(String.valueOf(DateHelper.yearsBetween(birthDate, Calendar.getInstance().getTime())));
					} catch (Exception e) {
						e.printStackTrace();
					}
					this.horoscopeView.setImageVisible(true);
					this.horoscopeView.setImageResource(ZodiacHelper.getIconRes(ZodiacHelper.getSignForDate(birthDate)));
					this.horoscopeView.setValueText(ZodiacHelper.getName(ZodiacHelper.getSignForDate(birthDate)));
				} else {
					this.horoscopeView.setImageVisible(false);
					this.horoscopeView.setAge(ProgramHelper.getString(R.string.empty_age));
					this.horoscopeView.setImage(null);
					this.horoscopeView.setValueText(ProgramHelper.getString(R.string.not_set));
				}
			}else{
				this.horoscopeView.setImageVisible(false);
				this.horoscopeView.setAge(ProgramHelper.getString(R.string.empty_age));
				this.horoscopeView.setImage(null);
				this.horoscopeView.setValueText(ProgramHelper.getString(R.string.not_set));
			}
			
			//gender
			this.horoscopeView.setGender(EntityTypes.Gender.fromInt(profile.getGender()));
			
			//member id
			this.memberIdView.setValueText(profile.getMemberId());
			
			//about you
			this.aboutYouView.setValueText(profile.getAboutYou());
			
			//nationality
			String nationCode = profile.getNationalityCode();
			// An empty code, or a code for which the adapter returns no view, shows the unknown
			// text instead of a country view.
			if (!StringHelper.isEmpty(nationCode)) {
				View countryView = this.getCountriesAdapter().createCountryView(nationCode);
				if (countryView != null)
					this.nationalityView.setValueView(countryView);
				else
					this.nationalityView.setValueText(ProgramHelper.getString(R.string.unknown));
			} else
				this.nationalityView.setValueText(ProgramHelper.getString(R.string.unknown));
			
			//current location			
			String locationCode = profile.getCurrentLocationCode();
			if (!StringHelper.isEmpty(locationCode)){
				View countryView = this.getCountriesAdapter().createCountryView(locationCode);
				if (countryView != null)
					this.currentLocationView.setValueView(countryView);
				else
					this.currentLocationView.setValueText(ProgramHelper.getString(R.string.unknown));
			}else
				this.currentLocationView.setValueText(ProgramHelper.getString(R.string.unknown));

			
			this.stateView.setValueText(profile.getState());
			this.cityView.setValueText(profile.getCity());
			
			//school
			this.schoolView.setValueText(profile.getSchool());
			
			//occupation
			this.occupationView.setValueText(profile.getOccupation());
			
			//company
			this.companyView.setValueText(profile.getCompany());
			
			//connectionsView
			this.connectionsAdapter.setConnections(profileContext, new ArrayList<>(profile.getConnections()));

			//spoken languagesView
			nativeLanguagesAdapter.setLanguages(AppLanguageHelper.distinctByKey(AppLanguageHelper.sortLanguages(profile.getNativeLanguages())));
		
			//learning languagesView
			learningLanguagesAdapter.setItems(AppLanguageHelper.distinctByKey(AppLanguageHelper.sortLanguages(profile.getLearningLanguages())));
			
			//member since			
			this.memberSinceView.setValueText(ChatTime.getInstance().formatShortDate(profile.getMemberSince(), profileContext.getDispatcher().getLanguageCode()));
						
			//advanced interestsView
			this.advancedInterestsView.setValueText(profile.getAdvancedInterests());

			//interests from the cache, once it is loaded
			if (profileContext.getCacheHelper().isDataReady()) {
				List<OptionEntry> items = new ArrayList<>();
				for (String key : profile.getInterestIds()) {
					OptionEntry entry = profileContext.getCacheHelper().getCategoryItem(key);
					if (entry != null)
						items.add(entry);
				}
				this.interestsAdapter.setInterests(items);
				this.interestsView.setLoading(false);
			}else
				this.interestsView.setLoading(true);
			
			//profile images
			this.getProfileImagesAdapter().setSelectedUrl(profile.getAvatarUrl());
			this.getProfileImagesAdapter().setAvatars(new ArrayList<>(profile.getProfileImages()));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		final ProfileUpdate profile = this.getCachedRecord();
		final String oldAvatarUrl = profile.getAvatarUrl();
		final String selectedAvatarUrl = this.getProfileImagesAdapter().getSelectedUrl();
		if (!TextUtils.isEmpty(selectedAvatarUrl)){
			if (TextUtils.isEmpty(oldAvatarUrl)){
				profile.setAvatarUrl(this.getProfileImagesAdapter().getSelectedUrl());
			}else if(selectedAvatarUrl.compareTo(oldAvatarUrl) != 0){
				profile.setAvatarUrl(this.getProfileImagesAdapter().getSelectedUrl());
			}
		}
	}
	
	@Override
	public int getFragmentType() {
		return ActivityNavigationSettings.SettingsPage.PROFILE.getValue();
	}

	@Override
	public void setData(Object data) {
		this.setCachedRecord((ProfileUpdate)data);
		this.bindProfile(this.getProfile());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == this.backButton.getId())
			this.notifyBack();
		else if (v.getId() == this.editButton.getId()) {
			if (this.listener != null)
				this.listener.onEvent(this, 1, null);
		} else if (v.getId() == this.verifiedView.getItemId()) {
			// Whether VersionInfoHandler reports flag 64 decides which helper judges verification:
			// hasCounter or isAboveThreshold. The verification event is sent only when the chosen
			// helper returns false.
			final boolean isVerified = VersionInfoHandler.instance.hasFlag(64) ?
					ProfileHelper.hasCounter(this.getCachedRecord()) : ProfileHelper.isAboveThreshold(this.getCachedRecord());
			if (!isVerified) {
				if (this.listener != null)
					this.listener.onEvent(this, 2, null);
			}
		}
	}

	/**
	 * Picks the counts entry keyed by this profile's nickname. A null or empty map, a missing
	 * profile or an absent key all give null, which setMoments shows as zeros.
	 */
	private final MomentLoadListener<IMomentCounts> profileLoadCallback = new MomentLoadListener<IMomentCounts>() {
		@Override
		public void onMapLoaded(Map<String, IMomentCounts> map) {
			super.onMapLoaded(map);
			ProfileDetails profile = FragmentSettingsProfile.this.getProfileRef();
			IMomentCounts counts = map == null || map.isEmpty() || profile == null ? null : map.get(profile.getNickname());
			FragmentSettingsProfile.this.setMoments(counts);
		}
	};

	/**
	 * Forwards taps on the three counts to the listener, each as its own event id.
	 */
	private FollowCountsController.CountListener momentsListener = new FollowCountsController.CountListener() {
		@Override
		public void onFansClick() {
			if (listener != null)
				listener.onEvent(FragmentSettingsProfile.this, 6, null);
		}

		@Override
		public void onMomentsClick() {
			if (listener != null)
				listener.onEvent(FragmentSettingsProfile.this, 4, null);
		}

		@Override
		public void onFollowsClick() {
			if (listener != null)
				listener.onEvent(FragmentSettingsProfile.this, 5, null);
		}
	};

	/**
	 * Null counts show as 0, 0, 0; otherwise the text, photo and video counts are passed as ints.
	 * Before findViews has run, momentsView is null and nothing happens.
	 */
	public void setMoments(IMomentCounts counts) {
		if (momentsView != null) {
			if (counts == null) {
				momentsView.setCounts(0, 0, 0);
			} else {
				momentsView.setCounts(counts.getTextCount().intValue(),
						counts.getPhotoCount().intValue(),
						counts.getVideoCount().intValue());
			}
		}
	}

	/**
	 * Used both by the back button and by a failed category load in onResume.
	 */
	private void notifyBack(){
		if (this.listener != null)
			this.listener.onEvent(this, 0, null);
	}
}
