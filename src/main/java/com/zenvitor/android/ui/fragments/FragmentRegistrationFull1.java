/*
 * Runs the first page of a full registration flow. The user picks a profile photo from the gallery
 * or camera, sets gender and birthday, and presses Next to hand the filled RegistrationData to a
 * listener. That RegistrationData comes from setProfile or from the hosting
 * ActivityRegistrationFull, and every view update reads and writes it. refreshAvatar decides which
 * photo is shown and how Next looks, falling back from a chosen file to a stored local file, then
 * a remote download, then a default server image. Image picking goes through a lazily built
 * ImagePicker whose results arrive via onActivityResult and onFileResult, and its paths survive
 * recreation through the saved-state bundle.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.MyDate;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.crop.PatchStep;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ButtonTouchHandler;
import com.zenvitor.android.help_classes.GuidelinesDialogs;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.ImagePicker;
import com.zenvitor.android.help_classes.StateStyleBinder;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.zodiac.ZodiacHelper;
import com.zenvitor.android.help_classes.json.RegistrationData;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.LocalFileImage;
import com.zenvitor.android.servers.central.files.DefaultFileGetter;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityRegistrationFull;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click, long-click and image-picker listener at once, so onClick and onLongClick dispatch
 * by comparing view ids against the bound views. That means bindViews must have run before any
 * callback arrives.
 */
public class FragmentRegistrationFull1 extends HPFragment implements View.OnClickListener, View.OnLongClickListener, IFragmentBase, ImagePicker.ImagePickerListener {
    private ImageView photoView;
    private View nextButton;
    private View cancelButton;
    private View birthdayPanel;
    private TextView birthdayText;
    private ImageView zodiacImage;
    private View maleButton;
    private View femaleButton;
    private View genderPanel;
    /**
     * Non-null only while the photo menu is on screen; showPhotoMenu uses it to refuse opening a
     * second menu.
     */
    private ContextMenuPopup photoMenu;
    /**
     * Shared registration state that the gender handlers, date picker, Next button and onPause all
     * write into; many methods dereference it without a null check.
     */
    private RegistrationData profile;
    /**
     * Non-null only while the birthday picker is open, which keeps repeated taps from stacking
     * pickers.
     */
    private DialogContainer dateDialog;
    private FragmentRegistrationFull1.RegistrationListener listener;
    /**
     * Built lazily by getImagePicker and cleared in onFileResult, so each completed pick starts
     * the next one with a fresh picker.
     */
    private ImagePicker imagePicker;

    /**
     * Static, so it is shared by all instances and outlives a recreated fragment in the same
     * process. It records which menu entry started the pick, so the analytics event in
     * onFileResult can name the source. It is set on each pick and never cleared here.
     */
    private static FragmentRegistrationFull1.PhotoSource pendingSource;

    public enum PhotoSource {
        GALLERY,
        PHOTO
    }

    /**
     * Creates the picker on first use with crop-after-capture, no edit step, a 1280 JPEG crop size
     * and the temp path from StoragePaths; later calls return the same instance until onFileResult
     * drops it.
     */
    public ImagePicker getImagePicker() {
        if (imagePicker == null) {
            // The prefix and temp dir are computed each time the picker asks, so they follow
            // whatever profile getProfile returns at that moment.
            ImagePicker.StorageConfig config = new ImagePicker.StorageConfig() {
                @Override
                public String getPrefix() {
                    return getProfile().getUserId();
                }

                @Override
                public File getTempDir() {
                    return getProfile().getMediaCache().getTemp();
                }
            };
            imagePicker = new ImagePicker(this, config, this)
                    .setEditAfterCapture(false)
                    .setCropAfterCapture(true)
                    .setFileName(StoragePaths.getTempPath())
                    .setCropSize(1280, Bitmap.CompressFormat.JPEG);
        }
        return imagePicker;
    }

    private StateStyleBinder maleToggle;
    private StateStyleBinder femaleToggle;
    /**
     * Path of a photo file the user picked or that was stored locally; this is what Next and
     * onPause write into the registration data.
     */
    private String photoPath;
    /**
     * Path of whatever image file is currently shown, including a downloaded remote avatar; only
     * this one drives long-press preview.
     */
    private String localPhotoPath;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_registration_full_1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Must follow bindViews because restoreState wires listeners on the bound views and ends
        // with refreshAvatar.
        restoreState(savedInstanceState);
    }

    /**
     * Caches the data in profile on the first successful lookup, so later calls skip the activity.
     * It stays null, and is asked for again next time, when the fragment is detached or hosted by
     * another activity.
     */
    public RegistrationData getRegistrationData() {
        if (profile == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof ActivityRegistrationFull) {
                    profile = ((ActivityRegistrationFull) activity).redirectToSplashIfNeeded();
                }
            }
        }
        return profile;
    }

    private void bindViews(View view) {
        scrollView = (ScrollView) view.findViewById(android.support.design.R.id.scrollView);
        genderPanel = view.findViewById(R.id.pnlGender);
        nextButton = view.findViewById(R.id.btnNext);
        photoView = (ImageView) view.findViewById(R.id.imgProfilePhoto);
        birthdayPanel = view.findViewById(R.id.pnlBirthday);
        birthdayText = (TextView) view.findViewById(R.id.txtData);
        zodiacImage = (ImageView) view.findViewById(R.id.imgZodiac);
        maleButton = view.findViewById(R.id.btnMale);
        femaleButton = view.findViewById(R.id.btnFemale);
        cancelButton = view.findViewById(R.id.imgCancel);
    }

    /**
     * The bundle keys match those written in onSaveInstanceState. Restoring the picker path and
     * aspect lock before any result arrives lets a crop or capture that finishes after recreation
     * continue with the same temp file.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("Photo")) {
                photoPath = savedInstanceState.getString("Photo");
            }
            if (savedInstanceState.containsKey("TmpUri")) {
                getImagePicker().setImagePath(savedInstanceState.getString("TmpUri"));
            }
            if (savedInstanceState.containsKey("LockSquare")) {
                // Defaults to true when the key holds no boolean.
                getImagePicker().setAspectLock(savedInstanceState.getBoolean("LockSquare", true));
            }
        }

        // Gender toggles are built on every view creation, because the binders hold references to
        // the freshly inflated buttons.
        setupGenderButtons();

        cancelButton.setOnClickListener(this);

        birthdayPanel.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
        photoView.setOnLongClickListener(this);

        // Shows the avatar, birthday and gender from current data; it does nothing yet if no
        // registration data can be found.
        refreshAvatar();
    }

    /**
     * Builds one StateStyleBinder per gender button with shared normal styles and a
     * gender-specific selected colour. It also attaches a ButtonTouchHandler whose filter blocks
     * presses when the gender is locked.
     */
    private void setupGenderButtons() {
        TextView txt = (TextView) maleButton.findViewById(R.id.txt);
        txt.setText(R.string.male);
        maleToggle = new StateStyleBinder(ProgramHelper.getContext(), maleButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {
                    // 2 marks the gender field as filled
                    profile.addRegFields(2);
                    profile.setGender(EntityTypes.Gender.MALE);
                }
                updateGenderToggles();
            }
        });
        // The two bitmaps are tinted copies of the same icon, one per normal colour, at full alpha
        // 255.
        maleToggle.setAllStyles(
                com.zenvitor.android.common.R.color.lrp_gray4,
                R.color.lrp_gray3,
                com.zenvitor.android.common.R.color.lrp_gray5,
                R.color.lrp_gray2,
                ImageHelper.applyColorTint(
                        ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_gray5),
                        255,
                        ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_male_pressed)),
                ImageHelper.applyColorTint(
                        ProgramHelper.getColor(R.color.lrp_gray2),
                        255,
                        ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_male_pressed)));
        // The selected style keeps one untinted copy of the icon and one tinted with the second
        // white.
        maleToggle.setSelectedStyle(
                R.color.lrp_blue2,
                com.zenvitor.android.common.R.color.lrp_blue3,
                R.color.lrp_white,
                R.color.lrp_white1,
                ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_male_pressed),
                ImageHelper.applyColorTint(
                        ProgramHelper.getColor(R.color.lrp_white1),
                        255,
                        ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_male_pressed)));

        // The filter runs before a press is accepted, so a locked gender shows its explanation
        // dialog instead of toggling.
        new ButtonTouchHandler(maleButton, maleToggle).setFilter(new ButtonTouchHandler.PressFilter() {
            @Override
            public boolean accept() {
                return canSelectGender();
            }
        });

        txt = (TextView) femaleButton.findViewById(R.id.txt);
        txt.setText(R.string.female);
        femaleToggle = new StateStyleBinder(ProgramHelper.getContext(), femaleButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profile != null) {
                    profile.addRegFields(2);
                    profile.setGender(EntityTypes.Gender.FEMALE);
                }
                updateGenderToggles();
            }
        });
        femaleToggle.setAllStyles(
                com.zenvitor.android.common.R.color.lrp_gray4,
                R.color.lrp_gray3,
                com.zenvitor.android.common.R.color.lrp_gray5,
                R.color.lrp_gray2,
                ImageHelper.applyColorTint(
                        ProgramHelper.getColor(com.zenvitor.android.common.R.color.lrp_gray5),
                        255,
                        ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_female_pressed)),
                ImageHelper.applyColorTint(
                        ProgramHelper.getColor(R.color.lrp_gray2),
                        255,
                        ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_female_pressed)));
        femaleToggle.setSelectedStyle(
                R.color.lrp_pink1,
                com.zenvitor.android.common.R.color.lrp_pink2,
                R.color.lrp_white,
                R.color.lrp_white1,
                ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_female_pressed),
                ImageHelper.applyColorTint(
                        ProgramHelper.getColor(R.color.lrp_white1),
                        255,
                        ImageLoaderHelper.loadBitmapFromResource(R.drawable.ic_startscreen_female_pressed)));

        new ButtonTouchHandler(femaleButton, femaleToggle).setFilter(new ButtonTouchHandler.PressFilter() {
            @Override
            public boolean accept() {
                return canSelectGender();
            }
        });
    }

    /**
     * Returns false with no dialog when there is no current activity, and returns false after the
     * dialog when flag 16 is set. The message is chosen by whether flag 4 is also set.
     */
    private boolean canSelectGender() {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null) {
            return false;
        }

        // 16: gender is verified and locked, 4: verified by document
        if (ProfileHelper.hasSettingFlags(getCachedRecord(), 16)) {
            String message = ProfileHelper.hasSettingFlags(getCachedRecord(), 4)
                    ? ProgramHelper.getString(R.string.about_gender_verified_document_lock)
                    : ProgramHelper.getString(R.string.about_gender_verified_lock);
            Dialogs.showDialog(activity, null, message, ProgramHelper.getString(R.string.ok), null, null, null, null, null);
            return false;
        }
        return true;
    }

    /**
     * Opens the picker only when none is open and the profile exists, since getBirthday
     * dereferences profile.
     */
    private void onBirthdayClicked() {
        if (dateDialog == null && profile != null) {
            MyDate myDate = getBirthday();
            showBirthdayPicker(myDate);
        }
    }

    /**
     * Blocks editing with an explanatory dialog when flag 8 is set; otherwise it opens a
     * non-cancelable DatePickerDialog seeded with the current birthday.
     */
    private void showBirthdayPicker(MyDate myDate) {
        // 8: age is verified and locked
        if (ProfileHelper.hasSettingFlags(getCachedRecord(), 8)) {
            // Display dialog about why DOB can't be edited
            Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null) {
                String message = ProgramHelper.getString(R.string.about_age_verified);
                Dialogs.showDialog(activity, null, message, ProgramHelper.getString(R.string.ok), null, null, null, null, null);
            }

        } else {
            try {
                DatePickerDialog datePicker = new DatePickerDialog(Dialogs.createDialogContext(getActivity()), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // MyDate months are zero-based like DatePicker's. The default 1990, 0, 1
                        // therefore means January 1.
                        MyDate old = getBirthday();
                        MyDate myDate = new MyDate(year, month, day);
                        // Analytics and the write to profile happen only when year, month or day
                        // actually differ, so confirming the unchanged date records nothing.
                        if (old.getYear() != myDate.getYear() ||
                                old.getMonth() != myDate.getMonth() ||
                                old.getDay() != myDate.getDay()) {
                            Map<String, String> params = new HashMap<>();
                            params.put("Action", "Date Changed");
                            AnalyticsTracker.logEventWithParams("Optional Full Reg Page 1", params);

                            if (profile != null) {
                                // 1 marks the birthdate field as filled
                                profile.addRegFields(1);
                                profile.setBirthDate(myDate);
                                updateBirthdayView();
                            }
                        }
                    }
                }, myDate.getYear(), myDate.getMonth(), myDate.getDay());

                dateDialog = new DialogContainer(datePicker);
                dateDialog.setCancelable(false);
                dateDialog.show();
                // The dismiss listener clears dateDialog, which lets onBirthdayClicked open a new
                // picker after any close.
                dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dateDialog = null;
                    }
                });
                // Limits are relative to today: the newest selectable birthday is exactly six
                // years back.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -6);
                datePicker.getDatePicker().setMaxDate(cal.getTimeInMillis());
                cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -90);
                // The oldest bound is 90 years back, moved one more second earlier.
                datePicker.getDatePicker().setMinDate(cal.getTimeInMillis() - 1000);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
                // Clearing the field after a failure keeps the next tap from being blocked by a
                // half-built dialog.
                dateDialog = null;
            }
        }
    }

    private void updateBirthdayView() {
        birthdayText.setText(getBirthday().toString());
        // Adds 1 because ZodiacHelper takes a one-based month. The default birthday (month 0, day
        // 1) is looked up as month 1, day 1.
        com.zenvitor.android.help_classes.zodiac.Zodiac zodiacSign = ZodiacHelper.getSignForMonthDay(getBirthday().getMonth() + 1, getBirthday().getDay());
        zodiacImage.setImageBitmap(ImageLoaderHelper.loadBitmapFromResource(ZodiacHelper.getIconRes(zodiacSign)));
    }

    /**
     * Precondition: profile is non-null. A missing birth date is filled with January 1, 1990 and
     * written back, so later reads see the same default.
     */
    private MyDate getBirthday() {
        if (profile.getBirthDate() == null) {
            profile.setBirthDate(new MyDate(1990, 0, 1));
        }
        return profile.getBirthDate();
    }

    /**
     * Exactly one toggle ends up selected for MALE or FEMALE; both are cleared for null or any
     * other value.
     */
    private void updateGenderToggles() {
        maleToggle.setSelected(profile.getGender() == EntityTypes.Gender.MALE);
        femaleToggle.setSelected(profile.getGender() == EntityTypes.Gender.FEMALE);
    }

    /**
     * Picks the avatar source in priority order. First is photoPath already in memory, then a
     * stored local path whose file still exists, then a remote photo URL. With none of those it
     * shows the default avatar and greys out Next.
     */
    private void refreshAvatar() {
        // The nextButton check makes calls before bindViews, such as setProfile on an unattached
        // fragment, only store data.
        if (getRegistrationData() == null || nextButton == null) return;

        updateBirthdayView();
        updateGenderToggles();

        try {
            // A chosen file is written back into the registration data and also becomes the
            // previewable file.
            if (photoPath != null && !photoPath.isEmpty()) {
                getRegistrationData().setPhotoLocal(photoPath);
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.skin_btn_green);
                ImageLoaderHelper.displayFileSized(new File(photoPath), photoView, 200, 200);
                localPhotoPath = photoPath;
            } else {
                // The existence check skips a stored path whose file has since been deleted, so it
                // falls through to the remote or default branch.
                if (getRegistrationData().getPhotoLocal() != null && !getRegistrationData().getPhotoLocal().isEmpty() && new File(getRegistrationData().getPhotoLocal()).exists()) {
                    photoPath = getRegistrationData().getPhotoLocal();
                    localPhotoPath = photoPath;
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.skin_btn_green);
                    ImageLoaderHelper.displayFileSized(new File(photoPath), photoView, 200, 200);
                } else {
                    String imageUrl = getRegistrationData().getPhotoUrl();
                    if (!StringHelper.isEmpty(imageUrl)) {
                        // The remote branch leaves photoPath untouched; only remoteAvatarListener
                        // updates localPhotoPath once a download succeeds.
                        DefaultFileGetter defaultFileGetter = getProfile().getRegistry().getUserMediaGetter(imageUrl);
                        getProfile().getServerClient().getImageListeners().request(new RemoteImageArgs(defaultFileGetter), remoteAvatarListener);
                    } else {
                        // No photo anywhere: all three photo references are reset, so Next,
                        // preview and the saved data agree that nothing is chosen.
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundResource(R.drawable.btn_gray_normal);
                        photoPath = null;
                        getRegistrationData().setPhotoLocal(null);
                        localPhotoPath = null;
                        loadDefaultAvatar();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Skips loading when no view is bound yet.
     */
    private void loadDefaultAvatar() {
        if (photoView != null) {
            getProfile().getServer().getImageLoader().loadImage("/staticcontent/default_user.jpg", defaultAvatarListener);
        }
    }

    /**
     * Puts the bundled blank portrait up as soon as loading starts, replaces it on success, and
     * calls onStart again on failure to restore the placeholder.
     */
    private FileImageListener defaultAvatarListener = new FileImageListener() {
        @Override
        public void onStart() {
            super.onStart();
            ImageLoaderHelper.displayResource(R.drawable.blank_portrait, photoView);
        }

        @Override
        public void onRemoteFile(RemoteFileArgs args) {
            super.onRemoteFile(args);
            if (args.isSuccessful()) {
                ImageLoaderHelper.displayFile(args.getFile(), photoView);
            } else {
                onStart();
            }
        }
    };

    /**
     * Shows the default avatar while the user's remote photo downloads, and again if the download
     * fails. On success it enables Next and records the downloaded file for preview.
     */
    private FileImageListener remoteAvatarListener = new FileImageListener() {
        @Override
        public void onStart() {
            super.onStart();
            loadDefaultAvatar();
        }

        @Override
        public void onRemoteFile(RemoteFileArgs args) {
            super.onRemoteFile(args);
            if (args.isSuccessful()) {
                ImageLoaderHelper.displayFile(args.getFile(), photoView);

                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.skin_btn_green);
                File file = args.getFile();
                if (file != null && file.exists()) {
                    localPhotoPath = file.getAbsolutePath();
                }
            } else {
                onStart();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoPath != null && !photoPath.isEmpty()) {
            outState.putString("Photo", photoPath);
        }
        if (imagePicker != null) {
            String path = imagePicker.getImagePath();
            if (!TextUtils.isEmpty(path)) {
                outState.putString("TmpUri", path);
            }
            outState.putBoolean("LockSquare", imagePicker.isAspectLock());
        }
    }

    @Override
    public void onClick(View view) {
        // Next first requires a gender. It then marks all three fields as filled and writes the
        // photo path and birthday before handing the same object to the listener; photoPath may be
        // null here when only a remote photo was shown.
        if (view.getId() == nextButton.getId()) {
            if (validateGender()) {
                RegistrationData registrationData = getRegistrationData();
                // 4: photo, 2: gender, 1: birthdate
                registrationData.addRegFields(4);
                registrationData.addRegFields(2);
                registrationData.addRegFields(1);
                registrationData.setPhotoLocal(photoPath);
                // getBirthday also fills the 1990 default when the user never opened the picker,
                // so the listener always receives a date.
                registrationData.setBirthDate(getBirthday());
                if (listener != null) {
                    listener.onNext(registrationData);
                }
            }
        }
        else if (view.getId() == photoView.getId()) {
            showPhotoMenu();
        }
        else if (view.getId() == birthdayPanel.getId()) {
            onBirthdayClicked();
        }
        else if (view.getId() == cancelButton.getId()) {
            if (listener != null) {
                // Passes profile directly, which can be null if no registration data was ever set
                // or found.
                listener.onCancel(profile);
            }
        }
    }

    /**
     * Returning true consumes the long press, so the click that opens the photo menu does not fire
     * as well. Preview needs an existing file at localPhotoPath.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == photoView.getId() && !isPhotoMissing()) {
            previewPhoto();
            return true;
        }
        return false;
    }

    /**
     * The guard plus the dismiss callback keep at most one menu open. A failed show resets
     * photoMenu so a later tap can try again.
     */
    private void showPhotoMenu() {
        if (photoMenu != null || photoView == null) return;

        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null) {
            return;
        }

        photoMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(final int itemId) {
                if (profile != null) {
                    // 1: gallery, 2: camera
                    if (itemId == 1 || itemId == 2) {
                        // Until guidelines have been shown for this profile, GuidelinesDialogs
                        // decides first. When it returns true the pick proceeds at once; otherwise
                        // the pick is left to onComplete.
                        boolean guidelinesShown = profile.getShowGuidelines();
                        if (!guidelinesShown) {
                            // Display guidelines dialog
                            boolean notShown = GuidelinesDialogs.isNotShown(
                                    getProfile(), -2,
                                    null,
                                    ProgramHelper.getProgramController().getCurrentActivity(),
                                    new GuidelinesDialogs.GuidelinesCallback() {
                                        @Override
                                        public void onComplete() {
                                            onPhotoSourceChosen(itemId);
                                        }
                                    });
                            if (notShown) {
                                onPhotoSourceChosen(itemId);
                            }
                        } else {
                            onPhotoSourceChosen(itemId);
                        }
                    }
                }
            }

            @Override
            public void onMenuDismissed() {
                photoMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menu)
                .setItemLayoutId(R.layout.layout_context_menu_item);
        // The item ids 1 and 2 here must match the ids tested in onItemSelected and
        // onPhotoSourceChosen.
        photoMenu.addItem(1, R.drawable.ic_startscreen_gallery, ProgramHelper.getString(R.string.gallery));
        photoMenu.addItem(2, R.drawable.ic_startscreen_camera, ProgramHelper.getString(R.string.camera));
        try {
            photoMenu.show(activity, photoView, 0, 0);
        } catch (Exception e) {
            photoMenu = null;
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Marks guidelines as shown first, so every later menu choice goes straight to the picker.
     */
    private void onPhotoSourceChosen(int itemId) {
        profile.setShowGuidelines(true);
        if (itemId == 1) {
            pickFromGallery();
        } else if (itemId == 2) {
            takePhoto();
        }
    }

    /**
     * Gallery images may keep any aspect ratio, while camera shots are locked to a square crop.
     */
    private void pickFromGallery() {
        pendingSource = PhotoSource.GALLERY;
        getImagePicker()
                .setAspectLock(false)
                .pickSingleImage();
    }

    private void takePhoto() {
        pendingSource = PhotoSource.PHOTO;
        getImagePicker()
                .setAspectLock(true)
                .pickFromSystem();
    }

    /**
     * Treats a path whose file no longer exists as missing, so preview is never opened on a
     * deleted file.
     */
    private boolean isPhotoMissing() {
        return TextUtils.isEmpty(localPhotoPath) || !(new File(localPhotoPath)).exists();
    }

    private void previewPhoto() {
        if (!isPhotoMissing()) {
            // The previewer gets a one-item list and starts on that item, with both boolean
            // options off.
            List<FileSource> files = new ArrayList<FileSource>(1);
            files.add(new LocalFileImage(localPhotoPath));
            ActivityImagePreviewer.open(getActivity(), files, files.get(0), false, false);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Never consumes key events, so the host handles them as usual.
        return false;
    }

    public void setListener(FragmentRegistrationFull1.RegistrationListener listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentType() {
        // Identifies this fragment as the FULL1 tab to the hosting activity.
        return ActivityRegistrationFull.RegistrationTab.FULL1.value;
    }

    /**
     * Replaces the shared data and redraws immediately; before views exist, refreshAvatar only
     * returns.
     */
    public void setProfile(RegistrationData profile) {
        this.profile = profile;
        refreshAvatar();
    }

    public interface RegistrationListener {
        void onNext(RegistrationData profile);
        void onCancel(RegistrationData profile);
        void onLoadingChanged(boolean isLoading);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts a timed analytics event that onPause ends, so each visible period is measured
        // once.
        AnalyticsTracker.logEventTimed("Show Full Reg Page 1", true);
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsTracker.endTimedEvent("Show Full Reg Page 1");

        // Saves the current photo path, which may be null, and the birthday, which getBirthday
        // defaults if missing. A later page therefore sees this page's state even without pressing
        // Next.
        if (profile != null) {
            profile.setPhotoLocal(photoPath);
            profile.setBirthDate(getBirthday());
        }
    }

    /**
     * Unlike onPause, this never overwrites a stored photo with an empty path.
     */
    public void savePhotoToProfile() {
        if (profile != null && !TextUtils.isEmpty(photoPath)) {
            profile.setPhotoLocal(photoPath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes handled by the image picker
        switch (requestCode) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case PatchStep.REQUEST_CROP:
                // Only the listed request codes reach the picker; any other result is ignored
                // here.
                getImagePicker().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onFilesResult(boolean success, List<File> files, boolean errorInCallback) {

    }

    @Override
    public void onFileResult(boolean success, File file, boolean errorInCallback) {
        // Success requires a file that exists on disk. Setting photoPath before refreshAvatar
        // makes the first branch win, so the new photo is shown and saved into the registration
        // data.
        if (success && file != null && file.exists()) {
            if (pendingSource != null) {
                Map<String, String> params = new HashMap<>();
                if (pendingSource == PhotoSource.GALLERY) {
                    params.put("Action", "Avatar from Gallery");
                } else {
                    params.put("Action", "Avatar from Camera");
                }
                AnalyticsTracker.logEventWithParams("Optional Full Reg Page 1", params);
            }

            photoPath = file.getAbsolutePath();
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.skin_btn_green);
            refreshAvatar();
        }
        // Dropped on success and failure alike, so the next pick rebuilds the picker with fresh
        // settings.
        imagePicker = null;
    }

    /**
     * NONE counts as unset just like null; the user gets a toast and the gender panel is scrolled
     * into view.
     */
    private boolean validateGender() {
        if (profile.getGender() == null || profile.getGender() == EntityTypes.Gender.NONE) {
            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.please_select_your_gender), Toast.LENGTH_SHORT).show();
            scrollToView(genderPanel);
            return false;
        }
        return true;
    }

    private void scrollToView(View v) {
        // Leaves an indent above the view and clamps at zero. With a view top of 10 px and a 30 px
        // indent, the raw value is -20, so the scroll goes to 0.
        final int errorViewY = v.getTop() - ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.indent_25);
        scrollView.scrollTo(0, errorViewY < 0 ? 0 : errorViewY);
    }

    @Override
    public void onLoading(boolean isLoading) {
        if (listener != null) {
            listener.onLoadingChanged(isLoading);
        }
    }
}
