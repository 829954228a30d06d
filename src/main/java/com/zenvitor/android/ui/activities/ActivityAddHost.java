/*
 * Drives the form for creating a hosting plan. The user picks a destination, dates, guest count,
 * accepted genders, services, accommodation details, photos, address and phone, and the form is
 * posted to the API. Destination picks come back through onActivityResult, which fills hostModel
 * and calls checkProfileCity; that reply sets hostAlreadyCreated, which blocks submission. On
 * submit, onClick checks the fields in a fixed order, collectFormData copies widget state into
 * hostModel, and submitHost sends it and closes the screen. Photos go through a source menu,
 * ActivityImageManager and upload callbacks that rewrite the adapter's gallery, which
 * buildGalleryJson later turns into JSON.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterHostImages;
import com.zenvitor.android.bean.AddBean;
import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.common.help_classes.ImageHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controllers.ProfilePhotoHolder;
import com.zenvitor.android.controllers.ServiceItemHolder;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.BitmapLoader;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.GuidelinesDialogs;
import com.zenvitor.android.help_classes.ImageInfo;
import com.zenvitor.android.help_classes.ImagePicker;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.json.ShareRequest;
import com.zenvitor.android.map.LocationBeanConverter;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.central.FileListCallback;
import com.zenvitor.android.servers.central.TextCallback;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.travel_view.CalendarDialog;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.android.ui.fragments.FragmentSettingsEditProfile;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

/**
 * View.OnClickListener makes this activity the one click handler for the screen, and
 * ImagePicker.ImagePickerListener delivers single picked files to onFileResult.
 */
public class ActivityAddHost extends HPActivityBase implements View.OnClickListener, ImagePicker.ImagePickerListener {
    /**
     * Result code set before every finish in this screen. The value 1 equals
     * Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so a caller that checks for RESULT_OK will
     * not see it.
     */
    private int resultOk = 1;
    private ImageView ivBack;
    private TextView tvAddress, tvArriveTime, tvDepartureTime, tvPeopleNumber, tvNotice, tvGenderTitle;
    private TextView tvPrivateSpace, tvPublicSpace, tvSleepBed, tvSleepSofa, tvSleepMattress;
    private ImageView ivMale, ivFemale,
            ivAllowKid, ivAllowPet, ivAllowSmoke, ivAddrLocation, ivAddrRemove;
    /**
     * Read by onFileResult to choose the analytics label for a picked photo; while it is null, no
     * event is logged.
     */
    private static FragmentSettingsEditProfile.ImageSource imageSource;
    private ServiceItemHolder guideService, bedService, foodService, adviceService;
    private LinearLayout llHostDateSure, llServiceBed, llServiceGuide, llServiceFood, llServiceAdvice;
    private LinearLayout accommodationDetailLayout, llShowProgress, llNoticeDestination;
    /**
     * Arrival and departure date strings passed to and from CalendarDialog, with index 0 for
     * arrival and index 1 for departure. initData seeds both with today's formatted date, so
     * arriveDate and departureDate start out filled.
     */
    private ArrayList<String> selectedDates = new ArrayList<String>();
    private EditText etHostAddress, etHostPhone, requestMessageEdit;
    private TextView tvBottom, tvNum;
    private HostModel hostModel;
    /**
     * Set only by showSelectedDates from non-empty calendar entries. submitHost sends them as
     * start_date and end_date, and onClick refuses to submit while either is empty.
     */
    private String arriveDate, departureDate;
    /**
     * Working values filled by collectFormData just before submitHost runs. guestCount is empty
     * when the people label still shows a placeholder.
     */
    private String guestCount, sexValue, serviceValue;
    /**
     * Set by the checkProfileCity reply when its status is above 0. While it is true, the submit
     * button only shows a toast.
     */
    private boolean hostAlreadyCreated;
    /**
     * Request codes for onActivityResult. Code 2 is used for the destination search started from
     * tv_address, and code 1 for a HostModel returned under the key hostModel. Image picking uses
     * the literal 1001 instead.
     */
    private final int requestCodeAddress = 1, requestCodeLocation = 2;
    /**
     * Picker range is 1..15. guestPickerValue is set to the picker's starting value each time a
     * dialog opens.
     */
    private int minGuests = 1, maxGuests = 15, guestPickerValue, guestPickedValue;
    private LinearLayout llTranslate;
    /**
     * Last status parsed from the CheckProfileCity reply. Only whether it is above 0 is used, to
     * set hostAlreadyCreated.
     */
    private int cityStatus = 0;
    private ImageView ivTravel;
    private TextView tvProgress;
    private ImageView ivHostDateSure;
    private TextView tvHostDateSure;
    private ProfilePhotoHolder profilePhotoController;

    /**
     * Rows of the last AddHostProfile reply; only the first row's insert_status is read.
     */
    private ArrayList<AddBean.AddStatus> addStatusList;

    BitmapLoader uploadHelper;
    AdapterHostImages imagesAdapter;
    /**
     * Scratch list that buildGalleryJson rebuilds from the adapter's gallery each time it runs.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * While this is non-null, tapping an image opens nothing and startUpload returns at once.
     */
    private DialogContainer dialogContainer;
    /**
     * DialogDismissListener sets this back to null when its dialog is dismissed.
     */
    DialogContainer uploadDialogContainer;
    /**
     * Non-null while the camera/gallery sheet is showing, which stops showImageSourceMenu from
     * opening a second one. The sheet's dismiss callback clears it.
     */
    private BottomSheetMenuDialog imageMenuDialog;
    /**
     * Set to true when uploadFiles starts and back to false when its callback arrives.
     */
    private boolean uploading;
    /**
     * URL of the gallery image being replaced, or null/empty when a new image is added.
     * startUpload stores it, and the upload callbacks drop the matching entry and then clear it.
     */
    private String pendingTag;
    /**
     * Simulated upload percentage shared by progressHandler and uploadSingleFile. It is reset to 0
     * when the single-file upload answers.
     */
    private int progress = 0;


    // Advances a simulated upload progress until the upload finishes.
    private Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // The step shrinks as progress grows, because nextInt(n) returns 0..n-1. Below 30 it
            // is 5..8, from 30 to 69 it is 2..5, and from 70 up it is 1..3. Starting from 0, four
            // to six ticks pass before the second band begins.
            if (progress < 30) {

                int incerement = new Random().nextInt(4) + 5;
                progress = progress + incerement;
            } else if (progress >= 30 && progress < 70) {
                int incerement = new Random().nextInt(4) + 2;
                progress = progress + incerement;
            } else if (progress < 90 && progress >= 70) {

                int incerement = new Random().nextInt(3) + 1;
                progress = progress + incerement;
            } else {
                int incerement = new Random().nextInt(3) + 1;
                progress = progress + incerement;
            }

            // The increment above runs for any message, but only what == 1 redraws the label and
            // reschedules itself every 100 ms. Once progress passes 95 the chain stops. The label
            // then keeps its last value, at most 95, until uploadSingleFile writes 100% or hides
            // the overlay.
            switch (msg.what) {
                case 1:
                    if (progress <= 95) {
                        tvProgress.setText(progress + "%");
                        progressHandler.sendEmptyMessageDelayed(1, 100);
                    }


                    break;
            }
        }

        ;

    };


    /**
     * Layout inflation, view lookup and listener setup run only when the activity is not already
     * finishing after super.onCreate. bindViews must run before initData, which uses the views it
     * finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setContentView(R.layout.activity_add_host);
            ActivityStack.register(this, "ActivityAddHost");
            bindViews();
            initData();

        }

    }

    /**
     * Looks up every view this screen uses and wraps each service row in a ServiceItemHolder. The
     * photo holder receives the lazily created upload helper and image adapter here, so
     * imagesAdapter is non-null from this point on, which buildGalleryJson relies on. The upload
     * progress overlay starts hidden.
     */
    private void bindViews() {
        llNoticeDestination = (LinearLayout) findViewById(R.id.ll_notice_destination);
        tvNotice = (TextView) findViewById(R.id.tv_notice);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView mTextTitle = (TextView) findViewById(R.id.tv_title);
        mTextTitle.setText(R.string.empty_add_host_plan);

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvAddress.setText(R.string.add_hosting_address_hint);

        tvArriveTime = (TextView) findViewById(R.id.tv_arrive_time);
        tvDepartureTime = (TextView) findViewById(R.id.tv_departure_time);
        tvPeopleNumber = (TextView) findViewById(R.id.tv_people_number);
        tvGenderTitle = (TextView) findViewById(R.id.tv_gender_title);
        ivMale = (ImageView) findViewById(R.id.iv_male);
        ivFemale = (ImageView) findViewById(R.id.iv_female);

        llHostDateSure = (LinearLayout) findViewById(R.id.host_date_sure_layout);
        tvHostDateSure = (TextView) findViewById(R.id.tv_host_date_sure);
        ivHostDateSure = (ImageView) findViewById(R.id.iv_host_date_sure);

        llServiceBed = (LinearLayout) findViewById(R.id.ll_service_bed);
        llServiceFood = (LinearLayout) findViewById(R.id.ll_service_food);
        llServiceGuide = (LinearLayout) findViewById(R.id.ll_service_guide);
        llServiceAdvice = (LinearLayout) findViewById(R.id.ll_service_advice);

        // Each holder wraps one service row. onClick toggles them, and collectFormData reads their
        // icon views and selected state.
        bedService = new ServiceItemHolder(llServiceBed);
        foodService = new ServiceItemHolder(llServiceFood);
        guideService = new ServiceItemHolder(llServiceGuide);
        adviceService = new ServiceItemHolder(llServiceAdvice);

        accommodationDetailLayout = (LinearLayout) findViewById(R.id.accommodation_detail_layout);
        ivAllowKid = (ImageView) findViewById(R.id.iv_allow_kid);
        ivAllowPet = (ImageView) findViewById(R.id.iv_allow_pet);
        ivAllowSmoke = (ImageView) findViewById(R.id.iv_allow_smoke);

        tvSleepBed = (TextView) findViewById(R.id.tv_sleep_bed);
        tvSleepSofa = (TextView) findViewById(R.id.tv_sleep_sofa);
        tvSleepMattress = (TextView) findViewById(R.id.tv_sleep_mattress);

        tvPrivateSpace = (TextView) findViewById(R.id.tv_private_space);
        tvPublicSpace = (TextView) findViewById(R.id.tv_public_space);

        // Gallery editing goes through the adapter's add and image clicks, which getImagesAdapter
        // wires to the upload flow.
        profilePhotoController = new ProfilePhotoHolder(findViewById(R.id.viewProfilePhoto), getUploadHelper());
        profilePhotoController.hideEditButton(true);
        profilePhotoController.setAdapter(getImagesAdapter());
        profilePhotoController.setEditable(true);

        etHostAddress = (EditText) findViewById(R.id.et_host_address);
        ivAddrLocation = (ImageView) findViewById(R.id.iv_addr_location);
        ivAddrRemove = (ImageView) findViewById(R.id.iv_addr_remove);

        etHostPhone = (EditText) findViewById(R.id.et_host_phone);
        requestMessageEdit = (EditText) findViewById(R.id.et_messagectx_request);
        tvNum = (TextView) findViewById(R.id.tv_num);
        llTranslate = (LinearLayout) findViewById(R.id.ll_translate);
        tvBottom = (TextView) findViewById(R.id.tv_bottom);

        llShowProgress = (LinearLayout) findViewById(R.id.ll_show_progress);
        ivTravel = (ImageView) findViewById(R.id.travel);
        tvProgress = (TextView) findViewById(R.id.tv_progress);
        llShowProgress.setVisibility(View.GONE);


    }

    /**
     * Registers this activity as the click listener on every interactive view and sets the
     * defaults: both dates are today, all four services are selected, and kids, pets and smoking
     * are allowed. onClick tells views apart by id, so every view given this listener needs a
     * branch there.
     */
    @SuppressWarnings("deprecation")
    private void initData() {
        hostModel = new HostModel();
        ivBack.setOnClickListener(this);
        tvAddress.setOnClickListener(this);

        tvArriveTime.setOnClickListener(this);
        tvDepartureTime.setOnClickListener(this);
        // Both entries are today's date, so showSelectedDates takes its two-entry path and fills
        // arriveDate and departureDate. The date checks in onClick therefore pass even if the user
        // never opens the calendar.
        Date tdate = new Date();
        selectedDates.add(DateFormatter.formatDate(tdate));
        selectedDates.add(DateFormatter.formatDate(tdate));
        showSelectedDates(selectedDates);

        tvPeopleNumber.setOnClickListener(this);
        ivMale.setOnClickListener(this);
        ivFemale.setOnClickListener(this);

        llServiceBed.setOnClickListener(this);
        llServiceFood.setOnClickListener(this);
        llServiceGuide.setOnClickListener(this);
        llServiceAdvice.setOnClickListener(this);

        ivAllowKid.setOnClickListener(this);
        ivAllowPet.setOnClickListener(this);
        ivAllowSmoke.setOnClickListener(this);

        tvSleepBed.setOnClickListener(this);
        tvSleepSofa.setOnClickListener(this);
        tvSleepMattress.setOnClickListener(this);

        tvPublicSpace.setOnClickListener(this);
        tvPrivateSpace.setOnClickListener(this);
        llTranslate.setOnClickListener(this);
        llHostDateSure.setOnClickListener(this);
        tvBottom.setOnClickListener(this);
        // The watcher is given a limit of 1000 together with the message field and tvNum.
        requestMessageEdit.addTextChangedListener(

                new MaxLengthTextWatcher(1000, requestMessageEdit, tvNum));

        requestMessageEdit.setHint(R.string.host_plan_more_detail_message_hint);

        ivAddrLocation.setOnClickListener(this);
        ivAddrRemove.setOnClickListener(this);

        // Every service starts selected, so accommodationDetailLayout stays visible until the bed
        // row is toggled off.
        bedService.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_traval_host_ben, null));
        bedService.setText(getString(R.string.service_ben));
        bedService.setSelected(true);
        foodService.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_traval_host_coffe, null));
        foodService.setText(getString(R.string.service_tea));
        foodService.setSelected(true);
        guideService.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_traval_host_guide, null));
        guideService.setText(getString(R.string.service_guide));
        guideService.setSelected(true);
        adviceService.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_traval_host_consult, null));
        adviceService.setText(getString(R.string.service_advice));
        adviceService.setSelected(true);

        ivAllowKid = (ImageView) findViewById(R.id.iv_allow_kid);
        ivAllowPet = (ImageView) findViewById(R.id.iv_allow_pet);
        ivAllowSmoke = (ImageView) findViewById(R.id.iv_allow_smoke);
        ivAllowKid.setSelected(true);
        ivAllowPet.setSelected(true);
        ivAllowSmoke.setSelected(true);

    }

    /**
     * Whenever window focus changes, the accommodation block is hidden again if the bed service is
     * off, so it matches the bed row after other screens or dialogs return focus. This method
     * never shows the block; onClick does that.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!bedService.isSelected())
            accommodationDetailLayout.setVisibility(View.GONE);
    }

    /**
     * Handles every click on this screen by comparing the view id with each known view. Most
     * branches just flip a view's selected state, which collectFormData reads later. The address,
     * location and image branches start other screens whose results come back in onActivityResult.
     * The submit branch checks inputs in a fixed order and stops at the first failure with a
     * toast.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ivBack.getId()) {
            confirmExit();
        } else if (id == R.id.tv_address) {
            ActivitySearch.startForResult(ActivityAddHost.this, "ActivityAddHost", requestCodeLocation);
            overridePendingTransition(R.anim.activity_open_up, 0);
        } else if (id == tvArriveTime.getId()) {
            showDatePicker();
        } else if (id == tvDepartureTime.getId()) {
            showDatePicker();
        } else if (id == tvPeopleNumber.getId()) {
            // The current label text is passed in so the picker can start from it and Cancel can
            // restore it.
            showGuestPicker(String.valueOf(tvPeopleNumber.getText().toString().trim()), tvPeopleNumber, this);
        } else if (id == ivMale.getId()) {
            if (ivMale.isSelected()) {
                ivMale.setSelected(false);
            } else {
                ivMale.setSelected(true);
            }
            // The gender title stays selected while at least one of the two gender icons is
            // selected. For example, turning off male while female is on keeps it selected, and
            // turning off the last one clears it.
            if (!ivMale.isSelected() && !ivFemale.isSelected()) {
                tvGenderTitle.setSelected(false);
            } else {
                tvGenderTitle.setSelected(true);

            }
        } else if (id == ivFemale.getId()) {
            if (ivFemale.isSelected()) {
                ivFemale.setSelected(false);
            } else {
                ivFemale.setSelected(true);
            }
            if (!ivMale.isSelected() && !ivFemale.isSelected()) {
                tvGenderTitle.setSelected(false);
            } else {
                tvGenderTitle.setSelected(true);
            }
        } else if (id == llServiceBed.getId()) {
            // Bed is the only service tied to other views. Its state shows or hides the
            // accommodation details, and collectFormData and submitHost send the allow, sleep,
            // share and gallery values only while it is selected.
            bedService.toggleSelected();
            accommodationDetailLayout.setVisibility(bedService.isSelected() ? View.VISIBLE : View.GONE);
        } else if (id == llServiceFood.getId()) {
            foodService.toggleSelected();
        } else if (id == llServiceGuide.getId()) {
            guideService.toggleSelected();
        } else if (id == llServiceAdvice.getId()) {
            adviceService.toggleSelected();
        } else if (id == ivAllowKid.getId()) {
            if (ivAllowKid.isSelected()) {
                ivAllowKid.setSelected(false);
            } else {
                ivAllowKid.setSelected(true);
            }
        } else if (id == ivAllowPet.getId()) {
            if (ivAllowPet.isSelected()) {
                ivAllowPet.setSelected(false);
            } else {
                ivAllowPet.setSelected(true);
            }
        } else if (id == ivAllowSmoke.getId()) {
            if (ivAllowSmoke.isSelected()) {
                ivAllowSmoke.setSelected(false);
            } else {
                ivAllowSmoke.setSelected(true);
            }


        } else if (id == tvSleepBed.getId()) {
            if (tvSleepBed.isSelected()) {
                tvSleepBed.setSelected(false);
            } else {
                tvSleepBed.setSelected(true);
            }
        } else if (id == tvSleepSofa.getId()) {
            if (tvSleepSofa.isSelected()) {
                tvSleepSofa.setSelected(false);
            } else {
                tvSleepSofa.setSelected(true);
            }
        } else if (id == tvSleepMattress.getId()) {
            if (tvSleepMattress.isSelected()) {
                tvSleepMattress.setSelected(false);
            } else {
                tvSleepMattress.setSelected(true);
            }
        } else if (id == R.id.iv_addr_location) {
            // Skipped when ProgramHelper reports the network as unavailable. Otherwise GPS
            // permission is requested, and only a grant opens the location screen, which is given
            // hostModel, this activity class as its target, and the user's avatar.
            if (!ProgramHelper.getInstance().isNetworkUnavailable(true)) {
                ProgramHelper.getInstance().getPermissions().request(ActivityAddHost.this, EPermission.ACCESS_GPS, new IPermissionListener() {
                    @Override
                    public void onPermissionResult(EPermission ePermission, boolean granted, boolean permanentlyDenied) {
                        if (ePermission == EPermission.ACCESS_GPS && granted) {
                            LocationScreenRequest request = new LocationScreenRequest();
                            request.setLocation("location");
                            request.setFrom("from_edit_host");
                            request.setTargetActivity(ActivityAddHost.class);
                            request.setAvatar(SessionManager.getApi().getUser().getAvatar());
                            request.setHostModel(hostModel);
                            request.navigate(getAccount(), ActivityAddHost.this);
                        }
                    }
                });
            }
        } else if (id == ivAddrRemove.getId()) {
            // Clears the typed address and both address fields of the model, hides the remove icon
            // and makes the field editable again.
            etHostAddress.setText("");
            hostModel.setMapAddress("");
            hostModel.setAddress("");
            ivAddrRemove.setVisibility(View.GONE);
            etHostAddress.setEnabled(true);
            etHostAddress.setFocusableInTouchMode(true);
        } else if (id == llTranslate.getId()) {
            // The translate button starts ChatStarter on the message field only when the network
            // is available.
            if (!ProgramHelper.getInstance().isNetworkUnavailable(true)) {
                new ChatStarter(ActivityAddHost.this, getProfile(), requestMessageEdit);
            }
        } else if (id == tvBottom.getId()) {
            // A destination flagged by checkProfileCity blocks submission before any other check
            // runs.
            if (hostAlreadyCreated) {
                Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.already_created_host), Toast.LENGTH_SHORT).show();
            } else {
                // If the address label still shows its hint, that counts as no destination, the
                // same as empty text.
                if (TextUtils.isEmpty(tvAddress.getText().toString().trim()) || ProgramHelper.loadString(R.string.add_hosting_address_hint).equals(tvAddress.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.register_select_place), Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(arriveDate)) {
                        Toast.makeText(ActivityAddHost.this, ProgramHelper.loadString(R.string.not_null__arrival_date), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(departureDate)) {
                        Toast.makeText(ActivityAddHost.this, ProgramHelper.loadString(R.string.input_please_departure), Toast.LENGTH_SHORT).show();
                    } else if ((bedService.isSelected() || foodService.isSelected() || guideService.isSelected() || adviceService.isSelected()) != true) {
                        Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.checked_service), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(etHostAddress.getText().toString().trim())) {
                        Toast.makeText(ActivityAddHost.this, ProgramHelper.loadString(R.string.add_host_address_hint), Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(etHostPhone.getText().toString().trim())) {
                        Toast.makeText(ActivityAddHost.this, ProgramHelper.loadString(R.string.add_host_phone_hint), Toast.LENGTH_SHORT).show();
                    } else {

                        if (hostModel.getService().contains("1")) {


                            AnalyticsTracker.logEvent("Save Hostings（Add and have accommodation）");
                        } else {
                            AnalyticsTracker.logEvent("Save Hostings（No accommodation）");
                        }

                        // Country is set only by a destination result in onActivityResult; without
                        // it the form is refused. collectFormData must run before submitHost,
                        // because submitHost reads most of its values from hostModel.
                        if (hostModel.getCountry() != null && !"".equals(hostModel.getCountry())) {
                            collectFormData();
                            submitHost();
                        } else {
                            Toast.makeText(ActivityAddHost.this, ProgramHelper.loadString(R.string.complete_information), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            }


        } else if (id == tvPrivateSpace.getId()) {
            if (tvPrivateSpace.isSelected()) {
                tvPrivateSpace.setSelected(false);
            } else {
                tvPrivateSpace.setSelected(true);
            }
        } else if (id == tvPublicSpace.getId()) {
            if (tvPublicSpace.isSelected()) {
                tvPublicSpace.setSelected(false);
            } else {
                tvPublicSpace.setSelected(true);
            }
        } else if (id == llHostDateSure.getId()) {
            // The icon and label of the date-confirmation row are toggled together.
            // collectFormData sends the icon's state as dateSure "1" or "0".
            if (ivHostDateSure.isSelected()) {
                ivHostDateSure.setSelected(false);
                tvHostDateSure.setSelected(false);
            } else {
                ivHostDateSure.setSelected(true);
                tvHostDateSure.setSelected(true);
            }
        }
    }

    /**
     * Only RESULT_OK results are handled here; anything else is ignored. Three request codes are
     * recognised: the destination search, a returned HostModel, and 1001 from
     * ActivityImageManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeLocation) {
                if (data != null) {
                    // The result arrives as an ActivityGetLocationData under the key location. A
                    // null result or an empty getAddress() changes nothing.
                    ActivityGetLocationData locationResult = (ActivityGetLocationData) data.getParcelableExtra("location");
                    if (locationResult != null) {
                        int searchType = locationResult.getType();
                        if (locationResult.getAddress() != null && !"".equals(locationResult.getAddress())) {
                            String countryState = locationResult.getAddress();
                            // getAddress() is stored as the country. The search type then decides
                            // how many levels below it are filled: 0 sets country only, 1 adds
                            // province, 2 adds city and 3 adds district. Levels not reached are
                            // set to "". Each of these types calls checkProfileCity with the same
                            // values. Any other type keeps the country but changes no other field
                            // and sends no check.
                            hostModel.setCountry(countryState);
                            if (searchType == 0) {
                                DisplayFormatter.setLocationPairText(locationResult.getAddressLine(), "", "", "", locationResult.getCity(), "", "", "", tvAddress);
                                hostModel.setProvince("");
                                hostModel.setCity("");
                                hostModel.setDist("");
                                hostModel.setAreaId(locationResult.getSource());
                                checkProfileCity(countryState, "", "", "", locationResult.getSource());
                            } else if (searchType == 1) {
                                locationResult.getCountry();
                                // For example, type 1 with region "R" gives province "R", city and
                                // district "", and a call to checkProfileCity(country, "R", "",
                                // "", source).
                                String provinceState = locationResult.getRegion();
                                DisplayFormatter.setLocationPairText(locationResult.getAddressLine(), locationResult.getRegion(), "", "", locationResult.getCity(), locationResult.getCountry(), "", "", tvAddress);
                                hostModel.setProvince(provinceState);
                                hostModel.setCity("");
                                hostModel.setDist("");
                                hostModel.setAreaId(locationResult.getSource());
                                checkProfileCity(countryState, provinceState, "", "", locationResult.getSource());

                            } else if (searchType == 2) {
                                locationResult.getCountry();
                                String provinceState = locationResult.getRegion();

                                locationResult.getPostalCode();
                                String cityState = locationResult.getCountryCode();
                                DisplayFormatter.setLocationPairText(locationResult.getAddressLine(), locationResult.getRegion(), locationResult.getCountryCode(), "", locationResult.getCity(), locationResult.getCountry(), locationResult.getPostalCode(), "", tvAddress);
                                hostModel.setProvince(provinceState);
                                hostModel.setCity(cityState);
                                hostModel.setDist("");
                                hostModel.setAreaId(locationResult.getSource());
                                checkProfileCity(countryState, provinceState, cityState, "", locationResult.getSource());

                            } else if (searchType == 3) {
                                DisplayFormatter.setLocationPairText(locationResult.getAddressLine(), locationResult.getRegion(), locationResult.getCountryCode(), locationResult.getDistrict(), locationResult.getCity(), locationResult.getCountry(), locationResult.getPostalCode(), locationResult.getFormattedAddress(), tvAddress);
                                hostModel.setProvince(locationResult.getRegion());
                                hostModel.setCity(locationResult.getCountryCode());
                                hostModel.setDist(locationResult.getDistrict());
                                hostModel.setAreaId(locationResult.getSource());
                                checkProfileCity(countryState, locationResult.getRegion(), locationResult.getCountryCode(), locationResult.getDistrict(), locationResult.getSource());

                            }

                            // Once a destination is accepted, the label gets the normal text
                            // colour.
                            tvAddress.setTextColor(getResources().getColor(R.color.common_text_color));
                        }
                    }
                }
            } else if (requestCode == requestCodeAddress) {
                // Replaces hostModel with the returned parcel, so fields set earlier, such as
                // country, now hold whatever the returned model carries.
                Bundle addressBundle = data.getExtras();
                hostModel = (HostModel) addressBundle.getParcelable("hostModel");
                DisplayFormatter.setLocationEditor(hostModel.getMapAddress(), hostModel.getAddress(), etHostAddress, ivAddrRemove);
            } else if (requestCode == 1001) {
                // Result from ActivityImageManager. The Tag extra holds ShareRequest JSON. Paths
                // that no longer exist are dropped and the rest go to uploadFiles. Any exception
                // here is logged and ends the handling.
                setLoading(false);
                try {
                    ShareRequest shareRequest = ShareRequest.fromJson(data.getStringExtra("Tag"));
                    List<String> files = shareRequest.getImages();
                    if (files.size() > 0) {
                        List<File> nfiles = new ArrayList<File>();
                        for (String path : files) {
                            File file = new File(path);
                            if (file.exists())
                                nfiles.add(file);
                        }
                        if (!nfiles.isEmpty())
                            uploadFiles(nfiles);
                    }
                } catch (Exception ex) {
                    AppLogger.logUntaggedError(ex);
                }
            }
        }
    }

    /**
     * Sends the picked destination to the API as a CheckProfileCity action and records the answer.
     * A status above 0 sets hostAlreadyCreated and shows a notice with the most specific place
     * name. A status of 0 or below clears the flag, hides the notice and writes the values into
     * hostModel. A failed or missing response shows a network error toast and leaves the flag
     * unchanged.
     */
    public void checkProfileCity(String nation, String province, String city, String distrect, String areaId) {
        String action = "CheckProfileCity";
        String signature = DisplayFormatter.makeSignature(getProfile(), action);
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (!(AppUtils.getSessionId(this) == null || "".equals(AppUtils.getSessionId(this)))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);

        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", signature)
                .params("action", action)
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("country", nation)
                .params("province", province)
                .params("city", city)
                .params("county", distrect)
                .params("AreaId", areaId)
                .params("flag", "host")
                .params("mark", "add")
                .execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {

                    @Override
                    public void onResponse(boolean isFromCache, CheckCityStateBean model, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (model != null) {
                                    if (model.status != null) {
                                        // parseInt throws if the status is not an integer. For
                                        // example, status "2" with city "" and province "P" gives
                                        // the notice "P (country name)", where the country name
                                        // comes from the profile's country list looked up by
                                        // nation.
                                        cityStatus = Integer.parseInt(model.status);
                                        if (cityStatus > 0) {
                                            hostAlreadyCreated = true;
                                        } else {
                                            hostAlreadyCreated = false;
                                        }
                                        if (hostAlreadyCreated) {
                                            llNoticeDestination.setVisibility(View.VISIBLE);
                                            // The country entry is looked up by the same value
                                            // stored as country, and its name appears in every
                                            // notice case.
                                            CountryEntry countryEntry = getProfile().getCountries().getLanguageItem(nation);
                                            if (city != null && !"".equals(city)) {
                                                tvNotice.setText(city + " (" + countryEntry.getName() + ")");
                                            } else if (province != null && !"".equals(province)) {
                                                tvNotice.setText(province + " (" + countryEntry.getName() + ")");
                                            } else {
                                                tvNotice.setText(countryEntry.getName());
                                            }
                                        } else {
                                            llNoticeDestination.setVisibility(View.GONE);
                                            // On a clear result the model gets exactly the values
                                            // that were checked, overwriting what onActivityResult
                                            // wrote.
                                            hostModel.setCountry(nation);
                                            hostModel.setProvince(province);
                                            hostModel.setCity(city);
                                            hostModel.setDist(distrect);
                                        }

                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    /**
     * Copies widget state into hostModel just before submitHost runs. Allow, sleep, share and
     * gallery are filled only when the bed service is selected; otherwise they are set to "".
     */
    private void collectFormData() {
        String tempGuestCount = String.valueOf(tvPeopleNumber.getText().toString().trim());
        // The guest count becomes "" when the label shows the people-number hint, the not-sure
        // text or nothing. These placeholders are compared with the loaded strings, so they must
        // match exactly what the label shows.
        if (tempGuestCount.equals(ProgramHelper.loadString(R.string.no_sure)) || tempGuestCount.equals("") || tempGuestCount.equals(ProgramHelper.loadString(R.string.add_hosting_people_number_hint))) {
            guestCount = "";
        } else {
            guestCount = tempGuestCount;
        }
        hostModel.setGuest(guestCount);


        sexValue = UiHelper.encodeSelection(ivMale, ivFemale);
        // Service flags are encoded from the icon views of the four rows in the order bed, food,
        // guide, advice.
        serviceValue = UiHelper.encodeFlags(bedService.getIconView(), foodService.getIconView(), guideService.getIconView(), adviceService.getIconView());

        hostModel.setSex(sexValue);
        hostModel.setService(serviceValue);

        String allowValue = bedService.isSelected() ? buildAllowFlags() : "";
        String sleepValue = bedService.isSelected() ? buildSleepFlags() : "";
        String shareValue = bedService.isSelected() ? buildShareFlags() : "";

        hostModel.setAllow(allowValue);
        hostModel.setSleep(sleepValue);
        hostModel.setShare(shareValue);

        if (bedService.isSelected()) {
            buildGalleryJson(hostModel);
        } else {

            hostModel.setGallery("");
        }


        // The typed address is stored here. submitHost then runs resolveMapAddress, which may
        // replace it with the geocoded address or clear it.
        hostModel.setAddress(etHostAddress.getText().toString());
        hostModel.setTel(etHostPhone.getText().toString());
        hostModel.setMessage(requestMessageEdit.getText().toString());
        hostModel.setDateSure(ivHostDateSure.isSelected() ? "1" : "0");

    }


    /**
     * Posts the form as an AddHostProfile action and closes the screen with resultOk on every
     * reply that arrives. A reply whose first row has a non-empty insert_status counts as success.
     * An empty list, a failed HTTP status or an empty insert_status shows update_failed instead. A
     * null response does nothing and leaves the screen open.
     */
    private void submitHost() {
        String action = "AddHostProfile";
        String signature = DisplayFormatter.makeSignature(getProfile(), action);
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (!(AppUtils.getSessionId(this) == null || "".equals(AppUtils.getSessionId(this)))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);

        // Adjusts hostModel's address from its map address. The address param below is taken from
        // the edit text, and shared_location carries the map address itself.
        resolveMapAddress();

        // The accommodation values (gallery, favourate, type, accommodation) are sent as "" when
        // the bed service is off, whatever hostModel holds. The parameter names are the API's keys
        // and must stay exactly as written.
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", signature)
                .params("action", action)
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("BundleID", My.Application.getBundleId())
                .cacheMode(RequestMode.NO_CACHE)
                .params("host_country", hostModel.getCountry())
                .params("host_province", hostModel.getProvince())
                .params("host_city", hostModel.getCity())
                .params("host_county", hostModel.getDist())
                .params("AreaId", hostModel.getAreaId())
                .params("start_date", arriveDate)
                .params("end_date", departureDate)
                .params("gender", hostModel.getSex())
                .params("guest_count", hostModel.getGuest())
                .params("message", hostModel.getMessage())
                .params("gallery", bedService.isSelected() ? hostModel.getGallery() : "")
                .params("address", etHostAddress.getText().toString())
                .params("shared_location", hostModel.getMapAddress())
                .params("phone", hostModel.getTel())
                .params("service", hostModel.getService())
                .params("favourate", bedService.isSelected() ? hostModel.getAllow() : "")
                .params("type", bedService.isSelected() ? hostModel.getSleep() : "")
                .params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .params("accommodation", bedService.isSelected() ? hostModel.getShare() : "")
                .execute(new JsonCallback<AddBean>(AddBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, AddBean model, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                // Only the first row is read. For example, insert_status "1" shows
                                // the success toast, while "" or null shows update_failed.
                                if (model != null && model.list != null && !model.list.isEmpty()) {

                                    addStatusList = model.list;
                                    String isAddSuccess = addStatusList.get(0).insert_status;

                                    if (isAddSuccess != null && !"".equals(isAddSuccess)) {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.edit_plan_successful), Toast.LENGTH_SHORT).show();
                                        ActivityAddHost.this.setResult(resultOk);
                                        finish();


                                    } else {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                        ActivityAddHost.this.setResult(resultOk);
                                        finish();

                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                    ActivityAddHost.this.setResult(resultOk);
                                    finish();

                                }
                            } else {
                                Toast.makeText(getApplicationContext(), ProgramHelper.loadString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                ActivityAddHost.this.setResult(resultOk);
                                finish();
                            }
                        }
                    }
                });
    }


    // Unselected options are sent as negative flags.
    private String buildAllowFlags() {
        // The keys must be exactly the powers 1, 2, 4, one per view, because the loop looks up 2^i
        // for each i below the map size; a missing power would return null and throw. The order is
        // pet, kid, smoke. For example, pet on, kid off and smoke on gives "1,-2,4".
        Map<Integer, View> allowKeyMap = new HashMap<Integer, View>();
        allowKeyMap.put(1, ivAllowPet);
        allowKeyMap.put(2, ivAllowKid);
        allowKeyMap.put(4, ivAllowSmoke);
        ArrayList<Integer> allowArrays = new ArrayList<Integer>();
        for (int i = 0; i < allowKeyMap.size(); i++) {
            int power = (int) Math.pow(2, i);
            if (allowKeyMap.get(power).isSelected()) {
                allowArrays.add(power);
            } else {
                allowArrays.add(-power);
            }
        }
        String allowFlags = "";
        if (allowArrays != null) {
            // With three options the list always holds three entries, so the three-item join is
            // the one used.
            for (int j = 0; j < allowArrays.size(); j++) {
                if (allowArrays.size() == 1) {
                    allowFlags = "" + allowArrays.get(0);
                } else if (allowArrays.size() == 2) {
                    allowFlags = allowArrays.get(0) + "," + allowArrays.get(1);
                } else if (allowArrays.size() == 3) {
                    allowFlags = allowArrays.get(0) + "," + allowArrays.get(1) + "," + allowArrays.get(2);
                }
            }

        }
        return allowFlags;
    }

    /**
     * Lists only the selected sleeping options as powers of two, in the order bed 1, sofa 2,
     * mattress 4, joined with commas. For example, bed and mattress give "1,4", and none gives "".
     * As in buildAllowFlags, the keys must be consecutive powers of two starting at 1.
     */
    private String buildSleepFlags() {
        Map<Integer, TextView> sleepKeyMap = new HashMap<Integer, TextView>();
        sleepKeyMap.put(1, tvSleepBed);
        sleepKeyMap.put(2, tvSleepSofa);
        sleepKeyMap.put(4, tvSleepMattress);
        ArrayList<Integer> sleeparrays = new ArrayList<Integer>();
        for (int i = 0; i < sleepKeyMap.size(); i++) {
            int power = (int) Math.pow(2, i);
            if (sleepKeyMap.get(power).isSelected()) {
                sleeparrays.add(power);
            }
        }
        String sleepFlags = "";
        if (sleeparrays != null) {
            for (int j = 0; j < sleeparrays.size(); j++) {
                if (sleeparrays.size() == 1) {
                    sleepFlags = "" + sleeparrays.get(0);
                } else if (sleeparrays.size() == 2) {
                    sleepFlags = sleeparrays.get(0) + "," + sleeparrays.get(1);
                } else if (sleeparrays.size() == 3) {
                    sleepFlags = sleeparrays.get(0) + "," + sleeparrays.get(1) + "," + sleeparrays.get(2);
                }
            }
        }
        return sleepFlags;
    }

    /**
     * Same scheme with two options: private space is 1 and public space is 2, ordered by key
     * whatever the insertion order. Both give "1,2", public only gives "2", and none gives "".
     */
    private String buildShareFlags() {
        Map<Integer, TextView> shareKeyMap = new HashMap<Integer, TextView>();
        shareKeyMap.put(2, tvPublicSpace);
        shareKeyMap.put(1, tvPrivateSpace);
        ArrayList<Integer> sharearrays = new ArrayList<Integer>();
        for (int i = 0; i < shareKeyMap.size(); i++) {
            int power = (int) Math.pow(2, i);
            if (shareKeyMap.get(power).isSelected()) {
                sharearrays.add(power);
            }
        }
        String shareFlags = "";
        if (sharearrays != null) {
            for (int j = 0; j < sharearrays.size(); j++) {
                if (sharearrays.size() == 1) {
                    shareFlags = "" + sharearrays.get(0);
                } else if (sharearrays.size() == 2) {
                    shareFlags = sharearrays.get(0) + "," + sharearrays.get(1);
                }
            }
        }
        return shareFlags;
    }

    /**
     * Sets hostModel's address from its map address. An empty map address clears the address.
     * Otherwise the map address is parsed by LocationBeanConverter, and its address replaces the
     * stored one if it is non-empty. If parsing yields null or no address, the typed address set
     * by collectFormData stays.
     */
    private void resolveMapAddress() {
        if (hostModel.getMapAddress() == null || "".equals(hostModel.getMapAddress())) {
            hostModel.setAddress("");
        } else {
            TPLocationBean geo = LocationBeanConverter.parse(hostModel.getMapAddress());
            if (geo != null && geo.getAddress() != null && !"".equals(geo.getAddress())) {
                hostModel.setAddress(geo.getAddress());
            }
        }
    }

    /**
     * Asks before leaving. OK closes the screen with resultOk; No only dismisses the prompt and
     * keeps the form as it is.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ProgramHelper.loadString(R.string.prompt_message));
        builder.setMessage(ProgramHelper.loadString(R.string.prompt_message_add_ctx));
        builder.setPositiveButton(ProgramHelper.loadString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                ActivityAddHost.this.setResult(resultOk);
                finish();
            }

        }).setNegativeButton(ProgramHelper.loadString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

        });
        builder.create().show();
    }


    /**
     * Rebuilds selectedDates from the stored dates before the calendar opens, using "" for a date
     * that is unset or equal to the not-sure text. The dialog therefore always gets two entries,
     * in arrival then departure order.
     */
    private void showDatePicker() {
        selectedDates.clear();
        String arrive = arriveDate;
        String departure = departureDate;
        if (!TextUtils.isEmpty(arrive) && !arrive.equals(ProgramHelper.loadString(R.string.no_sure))) {
            selectedDates.add(arrive);
        } else {
            selectedDates.add("");
        }

        if (!TextUtils.isEmpty(departure) && !departure.equals(ProgramHelper.loadString(R.string.no_sure))) {
            selectedDates.add(departure);
        } else {
            selectedDates.add("");
        }
        showCalendarDialog();

    }

    private void showCalendarDialog() {
        // selectedDates is handed to the dialog, and the listener is attached after show(); picks
        // arrive through onDateSelected.
        CalendarDialog calendarDialog = new CalendarDialog(ActivityAddHost.this, R.style.CustomCalendarDialog, selectedDates);
        calendarDialog.show();
        calendarDialog.setDateListener(new CalendarDialog.DateSelectListener() {

            @Override
            public void onDateSelected(final ArrayList<String> result) {
                // The shared list is replaced with the dialog's result, and the labels are redrawn
                // from that result.
                if (selectedDates != null && selectedDates.size() > 0) {
                    selectedDates.clear();
                }
                selectedDates.addAll(result);
                showSelectedDates(result);
            }


        });
    }


    /**
     * Writes dates to the two labels and fields. One entry sets only the arrival and shows the
     * not-sure text for departure; two entries set each side separately. An empty entry changes
     * only its label to the not-sure text and leaves arriveDate or departureDate at its previous
     * value. A null or empty list resets both labels and nothing else.
     */
    private void showSelectedDates(ArrayList<String> result) {
        if (result != null && result.size() > 0) {

            if (result.size() == 1) {
                if (result.get(0) != null && !"".equals(result.get(0))) {
                    arriveDate = result.get(0);
                    tvArriveTime.setText(DateFormatter.formatForDisplay(this.getProfile(), arriveDate));
                } else {
                    tvArriveTime.setText(ProgramHelper.loadString(R.string.no_sure));
                }
                tvDepartureTime.setText(ProgramHelper.loadString(R.string.no_sure));
            } else if (result.size() == 2) {
                if (result.get(0) != null && !"".equals(result.get(0))) {
                    arriveDate = result.get(0);
                    tvArriveTime.setText(DateFormatter.formatForDisplay(this.getProfile(), arriveDate));
                    tvArriveTime.setSelected(true);
                } else {
                    tvArriveTime.setText(ProgramHelper.loadString(R.string.no_sure));
                    tvArriveTime.setSelected(false);
                }
                if (result.get(1) != null && !"".equals(result.get(1))) {
                    departureDate = result.get(1);
                    tvDepartureTime.setText(DateFormatter.formatForDisplay(this.getProfile(), departureDate));
                    tvDepartureTime.setSelected(true);
                } else {
                    tvDepartureTime.setText(ProgramHelper.loadString(R.string.no_sure));
                    tvDepartureTime.setSelected(false);
                }
            }
        } else {
            tvArriveTime.setText(ProgramHelper.loadString(R.string.no_sure));
            tvDepartureTime.setText(ProgramHelper.loadString(R.string.no_sure));
        }
    }

    /**
     * The range is minGuests..maxGuests. The picker starts at the shown count when that text is
     * digits only, else at the minimum. OK uses guestPickerValue, which starts at the picker's
     * initial value, and 0 falls back to the minimum. Cancel restores the text
     * passed in.
     */
    private void showGuestPicker(final String guestCount, final TextView mTextGuest, Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View alerView = (LayoutInflater.from(mContext)).inflate(R.layout.activity_request_no_of_guest, null);
        CustomNumberPicker picker = (CustomNumberPicker) alerView.findViewById(R.id.hourpicker_ActivityRequestpicl);
        picker.setNumberPickerDividerColor(picker);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView guestNum = (TextView) alerView.findViewById(R.id.guest_num);
        guestNum.setText(ProgramHelper.loadString(R.string.profile_no_of_guest));
        Button btnCancel = (Button) alerView.findViewById(R.id.btn_travel_cancel);
        Button btnOK = (Button) alerView.findViewById(R.id.btn_travel_ok);
        builder.setView(alerView);
        picker.setMinValue(minGuests);
        picker.setMaxValue(maxGuests);
        // Digits-only text such as "4" is parsed and becomes the starting value. Placeholders,
        // empty text or text with non-digits start the picker at minGuests.
        if (!TextUtils.isEmpty(guestCount) && !guestCount.equals(ProgramHelper.loadString(R.string.no_sure)) && !guestCount.equals(ProgramHelper.loadString(R.string.add_hosting_people_number_hint)) && TextUtils.isDigitsOnly(guestCount)) {
            guestPickedValue = Integer.parseInt(guestCount);
            picker.setValue(guestPickedValue);
        } else {
            picker.setValue(minGuests);
        }
        guestPickerValue = picker.getValue();
        // Each wheel move overwrites guestPickerValue, which the OK button reads.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                guestPickerValue = newVal;

            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel writes back the text passed in. If that text is the people-number hint,
                // the label is also unselected.
                mTextGuest.setText(guestCount);
                if (!TextUtils.isEmpty(guestCount)) {

                    if (tvPeopleNumber.getText().toString().equals(ProgramHelper.loadString(R.string.add_hosting_people_number_hint))) {
                        tvPeopleNumber.setSelected(false);
                    }
                }
                alertDialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (guestPickerValue == 0) {
                    guestPickerValue = minGuests;
                }

                // OK writes the number as the label text and marks the label selected.
                // collectFormData later reads this text as the guest count.
                mTextGuest.setText(String.valueOf(guestPickerValue));
                tvPeopleNumber.setSelected(true);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Creates the gallery adapter on first use and returns the same one afterwards. Its add button
     * starts the upload flow for a new image. Tapping an image opens the previewer at that
     * position, but only while dialogContainer is null.
     */
    public AdapterHostImages getImagesAdapter() {
        if (imagesAdapter == null) {
            imagesAdapter = new AdapterHostImages(this, getProfile());
            imagesAdapter.setAddButtonVisible(true);
            imagesAdapter.setListener(new AdapterHostImages.OnImageActionListener() {
                @Override
                public void onAddClick() {
                    uploadAvatarFromGallery();
                }

                @Override
                public void onImageClick(String key, int position) {
                    if (imagesAdapter != null && dialogContainer == null) {
                        List<FileSource> items = imagesAdapter.getGalleryEntities();
                        ActivityImagePreviewer.open(ActivityAddHost.this, items, items.get(position), true, false);
                    }
                }

            });
        }

        return imagesAdapter;
    }


    /**
     * Lazily creates one BitmapLoader, which bindViews hands to the photo holder.
     */
    public BitmapLoader getUploadHelper() {
        if (uploadHelper == null)
            uploadHelper = new BitmapLoader();

        return uploadHelper;
    }

    /**
     * A null tag means a new image rather than a replacement, so uploadWithTag applies the
     * ten-image limit.
     */
    private void uploadAvatarFromGallery() {
        uploadWithTag((String) null);
    }


    /**
     * Offers a retry dialog for gallery files that came back without a URL; retry sends the same
     * files to uploadFiles again. Nothing is shown when ProgramHelper has no current activity.
     */
    private void showUploadError(final List<File> files) {
        Activity activity = ProgramHelper.getInstance().getCurrentActivity();
        if (activity == null)
            return;

        Dialogs.show(activity, null, ProgramHelper.loadString(R.string.cant_upload_avatar),
                ProgramHelper.loadString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uploadFiles(files);
                    }

                }
                , null, null
                , ProgramHelper.loadString(R.string.ok), null
        );
    }

    /**
     * Entry point of the image flow. A new image (empty tag) is refused once the gallery holds 10,
     * while replacing a tagged image skips that limit. startUpload runs from the guidelines
     * callback's onComplete, and also directly when showIfNeeded returns true.
     */
    private void uploadWithTag(String tag) {
        if (!canAddImage()) return;
        if (TextUtils.isEmpty(tag)) {
            if (checkMaxImages()) return;
        }
        if (GuidelinesDialogs.showIfNeeded(getProfile(), 1, null, ProgramHelper.getInstance().getCurrentActivity(), new GuidelinesDialogs.GuidelinesCallback() {
            @Override
            public void onComplete() {
                startUpload(tag);

            }
        }))
            startUpload(tag);
    }

    /**
     * Does nothing while dialogContainer is set. Otherwise it stores the tag for the upload
     * callbacks, which remove the matching old image, then hides the keyboard and opens the source
     * menu.
     */
    private void startUpload(String tag) {
        if (dialogContainer != null)
            return;

        pendingTag = tag;

        hideKeyboard();
        showImageSourceMenu();
    }

    /**
     * Free gallery slots out of 10; for example, 7 images leave 3. The result can go negative,
     * which showImageSourceMenu treats as no slots.
     */
    private int remainingImageSlots() {
        return 10 - getImagesAdapter().getGalleryCount();
    }

    /**
     * Shows a camera/gallery sheet and starts ActivityImageManager with request 1001, whose result
     * onActivityResult uploads. The number of images allowed is the free slot count, or 1 when a
     * tagged image is being replaced. With no free slots and no tag, nothing is shown. Only one
     * sheet exists at a time.
     */
    private void showImageSourceMenu() {
        final Activity activity = ProgramHelper.getInstance().getCurrentActivity();

        if (activity == null || imageMenuDialog != null)
            return;

        int count = remainingImageSlots();
        if (!TextUtils.isEmpty(pendingTag))
            count = 1;

        if (count <= 0)
            return;

        final int maxCount = count;

        imageMenuDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {

            @Override
            public void onItemSelected(int key) {
                // Key 0 is the camera item and sends source 2; key 1 is the gallery item and sends
                // source 1. The loading state set here is cleared by setLoading(false) when a 1001
                // result returns OK.
                if (key == 0) {
                    setLoading(true);
                    Intent intent = new Intent(activity, ActivityImageManager.class);
                    intent.putExtra("maxCount", maxCount);
                    intent.putExtra("source", 2);
                    startActivityForResult(intent, 1001);
                } else if (key == 1) {
                    setLoading(true);
                    Intent intent = new Intent(activity, ActivityImageManager.class);
                    intent.putExtra("maxCount", maxCount);
                    intent.putExtra("source", 1);
                    startActivityForResult(intent, 1001);
                }
            }

            @Override
            public void onMenuDismissed() {
                imageMenuDialog = null;
            }
        });

        imageMenuDialog.addItem(0, R.drawable.ic_chat_camera, ProgramHelper.loadString(R.string.camera));
        imageMenuDialog.addItem(1, R.drawable.ic_chat_gallery, ProgramHelper.loadString(R.string.gallery));

        // If showing the sheet fails, the field is cleared so a later call can try again.
        try {
            imageMenuDialog.show(activity);
        } catch (Exception ex) {
            imageMenuDialog = null;
            AppLogger.logUntaggedError(ex);
        }
    }

    private boolean canAddImage() {

        return true;
    }


    /**
     * Returns true and shows a toast naming 10 when the gallery is full. For example, 9 images
     * return false and 10 return true.
     */
    private boolean checkMaxImages() {
        if (getImagesAdapter().getGalleryCount() < 10)
            return false;

        Toast.makeText(ProgramHelper.getAppContext(), String.format(ProgramHelper.loadString(R.string.max_is_up_to_count), String.valueOf(10)), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Forwards the loading state only when this instance is an ActivityAddHostingSecondNew; for
     * any other instance it does nothing.
     */
    private void setLoading(boolean value) {
        if (this != null && (Object) this instanceof ActivityAddHostingSecondNew) {
            ActivityAddHostingSecondNew activityAddHostingSecondNew = (ActivityAddHostingSecondNew) (Object) this;
            activityAddHostingSecondNew.setInProgress(value);
        }
    }

    @Override
    public void onFilesResult(boolean success, List<File> files, boolean cancelled) {
    }

    /**
     * Handles a single picked file. On success with an existing file, it logs an analytics event
     * when imageSource is set, choosing the gallery or camera label, then uploads the file and
     * sets the progress label to 0%. Otherwise it only clears the loading state.
     */
    @Override
    public void onFileResult(boolean success, File file, boolean cancelled) {
        setLoading(false);

        if (success) {
            if (file.exists()) {
                if (imageSource != null) {
                    Map<String, String> values = new HashMap<String, String>();
                    if (imageSource == FragmentSettingsEditProfile.ImageSource.GALLERY) {
                        values.put("Action", "Avatar from Gallery");
                    } else {
                        values.put("Action", "Avatar from Camera");
                    }
                    AnalyticsTracker.logEventWithParams("Optional Edit Profile", values);
                }
                uploadSingleFile(file);
                tvProgress.setText(0 + "%");
            }
        }
    }


    /**
     * Retry dialog for a failed single upload; retry runs uploadSingleFile on the same file.
     * Nothing is shown when there is no current activity.
     */
    private void showFileUploadError(final File file) {
        Activity activity = ProgramHelper.getInstance().getCurrentActivity();
        if (activity == null)
            return;

        Dialogs.show(activity, null, ProgramHelper.getInstance().getString(R.string.cant_upload_avatar),
                ProgramHelper.getInstance().getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uploadSingleFile(file);
                    }
                }
                , ProgramHelper.getInstance().getString(R.string.ok), null
                , null, null);
    }

    /**
     * Maps the loading flag to the inherited showProgress and dismissProgress helpers.
     */
    @Override
    public void onLoading(boolean loading) {
        if (loading) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    /**
     * Uploads a batch through SessionManager.uploadGallery, showing the loading dialog until its
     * callback arrives. The callback gets one pair per file, holding the file and its returned
     * URL; an empty URL marks a failure. The new gallery is the old one, minus the entry equal to
     * pendingTag when set, plus one ImageInfo per uploaded URL, and the first new URL becomes the
     * selected key. Failed files get a retry dialog.
     */
    private void uploadFiles(final List<File> files) {
        uploading = true;
        onLoading(true);
        SessionManager.uploadGallery(new Pair<List<File>, Integer>(files, 4), new FileListCallback(){

            @Override
            public void onFilesReady(List<Pair<File, String>> list) {
                onLoading(false);
                uploading = false;

                List<File> fileList = new ArrayList<File>();
                List<ImageInfo> images = getImagesAdapter().getGalleryItems();
                List<ImageInfo> nimages = new ArrayList<ImageInfo>();

                String photoUrl = null;
                if (!TextUtils.isEmpty(pendingTag)) {
                    for (ImageInfo item : images) {
                        if (!item.getUrl().equals(pendingTag)) {
                            nimages.add(item);
                        }
                    }
                } else {
                    nimages.addAll(images);
                }

                for (Pair<File, String> pair : list) {
                    ImageInfo image;
                    File file = pair.first;
                    String respFile = pair.second;
                    // Files without a returned URL are collected for the retry dialog and add
                    // nothing to the gallery.
                    if (TextUtils.isEmpty(respFile)) {
                        fileList.add(pair.first);
                        continue;
                    }


                    // Image size is read from the local file. If that throws, the image is added
                    // with width and height 0.
                    try {
                        Rect rect = ImageHelper.getImageBounds(file);
                        image = new ImageInfo(respFile, rect.width(), rect.height(), 0);
                    } catch (Exception ex) {
                        image = new ImageInfo(respFile, 0, 0, 0);
                    }
                    photoUrl = TextUtils.isEmpty(photoUrl) ? image.getUrl() : photoUrl;
                    nimages.add(image);
                }
                // For example, gallery [a, b], pendingTag b and one upload returning c give
                // nimages [a, c], with c selected and pendingTag cleared. pendingTag stays set
                // only when the resulting list is empty.
                if (!nimages.isEmpty()) {
                    pendingTag = null;
                    AdapterHostImages adapter = getImagesAdapter();
                    adapter.setItems(nimages);
                    if (!TextUtils.isEmpty(photoUrl))
                        adapter.setSelectedKey(photoUrl);

                    getImagesAdapter().setItems(getImagesAdapter().getGalleryItems());
                }

                if (!fileList.isEmpty())
                    showUploadError(fileList);
            }


        }, getProfile());
    }

    /**
     * Uploads one picked file through SessionManager.uploadAvatar while showing the progress
     * overlay, a rotating icon and simulated ticks that start after 1 s. A non-empty returned URL
     * is added to the gallery, replacing the pendingTag image if one is set, and the label jumps
     * to 100%. An empty reply offers a retry. Both paths reset progress, stop the animation, hide
     * the overlay and cancel pending ticks.
     */
    private void uploadSingleFile(final File file){
        llShowProgress.setVisibility(View.VISIBLE);
        final RotateAnimation animation = AppUtils.startRotation(ivTravel);
        // Removes ticks left from an earlier upload so only one chain runs.
        progressHandler.removeMessages(1);
        progressHandler.sendEmptyMessageDelayed(1, 1000);
        SessionManager.uploadAvatar(new Pair<File, Integer>(file, 4), new TextCallback(){

            @Override
            public void onTextReceived(String respFile) {
                if (!TextUtils.isEmpty(respFile)) {
                    ImageInfo image;
                    try {
                        Rect rect = ImageHelper.getImageBounds(file);
                        image = new ImageInfo(respFile, rect.width(), rect.height(), 0);
                    } catch (Exception ex) {
                        image = new ImageInfo(respFile, 0, 0, 0);
                    }
                    List<ImageInfo> images = getImagesAdapter().getGalleryItems();
                    // The new image is appended to the list from getGalleryItems and the list is
                    // then filtered, so a replacement lands at the end of the gallery rather than
                    // in the old image's place.
                    images.add(image);

                    if (!TextUtils.isEmpty(pendingTag)) {
                        List<ImageInfo> nimages = new ArrayList<ImageInfo>();
                        for (ImageInfo item : images) {
                            if (!item.getUrl().equals(pendingTag)) {
                                nimages.add(item);
                            }
                        }
                        getImagesAdapter().setItems(nimages);
                    } else {
                        getImagesAdapter().setItems(images);
                    }

                    pendingTag = null;
                    tvProgress.setText(100 + "%");
                    progress = 0;
                    animation.cancel();
                    llShowProgress.setVisibility(View.GONE);

                } else {
                    progress = 0;
                    showFileUploadError(file);
                    animation.cancel();
                    llShowProgress.setVisibility(View.GONE);
                }
                progressHandler.removeMessages(1);
            }
        }, getProfile());

    }

    /**
     * Writes the adapter's image URLs into hostModel's gallery as a JSON array of url objects, in
     * gallery order; no images give "". For example, URLs u1 and u2 give
     * [{"url":"u1"},{"url":"u2"}], and a single URL u1 gives [{"url":"u1"}]. Each URL is placed
     * between quotes as it is. The method reads the imagesAdapter field directly, so bindViews
     * must have created the adapter first.
     */
    private void buildGalleryJson(HostModel hostModel) {
        List<ImageInfo> images = imagesAdapter.getGalleryItems();
        imageUrls.clear();
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                ImageInfo imageInfo = images.get(i);
                imageUrls.add(imageInfo.getUrl());
            }

            if (imageUrls != null && imageUrls.size() > 0) {
                String jsonStr = "";
                StringBuffer imgJson = new StringBuffer();
                // With two or more URLs, the first opens the array, the middle ones are joined
                // with commas and the last closes it. A single URL takes the separate branch
                // because it is both first and last.
                if (imageUrls.size() > 1) {
                    for (int j = 0; j < imageUrls.size(); j++) {
                        String json = "\"url\":\"" + imageUrls.get(j) + "\"";
                        if (j == 0) {
                            imgJson.append("[{").append(json).append("}");
                        } else if (j > 0 && j < (imageUrls.size() - 1)) {
                            imgJson.append(",{").append(json).append("}");
                        } else if (j == (imageUrls.size() - 1)) {
                            imgJson.append(",{").append(json).append("}]");
                        } else {
                            imgJson.append("");
                        }

                    }
                    jsonStr = String.valueOf(imgJson);

                } else {

                    String json = "\"url\":\"" + imageUrls.get(0) + "\"";
                    imgJson.append("[{").append(json).append("}]");
                    jsonStr = String.valueOf(imgJson);

                }

                hostModel.setGallery(jsonStr);
            } else {
                hostModel.setGallery("");
            }
        } else {
            hostModel.setGallery("");
        }
    }




}
