/*
 * Edits the destination of an existing trip. On creation it clears the stored "trip" preferences,
 * shows a progress dialog and fetches the traveler profile for the travel id in the intent, then
 * fills the location label and a TravelModel from the first profile returned. A place picked in
 * ActivityGetLocation updates the label and model and sends a CheckProfileCity request, whose
 * status shows or hides a notice that a plan to that place already exists. The bottom button
 * passes the profile and model on to ActivityEditTripNewFirst. A result code of 1 from a started
 * activity, or confirming the delete dialog, closes this screen with that same code.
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
import com.zenvitor.android.bean.ManageTravelPlanBean;
import com.zenvitor.android.bean.TravelModel;
import com.zenvitor.android.bean.TravelProfileBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityEditTripFirst extends HPActivityBase implements View.OnClickListener {

	private TextView locationText, noticeText;
	private String travelId;
	private LinearLayout areaLayout, noticeLayout;
	private ImageView deleteButton;
	private TextView bottomButton;
	/**
	 * Set by the plan scans in onResume and from the CheckProfileCity status; checkCityState reads
	 * it right after setting it to choose between showing the notice and rewriting the model.
	 */
	private boolean hasMatchingPlan = false;
	private TravelProfileBean.TravelProfile travelProfile;
	private ArrayList<TravelProfileBean.TravelProfile> travelProfiles;
	private ManageTravelPlanBean.ManageTravelPlan travelPlan;
	private ArrayList<ManageTravelPlanBean.ManageTravelPlan> travelPlans;
	private DialogContainer dialogContainer;
	private TravelModel travelModel;
	/**
	 * Value 1 is both the result this screen returns to its caller and the result code from a
	 * started activity that makes this screen finish as well.
	 */
	private final int editResultCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_trip_first);
		{
			Intent it = getIntent();
			// Sent as TravelId in the profile request and as profile_id in checkCityState; it is
			// null when the extra is absent.
			travelId = it.getStringExtra("travel_id");
		}
		// The same preferences are cleared again when the user confirms the delete dialog.
		UiHelper.clearPreferencesIn(this, "trip");
		// Binds the view fields; it must run before initFacebook attaches listeners to them and
		// before onResume touches noticeLayout.
		redirectToSplashIfNeeded();
		// The model must exist before onResume, onActivityResult or the profile callback write
		// into it.
		travelModel = new TravelModel();
		// Dismissed in the profile callback.
		dialogContainer = AppUtils.showProgressDialog(this);
		// The request is asynchronous, so when onResume first runs right after onCreate,
		// travelProfile is still null.
		getServerClient();
		initFacebook();
	}

	private void redirectToSplashIfNeeded() {
		areaLayout = (LinearLayout) findViewById(R.id.ll_area);
		locationText = (TextView) findViewById(R.id.tv_location);
		noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
		noticeText = (TextView) findViewById(R.id.tv_notice);
		deleteButton = (ImageView) findViewById(R.id.iv_add_dele);
		bottomButton = (TextView) findViewById(R.id.tv_bottom);
	}

	private void initFacebook() {
		areaLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Edit Travel Start");
		Intent it = getIntent();
		// The tag chooses which extras are read: "province" uses the country alone, "city" adds a
		// province, and "cityfull" adds a province and a city. A missing, empty or other tag only
		// hides the notice.
		final String tag = it.getStringExtra("tag");
		// Hidden first so that the notice shows only when this pass finds a match.
		noticeLayout.setVisibility(View.GONE);
		if (tag != null && !"".equals(tag)) {
			String country = it.getStringExtra("country");
			// A country with no cached entry skips every branch and leaves the model untouched.
			final CountryEntry countryEntry = getProfile().getCacheHelper().getLanguageItem(country);
			if (countryEntry != null) {
				travelModel.setCountry(countryEntry.getShortName());
				if ("province".equals(tag)) {
					String countryName = countryEntry.getName();
					locationText.setText(countryName);
					travelModel.setCity("");
					travelModel.setProvince("");
					// The loop does not stop at a match, so with several matches the notice text
					// and travelPlan end up taken from the last one.
					if (travelPlans != null && travelPlans.size() > 0) {
						for (int i = 0; i < travelPlans.size(); i++) {
							travelPlan = travelPlans.get(i);
							if (countryEntry.getShortName().equals(travelPlan.going_to_country)) {
								noticeLayout.setVisibility(View.VISIBLE);
								noticeText.setText(countryName);
								hasMatchingPlan = true;
							}
						}
					}
				} else if ("city".equals(tag)) {
					String province = it.getStringExtra("province");
					String provinceEn = it.getStringExtra("province_en");
					// For province_en "Ontario" and a country name "Canada" the label reads
					// "Ontario /Canada".
					String text = provinceEn + " /" + countryEntry.getName();
					locationText.setText(text);
					// The model keeps the short name set above.
					travelModel.setCity("");
					travelModel.setProvince(provinceEn);
					if (travelPlans != null && travelPlans.size() > 0) {
						for (int i = 0; i < travelPlans.size(); i++) {
							travelPlan = travelPlans.get(i);
							// A match needs the country short name to equal going_to_country and
							// the province extra, not its English form, to equal going_to_city.
							if (countryEntry.getShortName().equals(travelPlan.going_to_country) && province.equals(travelPlan.going_to_city)) {
								noticeLayout.setVisibility(View.VISIBLE);
								String noticeTagString = travelPlan.going_to_city + "(" + countryEntry.getName() + ")";
								noticeText.setText(noticeTagString);
								hasMatchingPlan = true;
							}
						}
					}
				} else if ("cityfull".equals(tag)) {
					it.getStringExtra("province");
					String provinceEn = it.getStringExtra("province_en");
					String city = it.getStringExtra("city");
					String cityEn = it.getStringExtra("city_en");
					// For example "Toronto /Ontario /Canada", built from the English city and
					// province and the country name.
					String text = cityEn + " /" + provinceEn + " /" + countryEntry.getName();
					locationText.setText(text);
					travelModel.setCity(cityEn);
					travelModel.setProvince(provinceEn);
					if (travelPlans != null && travelPlans.size() > 0) {
						for (int i = 0; i < travelPlans.size(); i++) {
							travelPlan = travelPlans.get(i);
							// This branch compares the country's display name with
							// going_to_country and the city extra with going_to_city.
							if (countryEntry.getName().equals(travelPlan.going_to_country) && city.equals(travelPlan.going_to_city)) {
								noticeLayout.setVisibility(View.VISIBLE);
								String noticeTagString = travelPlan.going_to_city + "(" + countryEntry.getName() + ")";
								noticeText.setText(noticeTagString);
								hasMatchingPlan = true;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is switched on, so the request code of whichever activity returned
		// plays no part.
		switch (resultCode) {
		case RESULT_OK:
			String tag, country, province = "", city = "", dist = "", areaId = "";
			// On RESULT_OK the returning intent must carry extras holding a "location" parcelable.
			Bundle b = data.getExtras();
			ActivityGetLocationData location = (ActivityGetLocationData) b.getParcelable("location");
			noticeLayout.setVisibility(View.GONE);
			if (location != null) {
				int type = location.getType();
				// Only a non-negative type with a non-empty address is handled, and the address string
				// becomes both the model's country and the country sent to checkCityState.
				if (type >= 0 && location.getAddress() != null && !"".equals(location.getAddress())) {
					tag = location.getAddress();
					travelModel.setCountry(location.getAddress());
					// The type sets how much of the location is used. Type 0 shows only the
					// address line and city and sends an empty province, city and district. Type 1
					// adds the region as province. Type 2 also stores the country code as city and
					// shows the postal code. Type 3 adds the district and the formatted address.
					if (type == 0) {
						DisplayFormatter.setLocationPairText(location.getAddressLine(), "", "", "", location.getCity(), "", "", "", locationText);
						travelModel.setProvince(province);
						travelModel.setCity(city);
						travelModel.setDist(dist);
						travelModel.setAreaId(areaId);
						// For type 0 the model's area id stays empty, but the location source is
						// still sent to the server as AreaId.
						checkCityState(tag, province, city, dist, location.getSource());
					} else if (type == 1) {
						country = location.getCountry();
						province = location.getRegion();
						DisplayFormatter.setLocationPairText(location.getAddressLine(), location.getRegion(), "", "", location.getCity(), location.getCountry(), "", "",
								locationText);
						travelModel.setProvince(province);
						travelModel.setCity(city);
						travelModel.setDist(dist);
						travelModel.setAreaId(location.getSource());
						checkCityState(tag, province, city, dist, location.getSource());
					} else if (type == 2) {
						country = location.getCountry();
						province = location.getRegion();
						areaId = location.getPostalCode();
						// The country code is what gets stored in the model and sent to the server
						// as the city.
						city = location.getCountryCode();
						DisplayFormatter.setLocationPairText(location.getAddressLine(), location.getRegion(), location.getCountryCode(), "", location.getCity(),
								location.getCountry(), location.getPostalCode(), "", locationText);
						travelModel.setProvince(province);
						travelModel.setCity(city);
						travelModel.setDist(dist);
						travelModel.setAreaId(location.getSource());
						checkCityState(tag, province, city, dist, location.getSource());
					} else if (type == 3) {
						DisplayFormatter.setLocationPairText(location.getAddressLine(), location.getRegion(), location.getCountryCode(), location.getDistrict(),
								location.getCity(), location.getCountry(), location.getPostalCode(), location.getFormattedAddress(), locationText);
						province = location.getRegion();
						city = location.getCountryCode();
						dist = location.getDistrict();
						travelModel.setProvince(province);
						travelModel.setCity(city);
						travelModel.setDist(dist);
						travelModel.setAreaId(location.getSource());
						// These getters return the same values just placed in the province, city
						// and dist locals.
						checkCityState(tag, location.getRegion(), location.getCountryCode(), location.getDistrict(), location.getSource());
					}
				}
			}
			break;
		// Passes a result of 1 from ActivityEditTripNewFirst, or any other started activity, back
		// up the chain and closes this screen.
		case editResultCode:
			setResult(editResultCode);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.ll_area:
			it = new Intent(this, ActivityGetLocation.class);
			startActivityForResult(it, 0);
			break;
		case R.id.iv_add_dele:
			showDeleteDialog();
			break;
		case R.id.tv_bottom:
			// Moving on is blocked while the label is null, equals the placeholder text
			// country_to_city after trimming, or is empty.
			if (locationText.getText() == null || ProgramHelper.getString(R.string.country_to_city).equals(locationText.getText().toString().trim())
					|| "".equals(locationText.getText())) {
				Toast toast = Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.add_trip_notice), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			it = new Intent(this, ActivityEditTripNewFirst.class);
			Bundle bundle = new Bundle();
			// travelProfile is still null here if the profile request failed or returned an empty
			// list.
			bundle.putParcelable("mTravelProfile", travelProfile);
			bundle.putParcelable("travelModel", travelModel);
			it.putExtras(bundle);
			// Request code 1; onActivityResult reacts to the result code only.
			startActivityForResult(it, 1);
			break;
		default:
			break;
		}
	}

	// Loads the travel profile being edited from the server
	private void getServerClient() {
		String signature = DisplayFormatter.buildSignature(getProfile(), "TravelerProfileInfo");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		// The session is added only when it is neither null nor empty.
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		// The bundle id and session go through addCommonParams instead of the per-request builder
		// below.
		HttpClientManager.getInstance().addCommonParams(params);
		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
				.params("signature", signature)
				.params("action", "TravelerProfileInfo")
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("TravelId", travelId)
				.cacheMode(RequestMode.DEFAULT)
				.execute(new JsonCallback<TravelProfileBean>(TravelProfileBean.class) {
					@Override
					public void onEnd(boolean isSuccess, TravelProfileBean serverJson, Request request, Response response) {

						// Every exit from this callback dismisses the progress dialog. A transport
						// or HTTP failure also shows a toast, while a null body or list returns
						// without a message.
						if (response == null || !response.isSuccessful()) {
							if (dialogContainer != null)
								dialogContainer.dismiss();
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							return;
						}
						if (serverJson == null || serverJson.list == null) {
							if (dialogContainer != null)
								dialogContainer.dismiss();
							return;
						}
						travelProfiles = serverJson.list;
						if (dialogContainer != null)
							dialogContainer.dismiss();
						// Only the first profile is used; an empty list leaves the label and model
						// unchanged.
						if (travelProfiles.size() > 0) {
							travelProfile = travelProfiles.get(0);
							// The model takes the country even when the cache lookup fails, but
							// the label changes only when an entry is found.
							CountryEntry countryEntry = getProfile().getCacheHelper().getLanguageItem(travelProfile.going_to_country);
							travelModel.setCountry(travelProfile.going_to_country);
							if (countryEntry != null) {
								String text;
								if (travelProfile.going_to_city != null && !"".equals(travelProfile.going_to_city)) {
									// For example, a city "Paris" and a country name "France" give
									// "Paris /France".
									text = travelProfile.going_to_city + " /" + countryEntry.getName();
									locationText.setText(text);
									travelModel.setCity(travelProfile.going_to_city);
								} else {
									text = countryEntry.getName();
									locationText.setText(text);
									travelModel.setCity("");
								}
							}
						}
					}
				});
	}

	// Asks the server whether a travel plan to the chosen place already exists
	public void checkCityState(final String country, final String province, final String city, final String dist, final String areaId) {
		// Built the same way as in getServerClient, but for the CheckProfileCity action.
		String signature = DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonParams(params);

		HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
				.params("signature", signature)
				.params("action", "CheckProfileCity")
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("country", country)
				.params("province", province)
				.params("city", city)
				.params("AreaId", areaId)
				.params("flag", "travel")
				.params("mark", "edit")
				.params("profile_id", travelId)
				.execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {

					@Override
					public void onEnd(boolean isFromCache, CheckCityStateBean cityState, Request request, Response response) {
						if (response == null) {
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							return;
						}

						if (!response.isSuccessful()) {
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							return;
						}

						if (cityState == null) {
							return;
						}
						// status must parse as a decimal integer, and parseInt throws otherwise.
						// Any value above zero means a plan to this place already exists.
						if (Integer.parseInt(cityState.status) > 0) {
							hasMatchingPlan = true;
						} else {
							hasMatchingPlan = false;
						}
						// When a plan exists, the model keeps what onActivityResult set before
						// this call. When none exists, the model is rewritten with the values
						// sent, and the country here is the address string passed in.
						if (hasMatchingPlan) {
							noticeLayout.setVisibility(View.VISIBLE);
							CountryEntry countryEntry = getProfile().getCacheHelper().getLanguageItem(country);
							// If the country has no cached entry, the raw country string is shown
							// instead.
							String countryName = countryEntry != null ? countryEntry.getName() : country;
							// The notice uses the most specific non-empty part. With an empty
							// city, a province "Bavaria" and a looked-up name "Germany" it reads
							// "Bavaria (Germany)".
							if (city != null && !"".equals(city)) {
								noticeText.setText(city + " (" + countryName + ")");
							} else if (province != null && !"".equals(province)) {
								noticeText.setText(province + " (" + countryName + ")");
							} else {
								noticeText.setText(countryName);
							}
						} else {
							travelModel.setCountry(country);
							travelModel.setProvince(province);
							travelModel.setCity(city);
							travelModel.setDist(dist);
							travelModel.setAreaId(areaId);
						}
					}
				});
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ProgramHelper.getString(R.string.prompt_message));
		builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		builder.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming clears the trip preferences, returns result 1 and closes the screen;
				// the negative button only dismisses the dialog.
				UiHelper.clearPreferencesIn(ActivityEditTripFirst.this, "trip");
				setResult(editResultCode);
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
