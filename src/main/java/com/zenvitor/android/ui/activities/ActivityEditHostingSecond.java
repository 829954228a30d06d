/*
 * Runs the second page of editing a hosting profile. It fetches the profile named by the "host_id"
 * extra, shows its location, gender and four offered services as selectable images, and lets the
 * user pick a new location, which the server then checks. The bottom button encodes the selections
 * into the shared HostModel and saves them as a draft under the "EditHost" preference group. It
 * then opens the third or fourth page with the model and every loaded profile field as extras.
 * When that page returns resultOk, this page finishes with the same code, so the chain closes
 * together.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

/**
 * Implements the click listener itself, so one onClick switch handles every bound view by its id.
 */
public class ActivityEditHostingSecond extends HPActivityBase implements View.OnClickListener {

	/**
	 * The selected states of the four service images are the service choice: UiHelper.encodeFlags
	 * turns them into a string and applyBitmaskToImages sets them from one.
	 */
	private ImageView mCheckService2;
	
	private ImageView mCheckService3;
	
	private ImageView mCheckService4;
	
	private ImageView mCheckService5;
	
	private LinearLayout mServiceLayout2;
	
	private LinearLayout mServiceLayout3;
	
	private LinearLayout mServiceLayout4;
	
	private LinearLayout mServiceLayout5;
	
	private TextView mTitle;
	
	private TextView mHostNameTextView;
	
	/**
	 * The bottom button gets this activity as listener only after the profile loads, and a city
	 * check can later remove or restore it.
	 */
	private TextView mButtom;
	
    private LinearLayout layoutMan;
    
    private LinearLayout layoutWoman;
    
    private ImageView imageMan;
    
    private ImageView imageWoman;
    
    private LinearLayout mLayoutArea;
    
    private TextView mLocationTextView;
    
    /**
     * Created in initData and sent to the next page as the parcelable "hostModel"; location picks,
     * city checks and collectSelections all write into it.
     */
    private HostModel hostModel;
    
    /**
     * Serves as both the request code for the next page and the result code passed back along the
     * chain; its value 1 differs from Activity.RESULT_OK (-1), which location results are tested
     * against.
     */
    private int resultOk = 1;
	
	private String mGender;
	
	private String hostCountry;
	
	private String service;
	
	private String hostCity;
	
	private String userLocation;
	
	private String gender;
	
	private String guestCount;
	
	private String propertyName;
	
	private String address;
	
	private String phone;
	
	private String message;
	
	private String hostFavourites;
	
	private String hostTypes;
	
	private String hostAccommodation;
	
	private String hostId;
	
	/**
	 * Request code that marks results from the location picker in onActivityResult.
	 */
	private final int mRequestLocation = 0x02;
	
	private ArrayList<HostingInfoBean.HostingProfile> hostingProfiles;
	
	private HostingInfoBean.HostingProfile hostingProfile;
	
	private ImageView mBackView;
	
	private ArrayList<com.zenvitor.android.bean.HostingInfoBean.GalleryUrl> gallery;
	
	private DialogContainer mDialogContainer;
	
	/**
	 * Last status parsed from a city check, -1 until the first response.
	 */
	private int cityStatus = -1;
	
	/**
	 * True when the last city check returned a status above zero.
	 */
	private boolean isLocationResolved;
	
	/**
	 * Equals Activity.RESULT_CANCELED (0).
	 */
	private final int resultCancel = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hosting_second);
		hostId = getIntent().getStringExtra("host_id");
		
		bindViews();
		bindListeners();
		// bindViews must run before bindListeners and initData, since both use the view fields it
		// sets.
		initData();
		// Level.SLEEP_EDIT is the marker that saveEditState writes as "1"; when it is present, the
		// saved services and sex are applied to the images here. The profile request started in
		// initData is asynchronous, and its response later applies the server's values to the same
		// images.
		String bundleInfo = UiHelper.loadPreferenceIn(this, Level.HOST_EDIT, Level.SLEEP_EDIT);
		if (bundleInfo != null && !"".equals(bundleInfo)) {
			restoreEditState(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs a view event on every resume, including returns from later pages.
		AnalyticsTracker.logEvent("Edit Host Page 2");
	}

	private void bindViews() {
		mButtom = (TextView) findViewById(R.id.tv_bottom);
		mLayoutArea = (LinearLayout) findViewById(R.id.ll_area);
		// Notice views are declared near checkCityState, which shows or hides them.
		noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		mBackView = (ImageView) findViewById(R.id.iv_controler_back);	
		mServiceLayout2 = (LinearLayout) findViewById(R.id.ll_num2_host_offer);
		mServiceLayout3 = (LinearLayout) findViewById(R.id.ll_num3_host_offer);
		mServiceLayout4 = (LinearLayout) findViewById(R.id.ll_num4_host_offer);
		mServiceLayout5 = (LinearLayout) findViewById(R.id.ll_num5_host_offer);
		mCheckService2 = (ImageView) findViewById(R.id.iv_check2_host_offer);
		mCheckService3 = (ImageView) findViewById(R.id.iv_check3_host_offer);
		mCheckService4 = (ImageView) findViewById(R.id.iv_check4_host_offer);
		mCheckService5 = (ImageView) findViewById(R.id.iv_check5_host_offer);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mHostNameTextView = (TextView) findViewById(R.id.host);
	    layoutMan = (LinearLayout) findViewById(R.id.lt_man);
        imageMan = (ImageView) findViewById(R.id.iv_man);
        layoutWoman = (LinearLayout) findViewById(R.id.lt_woman);
        imageWoman = (ImageView) findViewById(R.id.iv_woman);
        
        mLocationTextView = (TextView) findViewById(R.id.tv_location);

	}
	
	private void initData() {
		Intent mIntent = getIntent();
		hostId = mIntent.getStringExtra("host_id");
		mTitle.setText(ProgramHelper.getString(R.string.manage_edit_hosting_details));
		Bundle mExtra = mIntent.getExtras();

		// The model has to exist before loadHostProfile, because its callback and later location
		// picks write into it.
		hostModel = new HostModel();
		loadHostProfile();

	}

	/**
	 * The bottom button is left out here; loadHostProfile attaches it once a profile arrives.
	 */
	private void bindListeners() {
		layoutMan.setOnClickListener(this);
		layoutWoman.setOnClickListener(this);	
	    mBackView.setOnClickListener(this);
		mServiceLayout2.setOnClickListener(this);
		mServiceLayout3.setOnClickListener(this);
		mServiceLayout4.setOnClickListener(this);
		mServiceLayout5.setOnClickListener(this);
		mLayoutArea.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_bottom:{
			// At least one of the four services must be selected before the user can advance.
			if(!mCheckService2.isSelected() && !mCheckService3.isSelected() && !mCheckService4.isSelected() 
					&& !mCheckService5.isSelected()){
				Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
			}else{
				// Service 2 decides the route: when it is selected the next page is
				// ActivityEditHostingThird, otherwise ActivityEditHostingForth. Both paths encode,
				// save the draft and forward the same extras.
				if(mCheckService2.isSelected()){
					collectSelections();
					saveEditState(ActivityEditHostingSecond.this);
					Bundle mSecondTravelersBundle = new Bundle();//存储要传递的数据
					Intent mIntent = new Intent();
					mSecondTravelersBundle.putParcelable("hostModel", hostModel);
					mIntent.putExtras(mSecondTravelersBundle);
					mIntent.setClass(ActivityEditHostingSecond.this, ActivityEditHostingThird.class);
					// putHostExtras merges its bundle into the existing extras, so "hostModel"
					// stays alongside the profile fields.
					putHostExtras(mIntent);
					startActivityForResult(mIntent, resultOk);
				}else{
					collectSelections();
					saveEditState(ActivityEditHostingSecond.this);
					Bundle mSecondTravelersBundle = new Bundle();//存储要传递的数据
					Intent mIntent = new Intent();
					mSecondTravelersBundle.putParcelable("hostModel", hostModel);
					mIntent.putExtras(mSecondTravelersBundle);
					putHostExtras(mIntent);
					mIntent.setClass(ActivityEditHostingSecond.this, ActivityEditHostingForth.class);
					startActivityForResult(mIntent, resultOk);
				}				
			}
			break;
		}
		case R.id.ll_area:{
			// The picked place comes back through onActivityResult under mRequestLocation.
			Intent intent = new Intent(ActivityEditHostingSecond.this, ActivityGetLocation.class);
            startActivityForResult(intent, mRequestLocation);
			break;
		}
		// The man and woman toggles are independent, so both, one or neither can be selected when
		// encodeSelection reads them.
		case R.id.lt_man:
			if (imageMan.isSelected()) {
				imageMan.setSelected(false);
			} else {
				imageMan.setSelected(true);
			}
			break;
		case R.id.lt_woman:
			if (imageWoman.isSelected()) {
				imageWoman.setSelected(false);
			} else {
				imageWoman.setSelected(true);
			}
			break;
		case R.id.iv_controler_back:{
			showExitConfirm();
			break;
		}
		// Selecting service 2 also empties the model's share, gallery, sleep and allow values;
		// deselecting it leaves them as they are.
		case R.id.ll_num2_host_offer:{
			if (mCheckService2.isSelected()) {
				mCheckService2.setSelected(false);
			} else {
				mCheckService2.setSelected(true);
				clearOptionalFields(true);
			}			
			break;
		}
		case R.id.ll_num3_host_offer:{
			if (mCheckService3.isSelected()) {
				mCheckService3.setSelected(false);
			} else {
				mCheckService3.setSelected(true);
			}
			break;
		}
		case R.id.ll_num4_host_offer:{
			if (mCheckService4.isSelected()) {
				mCheckService4.setSelected(false);
			} else {
				mCheckService4.setSelected(true);
			}
			break;
		}
		case R.id.ll_num5_host_offer:{
			if (mCheckService5.isSelected()) {
				mCheckService5.setSelected(false);
			} else {
				mCheckService5.setSelected(true);
			}
			break;
		}
		// Keeps the current selections as a draft before closing with resultCancel.
		case R.id.tv_bottom_left:{
			saveEditState(this);
			setResult(resultCancel);
			finish();
			break;
		}
		default:
			break;
		}
	}			

	@Override
	public void onBackPressed() {
		// System back closes with resultCancel, with no confirmation dialog and no draft save,
		// unlike the on-screen back arrow.
		setResult(resultCancel);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The next page finished with resultOk, so this page passes the same result back and
		// closes too; resultCancel from it keeps this page open.
		if(requestCode == resultOk && resultCode == resultOk){
			setResult(resultOk);
			finish();
		}else if(requestCode == resultOk && resultCode == resultCancel){
			
		}else if (requestCode == mRequestLocation && resultCode == RESULT_OK && data != null) {

			Bundle mExtras = data.getExtras();

			// A pick is applied only when its type is 0 or above and its address is non-empty. The
			// address becomes the model's country. Higher types fill deeper levels: 1 sets the
			// province, 2 adds the city, 3 adds the district.
			ActivityGetLocationData mLocationData = mExtras.getParcelable("location");
			if (mLocationData != null) {
				int mType = mLocationData.getType();
				if (mType >= 0 && mLocationData.getAddress() != null && !"".equals(mLocationData.getAddress())) {
					String strCountry = mLocationData.getAddress();
					hostModel.setCountry(strCountry);
					if (mType == 0) {
						DisplayFormatter.setLocationPairText(mLocationData.getAddressLine(), "",
								"", "", mLocationData.getCity(), "", "", "", mLocationTextView);
						hostModel.setProvince("");
						hostModel.setCity("");
						hostModel.setDist("");
						hostModel.setAreaId(mLocationData.getSource());
						// Each type clears the levels it lacks before the server check. Example: a
						// type 1 pick with region "R" sets province "R", empties city and
						// district, and checks country, "R", "", "".
						checkCityState(strCountry, "", "", "", mLocationData.getSource());
					}
					else if (mType == 1) {
						String cname = mLocationData.getCountry();
						String strProvince = mLocationData.getRegion();
						DisplayFormatter.setLocationPairText(mLocationData.getAddressLine(), mLocationData.getRegion(), "", "", mLocationData.getCity(), mLocationData.getCountry(), "", "", mLocationTextView);
						hostModel.setProvince(strProvince);
						hostModel.setCity("");
						hostModel.setDist("");
						hostModel.setAreaId(mLocationData.getSource());
						checkCityState(strCountry, strProvince, "", "", mLocationData.getSource());
						
					}
					else if (mType == 2) {
						// In this branch the model's city and the checked city both take
						// getCountryCode(), while getPostalCode() is only used for display.
						String strCountry1 = mLocationData.getCountry();
						String strProvince = mLocationData.getRegion(); 
						String strCity = mLocationData.getPostalCode();
						String strCounty = mLocationData.getCountryCode();
						hostModel.setAreaId(mLocationData.getSource());
						DisplayFormatter.setLocationPairText(mLocationData.getAddressLine(), mLocationData.getRegion(), mLocationData.getCountryCode(), "", mLocationData.getCity(), mLocationData.getCountry(), mLocationData.getPostalCode(), "", mLocationTextView);
						hostModel.setProvince(strProvince);
						hostModel.setCity(strCounty);
						hostModel.setDist("");
						checkCityState(strCountry, strProvince, strCounty, "", mLocationData.getSource());
						
					}
					else if (mType == 3) {
						DisplayFormatter.setLocationPairText(mLocationData.getAddressLine(), mLocationData.getRegion(), mLocationData.getCountryCode(), mLocationData.getDistrict(), mLocationData.getCity(), mLocationData.getCountry(), mLocationData.getPostalCode(), mLocationData.getFormattedAddress(), mLocationTextView);

						hostModel.setProvince(mLocationData.getRegion());
						hostModel.setCity(mLocationData.getCountryCode());
						hostModel.setDist(mLocationData.getDistrict());
						hostModel.setAreaId(mLocationData.getSource());
						checkCityState(strCountry, mLocationData.getRegion(), mLocationData.getCountryCode(), mLocationData.getDistrict(), mLocationData.getSource());
								
					}
				}
			}

		}
	}

	private LinearLayout noticeLayout;
	private TextView noticeText;
	/**
	 * Posts a CheckProfileCity request with signature, auth token, user id, the four location
	 * levels, area id and the fixed flag "host" and mark "add". The response decides whether the
	 * bottom button stays usable.
	 */
	public void checkCityState(String country, String province, String city, String county, String areaId){
		
		
		String mSignature = DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("BundleID", My.Application.getBundleId());
		// The session parameter is added only when a non-empty session id exists.
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			mRequestParams.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(mRequestParams);
		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).addParam("signature", mSignature).addParam("action", "CheckProfileCity")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile())).addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("country", country).addParam("province", province).addParam("city", city).addParam("county", county).addParam("AreaId", areaId).addParam("flag", "host").addParam("mark", "add").execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {

		@Override
		public void onResponse(boolean success, CheckCityStateBean obj, Request request, Response response) {
			// A null or unsuccessful response only shows a network error toast, leaving
			// cityStatus, the button and the notice unchanged.
			if (response != null) {
				if(!response.isSuccessful()){
					Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}else{
					if(obj != null && obj.status != null){
						// Integer.parseInt throws on a status that is not a number, and that
						// exception is raised inside this callback.
						cityStatus = Integer.parseInt(obj.status);
						// A status above zero removes the bottom button's listener and shows the
						// notice. Zero or below restores the listener, hides the notice and writes
						// the checked levels into the model.
						if(cityStatus > 0){
							mButtom.setOnClickListener(null);
							isLocationResolved = true;
						}else {
							isLocationResolved = false;
							mButtom.setOnClickListener(ActivityEditHostingSecond.this);
						}
						if(isLocationResolved){
							noticeLayout.setVisibility(View.VISIBLE);
							
							// The notice names the deepest non-empty level plus the country.
							// Example: empty city, province "P" and a country whose directory name
							// is "N" gives "P (N)"; when the directory has no entry, the raw
							// country string stands in for "N".
							CountryEntry c = getProfile().getCountryDirectory().getLanguageItem(country);
							String cName = c != null ? c.getName() : country;
							if(city != null && !"".equals(city)){
								noticeText.setText(city + " (" + cName + ")");
							}else if(province != null && !"".equals(province)){
								noticeText.setText(province + " (" + cName + ")");
							}else{
								noticeText.setText(cName);								
							}
						}else{
							noticeLayout.setVisibility(View.GONE);
							hostModel.setCountry(country);
							hostModel.setProvince(province);
							hostModel.setCity(city);
							hostModel.setDist(county);
						}
					} 
				}
			}else{
				Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		}
	});	
		
	}
	
	/**
	 * Uses the same request pattern as checkCityState, with action HosterProfileInfo and the
	 * profile id.
	 */
	private void loadHostProfile() {
		String mSignature = DisplayFormatter.buildSignature(getProfile(), "HosterProfileInfo");
		RequestParams mRequestParams = new RequestParams();
		mRequestParams.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			mRequestParams.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(mRequestParams);
		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this).addParam("signature", mSignature).addParam("action", "HosterProfileInfo")
		.addParam("AuthToken", DisplayFormatter.getAccountName(getProfile())).addParam("UserId", DisplayFormatter.getUserId(getProfile()))
		.addParam("HostProfileId", String.valueOf(hostId)).execute(new JsonCallback<HostingInfoBean>(HostingInfoBean.class) {

			@Override
			public void onResponse(boolean success, HostingInfoBean obj, Request request, Response response) {
				if (response != null) {
					// A missing or empty list shows a network error and never attaches the bottom
					// button, so the page cannot advance. A null response does nothing.
					if (obj == null || obj.list == null || obj.list.size() <= 0) {
						if (mDialogContainer != null) {
							mDialogContainer.dismiss();
						}
						Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					} else {
						hostingProfiles = obj.list;

						// Only the first entry of the list is used.
						fillProfile(hostingProfiles);
						
						mButtom.setOnClickListener(ActivityEditHostingSecond.this);

						if (mDialogContainer != null) {
							mDialogContainer.dismiss();
						}
					}
				}

			}
		});
	}
	
	/**
	 * Copies the first profile's fields into the strings that putHostExtras forwards, then applies
	 * its location, gender and services to the screen and model.
	 */
	private void fillProfile(ArrayList<HostingInfoBean.HostingProfile> list){
		service = list.get(0).service;
		hostCountry = list.get(0).host_country;
		hostCity = list.get(0).host_city;
		userLocation = list.get(0).user_location;
		gender = list.get(0).gender;
		guestCount = list.get(0).guest_count;
		propertyName = list.get(0).property_name;
		address = list.get(0).address;
		phone= list.get(0).phone;
		message = list.get(0).message;
		hostFavourites = list.get(0).host_favourates;
		hostTypes = list.get(0).host_types;
		hostAccommodation= list.get(0).host_accommodation;
		
		// Location text and model location are set only when the country is non-empty and found in
		// the country directory; otherwise the text view keeps its layout value. Example: city "C"
		// with directory name "N" shows "C/N".
		if (hostCountry != null && !"".equals(hostCountry)) {
			CountryEntry c = getProfile().getCountryDirectory().getLanguageItem(hostCountry);
			if (c != null) {
				if(hostCity != null && !"".equals(hostCity)){
					mLocationTextView.setText(hostCity + "/" + c.getName());
					hostModel.setCity(hostCity);
				}else{
					mLocationTextView.setText(c.getName());
					// The model's city is set here even when the server value is empty or null.
					hostModel.setCity(hostCity);
				}
				
				if(list.get(0).host_province != null && !"".equals(list.get(0).host_province)){
					hostModel.setProvince(list.get(0).host_province );
				}
				hostModel.setCountry(hostCountry);
			}
		}
		
		hostingProfile = list.get(0);
		gallery = hostingProfile.gallery;

		// These calls replace any draft selections restored in onCreate once the response arrives.
		UiHelper.applySelection(hostingProfile.gender, imageMan, imageWoman);
		UiHelper.applyBitmaskToImages(hostingProfile.service, mCheckService2, mCheckService3, mCheckService4, mCheckService5);
		
	}
	
	/**
	 * Forwards the loaded profile, its gallery and each raw field under the server's field names,
	 * so the next page receives the values as loaded.
	 */
	private void putHostExtras(Intent mIntent){
		Bundle mExtras = new Bundle();
		mExtras.putParcelable("mHostingProfile", hostingProfile);
		mIntent.putExtras(mExtras);
		mIntent.putParcelableArrayListExtra("gallery", gallery);
		mIntent.putExtra("service", service);
		mIntent.putExtra("host_country", hostCountry);
		mIntent.putExtra("host_city", hostCity);
		mIntent.putExtra("user_location", userLocation);
		mIntent.putExtra("gender", gender);
		mIntent.putExtra("guest_count", guestCount);
		mIntent.putExtra("property_name", propertyName);
		mIntent.putExtra("address", address);
		mIntent.putExtra("phone", phone);
		mIntent.putExtra("message", message);
		mIntent.putExtra("host_favourates", hostFavourites);
		mIntent.putExtra("host_types", hostTypes);
		mIntent.putExtra("host_accommodation", hostAccommodation);
		mIntent.putExtra("host_id", hostId);
	}
	
    /**
     * Asks before leaving through the on-screen back arrow.
     */
    private void showExitConfirm() {
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEditHostingSecond.this);
                
        builder.setTitle(ProgramHelper.getString(R.string.prompt_message));

        builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
        
        builder.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming erases the whole EditHost group, marker included, so no draft is
                // restored next time, and the page closes with resultOk.
                UiHelper.clearPreferencesIn(ActivityEditHostingSecond.this, Level.HOST_EDIT);
                dialog.dismiss();
                setResult(resultOk);
                finish();
            }
        });

        builder.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining only closes the dialog and keeps the page open.
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Must run before the model is parceled, because the model's service and sex values come only
     * from here.
     */
    public void collectSelections() {
    	String encodeFlag = UiHelper.encodeFlags(mCheckService2, mCheckService3, mCheckService4, mCheckService5);
		String encodeSex = UiHelper.encodeSelection(imageMan, imageWoman);
    	   	
        hostModel.setService(encodeFlag);
        hostModel.setSex(encodeSex);
    }
    
    /**
     * Preference keys inside the EditHost group: SLEEP_EDIT holds the encoded services and
     * SHARE_EDIT the encoded sex.
     */
    private static final class Field {
    	private static final String SLEEP_EDIT = "service";
    	private static final String SHARE_EDIT = "sex";
    }
    
    /**
     * HOST_EDIT names the preference group, and SLEEP_EDIT names the draft marker key that
     * onCreate checks.
     */
    private static final class Level {
    	private static final String SLEEP_EDIT = "second";
    	private static final String HOST_EDIT = "EditHost";
    }
    
    /**
     * Writes the marker "1" and the two encoded strings, the same encoding collectSelections puts
     * into the model.
     */
    private void saveEditState(Context context) {
    	
    	String mHostDetails = "1";

    	String encodeFlag = UiHelper.encodeFlags(mCheckService2, mCheckService3, mCheckService4, mCheckService5);
		String encodeSex = UiHelper.encodeSelection(imageMan, imageWoman);
    	
        
        UiHelper.savePreferenceIn(context, Level.HOST_EDIT, mHostDetails, Level.SLEEP_EDIT);
        UiHelper.savePreferenceIn(context, Level.HOST_EDIT, encodeFlag, Field.SLEEP_EDIT);
    	UiHelper.savePreferenceIn(context, Level.HOST_EDIT, encodeSex, Field.SHARE_EDIT);
    }
    
    /**
     * Only the images change here; the model picks up the restored values when collectSelections
     * runs on submit.
     */
    private void restoreEditState(Context context) {
    	
    	String encodeFlag = UiHelper.loadPreferenceIn(context, Level.HOST_EDIT, Field.SLEEP_EDIT);
		String encodeSex = UiHelper.loadPreferenceIn(context, Level.HOST_EDIT, Field.SHARE_EDIT);
    	   	    	   	
    	UiHelper.applyBitmaskToImages(encodeFlag, mCheckService2, mCheckService3, mCheckService4, mCheckService5);
    	UiHelper.applySelection(encodeSex, imageMan, imageWoman);
    }
    
	/**
	 * Clears only when the flag is true; a null Boolean would throw when unboxed in the test.
	 */
	private void clearOptionalFields(Boolean is) {
		if(is){
			hostModel.setShare("");
			hostModel.setGallery("");
			hostModel.setSleep("");
			hostModel.setAllow("");
		}		
	}

}
