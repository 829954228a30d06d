/*
 * Lets a host edit the first page of an existing hosting profile: gender, the four services
 * offered and the host location. onCreate binds views and restores any choices saved under the
 * "EditHost" preferences group, then requests the profile by host_id; the response fills the
 * fields and enables the bottom button. Picking an address opens a search screen, and its result
 * is checked with the server in checkProfileCity, which can disable or re-enable that button. The
 * bottom button copies the choices into hostModel, saves them and opens the next page, passing the
 * loaded profile along. When a child page returns okResultCode, this screen finishes with the same
 * code.
 */
package com.zenvitor.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

/**
 * Activity that is its own click listener for every tappable view; onClick dispatches on the view
 * id.
 */
public class ActivityEditHostingFirstNew extends HPActivityBase implements View.OnClickListener {

    private ImageView maleIcon, femaleIcon, bedIcon, foodIcon, guideIcon, adviceIcon, backIcon;
    private LinearLayout bedLayout, foodLayout, guideLayout, adviceLayout, noticeLayout;
    private TextView addressText, noticeText, bedText, foodText, guideText, adviceText, genderTitle;
    private TextView bottomButton;
    /**
     * okResultCode (1) is both the request code for the next pages and the result code they and
     * this screen return; it differs from RESULT_OK (-1) and RESULT_CANCELED (0). secondPageCode
     * marks the location search request, and cityStatus stays -1 until the server answers a city
     * check.
     */
    private int okResultCode = 1, secondPageCode = 2, cityStatus = -1;
    private HostModel hostModel;

    /**
     * Copied from the first loaded profile in showProfile and forwarded by putProfileExtras,
     * except sex, which collectInputs sets from the gender icons.
     */
    private String service, sex, hostCountry, hostCity, userLocation, genderValue, guestCount, propertyName,
            address, phone, message, hostFavourites, hostTypes, hostAccommodation, hostId;
    /**
     * True when the last city check returned a positive status; it drives the notice banner and
     * blocks the bottom button.
     */
    private boolean locationVisible;
    private DialogContainer loadingDialog;
    private final int defaultStatus = 0;
    /**
     * The first profile of the server response, passed on as a parcelable together with its
     * gallery list.
     */
    private HostingInfoBean.HostingProfile hostingProfile;
    private ArrayList<HostingInfoBean.HostingProfile> hostingProfiles;
    private ArrayList<HostingInfoBean.GalleryUrl> gallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hosting_first_new);
        // Id of the profile being edited; loadProfile sends it as HostProfileId and
        // putProfileExtras forwards it.
        hostId = getIntent().getStringExtra("host_id");
        // Collects the checked location and the encoded gender and service choices, and is handed
        // to the next page as a parcelable.
        hostModel = new HostModel();
        bindViews();
        setListeners();
        //Restore the unfinished state if needed
        String second = UiHelper.loadPreferenceIn(this, "EditHost", "second");
        if(second != null && !"".equals(second))
        {
            // The restore runs after bindViews because it sets the selection of the bound views;
            // showProfile applies the server's gender and service values to the same views when
            // the profile arrives.
            restoreEditState(this);
        }
        // Until this request succeeds the bottom button has no click listener, so the user cannot
        // move on before the profile is loaded.
        loadProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.logEvent("Edit Host Page 2");
    }

    private void bindViews() {
        noticeLayout = (LinearLayout)findViewById(R.id.ll_notice);
        noticeText = (TextView)findViewById(R.id.tv_notice);
        backIcon = (ImageView)findViewById(R.id.iv_back);
        addressText= (TextView)findViewById(R.id.tv_address);
        genderTitle = (TextView)findViewById(R.id.tv_gender_title);
        maleIcon = (ImageView)findViewById(R.id.iv_male);
        femaleIcon = (ImageView)findViewById(R.id.iv_female);
        bedLayout = (LinearLayout)findViewById(R.id.ll_service_bed);
        foodLayout = (LinearLayout)findViewById(R.id.ll_service_food);
        guideLayout = (LinearLayout)findViewById(R.id.ll_service_guide);
        adviceLayout = (LinearLayout)findViewById(R.id.ll_service_advice);
        bedIcon = (ImageView)findViewById(R.id.iv_service_bed);
        foodIcon = (ImageView)findViewById(R.id.iv_service_food);
        guideIcon = (ImageView)findViewById(R.id.iv_service_guide);
        adviceIcon = (ImageView)findViewById(R.id.iv_service_advice);
        bedText = (TextView)findViewById(R.id.tv_service_bed);
        foodText = (TextView)findViewById(R.id.tv_service_food);
        guideText = (TextView)findViewById(R.id.tv_service_guide);
        adviceText = (TextView)findViewById(R.id.tv_service_advice);
        bottomButton = (TextView)findViewById(R.id.tv_bottom);
    }

    private void setListeners() {
        // The bottom button is left out here; loadProfile and checkProfileCity attach or remove
        // its listener.
        femaleIcon.setOnClickListener(this);
        maleIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        bedLayout.setOnClickListener(this);
        foodLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        adviceLayout.setOnClickListener(this);
        addressText.setOnClickListener(this);


    }
    @Override
    public void onClick(View view) {
        // The selected state of the icons and texts is the only record of the user's choices;
        // collectInputs and saveEditState read it back.
        final int viewId = view.getId();
        if(viewId == R.id.iv_back)
        {
            //confirm the exit
            confirmExit();
        }else if(viewId == R.id.tv_address)
        {
            // Opens the location search; its answer comes back to onActivityResult under
            // secondPageCode.
            ActivitySearch.startForResult(this, "ActivityEditHostingFirstNew", secondPageCode);
            overridePendingTransition(R.anim.activity_open_up, 0);
        }else if(viewId == R.id.iv_male)
            {
                // The gender icons toggle independently, so both may be selected at once; the
                // gender title is highlighted whenever at least one of them is.
                if (maleIcon.isSelected()) {
                    maleIcon.setSelected(false);
                }else{
                    maleIcon.setSelected(true);
                }
                if (!maleIcon.isSelected() && !femaleIcon.isSelected())
                    genderTitle.setSelected(false);
                else
                    genderTitle.setSelected(true);
        }else if( viewId == R.id.iv_female)
            {
                if (femaleIcon.isSelected()) {
                        femaleIcon.setSelected(false);
                }else{
                    femaleIcon.setSelected(true);
                }
                if (!maleIcon.isSelected() && !femaleIcon.isSelected())
                    genderTitle.setSelected(false);
                else
                    genderTitle.setSelected(true);
        }else if(viewId == R.id.ll_service_bed)
            {
                // Each service row toggles its icon and its label together. The icon states are
                // what later get encoded, and the labels follow them.
                if (bedIcon.isSelected()) {
                    bedIcon.setSelected(false);
                    bedText.setSelected(false);
                }else{
                    bedIcon.setSelected(true);
                    bedText.setSelected(true);
                }
        }else if(viewId == R.id.ll_service_food)
            {
                if (foodIcon.isSelected()) {
                    foodIcon.setSelected(false);
                    foodText.setSelected(false);
                }else{
                    foodIcon.setSelected(true);
                    foodText.setSelected(true);
                }
        }else if(viewId == R.id.ll_service_guide)
            {
                if (guideIcon.isSelected()) {
                    guideIcon.setSelected(false);
                    guideText.setSelected(false);
                }else{
                    guideIcon.setSelected(true);
                    guideText.setSelected(true);
                }
            }else if(viewId == R.id.ll_service_advice)
            {
                if (adviceText.isSelected()) {
                    adviceIcon.setSelected(false);
                    adviceText.setSelected(false);
                }else{
                    adviceIcon.setSelected(true);
                    adviceText.setSelected(true);
                }
            }else if(viewId == R.id.tv_bottom)
            {
                // At least one service must be selected; otherwise only a toast is shown and
                // nothing is saved or opened.
                if (!bedIcon.isSelected() && !foodIcon.isSelected() && !guideIcon.isSelected() && !adviceIcon.isSelected()) {
                    Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.checked_service), Toast.LENGTH_SHORT).show();
                } else {
                    // Choosing bed leads to the second page; without bed the third page opens
                    // directly. In both branches collectInputs runs before putProfileExtras, so
                    // the "gender" extra carries the current sex value.
                    if (bedIcon.isSelected()) {
                        collectInputs();
                        saveEditState(this);
                        Bundle bun = new Bundle();
                        Intent intent = new Intent();
                        bun.putParcelable("hostModel", hostModel);
                        intent.putExtras(bun);
                        intent.setClass(this, ActivityEditHostingSecondNew.class);
                        putProfileExtras(intent);
                        // Both pages are started with okResultCode so that onActivityResult can
                        // recognise their answer.
                        startActivityForResult(intent, okResultCode);

                    } else {
                        collectInputs();
                        saveEditState(this);
                        Bundle bun = new Bundle();
                        Intent intent = new Intent();
                        bun.putParcelable("hostModel", hostModel);
                        intent.putExtras(bun);
                        putProfileExtras(intent);
                        intent.setClass(this, ActivityEditHostingThirdNew.class);
                        startActivityForResult(intent, okResultCode);
                    }

                }


            }

    }
    @Override
    public void onBackPressed() {
        // Plain back reports RESULT_CANCELED, which the caller can tell apart from the
        // okResultCode set after a confirmed exit.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key shows the exit confirmation instead, and returning false reports
        // the key as not handled by this method.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            confirmExit();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child page finishing with okResultCode means the edit flow is complete, so this screen
        // passes the same code up and closes; a cancelled child leaves this screen as it was.
        if(requestCode == okResultCode && resultCode == okResultCode){
            setResult(okResultCode);
            finish();
        }else if(requestCode == okResultCode && resultCode == RESULT_CANCELED){
            //Indicate nothing happened.
        }else {

            String address = "";
            String city = "";
            String district = "";
            String province = "";
            String country = "";

            // Only a location search result with RESULT_OK and data is processed; every other
            // combination leaves the view and hostModel unchanged.
            if (requestCode == secondPageCode && resultCode == RESULT_OK && data != null) {
                ActivityGetLocationData ll = data.getExtras().getParcelable("location");
                if (ll != null) {
                    int type = ll.getType();
                    // Negative types and an empty address are ignored. The address string itself
                    // is stored as the country and sent as the country to checkProfileCity.
                    if (type >= 0 && ll.getAddress() != null && !"".equals(ll.getAddress())) {

                        address = ll.getAddress();
                        hostModel.setCountry(address);

                        // The type decides how many parts of the location are used. Type 0 shows
                        // only the address line and city and clears province, city and district.
                        // Type 1 adds the region as province. Type 2 also puts getCountryCode into
                        // the city slot and shows the postal code. Type 3 uses every part,
                        // including the district and the formatted address.
                        if (type == 0) {
                            DisplayFormatter.setLocationPairText(ll.getAddressLine(), "", "", "", ll.getCity(), "", "", "", addressText);
                            hostModel.setProvince("");
                            hostModel.setCity("");
                            hostModel.setDist("");
                            // In every branch the source becomes the AreaId and is sent with the
                            // check.
                            hostModel.setAreaId(ll.getSource());
                            checkProfileCity(address, "", "", "", ll.getSource());
                        } else if (type == 1) {
                            country = ll.getCountry();
                            province = ll.getRegion();
                            city = "";
                            district = "";

                            DisplayFormatter.setLocationPairText(ll.getAddressLine(), ll.getRegion(), "", "", ll.getCity(), ll
                                    .getCountry(), "", "", addressText);
                            hostModel.setProvince(province);
                            hostModel.setCity(city);
                            hostModel.setDist(district);
                            hostModel.setAreaId(ll.getSource());

                            checkProfileCity(address, province, city, district, ll.getSource());
                        } else if (type == 2) {
                            country = ll.getCountry();
                            province = ll.getRegion();
                            district = ll.getPostalCode();
                            city = ll.getCountryCode();

                            hostModel.setAreaId(ll.getSource());
                            DisplayFormatter.setLocationPairText(ll.getAddressLine(), ll.getRegion(), ll.getCountryCode(), "", ll
                                    .getCity(), ll.getCountry(), ll.getPostalCode(), "", addressText);
                            hostModel.setProvince(province);
                            hostModel.setCity(city);
                            hostModel.setDist("");
                            checkProfileCity(address, province, city, "", ll.getSource());
                        } else if (type == 3) {
                            DisplayFormatter.setLocationPairText(ll.getAddressLine(), ll.getRegion(), ll.getCountryCode(), ll
                                    .getDistrict(), ll.getCity(), ll.getCountry(), ll.getPostalCode(), ll.getFormattedAddress(), addressText);
                            hostModel.setProvince(ll.getRegion());
                            hostModel.setCity(ll.getCountryCode());
                            hostModel.setDist(ll.getDistrict());
                            hostModel.setAreaId(ll.getSource());
                            checkProfileCity(address, ll.getRegion(), ll.getCountryCode(), ll.getDistrict(), ll.getSource());
                        }
                    }
                }
            }
        }
    }

    public void checkProfileCity(final String country, final String province, final String city,
                                 final String county, final String areaId)
    {
        // The action name is both signed and sent as "action", so the two must stay equal.
        String signature = DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");


        RequestParams params = new RequestParams();
        params.put("BundleID",  My.Application.getBundleId());
        if(AppUtils.getSessionId(this)!= null && !"".equals(AppUtils.getSessionId(this)))
            params.put("session", AppUtils.getSessionId(this));

        HttpClientManager.getInstance().addCommonHeaders(params);

        String url = AppUtils.getApiBaseUrl();

        // The request carries the location parts plus the fixed values flag "host" and mark "add";
        // the answer arrives in the callback below.
        UploadRequest iget = HttpClientManager.url(url).
                cancel(this)
                .put("signature", signature)
                .put("action", "CheckProfileCity")
                .put("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
                .put("UserId", DisplayFormatter.getUserId(getProfile()))
                .put("country", country)
                .put("province", province)
                .put("city", city)
                .put("county", county)
                .put("AreaId", areaId)
                .put("flag", "host")
                .put("mark", "add");
        iget.execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
            @Override
            public void onResult(boolean success, CheckCityStateBean bean, Request request, Response raw) {
                if(raw != null){
                    if(raw.isSuccessful()){
                        if(bean!= null && bean.status != null){
                            // A positive status removes the bottom button's listener and shows a
                            // notice naming the place. Zero or a negative status re-attaches the
                            // listener, hides the notice and writes the checked values into
                            // hostModel.
                            cityStatus = Integer.parseInt(bean.status);
                            if(cityStatus > 0){
                                bottomButton.setOnClickListener(null);
                                locationVisible = true;
                            }else{
                                locationVisible = false;
                                bottomButton.setOnClickListener(ActivityEditHostingFirstNew.this);
                            }

                            if (locationVisible) {
                                noticeLayout.setVisibility(View.VISIBLE);
                                // The notice names the most specific part available. With city
                                // "Lyon" and country name "France" it reads "Lyon (France)"; with
                                // no city but a province it uses the province; otherwise it shows
                                // only the country name. The raw country value is used when the
                                // cache has no entry for it.
                                CountryEntry countryEntry = getProfile().getCacheHelper().getLanguageItem(country);
                                String countryName = countryEntry != null ? countryEntry.getName() : country;
                                if(city != null && !"".equals(city))
                                    noticeText.setText(city + " (" + countryName + ")");
                                else if(province != null && !"".equals(province))
                                    noticeText.setText(province + " (" + countryName + ")");
                                else
                                    noticeText.setText(countryName);
                            } else {
                                noticeLayout.setVisibility(View.GONE);
                                // The values sent in the check overwrite hostModel only when the
                                // server accepts the place, replacing what onActivityResult stored
                                // before the call.
                                hostModel.setCountry(country);
                                hostModel.setProvince(province);
                                hostModel.setCity(city);
                                hostModel.setDist(county);
                            }
                        }
                    }else{
                            // An unsuccessful HTTP response or a missing raw response only shows a
                            // network error toast; cityStatus and the button listener stay as they
                            // were.
                            Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }else{
                        Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.network_error), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    private void loadProfile() {

        String signature = DisplayFormatter.buildSignature(getProfile(), "HosterProfileInfo");


        RequestParams params = new RequestParams();
        params.put("BundleID",  My.Application.getBundleId());
        if(AppUtils.getSessionId(this)!= null && !"".equals(AppUtils.getSessionId(this)))
            params.put("session", AppUtils.getSessionId(this));

        HttpClientManager.getInstance().addCommonHeaders(params);

        String url = AppUtils.getApiBaseUrl();

        UploadRequest iget = HttpClientManager.url(url).cancel(this)
                .put("signature", signature)
                .put("action", "HosterProfileInfo")
                .put("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
                .put("UserId", DisplayFormatter.getUserId(getProfile()))
                .put("HostProfileId", String.valueOf(hostId));

        iget.execute(new JsonCallback<HostingInfoBean>(HostingInfoBean.class) {
            @Override
            public void onResult(boolean success, HostingInfoBean bean, Request request, Response raw) {
                // With no raw response nothing happens: no toast is shown, and the bottom button
                // stays without a listener.
                if (raw != null) {
                    // Only a non-empty list counts as success; it fills the screen and enables the
                    // bottom button.
                    if (bean != null && bean.list != null && bean.list.size() > 0) {
                        hostingProfiles = bean.list;
                        showProfile(hostingProfiles);
                        bottomButton.setOnClickListener(ActivityEditHostingFirstNew.this);
                        // The loading dialog is dismissed on both paths, but only if one is set.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    } else {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        // An empty or missing list shows a network error toast and leaves the
                        // bottom button without a listener.
                        Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.network_error), Toast.LENGTH_SHORT).show();

                    }
                }
            }

        });
    }

    private void showProfile(ArrayList<HostingInfoBean.HostingProfile> list)
    {
        // Only the first profile of the list is used; the caller passes it only when the list is
        // non-empty.
        service = list.get(0).service;
        hostCountry = list.get(0).host_country;
        hostCity = list.get(0).host_city;
        userLocation = list.get(0).user_location;
        genderValue = list.get(0).gender;
        guestCount = list.get(0).guest_count;
        propertyName = list.get(0).property_name;
        address = list.get(0).address;
        phone = list.get(0).phone;
        message = list.get(0).message;
        hostFavourites = list.get(0).host_favourates;
        hostTypes = list.get(0).host_types;
        hostAccommodation = list.get(0).host_accommodation;
        // The address text is filled only when the cache knows the country. It shows "city/country
        // name", for example "Paris/France", or the country name alone when the city is empty.
        // hostModel then gets the city, the province if present, and the stored country value.
        if(!TextUtils.isEmpty(hostCountry)) {
            CountryEntry countryEntry = getProfile().getCacheHelper().getLanguageItem(hostCountry);
            if(countryEntry!= null) {
                if (hostCity != null && !"".equals(hostCity)) {
                    addressText.setText(hostCity + "/" + countryEntry.getName()); //country name
                    hostModel.setCity(hostCity);
                }else{
                    addressText.setText(countryEntry.getName()); //country name
                    hostModel.setCity(hostCity);
                }
                if(list.get(0).host_province != null && !"".equals(list.get(0).host_province))
                    hostModel.setProvince(list.get(0).host_province);
                hostModel.setCountry(hostCountry);
                addressText.setSelected(true);
            }
        }

        hostingProfile = list.get(0);
        gallery = hostingProfile.gallery;

        // The server's gender and service strings are applied to the same views the user toggles,
        // so encoding them later yields the loaded choices unless the user changes them.
        UiHelper.applySelection(hostingProfile.gender, maleIcon, femaleIcon);

        if (!maleIcon.isSelected() && !femaleIcon.isSelected())
            genderTitle.setSelected(false);
        else
            genderTitle.setSelected(true);

        UiHelper.applyBitmaskToImages(hostingProfile.service, bedIcon, foodIcon, guideIcon, adviceIcon);

        UiHelper.applyBitmaskToViews(hostingProfile.service, bedText, foodText, guideText, adviceText);
    }

    /**
     * Fills the intent for the next page with the loaded profile, its gallery and the single
     * fields; the receiving pages read them by these keys.
     */
    private void putProfileExtras(Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("mHostingProfile", hostingProfile);
        intent.putExtras(bundle);
        intent.putParcelableArrayListExtra("gallery", gallery);

        intent.putExtra("service", service);
        intent.putExtra("host_country", hostCountry);
        intent.putExtra("host_city", hostCity);
        intent.putExtra("user_location", userLocation);
        // sex comes from collectInputs, not from the loaded profile, so this method must run after
        // it.
        intent.putExtra("gender", sex);
        intent.putExtra("guest_count", guestCount);
        intent.putExtra("property_name", propertyName);
        intent.putExtra("address", address);
        intent.putExtra("phone", phone);
        intent.putExtra("message", message);
        intent.putExtra("host_favourates", hostFavourites);
        intent.putExtra("host_types", hostTypes);
        intent.putExtra("host_accommodation", hostAccommodation);
        intent.putExtra("host_id", hostId);
    }
    private void confirmExit() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(ProgramHelper.getContextString(R.string.prompt_message));
        builder.setMessage(ProgramHelper.getContextString(R.string.prompt_message_add_ctx));
        builder.setPositiveButton(ProgramHelper.getContextString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the exit drops the saved edit state, so the next edit starts from the
                // server profile alone, and reports okResultCode to the caller.
                UiHelper.clearPreferencesIn(ActivityEditHostingFirstNew.this, "EditHost");
                dialog.dismiss();
                setResult(okResultCode);
                finish();
            }
        });
        builder.setNegativeButton(ProgramHelper.getContextString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        android.app.AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Encodes the four service icons into one flag string and the two gender icons into one
     * selection string, then stores both on hostModel, which travels to the next page.
     */
    public void collectInputs() {
        // This local value shadows the service field, so the field forwarded by putProfileExtras
        // keeps the value loaded from the server.
        String service = UiHelper.encodeFlags(bedIcon, foodIcon, guideIcon, adviceIcon);
        sex = UiHelper.encodeSelection(maleIcon, femaleIcon);
        hostModel.setService(service);
        hostModel.setSex(sex);
    }

    /**
     * Saves the same encodings under the "EditHost" group. In savePreferenceIn the value comes
     * before the key, while loadPreferenceIn takes only the key.
     */
    private void saveEditState(Context context) {
        String service = UiHelper.encodeFlags(bedIcon, foodIcon, guideIcon, adviceIcon);
        String sex = UiHelper.encodeSelection(maleIcon, femaleIcon);
        // onCreate checks this "second" marker to decide whether to restore.
        UiHelper.savePreferenceIn(context, "EditHost", "1", "second");
        UiHelper.savePreferenceIn(context, "EditHost", service, "service");
        UiHelper.savePreferenceIn(context, "EditHost", sex, "sex");
    }

    /**
     * Applies the saved encodings to the icons and labels alike, then recomputes the gender title
     * highlight the same way onClick does.
     */
    private void restoreEditState(Context context) {
        String service = UiHelper.loadPreferenceIn(context, "EditHost", "service");
        String sex = UiHelper.loadPreferenceIn(context, "EditHost", "sex");

        UiHelper.applyBitmaskToImages(service, bedIcon, foodIcon, guideIcon, adviceIcon);
        UiHelper.applyBitmaskToViews(service, bedText, foodText, guideText, adviceText);
        UiHelper.applySelection(sex, maleIcon, femaleIcon);
        genderTitle.setSelected(maleIcon.isSelected() || femaleIcon.isSelected());
    }
}
