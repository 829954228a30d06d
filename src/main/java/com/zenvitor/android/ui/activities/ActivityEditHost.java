/*
 * Lets a signed-in user edit an existing hosting offer. It loads the offer named by the "host_id"
 * intent extra from the API, fills the form with it, checks the user's edits and posts them back
 * as an UpdateHostProfile action. Form state is split between the selected flags of the views and
 * the shared hostModel, and collectFormData must run before submitHostProfileUpdate so the model
 * matches the screen. Choosing a destination sends a CheckProfileCity request whose answer can
 * block saving. Gallery images are picked through ActivityImageManager, uploaded, kept in the
 * adapter and turned into a JSON string only at submit.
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
import android.os.Message;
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
import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.bean.HostingInfoBean.GalleryUrl;
import com.zenvitor.android.bean.HostingInfoBean.HostingProfile;
import com.zenvitor.android.bean.UpdataBean;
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
import com.zenvitor.android.messages.FileSource;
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

import okhttp3.Response;
import okhttp3.Request;

/**
 * Acts as the click listener for every form control and as the ImagePicker listener for
 * single-file results. Most handlers only flip the selected state of a view; that state is read
 * back into hostModel when the user submits.
 */
public class ActivityEditHost extends HPActivityBase implements View.OnClickListener, ImagePicker.ImagePickerListener{

	/**
	 * Visible only while the bed service is selected. It holds the allow, sleep and share options,
	 * and its visibility decides whether those values and the gallery are sent.
	 */
	private LinearLayout accommodationDetailLayout;
	
	private TextView mTextViewNotice;
	private ProfilePhotoHolder profilePhotoHolder;
    private TextView submitText;
    /**
     * Set true while uploadImages has a batch in flight and set false again when the upload
     * callback runs.
     */
    private boolean uploading;
    private ImageView backIcon;
	private TextView addressText;

	private TextView arriveTimeText;
	private TextView departureTimeText;
	private TextView peopleNumberText;
	private LinearLayout dateSureLayout;
	private TextView dateSureText;
	private ImageView dateSureIcon;
	private LinearLayout bedServiceLayout;
	private LinearLayout foodServiceLayout;
	private LinearLayout guideServiceLayout;
	private LinearLayout adviceServiceLayout;
	private ServiceItemHolder bedService;
	private ServiceItemHolder foodService;
	private ServiceItemHolder guideService;
	private ServiceItemHolder adviceService;
	private EditText addressInput;
	private EditText phoneInput;
	private EditText messageInput;
	private LinearLayout translateLayout;
	private TextView imageCountText;
	private ImageView allowKidIcon;
	private ImageView allowPetIcon;
	private ImageView allowSmokeIcon;
	private TextView sleepBedView;
	private TextView sleepSofaView;
	private TextView sleepMattressView;
	private TextView privateSpaceView;
	private TextView publicSpaceView;
	/**
	 * Set from the CheckProfileCity answer. While it is true, the submit button only shows the
	 * already-created toast and sends nothing.
	 */
	private boolean hostAlreadyCreated;
	private ImageView addrRemoveIcon;
	private ImageView addrLocationIcon;
	/**
	 * Read from the "host_id" extra in onCreate and sent as HostProfileId when the profile loads.
	 * String.valueOf turns a null id into the text "null".
	 */
	private String hostProfileId;
	private ArrayList<HostingProfile> profileList;
	/**
	 * The first entry of the loaded profile list. Its id is sent as HostId on update, so saving
	 * depends on loadHostProfile having succeeded.
	 */
	private HostingProfile hostProfile;
	private String propertyName;
	private String userLocation;
	private LinearLayout progressLayout;
	private ImageView travelImage;
	private TextView progressText;
	private ArrayList<HostingInfoBean.GalleryUrl> galleryUrls;
	/**
	 * Raw date strings from the loaded profile or the calendar, not the formatted label text. They
	 * are written only by setDateRange, which never clears them.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Package-private so ProgressDialogDismissListener can set it back to null when the dialog is
	 * dismissed.
	 */
	DialogContainer progressDialog;
	/**
	 * While this is non-null, both image preview and starting a new image pick are refused.
	 */
	private DialogContainer pendingDialog;
	
	
	/**
	 * Filled by collectFormData from the on-screen state and copied into hostModel right away.
	 */
	private String guestCountValue;
	private String genderValue;
	private String serviceValue;

	/**
	 * Non-null only while the camera/gallery sheet is open. This keeps a second sheet from opening
	 * and is reset when the sheet is dismissed.
	 */
	private BottomSheetMenuDialog imageSourceMenu;
	private final int sourceCamera = 1;
	private final int sourceGallery = 2;

	/**
	 * URL of a gallery image that is being replaced. When it is non-empty, the limit check is
	 * skipped, the picker is capped at one image, and the old entry is dropped once an upload
	 * returns. When it is null or empty, new images are appended.
	 */
	private String pendingImagePath;

	/**
	 * Result code (RESULT_FIRST_USER) set before finishing on leave, on every parsed update status
	 * and on an HTTP error, whether or not the save worked.
	 */
	private int resultOk = RESULT_FIRST_USER ;
	/**
	 * Two-entry start/end list handed to CalendarDialog. An empty string marks a side that has no
	 * date.
	 */
	private ArrayList<String> selectedDates = new ArrayList<String>();

	/**
	 * The guest wheel runs from minGuest to maxGuest, so counts 1 to 15 can be picked.
	 */
	private int minGuest = 1;
	private int maxGuest = 15;
	/**
	 * selectedGuest keeps the count parsed from the label. pickedGuest follows the wheel and is
	 * the value written back when OK is pressed.
	 */
	private int selectedGuest;
	private int pickedGuest;
	/**
	 * The last numeric status from CheckProfileCity. Any value above zero marks the chosen place
	 * as already hosted.
	 */
	private int cityStatus = 0;
	private LinearLayout cityNoticeLayout;
	private HostModel hostModel;
	AdapterHostImages galleryAdapter;
	private DialogContainer loadingDialog;
    /**
     * Cleared and refilled from the adapter on every fillGalleryField call, so it always mirrors
     * the adapter's current images.
     */
    private ArrayList<String> galleryImageUrls = new ArrayList<String>();

    /**
     * A finishing activity skips all setup. Views are bound before listeners, and loadHostProfile
     * runs last because its callback writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if(!isFinishing()) {
			setContentView(R.layout.activity_add_host);

			// Without this extra, hostProfileId stays null and the load request sends the text
			// "null" as HostProfileId.
			hostProfileId = getIntent().getStringExtra("host_id");
			hostModel = new HostModel();

			bindViews();
			bindListeners();
			loadHostProfile();
		}
    }
   
    /**
     * Looks up every form view and wraps the four service rows in ServiceItemHolder. The profile
     * photo holder receives getGalleryAdapter() here, which creates galleryAdapter.
     * fillGalleryField later reads that field directly.
     */
    private void bindViews(){
		cityNoticeLayout = (LinearLayout)findViewById(R.id.ll_notice_destination);
    	mTextViewNotice = (TextView) findViewById(R.id.tv_notice);
    	backIcon = (ImageView)findViewById(R.id.iv_back);
    	TextView titleText = (TextView)findViewById(R.id.tv_title);
   		titleText.setText(R.string.book_edit_host_plan_bottom);
		addressText = (TextView) findViewById(R.id.tv_address);
    	arriveTimeText = (TextView)findViewById(R.id.tv_arrive_time);
    	departureTimeText = (TextView)findViewById(R.id.tv_departure_time);
    	peopleNumberText = (TextView)findViewById(R.id.tv_people_number);
    	genderTitleText = (TextView)findViewById(R.id.tv_gender_title);
    	maleIcon = (ImageView)findViewById(R.id.iv_male);
    	femaleIcon = (ImageView)findViewById(R.id.iv_female);
    	dateSureLayout = (LinearLayout)findViewById(R.id.host_date_sure_layout);
    	dateSureText = (TextView)findViewById(R.id.tv_host_date_sure);
    	dateSureIcon = (ImageView)findViewById(R.id.iv_host_date_sure);
    	bedServiceLayout = (LinearLayout)findViewById(R.id.ll_service_bed);
    	foodServiceLayout = (LinearLayout)findViewById(R.id.ll_service_food);
    	guideServiceLayout = (LinearLayout)findViewById(R.id.ll_service_guide);
    	adviceServiceLayout = (LinearLayout)findViewById(R.id.ll_service_advice);
    	bedService = new ServiceItemHolder(bedServiceLayout);
    	foodService = new ServiceItemHolder(foodServiceLayout);
    	guideService = new ServiceItemHolder(guideServiceLayout);
    	adviceService = new ServiceItemHolder(adviceServiceLayout);
    	accommodationDetailLayout = (LinearLayout)findViewById(R.id.accommodation_detail_layout);
    	allowKidIcon = (ImageView)findViewById(R.id.iv_allow_kid);
    	allowPetIcon = (ImageView)findViewById(R.id.iv_allow_pet);
    	allowSmokeIcon = (ImageView)findViewById(R.id.iv_allow_smoke);
    	sleepBedView = (TextView)findViewById(R.id.tv_sleep_bed);
    	sleepSofaView = (TextView)findViewById(R.id.tv_sleep_sofa);
    	sleepMattressView = (TextView)findViewById(R.id.tv_sleep_mattress);
    	privateSpaceView = (TextView)findViewById(R.id.tv_private_space);
    	publicSpaceView = (TextView)findViewById(R.id.tv_public_space);
    	// The holder shares the gallery adapter and the lazily made BitmapLoader, so its images
    	// are the same list that submit later serialises.
    	profilePhotoHolder = new ProfilePhotoHolder(findViewById(R.id.viewProfilePhoto), getPhotoHelper());
        profilePhotoHolder.hideEditButton(true);
        profilePhotoHolder.setAdapter(getGalleryAdapter());
        profilePhotoHolder.setEditable(true);
    	addressInput = (EditText)findViewById(R.id.et_host_address);
    	addrLocationIcon = (ImageView)findViewById(R.id.iv_addr_location);
    	addrRemoveIcon = (ImageView)findViewById(R.id.iv_addr_remove);
    	phoneInput = (EditText)findViewById(R.id.et_host_phone);
    	messageInput = (EditText)findViewById(R.id.et_messagectx_request);
    	imageCountText = (TextView)findViewById(R.id.tv_num);
    	translateLayout = (LinearLayout)findViewById(R.id.ll_translate);
    	submitText = (TextView)findViewById(R.id.tv_bottom);
    	progressLayout = (LinearLayout)findViewById(R.id.ll_show_progress);
    	travelImage = (ImageView)findViewById(R.id.travel);
    	progressText = (TextView)findViewById(R.id.tv_progress);
    	// The upload progress row stays hidden until uploadSingleImage shows it.
    	progressLayout.setVisibility(View.GONE);
    }
    
	/**
	 * Routes every clickable control to onClick and sets the starting state: all four services and
	 * all three allow icons begin selected. fillHostProfile later overwrites these defaults with
	 * the stored values. It also replaces the hostModel made in onCreate with a fresh, empty one.
	 */
	private void bindListeners(){
		hostModel = new HostModel();

		backIcon.setOnClickListener(this);
		addressText.setOnClickListener(this);
		arriveTimeText.setOnClickListener(this);
		departureTimeText.setOnClickListener(this);
		peopleNumberText.setOnClickListener(this);
		maleIcon.setOnClickListener(this);
		femaleIcon.setOnClickListener(this);
		bedServiceLayout.setOnClickListener(this);
		foodServiceLayout.setOnClickListener(this);
		guideServiceLayout.setOnClickListener(this);
		adviceServiceLayout.setOnClickListener(this);
		allowKidIcon.setOnClickListener(this);
		allowPetIcon.setOnClickListener(this);
		allowSmokeIcon.setOnClickListener(this);
		sleepBedView.setOnClickListener(this);
		sleepSofaView.setOnClickListener(this);
		sleepMattressView.setOnClickListener(this);
		publicSpaceView.setOnClickListener(this);
		privateSpaceView.setOnClickListener(this);
		translateLayout.setOnClickListener(this);
		dateSureLayout.setOnClickListener(this);
		messageInput.addTextChangedListener(new MaxLengthTextWatcher(1000, messageInput, imageCountText));
		messageInput.setHint(R.string.host_plan_more_detail_message_hint);
		addrLocationIcon.setOnClickListener(this);
		addrRemoveIcon.setOnClickListener(this);
		submitText.setOnClickListener(this);
		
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
		
		// Looks up the same three allow icons again. findViewById returns the views already bound,
		// so the listeners set above stay attached.
		allowKidIcon 		= (ImageView)findViewById(R.id.iv_allow_kid);
		allowPetIcon		= (ImageView)findViewById(R.id.iv_allow_pet);
		allowSmokeIcon		= (ImageView)findViewById(R.id.iv_allow_smoke);
		allowKidIcon.setSelected(true);
		allowPetIcon.setSelected(true);
		allowSmokeIcon.setSelected(true);
	}

    /**
     * Runs on every focus change and can only hide the accommodation section. Showing it again is
     * done by fillHostProfile and by the bed toggle in onClick.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!bedService.isSelected()){
			accommodationDetailLayout.setVisibility(View.GONE);
		}
    }
    
	/**
	 * Shows loadingDialog, then sends the HosterProfileInfo action signed for the current user. A
	 * non-empty list fills the form from its first profile. An empty list, a null bean or a null
	 * response all dismiss the dialog and show a network error toast.
	 */
	private void loadHostProfile(){
		loadingDialog = AppUtils.showProgressDialog(this);
		final String signature = DisplayFormatter.buildSignature(getProfile(), "HosterProfileInfo");
		RequestParams params = new RequestParams();

		params.put("BundleID", My.Application.getBundleId());

		if( AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this)) ){
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
			.addParam("signature", signature)
			.addParam("action", "HosterProfileInfo")
			.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
			.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
			.addParam("HostProfileId", String.valueOf(hostProfileId))
			.execute(new JsonCallback<HostingInfoBean>(HostingInfoBean.class) {
				@Override
				public void onResult(boolean isFromCache, HostingInfoBean bean, Request request, Response response) {
					// With a null response the progress dialog is dismissed and an error is shown.
					if (response != null) {
						if (bean != null && bean.list != null && bean.list.size() > 0) {
							profileList = bean.list;
							// Only the first profile is shown, even when the server returns
							// several; profileList keeps the whole list.
							hostProfile = profileList.get(0);
							fillHostProfile(hostProfile);
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}

						} else {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						}
					} else {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
	
	/**
	 * Copies the server profile into hostModel and then pushes each field into its view. The
	 * service bits are applied before the bed check, so the accommodation section, its marks and
	 * the gallery load only when the stored service includes bed.
	 */
	private void fillHostProfile(HostingProfile hostProfile){
		hostModel.setService(hostProfile.service);
		hostModel.setCountry(hostProfile.host_country);
		hostModel.setProvince(hostProfile.host_province);
		hostModel.setCity(hostProfile.host_city);
		userLocation = hostProfile.user_location;
		hostModel.setSex(hostProfile.gender);
		hostModel.setDateSure(hostProfile.date_not_sure);
		hostModel.setGuest(hostProfile.guest_count);
		propertyName = hostProfile.property_name;
		hostModel.setAllow(hostProfile.host_favourates);
		hostModel.setSleep(hostProfile.host_types);
		hostModel.setShare(hostProfile.host_accommodation);
		hostModel.setAddress(hostProfile.address);
		hostModel.setMapAddress(hostProfile.shared_location);
		hostModel.setTel(hostProfile.phone);
		hostModel.setMessage(hostProfile.message);
		
		// The label starts as the unselected hint. Only a country found in the profile's country
		// list turns it into a real place label.
		addressText.setSelected(false);
		addressText.setText(R.string.add_hosting_address_hint);
		if (!TextUtils.isEmpty(hostModel.getCountry())) {
			CountryEntry ce = getProfile().getCountries().getLanguageItem(hostModel.getCountry());
			if (ce != null){
				if ((hostModel.getCity() != null) && (!"".equals(hostModel.getCity()))) {
					// For example, city "Lyon" with a country entry named "France" shows
					// "Lyon/France". Without a city, only "France" is shown.
					addressText.setText(hostModel.getCity()+"/"+ce.getName());
					hostModel.setCity(hostModel.getCity());
				}else{
					addressText.setText(ce.getName());
					hostModel.setCity(hostModel.getCity());
				}

				if ( (hostProfile.host_province != null) && (!"".equals(hostProfile.host_province)) ) {
					hostModel.setProvince(hostProfile.host_province);
				}
				hostModel.setCountry(hostModel.getCountry());
				addressText.setSelected(true);
			}
		}
		
		// Stored dates are used only when both ends are present. Otherwise today's date fills both
		// ends, so startDate and endDate get values before the user edits anything.
		ArrayList<String> dates = new ArrayList<String>();
		if (!TextUtils.isEmpty(hostProfile.start_date) && !TextUtils.isEmpty(hostProfile.end_date)) {
			dates.add(hostProfile.start_date);
			dates.add(hostProfile.end_date);
		}else{
			Date d = new Date();
			dates.add(DateFormatter.format(d));
			dates.add(DateFormatter.format(d));
		}
		setDateRange(dates);
		
		// The count is shown only when it is all digits and the model's guest is not "0".
		// Otherwise the unselected hint appears, which collectFormData later turns into an empty
		// guest value.
		if (!TextUtils.isEmpty(hostProfile.guest_count) && TextUtils.isDigitsOnly(hostProfile.guest_count)
				&& !"0".equals(hostModel.getGuest())) {
			peopleNumberText.setText(hostProfile.guest_count);
			peopleNumberText.setSelected(true);
		}else {
			peopleNumberText.setText(ProgramHelper.getString(R.string.add_hosting_people_number_hint));
			peopleNumberText.setSelected(false);
		}
		
		// The gender title is highlighted whenever at least one of the two gender icons is
		// selected.
		UiHelper.applySelection(hostProfile.gender, maleIcon, femaleIcon);
		if (maleIcon.isSelected() || femaleIcon.isSelected()) {
			genderTitleText.setSelected(true);
		}else {
			genderTitleText.setSelected(false);
		}
		UiHelper.applySelection(hostProfile.gender, maleIcon, femaleIcon);
		if (maleIcon.isSelected() || femaleIcon.isSelected()) {
			genderTitleText.setSelected(true);
		}else {
			genderTitleText.setSelected(false);
		}
		
		// The same service value drives both the icons and the labels of the four service items,
		// in the order bed, food, guide, advice.
		UiHelper.applyBitmaskToImages(hostProfile.service, bedService.getIconView(), foodService.getIconView(), guideService.getIconView(),
				adviceService.getIconView());
		UiHelper.applyBitmaskToViews(hostProfile.service, bedService.getTextView(), foodService.getTextView(),
				guideService.getTextView(), adviceService.getTextView());
		
		// The bed check reads the item after the bitmask above has been applied. Inside it, sleep
		// and share views are only switched on, while allow icons can also be switched off by
		// negative codes.
		if (bedService.isSelected()) {
			accommodationDetailLayout.setVisibility(View.VISIBLE);
			setAllowMarks(hostProfile.host_favourates, allowPetIcon, allowKidIcon, allowSmokeIcon);
			setServiceMarks(hostProfile.host_types, sleepBedView, sleepSofaView, sleepMattressView);
			setSleepMarks(hostProfile.host_accommodation, publicSpaceView, privateSpaceView);

			// The server gallery is kept in galleryUrls and shown through the adapter only when
			// the section is visible.
			galleryUrls = hostProfile.gallery;
			showGalleryImages(galleryUrls);
		}

		DisplayFormatter.setLocationEditor(hostProfile.shared_location, hostProfile.address, addressInput, addrRemoveIcon);
		
		if (TextUtils.isEmpty(hostProfile.phone)) {
			phoneInput.setText("");
		}else {
			phoneInput.setText(hostProfile.phone);
		}
		
		if (hostProfile.message != null) {
			messageInput.setText(hostProfile.message);
		}else {
			messageInput.setText("");
		}
		
	}

	 /**
	  * Dispatches on view id for every control wired in bindListeners. The plain toggles just flip
	  * the selected flag of a view; nothing reaches hostModel until submit calls collectFormData.
	  */
	 @Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == backIcon.getId()){
			confirmLeave();
		}else if (id == addressText.getId()){
			// Request code 2 brings the chosen place back to onActivityResult.
			ActivitySearch.startForResult(this, "ActivityEditHost", 2);
			overridePendingTransition(R.anim.activity_open_up, 0);
		}else if (id == arriveTimeText.getId()){
			// Both date labels open the same range calendar, seeded from the stored start and end
			// dates.
			openDatePicker();
		}else if (id == departureTimeText.getId()){
			openDatePicker();
		}else if (id == peopleNumberText.getId()){
			// Passes the current label text so the wheel can start at the count already shown.
			showGuestPicker(peopleNumberText.getText().toString().trim(), peopleNumberText, this);
		}else if (id == maleIcon.getId()){
			if (maleIcon.isSelected()) {
				maleIcon.setSelected(false);
			}else {
				maleIcon.setSelected(true);
			}
			if (maleIcon.isSelected() || femaleIcon.isSelected()) {
				genderTitleText.setSelected(true);
			}else {
				genderTitleText.setSelected(false);
			}
		}else if (id == femaleIcon.getId()){
			if (femaleIcon.isSelected()) {
				femaleIcon.setSelected(false);
			}else {
				femaleIcon.setSelected(true);
			}
			if (maleIcon.isSelected() || femaleIcon.isSelected()) {
				genderTitleText.setSelected(true);
			}else {
				genderTitleText.setSelected(false);
			}
		}else if (id == bedServiceLayout.getId()){
			// Toggling bed also shows or hides the accommodation section, and with it whether
			// allow, sleep, share and gallery values are sent.
			bedService.toggleSelected();
			accommodationDetailLayout.setVisibility(bedService.isSelected() ? View.VISIBLE : View.GONE);
		}else if (id == foodServiceLayout.getId()){
			foodService.toggleSelected();
		}else if (id == guideServiceLayout.getId()){
			guideService.toggleSelected();
		}else if (id == adviceServiceLayout.getId()){
			adviceService.toggleSelected();
		}else if (id == allowKidIcon.getId()){
			if (allowKidIcon.isSelected()) {
				allowKidIcon.setSelected(false);
			}else {
				allowKidIcon.setSelected(true);
			}
		}else if (id == allowPetIcon.getId()){
			if (allowPetIcon.isSelected()) {
				allowPetIcon.setSelected(false);
			}else {
				allowPetIcon.setSelected(true);
			}
		}else if (id == allowSmokeIcon.getId()){
			if (allowSmokeIcon.isSelected()) {
				allowSmokeIcon.setSelected(false);
			}else {
				allowSmokeIcon.setSelected(true);
			}
		}else if (id == sleepBedView.getId()){
			if (sleepBedView.isSelected()) {
				sleepBedView.setSelected(false);
			}else {
				sleepBedView.setSelected(true);
			}
		}else if (id == sleepSofaView.getId()){
			if (sleepSofaView.isSelected()){
				sleepSofaView.setSelected(false);
			}else {
				sleepSofaView.setSelected(true);
			}
		}else if (id == sleepMattressView.getId()){
			if (sleepMattressView.isSelected()) {
				sleepMattressView.setSelected(false);
			}else {
				sleepMattressView.setSelected(true);
			}
		}else if (id == R.id.iv_addr_location){
			
			// The location screen opens only from inside the permission callback: checkGpsAccess
			// must return false and the GPS permission must then be granted. The current hostModel
			// goes with the request, so the values edited so far survive the round trip, which
			// comes back through request code 1.
			if(!ProgramHelper.getInstance().checkGpsAccess(true)){
				ProgramHelper.getInstance().getPermissionManager().requestPermission(this, EPermission.ACCESS_GPS,
                        new IPermissionListener() {

                            @Override
                            public void onPermissionResult(EPermission ePermission, boolean granted, boolean flag) {
                                if(ePermission == EPermission.ACCESS_GPS && granted) {
                                	LocationScreenRequest request = new LocationScreenRequest();
                    				request.setLocation("location");
                    				request.setFrom("from_edit_host");
                    				request.setTargetActivity(ActivityAddHost.class);
                    				String avatar = SessionManager.getApi().getCurrentUser().getAvatarUrl();
                    				request.setAvatar(avatar);
                    				request.setHostModel(hostModel);
                    				request.navigate(getAccount(), ActivityEditHost.this);
                                }
                            }
                        });
			}
			
		}else if (id == R.id.iv_addr_remove){
			// Clears the shared map location from the field, the model and the stored "addHost"
			// preference. It then hides the remove icon and makes the address box editable again.
			addressInput.setText("");
			hostModel.setMapAddress("");
			hostModel.setAddress("");
			UiHelper.savePreferenceIn(ProgramHelper.getContext(), "addHost", "", "addressMap");
			addrRemoveIcon.setVisibility(View.GONE);
			addressInput.setEnabled(true);
			addressInput.setFocusableInTouchMode(true);
			
		}else if (id == translateLayout.getId()){
			// ChatStarter is created for the message box only when checkGpsAccess returns false.
			if(!ProgramHelper.getInstance().checkGpsAccess(true)){
				new ChatStarter(this, getProfile(), messageInput);
			}
		}else if (id == submitText.getId()){
			// Checks run in a fixed order and stop at the first failure with a toast: place
			// already hosted, no destination chosen, missing arrival date, missing departure date,
			// empty street address, empty phone, no service selected. Analytics and the country
			// check come only after all of them pass.
			if (hostAlreadyCreated) {
				Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.already_created_host), Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(addressText.getText().toString().trim()) || 
					ProgramHelper.getString(R.string.add_hosting_address_hint).equals(addressText.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.register_select_place), Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(startDate)) {
				Toast.makeText(ActivityEditHost.this, ProgramHelper.getString(R.string.not_null__arrival_date), Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(endDate)) {
				Toast.makeText(ActivityEditHost.this, ProgramHelper.getString(R.string.input_please_departure), Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(addressInput.getText().toString().trim())) {
				Toast.makeText(ActivityEditHost.this, ProgramHelper.getString(R.string.add_host_address_hint), Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
				Toast.makeText(ActivityEditHost.this, ProgramHelper.getString(R.string.add_host_phone_hint), Toast.LENGTH_SHORT).show();
			}else if ((!bedService.isSelected()) && (!foodService.isSelected()) && (!guideService.isSelected()) && (!adviceService.isSelected())) {
				Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
			}else {
				// The event follows the bed service as currently selected on screen.
				if (bedService.isSelected()) {
					AnalyticsTracker.logEvent("Save Hostings（Add and have accommodation）");
				}else{
					AnalyticsTracker.logEvent("Save Hostings（No accommodation）");
				}
				// Without a country in hostModel nothing is sent. collectFormData has to run
				// before submitHostProfileUpdate because the request reads hostModel.
				if (!TextUtils.isEmpty(hostModel.getCountry())) {
					collectFormData();
		    		submitHostProfileUpdate();
				}else{
					Toast.makeText(ActivityEditHost.this, ProgramHelper.getString(R.string.complete_information), Toast.LENGTH_SHORT).show();
				}
			}
		}else if (id == privateSpaceView.getId()){
			if (privateSpaceView.isSelected()) {
				privateSpaceView.setSelected(false);
			}else {
				privateSpaceView.setSelected(true);
			}
		}else if (id == publicSpaceView.getId()){
			if (publicSpaceView.isSelected()) {
				publicSpaceView.setSelected(false);
			}else {
				publicSpaceView.setSelected(true);
			}
		}else if (id == dateSureLayout.getId()){
			// The icon and its text are always switched together. collectFormData reads the icon
			// to send "1" or "0".
			if (dateSureIcon.isSelected()) {
				dateSureIcon.setSelected(false);
				dateSureText.setSelected(false);
			}else {
				dateSureIcon.setSelected(true);
				dateSureText.setSelected(true);
			}
		}
	}


	/**
	 * Reads the screen back into hostModel. The guest count becomes empty when the label still
	 * shows the hint or the not-sure text. Allow, sleep, share and gallery become empty strings
	 * when bed is not selected; the address, phone and message are copied as typed.
	 */
	private void collectFormData() {
		String guest = peopleNumberText.getText().toString().trim();
		if ( !guest.equals(ProgramHelper.getString(R.string.no_sure)) && !guest.equals("")
				&& !guest.equals(ProgramHelper.getString(R.string.add_hosting_people_number_hint)) ) {
			guestCountValue = guest;
		} else {
			guestCountValue = "";
		}
		hostModel.setGuest(guestCountValue);
		
		genderValue = UiHelper.encodeSelection(maleIcon, femaleIcon);
		
		boolean dateSureIconSelected = dateSureIcon.isSelected();
		hostModel.setDateSure(dateSureIconSelected?"1":"0");
		
		serviceValue = UiHelper.encodeFlags(bedService.getIconView(), foodService.getIconView(), guideService.getIconView(),
				adviceService.getIconView());
		
		hostModel.setSex(genderValue);
		hostModel.setService(serviceValue);
		
		// The three builders run only when bed is selected, which matches the bed-only fields that
		// submit sends.
		String allow = bedService.isSelected() ? buildAllowParam() : "";
		String sleep = bedService.isSelected() ? buildSleepParam() : "";
		String share = bedService.isSelected() ? buildShareParam() : "";

		hostModel.setAllow(allow);
		hostModel.setSleep(sleep);
		hostModel.setShare(share);
		if (bedService.isSelected()) {
			fillGalleryField(hostModel);
		} else {
			hostModel.setGallery("");
		}
		hostModel.setAddress(addressInput.getText().toString());
		hostModel.setTel(phoneInput.getText().toString());
		hostModel.setMessage(messageInput.getText().toString());
		hostModel.setDateSure(dateSureIcon.isSelected()?"1":"0");
	}


	/**
	 * An empty map address clears the model's address. Otherwise the address inside the parsed
	 * location replaces it, but only when it is non-empty. When toLocationBean returns null or a
	 * blank address, the earlier address stays.
	 */
	private void resolveMapAddress() {
		if (hostModel.getMapAddress() == null || "".equals(hostModel.getMapAddress()))
		{
			hostModel.setAddress("");
		} else {
			TPLocationBean item = LocationBeanConverter.toLocationBean(hostModel.getMapAddress());

			if ( item != null && item.getAddress() != null && !"".equals(item.getAddress()) ) {
				hostModel.setAddress(item.getAddress());
			}
		}
	}

	/**
	 * Posts UpdateHostProfile with NO_CACHE, using HostId from hostProfile, so loading must have
	 * succeeded first. resolveMapAddress runs before the chain is built, while the address
	 * parameter itself is read from addressInput. The dates come from startDate and endDate, not
	 * from the labels, and bed-only fields go out empty when bed is unselected.
	 */
	private void submitHostProfileUpdate(){

		final String signature = DisplayFormatter.buildSignature(getProfile(), "UpdateHostProfile");
		RequestParams params = new RequestParams();

		params.put("BundleID", My.Application.getBundleId());

		if( AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this)) ){
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		resolveMapAddress();

		HttpClientManager
				.url(AppUtils.getApiBaseUrl()).tag(this)
				.addParam("signature", signature)
				.addParam("action", "UpdateHostProfile")
				.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
				.addParam("BundleID", My.Application.getBundleId())
				.cacheMode(RequestMode.NO_CACHE)
				.addParam("HostId", String.valueOf(hostProfile.id))
				.addParam("host_country", hostModel.getCountry())
				.addParam("host_province", hostModel.getProvince())
				.addParam("host_city", hostModel.getCity())
				.addParam("AreaId", hostModel.getAreaId())
				.addParam("host_county", hostModel.getDist())
				.addParam("start_date", startDate)
				.addParam("end_date", endDate)
				.addParam("gender", hostModel.getSex())
				.addParam("guest_count", hostModel.getGuest())
				.addParam("message", hostModel.getMessage())
				.addParam("gallery", bedService.isSelected() ? hostModel.getGallery() : "")
				.addParam("address", addressInput.getText().toString())
				.addParam("shared_location", hostModel.getMapAddress())
				.addParam("phone", hostModel.getTel())
				.addParam("service", hostModel.getService())
				.addParam("favourate",  bedService.isSelected() ? hostModel.getAllow() : "")
				.addParam("type", bedService.isSelected() ? hostModel.getSleep() : "")
				.addParam("accommodation",  bedService.isSelected() ? hostModel.getShare() : "")
				.addParam("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
				.execute(new JsonCallback<UpdataBean>(UpdataBean.class) {
					@Override
					public void onResult(boolean isFromCache, UpdataBean bean, Request request, Response response) {
						// Every parsed status closes the screen with resultOk: "1" shows the
						// success toast and any other value the failure toast. An HTTP error also
						// closes the screen. A null response only dismisses the dialog and leaves
						// the form open for another try.
						if (response != null) {
							if (response.isSuccessful()) {
								if (bean != null && bean.list != null) {
									String status = bean.list.get(0).update_status;
									if ("1".equals(status)){
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.edit_plan_successful), Toast.LENGTH_SHORT).show();
										loadingDialog.dismiss();
										setResult(resultOk);
										finish();
									}else if ("2".equals(status)){
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
										loadingDialog.dismiss();
										setResult(resultOk);
										finish();
									}else{
										Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
										loadingDialog.dismiss();
										setResult(resultOk);
										finish();
									}
								}
							} else {
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
								loadingDialog.dismiss();
								setResult(resultOk);
								finish();
							}
						} else {
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
							loadingDialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * Asks before leaving. OK finishes with resultOk without saving anything; No only closes the
	 * dialog.
	 */
	private void confirmLeave(){
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(ProgramHelper.getString(R.string.prompt_message));
		dlg.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		dlg.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(resultOk);
				finish();
			}
		});
		dlg.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlg.create().show();
	}

	/**
	 * Rebuilds selectedDates from the stored dates before each open. A missing date, or one equal
	 * to the not-sure text, becomes an empty string; for example, a stored start with no end gives
	 * [start, ""].
	 */
	private void openDatePicker(){
		selectedDates.clear();
		String startDate = this.startDate;
		String endDate = this.endDate;
		if (!TextUtils.isEmpty(startDate) && !startDate.equals(ProgramHelper.getString(R.string.no_sure))) {
			selectedDates.add(startDate);
		} else {
			selectedDates.add("");
		}

		if (!TextUtils.isEmpty(endDate) && !endDate.equals(ProgramHelper.getString(R.string.no_sure))) {
			selectedDates.add(endDate);
		} else {
			selectedDates.add("");
		}

		showCalendarDialog();

	}

	/**
	 * The listener is attached after show. On a selection, selectedDates is replaced with the
	 * chosen list and the labels and stored dates are refreshed through setDateRange.
	 */
	private void showCalendarDialog() {
		CalendarDialog calendarDialog = new CalendarDialog(ActivityEditHost.this, R.style.CustomCalendarDialog, selectedDates);
		calendarDialog.show();
		calendarDialog.setDateListener(new CalendarDialog.DateSelectListener() {
			@Override
			public void onDateSelected(ArrayList<String> startAndEndDate) {
				if (selectedDates != null && selectedDates.size() > 0) {
					selectedDates.clear();
				}
				selectedDates.addAll(startAndEndDate);
				setDateRange(startAndEndDate);
			}
		});
	}

	/**
	 * One entry sets only the arrival side and labels departure as not sure. Two entries set each
	 * side on its own. A blank entry labels that side not sure but leaves the stored startDate or
	 * endDate unchanged. A null or empty list labels both sides not sure.
	 */
	private void setDateRange(ArrayList<String> startAndEndDate) {
		if (startAndEndDate != null && startAndEndDate.size() > 0) {
			if (startAndEndDate.size() == 1){
				if (startAndEndDate.get(0) == null || "".equals(startAndEndDate.get(0))) {
					arriveTimeText.setText(ProgramHelper.getString(R.string.no_sure));
				}else{
					startDate = startAndEndDate.get(0);
					arriveTimeText.setText(DateFormatter.format(getProfile(),startDate));
				}
				departureTimeText.setText(ProgramHelper.getString(R.string.no_sure));
			}else if(startAndEndDate.size() == 2){
				if (startAndEndDate.get(0) == null || "".equals(startAndEndDate.get(0))) {
					arriveTimeText.setText(ProgramHelper.getString(R.string.no_sure));
					arriveTimeText.setSelected(false);
				} else {
					startDate = startAndEndDate.get(0);
					arriveTimeText.setText(DateFormatter.format(getProfile(), startDate));
					arriveTimeText.setSelected(true);
				}
			if (startAndEndDate.get(1) == null || "".equals(startAndEndDate.get(1))) {
				departureTimeText.setText(ProgramHelper.getString(R.string.no_sure));
				departureTimeText.setSelected(false);
			} else {
				endDate = startAndEndDate.get(1);
				departureTimeText.setText(DateFormatter.format(getProfile(), endDate));
				departureTimeText.setSelected(true);
			}
			}
		} else {
			arriveTimeText.setText(ProgramHelper.getString(R.string.no_sure));
			departureTimeText.setText(ProgramHelper.getString(R.string.no_sure));
		}
	}
	
	/**
	 * Shows the guest wheel in a custom dialog. The wheel starts at the number in guest when it is
	 * plain digits, and at minGuest otherwise. Cancel puts the original text back; OK writes the
	 * wheel's value to pickerDestView and marks the label as selected.
	 */
	private void showGuestPicker(String guest, final TextView pickerDestView, Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View destPickerView = LayoutInflater.from(context)
				.inflate(R.layout.activity_request_no_of_guest, null);
		
		final CustomNumberPicker hourPicker = (CustomNumberPicker)destPickerView
				.findViewById(R.id.hourpicker_ActivityRequestpicl);
		
		hourPicker.setNumberPickerDividerColor(hourPicker);
		// Blocking descendant focus keeps the picker's inner edit field from taking focus, so the
		// value changes only by scrolling the wheel.
		hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS); 
		
		TextView number = (TextView) destPickerView.findViewById(R.id.guest_num);
		number.setText(ProgramHelper.getString(R.string.profile_no_of_guest));
		
		final Button btnCancel = (Button)destPickerView.findViewById(R.id.btn_travel_cancel);
		final Button btnOk = (Button)destPickerView.findViewById(R.id.btn_travel_ok);
		builder.setView(destPickerView);

		hourPicker.setMinValue(minGuest);
		hourPicker.setMaxValue(maxGuest);
		
		if (!TextUtils.isEmpty(guest) && !guest.equals(ProgramHelper.getString(R.string.no_sure)) && !guest.equals(ProgramHelper.getString(R.string.add_hosting_people_number_hint))&&
				TextUtils.isDigitsOnly(guest)) {
			// For example, a label of "3" starts the wheel at 3, while the hint text starts it at
			// 1.
			selectedGuest = Integer.parseInt(guest);
			hourPicker.setValue(selectedGuest);
		} else {
			hourPicker.setValue(minGuest);
		}
		// pickedGuest follows the wheel and is read from it again when OK is pressed.
		hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				pickedGuest = newVal;
			}
		});
		
		final AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
		
		
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickerDestView.setText(guest);
				if (!TextUtils.isEmpty(guest) && peopleNumberText.getText().toString().equals(ProgramHelper.getString(R.string.add_hosting_people_number_hint))) {
					peopleNumberText.setSelected(false);
				}
				mAlertDialog.dismiss();
			}
		});
		
		btnOk.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The value currently shown on the wheel is used.
				pickedGuest = hourPicker.getValue();
				if (pickedGuest == 0) {
					pickedGuest = minGuest;
				}
				pickerDestView.setText(String.valueOf(pickedGuest));
				peopleNumberText.setSelected(true);
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * Marks the three sleep views from comma-separated codes: 1 selects bed, 2 sofa and 4
	 * mattress, matching buildSleepParam. Unknown codes are skipped and nothing is deselected, so
	 * "1,4" selects bed and mattress and leaves sofa as it was.
	 */
	private void setServiceMarks(String host_types, View bedView, View sofaView, View mattressView) {
		List<String> sleepValueList = DisplayFormatter.splitCommaList(host_types);
		for (int i = 0; i < sleepValueList.size(); i++) {
			if ("1".equals(sleepValueList.get(i))) {
				bedView.setSelected(true);
			}else if ("2".equals(sleepValueList.get(i))) {
				sofaView.setSelected(true);
			}else if ("4".equals(sleepValueList.get(i))) {
				mattressView.setSelected(true);
			}
		}
	}
	
	/**
	 * Parses each comma-separated code as an int: 1, 2 and 4 select the first, second and third
	 * icon, and -1, -2 and -4 deselect them. The caller passes pet, kid and smoke in that order,
	 * matching buildAllowParam. For example, "1,-2,4" leaves pet and smoke selected and kid
	 * cleared. A non-numeric code makes parseInt throw.
	 */
	private void setAllowMarks(String host_favourates, ImageView imageView1, ImageView imageView2, ImageView imageView3) {
		if (host_favourates == null || host_favourates.length() == 0) return;
		List<String> allowValueList = DisplayFormatter.splitCommaList(host_favourates.trim());
		for (int i = 0; i < allowValueList.size(); i++) {
			int value = Integer.parseInt(allowValueList.get(i));
			if ( value > 0 ) {
				if ( 1 == value ) {
					imageView1.setSelected(true);
				} else if ( 2 == value ) {
					imageView2.setSelected(true);
				} else if ( 4 == value ) {
					imageView3.setSelected(true);
				}
			} else if ( value < 0 ){
				if ( -1 == value ) {
					imageView1.setSelected(false);
				} else if ( -2 == value ) {
					imageView2.setSelected(false);
				} else if ( -4 == value ) {
					imageView3.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * Code 2 selects the public view and code 1 the private view, matching buildShareParam. Other
	 * codes are ignored and nothing is deselected.
	 */
	private void setSleepMarks(String host_accommodation, View publicView, View privateView) {
		if (host_accommodation == null || host_accommodation.length() == 0) return;
		List<String> sleepValueList = DisplayFormatter.splitCommaList(host_accommodation.trim());
		for (int i = 0; i < sleepValueList.size(); i++) {
			if ("2".equals(sleepValueList.get(i))) {
				publicView.setSelected(true);
			}else if ("1".equals(sleepValueList.get(i))) {
				privateView.setSelected(true);
			}
		}	
	}

	// Unselected options are sent as negative flag values.
	private String buildAllowParam(){
		// Keys 1, 2 and 4 are visited in that order through Math.pow(2, i), and each adds a
		// positive or negative entry, so the result always has three entries. For example, pet
		// selected, kid not and smoke selected gives "1,-2,4". The joining loop rebuilds the same
		// string on every pass; the list size alone picks the format.
		Map<Integer, View> map = new HashMap<Integer, View>();
		map.put(1, allowPetIcon);
		map.put(2, allowKidIcon);
		map.put(4, allowSmokeIcon);
		List<Integer> unselected = new ArrayList<Integer>();
		for (int i=0; i<map.size(); i++){
			int key = (int) Math.pow(2, i);
			if (map.get(key).isSelected()) {
				unselected.add(key);
			}else {
				unselected.add(-key);
			}
		}

		String allowString = "";
		if(unselected!=null){
			for (int i=0; i<unselected.size(); i++) {
				if (unselected.size() == 1) {
					allowString = "" + unselected.get(0);
				}else if (unselected.size() == 2) {
					allowString = unselected.get(0)+","+unselected.get(1);
				}else if (unselected.size() == 3) {
					allowString = unselected.get(0)+","+unselected.get(1)+","+unselected.get(2);
				}
			}
		}
		return allowString;
	}
	
	/**
	 * Lists only the selected codes, in the order 1, 2, 4, joined by commas. For example, bed and
	 * mattress give "1,4", and no selection gives an empty string.
	 */
	private String buildSleepParam(){
		Map<Integer, View> map = new HashMap<Integer, View>();
		map.put(1, sleepBedView);
		map.put(2, sleepSofaView);
		map.put(4, sleepMattressView);
		List<Integer> selected = new ArrayList<Integer>();
		for (int i=0; i<map.size(); i++) {
			int key = (int) Math.pow(2, i);
			if (map.get(key).isSelected()) {
				selected.add(key);
			}
		}
		
		String sleepString = "";
		if(selected!=null){
			for (int i=0; i<selected.size(); i++) {
				if (selected.size() == 1) {
					sleepString = "" + selected.get(0);
				}else if (selected.size() == 2) {
					sleepString = selected.get(0)+","+selected.get(1);
				}else if (selected.size() == 3) {
					sleepString = selected.get(0)+","+selected.get(1)+","+selected.get(2);
				}
			}
		}
		
		return sleepString;
	}
	
	/**
	 * Key 1 (private) is visited before key 2 (public), whatever the insertion order, so both
	 * selected give "1,2", only public gives "2", and none gives "".
	 */
	private String buildShareParam(){
		Map<Integer, View> map = new HashMap<Integer, View>();
		map.put(2, publicSpaceView);
		map.put(1, privateSpaceView);
		List<Integer> selected = new ArrayList<Integer>();
		for (int i=0; i<map.size(); i++) {
			int key = (int) Math.pow(2, i);
			if (map.get(key).isSelected()) {
				selected.add(key);
			}
		}
		
		String shareString = "";
		if(selected!=null){
			for (int i=0; i<selected.size(); i++) {
				if (selected.size() == 1) {
					shareString = "" + selected.get(0);
				}else if ( selected.size() == 2 ) {
					shareString = selected.get(0) + "," + selected.get(1);
				}
			}
		}
		
		return shareString;
	}

	// Builds a JSON array of {"url": ...} objects from the adapter's images.
	private void fillGalleryField(HostModel oHost) {
		// Reads this.galleryAdapter directly; bindViews has already created it through
		// getGalleryAdapter. For example, URLs a and b give [{"url":"a"},{"url":"b"}], one URL a
		// gives [{"url":"a"}], and no images leave the gallery as an empty string.
		List<ImageInfo> galleryItems = this.galleryAdapter.getGalleryItems();
		this.galleryImageUrls.clear();
		if ( galleryItems != null && galleryItems.size() > 0 ) {
			for(int i = 0; i < galleryItems.size(); ++i){
				ImageInfo imageInfo = galleryItems.get(i);

			    this.galleryImageUrls.add(imageInfo.getUrl());
			}

			String galleryStr = "";
			if ( galleryImageUrls != null && galleryImageUrls.size() > 0 ) {
				StringBuffer sbUrls = new StringBuffer();
				if(galleryImageUrls.size() > 1) {
					for ( int i=0; i<galleryImageUrls.size(); ++i ) {
						String url = String.format("\"url\":\"%s\"", galleryImageUrls.get(i));
						if ( i == 0 ) {
							sbUrls.append("[{").append(url).append("}");
						} else if ( i > 0 && i < galleryImageUrls.size() - 1 ) {
							sbUrls.append(",{").append(url).append("}");
						} else if ( i == galleryImageUrls.size() - 1 ) {
							sbUrls.append(",{").append(url).append("}]");
						} else {
							sbUrls.append("");
						}
					}
				} else {
					String url = String.format("\"url\":\"%s\"", galleryImageUrls.get(0));
					sbUrls.append("[{").append(url).append("}]");
				}
				galleryStr = sbUrls.toString();
				oHost.setGallery(galleryStr);
			}else{
				oHost.setGallery("");
			}
		}else{
			oHost.setGallery("");
		}
	}

	/**
	 * Turns server gallery entries into ImageInfo items with zero size, skipping null entries and
	 * empty URLs. A null or empty gallery leaves the adapter's current items in place.
	 */
	private void showGalleryImages(ArrayList<GalleryUrl> galleryUrls) {
		if (galleryUrls!=null && galleryUrls.size()>0) {
			ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
			for (int i = 0; i < galleryUrls.size(); i++) {
				if (galleryUrls.get(i)==null || "".equals(galleryUrls.get(i).url)) {
					continue;
				}
				list.add(new ImageInfo(galleryUrls.get(i).url, 0, 0, 0));
			}
			galleryAdapter.setItems(list);
		}
	}

	/**
	 * Creates the adapter once, with the add button visible. The add tile starts the pick flow.
	 * Tapping an image opens the previewer on the adapter's file list at that position, but only
	 * while pendingDialog is null.
	 */
	public AdapterHostImages getGalleryAdapter(){
        if(galleryAdapter == null){
            galleryAdapter = new AdapterHostImages(this, getProfile());
            galleryAdapter.setAddButtonVisible(true);
            galleryAdapter.setListener(new AdapterHostImages.OnImageActionListener() {
                @Override
                public void onAddClick() {
                    onAddImageClicked();
                }

                @Override
                public void onImageClick(String key, int position) {
                    if (galleryAdapter != null && pendingDialog == null) {
                        List<FileSource> list = galleryAdapter.getGalleryEntities();
                        ActivityImagePreviewer.open(ActivityEditHost.this, list, list.get(position),
                                true, false);
                    }
                }
            });
        }
        return galleryAdapter;
    }

    BitmapLoader photoHelper;
    /**
     * Created on first use and reused by the profile photo holder.
     */
    public BitmapLoader getPhotoHelper(){
        if(photoHelper == null)
            this.photoHelper = new BitmapLoader();
        return photoHelper;
    }

    /**
     * A null tag means new images are appended rather than replacing an existing one.
     */
    private void onAddImageClicked() {
         requestImagePick(null);
    }

    /**
     * Shown on the current foreground activity; with none, nothing appears. Retry sends the whole
     * failed batch through uploadImages again.
     */
    private void showUploadRetryDialog(final List<File> files){
        Activity activity = ProgramHelper.getInstance().getCurrentActivity();
        if(activity != null)
            Dialogs.show(activity, null, ProgramHelper.getString(R.string.cant_upload_avatar),
                    ProgramHelper.getString(R.string.retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadImages(files);
                        }
                    }, null, null, ProgramHelper.getString(R.string.ok), null);
    }

	private TextView genderTitleText;
	private ImageView maleIcon;
	private ImageView femaleIcon;

	/**
	 * A non-empty tag names an image to replace and skips the 10-image limit check. When
	 * GuidelinesDialogs.showIfNeeded returns true, the picker starts at once; otherwise
	 * startImagePick is left to the guidelines callback.
	 */
	private void requestImagePick(final String tag) {
        if (canPickImage()) {
            if (!TextUtils.isEmpty(tag) || !isImageLimitReached()) {
                if (GuidelinesDialogs.showIfNeeded(getProfile(), 1, null,
                        ProgramHelper.getInstance().getCurrentActivity(), new GuidelinesDialogs.GuidelinesCallback() {
                    @Override
                    public void onComplete() {
                        startImagePick(tag);
                    }
                })) {
                    startImagePick(tag);
                }
            }
        }
    }

	/**
	 * Returns true, so picking is limited only by the image cap and the guidelines step.
	 */
	private boolean canPickImage(){
        return true;
    }

    /**
     * Ten images is the cap. At 10 or more it shows a toast with the limit and returns true, which
     * stops a new (non-replacing) pick.
     */
    private boolean isImageLimitReached(){
        if(getGalleryAdapter().getGalleryCount() >= 10) {
            Toast.makeText(ProgramHelper.getContext(),
                    String.format(ProgramHelper.getString(R.string.max_is_up_to_count),
                                    String.valueOf(10)),
                            Toast.LENGTH_SHORT).show();
			return true;
        }
        return false;
    }

    /**
     * Stores the tag for the later upload callbacks and hides the keyboard before the source sheet
     * appears. Nothing happens while pendingDialog is set.
     */
    private void startImagePick(String tag) {
        if (pendingDialog == null) {
            pendingImagePath = tag;
            hideKeyboard();
            showImageSourceMenu();
        }
    }

    /**
     * For example, 7 images in the adapter leave 3 free slots. At the cap the value is zero or
     * less, which showImageSourceMenu treats as no room.
     */
    private int getRemainingImageSlots(){
        return 10 - getGalleryAdapter().getGalleryCount();
    }

    /**
     * Opens a two-item bottom sheet, unless one is already open or no slots are free. A
     * replacement caps the selection at one image. Both items launch ActivityImageManager with
     * request code 1001 and the slot count, differing only in the source extra; index 0 sends 2
     * and index 1 sends 1.
     */
    private void showImageSourceMenu() {
        Activity activity = ProgramHelper.getInstance().getCurrentActivity();
        if (activity != null && imageSourceMenu == null) {
            int maxCount =  getRemainingImageSlots();
            if(!TextUtils.isEmpty(pendingImagePath))
                maxCount = 1;
            if(maxCount > 0) {
                final Activity finalActivity = activity;
                final int finalMaxCount = maxCount;
                imageSourceMenu = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index == 0) {
                        	// Marks the hosting screen busy until onActivityResult (code 1001) or
                        	// onFileResult clears it again.
                        	setHostingBusy(true);
                            Intent intent = new Intent(finalActivity, ActivityImageManager.class);
                            intent.putExtra("maxCount", finalMaxCount);
                            intent.putExtra("source", 2);
                            ActivityEditHost.this.startActivityForResult(intent, 1001);
                        } else if (index == 1) {
                        	setHostingBusy(true);
                            Intent intent = new Intent(finalActivity, ActivityImageManager.class);
                            intent.putExtra("maxCount", finalMaxCount);
                            intent.putExtra("source", 1);
                            ActivityEditHost.this.startActivityForResult(intent, 1001);
                        }
                    }

                    @Override
                    public void onMenuDismissed() {
                        imageSourceMenu = null;
                    }
                });



				imageSourceMenu.addItem(0, R.drawable.ic_chat_camera, ProgramHelper.getString(R.string.camera));
				imageSourceMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramHelper.getString(R.string.gallery));
                // If showing the sheet throws, the error is logged and the field is cleared, so
                // the sheet can be opened again.
                try {
                    imageSourceMenu.show(activity);
                } catch (Exception e) {
                    imageSourceMenu = null;
                    AppLogger.logUntaggedError(e);
                }
            }
        }
    }

	/**
	 * Acts only when this instance is an ActivityAddHostingSecondNew, passing the busy flag to its
	 * setInProgress. For any other instance it does nothing.
	 */
	private void setHostingBusy(boolean busy) {
		if ((Object) this instanceof ActivityAddHostingSecondNew){
			((ActivityAddHostingSecondNew) (Object) this).setInProgress(busy);
		}
	}

   /**
    * With no current activity, no dialog appears. Retry sends the one file through
    * uploadSingleImage again.
    */
   private void showUploadRetryForFile(final File file) {
        Activity activity = ProgramHelper.getInstance().getCurrentActivity();
        if(activity != null)
            Dialogs.show(activity, null, ProgramHelper.getInstance().getString(R.string.cant_upload_avatar),
                    ProgramHelper.getInstance().getString(R.string.retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadSingleImage(file);
                        }
                    }, ProgramHelper.getInstance().getString(R.string.ok), null, null, null);
    }

    /**
     * Clears the busy state for every result, but uploads only a file that exists after a
     * successful result; other results end here. When lastAvatarSource is set, an analytics event
     * first records whether the image came from the gallery or the camera.
     */
    @Override
    public void onFileResult(boolean success, File file, boolean error) {
		setHostingBusy(false);
        if(success){
            if(file.exists()){
				if (lastAvatarSource != null) {
					Map<String, String> params = new HashMap<String, String>();
					if(lastAvatarSource == FragmentSettingsEditProfile.ImageSource.GALLERY){
						params.put("Action", "Avatar from Gallery");
					}else{
						params.put("Action", "Avatar from Camera");
					}
					AnalyticsTracker.logEventWithParams("Optional Edit Profile", params);
				}
                uploadSingleImage(file);
                // The label is set to 0% after the upload has started; the handler's first tick
                // follows a second later.
                progressText.setText("0%");
            }
        }
    }

    @Override
    public void onFilesResult(boolean success, List<File> files, boolean error) {

    }

    /**
     * Maps the loading flag onto the base class's progress indicator, which is used by batch
     * uploads.
     */
    @Override
    public void onLoading(boolean isLoading) {
        if (isLoading) {
            showProgress();
        } else {
            dismissProgress();
        }
    }

    /**
     * Simulated percentage shared by progressHandler and uploadSingleImage. It is reset to 0
     * whenever the single-image upload answers.
     */
    private int progressValue = 0;
    // Advances a simulated upload percentage until the upload finishes.
    private Handler progressHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		// Each message grows progressValue by a random step that shrinks as the value climbs:
    		// 5 to 8 below 30, 2 to 5 from 30 to 69, and 1 to 3 from 70 upward. For example, 0 can
    		// go to 6, then 13, and so on. The step is added for any message, though only what 1
    		// updates the label.
    		Random random = new Random();
    		int ra = 0;
    		if (progressValue < 30) {
				ra = random.nextInt(4) + 5;
				progressValue = progressValue + ra;
			}else if(progressValue >= 30 && progressValue < 70){
				ra = random.nextInt(4) + 2;
				progressValue = progressValue + ra;
			}else if(progressValue < 90 && progressValue >= 70){
				ra = random.nextInt(3) + 1;
				progressValue = progressValue + ra;
			}else {
				ra = random.nextInt(3) + 1;
				progressValue = progressValue + ra;
			}
    		
    		switch (msg.what) {
    			case 1:
    				// Ticks reschedule themselves every 100 ms only while the value stays at or
    				// below 95. The label therefore stops in the 90s until the upload callback
    				// shows 100% and removes any queued ticks.
    				if (progressValue <= 95) {
    					progressText.setText(progressValue+"%");
    					sendEmptyMessageDelayed(1, 100);
					}
    			break;
    		}
    	}
    };

    /**
     * Uploads a batch through SessionManager.uploadGallery while the progress indicator shows. The
     * callback rebuilds the adapter list: the image named by pendingImagePath is dropped,
     * successful uploads are appended in callback order, and files whose URL came back empty are
     * collected for the retry dialog.
     */
    private void uploadImages(final List<File> files){
        uploading = true;
        onLoading(true);
        Pair<List<File>, Integer> filesPair= new Pair<List<File>, Integer>(files, 4);
        SessionManager.uploadGallery(filesPair, new FileListCallback() {
            @Override
            public void onFilesReady(List<Pair<File, String>> uploaded) {
                onLoading(false);
                uploading = false;
                List<File> failedFiles = new ArrayList<File>();
                List<ImageInfo> pendingImages = getGalleryAdapter().getGalleryItems();
                List<ImageInfo> updatedImages = new ArrayList<ImageInfo>();
                if(!TextUtils.isEmpty(pendingImagePath)){
                    for(ImageInfo imageInfo : pendingImages){
                        if(!imageInfo.getUrl().equals(pendingImagePath))
                            updatedImages.add(imageInfo);
                    }
                }else
                    updatedImages.addAll(pendingImages);

                String mainImg = null;
				// The image size is read from the local file. If reading its bounds throws, the
				// entry is still kept, with zero width and height.
				for (Pair<File, String> pair : uploaded) {
					File file = pair.first;
					String url = pair.second;

					if (TextUtils.isEmpty(url)) {
						failedFiles.add(pair.first);
						continue;
					}
					ImageInfo imageInfo = null;
					try {
						Rect bounds = ImageHelper.getImageBounds(file);
						imageInfo = new ImageInfo(url, bounds.width(), bounds.height(), 0);
					} catch (Exception e) {
						imageInfo = new ImageInfo(url, 0, 0, 0);
					}

					// mainImg keeps the first successful URL, which becomes the adapter's selected
					// key.
					mainImg = TextUtils.isEmpty(mainImg) ? imageInfo.getUrl() : mainImg;
					updatedImages.add(imageInfo);
				}

                // The adapter and pendingImagePath change only when the rebuilt list has at least
                // one image.
                if(!updatedImages.isEmpty()) {

                    pendingImagePath = null;
                    AdapterHostImages adapterProfileGalleryImages = getGalleryAdapter();
                    adapterProfileGalleryImages.setItems(updatedImages);
                    if (!TextUtils.isEmpty(mainImg))
                        adapterProfileGalleryImages.setSelectedKey(mainImg);
                    getGalleryAdapter().setItems(getGalleryAdapter().getGalleryItems());
                }

                if (!failedFiles.isEmpty())
                    showUploadRetryDialog(failedFiles);
            }
        }, getProfile());
    }

    /**
     * Shows the progress row with the travel image spinning and restarts the simulated ticks after
     * one second, then uploads through SessionManager.uploadAvatar. A non-empty URL is added to
     * the gallery, replacing the image at pendingImagePath when set; an empty one opens the
     * single-file retry dialog. Both paths reset progressValue, stop the spin, hide the row and
     * remove queued ticks.
     */
    private void uploadSingleImage(final File file){
		progressLayout.setVisibility(View.VISIBLE);
    	final RotateAnimation rotate = AppUtils.startRotation(travelImage);
    	// Removing queued ticks first keeps two tick chains from running at once when a new upload
    	// starts before the last one has answered.
    	progressHandler.removeMessages(1);
    	progressHandler.sendEmptyMessageDelayed(1, 1000);
		SessionManager.uploadAvatar(new Pair<File, Integer>(file, 4), new TextCallback() {
			@Override
			public void onTextReceived(String value) {
				if(!TextUtils.isEmpty(value)){
					ImageInfo imageInfo = null;
					try {
						Rect bounds = ImageHelper.getImageBounds(file);
						imageInfo = new ImageInfo(value, bounds.width(), bounds.height(), 0);
					
					} catch (Exception e) {
						imageInfo = new ImageInfo(value, 0, 0, 0);
					}
					List<ImageInfo> pendingImages = getGalleryAdapter().getGalleryItems();
					pendingImages.add(imageInfo);
					if (!TextUtils.isEmpty(pendingImagePath)) {
						List<ImageInfo> updatedImages = new ArrayList<ImageInfo>();
						for (ImageInfo imageInfo1 : pendingImages) {
							if (!imageInfo1.getUrl().equals(pendingImagePath))
								updatedImages.add(imageInfo1);
						}
						getGalleryAdapter().setItems(updatedImages);
					}else{
						getGalleryAdapter().setItems(pendingImages);
					}
					pendingImagePath = null;					
					progressText.setText("100%");
					progressValue = 0;
					rotate.cancel();
					progressLayout.setVisibility(View.GONE);
				}else{
					progressValue = 0;
					showUploadRetryForFile(file);
					rotate.cancel();
					progressLayout.setVisibility(View.GONE);
				}
				progressHandler.removeMessages(1);
			}
		}, getProfile());
	}

	/**
	 * Static, so all instances share it and it outlives this activity. In this class it is only
	 * read, by onFileResult.
	 */
	private static FragmentSettingsEditProfile.ImageSource lastAvatarSource;


    /**
     * Results other than RESULT_OK are ignored. Code 2 returns the destination search, code 1 a
     * hostModel from the location screen, and code 1001 the images picked in ActivityImageManager.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			if (requestCode == 2) {
				if (data != null) {
					// The type tells how deep the chosen place goes: 0 is country only, 1 adds a
					// province from getRegion, 2 adds a city from getCountryCode, and 3 adds a
					// district. Deeper fields that are not given are set to empty strings. Each
					// branch stores getSource as the area id and asks CheckProfileCity whether
					// that place is already hosted.
					ActivityGetLocationData rst = data.getParcelableExtra("location");

					if (rst != null) {
						int type = rst.getType();
						if (rst.getAddress() != null && !"".equals(rst.getAddress())) {
							String country = rst.getAddress();
							hostModel.setCountry(country);
							if (type == 0) {
								DisplayFormatter.setLocationPairText(rst.getAddressLine(), "", 
										"", "", rst.getCity(), "", "", "", addressText);
								hostModel.setProvince("");
								hostModel.setCity("");
								hostModel.setDist("");
								hostModel.setAreaId(rst.getSource());
								checkProfileCity(country, "", "", "", rst.getSource());
							}else if (type == 1) {
								String provinceCode = rst.getCountry();
								String province = rst.getRegion();
								DisplayFormatter.setLocationPairText(rst.getAddressLine(), rst.getRegion(), 
										"", "", rst.getCity(), rst.getCountry(), "", "", addressText);
								hostModel.setProvince(province);
								hostModel.setCity("");
								hostModel.setDist("");
								hostModel.setAreaId(rst.getSource());
								checkProfileCity(country, province, "", "", rst.getSource());
							}else if (type == 2) {
								String provinceCode = rst.getCountry();
								String province = rst.getRegion();
								String cityCode = rst.getPostalCode();
								String city = rst.getCountryCode();
								DisplayFormatter.setLocationPairText(rst.getAddressLine(), rst.getRegion(), 
										rst.getCountryCode(), "", rst.getCity(), rst.getCountry(), rst.getPostalCode(), "", addressText);
								hostModel.setProvince(province);
								hostModel.setCity(city);
								hostModel.setDist("");
								hostModel.setAreaId(rst.getSource());
								checkProfileCity(country, province, city, "", rst.getSource());
							}else if (type == 3) {
								DisplayFormatter.setLocationPairText(rst.getAddressLine(), rst.getRegion(), 
										rst.getCountryCode(), rst.getDistrict(), rst.getCity(), rst.getCountry(), rst.getPostalCode(), rst.getFormattedAddress(), addressText);
								hostModel.setProvince(rst.getRegion());
								hostModel.setCity(rst.getCountryCode());
								hostModel.setDist(rst.getDistrict());
								hostModel.setAreaId(rst.getSource());
								checkProfileCity(country, rst.getRegion(), rst.getCountryCode(), rst.getDistrict(), rst.getSource());
							}
							// Once a place is chosen, the label is drawn in the normal text colour
							// instead of the hint look.
							addressText.setTextColor(getResources().getColor(R.color.common_text_color));
						}
					}
				}
			}else if (requestCode == 1) {
				// The whole model is replaced by the location screen's copy, so every field set
				// earlier comes from that copy. The street and map fields then refill the address
				// editor.
				hostModel = (HostModel)data.getExtras().getParcelable("hostModel");
				DisplayFormatter.setLocationEditor(hostModel.getMapAddress(), hostModel.getAddress(), addressInput, addrRemoveIcon);
			} else if (requestCode == 1001) {
            	// Busy is cleared before parsing, so the screen is released even when the code
            	// below throws.
            	setHostingBusy(false);
				try {
					// Image paths arrive as JSON in the "Tag" extra. Paths whose file no longer
					// exists are dropped, and any exception, including one from a null intent, is
					// only logged.
					ShareRequest shareRequest = ShareRequest.fromJson(data.getStringExtra("Tag"));
					List<String> paths = shareRequest.getImages();
					if(paths.size() > 0){
						List<File> files = new ArrayList<>();

						for(String path : paths){
							File image = new File(path);
							if(image.exists())
								files.add(image);
						}
						if(!files.isEmpty())
							uploadImages(files);
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
            }
		}
	}
	
	/**
	 * Asks the CheckProfileCity action, with flag "host" and mark "add", whether the user already
	 * hosts in this place. A status above zero sets hostAlreadyCreated and shows a notice naming
	 * the most specific place. Zero or below clears the flag, hides the notice and writes the
	 * place into hostModel. Error responses only show a toast.
	 */
	public void checkProfileCity(final String country, final String province, final String city, final String county, final String areaId){
		final String signature = DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");
		RequestParams params = new RequestParams();

		params.put("BundleID", My.Application.getBundleId());

		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);

		HttpClientManager
				.url(AppUtils.getApiBaseUrl()).tag(this)
				.addParam("signature", signature)
				.addParam("action", "CheckProfileCity")
				.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.addParam("UserId", DisplayFormatter.getUserId(getProfile()))
				.addParam("country", country)
				.addParam("province", province)
				.addParam("city", city)
				.addParam("county", county)
				.addParam("AreaId", areaId)
				.addParam("flag", "host")
				.addParam("mark", "add")
				.execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
					@Override
					public void onResult(boolean isFromCache, CheckCityStateBean bean, Request request, Response response) {
						if (response != null){
							if (response.isSuccessful()) {
								if (bean != null && bean.status != null) {
									// The status must be numeric text; any other text makes
									// Integer.parseInt throw inside the callback.
									cityStatus = Integer.parseInt(bean.status);
									if (cityStatus > 0) {
										hostAlreadyCreated = true;
									} else {
										hostAlreadyCreated = false;
									}
									// Attaches the submit listener again. Saving is actually
									// blocked by the hostAlreadyCreated check in onClick.
									submitText.setOnClickListener(ActivityEditHost.this);
									if (hostAlreadyCreated) {
										cityNoticeLayout.setVisibility(View.VISIBLE);
										CountryEntry cke = getProfile().getCountries().getLanguageItem(country);
										// Falls back to the raw country value when the profile's
										// country list has no entry for it. For example, city
										// "Lyon" in country entry "France" shows "Lyon (France)".
										String countryName = cke != null ? cke.getName() : country;
										if (city != null && !"".equals(city)) {
											mTextViewNotice.setText(city + " (" + countryName + ")");
										} else if (province != null && !"".equals(province)) {
											mTextViewNotice.setText(province + " (" + countryName + ")");
										} else {
											mTextViewNotice.setText(countryName);
										}
									} else {
										cityNoticeLayout.setVisibility(View.GONE);
										hostModel.setCountry(country);
										hostModel.setProvince(province);
										hostModel.setCity(city);
										hostModel.setDist(county);
									}
								}
							} else {
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
