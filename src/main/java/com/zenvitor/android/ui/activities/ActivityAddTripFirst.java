/*
 * Runs the first step of adding a trip. The user picks an area through a location picker, the
 * chosen levels fill a TravelModel, and checkCityState asks the server whether a trip for that
 * area already exists. A positive status sets alreadyExists, shows a notice naming the area and
 * stops the bottom button from going on. Otherwise the button sends the model to the next step
 * wrapped in a nested bundle. The "addTrip" preference store is wiped on each creation and again
 * when exit is confirmed.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.TravelModel;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.UserState;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityAddTripFirst extends HPActivityBase implements View.OnClickListener {

	private LinearLayout areaLayout,noticeLayout;
	private TextView locationText,bottomButton,noticeText;
	/**
	 * One request code serves both the location picker and the next step. onActivityResult tells
	 * them apart by result code: RESULT_OK means a picked area, and 1 means a finished flow.
	 */
	private int nextRequestCode=1;
	public TravelModel travelModel;
	private ImageView addDeleteIcon;
	private boolean alreadyExists;
	/**
	 * Defaults to 0, so onResume reads no block before the first response.
	 */
	private int cityStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_trip_first);
		bindViews();
		// Any earlier trip draft is dropped on each creation; nothing in this screen restores one.
		UiHelper.clearPreferencesIn(ActivityAddTripFirst.this, "addTrip");
		setListeners();
		travelModel=new TravelModel();
	}
	private void bindViews() {
		areaLayout=(LinearLayout) findViewById(R.id.ll_area);
		locationText=(TextView) findViewById(R.id.tv_location);
		noticeLayout=(LinearLayout) findViewById(R.id.ll_notice);
		noticeText=(TextView) findViewById(R.id.tv_notice);
		addDeleteIcon=(ImageView) findViewById(R.id.iv_add_dele);
		bottomButton=(TextView) findViewById(R.id.tv_bottom);
		TextView title=(TextView) findViewById(R.id.tv_title);
		title.setText(ProgramHelper.getString(R.string.add_trip_max));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Restored on every resume from the last checkCityState response, which decides whether
		// the next step is blocked.
		alreadyExists=cityStatus>0;
		AnalyticsTracker.logEvent("Add Travel");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code only, so any child returning RESULT_OK is read as a location
		// pick; its data must carry extras.
		switch (resultCode) {
		case RESULT_OK:
			Bundle b = data.getExtras();
			ActivityGetLocationData locationData = b.getParcelable("location");
			// The notice is hidden before each new pick, because the unblocked branch of the
			// response never hides it.
			noticeLayout.setVisibility(View.GONE);
			if (locationData != null) {
				// Levels 0 to 3 add the province, city and district in turn, and level 2 stores
				// getCountryCode as the city. A negative level or an empty address changes
				// nothing. A level above 3 sets only the country and sends no server check.
				int lev = locationData.getType();
				if (lev >= 0 && locationData.getAddress() != null&& !"".equals(locationData.getAddress())) {
					String country = locationData.getAddress();
					travelModel.setCountry(country);
					if (lev == 0) {
						String addressLine1 = locationData.getAddressLine();
						String addressLine2 = "";
						String addressLine3 = "";
						String addressLine4 = "";
						String city1 = locationData.getCity();
						String postCode = "";
						String city2 = "";
						String disc = "";
						DisplayFormatter.setLocationPairText(addressLine1, addressLine2, addressLine3, addressLine4, city1, postCode, city2, disc, locationText);
						travelModel.setProvince("");
						travelModel.setCity("");
						travelModel.setDist("");
						travelModel.setAreaId(locationData.getSource());
						checkCityState(country, "", "", "", locationData.getSource());
					} else if (lev == 1) {
						String country1 = locationData.getCountry();
						String province = locationData.getRegion();
						String addressLine1 = locationData.getAddressLine();
						String addressLine2 = locationData.getRegion();
						String addressLine3 = "";
						String addressLine4 = "";
						String city1 = locationData.getCity();
						String postCode = locationData.getCountry();
						String city2 = "";
						String disc = "";
						DisplayFormatter.setLocationPairText(addressLine1, addressLine2, addressLine3, addressLine4, city1, postCode, city2, disc, locationText);
						travelModel.setProvince(province);
						travelModel.setCity("");
						travelModel.setDist("");
						travelModel.setAreaId(locationData.getSource());
						checkCityState(country, province, "", "", locationData.getSource());
					} else if (lev == 2) {
						String country1 = locationData.getCountry();
						String province = locationData.getRegion();
						String postionCode = locationData.getPostalCode();
						String city = locationData.getCountryCode();
						String addressLine1 = locationData.getAddressLine();
						String addressLine2 = locationData.getRegion();
						String addressLine3 = locationData.getCountryCode();
						String addressLine4 = "";
						String city1 = locationData.getCity();
						String postCode = locationData.getCountry();
						String city2 = locationData.getPostalCode();
						String disc = "";
						DisplayFormatter.setLocationPairText(addressLine1, addressLine2, addressLine3, addressLine4, city1, postCode, city2, disc, locationText);
						travelModel.setProvince(province);
						travelModel.setCity(city);
						travelModel.setDist("");
						travelModel.setAreaId(locationData.getSource());
						checkCityState(country, province, city, "", locationData.getSource());
					} else if (lev == 3) {
						String addressLine1 = locationData.getAddressLine();
						String addressLine2 = locationData.getRegion();
						String addressLine3 = locationData.getCountryCode();
						String addressLine4 = locationData.getDistrict();
						String city1 = locationData.getCity();
						String postCode = locationData.getCountry();
						String city2 = locationData.getPostalCode();
						String formattedAddress = locationData.getFormattedAddress();
						DisplayFormatter.setLocationPairText(addressLine1, addressLine2, addressLine3, addressLine4, city1, postCode, city2, formattedAddress, locationText);
						travelModel.setProvince(locationData.getRegion());
						travelModel.setCity(locationData.getCountryCode());
						travelModel.setDist(locationData.getDistrict());
						travelModel.setAreaId(locationData.getSource());
						checkCityState(country, locationData.getRegion(), locationData.getCountryCode(), locationData.getDistrict(), locationData.getSource());
					}
				}
			}
			break;
		default:
			break;
		}
		// Runs after the switch: result 1 from the next step means the flow ended, so it is passed
		// up and this screen closes.
		if(requestCode==nextRequestCode&&resultCode==nextRequestCode)
		{
			setResult(nextRequestCode);
			finish();
		}else if(requestCode==nextRequestCode&&resultCode==RESULT_CANCELED&&data!=null){
		}
	}

	private void setListeners() {
		areaLayout.setOnClickListener(this);
		addDeleteIcon.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_area:
			startActivityForResult(new Intent(this,ActivityGetLocation.class), nextRequestCode);
			break;
		case R.id.tv_bottom:
			// A blocked area is checked first, then the placeholder check on the trimmed location
			// text.
			if(alreadyExists)
				Toast.makeText(ActivityAddTripFirst.this, ProgramHelper.getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
			else
			{
				if(locationText.getText()==null||ProgramHelper.getString(R.string.country_to_city).equals((locationText.getText().toString().trim())))
					Toast.makeText(ActivityAddTripFirst.this, ProgramHelper.getString(R.string.please_select_country), Toast.LENGTH_SHORT).show();
				else{
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					// The model goes inside a bundle stored under the extra "bundle", so the next
					// step must read it with getBundleExtra("bundle") rather than from the
					// top-level extras.
					bundle.putParcelable("travelModel", travelModel);
					intent.putExtra("bundle", bundle);
					intent.setClass(ActivityAddTripFirst.this, ActivityAddTripNewFirst.class);
					startActivityForResult(intent, nextRequestCode);
				}
			}
			break;
		case R.id.iv_add_dele:
			confirmExit();
			break;
		default:
			break;
		}
	}
	// Asks the server whether a trip entry already exists for the chosen area
	public void checkCityState(final String country,final String province,final String city,final String county,final String areaId)
	{
		// Sends the same request as the host screen's check apart from the flag "travel"; the
		// session goes in only when it is non-empty.
		String sign=DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(ActivityAddTripFirst.this) != null&& !"".equals(AppUtils.getSessionId(ActivityAddTripFirst.this)))
			params.put("session", AppUtils.getSessionId(ActivityAddTripFirst.this));
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
		.tag(this)
		.param("signature", sign, new boolean[0])
		.param("action", "CheckProfileCity", new boolean[0])
		.param("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
		.param("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
		.param("country", country, new boolean[0])
		.param("province", province, new boolean[0])
		.param("city", city, new boolean[0])
		.param("county", county, new boolean[0])
		.param("AreaId", areaId, new boolean[0])
		.param("flag", "travel", new boolean[0])
		.param("mark", "add", new boolean[0])
		.execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
				@Override
				public void onResponse(boolean isFromCache,CheckCityStateBean result, Request request,	Response response) {
					if(response!=null){
						if(response.isSuccessful()){
							if(result!=null&&result.status!=null){
								// A non-integer status throws from parseInt. Any positive value
								// blocks: "2" blocks, while "0" allows.
								cityStatus=Integer.parseInt(result.status);
								if(cityStatus>0){alreadyExists=true;}
								else{
										alreadyExists=false;
								}
								bottomButton.setOnClickListener(ActivityAddTripFirst.this);
								if(alreadyExists){
									noticeLayout.setVisibility(View.VISIBLE);
									CountryEntry ce = getProfile().getCacheHelper().getLanguageItem(country);
									// A missing cache entry or name leaves the notice visible with
									// its old text. Otherwise the most specific non-empty part
									// comes first, so province "Bavaria" with an empty city gives
									// "Bavaria (Germany)".
									if (ce != null && ce.getName() != null) {
										if (city != null && !"".equals(city))
											noticeText.setText(city	+ " ("	+ ce.getName() + ")");
										else if (province != null&& !"".equals(province))
											noticeText.setText(province	+ " (" + ce.getName() + ")");
										else
											noticeText.setText(ce.getName());	
									}
								}else{
									// When the area is not blocked, the model takes the checked
									// values again, matching what onActivityResult stored.
									travelModel.setCountry(country);
									travelModel.setProvince(province);
									travelModel.setCity(city);
									travelModel.setDist(county);
								}		
							}
						}else{
							// Non-success and null responses only show a network error;
							// alreadyExists keeps its previous value.
							Toast.makeText(ActivityAddTripFirst.this.getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						}	
				} else {
						Toast.makeText(ActivityAddTripFirst.this.getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}				
		});
	}
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ProgramHelper.getString(R.string.prompt_message));
			builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
			builder.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							UserState.ensureInstance();
							// Clears the "addTrip" store and returns 1, the code onActivityResult
							// here treats as a finished flow.
							UiHelper.clearPreferencesIn(ActivityAddTripFirst.this, "addTrip");
							setResult(nextRequestCode);
							finish();
						}
					});
			builder.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
			});
			builder.create().show();
	}

}
