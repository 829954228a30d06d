/*
 * Loads one hosting profile from the server for the host id in the intent, shows its location, and
 * lets the user pick a new location before moving to the next edit screen. onCreate binds the
 * views, shows a progress dialog and sends the HosterProfileInfo request. The response callback
 * stores the profile list and fills the fields and hostModel. Picking an area opens a location
 * screen, whose result updates hostModel and starts a CheckProfileCity request; that request
 * either shows a notice or writes the picked location back into hostModel. The bottom button
 * passes the stored profile fields and hostModel to ActivityEditHostingSecond.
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
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityEditHostingFirst extends HPActivityBase implements
		View.OnClickListener {
	private LinearLayout areaLayout;
	private TextView locationText;
	private DialogContainer dialogContainer;
	private HostModel hostModel;
	/**
	 * Set only in the CheckProfileCity callback: true when the returned status parses to a number
	 * above zero. Within this class it is read only inside that same callback.
	 */
	boolean cityMatched = false;
	private LinearLayout noticeLayout;
	private TextView noticeText;
	private ImageView deleteButton;
	private TextView bottomButton;
	private TextView titleText;
	/**
	 * Used both as the request code for ActivityEditHostingSecond and as the result code this
	 * screen sets before finishing, so a returned result code of 1 makes this screen finish with
	 * the same code.
	 */
	private int hostRequestCode = 1;
	/**
	 * Copies of the first profile's fields, filled by applyProfiles and sent on as extras. All
	 * stay null until the profile loads, except hostId, which is read from the intent in onCreate.
	 */
	private String service, hostCountry, hostCity, userLocation, gender,
			guestCount, propertyName, address, phone, message, favourites,
			hostTypes, accommodation, hostId;
	/**
	 * Stays null until the profile request returns a non-empty list; the bottom-button check and
	 * putHostingExtras rely on that.
	 */
	private ArrayList<HostingInfoBean.HostingProfile> hostingProfiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hosting_first);
		UiHelper.clearPreferencesIn(this, "EditHost");
		// Read before the request below, which sends it as HostProfileId; String.valueOf turns a
		// missing extra into the text "null".
		hostId = getIntent().getStringExtra("host_id");
		// Created before the request starts because both response callbacks write into it.
		hostModel = new HostModel();
		// Binds the views. This must run before initFacebook, which registers listeners on them,
		// and before the request, whose callback writes to them.
		redirectToSplashIfNeeded();
		// Kept in a field so the response callbacks can dismiss it.
		dialogContainer = AppUtils.showProgressDialog(this);
		getServerClient();
		initFacebook();
	}

	/**
	 * Only looks up the views and sets the title text; it performs no redirect.
	 */
	private void redirectToSplashIfNeeded() {
		areaLayout = (LinearLayout) findViewById(R.id.ll_area);
		locationText = (TextView) findViewById(R.id.tv_location);
		noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		deleteButton = (ImageView) findViewById(R.id.iv_add_dele);
		bottomButton = (TextView) findViewById(R.id.tv_bottom);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(ProgramHelper.getString(R.string.edit_hosting_details));
	}

	/**
	 * Registers this activity as the click listener for the area row, the delete icon and the
	 * bottom button, all of which are handled in onClick.
	 */
	private void initFacebook() {
		areaLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Edit Host Start");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode only and never checks requestCode, so any screen returning
		// RESULT_OK with a location extra is treated as a location pick.
		switch (resultCode) {
		case RESULT_OK:
			// Hides the notice from an earlier city check so that the new check can show it again.
			noticeLayout.setVisibility(View.GONE);
			ActivityGetLocationData activityGetLocationData = data.getExtras()
					.getParcelable("location");
			if (activityGetLocationData != null) {
				int type = activityGetLocationData.getType();
				// type sets how many levels of the picked place are used: 0 keeps only the country
				// text, 1 adds the region, and 2 and 3 add more. A negative type or an empty
				// address leaves both the model and the text unchanged.
				if (type >= 0) {
					if (activityGetLocationData.getAddress() != null
							&& !"".equals(activityGetLocationData.getAddress())) {
						String address = activityGetLocationData.getAddress();
						// The picked location's address string is stored as the model's country
						// and later sent as the country parameter of checkCity.
						hostModel.setCountry(address);
						if (type == 0) {
							DisplayFormatter.setLocationPairText(
									activityGetLocationData.getAddressLine(),
									"", "", "",
									activityGetLocationData.getCity(), "", "",
									"", locationText);
							hostModel.setProvince("");
							hostModel.setCity("");
							hostModel.setDist("");
							hostModel.setAreaId(activityGetLocationData
									.getSource());
							// For type 0 the check is sent with empty province, city and county.
							checkCity(address, "", "", "",
									activityGetLocationData.getSource());
						} else if (type == 1) {
							String countryCode = activityGetLocationData
									.getCountry();
							String province = activityGetLocationData
									.getRegion();
							String city = "";
							String district = "";
							DisplayFormatter.setLocationPairText(
									activityGetLocationData.getAddressLine(),
									activityGetLocationData.getRegion(), "", "",
									activityGetLocationData.getCity(),
									activityGetLocationData.getCountry(), "",
									"", locationText);
							hostModel.setProvince(province);
							hostModel.setCity(city);
							hostModel.setDist(district);
							hostModel.setAreaId(activityGetLocationData
									.getSource());
							// city and district stay empty here, so the check and its notice use
							// the region as the finest level.
							checkCity(address, province, city, district,
									activityGetLocationData.getSource());
						} else if (type == 2) {
							String countryCode = activityGetLocationData
									.getCountry();
							String province = activityGetLocationData
									.getRegion();
							String city = activityGetLocationData
									.getPostalCode();
							// The value read into district comes from getCountryCode. It becomes
							// the model's city and is sent as the city parameter, while the
							// model's district is cleared.
							String district = activityGetLocationData
									.getCountryCode();
							hostModel.setAreaId(activityGetLocationData
									.getSource());
							DisplayFormatter.setLocationPairText(
									activityGetLocationData.getAddressLine(),
									activityGetLocationData.getRegion(),
									activityGetLocationData.getCountryCode(),
									"", activityGetLocationData.getCity(),
									activityGetLocationData.getCountry(),
									activityGetLocationData.getPostalCode(),
									"", locationText);
							hostModel.setProvince(province);
							hostModel.setCity(district);
							hostModel.setDist("");
							checkCity(address, province, district, "",
									activityGetLocationData.getSource());
						} else if (type == 3) {
							DisplayFormatter.setLocationPairText(
									activityGetLocationData.getAddressLine(),
									activityGetLocationData.getRegion(),
									activityGetLocationData.getCountryCode(),
									activityGetLocationData.getDistrict(),
									activityGetLocationData.getCity(),
									activityGetLocationData.getCountry(),
									activityGetLocationData.getPostalCode(),
									activityGetLocationData.getFormattedAddress(),
									locationText);
							// Type 3 fills every level: the region as province, getCountryCode as
							// city and getDistrict as district.
							hostModel.setProvince(activityGetLocationData.getRegion());
							hostModel.setCity(activityGetLocationData
									.getCountryCode());
							hostModel.setDist(activityGetLocationData.getDistrict());
							hostModel.setAreaId(activityGetLocationData
									.getSource());
							checkCity(address,
									activityGetLocationData.getRegion(),
									activityGetLocationData.getCountryCode(),
									activityGetLocationData.getDistrict(),
									activityGetLocationData.getSource());
						}
					}
				}
			}
			break;
		// A result code of 1, equal to hostRequestCode, from a started screen is passed up with
		// the same code, and this screen closes.
		case 1:
			setResult(hostRequestCode);
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bottom:
			// Continue is allowed only once the profile has loaded and a location other than the
			// country_to_city placeholder is shown.
			if (hostingProfiles != null && !hostingProfiles.isEmpty()
					&& locationText.getText() != null
					&& !ProgramHelper.getString(R.string.country_to_city)
							.equals(locationText.getText().toString().trim())
					&& !"".equals(locationText.getText())) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(ActivityEditHostingFirst.this,
						ActivityEditHostingSecond.class);
				putHostingExtras(intent);
				bundle.putParcelable("hostModel", hostModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, hostRequestCode);
			} else {
				Toast.makeText(getApplicationContext(),
						ProgramHelper.getString(R.string.add_hosting_notice),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_add_dele:
			showDeleteDialog();
			break;
		case R.id.ll_area:
			Intent intent = new Intent(ActivityEditHostingFirst.this,
					ActivityGetLocation.class);
			// Request code 0 is passed here, but onActivityResult ignores it.
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * Sends the HosterProfileInfo request for hostId. A session header is added only when a
	 * non-empty session id exists. Both headers are set on the shared client instance before the
	 * request is built, and checkCity does the same before its own request.
	 */
	private void getServerClient() {
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"HosterProfileInfo");
		RequestParams commonHeaders = new RequestParams();
		commonHeaders.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(ActivityEditHostingFirst.this) != null
				&& !"".equals(AppUtils
						.getSessionId(ActivityEditHostingFirst.this))) {
			commonHeaders.put("session",
					AppUtils.getSessionId(ActivityEditHostingFirst.this));
		}
		HttpClientManager.getInstance().addCommonHeaders(commonHeaders);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(ActivityEditHostingFirst.this)
				.params("signature", signature)
				.params("action", "HosterProfileInfo")
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("HostProfileId", String.valueOf(hostId))
				.execute(new JsonCallback<HostingInfoBean>(HostingInfoBean.class) {
					@Override
					public void onResponse(boolean isFromCache,
							HostingInfoBean bean, Request request,
							Response response) {
						// When response is null neither branch runs, so the progress dialog stays
						// up and no message appears.
						if (response != null) {
							if (bean != null && bean.list != null
									&& bean.list.size() > 0) {
								// Stored before applyProfiles so that the bottom button can later
								// forward the same list.
								hostingProfiles = bean.list;
								applyProfiles(hostingProfiles);
								if (dialogContainer != null) {
									dialogContainer.dismiss();
								}
							} else {
								if (dialogContainer != null) {
									dialogContainer.dismiss();
								}
								Toast.makeText(
										ActivityEditHostingFirst.this
												.getApplicationContext(),
										ProgramHelper.getString(R.string.network_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				});
	}

	/**
	 * Asks the server whether the picked location is accepted for this profile, sending flag
	 * "host", mark "edit" and the profile id. The callback dismisses the progress dialog only when
	 * a bean is parsed. A failed or null response shows network_error.
	 */
	public void checkCity(final String country, final String province,
			final String city, final String county, final String areaId) {
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"CheckProfileCity");
		RequestParams commonHeaders = new RequestParams();
		commonHeaders.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(ActivityEditHostingFirst.this) != null
				&& !"".equals(AppUtils
						.getSessionId(ActivityEditHostingFirst.this))) {
			commonHeaders.put("session",
					AppUtils.getSessionId(ActivityEditHostingFirst.this));
		}
		HttpClientManager.getInstance().addCommonHeaders(commonHeaders);
		HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(ActivityEditHostingFirst.this)
				.params("signature", signature)
				.params("action", "CheckProfileCity")
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("country", country).params("province", province)
				.params("city", city).params("county", county).params("AreaId", areaId)
				.params("flag", "host").params("mark", "edit")
				.params("profile_id", hostId)
				.execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
					@Override
					public void onResponse(boolean isFromCache,
							CheckCityStateBean bean, Request request,
							Response response) {
						if (response != null) {
							if (response.isSuccessful()) {
								if (bean != null) {
									String status = bean.status;
									// A status above zero counts as matched; zero or below counts
									// as not matched.
									if (Integer.parseInt(status) > 0) {
										cityMatched = true;
									} else {
										cityMatched = false;
									}
									// On a match the notice shows the finest non-empty level
									// followed by the country name in parentheses. For example, an
									// empty city, a province "P" and an entry named "C" give "P
									// (C)". hostModel keeps what onActivityResult wrote.
									if (cityMatched) {
										noticeLayout.setVisibility(View.VISIBLE);
										if (dialogContainer != null) {
											dialogContainer.dismiss();
										}
										// country here is the address text passed in, and it is
										// used as the key for the cached entry whose name is
										// shown.
										CountryEntry countryEntry = getProfile()
												.getCacheHelper()
												.getLanguageItem(country);
										if (city != null && !"".equals(city)) {
											noticeText.setText(city + " ("
													+ countryEntry.getName()
													+ ")");
										} else if (province != null
												&& !"".equals(province)) {
											noticeText.setText(province
													+ " ("
													+ countryEntry.getName()
													+ ")");
										} else {
											noticeText
													.setText(countryEntry.getName());
										}
									} else {
										// Without a match the checked values are written back into
										// hostModel, including areaId. These are the same values
										// onActivityResult already set for each type.
										hostModel.setCountry(country);
										hostModel.setProvince(province);
										hostModel.setCity(city);
										hostModel.setDist(county);
										hostModel.setAreaId(areaId);

										if (dialogContainer != null) {
											dialogContainer.dismiss();
										}
									}
								}
							} else {
								Toast.makeText(
										ActivityEditHostingFirst.this
												.getApplicationContext(),
										ProgramHelper.getString(R.string.network_error),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ActivityEditHostingFirst.this
									.getApplicationContext(),
									ProgramHelper.getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	/**
	 * Packs the copied profile fields, hostId, the first profile itself and its gallery list into
	 * the intent. hostingProfiles must be non-empty, which the bottom-button check ensures before
	 * this is called.
	 */
	private void putHostingExtras(Intent intent) {
		intent.putExtra("service", service);
		intent.putExtra("host_country", hostCountry);
		intent.putExtra("host_city", hostCity);
		intent.putExtra("user_location", userLocation);
		intent.putExtra("gender", gender);
		intent.putExtra("guest_count", guestCount);
		intent.putExtra("property_name", propertyName);
		intent.putExtra("address", address);
		intent.putExtra("phone", phone);
		intent.putExtra("message", message);

		intent.putExtra("host_favourates", favourites);
		intent.putExtra("host_types", hostTypes);
		intent.putExtra("host_accommodation", accommodation);
		intent.putExtra("host_id", hostId);
		Bundle bundle = new Bundle();
		bundle.putParcelable("mHostingProfile", hostingProfiles.get(0));
		intent.putParcelableArrayListExtra("gallery",
				hostingProfiles.get(0).gallery);
		intent.putExtras(bundle);
	}

	/**
	 * Copies the first profile's fields into this activity's fields, then shows its location. The
	 * label and hostModel change only when hostCountry is non-empty and the cache has an entry for
	 * it.
	 */
	private void applyProfiles(ArrayList<HostingInfoBean.HostingProfile> hostingProfiles) {
		service = hostingProfiles.get(0).service;
		hostCountry = hostingProfiles.get(0).host_country;
		hostCity = hostingProfiles.get(0).host_city;
		userLocation = hostingProfiles.get(0).user_location;
		gender = hostingProfiles.get(0).gender;
		guestCount = hostingProfiles.get(0).guest_count;
		propertyName = hostingProfiles.get(0).property_name;
		address = hostingProfiles.get(0).address;
		phone = hostingProfiles.get(0).phone;
		message = hostingProfiles.get(0).message;
		favourites = hostingProfiles.get(0).host_favourates;
		hostTypes = hostingProfiles.get(0).host_types;
		accommodation = hostingProfiles.get(0).host_accommodation;

		if (hostCountry != null && !"".equals(hostCountry)) {
			CountryEntry countryEntry = getProfile().getCacheHelper()
					.getLanguageItem(hostCountry);
			if (countryEntry != null) {
				if (hostCity != null && !"".equals(hostCity)) {
					// Shows "city/countryName", so host_city "X" with entry name "Y" gives "X/Y".
					// Without a city only the country name is shown, and the model's city receives
					// the empty or null value.
					locationText.setText(hostCity + "/" + countryEntry.getName());
					hostModel.setCity(hostCity);
				} else {
					locationText.setText(countryEntry.getName());
					hostModel.setCity(hostCity);
				}
				// The province is set only when it is non-empty; otherwise the model's province is
				// left as it was.
				if (hostingProfiles.get(0).host_province != null
						&& !"".equals(hostingProfiles.get(0).host_province)) {
					hostModel.setProvince(hostingProfiles.get(0).host_province);
				}
				hostModel.setCountry(hostCountry);
			}
		}
	}

	/**
	 * OK ends this screen with result code hostRequestCode (1), the same code onActivityResult
	 * passes up. No only closes the dialog. No request is sent here.
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ProgramHelper.getString(R.string.prompt_message));
		builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		builder.setPositiveButton(ProgramHelper.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						setResult(hostRequestCode);
						finish();
					}
				});
		builder.setNegativeButton(ProgramHelper.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
