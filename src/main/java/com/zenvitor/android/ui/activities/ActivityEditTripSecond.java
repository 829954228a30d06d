/*
 * Lets the user edit the host preferences of an existing trip and send the whole trip as one
 * UpdateTravelProfile request. The host preferences are four service check images and two gender
 * check images. The location, dates and guest data come in from the previous screen. onCreate
 * reads the profile and trip model from the intent extras, finds the views and shows the profile's
 * saved choices. When a "trip" preference flag is set, choices stored in preferences replace them.
 * Tapping a row toggles the selected state of its check image. Saving encodes those states into
 * serviceSelection and genderSelection, which submitUpdate sends, and the server reply decides the
 * toast, the result code and whether the screen closes.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.TravelModel;
import com.zenvitor.android.bean.TravelProfileBean;
import com.zenvitor.android.bean.UpdateBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityEditTripSecond extends HPActivityBase implements View.OnClickListener {

	/**
	 * Result set whenever the server answered with a status list; its value 1 differs from
	 * RESULT_CANCELED (0) and RESULT_OK (-1), so the caller can tell a sent update from a back
	 * press.
	 */
	private int resultCode = 1;
	
	private ImageView backButton, checkNum2, checkNum3, checkNum4, checkNum5, checkMan, checkWoman;
	private TextView saveButton, hostTitle;
	private LinearLayout layoutNum2, layoutNum3, layoutNum4, layoutNum5, layoutMan, layoutWoman;
	private TravelProfileBean.TravelProfile travelProfile;
	private UpdateBean.UpdateStatus updateStatus;
	private DialogContainer progressDialog;
	private ArrayList<UpdateBean.UpdateStatus> updateStatuses;
	private TravelModel travelModel;
	/**
	 * city holds the value sent as going_to_city; the two selection strings are filled by
	 * redirectToSplashIfNeeded just before the request is built.
	 */
	private String city, province, serviceSelection, genderSelection;

	/**
	 * Reads the current selected states of the check images into the strings sent to the server:
	 * the four service images become one encoded flags string, the man and woman images one
	 * selection string. It needs the gender views found in getServerClient and must run after the
	 * user's last toggle and before submitUpdate.
	 */
	public void redirectToSplashIfNeeded() {
		serviceSelection = UiHelper.encodeFlags(checkNum2, checkNum3, checkNum4, checkNum5);
		genderSelection = UiHelper.encodeSelection(checkMan, checkWoman);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trip_second);

        // Both parcelables come from the launching screen: the trip being edited and the data
        // entered on the previous step.
        Bundle bundle = getIntent().getExtras();
        travelProfile = (TravelProfileBean.TravelProfile) bundle.getParcelable("mTravelProfile");
        travelModel = (TravelModel) bundle.getParcelable("travelModel");

        // Order matters: initFacebook finds the title and service views that getServerClient
        // fills, and getServerClient finds the gender views that restoreSelections and
        // setListeners use.
        initFacebook();
        getServerClient();

        // A non-empty "trip" flag means choices were saved in preferences; they then replace the
        // values just copied from the profile.
        String mPrefFlag = UiHelper.loadPreferenceIn(ActivityEditTripSecond.this, "trip", "flag");
        if (mPrefFlag != null && !"".equals(mPrefFlag)) {
            restoreSelections(this);
        }

        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Edit Travel Page 3");
    }
    /**
     * Looks up the four service rows and their check images, the back button, the title and the
     * save button; the gender views are looked up later, in getServerClient.
     */
    private void initFacebook() {

        layoutNum2 = (LinearLayout) findViewById(R.id.ll_num2_host_offer);
        layoutNum3 = (LinearLayout) findViewById(R.id.ll_num3_host_offer);
        layoutNum4 = (LinearLayout) findViewById(R.id.ll_num4_host_offer);
        layoutNum5 = (LinearLayout) findViewById(R.id.ll_num5_host_offer);

        checkNum2 = (ImageView) findViewById(R.id.iv_check2_host_offer);
        checkNum3 = (ImageView) findViewById(R.id.iv_check3_host_offer);
        checkNum4 = (ImageView) findViewById(R.id.iv_check4_host_offer);
        checkNum5 = (ImageView) findViewById(R.id.iv_check5_host_offer);

        backButton = (ImageView) findViewById(R.id.iv_back);
        hostTitle = (TextView) findViewById(R.id.host);
        saveButton = (TextView) findViewById(R.id.tv_save);

    }

    /**
     * Sets the title and copies the profile's stored choices onto the check images. The service
     * string is applied as a bitmask over the four service images, skipped when empty so the
     * images keep their state. The gender value is applied to the man and woman images, after the
     * gender views are looked up here.
     */
    private void getServerClient() {
        hostTitle.setText(ProgramHelper.getString(R.string.host_preferences));
        if (travelProfile.service != null && !"".equals(travelProfile.service)) {
            UiHelper.applyBitmaskToImages(travelProfile.service, checkNum2, checkNum3, checkNum4, checkNum5);
        }

        checkMan = (ImageView) findViewById(R.id.iv_man);
        checkWoman = (ImageView) findViewById(R.id.iv_woman);
        layoutMan = (LinearLayout) findViewById(R.id.lt_man);
        layoutWoman = (LinearLayout) findViewById(R.id.lt_woman);
        UiHelper.applySelection(travelProfile.gender, checkMan, checkWoman);
    }

    private void setListeners() {

        layoutNum2.setOnClickListener(this);
        layoutNum3.setOnClickListener(this);
        layoutNum4.setOnClickListener(this);
        layoutNum5.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        layoutMan.setOnClickListener(this);
        layoutWoman.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Re-applies the profile's stored choices to the images before leaving and reports
            // RESULT_CANCELED; no update is sent.
            case R.id.iv_back:
                getServerClient();
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.tv_save:
            	
            	AnalyticsTracker.logEvent("Edit Travel Complete");
                // The toggles are encoded before the country check, so the selection strings are
                // current whenever a request is built.
                redirectToSplashIfNeeded();
				// A country is required; without one only a toast is shown and the screen stays
				// open.
				if (travelModel.getCountry() != null && !"".equals(travelModel.getCountry())) {

					progressDialog = AppUtils.showProgressDialog(this);
					// First check city then province to get city/province whether it is edit or not
					if (travelModel.getCity() != null && !"".equals(travelModel.getCity())) {
						province = travelModel.getProvince();
						city = travelModel.getCity();

					} else if (travelModel.getProvince() != null && !"".equals(travelModel.getProvince())) {
						// With no city but a province, the province is sent as the city, e.g. city
						// "" and province "P" gives going_to_city "P"; with neither, city keeps
						// its earlier value.
						city = travelModel.getProvince();

					}
					// The progress dialog shown above is dismissed in every branch of the response
					// callback.
					submitUpdate();
				} else {
					Toast.makeText(ActivityEditTripSecond.this, ProgramHelper.getString(R.string.complete_information), Toast.LENGTH_SHORT).show();
				}
				break;


            // Each row tap flips the selected state of its check image; nothing is sent until
            // save.
            case R.id.ll_num2_host_offer:
                if (checkNum2.isSelected()) checkNum2.setSelected(false); else checkNum2.setSelected(true);
                break;

            case R.id.ll_num3_host_offer:
                if (checkNum3.isSelected()) checkNum3.setSelected(false); else checkNum3.setSelected(true);
                break;

            case R.id.ll_num4_host_offer:
                if (checkNum4.isSelected()) checkNum4.setSelected(false); else checkNum4.setSelected(true);
                break;

            case R.id.ll_num5_host_offer:
                if (checkNum5.isSelected()) checkNum5.setSelected(false); else checkNum5.setSelected(true);
                break;

            case R.id.lt_man:
                if (checkMan.isSelected()) checkMan.setSelected(false); else checkMan.setSelected(true);
                break;

            case R.id.lt_woman:
                if (checkWoman.isSelected()) checkWoman.setSelected(false); else checkWoman.setSelected(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back also reports RESULT_CANCELED, but unlike the back button it does not
        // re-apply the profile's choices first.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

	/**
	 * Sends the update as a signed request. The signature is built from the profile and the action
	 * name. The call carries the account token, user id and trip id, the trip model's location,
	 * formatted departure and arrival dates, guest count and message, plus city and the two
	 * encoded selection strings, and is tagged with this activity.
	 */
	private void submitUpdate() {

		String request = "UpdateTravelProfile";
		String signature = DisplayFormatter.buildSignature(getProfile(), request);

		RequestParams httpParams = new RequestParams();
		httpParams.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			httpParams.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(httpParams);

		HttpClientManager.url(AppUtils.getApiBaseUrl())
				.tag(this)
				.params("signature", signature)
				.params("action", request)
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
				.params("UserId", DisplayFormatter.getUserId(getProfile()))
				.params("BundleID", My.Application.getBundleId())
				.params("TravelId", travelProfile.id)
				.params("going_to_country", travelModel.getCountry())
				.params("going_to_province", travelModel.getProvince())
				.params("going_to_city", city)
				.params("going_to_county", travelModel.getDist())
				.params("departure_date", DateFormatter.formatDate(travelModel.getDeparture_time()))
				.params("arrival_date", DateFormatter.formatDate(travelModel.getArrival_time()))
				.params("guest_count", travelModel.getGuest())
				.params("message", travelModel.getMessage())
				.params("service", serviceSelection)
				.params("gender", genderSelection)
				.params("AreaId", travelModel.getAreaId())
				.params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
				.mode(RequestMode.DEFAULT)
				.execute(new JsonCallback<UpdateBean>(UpdateBean.class) {
					@Override
					public void onResponse(boolean isSuccess, UpdateBean bean, Request request, Response response) {
						// A failed or missing response only shows a toast and closes the dialog,
						// leaving the screen open so the user can save again.
						if (null != response && response.isSuccessful()) {
							if (bean != null && bean.list != null && bean.list.size() > 0) {

								updateStatuses = bean.list;
								updateStatus = updateStatuses.get(0);

								// Only the first status in the list is checked; "1" takes the
								// success branch.
								if ("1".equals(updateStatus.update_status)) {
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_successful), Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									setResult(resultCode);
									// The "trip" preferences are cleared once the server answered
									// with a status, whether or not the update succeeded.
									UiHelper.clearPreferencesIn(ActivityEditTripSecond.this, "trip");
									finish();
								} else {
									Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									UiHelper.clearPreferencesIn(ActivityEditTripSecond.this, "trip");
									setResult(resultCode);
									finish();
								}

							} else {
								// An empty or missing list still closes the screen with resultCode
								// but, unlike the status branches, leaves the "trip" preferences
								// in place.
								Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								setResult(resultCode);
								finish();
							}
						} else {
							Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}
					}


				});
	}

    /**
     * Loads the service and sex values saved under "trip" and applies them the same way
     * getServerClient applies the profile's values.
     */
    private void restoreSelections(Context mContext) {
        String service = UiHelper.loadPreferenceIn(mContext, "trip", "service");
        String sex = UiHelper.loadPreferenceIn(mContext, "trip", "sex");
        UiHelper.applyBitmaskToImages(service, checkNum2, checkNum3, checkNum4, checkNum5);
        UiHelper.applySelection(sex, checkMan, checkWoman);
    }
}
