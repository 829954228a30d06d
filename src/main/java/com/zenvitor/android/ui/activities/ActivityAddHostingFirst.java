/*
 * Runs the first step of adding a hosting. The user picks a location, the activity asks the server
 * whether that place already has a hosting, and it blocks the next step while one exists. The
 * location comes back from ActivityGetLocation in onActivityResult. There its type decides how
 * many of country, province, city and district are copied into hostModel and sent to
 * checkCityState. The asynchronous CheckProfileCity response sets hostStatus and hasHosting, which
 * the bottom button reads before starting ActivityAddHostingSecond with hostModel. A result code
 * equal to hostingRequestCode closes this screen with that same code, whether it comes from the
 * next step or from the confirm dialog.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityAddHostingFirst extends HPActivityBase implements View.OnClickListener {
	private LinearLayout areaLayout, noticeLayout;
	private TextView bottomButton, locationText, editLocationText, noticeText;
	private int versionCode;// 应用的版本code
	private ImageView deleteIcon;

	private boolean hasHosting;
	/**
	 * Stays at -1 until a CheckProfileCity response arrives; any value above 0 means the checked
	 * place already has a hosting.
	 */
	private int hostStatus = -1;
	/**
	 * Serves as the request code for ActivityAddHostingSecond and also as the result code that
	 * closes this screen.
	 */
	private int hostingRequestCode = 1;
	private HostModel hostModel;
	/**
	 * Request code for the location picker; its result is handled by resultCode alone, not by this
	 * value.
	 */
	private final int noneValue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hosting_first);
		UiHelper.clearPreferencesIn(ActivityAddHostingFirst.this, "addHost");
		// Must come before the visibility calls below, because this is where locationText and the
		// other view fields are assigned.
		redirectToSplashIfNeeded();
		hostModel = new HostModel();
		locationText.setVisibility(View.VISIBLE);
		editLocationText.setVisibility(View.VISIBLE);

		// Makes this activity the click listener for the delete icon, the area row and the bottom
		// button.
		initFacebook();
	}

	/**
	 * Only looks up and stores the layout's views.
	 */
	private void redirectToSplashIfNeeded() {
		noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		deleteIcon = (ImageView) findViewById(R.id.iv_add_dele);
		bottomButton = (TextView) findViewById(R.id.tv_bottom);
		areaLayout = (LinearLayout) findViewById(R.id.ll_area);
		locationText = (TextView) findViewById(R.id.tv_location);
		editLocationText = (TextView) findViewById(R.id.edit_location);
	}

	private void initFacebook() {
		deleteIcon.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restored from the last CheckProfileCity status on every resume, so the next button
		// stays blocked while an existing hosting is shown.
		hasHosting = hostStatus > 0;
		AnalyticsTracker.logEvent("Add Host");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bottom:
			if (hasHosting) {
				Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.already_created_host), Toast.LENGTH_SHORT).show();
			} else {
				// A label that still equals the country_to_city text after trimming counts as no
				// location chosen, so the user gets a notice instead of the next step.
				if (locationText.getText() != null && !ProgramHelper.getString(R.string.country_to_city).equals(locationText.getText().toString().trim())) {
					Intent intent = new Intent();
					intent.setClass(this, ActivityAddHostingSecond.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("hostModel", hostModel);
					intent.putExtras(bundle);
					startActivityForResult(intent, hostingRequestCode);
				} else {
					Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.add_hosting_notice), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.iv_add_dele:
			// Opens a confirmation dialog; confirming closes this screen with hostingRequestCode.
			getServerClient();
			break;
		case R.id.ll_area:
			Intent intent = new Intent(ActivityAddHostingFirst.this, ActivityGetLocation.class);
			startActivityForResult(intent, noneValue);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Branches on resultCode only, so any RESULT_OK reaching this activity is read as a picker
		// result and must carry a "location" extra.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = intent.getExtras();
			ActivityGetLocationData model = bundle.getParcelable("location");
			if(model != null) {
				// The type selects the depth: 0 is the country only, 1 adds the province, 2 the
				// city and 3 the district. Negative values change nothing, and values above 3 only
				// set the country.
				int level = model.getType();
				if(level >= 0) {
					// A missing or empty address skips the whole update, leaving hostModel and the
					// label as they were.
					if(model.getAddress() != null && !"".equals(model.getAddress())) {//国家
						String add = model.getAddress();
						hostModel.setCountry(add);
						if(level == 0){
							DisplayFormatter.setLocationPairText(model.getAddressLine(), "", "", ""
									, model.getCity(), "", "", "", locationText);
							// Deeper fields are reset to "" so that an earlier, more detailed
							// choice does not stay in hostModel.
							hostModel.setProvince("");
							hostModel.setCity("");
							hostModel.setDist("");
							hostModel.setAreaId(model.getSource());
							// Each branch ends by checking the chosen place with the server, and
							// the answer arrives later in the callback.
							checkCityState(add, "", "", "",model.getSource());
						}else if(level == 1) {
							model.getCountry();
							String pro = model.getRegion();
							DisplayFormatter.setLocationPairText(model.getAddressLine(), model.getRegion(), "", ""
									, model.getCity(), model.getCountry(), "", "", locationText);
							hostModel.setProvince(pro);
							hostModel.setCity("");
							hostModel.setDist("");
							hostModel.setAreaId(model.getSource());
							checkCityState(add, pro, "", "",model.getSource());
						} else if(level == 2) {
							model.getCountry();
							String pro = model.getRegion();
							model.getPostalCode();
							// At this level and at level 3 the city value comes from
							// getCountryCode(), and that value is shown, stored and sent to the
							// server.
							String city = model.getCountryCode();
							DisplayFormatter.setLocationPairText(model.getAddressLine(), model.getRegion(), model.getCountryCode(), ""
									, model.getCity(), model.getCountry(), model.getPostalCode(), "", locationText);
							hostModel.setProvince(pro);
							hostModel.setCity(city);
							hostModel.setDist("");
							hostModel.setAreaId(model.getSource());
							checkCityState(add, pro, city, "",model.getSource());
						} else if(level == 3) {
							DisplayFormatter.setLocationPairText(model.getAddressLine(), model.getRegion(), model.getCountryCode(), model.getDistrict()
									, model.getCity(), model.getCountry(), model.getPostalCode(), model.getFormattedAddress(), locationText);
							hostModel.setProvince(model.getRegion());
							hostModel.setCity(model.getCountryCode());
							hostModel.setDist(model.getDistrict());
							hostModel.setAreaId(model.getSource());
							checkCityState(add, model.getRegion(), model.getCountryCode(), model.getDistrict(),model.getSource());
						}
					}
				}
			}
			break;
		case RESULT_CANCELED:
			break;
		}

		// When the next step finishes with hostingRequestCode as its result, this screen closes
		// too and passes the same code up.
		if (requestCode == hostingRequestCode && resultCode == hostingRequestCode) {
			setResult(hostingRequestCode);
			finish();
		}
		else if(requestCode == hostingRequestCode && resultCode == RESULT_CANCELED && intent != null){
		}

	}
	
	@Override
	public void onBackPressed() {
		// Back always reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Sends a CheckProfileCity request for the given place, with "" for levels that were not
	 * chosen. The callback updates hostStatus, hasHosting and the notice view, and also
	 * hostModel's location fields when no hosting exists. areaId is only used while building the
	 * request, so unlike the others it need not be final for the callback.
	 */
	public void checkCityState(final String country,final String province,final String city,final String county,String areaId) {
		try {
			versionCode = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The signature is built from the profile and the action name, the same name sent below as
		// "action".
		String signature = DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");

		RequestParams requestParams = new RequestParams();
		requestParams.put("BundleID", My.Application.a());
		// The session parameter is added only when a non-empty session id exists.
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			requestParams.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(requestParams);
		UploadRequest r = HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(this)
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
				.addParam("mark", "add");
		r.execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
			@Override
			public void onResponse(boolean isFromCache, CheckCityStateBean result, Request request, Response response) {
				if (response != null) {
					// A missing response and an unsuccessful one both show the same network error
					// toast, and hostStatus keeps its earlier value.
					if(response.isSuccessful()) {
						if (result != null) {
							if (result.status != null) {
								// The status string must be numeric for parseInt; for example "1"
								// sets hasHosting true and "0" sets it false.
								hostStatus = Integer.parseInt(result.status);
								if (hostStatus > 0) {
									hasHosting = true;
								} else {
									hasHosting = false;
								}
								bottomButton.setOnClickListener(ActivityAddHostingFirst.this);
								if (hasHosting) {
									noticeLayout.setVisibility(View.VISIBLE);
									// The country string sent to the server is also the key for
									// the cached country name. The notice shows the most specific
									// level given: "city (name)", otherwise "province (name)",
									// otherwise the name alone.
									CountryEntry countryEntry = getProfile().getCacheHelper().getLanguageItem(country);
									if (city != null && !"".equals(city)) {
										noticeText.setText(city + " (" + countryEntry.getName() + ")");
									}else
									if (province != null && !"".equals(province)) {
										noticeText.setText(province + " (" + countryEntry.getName() + ")");
									} else {
										noticeText.setText(countryEntry.getName());
									}
								} else {
									noticeLayout.setVisibility(View.GONE);
									// Stores the values that were just checked, which match what
									// onActivityResult already put into hostModel.
									hostModel.setCountry(country);
									hostModel.setProvince(province);
									hostModel.setCity(city);
									hostModel.setDist(county);
								}
							}
						}
					}else {
						Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Builds a confirmation dialog: OK closes this screen with hostingRequestCode as the result,
	 * and No only dismisses the dialog.
	 */
	private void getServerClient() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ProgramHelper.getString(R.string.prompt_message));
		builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		builder.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Uses the same result code that onActivityResult passes up when the next step
				// finishes.
				setResult(hostingRequestCode);
				finish();
			}
		});
		builder.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
