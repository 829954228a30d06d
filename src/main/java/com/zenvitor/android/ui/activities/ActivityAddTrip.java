/*
 * Runs the screen where a user builds a travel plan: destination, arrival and departure dates,
 * guest count, gender choice, four service toggles and a free-text message, then sends it to the
 * server. Picking a destination opens ActivitySearch, and onActivityResult copies the returned
 * location levels into travelModel before checkCityState asks the server whether a plan for that
 * place already exists. Dates travel from CalendarDialog through the shared selectedDates list
 * into showSelectedDates, which sets arriveDate and departureDate. Saving validates the form,
 * fills travelModel through fillTravelModel, posts it in submitTravel and, on a usable reply,
 * broadcasts AddTripEvent and finishes with resultOk.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.AddBean;
import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.TravelModel;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.UserState;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.travel.model.AddTripEvent;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.CalendarDialog;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Response;
import okhttp3.Request;

/**
 * Every clickable view on the screen is routed through this class's onClick by view id, so adding
 * a control means registering it in bindListeners and adding a branch there.
 */
public class ActivityAddTrip extends HPActivityBase implements View.OnClickListener {

    /**
     * Set to this activity in onCreate.
     */
    private Context context;
    /**
     * Progress dialog created only when a save passes validation; each branch of the submitTravel
     * callback dismisses it, so it is non-null whenever that callback runs.
     */
    private DialogContainer dialogContainer;
    private TextView titleText;
    private TextView genderTitle;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private ImageView backIcon;
    private LinearLayout serviceBedLayout;
    private LinearLayout serviceFoodLayout;
    private LinearLayout serviceGuideLayout;
    private LinearLayout serviceAdviceLayout;
    private ImageView serviceBedIcon;
    private ImageView serviceFoodIcon;
    private ImageView serviceGuideIcon;
    private ImageView serviceAdviceIcon;
    private TextView serviceBedText;
    private TextView serviceFoodText;
    private TextView serviceGuideText;
    private TextView serviceAdviceText;

    private TextView addressText;
    private TextView arriveTimeText;
    private TextView departureTimeText;
    private TextView peopleNumberText;
    private EditText messageEdit;
    private LinearLayout translateLayout;
    private TextView numText;
    private TextView bottomText;
    /**
     * Value 1, used both as a request code tested in onActivityResult and as the result code
     * handed to setResult when this screen closes after saving or after confirming exit.
     */
    private int resultOk = 1;
    // 默认的最小活动人数
    private int minGuests = 1;
    // 默认的最大活动人数
    private int maxGuests = 15;
    /**
     * Sentinel compared with guestCount in the guest picker; guestCount starts at 0, so until a
     * numeric label has been parsed, pressing OK without turning the wheel falls back to
     * minGuests.
     */
    private int defaultGuests = 0;
    // 选择是的活动人数
    private String pickedGuestCount;
    // 默认选择状态下的活动人数
    private int guestCount;
    private TravelModel travelModel;
    /**
     * Raw date strings for arrival and departure, written only by showSelectedDates; collectInput
     * blanks them when the matching label shows the no_sure text.
     */
    private String arriveDate;
    private String departureDate;
    /**
     * Trimmed message text, filled by collectInput just before a save.
     */
    private String message;
    private LinearLayout noticeLayout;
    private TextView noticeText;
    /**
     * Set by the checkCityState reply when the server reports a status above 0; while true, the
     * save button only shows a toast.
     */
    private boolean alreadyExists;
    /**
     * Two slots, arrival then departure, with an empty string for an unset date; the same list
     * object is handed to CalendarDialog as its starting selection and is refilled when a date is
     * picked.
     */
    ArrayList<String> selectedDates = new ArrayList<String>();

    /**
     * Request code for the destination search; onActivityResult matches it to read the returned
     * location.
     */
    private final int initialCode = 2;
    /**
     * Stays -1 until a checkCityState reply with a status arrives, then holds that parsed status.
     */
    private int cityStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with ActivityStack under the name "ActivityAddTrip" before the
        // layout is set.
        ActivityStack.register(this, "ActivityAddTrip");
        setContentView(R.layout.activity_add_trip);
        context = this;
        // Starts an empty model that onActivityResult and fillTravelModel fill in before
        // submitTravel reads it.
        travelModel = new TravelModel();
        initViews();
        // Must follow initViews, because it attaches listeners to the view fields that initViews
        // looks up.
        bindListeners();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(ProgramHelper.getString(R.string.empty_add_travel_plan));

        addressText = (TextView) findViewById(R.id.tv_address);
        arriveTimeText = (TextView) findViewById(R.id.tv_arrive_time);
        departureTimeText = (TextView) findViewById(R.id.tv_departure_time);
        peopleNumberText = (TextView) findViewById(R.id.tv_people_number);

        // Seeds both slots with today's date so showSelectedDates takes its two-date path:
        // arriveDate and departureDate both become today and both labels are selected; this has to
        // stay after the arrival and departure views are looked up.
        Date date = new Date();
        selectedDates.add(DateFormatter.toDateString(date));
        selectedDates.add(DateFormatter.toDateString(date));
        showSelectedDates(selectedDates);

        genderTitle = (TextView) findViewById(R.id.tv_gender_title);
        maleIcon = (ImageView) findViewById(R.id.iv_male);
        femaleIcon = (ImageView) findViewById(R.id.iv_female);

        backIcon = (ImageView) findViewById(R.id.iv_back);

        serviceBedLayout = (LinearLayout) findViewById(R.id.ll_service_bed);
        serviceFoodLayout = (LinearLayout) findViewById(R.id.ll_service_food);
        serviceGuideLayout = (LinearLayout) findViewById(R.id.ll_service_guide);
        serviceAdviceLayout = (LinearLayout) findViewById(R.id.ll_service_advice);

        serviceBedIcon = (ImageView) findViewById(R.id.iv_service_bed);
        serviceFoodIcon = (ImageView) findViewById(R.id.iv_service_food);
        serviceGuideIcon = (ImageView) findViewById(R.id.iv_service_guide);
        serviceAdviceIcon = (ImageView) findViewById(R.id.iv_service_advice);

        serviceBedText = (TextView) findViewById(R.id.tv_service_bed);
        serviceFoodText = (TextView) findViewById(R.id.tv_service_food);
        serviceGuideText = (TextView) findViewById(R.id.tv_service_guide);
        serviceAdviceText = (TextView) findViewById(R.id.tv_service_advice);

        // All four services start selected, so a save passes the service check unless the user
        // turns every one of them off.
        serviceBedIcon.setSelected(true);
        serviceBedText.setSelected(true);
        serviceFoodIcon.setSelected(true);
        serviceFoodText.setSelected(true);
        serviceGuideIcon.setSelected(true);
        serviceGuideText.setSelected(true);
        serviceAdviceIcon.setSelected(true);
        serviceAdviceText.setSelected(true);

        final ScrollView scrollView = (ScrollView) findViewById(R.id.sv);
        messageEdit = (EditText) findViewById(R.id.et_messagectx_request);
        // While a finger is down or moving on the message box, the enclosing ScrollView is told
        // not to intercept touches, so the text box can scroll its own content; lifting the finger
        // hands scrolling back to the ScrollView.
        messageEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally for focus and cursor placement.
                return false;
            }
        });
        translateLayout = (LinearLayout) findViewById(R.id.ll_translate);

        numText = (TextView) findViewById(R.id.tv_num);

        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        noticeText = (TextView) findViewById(R.id.tv_notice);

        bottomText = (TextView) findViewById(R.id.tv_bottom);

    }

    /**
     * set listeners
     */
    private void bindListeners() {
        addressText.setOnClickListener(this);
        arriveTimeText.setOnClickListener(this);
        departureTimeText.setOnClickListener(this);
        peopleNumberText.setOnClickListener(this);
        femaleIcon.setOnClickListener(this);
        maleIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        serviceBedLayout.setOnClickListener(this);
        serviceFoodLayout.setOnClickListener(this);
        serviceGuideLayout.setOnClickListener(this);
        serviceAdviceLayout.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        // The watcher is given the limit of 1000 together with the message box and the counter
        // view numText.
        messageEdit.addTextChangedListener(new MaxLengthTextWatcher(1000, messageEdit, numText));
        bottomText.setOnClickListener(this);
    }

    /**
     * 收集数据
     */
    private void collectInput() {
        // An arrival date is kept unchanged only when neither its label nor the stored value
        // equals the no_sure text; otherwise it is blanked so that an empty arrival goes to the
        // server.
        if (arriveTimeText.getText() != null &&
                !ProgramHelper.getString(R.string.no_sure).equals(arriveTimeText.getText().toString().trim()) &&
                !ProgramHelper.getString(R.string.no_sure).equals(arriveDate)) {

        } else {
            arriveDate = "";
        }
        // The departure date follows the same rule as the arrival date, using its own label.
        if (departureTimeText.getText() != null &&
                !ProgramHelper.getString(R.string.no_sure).equals(departureTimeText.getText().toString().trim()) &&
                !ProgramHelper.getString(R.string.no_sure).equals(departureDate)) {

        } else {
            departureDate = "";
        }
        // The message is trimmed; text that is exactly the no_sure string is treated as no
        // message.
        if (messageEdit.getText() != null && !ProgramHelper.getString(R.string.no_sure).equals(messageEdit.getText().toString().trim())) {
            message =messageEdit.getText().toString().trim();
        } else {
            message = "";
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Each branch handles one view id; the gender and service branches only flip selection
        // state, which fillTravelModel reads later.
        int id = v.getId();
        // Tapping a gender icon flips its selected state; both icons may be selected at the same
        // time.
        if (id == R.id.iv_female) {
            if (femaleIcon.isSelected()) {
                femaleIcon.setSelected(false);
            } else {
                femaleIcon.setSelected(true);
            }
            // The gender title stays highlighted while at least one of the two gender icons is
            // selected.
            if (!femaleIcon.isSelected() && !maleIcon.isSelected()) {
                genderTitle.setSelected(false);
            } else {
                genderTitle.setSelected(true);
            }

        } else if (id == R.id.iv_male) {
            if (maleIcon.isSelected()) {
                maleIcon.setSelected(false);
            } else {
                maleIcon.setSelected(true);
            }
            if (!femaleIcon.isSelected() && !maleIcon.isSelected()) {
                genderTitle.setSelected(false);
            } else {
                genderTitle.setSelected(true);
            }
        } else if (id == R.id.iv_back) {
            // The back arrow asks for confirmation through confirmExit instead of closing straight
            // away.
            confirmExit();
        } else if (id == R.id.tv_people_number) {
            // Passes the current label so the picker can start at that number and Cancel can
            // restore it.
            showGuestPicker(peopleNumberText.getText().toString().trim(), peopleNumberText, this);
        } else if (id == R.id.tv_arrive_time) {
            //Calendar data
            prepareDatePicker();
        } else if (id == R.id.tv_departure_time) {
            prepareDatePicker();
        } else if (id == R.id.ll_translate) {
            // Starts ChatStarter with the user profile and the message box.
            new ChatStarter(this, getProfile(), messageEdit);
        } else if (id == R.id.tv_address) {
            // The chosen location comes back in onActivityResult under initialCode.
            ActivitySearch.startForResult(this, "ActivityAddTrip", initialCode);
            // Slide-up enter animation with no exit animation for this screen; finish uses the
            // matching slide-down.
            overridePendingTransition(R.anim.activity_open_up, 0);
        } else if (id == R.id.tv_bottom) {
            // Save checks run in this order: existing plan, destination, arrival, departure, at
            // least one service. Each failure shows a toast and returns before any progress dialog
            // or request is made.
            if (alreadyExists) {
                Toast.makeText(this, ProgramHelper.getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
                return;
            }
            // A destination counts as missing while the label is empty or still shows the
            // destination placeholder text.
            if (TextUtils.isEmpty(addressText.getText().toString().trim()) || addressText.getText().toString().equals(ProgramHelper.getString(R.string.trip_plan_destination))) {
                Toast.makeText(this, ProgramHelper.getString(R.string.register_select_place), Toast.LENGTH_SHORT).show();
                return;
            }
            // Arrival fails when no date is stored or the label reads no_sure; with the dates
            // seeded as today in initViews, this passes on a fresh screen.
            if (TextUtils.isEmpty(arriveDate) || ProgramHelper.getString(R.string.no_sure).equals(arriveTimeText.getText().toString().trim())) {
                Toast.makeText(this, ProgramHelper.getString(R.string.input_sure_data), Toast.LENGTH_SHORT).show();
                return;
            }
            // Departure is checked only through the stored departureDate string.
            if (TextUtils.isEmpty(departureDate)) {
                Toast.makeText(this, ProgramHelper.getString(R.string.input_please_departure), Toast.LENGTH_SHORT).show();
                return;
            }
            if (serviceBedIcon.isSelected() || serviceFoodIcon.isSelected() ||
                    serviceGuideIcon.isSelected() || serviceAdviceIcon.isSelected()) {
                // The progress dialog opens first; fillTravelModel has to run before submitTravel
                // because submitTravel reads travelModel and the date and message fields that
                // collectInput normalizes.
                dialogContainer = AppUtils.showProgressDialog(this);
                fillTravelModel();
                submitTravel();
                AnalyticsTracker.logEvent("Save Trip\uff08Add\uff09");
            } else {
                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (id == R.id.ll_service_bed) {
            // Each service row flips its icon and text together; only the icon's selected state is
            // encoded into the request.
            if (serviceBedIcon.isSelected()) {
                serviceBedIcon.setSelected(false);
                serviceBedText.setSelected(false);
            } else {
                serviceBedIcon.setSelected(true);
                serviceBedText.setSelected(true);
            }
        } else if (id == R.id.ll_service_food) {
            if (serviceFoodIcon.isSelected()) {
                serviceFoodIcon.setSelected(false);
                serviceFoodText.setSelected(false);
            } else {
                serviceFoodIcon.setSelected(true);
                serviceFoodText.setSelected(true);
            }
        } else if (id == R.id.ll_service_guide) {
            if (serviceGuideIcon.isSelected()) {
                serviceGuideIcon.setSelected(false);
                serviceGuideText.setSelected(false);
            } else {
                serviceGuideIcon.setSelected(true);
                serviceGuideText.setSelected(true);
            }
        } else if (id == R.id.ll_service_advice) {
            if (serviceAdviceIcon.isSelected()) {
                serviceAdviceIcon.setSelected(false);
                serviceAdviceText.setSelected(false);
            } else {
                serviceAdviceIcon.setSelected(true);
                serviceAdviceText.setSelected(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before the default back handling closes the screen.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code and result code both equal to resultOk pass that result on and close this
        // screen as well.
        if (requestCode == resultOk && resultCode == resultOk) {
            setResult(resultOk);
            finish();
        } else if (requestCode == initialCode && resultCode == RESULT_OK) {
            if (data != null) {
                final ActivityGetLocationData myActivityReturn = data.getParcelableExtra("location");
                // The "already exists" banner is hidden before the new check; alreadyExists keeps
                // its earlier value until the new checkCityState reply arrives.
                noticeLayout.setVisibility(View.GONE);
                if (myActivityReturn != null) {
                    int type = myActivityReturn.getType();
                    // Nothing is applied unless the address is non-empty; that address is stored
                    // as the country, and the remaining fields depend on the level in type.
                    if (myActivityReturn.getAddress() != null && !"".equals(myActivityReturn.getAddress())) {
                        final String country = myActivityReturn.getAddress();
                        travelModel.setCountry(country);
                        String province;
                        String city;
                        String county;
                        // level: 0 country, 1 province, 2 city, 3 county
                        if (type == 0) {
                            // Country-level pick: province, city and district are cleared in the
                            // model and sent empty to the check.
                            DisplayFormatter.setLocationPairText(myActivityReturn.getAddressLine(), "",
                                    "", "",
                                    myActivityReturn.getCity(), "",
                                    "", "", addressText);
                            travelModel.setProvince("");
                            travelModel.setCity("");
                            travelModel.setDist("");
                            travelModel.setAreaId(myActivityReturn.getSource());
                            province = "";
                            city = "";
                            county = "";
                            checkCityState(country, province, city, county, myActivityReturn.getSource());
                        } else if (type == 1) {
                            myActivityReturn.getCountry();
                            // Province-level pick: the region becomes the province, while city and
                            // district stay empty.
                            province = myActivityReturn.getRegion();
                            DisplayFormatter.setLocationPairText(myActivityReturn.getAddressLine(), myActivityReturn.getRegion(),
                                    "", "",
                                    myActivityReturn.getCity(), myActivityReturn.getCountry(),
                                    "", "", addressText);
                            travelModel.setProvince(province);
                            travelModel.setCity("");
                            travelModel.setDist("");
                            travelModel.setAreaId(myActivityReturn.getSource());
                            city = "";
                            county = "";
                            checkCityState(country, province, city, county, myActivityReturn.getSource());
                        } else if (type == 2) {
                            myActivityReturn.getCountry();
                            // City-level pick: the province comes from getRegion and the city from
                            // getCountryCode, and both go into the model and the check.
                            province = myActivityReturn.getRegion();
                            myActivityReturn.getPostalCode();
                            city = myActivityReturn.getCountryCode();
                            DisplayFormatter.setLocationPairText(myActivityReturn.getAddressLine(), myActivityReturn.getRegion(),
                                    myActivityReturn.getCountryCode(), "",
                                    myActivityReturn.getCity(), myActivityReturn.getCountry(),
                                    myActivityReturn.getPostalCode(), "", addressText);
                            travelModel.setProvince(province);
                            travelModel.setCity(city);
                            travelModel.setDist("");
                            travelModel.setAreaId(myActivityReturn.getSource());
                            county = "";
                            checkCityState(country, province, city, county, myActivityReturn.getSource());
                        } else if (type == 3) {
                            // District-level pick fills every level, with the district from
                            // getDistrict.
                            DisplayFormatter.setLocationPairText(myActivityReturn.getAddressLine(), myActivityReturn.getRegion(),
                                    myActivityReturn.getCountryCode(), myActivityReturn.getDistrict(),
                                    myActivityReturn.getCity(), myActivityReturn.getCountry(),
                                    myActivityReturn.getPostalCode(), myActivityReturn.getFormattedAddress(), addressText);
                            travelModel.setProvince(myActivityReturn.getRegion());
                            travelModel.setCity(myActivityReturn.getCountryCode());
                            travelModel.setDist(myActivityReturn.getDistrict());
                            travelModel.setAreaId(myActivityReturn.getSource());
                            province = myActivityReturn.getRegion();
                            city = myActivityReturn.getCountryCode();
                            county = myActivityReturn.getDistrict();
                            checkCityState(country, province, city, county, myActivityReturn.getSource());
                        }
                        // Switches the label from its placeholder colour to the normal text
                        // colour; this also runs for a type outside 0 to 3, where only the country
                        // has been set and no check is sent.
                        addressText.setTextColor(getResources().getColor(R.color.common_text_color));
                    }
                }
            }
        } else if (requestCode == resultOk && resultCode == RESULT_CANCELED) {
            if (data != null) {

            }
        }
    }

    /**
     * Sends a signed CheckProfileCity request for the chosen place and, in the asynchronous reply,
     * sets alreadyExists from the numeric status. For example, status "2" sets alreadyExists,
     * shows the banner and blocks saving, while status "0" clears the flag and rewrites the four
     * location fields of travelModel with the values passed in. A non-numeric status makes
     * Integer.parseInt throw NumberFormatException inside the callback.
     */
    public void checkCityState(final String country, final String province, final String city, final String county, final String areaId) {
        String signature = DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");
        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        // The session id is added only when it is present and non-empty.
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", signature)
                .params("action", "CheckProfileCity")
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("country", country)
                .params("province", province)
                .params("city", city)
                .params("county", county)
                .params("AreaId", areaId)
                .params("flag", "travel")
                .params("mark", "add")
                .execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, CheckCityStateBean t, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (t != null && t.status != null) {
                                    // A missing bean or a null status leaves cityStatus and
                                    // alreadyExists unchanged.
                                    cityStatus = Integer.parseInt(t.status);
                                    if (cityStatus > 0) {
                                        alreadyExists = true;
                                    } else {
                                        alreadyExists = false;
                                    }
                                    bottomText.setOnClickListener(ActivityAddTrip.this);
                                    if (alreadyExists) {
                                        noticeLayout.setVisibility(View.VISIBLE);
                                        // The country string is looked up in the profile's geo
                                        // storage for a display name; if no entry or name is
                                        // found, the banner is shown without its text being
                                        // updated.
                                        CountryEntry ce = getProfile().getGeoStorage().getLanguageItem(country);
                                        if (ce != null && ce.getName() != null){
                                            // The banner text prefers the city, then the province,
                                            // each followed by the country name in parentheses,
                                            // and otherwise shows the country name alone.
                                            if (city != null && !"".equals(city)) {
                                                noticeText.setText(city + " (" +ce.getName()+")");
                                            } else if (province != null && !"".equals(province)) {
                                                noticeText.setText(province + " (" +ce.getName()+")");
                                            } else {
                                                noticeText.setText(ce.getName());
                                            }
                                        }
                                    } else {
                                        travelModel.setCountry(country);
                                        travelModel.setProvince(province);
                                        travelModel.setCity(city);
                                        travelModel.setDist(county);
                                    }
                                }
                            } else {
                                // HTTP failures and a null response only show a network-error
                                // toast; alreadyExists keeps its previous value.
                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page-view event every time the screen returns to the foreground.
        AnalyticsTracker.logEvent("Add Travel Page 2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation dialog as the back arrow. The method
        // returns false and does not call the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }
        return false;
    }

    private void prepareDatePicker() {
        // Rebuilds selectedDates as exactly two entries from the stored dates, with an empty
        // string for a date that is missing or reads no_sure, so the calendar always opens with a
        // two-slot list.
        selectedDates.clear();
        String arrive = arriveDate;
        String departure = departureDate;
        if (!TextUtils.isEmpty(arrive) && !arrive.equals(ProgramHelper.getString(R.string.no_sure))) {
            selectedDates.add(arrive);
        } else {
            selectedDates.add("");
        }
        if (!TextUtils.isEmpty(departure) && !departure.equals(ProgramHelper.getString(R.string.no_sure))) {
            selectedDates.add(departure);
        } else {
            selectedDates.add("");
        }
        showCalendar();
    }

    private void showCalendar() {
        // The dialog receives the shared selectedDates list as its starting selection; the
        // listener is attached right after show.
        CalendarDialog mDatePicker = new CalendarDialog(this, R.style.CustomCalendarDialog, selectedDates);
        mDatePicker.show();
        mDatePicker.setDateListener(new CalendarDialog.DateSelectListener() {
            @Override
            public void onDateSelected(ArrayList<String> dates) {
                // The list's contents are replaced with the dialog's dates, and the labels and
                // stored dates are then refreshed from them.
                if (selectedDates != null && selectedDates.size() > 0) {
                    selectedDates.clear();
                }
                selectedDates.addAll(dates);
                showSelectedDates(dates);
            }
        });

    }

    /**
     * One date sets only the arrival and marks departure as no_sure without touching
     * departureDate. Two dates set both. A null or empty list resets both labels to no_sure. More
     * than two entries change nothing.
     */
    private void showSelectedDates(ArrayList<String> dates) {
        if (dates != null && dates.size() > 0) {
            if (dates.size() == 1) {
                // An empty slot changes only the label to no_sure and leaves the stored date as it
                // was; collectInput later blanks that date because the label reads no_sure.
                if (dates.get(0) != null && !"".equals(dates.get(0))) {
                    arriveDate = dates.get(0);
                    arriveTimeText.setText(DateFormatter.toDisplayDate(getProfile(), arriveDate));
                } else {
                    arriveTimeText.setText(ProgramHelper.getString(R.string.no_sure));
                }
                departureTimeText.setText(ProgramHelper.getString(R.string.no_sure));
            } else if (dates.size() == 2) {
                // In the two-date case, the selected state of each label follows whether its date
                // is set.
                if (dates.get(0) != null && !"".equals(dates.get(0))) {
                    arriveDate = dates.get(0);
                    arriveTimeText.setText(DateFormatter.toDisplayDate(getProfile(), arriveDate));
                    arriveTimeText.setSelected(true);
                } else {
                    arriveTimeText.setText(ProgramHelper.getString(R.string.no_sure));
                    arriveTimeText.setSelected(false);
                }
                if (dates.get(1) != null && !"".equals(dates.get(1))) {
                    departureDate = dates.get(1);
                    departureTimeText.setText(DateFormatter.toDisplayDate(getProfile(), departureDate));
                    departureTimeText.setSelected(true);
                } else {
                    departureTimeText.setText(ProgramHelper.getString(R.string.no_sure));
                    departureTimeText.setSelected(false);
                }
            }
        } else {
            arriveTimeText.setText(ProgramHelper.getString(R.string.no_sure));
            departureTimeText.setText(ProgramHelper.getString(R.string.no_sure));
        }
    }


    /**
     * 选择活动人数
     *
     * @param currentStr
     * @param view
     */
    @SuppressWarnings("TypeMayBeWeakened")
    private void showGuestPicker(final String currentStr, final TextView view, Context context) {
        // Builds a dialog with a wheel limited to minGuests through maxGuests (1 to 15) and its
        // own Cancel and OK buttons. The wheel starts at 1 when the label is empty, reads no_sure
        // or shows the hint, and starts at the label's number when it is all digits, which also
        // updates guestCount.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.activity_request_no_of_guest, null);
        final CustomNumberPicker picker = (CustomNumberPicker) v.findViewById(R.id.hourpicker_ActivityRequestpicl);
        picker.setNumberPickerDividerColor(picker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // bringing up the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView text = (TextView) v.findViewById(R.id.guest_num);
        text.setText(ProgramHelper.getString(R.string.profile_no_of_guest));
        Button cancel = (Button) v.findViewById(R.id.btn_travel_cancel);
        Button ok = (Button) v.findViewById(R.id.btn_travel_ok);
        builder.setView(v);
        picker.setMinValue(minGuests);
        picker.setMaxValue(maxGuests);
        if (TextUtils.isEmpty(currentStr) || currentStr.equals(ProgramHelper.getString(R.string.no_sure)) || currentStr.equals(ProgramHelper.getString(R.string.add_trip_people_number_hint))) {
            picker.setValue(minGuests);
        } else if (TextUtils.isDigitsOnly(currentStr)) {
            guestCount = Integer.parseInt(currentStr);
            picker.setValue(guestCount);
        } else {
            picker.setValue(minGuests);
        }
        // pickedGuestCount changes only when the wheel moves. It is cleared on each opening of
        // this dialog.
        pickedGuestCount = null;
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickedGuestCount = newVal + "";
            }
        });
        // The button listeners can be attached after show because they are ordinary views in the
        // inflated layout.
        final AlertDialog dialog = builder.create();
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel puts the label back to its text from before the dialog opened; if that
                // text was the hint, the label is also deselected.
                view.setText(currentStr);
                if (!TextUtils.isEmpty(currentStr) && peopleNumberText.getText().toString().equals(ProgramHelper.getString(R.string.add_trip_people_number_hint))) {
                    peopleNumberText.setSelected(false);
                }
                dialog.dismiss();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the label read "4" and OK is pressed without moving the wheel,
                // pickedGuestCount is null and guestCount is 4, so "4" is kept; on a hint label
                // guestCount is still 0, so "1" is written.
                if (!TextUtils.isEmpty(pickedGuestCount)) {
                    view.setText("" + pickedGuestCount);
                } else if (guestCount == defaultGuests) {
                    view.setText("" + minGuests);
                } else {
                    view.setText("" + guestCount);

                }
                // Any OK marks the guest label as selected, showing that a count has been chosen.
                peopleNumberText.setSelected(true);
                dialog.dismiss();

            }
        });

    }

    /**
     * 填充数据
     */
    public void fillTravelModel() {
        // collectInput runs first so the stored dates and message are normalized before they are
        // copied into the model.
        collectInput();
        String getti = peopleNumberText.getText().toString();
        // A label still showing the hint is sent as "0"; otherwise it holds a number set by the
        // picker.
        String guests = getti.equals(ProgramHelper.getString(R.string.add_trip_people_number_hint)) ? "0" : getti;
        travelModel.setGuest(guests);
        // Gender is encoded from the male and female icons, in that order.
        travelModel.setSex(UiHelper.encodeSelection(maleIcon, femaleIcon));
        // Service flags are encoded from the four icons, passed in the order bed, food, guide,
        // advice.
        travelModel.setService(UiHelper.encodeFlags(serviceBedIcon, serviceFoodIcon, serviceGuideIcon, serviceAdviceIcon));
        travelModel.setArrival_time(arriveDate);
        travelModel.setDeparture_time(departureDate);
        travelModel.setMessage(message);
    }

    private void submitTravel() {
        // Posts a signed AddTravelProfile request. The location, guest count, service and gender
        // come from travelModel, while the dates and message come straight from the fields that
        // collectInput set.
        String signature = DisplayFormatter.buildSignature(getProfile(), "AddTravelProfile");
        RequestParams requestParams = new RequestParams();
        requestParams.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            requestParams.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(requestParams);
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", signature)
                .params("action", "AddTravelProfile")
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("BundleID", My.Application.getBundleId())
                .params("AreaId", travelModel.getAreaId())
                .params("going_to_country", travelModel.getCountry())
                .params("going_to_province", travelModel.getProvince())
                .params("going_to_city", travelModel.getCity())
                .params("going_to_county", travelModel.getDist())
                .params("departure_date", departureDate)
                .params("arrival_date", arriveDate)
                .params("guest_count", travelModel.getGuest())
                .params("message", message)
                .params("service", travelModel.getService())
                .params("gender", travelModel.getSex())
                .params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .cacheMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<AddBean>(AddBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, AddBean t, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                // A non-empty list is treated as a usable reply; only its first
                                // entry is read.
                                if (t != null && t.list != null && !t.list.isEmpty()) {
                                    AddBean.AddStatus status = t.list.get(0);
                                    // A non-empty insert_status shows the success toast and an
                                    // empty one the failure toast, but both paths close the screen
                                    // with resultOk and post AddTripEvent.
                                    if (status.insert_status != null && !"".equals(status.insert_status)) {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.edit_plan_successful), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                    }
                                    dialogContainer.dismiss();
                                    setResult(resultOk);
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new AddTripEvent());
                                    finish();
                                } else {
                                    // An empty list or an HTTP failure dismisses the progress
                                    // dialog and shows a failure toast, but keeps the screen open
                                    // so the user can try again.
                                    dialogContainer.dismiss();
                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dialogContainer.dismiss();
                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A null response shows the failure toast and still closes the screen
                            // with resultOk, without posting AddTripEvent.
                            dialogContainer.dismiss();
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                            setResult(resultOk);
                            finish();
                        }
                    }
                });


    }

    @Override
    public void finish() {
        super.finish();
        // Every close that goes through finish, including the default back handling, uses the
        // slide-down exit animation.
        overridePendingTransition(0, R.anim.activity_open_down);
    }

    private void confirmExit() {
        // Asks before leaving. Confirming clears the selected dates and the preferences passed to
        // UiHelper under "addTrip", calls UserState.ensureInstance and closes with resultOk, the
        // same result code a save returns. Declining only dismisses the dialog.
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle(ProgramHelper.getString(R.string.prompt_message));
        normalDialog.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
        normalDialog.setPositiveButton(ProgramHelper.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedDates.clear();
                        dialog.dismiss();
                        UiHelper.clearPreferencesIn(ActivityAddTrip.this, "addTrip");
                        UserState.ensureInstance();
                        setResult(resultOk);
                        finish();
                    }
                });
        normalDialog.setNegativeButton(ProgramHelper.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.create().show();
    }
}
