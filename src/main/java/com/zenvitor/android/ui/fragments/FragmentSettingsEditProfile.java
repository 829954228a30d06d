/*
 * Edits a profile on a settings page. The fields are row controllers bound to an EditProfileData
 * working copy. onResult builds that copy from a ProfileUpdate. onResume fills the form through
 * populateForm once interest categories are cached. onPause and saving read the widgets back
 * through collectFormData. Most pickers (gender, birth date, countries, purpose, languages,
 * connections, interests, wallpaper) share the dialogContainer field as a lock: the show methods
 * return early while it is set, and their dismiss listeners clear it. The host listener gets event
 * type 1 with a loading flag, type 0 when editing ends without saving, and type 2 with the updated
 * ProfileUpdate after a save.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterConnections;
import com.zenvitor.android.adapters.AdapterCountries;
import com.zenvitor.android.adapters.AdapterInterestMultiSelect;
import com.zenvitor.android.adapters.AdapterInterests;
import com.zenvitor.android.adapters.AdapterLearningLanguages;
import com.zenvitor.android.adapters.AdapterNativeLanguages;
import com.zenvitor.android.adapters.AdapterProfileImages;
import com.zenvitor.android.adapters.AdapterWallpapersCustom;
import com.zenvitor.android.adapters.AdapterWallpapersSystem;
import com.zenvitor.android.common.help_classes.BannedWords;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.MyDate;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.ViewHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controllers.WallpaperChooser;
import com.zenvitor.android.controllers.MultiSelectController;
import com.zenvitor.android.controllers.ConnectionEditController;
import com.zenvitor.android.controllers.GenderEditController;
import com.zenvitor.android.controllers.LanguageEditController;
import com.zenvitor.android.controllers.AddLanguageController;
import com.zenvitor.android.controllers.FilterGroupController;
import com.zenvitor.android.controllers.GenderItemHolder;
import com.zenvitor.android.controllers.InputRow;
import com.zenvitor.android.controllers.ProfilePhotosController;
import com.zenvitor.android.controllers.FieldRow;
import com.zenvitor.android.controllers.ReorderableListController;
import com.zenvitor.android.controllers.ListValueController;
import com.zenvitor.android.controllers.HeaderTextHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.UserItem;
import com.zenvitor.android.messages.LanguageListItem;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.help_classes.ContainerShownWaiter;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.GuidelinesDialogs;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.loading.MultiListCallback;
import com.zenvitor.android.help_classes.loading.ListCallback;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.PurposeHelper;
import com.zenvitor.android.help_classes.ProfileBackgrounds;
import com.zenvitor.android.help_classes.LocationDescription;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.EditProfileData;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.servers.central.FileListCallback;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityImageManager;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.custom.SectionalListView;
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

import org.json.JSONException;

/**
 * Implements OnClickListener for the header buttons and the clickable field rows, IEventListener
 * with an empty handler, and IFragmentBaseExtended so the settings host can supply the event
 * listener and forward key presses.
 */
public class FragmentSettingsEditProfile extends HPFragment implements OnClickListener, IEventListener, IFragmentBaseExtended {

    // Header
    private View backButton;
    private TextView headerText;
    private View saveButton;

    // Form
    private ProfilePhotosController profilePhotoField;
    private InputRow usernameField;
    private GenderItemHolder genderField;
    private InputRow aboutYouField;
    private FieldRow birthDateField;
    private HeaderTextHolder placesHeaderField;
    private FieldRow nationalityField;
    private FieldRow purposeField;
    private FieldRow currentLocationField;
    private InputRow stateField;
    private InputRow cityField;
    private ListValueController connectionsField;
    private HeaderTextHolder languagesHeaderField;
    private ListValueController speakLanguagesField;
    private ListValueController learningLanguagesField;
    private HeaderTextHolder otherInfoHeaderField;
    private InputRow schoolField;
    private ReorderableListController interestsField;
    private InputRow furtherInfoField;
    private InputRow occupationField;
    private InputRow companyField;

    // Dialogs
    private DialogContainer dialogContainer;
    /**
     * Content view of the open dialog, created together with dialogContainer and released and
     * cleared in the same dismiss listeners.
     */
    private DialogView dialogView;
    /**
     * Country list built once by getCountriesListView and moved into each new country dialog; it
     * keeps the adapter it received the first time.
     */
    private SectionalListView countriesList;
    private AdapterCountries countriesAdapter;
    /**
     * Which row the shared country dialog writes to. onClick sets it just before
     * showCountryDialog, and it is read for the title, the preselected country and the click
     * handler.
     */
    private LocationField locationField;


    // Other
    private boolean avatarUploading;
    /**
     * URL of the photo being replaced, or null or empty when adding new photos. A non-empty value
     * limits the image picker to one image and makes the upload callback drop the photo with this
     * URL. It is saved in the Bundle under ReplaceAvatar so it survives recreation.
     */
    private String replaceAvatarPath;
    private LayoutInflater layoutInflater;
    /**
     * Working copy of the profile. It is null before the first onResult and again after a save or
     * finish, and most methods return early while it is null, which blocks filling, collecting and
     * saving.
     */
    private EditProfileData editData = null;
    private IEventListener eventListener;
    /**
     * Open restriction message, or null; while it is set, checkAvatarAllowed returns false at once
     * instead of showing a second message.
     */
    private DialogContainer restrictionDialog;

    // Adapters
    private AdapterConnections connectionsAdapter;
    private AdapterNativeLanguages nativeLanguagesAdapter;
    private AdapterLearningLanguages learningLanguagesAdapter;
    private AdapterInterests interestsAdapter;
    private AdapterProfileImages profileImagesAdapter;
    private AdapterWallpapersSystem systemWallpapersAdapter;
    private AdapterWallpapersCustom customWallpapersAdapter;
    private AdapterInterestMultiSelect interestMultiSelectAdapter;

    /**
     * Camera and gallery menu while it is shown; a non-null value keeps showAvatarMenu from
     * opening another one.
     */
    private BottomSheetMenuDialog bottomSheetMenu;

    /**
     * Shows a camera or gallery menu and starts ActivityImageManager for request 1001 with the
     * number of images that may be picked. Example: with a limit of 5 and 3 photos, maxCount is 2.
     * When a photo is being replaced it is 1 whatever the count. At 0 or below no menu appears.
     */
    private void showAvatarMenu() {
        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null || bottomSheetMenu != null)
            return;

        int imagesLeft = getRemainingPhotoSlots();
        final int maxCount = (!TextUtils.isEmpty(replaceAvatarPath)) ? 1 : imagesLeft;
        if (maxCount <= 0)
            return;

        bottomSheetMenu = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
            @Override
            public void onItemSelected(int itemId) {
                if (itemId == 0) {
                    // Sets the host's skip-reload flag while the image activity is in front;
                    // onActivityResult sets it back to false when the result arrives.
                    setNavigationBarVisible(true);
                    Intent intent = new Intent(activity, ActivityImageManager.class);
                    intent.putExtra("maxCount", maxCount);
                    intent.putExtra("source", 2);
                    intent.putExtra("generateNameType", 2);
                    startActivityForResult(intent, 1001);
                } else if (itemId == 1) {
                    setNavigationBarVisible(true);
                    Intent intent = new Intent(activity, ActivityImageManager.class);
                    intent.putExtra("maxCount", maxCount);
                    intent.putExtra("source", 1);
                    intent.putExtra("generateNameType", 2);
                    startActivityForResult(intent, 1001);
                }
            }

            @Override
            public void onMenuDismissed() {
                // Clearing the field on dismissal lets the menu be opened again later.
                bottomSheetMenu = null;
            }

        });
        bottomSheetMenu.addItem(0, R.drawable.ic_chat_camera, ProgramHelper.getString(R.string.camera));
        bottomSheetMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramHelper.getString(R.string.gallery));

        // If showing throws, the field is reset so a later tap can try again instead of being
        // blocked by a menu that never appeared.
        try {
            bottomSheetMenu.show(activity);
        } catch (Exception e) {
            bottomSheetMenu = null;
            AppLogger.logException(e);
        }

    }

    /**
     * Lazily builds the custom wallpaper adapter from the current profile photos and marks the
     * current background when it is a String path. backButton is used only for its Context, so
     * this needs findViews to have run first.
     */
    public AdapterWallpapersCustom getCustomWallpapersAdapter() {
        if (customWallpapersAdapter == null) {
            customWallpapersAdapter = new AdapterWallpapersCustom(backButton.getContext(), getProfile());
            customWallpapersAdapter.setItems(getProfileImagesAdapter().getAvatars());
            if (profilePhotoField.getBackgroundValue() instanceof String)
                customWallpapersAdapter.setSelectedPath((String) profilePhotoField.getBackgroundValue());
        }
        return customWallpapersAdapter;
    }

    /**
     * Lazily builds the system wallpaper adapter. A background that is set and is not a String is
     * cast to an Integer id and marked selected; a null background leaves nothing selected.
     */
    public AdapterWallpapersSystem getSystemWallpapersAdapter() {
        if (systemWallpapersAdapter == null) {
            systemWallpapersAdapter = new AdapterWallpapersSystem(backButton.getContext());
            if (profilePhotoField.getBackgroundValue() != null && !(profilePhotoField.getBackgroundValue() instanceof String))
                systemWallpapersAdapter.setSelectedId((Integer) profilePhotoField.getBackgroundValue());
        }
        return systemWallpapersAdapter;
    }

    /**
     * Fills the form each time the page resumes. With no profile it stops after logging. If
     * categories are not cached it shows loading, requests them, and in the callback fills the
     * form on success or leaves the page through finishEditing on failure.
     */
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.logEvent("Show Edit Profile");

        final ProfileContext profile = getProfile();
        if (profile == null)
            return;

        final ListManager cacheHelper = profile.getCacheHelper();
        if (!cacheHelper.hasCategories()) {
            onLoading(true);
            cacheHelper.requestCategories((ListCallback) new MultiListCallback(4) {
                @Override
                public void onComplete(boolean success) {
                    // Loading stays on while an avatar upload is running; the upload callback
                    // turns it off itself.
                    if (!avatarUploading)
                        onLoading(false);
                    if (success)
                        populateForm(profile);
                    else
                        finishEditing();
                }
            });
        } else {
            if (!avatarUploading)
                onLoading(false);
            populateForm(profile);
        }

    }

    /**
     * Drops the working copy and sends event type 0 to the host. Any edits not yet passed on
     * through saveAndClose are discarded.
     */
    private void finishEditing() {
        editData = null;
        if (eventListener != null)
            eventListener.onEvent(this, 0, null);
    }

    /**
     * Copies widget values into editData before the page is hidden, so a following
     * onSaveInstanceState or a later onResume works with the user's latest input.
     */
    @Override
    public void onPause() {
        super.onPause();

        collectFormData();
        hideKeyboard();

    }

    /**
     * Stores editData as JSON under Data and the pending replacement under ReplaceAvatar;
     * onViewCreated reads both back. A JSON error is logged and the data is then simply not
     * stored.
     */
    @Override
    public void onSaveInstanceState(Bundle oBundle) {
        super.onSaveInstanceState(oBundle);
        if (editData != null) {
            try {
                String json = EditProfileData.toJson(editData);
                oBundle.putString("Data", json);
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
        }
        if (!TextUtils.isEmpty(replaceAvatarPath))
            oBundle.putString("ReplaceAvatar", replaceAvatarPath);
    }

    private WallpaperChooser wallpaperPicker;

    /**
     * Builds the wallpaper chooser once and reuses it for every opening. Its two click handlers
     * keep the adapters mutually exclusive: a system pick clears the custom selection with an
     * empty path, and a custom pick sets the system id to -1.
     */
    private WallpaperChooser getWallpaperPicker() {
        if (wallpaperPicker == null) {
            wallpaperPicker = new WallpaperChooser(getActivity());
            wallpaperPicker.getView();
            wallpaperPicker.setCustomAdapter(getCustomWallpapersAdapter());
            wallpaperPicker.setSystemAdapter(getSystemWallpapersAdapter());
            wallpaperPicker.setClickListener(new WallpaperChooser.WallpaperClickListener() {
                @Override
                public void onSystemItemClick(int position) {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Choose Wallpaper System");
                    AnalyticsTracker.logEventWithParams("Optional Edit Profile", params);

                    Integer id = getSystemWallpapersAdapter().getWallpaperId(position);
                    getSystemWallpapersAdapter().setSelectedId(id);
                    getCustomWallpapersAdapter().setSelectedPath("");
                    // The background value becomes an Integer id here, which collectFormData
                    // stores as wallpaper id with an empty wallpaper path.
                    profilePhotoField.setBackgroundValue(id);
                    profilePhotoField.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(id));
                }

                @Override
                public void onCustomItemClick(int position) {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Choose Wallpaper Custom");
                    AnalyticsTracker.logEventWithParams("Optional Edit Profile", params);

                    ImageInfo image = getCustomWallpapersAdapter().getEntry(position);
                    getCustomWallpapersAdapter().setSelectedPath(image.getUrl());
                    getSystemWallpapersAdapter().setSelectedId(-1);
                    // Here the background value becomes an ImageInfo, which collectFormData turns
                    // into a wallpaper path.
                    profilePhotoField.setBackgroundValue(image);
                    profilePhotoField.setBackgroundUrl(image.getUrl());
                }
            });

        }
        return wallpaperPicker;
    }

    /**
     * Returns the shared multi-select adapter, creating it on the first call with the given
     * activity; later calls ignore the argument and return the cached instance.
     */
    public AdapterInterestMultiSelect getInterestMultiSelectAdapter(Activity activity) {
        if (interestMultiSelectAdapter == null) {
            ProfileContext profile = getProfile();
            // The limit of 20 matches the cap in loadInterests. The adapter is built once, from
            // the category list at that moment, and leaves out disabled and moments-only categories.
            interestMultiSelectAdapter = new AdapterInterestMultiSelect(activity, profile, 20);
            List<LanguageListItem> items = new ArrayList<LanguageListItem>();
            for (OptionEntry item : profile.getCacheHelper().getCategoryListFor(getUserName()))
                if (!item.getData().isDisabled() && !item.getData().isUseInMoments())
                    items.add(new LanguageListItem(profile, item));
            interestMultiSelectAdapter.setItems(items);
        }
        return interestMultiSelectAdapter;
    }

    /**
     * Creates the photo adapter once, in edit mode. Its callback routes add taps to
     * showPhotoRestriction, edit taps to requestAvatarChange with the photo's path, the selectable
     * test to checkAvatarAllowed, and photo taps to the full-screen previewer at that position.
     */
    public AdapterProfileImages getProfileImagesAdapter() {
        if (profileImagesAdapter == null) {
            profileImagesAdapter = new AdapterProfileImages(getActivity(), getProfile());
            profileImagesAdapter.setEditMode(true);
            profileImagesAdapter.setCallback(new AdapterProfileImages.Callback() {
                @Override
                public void onAddClick() {
                    showPhotoRestriction();
                }

                @Override
                public boolean isSelectable() {
                    return checkAvatarAllowed();
                }

                @Override
                public void onEditAvatar(String path) {
                    requestAvatarChange(path);
                }

                @Override
                public void onAvatarClick(String path, int position) {
                    // The previewer is not opened while a picker dialog is up, which keeps the
                    // preview and a dialog from competing.
                    if (profileImagesAdapter == null || dialogContainer != null)
                        return;

                    List<FileSource> images = profileImagesAdapter.getAvatarItems();
                    ActivityImagePreviewer.open(getActivity(), images, images.get(position), false, true);
                }
            });
        }
        return profileImagesAdapter;
    }

    /**
     * Used by populateForm to build the value views of the nationality and location rows;
     * showCountryDialog makes its own adapter instead.
     */
    public AdapterCountries getCountriesAdapter() {
        if (countriesAdapter == null)
            countriesAdapter = new AdapterCountries(getActivity(), getProfile(),
                    R.layout.control_icontext);
        return countriesAdapter;
    }

    /**
     * Inflating with a null root leaves the layout unattached here; the fragment machinery adds
     * the returned view to its container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        return layoutInflater.inflate(R.layout.fragment_editprofilesettings, null);
    }

    /**
     * Restores editData and the pending replacement before findViews and setupViews build the
     * controllers. The restored copy is used by the next onResume, and onResult keeps it unless
     * the incoming versions differ.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("Data")) {
                String text = savedInstanceState.getString("Data");
                editData = EditProfileData.fromJson(text);
            }

            if (savedInstanceState.containsKey("ReplaceAvatar"))
                replaceAvatarPath = savedInstanceState.getString("ReplaceAvatar");
        }

        findViews();
        setupViews();
    }

    /**
     * Events sent to this fragment are ignored.
     */
    @Override
    public void onEvent(Object sender, int type, Object data) {

    }

    /**
     * The back key runs the same path as the back button, including the save prompt, and is
     * reported as handled; every other key returns false so the host can process it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButton.performClick();
            b = true;
        }
        return b;
    }

    /**
     * Hides the soft keyboard through the back button's window token, so it can only run after
     * findViews has set that field.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ProgramHelper.getProgramController().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(backButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void setEventListener(IEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Wraps each row of the inflated layout in its controller. The about and further-information
     * rows get 140, the same count their summary text shows. Controllers must exist before
     * setupViews, populateForm and collectFormData touch them.
     */
    private void findViews() {
        backButton = getView().findViewById(R.id.btnBack);
        saveButton = getView().findViewById(R.id.btnSave);
        headerText = (TextView) getView().findViewById(R.id.txtHeader);
        profilePhotoField = new ProfilePhotosController(getProfile(), getView().findViewById(R.id.viewProfilePhoto));
        furtherInfoField = new InputRow(getView().findViewById(R.id.viewInterestsAdvanced), R.layout.control_settings_inputtext, Integer.valueOf(140));
        usernameField = new InputRow(getView().findViewById(R.id.viewUsername), R.layout.control_settings_inputtext);
        genderField = new GenderItemHolder(getView().findViewById(R.id.viewGender));
        aboutYouField = new InputRow(getView().findViewById(R.id.viewAboutYou), R.layout.control_settings_inputtext, Integer.valueOf(140));
        birthDateField = new FieldRow(getView().findViewById(R.id.viewBirthDate));
        placesHeaderField = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderPlaces));
        nationalityField = new FieldRow(getView().findViewById(R.id.viewNationality));
        purposeField = new FieldRow(getView().findViewById(R.id.viewPurpose));
        currentLocationField = new FieldRow(getView().findViewById(R.id.viewCurrentLocation));
        stateField = new InputRow(getView().findViewById(R.id.viewState), R.layout.control_settings_inputtext);
        cityField = new InputRow(getView().findViewById(R.id.viewCity), R.layout.control_settings_inputtext);
        connectionsField = new ListValueController(getView().findViewById(R.id.viewConnections));
        languagesHeaderField = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderLanguages));
        speakLanguagesField = new ListValueController(getView().findViewById(R.id.viewISpeak));
        learningLanguagesField = new ListValueController(getView().findViewById(R.id.viewImLearning));
        otherInfoHeaderField = new HeaderTextHolder(getView().findViewById(R.id.viewHeaderOtherInformation));
        schoolField = new InputRow(getView().findViewById(R.id.viewSchool), R.layout.control_settings_inputtext);
        interestsField = new ReorderableListController(getView().findViewById(R.id.viewInterests), true);
        occupationField = new InputRow(getView().findViewById(R.id.viewOccupation), R.layout.control_settings_inputtext);
        companyField = new InputRow(getView().findViewById(R.id.viewCompany), R.layout.control_settings_inputtext);
    }

    /**
     * Sets labels, hints, summaries and listeners, then creates and attaches the list adapters.
     * collectFormData and populateForm read those adapter fields, so they depend on this having
     * run.
     */
    private void setupViews() {
        // Header
        backButton.setOnClickListener(this);
        headerText.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Photos
        profilePhotoField.setEditVisible(true);
        headerText.setText(ProgramHelper.getString(R.string.edit_profile));
        profilePhotoField.setAdapter(getProfileImagesAdapter());

        // Username field
        usernameField.setValue(ProgramHelper.getString(R.string.username) + ":");
        usernameField.setHint(ProgramHelper.getString(R.string.your_username));
        // The validator shows a toast and rejects an empty name or a name containing a banned
        // word; any other value passes.
        usernameField.setValidator(new InputRow.ValueValidator() {
            @Override
            public boolean validate(String value) {
                boolean b = false;
                if (value.isEmpty()) {
                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.name_invalid), Toast.LENGTH_SHORT).show();
                } else if (BannedWords.containsBannedWord(value)) {
                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper
                            .getString(R.string.please_use_a_different_name), Toast.LENGTH_SHORT).show();
                } else {
                    b = true;
                }
                return b;
            }
        });
        // One summary text shared by the short rows: state, city, school, occupation and company.
        final String msgMaxSymbolsText = ProgramHelper.getString(R.string.max_is_up_to_30_symbols);

        // Gender
        genderField.setLabelText(ProgramHelper.getString(R.string.id) + ":");
        genderField.setSelectionEnabled(true);
        genderField.setClickListener(this);

        // About field
        aboutYouField.setValue(ProgramHelper.getString(R.string.about_you) + ":");
        aboutYouField.setHint(ProgramHelper.getString(R.string.your_description));
        aboutYouField.setSummary(String.format(ProgramHelper.getString(R.string.max_is_up_to_count_symbols), String.valueOf(140)));

        // Date of birth
        birthDateField.setTitle(ProgramHelper.getString(R.string.date_of_birth) + ":");
        birthDateField.setClickListener(this);

        // Places
        placesHeaderField.setText(ProgramHelper.getString(R.string.places) + ":");

        // Nationality field
        nationalityField.setTitle(ProgramHelper.getString(R.string.nationality) + ":");
        nationalityField.setClickListener(this);

        // Purpose field
        purposeField.setTitle(ProgramHelper.getString(R.string.purpose) + ":");
        purposeField.setClickListener(this);

        // Current location field
        currentLocationField.setTitle(ProgramHelper.getString(R.string.current_location) + ":");
        currentLocationField.setClickListener(this);

        // State field
        stateField.setValue(ProgramHelper.getString(R.string.state_of_province) + ":");
        stateField.setHint(ProgramHelper.getString(R.string.your_state));
        stateField.setSummary(msgMaxSymbolsText);

        // City field
        cityField.setValue(ProgramHelper.getString(R.string.city) + ":");
        cityField.setHint(ProgramHelper.getString(R.string.your_city));
        cityField.setSummary(msgMaxSymbolsText);

        // Connections field
        connectionsField.setText(ProgramHelper.getString(R.string.connected_places) + ":");
        connectionsField.setEditText(ProgramHelper.getString(R.string.add_more));
        // Null opens the connection editor for a new place; the item click handler further down
        // passes an existing item for editing instead.
        connectionsField.setEditClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddConnectionDialog((UserItem) null);
            }
        });

        // Languages
        languagesHeaderField.setText(ProgramHelper.getString(R.string.languages) + ":");

        // I Speak field
        speakLanguagesField.setText(ProgramHelper.getString(R.string.i_speak) + ":");
        speakLanguagesField.setEditText(ProgramHelper.getString(R.string.add_more));
        speakLanguagesField.setEditClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSpeakLanguageDialog();
            }
        });

        // I'm Learning field
        learningLanguagesField.setText(ProgramHelper.getString(R.string.i_m_learning) + ":");
        learningLanguagesField.setEditText(ProgramHelper.getString(R.string.add_more));
        learningLanguagesField.setEditClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddLearningLanguageDialog();
            }
        });

        // Other information
        otherInfoHeaderField.setText(ProgramHelper.getString(R.string.other_information) + ":");
        // School field
        schoolField.setValue(ProgramHelper.getString(R.string.education) + ":");
        schoolField.setHint(ProgramHelper.getString(R.string.your_school));
        schoolField.setSummary(msgMaxSymbolsText);

        // Interests field
        interestsField.setText(ProgramHelper.getString(R.string.interests) + ":");
        interestsField.setEditText(ProgramHelper.getString(R.string.add));
        interestsField.setEditClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterestsDialog();
            }
        });

        // Further information
        furtherInfoField.setValue(ProgramHelper.getString(R.string.further_information) + ":");
        furtherInfoField.setHint(ProgramHelper.getString(R.string.additional_details_interests));
        furtherInfoField.setSummary(String.format(ProgramHelper.getString(R.string.max_is_up_to_count_symbols), String.valueOf(140)));

        // Occupation field
        occupationField.setValue(ProgramHelper.getString(R.string.occupation) + ":");
        occupationField.setHint(ProgramHelper.getString(R.string.your_occupation));
        occupationField.setSummary(msgMaxSymbolsText);

        // Company field
        companyField.setValue(ProgramHelper.getString(R.string.company) + ":");
        companyField.setHint(ProgramHelper.getString(R.string.your_company));
        companyField.setSummary(msgMaxSymbolsText);

        // Setup
        connectionsField.setItemClick(true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdapterConnections.ConnectionHolder holder = (AdapterConnections.ConnectionHolder) v.getTag();
                UserItem item = holder.getConnection();
                if (item != null)
                    showAddConnectionDialog(item);
            }
        });
        // The adapter fields are assigned inside these calls, so the rows and collectFormData work
        // on the same instances.
        connectionsField.setAdapter(connectionsAdapter = new AdapterConnections(getActivity(), true));
        speakLanguagesField.setAdapter(nativeLanguagesAdapter = new AdapterNativeLanguages(getProfile(),
                getActivity(), true, false, R.layout.layout_settings_value_native_language, AdapterNativeLanguages.SOURCE_EDIT_PROFILE));
        learningLanguagesField.setAdapter(learningLanguagesAdapter = new AdapterLearningLanguages(getProfile(),
                getActivity(), true));
        interestsField.setAdapter(interestsAdapter = new AdapterInterests(getActivity(), true));

        // Hidden fields
        purposeField.setValueVisible(false);
    }

    /**
     * Locales of the spoken languages currently in the list, handed to the add dialog along with
     * the profile.
     */
    private List<String> getSpeakLanguageTags() {
        List<String> tags = new ArrayList<String>();
        for (MomentFilter filter : nativeLanguagesAdapter.getLanguages())
            tags.add(filter.getLocale());
        return tags;
    }

    private List<String> getLearningLanguageTags() {
        List<String> tags = new ArrayList<String>();
        for (MomentFilter filter : learningLanguagesAdapter.getItems())
            tags.add(filter.getLocale());
        return tags;
    }

    /**
     * Opens the learning-language picker unless a dialog is already up or no activity is current.
     * At five learning languages it shows a toast instead. Example: with four languages the dialog
     * opens; after the fifth is added, the next tap only shows the toast.
     */
    private void showAddLearningLanguageDialog() {
        if (dialogContainer != null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        hideKeyboard();

        if (learningLanguagesAdapter.getCount() < 5) {
            LanguageEditController controller = new LanguageEditController(getActivity(), getProfile(),
                    getLearningLanguageTags(), new LanguageEditController.LanguageEditListener() {
                @Override
                public void onAdd(MomentFilter filter) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Add Learning Language");
                    AnalyticsTracker.logEventWithParams("Action Edit Profile", params);

                    // The new language goes into the adapter only; collectFormData copies the
                    // adapter list into editData later.
                    learningLanguagesAdapter.addItem(filter);
                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }

                @Override
                public void onCancel() {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }
            });
            dialogView = new DialogView(activity);
            dialogView.setContainerPadding(0);
            dialogView.setContent(controller.getView());
            dialogView.setTitle(ProgramHelper.getString(R.string.add_language));
            dialogContainer = Dialogs.showDialog(activity, dialogView);
            // Releasing the view and clearing both fields lets the next picker open.
            dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogView.release();
                    dialogView = null;
                    dialogContainer = null;
                }
            });
        } else
            Toast.makeText(getActivity(), ProgramHelper.getString(R.string.you_have_maximum_learn_languages_count), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as the learning dialog, but for spoken languages, through AddLanguageController
     * and with its own cap of five and its own toast.
     */
    private void showAddSpeakLanguageDialog() {
        if (dialogContainer != null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        hideKeyboard();

        if (nativeLanguagesAdapter.getCount() < 5) {
            AddLanguageController addLanguageController = new AddLanguageController(getActivity(), getProfile(), getSpeakLanguageTags(),
                    new AddLanguageController.AddLanguageListener() {
                        @Override
                        public void onLanguageAdded(MomentFilter filter) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("Action", "Add Speak Language");
                            AnalyticsTracker.logEventWithParams("Action Edit Profile", params);

                            nativeLanguagesAdapter.addLanguage(filter);
                            if (dialogContainer != null)
                                dialogContainer.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            if (dialogContainer != null)
                                dialogContainer.dismiss();
                        }
                    });
            dialogView = new DialogView(activity);
            dialogView.setContainerPadding(0);
            dialogView.setContent(addLanguageController.getView());
            dialogView.setTitle(ProgramHelper.getString(R.string.add_language));
            dialogContainer = Dialogs.showDialog(activity, dialogView);
            dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogView.release();
                    dialogView = null;
                    dialogContainer = null;
                }
            });
        } else
            Toast.makeText(getActivity(), ProgramHelper.getString(R.string.you_have_maximum_speak_languages_count), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the interest multi-select only when a dialog is not up, an activity and a profile
     * exist, and categories are cached. The ticks are seeded from the codes in the interests row,
     * so an interest removed from the row shows unticked next time.
     */
    private void showInterestsDialog() {
        if (dialogContainer != null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        final ProfileContext profile = getProfile();
        if (activity == null || profile == null || !profile.getCacheHelper().hasCategories())
            return;

        hideKeyboard();

        MultiSelectController controller = new MultiSelectController(profile, activity, 3);

        // Selected entries
        final AdapterInterestMultiSelect adapter = getInterestMultiSelectAdapter(activity);
        Set<String> selectedKeys = new HashSet<String>();
        for (OptionEntry interest : interestsAdapter.getInterests())
            selectedKeys.add(interest.getCode());
        adapter.setSelectedKeys(selectedKeys);

        controller.setAdapter(adapter);
        dialogView = new DialogView(activity);
        dialogView.setTitle(ProgramHelper.getString(R.string.add_interests));
        dialogView.setContent(controller.getView());
        dialogView.setColorScheme(DialogView.EColorScheme.Light);
        // Cancel calls reloadItems without committing; OK commits first, then reads the selection
        // and merges it into the row. The dismiss listener also calls reloadItems after either
        // button.
        dialogView.setButton(1, ProgramHelper.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.reloadItems();
            }
        });
        dialogView.setButton(2, ProgramHelper.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.commitSelection();
                List<LanguageListItem> selectedItems = getInterestMultiSelectAdapter(activity).getSelectedItems();
                List<OptionEntry> selectedInterests = new ArrayList<OptionEntry>();
                for (LanguageListItem item : selectedItems)
                    selectedInterests.add(item.getLanguage());
                // Every selected entry is passed to mergeInterests, including ones the row already
                // holds.
                interestsAdapter.mergeInterests(selectedInterests);
            }
        });
        dialogContainer = Dialogs.showDialog(activity, dialogView);
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.reloadItems();
                dialogView.release();
                dialogView = null;
                dialogContainer = null;
            }
        });

    }

    /**
     * Opens the connection editor for a new place when editedItem is null, or for an existing one
     * otherwise. The controller gets the current connection list and the edited contact. onSave
     * replaces the item through updateItem and onAdd appends a new one; both close the dialog.
     */
    private void showAddConnectionDialog(final UserItem editedItem) {
        if (dialogContainer != null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        hideKeyboard();

        // The limit of five applies only when adding, so an existing connection can always be
        // opened for editing.
        if (editedItem != null || connectionsAdapter.getCount() < 5) {
            ConnectionEditController controller = new ConnectionEditController(getProfile(), getActivity(), new ConnectionEditController.ConnectionEditListener() {
                @Override
                public void onSave(LocationDescription location) {
                    connectionsAdapter.updateItem(new UserItem(getProfile(), location));

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Edit Connection");
                    AnalyticsTracker.logEventWithParams("Action Edit Profile", params);

                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }

                @Override
                public void onAdd(LocationDescription location) {
                    connectionsAdapter.addItem(new UserItem(getProfile(), location));

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Action", "Add Connection");
                    AnalyticsTracker.logEventWithParams("Action Edit Profile", params);

                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }

                @Override
                public void onCancel() {
                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }
            }, connectionsAdapter.getConnections(), editedItem == null ? null : editedItem.getContact());
            dialogView = new DialogView(activity);
            dialogView.setContent(controller.getView());
            dialogView.setTitle(ProgramHelper.getString(R.string.add_connected_place));
            dialogContainer = Dialogs.showDialog(activity, dialogView);
            dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogView.release();
                    dialogView = null;
                    dialogContainer = null;
                }
            });

        } else
            Toast.makeText(getActivity(), ProgramHelper.getString(R.string.you_have_maximum_connections_count), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getFragmentType() {
        return ActivityNavigationSettings.SettingsPage.EDIT_PROFILE.getValue();
    }

    /**
     * Stores the incoming record and creates editData from it on first arrival. Later arrivals
     * keep local edits unless the version changed, or the incoming private version is non-zero and
     * differs; then the copy is rebuilt, the form refilled and any open picker closed. Example:
     * local version 3, incoming 3 with private version 0 keeps edits; incoming 4 replaces them.
     */
    @Override
    public void onResult(Object oEvent) {
        ProfileUpdate profile = (ProfileUpdate) oEvent;
        setCachedRecord(profile);
        if (editData == null)
            editData = new EditProfileData(profile);
        else {
            if (editData.getVersion() != profile.getVersion() || (profile.getPrivateVersion() != 0 && editData
                    .getPrivateVersion() != profile.getPrivateVersion())) {
                editData = new EditProfileData(profile);
                populateForm(getProfile());
                if (dialogContainer != null)
                    dialogContainer.dismiss();
            }
        }
    }

    /**
     * Dispatches taps by view id. Back and the header title ask about saving only when there are
     * changes; without an activity or without editData they do nothing.
     */
    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        if ((v.getId() == backButton.getId() || v.getId() == headerText.getId()) && activity != null) {
            if (editData != null) {
                // The form is read only while no change is recorded, then the flag is checked
                // again, so input still sitting in widgets counts as a change.
                if (!editData.getHasChanges())
                    collectFormData();
                if (!editData.getHasChanges())
                    finishEditing();
                else {
                    Dialogs.showMessage(activity, null, ProgramHelper.getString(R.string.do_you_want_to_save_changes), ProgramHelper
                                    .getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveProfile(activity);
                                }
                            }, null, null,
                            ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishEditing();
                                }
                            });
                }
            }
        } else if (v.getId() == saveButton.getId()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Action", "Save");
            AnalyticsTracker.logEventWithParams("Action Edit Profile", params);

            saveProfile(activity);
        } else if (v.getId() == birthDateField.getItemId())
            showBirthDatePicker();
        else if (v.getId() == nationalityField.getItemId()) {
            // The target row is set before opening the shared country dialog, which reads it for
            // its title and selection.
            locationField = LocationField.NATIONALITY;
            showCountryDialog();
        } else if (v.getId() == currentLocationField.getItemId()) {
            locationField = LocationField.CURRENT_LOCATION;
            showCountryDialog();
        } else if (v.getId() == purposeField.getItemId())
            showPurposeDialog();
        else if (v.getId() == genderField.getItemId() && activity != null) {
            // With setting flag 16 the gender cannot be changed here and only a message appears;
            // flag 4 selects which of the two messages is shown.
            if (ProfileHelper.hasSettingFlags(getCachedRecord(), 16)) {
                Dialogs.showMessage(activity, null, ProfileHelper.hasSettingFlags(getCachedRecord(), 4) ?
                        ProgramHelper.getString(R.string.about_gender_verified_document_lock) : ProgramHelper.getString(R.string.about_gender_verified_lock),
                        ProgramHelper.getString(R.string.ok), null, null, null, null, null);
            } else {
                if (dialogContainer == null && editData != null) {
                    // The first gender tap shows a one-time-change warning and records in editData
                    // that it was shown, so the record travels with the saved and restored copy.
                    // Continue opens the picker; later taps open it directly.
                    if (!editData.getAskGenderOnce()) {
                        editData.setAskGenderOnce(true);
                        dialogContainer = Dialogs.showMessage(activity, null,
                                ProgramHelper.getString(R.string.you_can_change_gender_one_time),
                                ProgramHelper.getString(R.string.cancel), null, null, null,
                                ProgramHelper.getString(R.string.txt_cont),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cleared before showGenderDialog because that method
                                        // returns early while the field is set.
                                        dialogContainer = null;
                                        if (editData != null)
                                            showGenderDialog();
                                    }
                                });
                        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogContainer = null;
                            }
                        });
                    } else
                        showGenderDialog();
                }
            }
        }
    }

    /**
     * Appends one purpose icon with end padding to the given row layout.
     */
    private void addFlagIcon(LinearLayout root, int purpose) {
        ImageView icon = new ImageView(ProgramHelper.getContext());
        icon.setPadding(0, 0, ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_2), 0);
        icon.setImageResource(PurposeHelper.getPurposeIcon(purpose));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(icon, params);
    }

    /**
     * Stores the purpose value on the row and builds its icon strip. Zero draws the single icon
     * for 0; otherwise an icon is added for each of 1, 2, 4 and 8 that PurposeHelper.hasPurpose
     * reports in the value, in that order.
     */
    private void applyPurpose(int purpose) {
        LinearLayout layout = new LinearLayout(ProgramHelper.getContext());
        if (purpose == 0) {
            addFlagIcon(layout, 0);
        } else {
            if (PurposeHelper.hasPurpose(purpose, 1))
                addFlagIcon(layout, 1);
            if (PurposeHelper.hasPurpose(purpose, 2))
                addFlagIcon(layout, 2);
            if (PurposeHelper.hasPurpose(purpose, 4))
                addFlagIcon(layout, 4);
            if (PurposeHelper.hasPurpose(purpose, 8))
                addFlagIcon(layout, 8);
        }
        purposeField.setValue(purpose);
        purposeField.setValueView(layout);
    }

    /**
     * Shows the purpose chooser seeded from the row's stored value, which must be an Integer;
     * populateForm sets it through applyPurpose before any tap can reach here.
     */
    private void showPurposeDialog() {
        if (dialogContainer != null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        hideKeyboard();
        dialogView = new DialogView(activity);
        final FilterGroupController controller = new FilterGroupController(activity);
        controller.select((Integer) purposeField.getValue());
        dialogView.setContent(controller.getView());
        dialogView.setButton(5, ProgramHelper.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogContainer != null)
                    dialogContainer.dismiss();
            }
        });
        dialogView.setButton(3, ProgramHelper.getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                int purpose = controller.getSelectedMask();
                // A result of -1 keeps the dialog open and asks the user to pick something before
                // leaving.
                if (purpose == -1) {
                    Toast.makeText(activity, ProgramHelper.getString(R.string.choose_some_value_before_exit), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    applyPurpose(purpose);
                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }
            }
        });
        dialogView.setTitle(ProgramHelper.getString(R.string.choose_purpose));
        dialogContainer = Dialogs.showDialog(activity, dialogView);
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogView != null)
                    dialogView.release();
                dialogView = null;
                dialogContainer = null;
            }
        });
    }

    /**
     * Checks a changed name against the banned-word list before saving; an unchanged name skips
     * the check and leaves the suspicious flags as they are. WORDS_EXISTS stops with a message,
     * PART_OF_TEXT asks and on Continue sets bit 1 and saves, and any other result clears bit 1
     * and saves.
     */
    private void saveProfile(Activity activity) {
        final String name = usernameField.getText();
        if (editData == null)
            return;

        // getCachedRecord is filled by onResult before editData can exist, so it is available once
        // the null check above has passed.
        if (!getCachedRecord().getName().equals(name)) {
            BannedWords.EValidationResult result = BannedWords.validateName(name);
            // bit 1 of the suspicious flags marks a name that partly matches a banned word
            switch (result) {
                case WORDS_EXISTS:
                    Dialogs.showMessage(activity, null, ProgramHelper.getString(R.string.name_contains_banned_word),
                            ProgramHelper.getString(R.string.ok), null, null, null, null, null);
                    return;
                case PART_OF_TEXT:
                    Dialogs.showMessage(activity, null, ProgramHelper.getString(R.string.name_contains_banned_word_partially),
                            ProgramHelper.getString(R.string.cancel), null, null, null, ProgramHelper.getString(R.string.txt_cont),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (editData != null) {
                                        editData.setSusp(editData.getSusp() | 1);
                                        saveAndClose();
                                    }
                                }
                            });
                    return;
                default:
                    editData.setSusp(editData.getSusp() & ~1);
                    break;
            }
        }

        saveAndClose();
    }

    /**
     * Does nothing while the program controller reports a lock. Otherwise reads the form, applies
     * editData to the cached record, clears editData and sends event type 2 with that record to
     * the host. After this, the back path no longer prompts, since editData is null.
     */
    private void saveAndClose() {
        if (ProgramHelper.getProgramController().isLocked(true))
            return;

        if (editData != null) {
            collectFormData();
            ProfileUpdate profileItem = getCachedRecord();
            editData.applyTo(profileItem);
            editData = null;
            if (eventListener != null)
                eventListener.onEvent(this, 2, profileItem);
        }
    }

    /**
     * Setting flag 8 blocks date changes with a message. Otherwise the picker opens on the stored
     * date, or on 1 January 1990 when none is set; month 0 is January, as in Calendar and
     * DatePickerDialog.
     */
    private void showBirthDatePicker() {
        if (dialogContainer != null)
            return;

        if (ProfileHelper.hasSettingFlags(getCachedRecord(), 8)) {
            final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null)
                Dialogs.showMessage(activity, null, ProgramHelper.getString(R.string.about_age_verified),
                        ProgramHelper.getString(R.string.ok), null, null, null, null, null);
            return;
        }

        hideKeyboard();
        final MyDate date = birthDateField.getValue() != null ? (MyDate) birthDateField.getValue() : new MyDate(1990, 0, 1);
        showDatePicker(date);
    }

    /**
     * Wraps a platform DatePickerDialog in a DialogContainer so the shared lock covers it too. The
     * latest selectable date is today minus 6 years and the earliest is today minus 90 years minus
     * one second. Example: a birthday 7 years back can be picked, one 5 years back cannot. Any
     * failure is logged.
     */
    private void showDatePicker(final MyDate date) {
        try {
            Context context = Dialogs.getContext(getActivity());
            DatePickerDialog d = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    MyDate mydate = new MyDate(year, monthOfYear, dayOfMonth);
                    birthDateField.setValue(mydate);
                    birthDateField.setValueText(mydate.toDisplayString());

                    // Logs the change only when the picked day differs from the day the picker
                    // opened on.
                    if (date.getYear() != mydate.getYear() || date.getMonth() != mydate.getMonth() || date.getDay() != mydate.getDay()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Action", "Date Changed");
                        AnalyticsTracker.logEventWithParams("Action Edit Profile", params);
                    }
                }
            }, date.getYear(), date.getMonth(), date.getDay());
            // Outside taps cannot dismiss the picker, so it closes only through its own buttons.
            d.setCanceledOnTouchOutside(false);
            dialogContainer = new DialogContainer(d);
            dialogContainer.show();

            Calendar c = Calendar.getInstance();
            c.add(Calendar.YEAR, -6);
            long maxDate = c.getTimeInMillis();
            d.getDatePicker().setMaxDate(maxDate);

            Calendar bd = Calendar.getInstance();
            bd.add(Calendar.YEAR, -90);
            long minDate = bd.getTimeInMillis() - 1000L;
            d.getDatePicker().setMinDate(minDate);

            dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogContainer = null;
                }
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Builds the country list once in single-choice mode. Its handler writes the picked
     * CountryEntry as the row value and a fresh adapter row as the row's view, for whichever row
     * locationField names, then closes the dialog.
     */
    private SectionalListView getCountriesListView() {
        if (countriesList == null) {
            countriesList = new SectionalListView(getActivity());
            countriesList.setDivider(ProgramHelper.getDrawable(R.drawable.divider3));
            countriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            countriesList.setOnItemClickListener(new SectionalListView.ItemClickHandler() {
                @Override
                public void onItemSelected(Adapter parent, View view, int position, long id) {
                    AdapterCountries adapter = (AdapterCountries) parent;
                    if (locationField == LocationField.CURRENT_LOCATION) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Action", "Location Changed");
                        AnalyticsTracker.logEventWithParams("Action Edit Profile", params);

                        currentLocationField.setValue(adapter.getItemAt(position).getWebItem());
                        currentLocationField.setValueView(adapter.getView(position, null, null));
                    } else if (locationField == LocationField.NATIONALITY) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Action", "Nationality Changed");
                        AnalyticsTracker.logEventWithParams("Action Edit Profile", params);

                        nationalityField.setValue(adapter.getItemAt(position).getWebItem());
                        nationalityField.setValueView(adapter.getView(position, null, null));
                    }
                    if (dialogContainer != null)
                        dialogContainer.dismiss();
                }
            });
        }
        return countriesList;
    }

    /**
     * Starts from the row's current gender and writes back to the row only on OK and only while
     * editData exists; the value reaches editData later in collectFormData.
     */
    private void showGenderDialog() {
        if (dialogContainer != null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        hideKeyboard();
        dialogView = new DialogView(activity);
        final GenderEditController gender = new GenderEditController(activity);
        gender.setGender(genderField.getGender());
        dialogView.setContent(gender.getView());
        dialogView.setButton(1, getActivity().getString(R.string.cancel), null);
        dialogView.setButton(2, getActivity().getString(R.string.ok), new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editData == null)
                    return;

                genderField.setGender(gender.getGender());
            }
        });

        dialogView.setTitle(ProgramHelper.getString(R.string.please_select_your_gender));
        dialogContainer = Dialogs.showDialog(activity, dialogView);
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView.release();
                dialogView = null;
                dialogContainer = null;
            }
        });
    }

    /**
     * Reuses the single list view: it is detached from its last parent before going into a new
     * ContainerShownWaiter. The adapter is set only the first time, in onLoaded, and later
     * openings skip the loading state. The list scrolls to the current country for the chosen row,
     * matched by short name; a negative position scrolls nowhere.
     */
    private void showCountryDialog() {
        if (dialogContainer != null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        hideKeyboard();
        dialogView = new DialogView(activity);
        final AdapterCountries adapter = new AdapterCountries(getActivity(), getProfile(), R.layout.control_icontext);
        final SectionalListView countriesList = getCountriesListView();
        String countryCode = getSelectedCountryCode();
        final int position = adapter.getCountryPosition(countryCode);
        ViewHelper.detachFromParent(countriesList);
        ContainerShownWaiter view = new ContainerShownWaiter(activity) {
            @Override
            protected void onLoaded() {
                if (countriesList.getAdapter() == null)
                    countriesList.setAdapter(adapter);

                if (position >= 0)
                    countriesList.setSelection(position);
            }
        };
        // A list that already has its adapter needs no loading spinner.
        if (countriesList.getAdapter() != null) {
            view.hideLoading();
        }
        view.setView(countriesList);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        dialogView.setContent(view);
        dialogView.setButton(1, getActivity().getString(R.string.cancel), null);
        dialogView.setTitle(getLocationTitle());
        dialogContainer = Dialogs.showDialog(activity, dialogView);
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView.release();
                dialogView = null;
                dialogContainer = null;
            }
        });
    }

    /**
     * Short name of the country stored in the row that locationField names, or an empty string
     * when that row holds no CountryEntry. locationField must already be set; onClick sets it
     * before every call.
     */
    private String getSelectedCountryCode() {
        switch (locationField) {
            case NATIONALITY:
                if (nationalityField.getValue() instanceof CountryEntry)
                    return ((CountryEntry) nationalityField.getValue()).getShortName();
                break;
            case CURRENT_LOCATION:
                if (currentLocationField.getValue() instanceof CountryEntry)
                    return ((CountryEntry) currentLocationField.getValue()).getShortName();
                break;
            default:
                break;
        }
        return "";
    }

    /**
     * Requires the avatar permission check to pass. Then, for a replacement or when a free slot
     * remains, runs the guidelines step before startAvatarEdit. When slots are full and nothing is
     * replaced, checkMaxPhotoLimit has already shown the limit toast and nothing more happens.
     */
    private void requestAvatarChange(final String avatarToReplace) {
        if (!checkAvatarAllowed())
            return;

        if (!TextUtils.isEmpty(avatarToReplace) || !checkMaxPhotoLimit()) {
            // true when the user may go on at once; otherwise the callback continues later
            if (GuidelinesDialogs.showIfNeeded(getProfile(), 1, null,
                    ProgramHelper.getProgramController().getCurrentActivity(), new GuidelinesDialogs.GuidelinesCallback() {
                @Override
                public void onComplete() {
                    startAvatarEdit(avatarToReplace);
                }
            }))
                startAvatarEdit(avatarToReplace);
        }
    }

    /**
     * Records which photo to replace before showAvatarMenu reads it to size the picker; nothing
     * happens while a picker dialog is open.
     */
    private void startAvatarEdit(String avatarPath) {
        if (dialogContainer != null)
            return;

        replaceAvatarPath = avatarPath;
        hideKeyboard();
        showAvatarMenu();
    }

    /**
     * Decides whether a new photo may be added from the profile's flags. Flag 128 always blocks.
     * Flag 8192 blocks unless ProfileHelper.hasCounter passes (when version flag 64 is set) or
     * isAboveThreshold passes (otherwise). Allowed adds go to requestAvatarChange with no path;
     * blocked ones show a message kept in restrictionDialog.
     */
    private void showPhotoRestriction() {
        boolean allow = true;
        String msg = null;

        // With no profile nothing is checked and adding is allowed.
        ProfileDetails profile = getProfileRef();
        if (profile != null) {
            FlagChecker flagChecker = profile.getFlagChecker();
            if (flagChecker.check(128)) {
                allow = false;
                msg = ProgramHelper.getString(R.string.action_restricted_add_photos);
            } else if (flagChecker.check(8192)) {
                if (VersionInfoHandler.instance.hasFlag(64)) {
                    if (!ProfileHelper.hasCounter(profile)) {
                        msg = ProgramHelper.getString(R.string.action_restricted_add_photos_not_verified);
                        allow = false;
                    }
                } else {
                    if (!ProfileHelper.isAboveThreshold(profile)) {
                        msg = ProgramHelper.getString(R.string.action_restricted_add_photos_ts_not_verified);
                        allow = false;
                    }
                }
            }
        }

        if (allow)
            requestAvatarChange(null);
        else {
            final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null) {
                restrictionDialog = Dialogs.showMessage(activity, ProgramHelper.getString(R.string.action_restricted), msg, ProgramHelper
                                .getString(R.string.ok), null, null, null,
                        null, null);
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
     * Same decision shape as showPhotoRestriction, with flags 2048 and 4096. It is also the
     * adapter's selectability test, so a blocked call opens a message; while that message is open,
     * later calls return false without opening another.
     */
    private boolean checkAvatarAllowed() {
        boolean allow = true;
        if (restrictionDialog != null)
            return false;

        String msg = "";
        ProfileDetails profile = getProfileRef();
        if (profile != null) {
            FlagChecker flagChecker = profile.getFlagChecker();
            if (flagChecker.check(2048)) {
                allow = false;
                msg = ProgramHelper.getString(R.string.add_edit_avatar_locked);
            } else if (flagChecker.check(4096)) {
                if (VersionInfoHandler.instance.hasFlag(64)) {
                    if (!ProfileHelper.hasCounter(profile)) {
                        allow = false;
                        msg = ProgramHelper.getString(R.string.verify_before_add_edit_avatar);
                    }
                } else {
                    if (!ProfileHelper.isAboveThreshold(profile)) {
                        allow = false;
                        msg = ProgramHelper.getString(R.string.verify_ts_before_add_edit_avatar);
                    }
                }
            }
        }
        if (!allow) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                restrictionDialog = Dialogs.showMessage(activity, ProgramHelper.getString(R.string.action_restricted), msg, ProgramHelper.getString(R.string.ok), null,
                        null, null, null, null);
                restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restrictionDialog = null;
                    }
                });
            }
        }

        return allow;
    }

    /**
     * Returns true and shows the limit in a toast when no slot is left. Example: with a maximum of
     * 8 and 8 photos the toast says 8; a stored maximum of 3 is raised to 5, as in
     * getRemainingPhotoSlots.
     */
    private boolean checkMaxPhotoLimit() {
        boolean ret = false;
        if (getRemainingPhotoSlots() <= 0) {
            int avatarCount = editData != null ? Math.max(editData.getMaxAvatars(), 5) : 5;
            Toast.makeText(ProgramHelper.getContext(), String
                    .format(ProgramHelper.getString(R.string.max_is_up_to_count), String.valueOf(avatarCount)), Toast.LENGTH_SHORT).show();
            ret = true;
        }
        return ret;
    }

    /**
     * The limit is the larger of editData's maximum and 5, or 5 without editData. Example: maximum
     * 6 with 4 photos leaves 2. The result is negative when the adapter holds more photos than the
     * limit.
     */
    private int getRemainingPhotoSlots() {
        int maxAvatarCount = editData != null ? Math.max(editData.getMaxAvatars(), 5) : 5;
        int imagesLeft = maxAvatarCount - getProfileImagesAdapter().getAvatarCount();
        return imagesLeft;
    }

    /**
     * Opened from the photo header's edit control; the same chooser view is placed into each new
     * dialog.
     */
    private void showWallpaperDialog() {
        if (dialogContainer != null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        hideKeyboard();
        dialogView = new DialogView(activity);
        dialogView.setContent(getWallpaperPicker().getView());
        dialogView.setButton(1, getActivity().getString(R.string.cancel), null);
        dialogView.setTitle(ProgramHelper.getString(R.string.choose_wallpaper));
        dialogContainer = Dialogs.showDialog(activity, dialogView);
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogView.release();
                dialogView = null;
                dialogContainer = null;
            }
        });

    }

    /**
     * Title for the country dialog, chosen by locationField; an empty string when it is unset.
     */
    private String getLocationTitle() {
        return locationField == LocationField.CURRENT_LOCATION ?
                getActivity().getString(R.string.choose_current_location) : locationField == LocationField.NATIONALITY ?
                getActivity().getString(R.string.choose_nationality) : "";
    }

    /**
     * Forwards the flag to the host's setSkipReload, and only when the host is an
     * ActivityNavigationSettings.
     */
    private void setNavigationBarVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ActivityNavigationSettings)
            ((ActivityNavigationSettings) activity).setSkipReload(visible);
    }

    /**
     * Handles only request 1001 from the avatar menu. It resets skip-reload for any result; on
     * RESULT_OK it reads image paths from the Tag extra as ShareRequest JSON, keeps those whose
     * files exist, and uploads them. Any exception, such as a missing extra, is logged and nothing
     * is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            setNavigationBarVisible(false);
            if (resultCode == FragmentActivity.RESULT_OK) {
                try {
                    List<String> imagePaths = ShareRequest.fromJson(data.getStringExtra("Tag")).getImages();
                    if (imagePaths.size() > 0) {
                        List<File> files = new ArrayList<File>();
                        for (String imagePath : imagePaths) {
                            File f = new File(imagePath);
                            if (f.exists()) {
                                files.add(f);
                            }
                        }
                        if (!files.isEmpty()) {
                            uploadAvatars(files);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }
    }

    /**
     * Forwards the loading state to the host as event type 1.
     */
    public void onLoading(boolean loading) {
        if (eventListener != null)
            eventListener.onEvent(this, 1, loading);
    }

    /**
     * Marks the upload as running and sends loading, then uploads the files. The callback ends
     * loading, rebuilds the photo list without the replaced photo, appends each uploaded path with
     * its pixel size, selects the first new photo, and refreshes custom wallpapers when that
     * adapter exists. Files returned with an empty path are offered for retry.
     */
    private void uploadAvatars(List<File> files) {
        avatarUploading = true;

        // Disable navigator buttons
        if (eventListener != null)
            eventListener.onEvent(this, 1, true);

        Pair<List<File>, Integer> uploadItems = new Pair<List<File>, Integer>(files, 4);
        SessionManager.uploadGallery(uploadItems, new FileListCallback() {
            @Override
            public void onFilesReady(List<Pair<File, String>> items) {
                // Reset flag
                if (eventListener != null)
                    eventListener.onEvent(FragmentSettingsEditProfile.this, 1, false);
                avatarUploading = false;

                List<File> failedUploads = new ArrayList<File>();
                List<ImageInfo> photos = getProfileImagesAdapter().getAvatars();
                List<ImageInfo> updatedPhotos = new ArrayList<ImageInfo>();

                // Every photo whose URL equals the replaced path is dropped, not just the first.
                if (!TextUtils.isEmpty(replaceAvatarPath)) {
                    for (ImageInfo imageInfo : photos) {
                        if (!imageInfo.getUrl().equals(replaceAvatarPath))
                            updatedPhotos.add(imageInfo);
                    }

                } else
                    updatedPhotos.addAll(photos);

                String defaultAvatar = null;
                for (Pair<File, String> item : items) {
                    File file = item.first;
                    String filePath = item.second;
                    if (TextUtils.isEmpty(filePath)) {
                        failedUploads.add(item.first);
                    } else {
                        ImageInfo imageInfo;
                        try {
                            // Width and height come from the local file; if reading them fails the
                            // photo is stored as 0 by 0.
                            Rect bounds = ImageHelper.getImageBounds(file);
                            imageInfo = new ImageInfo(filePath, bounds.width(), bounds.height(), 0);
                        } catch (Exception e) {
                            imageInfo = new ImageInfo(filePath, 0, 0, 0);
                        }
                        // Only the first successful upload in this batch becomes the selected
                        // avatar.
                        defaultAvatar = TextUtils.isEmpty(defaultAvatar) ? imageInfo.getUrl() : defaultAvatar;
                        updatedPhotos.add(imageInfo);
                    }
                }

                // replaceAvatarPath is cleared only when the rebuilt list is non-empty; if the
                // only photo was being replaced and its upload failed, the path stays set for a
                // retry.
                if (!updatedPhotos.isEmpty()) {
                    replaceAvatarPath = null;
                    AdapterProfileImages adapterProfileImages = getProfileImagesAdapter();
                    adapterProfileImages.setAvatars(updatedPhotos);
                    if (!TextUtils.isEmpty(defaultAvatar))
                        adapterProfileImages.setSelectedUrl(defaultAvatar);

                    // An existing custom adapter is refreshed here; one not yet built reads the
                    // new photos when it is first created.
                    if (customWallpapersAdapter != null) {
                        getCustomWallpapersAdapter().setItems(getProfileImagesAdapter().getAvatars());
                    }
                }

                if (!failedUploads.isEmpty())
                    showUploadError(failedUploads);
            }
        }
        , getProfile());
    }

    /**
     * Retry uploads the same failed files again, using whatever replaceAvatarPath holds at that
     * moment.
     */
    private void showUploadError(final List<File> files) {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity != null)
            Dialogs.showMessage(activity, null, ProgramHelper.getString(R.string.cant_upload_avatar),
                    ProgramHelper.getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    uploadAvatars(files);
                }
            }, null, null, ProgramHelper.getString(R.string.ok), null);
    }

    /**
     * Copies the widgets into editData; needs both editData and the controllers. Text rows are
     * copied as read. A null country or birth date leaves the stored value unchanged, and an empty
     * or banned name keeps the previous name.
     */
    private void collectFormData() {
        if (editData == null || profilePhotoField == null)
            return;

        try {
            // The background value is an ImageInfo after a custom pick, an Integer after a system
            // pick or from populateForm, or a String path from populateForm. For ImageInfo and
            // String only the path is written and the stored id is left as it was.
            Object bitmap = profilePhotoField.getBackgroundValue();
            if (bitmap instanceof ImageInfo)
                editData.setWallpaperPath(((ImageInfo) bitmap).getUrl());
            else if (bitmap instanceof Integer) {
                editData.setWallpaperId((Integer) bitmap);
                editData.setWallpaperPath("");
            } else if (bitmap instanceof String) {
                editData.setWallpaperPath((String) bitmap);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        final String name = usernameField.getText();
        if (!StringHelper.isEmpty(name) && !BannedWords.containsBannedWord(name))
            editData.setFirstName(name);

        editData.setAbout(aboutYouField.getText());

        // Date of birth
        Object value = birthDateField.getValue();
        if (value != null) {
            MyDate date = (MyDate) value;
            Calendar cal = Calendar.getInstance();
            // Only year, month and day are set, so the time of day comes from the current clock.
            cal.set(date.getYear(), date.getMonth(), date.getDay());

            // Written in ChatTime's date-time format, which populateForm reads back with
            // ChatTime.parseDateTime.
            String displayString = ChatTime.formatDateTime(cal.getTime());
            editData.setBirthDate(displayString);
        }

        // Nationality
        if (nationalityField.getValue() != null)
            editData.setNationality(((CountryEntry) nationalityField.getValue()).getShortName());

        // Current location
        if (currentLocationField.getValue() != null)
            editData.setLocation(((CountryEntry) currentLocationField.getValue()).getShortName());

        // State and City
        editData.setStateOfProvince(stateField.getText());
        editData.setCity(cityField.getText());

        // School
        editData.setSchool(schoolField.getText());

        // Occupation
        editData.setOccupation(occupationField.getText());

        // Company
        editData.setCompany(companyField.getText());

        // Connections
        editData.setConnections(connectionsAdapter.getConnections());

        // I Speak
        editData.setSpeakLanguages(nativeLanguagesAdapter.getLanguages());

        // I'm Learning
        editData.setLearnLanguages(learningLanguagesAdapter.getItems());

        // Further information
        editData.setInterests(furtherInfoField.getText());

        // Interests
        ProfileContext profile = getProfile();
        // Interests are copied only when categories are cached; without them loadInterests leaves
        // the row unfilled, and copying it would replace the stored list with an empty one.
        if (profile != null && profile.getCacheHelper().hasCategories()) {
            List<String> interests = new ArrayList<String>();
            for (OptionEntry entry : interestsAdapter.getInterests())
                interests.add(entry.getCode());
            editData.setInterestsArray(interests);
        }

        editData.setAvatar(getProfileImagesAdapter().getSelectedUrl());
        editData.setAvatars(getProfileImagesAdapter().getAvatars());
        editData.setGender(genderField.getGender());
    }

    /**
     * Pushes editData into every widget; does nothing before editData arrives or before the views
     * exist. Country rows show Unknown when the code is empty or no view can be built for it, and
     * both language lists are deduplicated by key before display.
     */
    private void populateForm(ProfileContext profile) {
        if (editData == null || profilePhotoField == null)
            return;

        // The photo header's edit control opens the wallpaper dialog.
        profilePhotoField.setListener(new ProfilePhotosController.PhotoListener() {
            @Override
            public void onEditClick() {
                showWallpaperDialog();
            }
        });

        // Username field
        usernameField.setInputText(editData.getFirstName());

        // Gender field
        genderField.setGender(editData.getGender());
        genderField.setValueText(editData.getUserId());

        // About field
        aboutYouField.setInputText(editData.getAbout());

        // Wallpaper field
        if (StringHelper.isEmpty(editData.getWallpaperPath())) {
            profilePhotoField.setBackgroundValue(editData.getWallpaperId());
            profilePhotoField.setBackgroundBitmap(ProfileBackgrounds.INSTANCE.getDrawableRes(editData.getWallpaperId()));
        } else {
            profilePhotoField.setBackgroundValue(editData.getWallpaperPath());
            profilePhotoField.setBackgroundUrl(editData.getWallpaperPath());
        }

        // Date of birth field
        try {
            String bd = editData.getBirthDate();
            if (TextUtils.isEmpty(bd)) {
                birthDateField.setValue(null);
                birthDateField.setValueText("");
            } else {
                // A date that fails to parse clears the row rather than stopping the rest of the
                // fill.
                Date date = ChatTime.parseDateTime(bd);

                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                MyDate mydate = new MyDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                birthDateField.setValue(mydate);
                birthDateField.setValueText(mydate.toDisplayString());
            }
        } catch (ParseException e) {
            birthDateField.setValue(null);
            birthDateField.setValueText("");
            e.printStackTrace();
        }

        // Nationality field
        String nationality = editData.getNationality();
        if (!StringHelper.isEmpty(nationality)) {
            View view = getCountriesAdapter().createCountryView(nationality);
            if (view != null) {
                nationalityField.setValueView(view);
                // The row value comes from getLanguageItem for the code; getSelectedCountryCode
                // and collectFormData later read it back as a CountryEntry.
                nationalityField.setValue(profile.getCacheHelper().getLanguageItem(nationality));
            } else
                nationalityField.setValueText(ProgramHelper.getString(R.string.unknown));
        } else
            nationalityField.setValueText(ProgramHelper.getString(R.string.unknown));

        // Current location field
        String currentLocation = editData.getLocation();
        if (!StringHelper.isEmpty(currentLocation)) {
            View view = getCountriesAdapter().createCountryView(currentLocation);
            if (view != null) {
                currentLocationField.setValue(profile.getCacheHelper().getLanguageItem(currentLocation));
                currentLocationField.setValueView(view);
            } else
                currentLocationField.setValueText(ProgramHelper.getString(R.string.unknown));
        } else
            currentLocationField.setValueText(ProgramHelper.getString(R.string.unknown));

        // State field
        stateField.setInputText(editData.getStateOfProvince());

        // City field
        cityField.setInputText(editData.getCity());

        // School field
        schoolField.setInputText(editData.getSchool());

        // Occupation field
        occupationField.setInputText(editData.getOccupation());

        // Company field
        companyField.setInputText(editData.getCompany());

        // Interests advanced field
        furtherInfoField.setInputText(editData.getInterests());

        loadInterests(profile);

        // Connections
        connectionsAdapter.setConnections(profile, editData.getConnections());

        // I speak
        nativeLanguagesAdapter.setLanguages(AppLanguageHelper.distinctByKey(editData.getSpeakLanguages()));

        // I'm learning
        learningLanguagesAdapter.setItems(AppLanguageHelper.distinctByKey(editData.getLearnLanguages()));

        getProfileImagesAdapter().setSelectedUrl(editData.getAvatar());
        List<ImageInfo> images = new ArrayList<ImageInfo>(editData.getAvatars());
        getProfileImagesAdapter().setAvatars(images);
        for (FileSource fileSource : getProfileImagesAdapter().getAvatarItems()) {
            if (fileSource.getFileType() == 0) {
                ImageFileSource imageFileSource = (ImageFileSource) fileSource;
                imageFileSource.setImageListener(FileImageListener.NO_OP);
            }
        }

        applyPurpose(editData.getPurpose());

    }

    /**
     * Maps stored interest codes to cached category entries, skipping codes with no entry and
     * keeping at most 20. Example: 25 codes with 3 unknown yield the first 20 known ones in stored
     * order. Without cached categories the row shows a loading state instead.
     */
    private void loadInterests(ProfileContext profile) {
        if (editData == null || interestsField == null)
            return;

        ListManager cache = profile.getCacheHelper();
        if (cache.hasCategories()) {
            List<OptionEntry> interestEntries = new ArrayList<OptionEntry>();
            int count = 0;
            // count + 1 > 20 stops the loop before a 21st entry is added.
            for (String interest : editData.getInterestsArray()) {
                if (count + 1 > 20)
                    break;

                OptionEntry entry = cache.getCategoryItem(interest);
                if (entry == null)
                    continue;

                interestEntries.add(entry);
                count++;
            }
            interestsAdapter.setInterests(interestEntries);
            interestsField.setLoading(false);
        } else {
            interestsField.setLoading(true);
        }
    }

    public enum ImageSource {
        GALLERY, PHOTO,
    }

    /**
     * Target row of the shared country dialog; the value is kept in locationField.
     */
    private enum LocationField {
        NATIONALITY, CURRENT_LOCATION,
    }

}
