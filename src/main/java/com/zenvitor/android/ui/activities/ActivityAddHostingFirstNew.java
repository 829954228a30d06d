/*
 * Collects the first step of adding a hosting listing: the address, which guest genders are
 * accepted, and which of four services are offered. The address comes back from ActivitySearch in
 * onActivityResult, is written into the shared HostModel and the address label, and is then
 * checked against the server by checkCityState. That check sets alreadyCreated and shows or hides
 * a notice. The next button saves the toggles to the "addHost" preferences and validates them,
 * then passes the model to the second step if a bed is offered, or to the fourth step otherwise. A
 * result code equal to nextRequestCode tells the caller, and is told by the next step, that the
 * flow should close.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import okhttp3.Response;
import okhttp3.Request;

/**
 * 添加房源地址以及hosting服务
 *         如果用户选择了住宿服务，则跳转控件ActivityAddHostingSecondNew
 *         否则直接跳转控件ActivityAddHostingFourthNew
 */
public class ActivityAddHostingFirstNew extends HPActivityBase implements View.OnClickListener {

    /**
     * Model built up across address selection and the next-button press, then parcelled into the
     * next step's Intent.
     */
    private HostModel hostModel;
    /**
     * Set only by the CheckProfileCity reply; while true, the next button shows a toast and goes
     * no further.
     */
    private boolean alreadyCreated;
    /**
     * Serves both as the request code for the next step and as the result code meaning "flow
     * finished, close too".
     */
    private int nextRequestCode = 1;
    /**
     * Request code for the address search screen, matched in onActivityResult.
     */
    private final int sourceId = 2;
    private final int resultCanceled = Activity.RESULT_CANCELED;
    private LinearLayout noticeLayout;
    private TextView noticeText;

    private TextView addressText, bottomButton, genderTitle;
    private ImageView backButton, maleIcon, femaleIcon, bedIcon, foodIcon, guideIcon, adviceIcon;
    private LinearLayout bedLayout, foodLayout, guideLayout, adviceLayout;
    private TextView bedText, foodText, guideText, adviceText;
    /**
     * Stays -1 until a CheckProfileCity reply carries a status.
     */
    private int cityStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "addHost" preferences are cleared before the "second" flag is read, so the restore
        // below depends on what the clear leaves behind.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hosting_first_new);
        ActivityStack.register(this, "ActivityAddHostingFirstNew");
        // 清除上次的缓存数据
        UiHelper.clearPreferencesIn(this, "addHost");
        bindViews();
        hostModel = new HostModel();
        // 数据回填
        String isSeconed = UiHelper.loadPreferenceIn(this, "addHost", "second");
        // A non-empty "second" value is only written by saveSelections, so restoring applies only
        // after the next button has been pressed at least once.
        if (isSeconed != null && !"".equals(isSeconed)) {
            // Must run after bindViews, because it writes into the icon views.
            restoreSelections(this);
        }
        // Listeners are attached last, once views exist and any restored selection has been
        // applied.
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a later step logs the event again.
        AnalyticsTracker.logEvent("Add Host Page 2");
    }

    private void bindViews() {
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        backButton = (ImageView) findViewById(R.id.iv_back);
        addressText = (TextView) findViewById(R.id.tv_address);
        genderTitle = (TextView) findViewById(R.id.tv_gender_title);
        maleIcon = (ImageView) findViewById(R.id.iv_male);
        femaleIcon = (ImageView) findViewById(R.id.iv_female);
        bedLayout = (LinearLayout) findViewById(R.id.ll_service_bed);
        foodLayout = (LinearLayout) findViewById(R.id.ll_service_food);
        guideLayout = (LinearLayout) findViewById(R.id.ll_service_guide);
        adviceLayout = (LinearLayout) findViewById(R.id.ll_service_advice);
        bedIcon = (ImageView) findViewById(R.id.iv_service_bed);
        foodIcon = (ImageView) findViewById(R.id.iv_service_food);
        guideIcon = (ImageView) findViewById(R.id.iv_service_guide);
        adviceIcon = (ImageView) findViewById(R.id.iv_service_advice);
        bedText = (TextView) findViewById(R.id.tv_service_bed);
        foodText = (TextView) findViewById(R.id.tv_service_food);
        guideText = (TextView) findViewById(R.id.tv_service_guide);
        adviceText = (TextView) findViewById(R.id.tv_service_advice);
        bottomButton = (TextView) findViewById(R.id.tv_bottom);
    }

    private void bindClickListeners() {
        // Every listener is this activity; onClick dispatches on the view id.
        backButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        maleIcon.setOnClickListener(this);
        femaleIcon.setOnClickListener(this);
        bedLayout.setOnClickListener(this);
        foodLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // The in-screen back arrow asks for confirmation instead of leaving directly.
            showExitDialog();
        }
        // 用户选择地址
        else if (id == R.id.tv_address) {
            // The result comes back to onActivityResult under request code sourceId (2).
            ActivitySearch.startForResult(ActivityAddHostingFirstNew.this, "ActivityAddHostingFirstNew", sourceId);
            overridePendingTransition(R.anim.activity_open_up, 0);
        }
        // 选择性别
        else if (id == R.id.iv_male) {
            // Each gender icon toggles on its own, so both, one or neither can be selected.
            if (maleIcon.isSelected()) {
                maleIcon.setSelected(false);
            } else {
                maleIcon.setSelected(true);
            }
            // The gender title is marked selected while at least one gender is on; e.g. male on
            // and female off keeps it selected, and switching male off too clears it.
            if (!maleIcon.isSelected() && !femaleIcon.isSelected()) {
                genderTitle.setSelected(false);
            } else {
                genderTitle.setSelected(true);
            }
        } else if (id == R.id.iv_female) {
            if (femaleIcon.isSelected()) {
                femaleIcon.setSelected(false);
            } else {
                femaleIcon.setSelected(true);
            }
            if (!maleIcon.isSelected() && !femaleIcon.isSelected()) {
                genderTitle.setSelected(false);
            } else {
                genderTitle.setSelected(true);
            }
        }
        // 其他服务
        else if (id == R.id.ll_service_bed) {
            // Each service row flips its icon and its label together, so that the icon state read
            // by encodeFlags matches what the user sees.
            if (bedIcon.isSelected()) {
                bedIcon.setSelected(false);
                bedText.setSelected(false);
            } else {
                bedIcon.setSelected(true);
                bedText.setSelected(true);
            }
        } else if (id == R.id.ll_service_food) {
            if (foodIcon.isSelected()) {
                foodIcon.setSelected(false);
                foodText.setSelected(false);
            } else {
                foodIcon.setSelected(true);
                foodText.setSelected(true);
            }
        } else if (id == R.id.ll_service_guide) {
            if (guideIcon.isSelected()) {
                guideIcon.setSelected(false);
                guideText.setSelected(false);
            } else {
                guideIcon.setSelected(true);
                guideText.setSelected(true);
            }
        } else if (id == R.id.ll_service_advice) {
            // For this row the current state is read from the label rather than the icon.
            if (adviceText.isSelected()) {
                adviceIcon.setSelected(false);
                adviceText.setSelected(false);
            } else {
                adviceIcon.setSelected(true);
                adviceText.setSelected(true);
            }
        }
        // 下一步
        else if (id == R.id.tv_bottom) {
            // Toggles are saved before any validation, so they persist even when the checks below
            // stop the step.
            saveSelections(this);
            // 1.country check
            if (alreadyCreated) {
                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.already_created_host), Toast.LENGTH_SHORT).show();
                return;
            }
            // The label still holding the country_to_city placeholder means no address has been
            // picked yet.
            if (addressText.getText() == null || ProgramHelper.getString(R.string.country_to_city).equals(addressText.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.add_hosting_notice), Toast.LENGTH_SHORT).show();
                return;
            }

            // 2.whether select service or not
            if (bedIcon.isSelected() || foodIcon.isSelected() || guideIcon.isSelected() || adviceIcon.isSelected()) {
                // 2.1 have guest room
                if (bedIcon.isSelected()) {
                    AnalyticsTracker.logEvent("Next step1（Have accommodation）");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Encodes the current toggles into the model just before it is parcelled.
                    putHostModel(hostModel, bundle, "hostModel");
                    intent.putExtras(bundle);
                    intent.setClass(this, ActivityAddHostingSecondNew.class);
                    // The next step answers with resultCode 1 to close this screen too, or with
                    // RESULT_CANCELED to stay.
                    startActivityForResult(intent, nextRequestCode);
                }
                // 2.2 no guest room
                else {
                    AnalyticsTracker.logEvent("Next Step（No accommodation）");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    putHostModel(hostModel, bundle, "hostModel");
                    intent.putExtras(bundle);
                    intent.setClass(this, ActivityAddHostingFourthNew.class);
                    startActivityForResult(intent, nextRequestCode);
                }
            } else {
                // Reached when none of the four services is selected.
                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 点击手机自带的返回键
    @Override
    public void onBackPressed() {
        // The hardware back path reports RESULT_CANCELED, unlike the confirm dialog, which reports
        // nextRequestCode.
        setResult(resultCanceled);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 获取手机自带的返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key shows the same confirmation as the back arrow; returning false means
            // this method does not report the event as consumed.
            showExitDialog();
        }
        return false;
    }

    // 数据回传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The next step finished the whole flow, so this screen forwards the same code and closes.
        if (requestCode == nextRequestCode && resultCode == nextRequestCode) {
            setResult(nextRequestCode);
            finish();
        } else if (requestCode == nextRequestCode && resultCode == resultCanceled) {
            // do nothing
        }
        // 国家三级地址
        else if (requestCode == sourceId && resultCode == Activity.RESULT_OK) {
            // Each step below requires a non-null Intent, a "location" extra and a non-empty
            // address, and returns or skips otherwise.
            if (data != null) {
                ActivityGetLocationData location = data.getParcelableExtra("location");
                if (location == null) {
                    return;
                }
                // type sets how many levels are used: 0 = country only, 1 adds a province, 2 adds
                // a city, 3 adds a district; unused levels are stored as "".
                int type = location.getType();
                if (location.getAddress() != null && !"".equals(location.getAddress())) {
                    String countryEntry = null;
                    String provinceId = null;
                    String cityEntry = null;
                    String countyEntry = null;
                    // The country value always comes from getAddress, whatever the type.
                    countryEntry = location.getAddress();
                    hostModel.setCountry(countryEntry);
                    // Country-only pick: lower levels are cleared so an earlier, deeper pick
                    // cannot survive in the model.
                    if (type == 0) {
                        DisplayFormatter.setLocationPairText(location.getAddressLine(), "", "", "", location.getCity(), "", "", "", addressText);
                        hostModel.setProvince("");
                        hostModel.setCity("");
                        hostModel.setDist("");
                        hostModel.setAreaId(location.getSource());
                        checkCityState(countryEntry, "", "", "", location.getSource());
                    } else if (type == 1) {
                        // provinceId is filled here but is not read later in this method.
                        provinceId = location.getCountry();
                        cityEntry = location.getRegion();
                        DisplayFormatter.setLocationPairText(location.getAddressLine(), location.getRegion(), "", "", location.getCity(), location.getCountry(), "", "", addressText);
                        hostModel.setProvince(cityEntry);
                        hostModel.setCity("");
                        hostModel.setDist("");
                        hostModel.setAreaId(location.getSource());
                        checkCityState(countryEntry, cityEntry, "", "", location.getSource());
                    } else if (type == 2) {
                        provinceId = location.getCountry();
                        cityEntry = location.getRegion();
                        countyEntry = location.getPostalCode();
                        // For type 2 and 3 the city name is taken from getCountryCode.
                        String cityName = location.getCountryCode();
                        DisplayFormatter.setLocationPairText(location.getAddressLine(), location.getRegion(), location.getCountryCode(), "", location.getCity(), location.getCountry(), location.getPostalCode(), "", addressText);
                        hostModel.setProvince(cityEntry);
                        hostModel.setCity(cityName);
                        hostModel.setDist("");
                        hostModel.setAreaId(location.getSource());
                        checkCityState(countryEntry, cityEntry, cityName, "", location.getSource());
                    } else if (type == 3) {
                        DisplayFormatter.setLocationPairText(location.getAddressLine(), location.getRegion(), location.getCountryCode(), location.getDistrict(), location.getCity(), location.getCountry(), location.getPostalCode(), location.getFormattedAddress(), addressText);
                        hostModel.setProvince(location.getRegion());
                        hostModel.setCity(location.getCountryCode());
                        hostModel.setDist(location.getDistrict());
                        hostModel.setAreaId(location.getSource());
                        // Each branch finishes by checking the same levels it just stored, so the
                        // server check matches the model.
                        checkCityState(countryEntry, location.getRegion(), location.getCountryCode(), location.getDistrict(), location.getSource());
                    }
                    // Runs for any non-empty address, including a type outside 0–3; in that case
                    // only the country is updated and no server check is made.
                    addressText.setTextColor(getResources().getColor(R.color.common_text_color));
                }
            }
        }
    }

    public void checkCityState(final String country, final String province, final String city, final String dist, String areaId) {
        // The signature is built for the action name "CheckProfileCity", the same value sent as
        // "action" below.
        String apiSignature = DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        // The session is added only when a non-empty id exists.
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        // 添加其他请求头
        HttpClientManager.getInstance().addCommonHeaders(params);
        // Country, province, city, county and AreaId are sent as given, so empty levels go out as
        // "".
        HttpClientManager.url(AppUtils.getApiBaseUrl()).cancel(this)
                .addParam("signature", apiSignature)
                .addParam("action", "CheckProfileCity")
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .addParam("country", country)
                .addParam("province", province)
                .addParam("city", city)
                .addParam("county", dist)
                .addParam("AreaId", areaId)
                .addParam("flag", "host")
                .addParam("mark", "add")
                .execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, CheckCityStateBean result, Request request, Response response) {
                        // A null response and an unsuccessful one both end in the same
                        // network-error toast.
                        if (response != null) {
                            if (response.isSuccessful()) {
                                // A successful reply with no status leaves cityStatus and
                                // alreadyCreated unchanged.
                                if (result != null && result.status != null) {
                                    // status must be a decimal integer string; Integer.parseInt
                                    // throws NumberFormatException for anything else.
                                    cityStatus = Integer.parseInt(result.status);
                                    // 0可以创建房源，大于0已经创建房源
                                    if (cityStatus > 0) {
                                        alreadyCreated = true;
                                    } else {
                                        alreadyCreated = false;
                                    }
                                    // Re-attaches this activity as the next button's listener
                                    // after each reply.
                                    bottomButton.setOnClickListener(ActivityAddHostingFirstNew.this);
                                    if (alreadyCreated) {
                                        noticeLayout.setVisibility(View.VISIBLE);
                                        // The country value is used as a key into the cached
                                        // language entries to get a display name for the notice.
                                        CountryEntry country1 = getProfile().getCacheHelper().getLanguageItem(country);
                                        // The notice names the deepest non-empty level: city if
                                        // set, else province, each followed by the country name in
                                        // brackets; with neither, it shows the country name alone.
                                        if (city != null && !"".equals(city)) {
                                            noticeText.setText(city + " (" + country1.getName() + ")");
                                        } else if (province != null && !"".equals(province)) {
                                            noticeText.setText(province + " (" + country1.getName() + ")");
                                        } else {
                                            noticeText.setText(country1.getName());
                                        }
                                    } else {
                                        noticeLayout.setVisibility(View.GONE);
                                        // On the "can create" path the model is overwritten with
                                        // exactly the values that were checked.
                                        hostModel.setCountry(country);
                                        hostModel.setProvince(province);
                                        hostModel.setCity(city);
                                        hostModel.setDist(dist);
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

    @Override
    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
    }

    /**
     * Shared by the back arrow and the hardware back key.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(ProgramHelper.getString(R.string.prompt_message));
        dialogBuilder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
        dialogBuilder.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming discards the saved "addHost" toggles and reports nextRequestCode, the
                // same code a finished flow uses.
                UiHelper.clearPreferencesIn(ActivityAddHostingFirstNew.this, "addHost");
                setResult(nextRequestCode);
                finish();
            }
        });
        dialogBuilder.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog delDialog = dialogBuilder.create();
        delDialog.show();
    }

    /**
     * Sets service and sex on the model passed in from the current icon states, then stores that
     * model in the bundle under key.
     */
    public void putHostModel(HostModel hostModel, Bundle bundle, String key) {
        // Service flags follow a fixed order: bed, food, guide, advice; restoreSelections uses the
        // same order.
        String service = UiHelper.encodeFlags(bedIcon, foodIcon, guideIcon, adviceIcon);
        String sex = UiHelper.encodeSelection(maleIcon, femaleIcon);
        hostModel.setService(service);
        hostModel.setSex(sex);
        bundle.putParcelable(key, hostModel);
    }

    /**
     * Writes the "second" marker plus the encoded toggles to "addHost"; onCreate uses the marker
     * to decide whether to restore.
     */
    private void saveSelections(Context context) {
        String service = UiHelper.encodeFlags(bedIcon, foodIcon, guideIcon, adviceIcon);
        String sex = UiHelper.encodeSelection(maleIcon, femaleIcon);
        // The value comes before the key in these calls: "1" is stored under "second".
        UiHelper.savePreferenceIn(context, "addHost", "1", "second");
        UiHelper.savePreferenceIn(context, "addHost", service, "service");
        UiHelper.savePreferenceIn(context, "addHost", sex, "sex");
    }

    /**
     * Applies the saved strings back onto the icons only; the service labels and the gender title
     * keep their state from the layout.
     */
    private void restoreSelections(Context context) {
        String service = UiHelper.loadPreferenceIn(context, "addHost", "service");
        String sex = UiHelper.loadPreferenceIn(context, "addHost", "sex");
        // The image order must match the order used by encodeFlags in saveSelections.
        UiHelper.applyBitmaskToImages(service, bedIcon, foodIcon, guideIcon, adviceIcon);
        UiHelper.applySelection(sex, maleIcon, femaleIcon);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set here so that every call to finish() in this class, from the
        // dialog or from onActivityResult, slides the screen down.
        overridePendingTransition(0, R.anim.activity_open_down);
    }
}
