/*
 * Second step of adding a trip: the user picks which of four host services and which gender they
 * want, and these are sent with the trip details from the previous screen as one AddTravelProfile
 * request. The TravelModel arrives in the launching intent and supplies the destination, dates,
 * guest count and message. collectFormData turns that model and the view states into the string
 * fields that submitTravel sends. Selections are kept between visits in the "addTrip" preferences:
 * the back arrow writes them, the first onResume reads them back, and the response handler clears
 * them after a successful or null response.
 */
package com.zenvitor.android.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.AddBean;
import com.zenvitor.android.bean.TravelModel;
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
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Each option's on/off state lives only in the selected flag of its check image view; there are no
 * separate boolean fields.
 */
public class ActivityAddTripSecond extends HPActivityBase implements View.OnClickListener {
    private ImageView backButton;
    private LinearLayout layoutOption2;
    private LinearLayout layoutOption3;
    private LinearLayout layoutOption4;
    private LinearLayout layoutOption5;
    private ImageView checkOption2;
    private ImageView checkOption3;
    private ImageView checkOption4;
    private ImageView checkOption5;
    private TextView hostLabel;
    private TextView saveButton;
    /**
     * Comma-separated service codes, built in onPause and again in collectFormData just before
     * sending.
     */
    private String service;
    private LinearLayout layoutMan;
    private ImageView checkMan;
    private LinearLayout layoutWoman;
    private ImageView checkWoman;
    /**
     * Filled from the two gender checks by UiHelper.encodeSelection in collectFormData; only
     * submitTravel reads it.
     */
    private String gender;
    private ArrayList<AddBean.AddStatus> statusList;
    private AddBean.AddStatus addStatus;
    private DialogContainer progressDialog;
    private TravelModel travelModel;
    /**
     * guestCount, arrivalTime, message and departureTime are request-ready copies of TravelModel
     * fields, filled by collectFormData, with missing or placeholder values turned into empty
     * strings.
     */
    private String guestCount;
    private String arrivalTime;
    private String message;
    private String departureTime;
    /**
     * Result code passed to setResult when the request ends the screen; both back paths pass 0
     * instead.
     */
    private int successResultCode = 1;
    /**
     * Set after the first onResume, so saved selections are applied once per instance and do not
     * overwrite changes the user made before a later resume.
     */
    private boolean selectionsRestored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trip_second);

        initViews();
        // Must run before any click reaches collectFormData or submitTravel, which read
        // travelModel without a null check; the launching intent must carry a "bundle" extra
        // holding a "travelModel" parcelable.
        readTravelModel();
        initListeners();
    }

    private void readTravelModel() {
        travelModel = getIntent().getBundleExtra("bundle").getParcelable("travelModel");
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.logEvent("Add Travel Page 3");
        // A non-empty "flag" means saveSelections ran on an earlier visit; that method writes "1"
        // there.
        String flag = UiHelper.loadPreferenceIn(this, "addTrip", "flag");
        //恢复选择
        if (!selectionsRestored && flag != null && (!"".equals(flag))) {
            restoreSelections(this);
        }
        selectionsRestored = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each selected option adds its code 1, 2, 4 or 8, in that fixed order, and the codes are
        // joined by commas: options 2 and 4 checked give "1,4", and none checked gives an empty
        // string.
        List<String> serviceList = new ArrayList<String>();
        if (checkOption2.isSelected()) {
            serviceList.add("1");
        }
        if (checkOption3.isSelected()) {
            serviceList.add("2");
        }
        if (checkOption4.isSelected()) {
            serviceList.add("4");
        }
        if (checkOption5.isSelected()) {
            serviceList.add("8");
        }
        StringBuffer serviceBuffer = new StringBuffer();
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (i > 0) {
                    serviceBuffer.append("," + serviceList.get(i));
                } else {
                    serviceBuffer.append(serviceList.get(i));
                }
            }
        } else {
            serviceBuffer.append("");
        }
        // submitTravel only runs after collectFormData has rebuilt this field from the same views.
        service = serviceBuffer.toString();
    }

    private void initViews() {

        backButton = (ImageView) this.findViewById(R.id.iv_back);
        layoutOption2 = (LinearLayout) this.findViewById(R.id.ll_num2_host_offer);
        layoutOption3 = (LinearLayout) this.findViewById(R.id.ll_num3_host_offer);
        layoutOption4 = (LinearLayout) this.findViewById(R.id.ll_num4_host_offer);
        layoutOption5 = (LinearLayout) this.findViewById(R.id.ll_num5_host_offer);
        checkOption2 = (ImageView) this.findViewById(R.id.iv_check2_host_offer);
        checkOption3 = (ImageView) this.findViewById(R.id.iv_check3_host_offer);
        checkOption4 = (ImageView) this.findViewById(R.id.iv_check4_host_offer);
        checkOption5 = (ImageView) this.findViewById(R.id.iv_check5_host_offer);
        //返回上一个界面
        backButton = (ImageView) this.findViewById(R.id.iv_back);
        //save按钮
        saveButton = (TextView) this.findViewById(R.id.tv_save);
        layoutMan = (LinearLayout) this.findViewById(R.id.lt_man);
        checkMan = (ImageView) this.findViewById(R.id.iv_man);
        layoutWoman = (LinearLayout) this.findViewById(R.id.lt_woman);
        checkWoman = (ImageView) this.findViewById(R.id.iv_woman);

        //初始化时全选
        checkOption2.setSelected(true);
        // A first visit with no saved "flag" therefore sends all four codes, "1,2,4,8", unless the
        // user unchecks some; onResume may replace these defaults with saved choices.
        checkOption3.setSelected(true);
        checkOption4.setSelected(true);
        checkOption5.setSelected(true);

        TextView headTitle = (TextView) this.findViewById(R.id.tv_title);
        hostLabel = (TextView) this.findViewById(R.id.host);

        saveButton.setText(ProgramHelper.getString(R.string.save_s));
        hostLabel.setText(ProgramHelper.getString(R.string.host_preferences));
        headTitle.setText(ProgramHelper.getString(R.string.add_trip_max));
    }

    private void initListeners() {
        // All eight clickable views share onClick, which branches on the view id.
        layoutMan.setOnClickListener(this);
        layoutWoman.setOnClickListener(this);
        layoutOption2.setOnClickListener(this);
        layoutOption3.setOnClickListener(this);
        layoutOption4.setOnClickListener(this);
        layoutOption5.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Must run right before submitTravel, because it reads the check views and fills every form
     * field the request sends.
     */
    private void collectFormData() {
        List<String> serviceList = new ArrayList<String>();
        if (checkOption2.isSelected()) {
            serviceList.add("1");
        }
        if (checkOption3.isSelected()) {
            serviceList.add("2");
        }
        if (checkOption4.isSelected()) {
            serviceList.add("4");
        }
        if (checkOption5.isSelected()) {
            serviceList.add("8");
        }
        StringBuffer serviceBuffer = new StringBuffer();
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (i > 0) {
                    serviceBuffer.append("," + serviceList.get(i));
                } else {
                    serviceBuffer.append(serviceList.get(i));
                }
            }
        } else {
            serviceBuffer.append("");
        }
        service = serviceBuffer.toString();
        gender = UiHelper.encodeSelection(checkMan, checkWoman);
        guestCount = travelModel.getGuest();
        // The guest count is blanked when it is missing or equals the text of R.string.no_sure or
        // R.string.select, so those labels are never sent as a count; the else branch reads the
        // same value again.
        if (guestCount == null || "".equals(guestCount) || guestCount.equals(ProgramHelper.getString(R.string.no_sure)) || guestCount.equals(ProgramHelper.getString(R.string.select))) {
            guestCount = "";
        } else {
            guestCount = travelModel.getGuest();
        }
        arrivalTime = travelModel.getArrival_time();
        // Dates are blanked on the same rule, checked against R.string.no_sure only; any other
        // value goes through DateFormatter.format before sending.
        if (arrivalTime == null || "".equals(arrivalTime) || arrivalTime.equals(ProgramHelper.getString(R.string.no_sure))) {
            arrivalTime = "";
        } else {
            arrivalTime = DateFormatter.format(travelModel.getArrival_time());
        }
        departureTime = travelModel.getDeparture_time();
        if (departureTime == null || "".equals(departureTime) || departureTime.equals(ProgramHelper.getString(R.string.no_sure))) {
            departureTime = "";
        } else {
            departureTime = DateFormatter.format(travelModel.getDeparture_time());
        }
        message = travelModel.getMessage();
        // A null message becomes an empty string, so every form field holds a string.
        if (message == null || "".equals(message)) {
            message = "";
        } else {
            message = travelModel.getMessage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Only this on-screen back arrow saves the selections; the system back key in
                // onBackPressed finishes without saving them.
                saveSelections(this);
                setResult(0);
                finish();
                break;
            case R.id.lt_man:
                // Each row toggles its check image's selected state, and that state is what
                // collectFormData and saveSelections read later.
                if (checkMan.isSelected()) {
                    checkMan.setSelected(false);
                } else {
                    checkMan.setSelected(true);
                }
                break;
            case R.id.lt_woman:
                if (checkWoman.isSelected()) {
                    checkWoman.setSelected(false);
                } else {
                    checkWoman.setSelected(true);
                }
                break;
            case R.id.tv_save:
                AnalyticsTracker.logEvent("Add Travel Complete");
                // With no destination country, the tap does nothing beyond the analytics event:
                // there is no dialog, no request and no message.
                if (travelModel.getCountry() != null && (!"".equals(travelModel.getCountry()))) {
                    // The dialog is shown before the request, and the response callback
                    // dismisses it.
                    progressDialog = AppUtils.showProgressDialog(this);
                    // collectFormData must come before submitTravel, which only reads the fields
                    // it fills.
                    collectFormData();
                    submitTravel();
                }
                break;
            case R.id.ll_num2_host_offer:
                if (checkOption2.isSelected()) {
                    checkOption2.setSelected(false);
                } else {
                    checkOption2.setSelected(true);
                }
                break;
            case R.id.ll_num3_host_offer:
                if (checkOption3.isSelected()) {
                    checkOption3.setSelected(false);
                } else {
                    checkOption3.setSelected(true);
                }
                break;
            case R.id.ll_num4_host_offer:
                if (checkOption4.isSelected()) {
                    checkOption4.setSelected(false);
                } else {
                    checkOption4.setSelected(true);
                }
                break;
            case R.id.ll_num5_host_offer:
                if (checkOption5.isSelected()) {
                    checkOption5.setSelected(false);
                } else {
                    checkOption5.setSelected(true);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void submitTravel() {
        // The signature is derived from the profile and the same action name that is sent below.
        String signature = DisplayFormatter.buildSignature(getProfile(), "AddTravelProfile");
        RequestParams paramsHead = new RequestParams();
        paramsHead.put("BundleID", My.Application.getBundleId());
        // The session header is added only when a non-empty session id exists.
        if (AppUtils.getSessionId(this) != null && (!"".equals(AppUtils.getSessionId(this)))) {
            paramsHead.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(paramsHead);
        // Dates, guest count, message, service and gender come from collectFormData; the
        // destination and area come straight from travelModel.
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .addParam("signature", signature)
                .addParam("action", "AddTravelProfile")
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .addParam("BundleID", My.Application.getBundleId())
                .addParam("AreaId", travelModel.getAreaId())
                .addParam("going_to_country", travelModel.getCountry())
                .addParam("going_to_province", travelModel.getProvince())
                .addParam("going_to_city", travelModel.getCity())
                .addParam("going_to_county", travelModel.getDist())
                .addParam("departure_date", departureTime)
                .addParam("arrival_date", arrivalTime)
                .addParam("guest_count", guestCount)
                .addParam("message", message)
                .addParam("service", service)
                .addParam("gender", gender)
                .addParam("LocalLanguage", AppLanguageHelper.getUserLanguage(this.getProfile()))
                .mode(RequestMode.DEFAULT)
                .execute(new JsonCallback<AddBean>(AddBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, AddBean responseResult, Request request, Response response) {
                        // A successful response with a non-empty list closes the screen with
                        // successResultCode. Any other non-null response keeps it open. A null
                        // response also clears the saved choices and closes with
                        // successResultCode.
                        if (response != null) {
                            // Any other non-null response, such as an HTTP error or an empty body,
                            // leaves this activity open with a failure message.
                            if (response.isSuccessful() && responseResult != null && responseResult.list != null && !responseResult.list.isEmpty()) {
                                statusList = responseResult.list;
                                // Only the first status entry is read.
                                addStatus = statusList.get(0);
                                // A non-empty insert_status only decides which toast appears;
                                // either way the saved selections are cleared and the screen
                                // closes with successResultCode.
                                if (addStatus.insert_status != null && (!"".equals(addStatus.insert_status))) {
                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_successful), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                }

                                //清空之前保存的状态
                                UiHelper.clearPreferencesIn(ActivityAddTripSecond.this, "addTrip");
                                progressDialog.dismiss();
                                setResult(successResultCode);
                                finish();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            //清空之前保存的状态
                            UiHelper.clearPreferencesIn(ActivityAddTripSecond.this, "addTrip");

                            // The caller receives successResultCode here too, so the result code
                            // alone is the same as on success.
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            setResult(successResultCode);
                            finish();
                        }
                    }
                });

    }

    /**
     * Stores the current view states under "addTrip" and sets "flag" to "1", so the next
     * instance's first onResume restores them.
     */
    private void saveSelections(Context context) {
        // Services are stored through UiHelper.encodeFlags rather than the comma list from
        // onPause, and restoreSelections reads them back with applyBitmaskToImages.
        String service = UiHelper.encodeFlags(checkOption2, checkOption3, checkOption4, checkOption5);
        String sex = UiHelper.encodeSelection(checkMan, checkWoman);

        UiHelper.savePreferenceIn(context, "addTrip", "1", "flag");
        UiHelper.savePreferenceIn(context, "addTrip", service, "service");
        UiHelper.savePreferenceIn(context, "addTrip", sex, "sex");
    }

    /**
     * Called only from the first onResume after a "flag" was saved; it overwrites the all-selected
     * defaults set in initViews.
     */
    private void restoreSelections(Context context) {
        String service = UiHelper.loadPreferenceIn(context, "addTrip", "service");
        String sex = UiHelper.loadPreferenceIn(context, "addTrip", "sex");

        UiHelper.applyBitmaskToImages(service, checkOption2, checkOption3, checkOption4, checkOption5);
        UiHelper.applySelection(sex, checkMan, checkWoman);
    }
}
