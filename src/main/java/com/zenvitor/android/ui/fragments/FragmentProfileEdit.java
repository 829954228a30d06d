/*
 * Runs the screen where a profile is edited. It wraps layout rows in controller objects and fills
 * them from an EditProfileData draft. It opens pickers and dialogs for single fields, then reads
 * the rows back into the draft. setData picks the draft: it reuses one parked on ActivityProfileMe
 * when it still matches the user and revision, otherwise it builds a new one from the given
 * ProfileUpdate. onResume merges a picked location, waits for the cached lists and repaints the
 * rows, and onPause collects the rows and parks the draft again. Saving passes a banned-words
 * check, applies the draft onto the cached ProfileUpdate and reports event 1. Cancelling drops the
 * draft and reports event 0.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterCountries;
import com.zenvitor.android.adapters.AdapterCountryMultiSelect;
import com.zenvitor.android.adapters.AdapterInterestMultiSelect;
import com.zenvitor.android.adapters.AdapterInterests;
import com.zenvitor.android.adapters.AdapterLearningLanguages;
import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.adapters.AdapterWallpapersCustom;
import com.zenvitor.android.adapters.AdapterWallpapersSystem;
import com.zenvitor.android.adapters.multiselect.AdapterMultiSelect;
import com.zenvitor.android.common.help_classes.BannedWords;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.MyDate;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controllers.GenderEditController;
import com.zenvitor.android.controllers.GenderItemHolder;
import com.zenvitor.android.controllers.LanguageEditController;
import com.zenvitor.android.controllers.ListValueController;
import com.zenvitor.android.controllers.MultiSelectController;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.controllers.ReorderableListController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.InputRow;
import com.zenvitor.android.controllers.WallpaperChooser;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.EditProfileData;
import com.zenvitor.android.help_classes.GuidelinesDialogs;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RatedItem;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.LanguageListItem;
import com.zenvitor.android.servers.central.FileListCallback;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityGetLocation;
import com.zenvitor.android.ui.activities.ActivityImageManager;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityProfileMe;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.DisplayUtils;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the click listener for its own buttons and tappable rows and dispatches by view id in
 * onClick. Its onEvent ignores everything it receives. setData, setEventListener, onKeyEvent and
 * getFragmentType are the side the hosting activity talks to.
 */
public class FragmentProfileEdit extends HPFragment implements
		View.OnClickListener, IEventListener, IFragmentBaseExtended
{
	/**
	 * Working draft of the edited profile. It is null before setData and after save or cancel, and
	 * populateFields and collectFormData return at once while it is null, so a dropped draft turns
	 * later refreshes into no-ops.
	 */
	private EditProfileData profileData;
	/**
	 * Receives onEvent(this, 0, null) when editing is cancelled and onEvent(this, 1, entity) with
	 * the updated ProfileUpdate when it is saved; while null, neither outcome is reported.
	 */
	private IEventListener listener;
	private Handler handler = new Handler();
	private ProfilePhotosController profilePhotoField;
	/**
	 * The field dialog currently on screen, if any. Each opener stores its dialog here and
	 * installs a dismiss listener that resets it to null, and most openers return early while it
	 * is set, so field dialogs do not stack.
	 */
	private DialogContainer currentDialog;
	private TextView cancelButton;
	private TextView saveButton;
	/**
	 * Camera/gallery bottom sheet. It is non-null while shown and reset by onMenuDismissed or when
	 * show throws, which keeps showPhotoSourceMenu from opening a second one.
	 */
	private BottomSheetMenuDialog photoMenuDialog;
	/**
	 * Content view of the dialog held in currentDialog; that dialog's dismiss listener releases it
	 * and sets it to null.
	 */
	private DialogView dialogView;
	/**
	 * Content of the visited-countries dialog, kept apart from dialogView so each has its own
	 * release on dismissal.
	 */
	private DialogView multiSelectDialog;
	private InputRow usernameField;
	private GenderItemHolder genderField;
	private FieldRow birthDateField;
	private InputRow occupationField;
	private FieldRow nationalityField;
	private FieldRow currentLocationField;
	private FieldRow countriesVisitField;
	private ListValueController learningField;
	private InputRow schoolField;
	private ReorderableListController interestsField;
	private InputRow aboutField;
	private ImageView travelIcon;
	private FrameLayout showFrame;

	private AdapterWallpapersSystem systemWallpapersAdapter;
	private AdapterWallpapersCustom customWallpapersAdapter;
	private WallpaperChooser wallpaperMenu;
	private AdapterProfileImages profileImagesAdapter;
	private AdapterCountries countriesAdapter;
	private AdapterCountryMultiSelect visitedCountriesAdapter;
	private AdapterLearningLanguages learningLanguagesAdapter;
	private AdapterInterests interestsAdapter;
	private AdapterInterestMultiSelect interestSelectAdapter;
	/**
	 * Private copy of the list last passed to setVisitedCountries.
	 */
	private ArrayList<CountryEntry> visitedCountries;
	/**
	 * URL of the image a new upload replaces, or null/empty for a plain add. When set, the photo
	 * menu offers a single slot and uploadAvatars drops the image with this URL before appending
	 * the uploaded ones.
	 */
	private String pendingAvatar;
	private SectionalListView countryListView;
	private LayoutInflater inflater;
	private EditText summaryInput;
	/**
	 * Which row the shared single-choice country list writes to. onClick sets it before
	 * showCountryDialog, and the dialog title, the preselected code and the list's click handler
	 * all read it at the time they run.
	 */
	private CountryTarget countryTarget;
	private Boolean changed = false;
	/**
	 * Reentry guard for showMultiSelectDialog, which does not look at currentDialog before
	 * opening; its dismiss listener clears it.
	 */
	private boolean countrySelectionOpen;
	/**
	 * True from the start of uploadAvatars until its callback runs; while set, onResume leaves the
	 * progress indicator up instead of hiding it.
	 */
	private boolean uploadingAvatar;
	private volatile int busyCount = 0;
	/**
	 * Restriction alert raised by onAddPhotoRequested or checkAvatarAllowed. While it is showing,
	 * checkAvatarAllowed returns false without raising another one.
	 */
	private DialogContainer restrictionDialog;

	/**
	 * Destinations for a country picked in the single-choice list dialog; the visited countries
	 * use the multi-select dialog instead.
	 */
	private enum CountryTarget {
		NATIONALITY, CURRENT_LOCATION, VISIT
	}

	/**
	 * Inflates with a null root, so the layout is not measured against container's layout params
	 * at inflation time; the inflater is also stored in a field.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View v = this.inflater.inflate(R.layout.fragment_profile_me_edit, null);
		return v;
	}

	/**
	 * bindViews has to run before setupFields, because setupFields configures the controller
	 * objects that bindViews creates from the inflated view.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews();
		setupFields();
	}

	/**
	 * Creates one controller per layout row and hides the show frame. ProfilePhotosController
	 * receives getProfile() here, so the profile context must already be available when the view
	 * is created.
	 */
	private void bindViews() {
		saveButton = (TextView) getView().findViewById(R.id.iv_save);
		cancelButton = (TextView) getView().findViewById(R.id.iv_cancel);
		summaryInput = (EditText) getView().findViewById(R.id.tv_idt_about_summary);

		travelIcon = (ImageView) getView().findViewById(R.id.travel);
		showFrame = (FrameLayout)getView().findViewById(R.id.ft_show);
		showFrame.setVisibility(View.GONE);

		profilePhotoField = new ProfilePhotosController(getProfile(), getView().findViewById(R.id.viewProfilePhoto));
		usernameField = new InputRow(getView().findViewById(R.id.viewUsername), R.layout.control_settings_inputtext);
		genderField = new GenderItemHolder(getView().findViewById(R.id.viewGender));
		birthDateField = new FieldRow(getView().findViewById(R.id.viewBirthDate));
		nationalityField = new FieldRow(getView().findViewById(R.id.viewNationality));
		currentLocationField = new FieldRow(getView().findViewById(R.id.viewCurrentLocation));
		learningField = new ListValueController(getView().findViewById(R.id.viewImLearning));
		schoolField = new InputRow(getView().findViewById(R.id.viewSchool), R.layout.control_settings_inputtext);
		interestsField = new ReorderableListController(getView().findViewById(R.id.viewInterests), true);
		occupationField = new InputRow(getView().findViewById(R.id.viewOccupation), R.layout.control_settings_inputtext);
		aboutField = new InputRow(getView().findViewById(R.id.viewAbout), R.layout.control_settings_inputtext);
		countriesVisitField = new FieldRow(getView().findViewById(R.id.viewCountriesVisit),true);
	}

	/**
	 * Sets titles, hints, length summaries, colours and click targets on every row. It creates the
	 * learning-languages and interests adapters that populateFields later fills. The rows routed
	 * to onClick are gender, birthday, nationality, current location and visited countries, plus
	 * the two buttons.
	 */
	private void setupFields() {
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		profilePhotoField.setEditVisible(true);
		profilePhotoField.setAdapter(getProfileImagesAdapter());

		usernameField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_name));
		usernameField.setHint(ProgramHelper.getContext().getResources().getString(R.string.your_username));
		// Accepts a name only when it is non-empty and passes isAllowedName, and shows a toast for
		// each rejection. An empty name is tested first, so it gets the invalid-name message
		// rather than the different-name one.
		usernameField.setValidator(new InputRow.ValueValidator() {
			@Override
			public boolean validate(String value) {
				boolean result = false;
				if (value.isEmpty()) {
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.name_invalid), Toast.LENGTH_SHORT).show();
				} else if (!isAllowedName(value)){
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.please_use_a_different_name), Toast.LENGTH_SHORT).show();
				} else{
					result = true;
				}
				return result;
			}
		});

		// One summary string is shared by the school and occupation rows.
		String max30symbols = ProgramHelper.getContext().getResources().getString(R.string.max_is_up_to_30_symbols);
		genderField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.id) + ":");
		genderField.setSelectionEnabled(true);
		genderField.setClickListener(this);
		genderField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));
		genderField.setTextSize(DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));

		birthDateField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.birthday));
		birthDateField.setClickListener(this);
		birthDateField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));

		nationalityField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.nationality));
		nationalityField.setClickListener(this);
		nationalityField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));

		currentLocationField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_current_location));
		currentLocationField.setClickListener(this);
		currentLocationField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));

		learningField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_language));
		learningField.setEditText(ProgramHelper.getContext().getResources().getString(R.string.add_more));
		// Adding a learning language goes through showAddLanguageDialog, which also enforces the
		// five-language limit.
		learningField.setEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAddLanguageDialog();
			}
		});
		learningField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));

		schoolField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_education));
		schoolField.setHint(ProgramHelper.getContext().getResources().getString(R.string.your_school));
		schoolField.setSummary(max30symbols);

		interestsField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_interests));
		interestsField.setEditText(ProgramHelper.getContext().getResources().getString(R.string.add));
		// Adding interests goes through showInterestsDialog, which opens only once the cached
		// lists are loaded.
		interestsField.setEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showInterestsDialog();
			}
		});
		interestsField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));
		interestsField.getTitleLabel().setTextSize(DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));

		// Both adapters are kept in fields because populateFields, updateInterests and
		// collectFormData read and write them directly.
		learningField.setAdapter(learningLanguagesAdapter = new AdapterLearningLanguages(getProfile(), getActivity(), true));
		interestsField.setAdapter(interestsAdapter = new AdapterInterests(getActivity(), true));

		// summary form
		occupationField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_job));
		occupationField.setHint(ProgramHelper.getContext().getResources().getString(R.string.your_occupation));
		occupationField.setSummary(max30symbols);
		occupationField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));
		occupationField.getTitleLabel().setTextSize(DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));


		// Fills the shared count template with 140 for the About row's summary.
		String max140symbols = String.format(ProgramHelper.getContext().getResources().getString(R.string.max_is_up_to_count_symbols), String.valueOf(140));
		aboutField.setTitle(ProgramHelper.getContext().getResources().getString(R.string.profile_Summary));
		aboutField.setHint(ProgramHelper.getContext().getResources().getString(R.string.your_description));
		aboutField.setSummary(max140symbols);
		aboutField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));
		aboutField.getTitleLabel().setTextSize(DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));

		// Forces the visited-countries adapter into existence, because setVisitedCountries skips
		// setItems when the adapter is still null.
		getVisitedCountriesAdapter();
		// Seeds the multi-select with the items of the cache helper's list. Which ones are
		// selected is set later in populateFields from the draft's pending items.
		setVisitedCountries(getProfile().getCacheHelper().getLanguageList());

		countriesVisitField.setTitle(getString(R.string.profile_countries_visited));
		countriesVisitField.setClickListener(this);
		countriesVisitField.expandToFit();
		countriesVisitField.getTitleLabel().setTextColor(Color.parseColor("#8C8C8C"));
		countriesVisitField.getTitleLabel().setTextSize(DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));
	}

	/**
	 * Copies the list and wraps each entry in a CountryItem for the multi-select adapter. A null
	 * list leaves both the copy and the adapter as they were. If the adapter does not exist yet,
	 * only the copy is kept.
	 */
	public void setVisitedCountries(List<CountryEntry> visitedCountries) {
		if (visitedCountries != null) {
			this.visitedCountries = new ArrayList<CountryEntry>(visitedCountries);
			List<CountryItem> countryItems = new ArrayList<CountryItem>();
			for (CountryEntry country : this.visitedCountries)
				countryItems.add(new CountryItem(getProfile(), country));
			if (visitedCountriesAdapter != null)
				visitedCountriesAdapter.setItems(countryItems);
		}
	}

	/**
	 * Runs every time the screen comes back, including after the location picker. The location is
	 * merged before populateFields so that the new place shows on this first repaint.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			String callingActivity = intent.getStringExtra("activity");
			// Location data is read from the hosting activity's intent. It is used only when the
			// intent's activity extra equals the ActivityProfileMe name, the same value onClick
			// puts on the picker intent, and extras are present.
			if (callingActivity != null && !"".equals(callingActivity) && callingActivity.equals(ActivityProfileMe.class.getSimpleName()) && intent.getExtras() != null){
				ActivityGetLocationData locationData = intent.getExtras().getParcelable("location");//activity back, get extra datas
				if (locationData != null) {
					// The location type decides how much detail is copied. 0 keeps only the
					// address and empties the two finer fields, 1 adds the region, and 2 and 3 add
					// the region and the country code. Writing empty strings stops an older region
					// or city from surviving a coarser pick. Any other type leaves the draft
					// unchanged.
					int level = locationData.getType();
					if (level == 0) {
						profileData.setLocation(locationData.getAddress()); //countryCode
						profileData.setStateOfProvince("");  // cityName
						profileData.setCity("");//zip
					} else if (level == 1) {
						profileData.setLocation(locationData.getAddress()); //countryCode
						profileData.setStateOfProvince(locationData.getRegion()); // cityName
						profileData.setCity("");//zip
					} else if (level == 2) {
						profileData.setLocation(locationData.getAddress()); //countryCode
						profileData.setStateOfProvince(locationData.getRegion()); // cityName
						profileData.setCity(locationData.getCountryCode());//zip
					}  else if (level == 3) {
						profileData.setLocation(locationData.getAddress()); //countryCode
						profileData.setStateOfProvince(locationData.getRegion()); // cityName
						profileData.setCity(locationData.getCountryCode());  //zip
					}
				}
			}
		}
		// Paints first from whatever the cache already holds, so the rows are filled before the
		// lists finish loading.
		populateFields(this.getProfile());
		AnalyticsTracker.trackScreen("Edit My Profile");

		ProfileContext profileContext = this.getProfile();
		if (profileContext != null){
			// When the cached lists are not ready, progress is shown and they are loaded. On
			// success the rows are repainted with resolved names; on failure the edit is
			// cancelled, which drops the draft and reports event 0.
			ListManager lstMan = profileContext.getCacheHelper();
			if (!lstMan.isDataReady()) {
				onLoading(true);
				lstMan.loadAll(new MultiListCallback(4) {
					@Override
					public void onComplete(boolean pLoaded) {
						if (!uploadingAvatar)
							onLoading(false);
						if (pLoaded)
							populateFields(getProfile());
						else
							cancelEdit();
					}
				});
			} else {
				// While an avatar upload is running, progress stays up here; the upload callback
				// is what hides it.
				if (!uploadingAvatar)
					onLoading(false);
				populateFields(getProfile());
			}
		}
	}

	/**
	 * Single switch between the progress indicator's show and dismiss, used by both the list
	 * loading and the upload paths.
	 */
	public void onLoading(boolean pLoading) {
		if (pLoading)
			showProgress();
		else
			dismissProgress();
	}

	@Override
	public void onEvent(Object source, int eventID, Object data) {
	}

	/**
	 * Collects the rows into the draft before parking it on ActivityProfileMe, so that setData can
	 * restore unsaved edits when the screen is shown again. After a save or cancel the draft is
	 * null, so the parked value becomes null too.
	 */
	@Override
	public void onPause() {
		super.onPause();
		collectFormData();
		hideKeyboard();
		ActivityProfileMe.setEditData(profileData);
	}

	/**
	 * Copies the draft into the rows and can be called repeatedly; onResume calls it once from the
	 * cache and again after loading. It needs both the draft and the controllers from bindViews,
	 * otherwise it returns without changes. Names looked up through the cache fall back to raw
	 * codes or Unknown while the lists are missing.
	 */
	private void populateFields(ProfileContext pProfile) {
		if (profileData == null)
			return;
		if (profilePhotoField == null)
			return;

		// The listener is set again on every call; tapping edit on the photo header opens the
		// wallpaper chooser.
		profilePhotoField.setListener(new ProfilePhotosController.PhotoListener() {
						@Override
						public void onEditClick() {
							showWallpaperDialog();
						}
					});
		// An empty wallpaperImage means a system wallpaper id is in use. A custom image is shown
		// only in developer mode. Otherwise the field falls back to
		// system wallpaper 0. The value type set here is what collectFormData dispatches on.
		if (StringHelper.isEmpty(profileData.getWallpaperPath())) {
			profilePhotoField.setBackgroundValue(profileData.getWallpaperId());
			profilePhotoField.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(profileData.getWallpaperId()));
		} else {
			if(!AppConfig.instance.getNetworkConfig().isDeveloperMode()){
				profilePhotoField.setBackgroundValue(Integer.valueOf(0));
				profilePhotoField.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(0));
			}else {
				profilePhotoField.setBackgroundValue((Object) profileData.getWallpaperPath());
				profilePhotoField.setBackgroundUrl(profileData.getWallpaperPath());
			}
		}
		// Avatars are passed as a new ArrayList, so adding or removing entries in the adapter's
		// list does not change the draft's list object.
		getProfileImagesAdapter().setSelectedUrl(profileData.getAvatar());
		getProfileImagesAdapter().setAvatars(new ArrayList<ImageInfo>(profileData.getAvatars()));
		// Every avatar item is cast to ImageFileSource so that its image listener can be replaced;
		// a different FileSource type in the adapter would make the cast throw.
		for (FileSource item : getProfileImagesAdapter().getAvatarItems())
			((ImageFileSource) item).setImageListener(FileImageListener.EMPTY2);

		// The username row shows the draft's first name, which collectFormData writes back only if
		// the typed value passes isAllowedName.
		usernameField.setTextStyle(profileData.getFirstName(), "#464646", DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));
		genderField.setGender(profileData.getGender());
		// The row titled with the id label shows the user id as its value, next to the gender
		// selector.
		genderField.setValueText(profileData.getUserId());
		// An empty birth date clears the row. Otherwise the stored string is parsed and reduced to
		// year, zero-based month and day. Example: a value that parses to 14 March 1990 becomes
		// MyDate(1990, 2, 14). A parse failure clears the row the same way an empty value does.
		try {
			String birthDayStr = profileData.getBirthDate();
			if (TextUtils.isEmpty(birthDayStr)) {
				birthDateField.setValue(null);
				birthDateField.setValueText("");
			} else {
				Date birthDay = ChatTime.parseDateTime(birthDayStr);
				Calendar c = Calendar.getInstance();
				c.setTime(birthDay);
				MyDate date = new MyDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
				birthDateField.setValue(date);
				birthDateField.setValueStyle(date.toDisplayString(), "#464646", DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));
			}
		} catch (ParseException e) {
			birthDateField.setValue(null);
			birthDateField.setValueText("");
			e.printStackTrace();
		}


		// A code whose country view cannot be built shows Unknown and leaves the row's stored
		// value as it was, and collectFormData only overwrites the draft's nationality when the
		// row holds a value.
		String nationalityCode = profileData.getNationality();
		if (!StringHelper.isEmpty(nationalityCode)) {
			View nationalityView = getCountriesAdapter().createCountryView(nationalityCode);
			if (nationalityView != null) {
				nationalityField.setValueView(nationalityView);
				// The row value is the cache entry for the code; collectFormData casts it to
				// CountryEntry to read the code back.
				nationalityField.setValue(pProfile.getCacheHelper().getLanguageItem(nationalityCode));
			}else {
				nationalityField.setValueText(ProgramHelper.getContext().getString(R.string.unknown));
			}
		} else {
			nationalityField.setValueText(ProgramHelper.getContext().getString(R.string.unknown));
		}

		// The row value is the cache entry for the location code, which stays null while the lists
		// are loading. The shown text joins the country name (or the raw code), the region and the
		// city through joinAddressParts.
		String myLocation = profileData.getLocation();
		if (!StringHelper.isEmpty(myLocation)) {
			currentLocationField.setValue(pProfile.getCacheHelper().getLanguageItem(myLocation));
			// A country code not yet in the cached list is shown as the code itself until the
			// lists finish loading.
			String currentLocationStr= DisplayFormatter.joinAddressParts(pProfile.getCacheHelper().getLanguageItem(myLocation) != null ? pProfile.getCacheHelper().getLanguageItem(myLocation).getName() : myLocation,profileData.getStateOfProvince(),profileData.getCity(),"");
			currentLocationField.setValueStyle(currentLocationStr, "#464646", DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));
		}else {
			currentLocationField.setValueText(ProgramHelper.getContext().getString(R.string.unknown));
		}

		occupationField.setTextStyle(profileData.getOccupation(), "#464646", DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));
		schoolField.setTextStyle(profileData.getSchool(), "#464646", DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));
		aboutField.setTextStyle(profileData.getAbout(), "#464646", DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));

		// Interests are filled only once the lists are ready; before that the row is marked as
		// loading.
		updateInterests(pProfile);

		// Learning languages are shown as stored in the draft; collectFormData reads them back
		// from the adapter's items.
		List<MomentFilter> loadedLearnLanguages = profileData.getLearnLanguages();
		learningLanguagesAdapter.setItems(loadedLearnLanguages);
		getProfileImagesAdapter().setSelectedUrl(profileData.getAvatar());
		getProfileImagesAdapter().setAvatars(new ArrayList<ImageInfo>(profileData.getAvatars()));
		for (FileSource item : getProfileImagesAdapter().getAvatarItems())
			((ImageFileSource) item).setImageListener(FileImageListener.EMPTY2);
		// The draft's pending items drive the visited countries: their names are joined into the
		// row and their codes become the adapter's selected keys. With none, the row shows the add
		// prompt and the adapter's selection is not reset here.
		List<RatedItem> newVisitedCountries = profileData.getPendingItems();
		if(newVisitedCountries != null && newVisitedCountries.size() > 0){
			setVisitedCountryNames(countriesVisitField, newVisitedCountries);
			Set<String> newVisitedCountry = new HashSet<String>();
			for (RatedItem item : newVisitedCountries) {
				newVisitedCountry.add(item.getCode());
			}
			visitedCountriesAdapter.setSelectedKeys(newVisitedCountry);
		}else{
			setVisitedCountryNames(countriesVisitField, null);
		}
	}

	/**
	 * Compares the clicked view's id with each button and each row's item id in turn, so every row
	 * needs a distinct id. Only the cancel branch requires an attached activity. In that branch,
	 * Yes runs the same name check as Save and No drops the draft.
	 */
	@Override
	public void onClick(final View view) {
		final Activity activity = getActivity();
		if (activity != null && view.getId() == cancelButton.getId()) {
			if (profileData != null) {
				Dialogs.showAlert(activity,
						null,
						ProgramHelper.getProgramController().getString(R.string.do_you_want_to_save_changes),
						ProgramHelper.getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								checkBannedWords(activity);
							}
						},
						null, null,
						ProgramHelper.getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								cancelEdit();
							}
						}
					);
			}
		} else if (view.getId() == saveButton.getId()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Action", "Save");
			AnalyticsTracker.logEventWithParams("Action Edit Profile", map);

			// Save does not write anything itself; the name check decides whether saveAndFinish
			// runs.
			checkBannedWords(activity);
		} else if (view.getId() == birthDateField.getItemId()) {
			// restriction flag 8 locks the birthday field
			if (getProfileRef().getRestrictions().isSet(8))
				Toast.makeText(getActivity(), ProgramHelper.getString(R.string.this_field_is_readonly), Toast.LENGTH_LONG).show();
			else
				showBirthDatePicker();
		} else if (view.getId() == nationalityField.getItemId()) {
			// The target must be set before the dialog opens, because the dialog title, the
			// preselected position and the click handler all depend on it.
			countryTarget = CountryTarget.NATIONALITY;
			showCountryDialog();
		} else if (view.getId() == currentLocationField.getItemId()) {
			Intent intent = new Intent(getActivity(),
					ActivityGetLocation.class);
			intent.putExtra("activity",ActivityProfileMe.class.getSimpleName());
			startActivityForResult(intent, 1002);
		} else if (view.getId() == countriesVisitField.getItemId()) {
			// Visited countries reuse the same multi-select adapter each time, so its committed
			// selection carries over between openings.
			showMultiSelectDialog(countriesVisitField, visitedCountriesAdapter, getString(R.string.profile_countries_visited));
		} else if (view.getId() == genderField.getItemId()) {
			// Gender changes are allowed only while the draft says so; otherwise a read-only toast
			// is shown and no dialog opens.
			if (profileData != null && profileData.isGenderEditable())
				showGenderDialog();
			else
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.this_field_is_readonly), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lower-cases with the default locale, then rejects any name that contains one phrase written
	 * with no space, one space or two spaces. Because case is ignored, a capitalised form of the
	 * phrase is rejected as well.
	 */
	private boolean isAllowedName(String value) {
		value = value.toLowerCase();
		boolean result = ! value.contains("travel pal")
				&& ! value.contains("travelpal")
				&& ! value.contains("travel  pal");
		return result;
	}

	/**
	 * Validates the name as currently typed in the row, not the draft's stored name. A full banned
	 * word stops the save with an alert. A partial match asks first, and Cancel there just closes.
	 * Any other result clears the low bit of the draft's susp value and saves. Example: susp 5
	 * becomes 4 for a clean name, while a confirmed partial match sets the bit, so 4 becomes 5.
	 */
	private void checkBannedWords(Activity activity) {
		BannedWords.EValidationResult result = BannedWords.validate(usernameField.getText());
		switch (result) {
			case WORDS_EXISTS:
				Dialogs.showAlert(activity, null, ProgramHelper.getString(R.string.name_contains_banned_word), ProgramHelper.getString(R.string.ok), null, null, null, null, null);
				break;
			case PART_OF_TEXT:
				Dialogs.showAlert(activity,
						null,
						ProgramHelper.getString(R.string.name_contains_banned_word_partially),
						ProgramHelper.getString(R.string.cancel),
						null,
						null,
						null,
						ProgramHelper.getString(R.string.txt_cont),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (profileData != null) {
									// flag 1 marks a name that partially matches banned words
									profileData.setSusp(profileData.getSusp() | 1);
									saveAndFinish();
								}
							}
						});
				break;
			default:
				if (profileData != null) {
					profileData.setSusp(profileData.getSusp() & (~1));
					saveAndFinish();
				}
				break;
		}
	}

	/**
	 * Drops the draft, which turns later pause, repaint and collect calls into no-ops, and then
	 * reports event 0 with no data.
	 */
	private void cancelEdit() {
		profileData = null;
		if (listener != null)
			listener.onEvent(this, 0, null);
	}

	/**
	 * Does nothing while the program controller reports actions as blocked. Otherwise it collects
	 * the rows once more and applies the draft onto the ProfileUpdate cached in setData, then
	 * sends that same object with event 1. The draft is nulled before the event, so a following
	 * onPause parks null.
	 */
	private void saveAndFinish() {
		if (ProgramHelper.getProgramController().isActionBlocked(true))
			return;
		if (profileData != null) {
			collectFormData();
			ProfileUpdate entity = getCachedRecord();
			profileData.applyTo(entity);
			profileData = null;
			if (listener != null)
				listener.onEvent(this, 1, entity);
		}
	}

	/**
	 * Reads the rows back into the draft. A row without a value leaves the matching draft field as
	 * it was. An exception in the wallpaper step is logged and the remaining fields are still
	 * collected.
	 */
	private void collectFormData() {
		if (profileData == null || profilePhotoField == null)
			return;

		try {
			// Profile photo
			Object background = profilePhotoField.getBackgroundValue();
			// An ImageInfo comes from a custom pick and a String from a developer-mode path; both
			// set only the path and keep the previous wallpaper id. An Integer is a system
			// wallpaper, and emptying the path is what makes populateFields treat it as system
			// mode.
			if (background instanceof ImageInfo) {
				profileData.setWallpaperPath(((ImageInfo) background).getUrl());
			} else if (background instanceof Integer) {
				profileData.setWallpaperId((Integer) background);
				profileData.setWallpaperPath("");
			} else if (background instanceof String) {
				profileData.setWallpaperPath((String) background);
			}

		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		// Username
		String newUsername = usernameField.getText();
		// An empty name or one rejected by isAllowedName is not written, so the draft keeps its
		// previous first name.
		if (!StringHelper.isEmpty(newUsername) && isAllowedName(newUsername))
			profileData.setFirstName(newUsername);

		// About
		profileData.setAbout(aboutField.getText());

		// Birthday
		Object oBirth = birthDateField.getValue();
		// The row value is a MyDate only when one was set by populateFields or the date picker; a
		// null row keeps the draft's birth date.
		MyDate birth = oBirth != null ? (MyDate)oBirth : null;
		if (birth != null) {
			Calendar c = Calendar.getInstance();
			// Calendar keeps the current time of day, written in UTC as the registration writes it.
			c.set(birth.getYear(), birth.getMonth(), birth.getDay());
			profileData.setBirthDate(ChatTime.formatDateTime(c.getTime()));
		}

		// Nationality
		if (nationalityField.getValue() != null)
			profileData.setNationality(((CountryEntry) nationalityField.getValue()).getCode());

		// Current location
		if (currentLocationField.getValue() != null)
			profileData.setLocation(((CountryEntry) currentLocationField.getValue()).getCode());

		// Countries visited
		if (visitedCountriesAdapter.getSelectedItems() != null && visitedCountriesAdapter.getSelectedItems().size() > 0) {
			// Only a non-empty selection replaces the pending items, and each selected country
			// becomes a RatedItem that carries just its code.
			List<CountryItem> items = visitedCountriesAdapter.getSelectedItems();
			if (items != null && items.size() > 0) {
				ArrayList<RatedItem> newCountries = new ArrayList<RatedItem>();
				for (int i = 0; i < items.size(); i++) {
					CountryItem item = items.get(i);
					RatedItem rateItem = new RatedItem();
					rateItem.setCode(item.getCode());
					newCountries.add(rateItem);
				}
				profileData.setPendingItems(newCountries);
			}
		}

		profileData.setOccupation(occupationField.getText());
		profileData.setSchool(schoolField.getText());

		// Learning langugages
		profileData.setLearnLanguages(learningLanguagesAdapter.getItems());

		// Interests
		ProfileContext pc = getProfile();
		// Interests are written only when the lists are ready. Before that, updateInterests leaves
		// the adapter unfilled, so writing it would replace the draft's interests with an empty
		// list.
		if (pc != null && pc.getCacheHelper().isDataReady()) {
			List<String> ids = new ArrayList<String>();
			for(OptionEntry item : interestsAdapter.getInterests())
				ids.add(item.getId());
			profileData.setInterestsArray(ids);
		}

		// The selected avatar URL and the avatar list come from the adapter, which already
		// includes any uploads made during this edit.
		profileData.setAvatar(getProfileImagesAdapter().getSelectedUrl());
		profileData.setAvatars(getProfileImagesAdapter().getAvatars());

		profileData.setGender(genderField.getGender());
	}

	/**
	 * Opens only while no field dialog is showing. It starts from the row's date, or from
	 * MyDate(1990, 0, 1), that is 1 January 1990 with a zero-based month.
	 */
	private void showBirthDatePicker() {
		if (currentDialog == null) {
			hideKeyboard();
			MyDate initial = birthDateField.getValue() != null ?
					(MyDate)birthDateField.getValue() :
					new MyDate(1990, 0, 1);
			showDatePicker(initial);
		}
	}

	/**
	 * Builds a date picker seeded from initial. A picked date is written to the row as a new
	 * MyDate, and an analytics event is logged only when year, month or day differ from the
	 * starting date. Exceptions are logged and no dialog is tracked.
	 */
	private void showDatePicker(final MyDate initial) {
		try {
			DatePickerDialog pick = new DatePickerDialog(
					Dialogs.getDialogContext(getActivity()),
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker, int y,
								int m, int d) {
							MyDate date = new MyDate(y, m, d);
							birthDateField.setValue(date);
							birthDateField.setValueText(date.toDisplayString());

							if (initial.getYear() != date.getYear() ||
									initial.getMonth() != date.getMonth() ||
									initial.getDay() != date.getDay()) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("Action", "Date Changed");
								AnalyticsTracker.logEventWithParams("Action Edit Profile", map);
							}
						}
					}, initial.getYear(), initial.getMonth(), initial.getDay());

			// Tapping outside does not close the picker, so only its own buttons dismiss it.
			pick.setCanceledOnTouchOutside(false);
			currentDialog = new DialogContainer(pick);
			currentDialog.show();

			// Bounds are measured from now: the latest selectable date is six years back, the
			// earliest is ninety years back minus one more second.
			Calendar maxYear = Calendar.getInstance();
			maxYear.add(Calendar.YEAR, -6);
			pick.getDatePicker().setMaxDate(maxYear.getTimeInMillis());

			Calendar minYear = Calendar.getInstance();
			minYear.add(Calendar.YEAR, -90);
			pick.getDatePicker().setMinDate(minYear.getTimeInMillis() - 1000);

			// Frees the dialog slot on dismissal so that other field dialogs can open again.
			currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					currentDialog = null;
				}
			});
		} catch(Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Shows the dialog on the program controller's current activity and takes button labels from
	 * this fragment's activity. OK applies the picked gender only if a draft still exists and
	 * still allows gender edits, and Cancel just closes. Dismissal releases the content view and
	 * frees the dialog slot.
	 */
	private void showGenderDialog() {
		if (currentDialog != null)
			return;
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		hideKeyboard();
		dialogView = new DialogView(activity);
		final GenderEditController genderEdit = new GenderEditController(activity);
		genderEdit.setGender(genderField.getGender());
		dialogView.setContent(genderEdit.getView());
		dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
		dialogView.addButton(2, getActivity().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profileData != null && profileData.isGenderEditable())
					genderField.setGender(genderEdit.getGender());
			}
		});
		dialogView.setTitle(ProgramHelper.getString(R.string.please_select_your_gender));
		currentDialog = Dialogs.showDialog(activity, dialogView);
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				currentDialog = null;
			}
		});
	}


	@Override
	public void setEventListener(IEventListener pListener) {
		this.listener = pListener;
	}

	/**
	 * Caches the incoming ProfileUpdate, which saveAndFinish applies the draft onto. A draft
	 * parked on ActivityProfileMe takes precedence. A missing draft is built from the update. A
	 * draft for another user or another nonzero revision is rebuilt and any open dialog closed.
	 * Example: a draft with version 3 against revision 4 is rebuilt, while against revision 0 it
	 * is kept.
	 */
	@Override
	public void setData(Object pData) {
		ProfileUpdate pr = (ProfileUpdate)pData;
		this.setCachedRecord(pr);
		if (ActivityProfileMe.getEditData() != null) {
			this.profileData = ActivityProfileMe.getEditData();
		}
		if (profileData == null)
			this.profileData = new EditProfileData(pr);
		else if (!TextUtils.equals(profileData.getUserId(), pr.getUserId()) || (pr.getRevision() != 0 && profileData.getVersion() != pr.getRevision())) {
			this.profileData = new EditProfileData(pr);
			if (this.currentDialog != null) {
				this.currentDialog.dismiss();
			}
		}
	}

	/**
	 * Back is handled as a click on cancel, so it shows the save prompt when a draft exists, and
	 * it is reported as handled even when no draft exists.
	 */
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelButton.performClick();
			result = true;
		}
		return result;
	}

	@Override
	public int getFragmentType() {
		return ActivityProfileMe.ProfileMePage.EDIT.getValue();
	}

	/**
	 * Handles only request 1001 from the image picker and clears the host's busy flag whatever the
	 * result. On OK the Tag extra is parsed as a ShareRequest, and only paths that exist on disk
	 * are uploaded. An empty list, or one where every file is missing, uploads nothing, and any
	 * exception here is logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			setProfileBusy(false);
			if (resultCode == Activity.RESULT_OK) {
				try {
					String tag = data.getStringExtra("Tag");
					ShareRequest shareRequest = ShareRequest.fromJson(tag);
					List<String> srcPathlist = shareRequest.getImages();
					if (srcPathlist.size() > 0) {
						List<File> files = new ArrayList<File>();
						for (String srcPath : srcPathlist) {
							File srcFile = new File(srcPath);
							if (srcFile.exists())
								files.add(srcFile);
						}
						if (!files.isEmpty())
							uploadAvatars(files);
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		}
	}

	/**
	 * Sets ActivityProfileMe's skip-resume flag while the image picker is open: the photo menu
	 * sets it to true and onActivityResult sets it back to false. With any other host activity it
	 * does nothing.
	 */
	private void setProfileBusy(boolean pBusy) {
		FragmentActivity af = getActivity();
		if (af != null && af instanceof ActivityProfileMe) {
			((ActivityProfileMe)af).setSkipResume(pBusy);
		}
	}

	/**
	 * Built once from the current avatars; it preselects the background only when that is a path
	 * String. uploadAvatars refreshes its items after uploads. It takes its context from
	 * cancelButton, so the views must already be bound.
	 */
	public AdapterWallpapersCustom getCustomWallpapersAdapter() {
		if (customWallpapersAdapter == null) {
			customWallpapersAdapter = new AdapterWallpapersCustom(cancelButton.getContext(), getProfile());
			customWallpapersAdapter.setItems(getProfileImagesAdapter().getAvatars());
			if (profilePhotoField.getBackgroundValue() instanceof String) {
				customWallpapersAdapter.setSelectedPath((String) profilePhotoField.getBackgroundValue());
			}
		}
		return customWallpapersAdapter;
	}

	/**
	 * Built once; a background that is set and is not a String is cast to Integer and preselected
	 * as the system wallpaper id.
	 */
	public AdapterWallpapersSystem getSystemWallpapersAdapter() {
		if (systemWallpapersAdapter == null) {
			systemWallpapersAdapter = new AdapterWallpapersSystem(cancelButton.getContext());
			if (profilePhotoField.getBackgroundValue() != null && !(profilePhotoField.getBackgroundValue() instanceof String))
				systemWallpapersAdapter.setSelectedId((Integer) profilePhotoField.getBackgroundValue());
		}
		return systemWallpapersAdapter;
	}

	/**
	 * Built once and reused by every wallpaper dialog, and the chooser's view is created before
	 * its adapters are attached. Either kind of pick closes the open dialog, logs analytics,
	 * clears the selection in the other list and stores its value on the photo field. The stored
	 * type is the one collectFormData dispatches on: ImageInfo for custom, Integer for system.
	 */
	private WallpaperChooser getWallpaperMenu() {
		if (wallpaperMenu == null) {
			wallpaperMenu = new WallpaperChooser(getActivity());
			wallpaperMenu.getView();
			wallpaperMenu.setCustomAdapter(getCustomWallpapersAdapter());
			wallpaperMenu.setSystemAdapter(getSystemWallpapersAdapter());
			wallpaperMenu.setClickListener(new WallpaperChooser.WallpaperClickListener() {
				@Override
				public void onCustomItemClick(int position) {
					if (currentDialog != null)
						currentDialog.dismiss();
					Map<String, String> map = new HashMap<String, String>();
					map.put("Action", "Choose Wallpaper Custom");
					AnalyticsTracker.logEventWithParams("Optional Edit Profile", map);

					ImageInfo item = getCustomWallpapersAdapter().getEntry(position);
					getCustomWallpapersAdapter().setSelectedPath(item.getUrl());
					// -1 and an empty path are the values used to show no selection in the system
					// and custom lists.
					getSystemWallpapersAdapter().setSelectedId(-1);
					profilePhotoField.setBackgroundValue(item);
					profilePhotoField.setBackgroundUrl(item.getUrl());
				}

				@Override
				public void onSystemItemClick(int position) {
					if (currentDialog != null)
						currentDialog.dismiss();
					Map<String, String> map = new HashMap<String, String>();
					map.put("Action", "Choose Wallpaper System");
					AnalyticsTracker.logEventWithParams("Optional Edit Profile", map);

					Integer item = getSystemWallpapersAdapter().getWallpaperId(position);
					getSystemWallpapersAdapter().setSelectedId(item);
					getCustomWallpapersAdapter().setSelectedPath("");
					profilePhotoField.setBackgroundValue(item);
					profilePhotoField.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(item));
				}
			});
		}
		return wallpaperMenu;
	}

	/**
	 * Builds the edit-mode adapter on first use. Its avatars also feed the custom wallpaper list.
	 * Add taps go through the permission checks in onAddPhotoRequested, and edits of an existing
	 * image go straight to tryAddImage with that image. A tapped avatar opens the previewer only
	 * while no field dialog is open. Selectability comes from checkAvatarAllowed, so asking it can
	 * raise a restriction alert.
	 */
	public AdapterProfileImages getProfileImagesAdapter() {
		if (profileImagesAdapter == null) {
			profileImagesAdapter = new AdapterProfileImages(getActivity(),
					getProfile());
			profileImagesAdapter.setEditMode(true);
			profileImagesAdapter.setCallback(new AdapterProfileImages.Callback() {
				@Override
				public void onAddClick() {
					onAddPhotoRequested();
				}

				@Override
				public void onEditAvatar(String pArea) {
					tryAddImage(pArea);
				}

				@Override
				public void onAvatarClick(String pImageUrl, int pPosition) {
					if (profileImagesAdapter != null && currentDialog == null) {
						List<FileSource> fileSources = profileImagesAdapter.getAvatarItems();
						ActivityImagePreviewer.open(getActivity(), fileSources, fileSources.get(pPosition), true, true);
					}
				}

				@Override
				public boolean isSelectable() {
					return checkAvatarAllowed();
				}
			});
		}
		return profileImagesAdapter;
	}

	/**
	 * An empty area means a new photo, which is refused once the photo limit is reached; a
	 * non-empty area replaces that image and skips the limit. When the guidelines call returns
	 * true the menu opens at once, and its completion callback leads to the same setPendingAvatar
	 * step.
	 */
	private void tryAddImage(final String pArea) {
		if (checkAvatarAllowed()) {
			boolean reqImageLimit = TextUtils.isEmpty(pArea);
			if (reqImageLimit)
				if (isPhotoLimitReached())
					return;
			boolean canProceed = GuidelinesDialogs.showIfNeeded(getProfile(), 1, null, ProgramHelper.getProgramController().getCurrentActivity(),
					new GuidelinesDialogs.GuidelinesCallback() {
						@Override
						public void onComplete() {
							setPendingAvatar(pArea);
						}
					});
			if (canProceed)
				setPendingAvatar(pArea);
		}
	}

	/**
	 * Records which image to replace and opens the camera/gallery menu, but only while no field
	 * dialog is showing; otherwise the request is dropped.
	 */
	private void setPendingAvatar(String pArea) {
		if (currentDialog == null) {
			pendingAvatar = pArea;
			hideKeyboard();
			showPhotoSourceMenu();
		}
	}

	/**
	 * Checks permission flags before a new photo is added. Flag 128 blocks it outright. Flag 8192
	 * requires verification, with isVerified when version flag 64 is set and isTsVerified
	 * otherwise. Without profile details nothing is blocked. A refusal shows one alert tracked in
	 * restrictionDialog. Otherwise tryAddImage runs with no area, which applies the avatar check
	 * and the photo limit.
	 */
	private void onAddPhotoRequested() {
		boolean allowed = true;
		String message = null;
		ProfileDetails pf = getProfileRef();
		if (pf != null) {
			FlagChecker fc = pf.getPermissions();
			if (fc.check(128)) {
				message = ProgramHelper.getString(R.string.action_restricted_add_photos);
				allowed = false;
			} else if (fc.check(8192)) {
				if (VersionInfoHandler.instance.hasFlag(64)) {
					if (!ProfileHelper.isVerified(pf)) {
						message = ProgramHelper.getString(R.string.action_restricted_add_photos_not_verified);
						allowed = false;
					}
				} else {
					if (!ProfileHelper.isTsVerified(pf)) {
						message = ProgramHelper.getString(R.string.action_restricted_add_photos_ts_not_verified);
						allowed = false;
					}
				}
			}
		}
		if (allowed) {
			tryAddImage((String)null);
		} else {
			final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity != null) {
				restrictionDialog = Dialogs.showAlert(activity,
						ProgramHelper.getString(R.string.action_restricted),
						message,
						ProgramHelper.getString(R.string.ok),
						null, null, null, null, null);
				restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						restrictionDialog = null;
					}
				});
			}
		}
	}

	/**
	 * Returns false without a new alert while a restriction alert is open. Flag 2048 blocks adding
	 * and editing images. Flag 4096 requires verification chosen by version flag 64, as in
	 * onAddPhotoRequested. The alert appears only when an activity is attached, but false is
	 * returned either way.
	 */
	private boolean checkAvatarAllowed() {
		boolean allowed = false;
		if (restrictionDialog == null) {
			String message = "";
			allowed = true;
			ProfileDetails pf = getProfileRef();
			if (pf != null) {
				FlagChecker fc = pf.getPermissions();
				if (fc.check(2048)) {
					allowed = false;
					message = ProgramHelper.getString(R.string.add_edit_avatar_locked);
				} else if (fc.check(4096)) {
					if (VersionInfoHandler.instance.hasFlag(64)) {
						if (!ProfileHelper.isVerified(pf)) {
							allowed = false;
							message = ProgramHelper.getString(R.string.verify_before_add_edit_avatar);
						}
					} else {
						if (!ProfileHelper.isTsVerified(pf)) {
							allowed = false;
							message = ProgramHelper.getString(R.string.verify_ts_before_add_edit_avatar);
						}
					}
				}
			}
			if (!allowed) {
				FragmentActivity a = getActivity();
				if (a != null) {
					restrictionDialog = Dialogs.showAlert(a,
							ProgramHelper.getString(R.string.action_restricted),
							message,
							ProgramHelper.getString(R.string.ok),
							null, null, null, null, null);
					restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							restrictionDialog = null;
						}
					});
				}
			}
		}
		return allowed;
	}

	/**
	 * Shows a toast with the cap and returns true when no slots remain. The cap is the draft's
	 * maximum but never below 15. Example: a maximum of 10 with 15 photos gives a cap of 15 and no
	 * slots left, so the add is refused.
	 */
	private boolean isPhotoLimitReached() {
		boolean result = false;
		final int DEF_MAX = 15;
		if (getRemainingPhotoSlots() <= 0) {
			int maxPhotosCount = profileData != null ?
					Math.max(profileData.getMaxAvatars(), DEF_MAX) :
					DEF_MAX;
			Toast.makeText(ProgramHelper.getContext(),
					String.format(ProgramHelper.getString(R.string.max_is_up_to_count), String.valueOf(maxPhotosCount)),
					Toast.LENGTH_SHORT).show();
			result = true;
		}
		return result;
	}

	/**
	 * Cap minus the adapter's current avatar count, which can be negative if the adapter holds
	 * more than the cap. Example: a maximum of 20 with 17 photos leaves 3 slots.
	 */
	private int getRemainingPhotoSlots() {
		final int DEF_MAX = 15;
		int maxPhotosCount = profileData != null ?
				Math.max(profileData.getMaxAvatars(), DEF_MAX) :
				DEF_MAX;
		return maxPhotosCount - getProfileImagesAdapter().getAvatarCount();
	}

	/**
	 * Offers camera (menu id 0, source 2) and gallery (menu id 1, source 1). Both mark the host
	 * busy and launch ActivityImageManager under request 1001 with a maxCount. maxCount is the
	 * number of free slots, or 1 when an image is being replaced. With no free slots for a new
	 * photo, no menu opens. Only one menu shows at a time.
	 */
	private void showPhotoSourceMenu() {
		final Activity a = ProgramHelper.getProgramController().getCurrentActivity();
		if (a != null && photoMenuDialog == null) {
			int availableSlots = getRemainingPhotoSlots();
			if (!TextUtils.isEmpty(pendingAvatar))
				availableSlots = 1;
			if (availableSlots > 0) {
				final int maxCount = availableSlots;
				photoMenuDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
					@Override
					public void onItemSelected(int pId) {
						if (pId == 0) {
							setProfileBusy(true);
							Intent intent = new Intent(a, ActivityImageManager.class);
							intent.putExtra("maxCount", maxCount);
							intent.putExtra("source", 2);
							startActivityForResult(intent, 1001);
						} else if (pId == 1) {
							setProfileBusy(true);
							Intent intent = new Intent(a, ActivityImageManager.class);
							intent.putExtra("maxCount", maxCount);
							intent.putExtra("source", 1);
							startActivityForResult(intent, 1001);
						}
					}

					@Override
					public void onMenuDismissed() {
						photoMenuDialog = null;
					}
				});
				photoMenuDialog.addItem(0, R.drawable.ic_chat_camera,
						ProgramHelper.getString(R.string.camera));
				photoMenuDialog.addItem(1, R.drawable.ic_chat_gallery,
						ProgramHelper.getString(R.string.gallery));
				try {
					photoMenuDialog.show(a);
				} catch (Exception e) {
					// A failed show clears the menu field so that the next request can try again.
					photoMenuDialog = null;
					AppLogger.logUntaggedError(e);
				}
			}
		}
	}

	/**
	 * Wraps the reused chooser view in a dialog that has only a Cancel button; picking an item
	 * closes it from the chooser's click handler.
	 */
	private void showWallpaperDialog() {
		if (currentDialog == null) {
			final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity == null)
				return;
			hideKeyboard();
			dialogView = new DialogView(activity);
			dialogView.setContent(getWallpaperMenu().getView());
			dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
			dialogView.setTitle(ProgramHelper.getContext().getString(R.string.choose_wallpaper));

			currentDialog = Dialogs.showDialog(activity, dialogView);
			currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialogView.release();
					dialogView = null;
					currentDialog = null;
				}
			});
		}
	}

	/**
	 * Uses cancelButton's window token, so it needs the bound views and an attached activity.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(cancelButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Builds a new countries adapter each time but reuses the list view. The current code's
	 * position is looked up before the dialog opens. Scrolling to that position is posted with a 1
	 * ms delay, so it runs after the dialog's show has been handled rather than during this call.
	 */
	private void showCountryDialog() {
		if (currentDialog != null)
			return;
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		hideKeyboard();
		dialogView = new DialogView(activity);
		AdapterCountries countriesSelectAdapter = new AdapterCountries(getActivity(), getProfile(), R.layout.control_icontext);
		final int position = countriesSelectAdapter.findCountryPosition(getSelectedCountryCode());
		final SectionalListView listView = getCountryListView();
		listView.setAdapter(countriesSelectAdapter);
		dialogView.setContent(listView);
		dialogView.addButton(1, getActivity().getString(R.string.cancel), null);
		dialogView.setTitle(getCountryDialogTitle());
		currentDialog = Dialogs.showDialog(activity, dialogView);
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				currentDialog = null;
			}
		});
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(position);
			}
		}, 1);
	}

	/**
	 * Returns the code held by the target row, or an empty string when the row has no CountryEntry
	 * value or the target is VISIT.
	 */
	private String getSelectedCountryCode() {
		switch (countryTarget) {
			case NATIONALITY:
				if (nationalityField.getValue() instanceof CountryEntry)
					return ((CountryEntry) nationalityField.getValue()).getCode();
				break;
			case CURRENT_LOCATION:
				if (currentLocationField.getValue() instanceof CountryEntry)
					return ((CountryEntry) currentLocationField.getValue()).getCode();
				break;
			default:
				break;
		}
		return "";
	}

	/**
	 * Created once in single-choice mode and shared by every country dialog, so the click handler
	 * reads countryTarget at click time. A pick stores the item's web entry as the row value, puts
	 * a newly built item view in the row, logs the change and closes the dialog.
	 */
	private SectionalListView getCountryListView() {
		if (countryListView == null) {
			countryListView = new SectionalListView(getActivity());
			countryListView.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
			countryListView.setChoiceMode(SectionalListView.CHOICE_MODE_SINGLE);
			countryListView.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
				@Override
				public void onItemSelected(Adapter adapterView, View view, int i, long l) {
					AdapterCountries adapter = (AdapterCountries)adapterView;
					if (countryTarget == CountryTarget.CURRENT_LOCATION) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("Action", "Location Changed");
						AnalyticsTracker.logEventWithParams("Action Edit Profile", map);

						currentLocationField.setValue(adapter.getItemAt(i).getWebItem());
						currentLocationField.setValueView(adapter.getView(i, null, null));
					} else if (countryTarget == CountryTarget.NATIONALITY) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("Action", "Nationality Changed");
						AnalyticsTracker.logEventWithParams("Action Edit Profile", map);

						nationalityField.setValue(adapter.getItemAt(i).getWebItem());
						nationalityField.setValueView(adapter.getView(i, null, null));
					}
					if (currentDialog != null)
							currentDialog.dismiss();
				}
			});
		}

		return countryListView;
	}

	/**
	 * Other targets get an empty title.
	 */
	private String getCountryDialogTitle() {
		if (countryTarget == CountryTarget.CURRENT_LOCATION)
			return getActivity().getString(R.string.choose_current_location);
		else if (countryTarget == CountryTarget.NATIONALITY)
			return getActivity().getString(R.string.choose_nationality);
		return "";
	}

	/**
	 * Collects the locales already on the learning list; they are handed to the language picker
	 * when it is built.
	 */
	private List<String> getLearningLanguageNames() {
		List<String> returnNames = new ArrayList<String>();
		for (MomentFilter loadedMomentFilter : learningLanguagesAdapter.getItems()) {
			returnNames.add(loadedMomentFilter.getLocale());
		}
		return returnNames;
	}

	/**
	 * Does nothing while another field dialog is showing, and shows a toast instead of opening
	 * once five languages are listed. The keyboard is hidden before the limit check. Adding logs
	 * an event, appends the entry to the adapter that collectFormData reads, and closes the
	 * dialog, as does cancelling.
	 */
	private void showAddLanguageDialog() {
		if (currentDialog != null)
			return;
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		hideKeyboard();
		if (learningLanguagesAdapter.getCount() >= 5) {
			Toast.makeText(getActivity(),
					ProgramHelper.getContext().getString(R.string.you_have_maximum_learn_languages_count),
					Toast.LENGTH_SHORT).show();
			return;
		}

		LanguageEditController.LanguageEditListener languageEditListener = new LanguageEditController.LanguageEditListener() {
			@Override
			public void onAdd(MomentFilter languageEntry) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("Action", "Add Learning Language");
				AnalyticsTracker.logEventWithParams("Action Edit Profile", map);
				learningLanguagesAdapter.addItem(languageEntry);
				if (currentDialog != null)
					currentDialog.dismiss();
			}

			@Override
			public void onCancel() {
				if (currentDialog != null)
					currentDialog.dismiss();
			}
		};

		final LanguageEditController languageEdit = new LanguageEditController(getActivity(), getProfile(), getLearningLanguageNames(), languageEditListener);
		dialogView = new DialogView(activity);
		dialogView.setContainerPadding(0);
		dialogView.setContent(languageEdit.getView());
		dialogView.setTitle(ProgramHelper.getContext().getResources().getString(R.string.add_language));

		currentDialog = Dialogs.showDialog(activity, dialogView);
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogView.release();
				dialogView = null;
				currentDialog = null;
			}
		});
	}

	/**
	 * Opens only once the cached lists are ready and no field dialog is showing. The shared
	 * selection adapter is preset with the current interests. OK commits the selection and
	 * replaces the interests list with the chosen options. Cancel and every dismissal call
	 * reloadItems on it.
	 */
	private void showInterestsDialog() {
		if (currentDialog != null)
			return;
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		final ProfileContext profileContext = getProfile();
		if (activity == null)
			return;
		if (profileContext == null || !profileContext.getCacheHelper().isDataReady())
			return;
		hideKeyboard();
		final MultiSelectController interestsView = new MultiSelectController(profileContext, activity, 3);
		final AdapterInterestMultiSelect selectAdapter = getInterestSelectAdapter(activity);

		Set<String> checked = new HashSet<String>();
		for(OptionEntry entry : interestsAdapter.getInterests())
			checked.add(entry.getId());
		selectAdapter.setSelectedKeys(checked);
		interestsView.setAdapter(selectAdapter);

		dialogView = new DialogView(activity);
		dialogView.setTitle(activity.getString(R.string.add_interests));
		dialogView.setContent(interestsView.getView());
		dialogView.setColorScheme(DialogView.EColorScheme.Light);
		dialogView.addButton(1, ProgramHelper.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAdapter.reloadItems();
			}
		});
		dialogView.addButton(2, ProgramHelper.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is committed before getSelectedItems is read, so the interests
				// list receives the choices just made.
				selectAdapter.commitSelection();
				List<LanguageListItem> items = getInterestSelectAdapter(activity).getSelectedItems();
				List<OptionEntry> entries = new ArrayList<OptionEntry>();
				for (LanguageListItem item : items)
					entries.add(item.getLanguage());
				interestsAdapter.setInterests(entries);
			}
		});
		currentDialog = Dialogs.showDialog(activity, dialogView);
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				selectAdapter.reloadItems();
				dialogView.release();
				dialogView = null;
				currentDialog = null;
			}
		});
	}

	/**
	 * Built once from the category list for getUserName(). It passes 20, the same count
	 * updateInterests caps the shown interests at.
	 */
	public AdapterInterestMultiSelect getInterestSelectAdapter(Activity activity) {
		if (interestSelectAdapter == null) {
			ProfileContext profileContext = getProfile();
			interestSelectAdapter = new AdapterInterestMultiSelect(activity, profileContext, 20);
			List<LanguageListItem> list = new ArrayList<LanguageListItem>();
			for (OptionEntry item : profileContext.getCacheHelper().getCategoryListFor(getUserName()))
				list.add(new LanguageListItem(profileContext, item));
			interestSelectAdapter.setItems(list);
		}
		return interestSelectAdapter;
	}

	/**
	 * Built once and used by populateFields to render the nationality view for a code.
	 */
	public AdapterCountries getCountriesAdapter() {
		if (countriesAdapter == null) {
			countriesAdapter = new AdapterCountries(getActivity(), getProfile(), R.layout.control_icontext);
		}
		return countriesAdapter;
	}

	/**
	 * Built once on first use; setupFields calls it early so that setVisitedCountries has an
	 * adapter to fill.
	 */
	public AdapterCountryMultiSelect getVisitedCountriesAdapter() {
		if (visitedCountriesAdapter == null) {
			visitedCountriesAdapter = new AdapterCountryMultiSelect(getActivity(), getProfile(), 253);
		}
		return visitedCountriesAdapter;
	}

	/**
	 * While the lists are not ready it marks the row as loading and stops. Otherwise it resolves
	 * each stored id through the cache, skips unknown ids and keeps at most 20 resolved entries.
	 * Example: 25 ids with 3 unknown give the first 20 known entries.
	 */
	private void updateInterests(ProfileContext pProfile) {
		if (profileData == null || interestsField == null)
			return;
		ListManager lstMan = pProfile.getCacheHelper();
		if (!lstMan.isDataReady()) {
			interestsField.setLoading(true);
			return;
		}
		List<OptionEntry> interests = new ArrayList<OptionEntry>();
		int count = 0;
		for (String id : profileData.getInterestsArray()) {
			if (count + 1 > 20)
				break;
			OptionEntry item = lstMan.getCategoryItem(id);
			if (item != null) {
				interests.add(item);
				count++;
			}
		}
		interestsAdapter.setInterests(interests);
		interestsField.setLoading(false);
	}

	/**
	 * Shows progress and sets uploadingAvatar, then uploads the files. In the callback the list is
	 * rebuilt from the adapter's avatars minus the image being replaced. Each file that got a
	 * server id is appended with its pixel size, or 0 by 0 when the bounds cannot be read. Files
	 * without an id are collected for a retry prompt.
	 */
	private void uploadAvatars(List<File> srcPathlist) {
		uploadingAvatar = true;
		onLoading(true);
		Pair<List<File>, Integer> pair = new Pair<List<File>, Integer>(srcPathlist, 4);
		SessionManager.uploadFiles(pair,
				new FileListCallback() {
					@Override
					public void onFilesReady(List<Pair<File, String>> shareResult) {
						onLoading(false);
						uploadingAvatar = false;
						List<File> failedItems = new ArrayList<File>();
						List<ImageInfo> avatarArray = getProfileImagesAdapter().getAvatars();
						List<ImageInfo> avatars = new ArrayList<ImageInfo>();
						// exclude current pending avatars
						if (!TextUtils.isEmpty(pendingAvatar)) {
							for (ImageInfo ii : avatarArray)
								if (!ii.getUrl().equals(pendingAvatar))
									avatars.add(ii);
						} else
							avatars.addAll(avatarArray);
						String lastAdded = null;
						for (Pair<File, String> item : shareResult) {
							File srcFile = item.first;
							String serverId = item.second;
							if (TextUtils.isEmpty(serverId)) {
								failedItems.add(item.first);
								continue;
							}
							ImageInfo info;
							try {
								Rect rc = ImageHelper.getImageBounds(srcFile);
								info = new ImageInfo(serverId, rc.width(), rc.height(), 0);
							} catch (Exception e) {
								info = new ImageInfo(serverId, 0, 0, 0);
							}
							// Keeps the first successful upload, which becomes the selected
							// avatar; later uploads in the same batch do not change it.
							lastAdded = TextUtils.isEmpty(lastAdded) ? info.getUrl() : lastAdded;
							avatars.add(info);
						}
						// For a non-empty list the pending replacement is cleared and the adapter
						// gets the rebuilt list; the custom wallpaper list is refreshed only if it
						// has already been built.
						if (!avatars.isEmpty()) {
							// add to photo list
							pendingAvatar = null;
							AdapterProfileImages adapter = getProfileImagesAdapter();
							adapter.setAvatars(avatars);
							if (!TextUtils.isEmpty(lastAdded))
								adapter.setSelectedUrl(lastAdded);
							if (customWallpapersAdapter != null)
								getCustomWallpapersAdapter().setItems(getProfileImagesAdapter().getAvatars());
						}
						if (!failedItems.isEmpty())
							showUploadError(failedItems);
					}
				}, getProfile());
	}

	/**
	 * Retry calls uploadAvatars again with just the failed files, while OK only closes the alert.
	 */
	private void showUploadError(final List<File> failedItems) {
		Activity a = ProgramHelper.getProgramController().getCurrentActivity();
		if (a != null) {
			Dialogs.showAlert(
					a,
					null,
					ProgramHelper.getString(R.string.cant_upload_avatar),
					ProgramHelper.getString(R.string.retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,
								int arg1) {
							uploadAvatars(failedItems);
						}
					},
					null, null,
					ProgramHelper.getString(R.string.ok), null
			);
		}
	}

	/**
	 * Guarded by countrySelectionOpen rather than by checking currentDialog, although it still
	 * stores its dialog there. The content view is built on the application context. OK commits
	 * the selection and writes the names into the row. Dismissal reloads the adapter, clears the
	 * guard and releases the content.
	 */
	private void showMultiSelectDialog(final FieldRow field, final AdapterMultiSelect selectAdapter, String title) {
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (countrySelectionOpen || activity == null)
			return;
		countrySelectionOpen = true;

		MultiSelectController chooserView = new MultiSelectController(getProfile(), activity, -1);
		chooserView.setAdapter(selectAdapter);
		multiSelectDialog = new DialogView(ProgramHelper.getContext());
		multiSelectDialog.setTitle(title);
		multiSelectDialog.setContent(chooserView.getView());
		multiSelectDialog.setColorScheme(DialogView.EColorScheme.Light);
		multiSelectDialog.addButton(1, ProgramHelper.getContext().getString(R.string.cancel), null);
		multiSelectDialog.addButton(2, ProgramHelper.getContext().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAdapter.commitSelection();
				setCountryNames(field, selectAdapter.getSelectedItems());
			}
		});

		currentDialog = Dialogs.showDialog(activity, multiSelectDialog);
		// The list fills after the first layout, so the dialog takes the screen's width for its names.
		currentDialog.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				selectAdapter.reloadItems();
				countrySelectionOpen = false;
				currentDialog = null;
				if (multiSelectDialog != null) {
					multiSelectDialog.release();
					multiSelectDialog = null;
				}
			}
		});
	}

	/**
	 * Joins the items' search text with a comma and a space, for example "A, B" for two items; a
	 * null or empty list leaves the row's text unchanged.
	 */
	public void setCountryNames(FieldRow field, List<CountryItem> items) {
		if (items != null && items.size() != 0) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < items.size(); i ++) {
				if (i > 0) {
					buf.append(", " + items.get(i).getSearchText());
				} else {
					buf.append(items.get(i).getSearchText());
				}
			}
			field.setValueStyle(buf.toString(), "#464646", DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));
		}
	}

	/**
	 * Joins the names looked up by code and skips entries that are null, have no code or are
	 * missing from the cache. If no name resolves, the add prompt is shown instead. Example: two
	 * known codes and one unknown show only the two names.
	 */
	public void setVisitedCountryNames(FieldRow field, List<RatedItem> items) {
		if (items != null && items.size() != 0) {
			StringBuffer buf = new StringBuffer();
			boolean isFirst = true;
			for (RatedItem item : items) {
				if (item != null && item.getCode() != null && getProfile().getCacheHelper().getLanguageItem(item.getCode()) != null) {
					if (isFirst){
						isFirst = false;
						buf.append(getProfile().getCacheHelper().getLanguageItem(item.getCode()).getName());
					}else{
						buf.append(", " + getProfile().getCacheHelper().getLanguageItem(item.getCode()).getName());
					}
				}
			}
			if(!buf.toString().equals("")){
				field.setValueStyle(buf.toString(), "#464646", DisplayUtils.pxToSp(ProgramHelper.getContext(), DisplayUtils.dpToPx(ProgramHelper.getContext(), 14.0F)));
			}else{
				field.setValueText(ProgramHelper.getString(R.string.add_visited));
			}
		} else {
			field.setValueText(ProgramHelper.getString(R.string.add_visited));
		}
	}

}
