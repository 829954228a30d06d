/*
 * Collects a traveler's request to a host, covering destination, guest count, services, arrival
 * and departure dates and a message, and posts it with the action TravelerSendRequestToHoster.
 * onCreate reads the intent extras, binds views, marks a new request when both ids are "0", fills
 * the form and wires the listeners. The location picker, guest dialog and calendar dialog write
 * their results back into fields and views. On commit the service codes, form data and todayDate
 * are gathered before submitRequest validates them and picks one of four senders. Each sender
 * shows a success dialog or a toast based on the reply.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.InfoListBeen;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.custom.travel_view.CalendarDialog;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Every view's click goes to onClick below, which switches on the view id; goingToView is the
 * exception and gets its own listener in setupLocationPicker.
 */
public class ActivityRequestHost extends HPActivityBase implements View.OnClickListener {

    /**
     * Static, so the values outlive one instance of the activity. onCreate writes the user ids and
     * flag for a new request, and onResume reads the ids back. Only sendRequestWithoutIds clears
     * the map, and only after a "0" bill_status.
     */
    private static Map<String, String> savedParams = new HashMap<String, String>();

    private TextView goingToView;
    private ImageView backIcon,bedIcon,coffeeIcon,guideIcon,consultIcon;
    /**
     * Fields ending in Extra start as the raw intent values. arrivalDate and departureDate begin
     * as copies and are later replaced by calendar picks. The dest fields are filled only by
     * collectFormData just before a request is sent.
     */
    private String goingToCountry,chosenHostId,goingToProvince,goingToCity,entryTag,travelId, travelUserId, hostId, hostUserId,guestCountExtra,countryExtra,arrivalDateExtra,departureDateExtra,stopTime,messageExtra,serviceExtra,guestCountText,messageText,todayDate,
        arrivalDate, departureDate, locationCountry, locationProvince,locationLabel, destCountry, destProvince, destCity,serviceCodes;
    /**
     * Hold the list from the last response; only its first element's bill_status is ever read.
     */
    private ArrayList<InfoListBeen.Info> travelInfos, hostInfos;
    private TextView guestCountView,arrivalDateView,durationView,commitView,countText;
    private EditText messageEdit;
    /**
     * Set from the location picker's result. When it is non-null, collectFormData takes the
     * destination from it instead of from the intent extras.
     */
    private ActivityGetLocationData selectedLocation;
    private LinearLayout translateLayout;
    /**
     * defaultFlag is stored under "flag" in savedParams for a new request. pickedGuestCount stays
     * null until the guest picker's value changes.
     */
    private String defaultFlag = "1", pickedGuestCount;
    /**
     * guestNumber is the value parsed when the guest dialog opened, and its OK button falls back
     * to it. screenHeight is used once in setListeners to scroll the form.
     */
    private int guestNumber = 0, retryCountValue = 0, attemptCountValue = 0, pendingCountValue = 0, screenHeight;
    private ScrollView scrollView;
    private boolean isNewRequest;

    private final String emptyDateTime = "0000-00-00 00:00:00";
    private final String emptyDate = "0000-00-00";
    /**
     * Preset and result of the calendar dialog: index 0 is arrival and index 1 is departure, with
     * "" marking an unset end. The list the dialog returns replaces it as a whole.
     */
    private ArrayList<String> dateRangeList = new ArrayList<String>();

    private final  int optionOne = 1;
    private final  int optionTwo = 2;
    /**
     * compareWithToday results for each date, stored on commit. submitRequest reads them to choose
     * which error toast to show when validation fails.
     */
    private int arrivalStatus,departureStatus;
    /**
     * Stays empty unless a location is picked; it then holds the location's source and is posted
     * as AreaId.
     */
    private String areaIdValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_host);
        //Get the screen height
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        //Read the request details from the intent
        Intent extraIntent = getIntent();
        // Any extra may be absent and leave its field null. The checks that follow treat null and
        // empty alike before the value is used.
        entryTag = extraIntent.getStringExtra("tag");
        chosenHostId = extraIntent.getStringExtra("chooseHost_id");
        travelId = extraIntent.getStringExtra("travel_id1");
        travelUserId = extraIntent.getStringExtra("travel_user_id1");
        hostId = extraIntent.getStringExtra("host_id1");
        hostUserId = extraIntent.getStringExtra("host_user_id1");
        guestCountExtra = extraIntent.getStringExtra("guest_count1");
        countryExtra = extraIntent.getStringExtra("country1");
        arrivalDateExtra = extraIntent.getStringExtra("arrival_date1");
        departureDateExtra = extraIntent.getStringExtra("departure_date1");
        // Working copies of the dates. initDateFields may reset both the copies and the extras to
        // the current date, but later calendar picks change only the copies.
        arrivalDate = arrivalDateExtra;
        departureDate = departureDateExtra;
        stopTime = extraIntent.getStringExtra("stoptime1");
        messageExtra = extraIntent.getStringExtra("message1");
        serviceExtra = extraIntent.getStringExtra("service1");
        goingToCountry = extraIntent.getStringExtra("going_to_country1");
        goingToCity = extraIntent.getStringExtra("going_to_city1");
        goingToProvince = extraIntent.getStringExtra("going_to_province1");

        // Must run before initDateFields and setListeners, because both dereference the views
        // bound here.
        bindViews();

        //set selected condition for the request
        if ((travelId == "0" || "0".equals(travelId))
                && (hostId == "0" || "0".equals(hostId))) {

            // Both ids "0" mark a fresh request. The user ids go into the static savedParams so
            // onResume can restore them, and all four service icons start selected. For example,
            // travel_id1 "0" with host_id1 "0" takes this path, but "12" with "0" does not.
            isNewRequest = true;
            savedParams.put("travel_user_id1", travelUserId);
            savedParams.put("host_user_id1", hostUserId);
            savedParams.put("flag", defaultFlag);
            bedIcon.setSelected(true);
            coffeeIcon.setSelected(true);
            guideIcon.setSelected(true);
            consultIcon.setSelected(true);
        }

        //to init the time initially
        initDateFields();

        //set listener for the request elements
        setListeners();
    }

    //find id and bind views from xml file
    private void bindViews() {
        goingToView = (TextView) findViewById(R.id.et_goingto_request);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.bottom_request);
        bedIcon = (ImageView) findViewById(R.id.iv_service_bed);
        coffeeIcon = (ImageView) findViewById(R.id.iv_service_coffee);
        guideIcon = (ImageView) findViewById(R.id.iv_service_guide);
        consultIcon = (ImageView) findViewById(R.id.iv_service_consult);
        guestCountView = (TextView) findViewById(R.id.tv_numguest_requestright);
        arrivalDateView = (TextView) findViewById(R.id.et_arrivaldate_request);
        durationView = (TextView) findViewById(R.id.et_duration_request);
        messageEdit = (EditText) findViewById(R.id.et_messagectx_request);
        commitView = (TextView) findViewById(R.id.tv_request_commit);
        translateLayout = (LinearLayout) findViewById(R.id.ll_translate);
        countText = (TextView) findViewById(R.id.tv_num);
        scrollView = (ScrollView) findViewById(R.id.sv);
    }

    //init the destination, guest Count, service, arrival Date and departure Date, Message
    private void initDateFields() {
        // Writes the country and city label into goingToView. A null or empty country leaves the
        // view's layout text unchanged.
        setDestinationLabel(goingToCountry, goingToCity, goingToView);

        UiHelper.setTextOrSelect(guestCountView,guestCountExtra);
        // Gives the current instant. Setting GMT on the Calendar does not change the Date that
        // getTime returns.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Pattern used to parse the incoming extras. A parse failure is caught below, and the
        // dates then stay as received.
        SimpleDateFormat format=DateFormatter.getFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate=c.getTime();

        // There are three outcomes. With both dates given and departure already past, both become
        // DateFormatter.format of now. With both given, departure ahead and arrival past, only
        // arrival is reset. With either one missing, both are reset. For example, arrival two days
        // ago and departure in five days resets only arrival.
        if (!TextUtils.isEmpty(arrivalDateExtra) && !TextUtils.isEmpty(departureDateExtra)) {

            try {
                // Departure is tested first, so a past departure resets both dates even when
                // arrival is later than it.
                if (format.parse(departureDateExtra).compareTo(currentDate)<0){
                    arrivalDate = arrivalDateExtra = DateFormatter.format(currentDate);
                    departureDate = departureDateExtra =  DateFormatter.format(currentDate);
                    dateRangeList.add(arrivalDateExtra);
                    dateRangeList.add(departureDateExtra);
                } else if (format.parse(arrivalDateExtra).compareTo(currentDate)<0) {
                    dateRangeList.add(departureDateExtra);
                    arrivalDate = arrivalDateExtra = DateFormatter.format(currentDate);
                    dateRangeList.add(departureDateExtra);
                }
            } catch (ParseException e) {
                // When both dates are still ahead, or either fails to parse, dateRangeList stays
                // empty here. The date click handlers rebuild it before the calendar opens.
                e.printStackTrace();
            }

        } else {
            arrivalDate = arrivalDateExtra =  DateFormatter.format(currentDate);
            departureDate = departureDateExtra =  DateFormatter.format(currentDate);
            dateRangeList.add(arrivalDateExtra);
            dateRangeList.add(departureDateExtra);
        }

        // Shows the extras rather than arrivalDate and departureDate. Each pair was assigned
        // together above, so at this point they hold the same values.
        UiHelper.setTextOrNoSure(arrivalDateView,DateFormatter.formatForDisplay(getProfile(),arrivalDateExtra));
        UiHelper.setTextOrNoSure(durationView,DateFormatter.formatForDisplay(getProfile(),departureDateExtra));
        // A null or empty message clears the edit text.
        setTextOrEmpty(messageEdit,messageExtra);

        //select the service icons named in the service string
        applyServiceSelection(serviceExtra);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so coming back from the location picker or another screen logs
        // the event again.
        AnalyticsTracker.logEvent("Add Request Start");

        // Values saved for a new request are restored here; other requests keep their intent
        // extras.
        if (isNewRequest && savedParams.containsKey("travel_user_id1")) {
            // Only a new request reads these back. The map is static, so the values are the latest
            // stored by any instance, normally the ones this instance put in onCreate.
            travelUserId = savedParams.get("travel_user_id1");
        }
        if (isNewRequest && savedParams.containsKey("host_user_id1")) {
            hostUserId = savedParams.get("host_user_id1");
        }

        // Scrolls to the top on every resume; setListeners had scrolled to screenHeight during
        // onCreate.
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode only and ignores requestCode, so any OK result is read as a
        // location. The only launcher in this class is setupLocationPicker, which uses request
        // code 0.
        switch (resultCode){
            case Activity.RESULT_OK:
                // On OK, data must carry a parcelable under "location"; a null parcelable leaves
                // every field unchanged.
                selectedLocation = (ActivityGetLocationData) data.getExtras().getParcelable("location");
                if (selectedLocation!=null) {

                    // locationLabel takes getCountryCode when it is non-empty, otherwise
                    // getRegion, otherwise "". For example, an empty country code with a set
                    // region gives the region.
                    locationCountry = selectedLocation.getRegion();
                    locationProvince = selectedLocation.getCountryCode();
                if (locationProvince != null && !"".equals(locationProvince)) {
                    locationLabel = locationProvince;
                } else if (locationCountry != null && !"".equals(locationCountry)) {
                    locationLabel = locationCountry;
                } else {
                    locationLabel = "";
                }

                // goingToView is rewritten only when the picked location has a non-empty address.
                // Otherwise the old label stays, although selectedLocation is still used on
                // commit.
                if (selectedLocation.getAddress() != null && !"".equals(selectedLocation.getAddress())) {

                    DisplayFormatter.setLocationPairText(selectedLocation.getAddressLine(), selectedLocation.getRegion(), selectedLocation.getCountryCode(), selectedLocation.getDistrict(), selectedLocation.getCity(), selectedLocation.getCountry(), selectedLocation.getPostalCode(), selectedLocation.getFormattedAddress(), goingToView);

                }


            }
            break;
        default:
        break;
        }
    }


    /**
     * Copies the form into the fields the senders post. The commit handler calls it after
     * buildServiceCodes and before submitRequest, which reads destCountry and compares it with
     * goingToCountry.
     */
    private void collectFormData() {
        guestCountText = guestCountView.getText().toString();
        messageText = messageEdit.getText().toString();
        // Both dates pass through UiHelper.stripNoSureValue before they are posted or compared
        // with today.
        departureDate = UiHelper.stripNoSureValue(departureDate);
        arrivalDate = UiHelper.stripNoSureValue(arrivalDate);

        //use the picked location if there is one
        if(selectedLocation!=null) {
            // From a picked location, going_to_country gets the address, going_to_province the
            // region, going_to_city the country code, and AreaId the source.
            destCountry = selectedLocation.getAddress();
            destProvince = selectedLocation.getRegion();
            destCity = selectedLocation.getCountryCode();
            areaIdValue = selectedLocation.getSource();
        }else {
            // Both placeholder spellings become "", which makes submitRequest ask for a country.
            // goingToCountry itself is changed, so submitRequest's
            // destCountry.equals(goingToCountry) still holds on this path.
            if ("AddProfile".equals(goingToCountry) || "Add Profile".equals(goingToCountry)) {
                goingToCountry = "";
            }
            destCountry = goingToCountry;
            destProvince = goingToProvince;
            destCity = goingToCity;
        }
    }

    //set Listener,init the app logic
    private void setListeners() {

        // Registers this activity as the listener so clicks reach the switch in onClick.
        backIcon.setOnClickListener(this);
        bedIcon.setOnClickListener(this);
        coffeeIcon.setOnClickListener(this);
        guideIcon.setOnClickListener(this);
        consultIcon.setOnClickListener(this);
        commitView.setOnClickListener(this);
        durationView.setOnClickListener(this);
        guestCountView.setOnClickListener(this);
        arrivalDateView.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        // MaxLengthTextWatcher is given a limit of 1000, the message field and the counter view.
        messageEdit.addTextChangedListener(new MaxLengthTextWatcher(
                1000, messageEdit, countText));
        // Scrolls down during onCreate; onResume runs afterwards and scrolls back to the top.
        scrollView.scrollTo(0, screenHeight);
        setupLocationPicker();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_translate:
                // ChatStarter is built with the profile and the message field for its side
                // effects; the instance is not kept.
                new ChatStarter(this,getProfile(),messageEdit);
                break;
            case R.id.iv_service_bed:
                // Each service icon toggles its selected state. If the toggle leaves all four
                // unselected, a checked_service toast warns, but the deselection stands. On commit
                // an empty service string is rejected in submitRequest.
                if (bedIcon.isSelected()) {
                    bedIcon.setSelected(false);
                } else {
                    bedIcon.setSelected(true);
                }

                if (!bedIcon.isSelected() && !coffeeIcon.isSelected() && !guideIcon.isSelected() && !consultIcon.isSelected()) {
                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.iv_service_coffee:
                // Same toggle and all-unselected warning as the bed icon.
                if (coffeeIcon.isSelected()) {
                    coffeeIcon.setSelected(false);
                } else {
                    coffeeIcon.setSelected(true);
                }

                if (!bedIcon.isSelected() && !coffeeIcon.isSelected() && !guideIcon.isSelected() && !consultIcon.isSelected()) {
                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_service_guide:
                if (guideIcon.isSelected()) {
                    guideIcon.setSelected(false);
                } else {
                    guideIcon.setSelected(true);
                }

                if (!bedIcon.isSelected() && !coffeeIcon.isSelected() && !guideIcon.isSelected() && !consultIcon.isSelected()) {
                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_service_consult:
                if (consultIcon.isSelected()) {
                    consultIcon.setSelected(false);
                } else {
                    consultIcon.setSelected(true);
                }

                if (!bedIcon.isSelected() && !coffeeIcon.isSelected() && !guideIcon.isSelected() && !consultIcon.isSelected()) {
                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_numguest_requestright:
                // Passes the current text as the starting value; the dialog writes its result back
                // into the same view.
                showGuestPicker(guestCountView.getText().toString(),guestCountView,this);
                break;
            case R.id.et_arrivaldate_request:
                // Rebuilds the calendar preset from the working dates, with a null, empty or
                // no_sure value becoming "". For example, a set arrival with a no_sure departure
                // gives [arrival, ""].
                dateRangeList.clear();
                if (arrivalDate!=null && !"".equals(arrivalDate) && !ProgramHelper.getString(R.string.no_sure).equals(arrivalDate)){
                    dateRangeList.add(arrivalDate);
                } else {
                    dateRangeList.add("");
                }
                if (departureDate!=null && !"".equals(departureDate) && !ProgramHelper.getString(R.string.no_sure).equals(departureDate)){
                    dateRangeList.add(departureDate);
                } else {
                    dateRangeList.add("");
                }
                showDateRangePicker();
                break;

            case R.id.et_duration_request:
                // Builds the same preset as the arrival view, so both date views open the same
                // range dialog.
                dateRangeList.clear();
                if (arrivalDate!=null && !"".equals(arrivalDate) && !ProgramHelper.getString(R.string.no_sure).equals(arrivalDate)){
                    dateRangeList.add(arrivalDate);
                } else {
                    dateRangeList.add("");
                }
                if (departureDate!=null && !"".equals(departureDate) && !ProgramHelper.getString(R.string.no_sure).equals(departureDate)){
                    dateRangeList.add(departureDate);
                } else {
                    dateRangeList.add("");
                }
                showDateRangePicker();
                break;
            case R.id.tv_request_commit:
                AnalyticsTracker.logEvent("Request Host");

                if (isNewRequest) {
                }
                // Order matters. The codes and form data are gathered first, and todayDate must be
                // set before submitRequest compares dates with it. The two statuses are kept for
                // its error toasts.
                serviceCodes = buildServiceCodes();
                collectFormData();
                todayDate = DateFormatter.today();
                arrivalStatus = DateFormatter.compareWithToday(todayDate, arrivalDate);
                departureStatus = DateFormatter.compareWithToday(todayDate, departureDate);
                submitRequest(destCountry, serviceCodes, arrivalDate, departureDate);

                break;

        }
    }

    //show a NumberPicker in dialog for guest count
    private void showGuestPicker(final String value, final TextView guestCountView, final Context context) {
        // The picker allows 1 to 15 guests.
        int maxValue = 15;
        int minValue = 1;
        // Cleared so that a value from an earlier dialog is not reused when OK is pressed without
        // moving the picker.
        pickedGuestCount = null;

        final AlertDialog.Builder noOfHour=new AlertDialog.Builder(context);
        LayoutInflater inflater =LayoutInflater.from(context);
        View numGuestView = inflater.inflate(R.layout.activity_request_no_of_guest, null);
        CustomNumberPicker numberPicker=(CustomNumberPicker) numGuestView.findViewById(R.id.hourpicker_ActivityRequestpicl);
        // Blocking focus on the picker's children stops the number from being typed, so it can
        // only be scrolled.
        numberPicker.setDescendantFocusability(numberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setNumberPickerDividerColor(numberPicker);
        TextView numTex=(TextView) numGuestView.findViewById(R.id.guest_num);
        numTex.setText(ProgramHelper.getString(R.string.profile_no_of_guest));
        Button cancleButton = (Button) numGuestView.findViewById(R.id.btn_travel_cancel);
        Button okButton = (Button) numGuestView.findViewById(R.id.btn_travel_ok);
        noOfHour.setView(numGuestView);
        //set min and max value for Number Picker
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        // Any text other than the select placeholder is parsed as an int, so it must be numeric.
        // For example, "3" sets the picker and guestNumber to 3.
        if (!value.equals(ProgramHelper.getString(R.string.select))) {
            // set default value for NumberPicker
            guestNumber = Integer.parseInt(value);
            numberPicker.setValue(guestNumber);
        } else {
            // With the placeholder showing, guestNumber keeps its previous value, which stays 0
            // until some dialog has parsed a number.
            numberPicker.setValue(1);
        }

        // Fires only when the user moves the picker, so an untouched dialog leaves
        // pickedGuestCount null.
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal,int newVal) {
                Log.i("aaa", newVal+"");
                // Kept in a field, which is cleared each time the dialog opens.
                pickedGuestCount = newVal+"";
            }
        });

        final AlertDialog	dialog	= noOfHour.create();
        dialog.show();
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel puts back the text the view had when the dialog opened.
                guestCountView.setText(value);
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK without moving the picker falls back: guestNumber 0 gives "1", otherwise
                // guestNumber is shown. For example, a dialog opened at "4" and confirmed
                // untouched shows "4".
                if (pickedGuestCount == null || "".equals(pickedGuestCount)) {
                    if (guestNumber == 0) {
                        guestCountView.setText("1");
                    } else {
                        guestCountView.setText(guestNumber + "");
                    }
                } else {
                    guestCountView.setText(pickedGuestCount + "");
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Selects the icons for each code in the comma list: 1 bed, 2 coffee, 4 guide, 8 consult;
     * other entries are skipped. It only selects and never clears, so a new request keeps all four
     * selected. For example, "2,8" selects coffee and consult.
     */
    private void applyServiceSelection(String serviceExtra) {
        ArrayList<String> serviceOption = (ArrayList<String>) DisplayFormatter.splitCommaList(serviceExtra);
        if(serviceOption.size() > 0){
            for(int i = 0;i<serviceOption.size();i++){
                if("1".equals(serviceOption.get(i))){
                    bedIcon.setSelected(true);
                } else if("2".equals(serviceOption.get(i))){
                    coffeeIcon.setSelected(true);
                } else if("4".equals(serviceOption.get(i))){
                    guideIcon.setSelected(true);
                } else if("8".equals(serviceOption.get(i))){
                    consultIcon.setSelected(true);
                }
            }
        }
    }

    //Send the request with the travel and host ids, from the current user to the host user
    private void sendRequestByHostUser() {
        // Chosen by submitRequest's outer else, when travelId is null or empty and hostId is not.
        // It posts the profile's user id as TravelUserId and hostUserId as HostUserId, with a null
        // travelId sent as "".
        String strAction = "TravelerSendRequestToHoster";
        String signature = DisplayFormatter.sign(getProfile(),strAction);

        RequestParams param = new RequestParams();
        param.put("BundleID", My.Application.getBundleId());
        // The session goes into RequestParams only when present, and that object is handed to
        // addCommonParams. The per-call values are set on the builder that follows.
        if(AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this)) ) {
            param.put("session",AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonParams(param);
        HttpClientManager
                .url(AppUtils.getApiBaseUrl())

                .tag(this)
                .params("BundleID", My.Application.getBundleId())
                .params("signature", signature)
                .params("action", strAction)
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("TravelId", travelId == null ? "" : travelId)
                .params("HostId", String.valueOf(hostId))
                .params("message", messageText)
                .params("guest_count", guestCountText)
                .params("arrival_date", arrivalDate)
                .params("departure_date", departureDate)
                .params("service", serviceCodes)
                .params("going_to_country", destCountry)
                .params("going_to_province", destProvince)
                .params("going_to_city", destCity)
                .params("AreaId", areaIdValue)
                .params("TravelUserId", DisplayFormatter.getUserId(getProfile()))
                .params("HostUserId", hostUserId)
                .params("address","")
                .params("phone","")

                .execute(new JsonCallback<InfoListBeen>(InfoListBeen.class) {
                    @Override
                    public void onResponse(boolean isFromCache, InfoListBeen data, Request request, Response response) {

                        // Only a successful HTTP response with a non-null list is handled; any
                        // other outcome shows nothing.
                        if (response != null && response.isSuccessful()) {

                            if (data!= null && data.list != null) {
                                hostInfos = data.list;
                                // Only the first element is read, so the list must be non-empty.
                                // Status "0" opens the success dialog. "1", "2" and "3" show
                                // request_already_send, you_send_request and not_request_yourself,
                                // while empty or null shows request_failed and any other value
                                // shows nothing.
                                String billStatus = hostInfos.get(0).bill_status;
                                if ("".equals(billStatus) || billStatus == null) {
                                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    if ("0".equals(billStatus)) {
                                        showSuccessDialog();
                                    } else if ("1".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.request_already_send), Toast.LENGTH_SHORT).show();
                                    } else if ("2".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.you_send_request), Toast.LENGTH_SHORT).show();
                                    } else if ("3".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.not_request_yourself), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    }
                });
    }

    //Send the request with the travel and host ids to the chosen host
    private void sendRequestToChosenHost() {
        // Chosen when travelId is set and hostId is empty. It posts chosenHostId from the intent
        // as HostUserId and the profile's user id as TravelUserId. submitRequest may have blanked
        // travelId and hostId just before, when the destination changed.
        String strAction = "TravelerSendRequestToHoster";
        String signature = DisplayFormatter.sign(getProfile(),strAction);

        RequestParams param = new RequestParams();
        param.put("BundleID", My.Application.getBundleId());
        if(AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this)) ) {
            param.put("session",AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonParams(param);
        HttpClientManager
                .url(AppUtils.getApiBaseUrl())

                .tag(this)
                .params("BundleID", My.Application.getBundleId())
                .params("signature", signature)
                .params("action", strAction)
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("TravelId", travelId)
                .params("HostId", hostId)
                .params("message", messageText)
                .params("guest_count", guestCountText)
                .params("arrival_date", arrivalDate)
                .params("departure_date", departureDate)
                .params("service", serviceCodes)
                .params("going_to_country", destCountry)
                .params("going_to_province", destProvince)
                .params("going_to_city", destCity)
                .params("AreaId", areaIdValue)
                .params("TravelUserId", DisplayFormatter.getUserId(getProfile()))
                .params("HostUserId", chosenHostId)
                .params("address","")
                .params("phone","")

                .execute(new JsonCallback<InfoListBeen>(InfoListBeen.class) {
                    @Override
                    public void onResponse(boolean isFromCache, InfoListBeen data, Request request, Response response) {

                        if (response != null && response.isSuccessful()) {

                            if (data!= null && data.list != null) {
                                hostInfos = data.list;
                                // The status is handled the same way as in sendRequestByHostUser.
                                String billStatus = hostInfos.get(0).bill_status;
                                if ("".equals(billStatus) || billStatus == null) {
                                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    if ("0".equals(billStatus)) {
                                        showSuccessDialog();
                                    } else if ("1".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.request_already_send), Toast.LENGTH_SHORT).show();
                                    } else if ("2".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.you_send_request), Toast.LENGTH_SHORT).show();
                                    } else if ("3".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.not_request_yourself), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    }
                });
    }

    //Send the request without travel and host ids, between the saved travel and host users
    private void sendRequestWithoutIds() {
        // Chosen when both ids are "0", null or empty. It posts empty TravelId and HostId together
        // with travelUserId and hostUserId, which onResume restored from savedParams for a new
        // request.
        String strAction = "TravelerSendRequestToHoster";
        String signature = DisplayFormatter.sign(getProfile(),strAction);

        RequestParams param = new RequestParams();
        param.put("BundleID", My.Application.getBundleId());
        if(AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this)) ) {
            param.put("session",AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonParams(param);
        HttpClientManager
                .url(AppUtils.getApiBaseUrl())

                .tag(this)
                .params("BundleID", My.Application.getBundleId())
                .params("signature", signature)
                .params("action", strAction)
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("TravelId", "")
                .params("HostId", "")
                .params("message", messageText)
                .params("guest_count", guestCountText)
                .params("arrival_date", arrivalDate)
                .params("departure_date", departureDate)
                .params("service", serviceCodes)
                .params("going_to_country", destCountry)
                .params("going_to_province", destProvince)
                .params("going_to_city", destCity)
                .params("AreaId", areaIdValue)
                .params("TravelUserId", travelUserId)
                .params("HostUserId", hostUserId)
                .params("address","")
                .params("phone","")

                .execute(new JsonCallback<InfoListBeen>(InfoListBeen.class) {
                    @Override
                    public void onResponse(boolean isFromCache, InfoListBeen data, Request request, Response response) {

                        if (response != null && response.isSuccessful()) {

                            if (data!= null && data.list != null) {
                                // Stores the reply in travelInfos rather than hostInfos; the
                                // status is still read from the first element.
                                travelInfos = data.list;
                                String billStatus = travelInfos.get(0).bill_status;
                                if ("".equals(billStatus) || billStatus == null) {
                                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    if ("0".equals(billStatus)) {
                                        // Clears the static map before the success dialog, so a
                                        // later new request starts from its own intent values.
                                        savedParams.clear();
                                        showSuccessDialog();
                                    } else if ("1".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.request_already_send), Toast.LENGTH_SHORT).show();
                                    } else if ("2".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.you_send_request), Toast.LENGTH_SHORT).show();
                                    } else if ("3".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.not_request_yourself), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    }
                });
    }

    //Send the request with the travel and host ids, between the travel user and the host user
    private void sendRequestToHostUser() {
        // Chosen when both ids and both user ids are non-empty. It posts all four values, after
        // the ids were blanked if the destination changed.
        String strAction = "TravelerSendRequestToHoster";
        String signature = DisplayFormatter.sign(getProfile(),strAction);

        RequestParams param = new RequestParams();
        param.put("BundleID", My.Application.getBundleId());
        if(AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this)) ) {
            param.put("session",AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonParams(param);
        HttpClientManager
                .url(AppUtils.getApiBaseUrl())

                .tag(this)
                .params("BundleID", My.Application.getBundleId())
                .params("signature", signature)
                .params("action", strAction)
                .params("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("TravelId", travelId)
                .params("HostId", hostId)
                .params("message", messageText)
                .params("guest_count", guestCountText)
                .params("arrival_date", arrivalDate)
                .params("departure_date", departureDate)
                .params("service", serviceCodes)
                .params("going_to_country", destCountry)
                .params("going_to_province", destProvince)
                .params("going_to_city", destCity)
                .params("AreaId", areaIdValue)
                .params("TravelUserId", travelUserId)
                .params("HostUserId", hostUserId)
                .params("address","")
                .params("phone","")

                .execute(new JsonCallback<InfoListBeen>(InfoListBeen.class) {
                    @Override
                    public void onResponse(boolean isFromCache, InfoListBeen data, Request request, Response response) {

                        if (response != null && response.isSuccessful()) {

                            if (data!= null && data.list != null) {
                                hostInfos = data.list;
                                String billStatus = hostInfos.get(0).bill_status;
                                if ("".equals(billStatus) || billStatus == null) {
                                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                                } else {
                                    if ("0".equals(billStatus)) {
                                        showSuccessDialog();
                                    } else if ("1".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.request_already_send), Toast.LENGTH_SHORT).show();
                                    } else if ("2".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.you_send_request), Toast.LENGTH_SHORT).show();
                                    } else if ("3".equals(billStatus)) {
                                        Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.not_request_yourself), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Joins the codes of the selected icons with commas in the fixed order 1, 2, 4, 8, and gives
     * "" when none is selected. For example, bed and guide selected gives "1,4". This is the same
     * list format that applyServiceSelection reads.
     */
    private String buildServiceCodes() {
        String retStr = "";
        ArrayList<Integer> collection = new ArrayList<Integer>();
        if(bedIcon.isSelected()){
            collection.add(1);
        }
        if(coffeeIcon.isSelected()){
            collection.add(2);
        }
        if(guideIcon.isSelected()){
            collection.add(4);
        }
        if(consultIcon.isSelected()){
            collection.add(8);
        }

        // There are four icons, so sizes 1 to 4 cover every non-empty case.
        if(collection.size() > 0){
            if(collection.size() == 1){
                retStr +=collection.get(0);
            }
            else if (collection.size() == 2){
                retStr +=collection.get(0)+","+collection.get(1);
            }
            else if (collection.size() == 3){
                retStr +=collection.get(0)+","+collection.get(1)+","+collection.get(2);
            }
            else if (collection.size() == 4){
                retStr +=collection.get(0)+","+collection.get(1)+","+collection.get(2)+","+collection.get(3);
            }
        }

        return retStr;
    }

    //set a value for the text view and it will be empty if value is null
    private void setTextOrEmpty(TextView tv, String value) {
        if (value == null || "".equals(value)) {
            tv.setText("");
        } else {
            tv.setText(value);
        }
    }

    /**
     * A null or empty country leaves the view untouched, and either placeholder spelling, checked
     * after trimming, shows the select string. Otherwise the untrimmed country is looked up in the
     * profile's country list. A hit shows its name, with a non-empty city in front, for example
     * "Lyon ( France )"; a miss shows select.
     */
    public void setDestinationLabel(String country,String city, TextView goingToView) {
        if (country != null && country.length() > 0) {
            String trimmedCountry = country.trim();
            if (trimmedCountry.equals("AddProfile") || trimmedCountry.equals("Add Profile")){
                goingToView.setText(ProgramHelper.getString(R.string.select));
            }else {
                // The lookup uses the original string, so surrounding spaces reach getLanguageItem
                // even though the placeholder check trimmed them.
                CountryEntry countryInfo = getProfile().getCountries().getLanguageItem(country);
                if (countryInfo != null || "".equals(countryInfo)) {
                    if (city == null || "".equals(city)) {
                        goingToView.setText(countryInfo.getName());
                    } else {
                        goingToView.setText(city + " ( " + countryInfo.getName() + " )");
                    }
                } else {
                    goingToView.setText(ProgramHelper.getString(R.string.select));
                }
            }
        }
    }

    /**
     * Opens CalendarDialog preset with dateRangeList. The listener is attached after show, and the
     * returned list replaces dateRangeList before applyDateRange updates the fields and views.
     */
    private void showDateRangePicker() {
        CalendarDialog calendar = new CalendarDialog(this,R.style.MyDialogTheme,dateRangeList);
        calendar.show();
        calendar.setDateListener(new CalendarDialog.DateSelectListener() {
            @Override
            public void onDateSelected(ArrayList<String> date) {
                dateRangeList = date;
                applyDateRange(dateRangeList);
            }
        });
    }

    /**
     * One element sets arrival and shows no_sure for departure; two elements set both; a null or
     * empty list shows no_sure in both views. An empty entry shows no_sure but leaves the matching
     * field at its old value, which the next commit still posts. For example, [a, ""] sets
     * arrivalDate to a and leaves departureDate unchanged.
     */
    private void applyDateRange(ArrayList<String> date) {

        if (date!=null && date.size()>0) {
            // With one element, departureDate keeps its earlier value even though durationView now
            // reads no_sure.
            if(date.size()==1){

                if(date.get(0)!=null && !"".equals(date.get(0))){
                    arrivalDate = date.get(0);
                    arrivalDateView.setText(DateFormatter.formatForDisplay(getProfile(),arrivalDate));
                } else {
                    arrivalDateView.setText(ProgramHelper.getString(R.string.no_sure));
                }
                durationView.setText(ProgramHelper.getString(R.string.no_sure));

            } else if(date.size()==2){

                if(date.get(0)!=null && !"".equals(date.get(0))){
                    arrivalDate = date.get(0);
                    arrivalDateView.setText(DateFormatter.formatForDisplay(getProfile(),arrivalDate));
                } else {
                    arrivalDateView.setText(ProgramHelper.getString(R.string.no_sure));
                }

                if(date.get(1)!=null && !"".equals(date.get(1))){
                    departureDate = date.get(1);
                    durationView.setText(DateFormatter.formatForDisplay(getProfile(),departureDate));
                } else {
                    durationView.setText(ProgramHelper.getString(R.string.no_sure));
                }

            }
        } else {
            arrivalDateView.setText(ProgramHelper.getString(R.string.no_sure));
            durationView.setText(ProgramHelper.getString(R.string.no_sure));
        }
    }

    /**
     * Opens ActivityGetLocation with request code 0, and its result arrives in onActivityResult.
     */
    private void setupLocationPicker() {
        goingToView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivityRequestHost.this, ActivityGetLocation.class);
                startActivityForResult(intent,0);

            }
        });
    }

    /**
     * Shown on status "0". OK dismisses the dialog and finishes this activity. The request link
     * starts ActivityManage with tab TYPE_ROLE and then ActivityManageTravel with tag "tag", and
     * dismisses without finishing.
     */
    public void showSuccessDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        LayoutInflater inflater =LayoutInflater.from(this);
        View view =inflater.inflate(R.layout.layout_send_successfully,null);
        builder.setView(view);

        // The title id comes from the support design library's R and is looked up inside the
        // inflated layout.
        TextView title = (TextView) view.findViewById(android.support.design.R.id.title);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        TextView request = (TextView) view.findViewById(R.id.request);

        title.setText(ProgramHelper.getString(R.string.request_successfully));
        request.setText(ProgramHelper.getString(R.string.view_request));

        final AlertDialog	dialog	= builder.create();
        // Touching outside does not close it, so the user leaves through one of the two links.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
                finish();
            }
        });

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ActivityRequestHost.this, ActivityManage.class);
                intent.putExtra("tab", "TYPE_ROLE");
                startActivity(intent);

                Intent travelIntent = new Intent();
                travelIntent.putExtra("tag", "tag");
                travelIntent.setClass(ActivityRequestHost.this, ActivityManageTravel.class);
                startActivity(travelIntent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Validation needs a non-empty country, service and departure, and compareWithToday must
     * return 3 for both dates against todayDate, which the commit handler sets just before. The
     * parameters shadow the fields but receive the same values. On success the ids present decide
     * the sender; on failure a toast is picked from the stored statuses.
     */
    public void submitRequest(String country, String service, String arrivalDate, String departureDate) {
        if (country != null && !"".equals(country) && service != null && !"".equals(service) && departureDate != null && !"".equals(departureDate)
                && DateFormatter.compareWithToday(todayDate, arrivalDate)
                == 3 && DateFormatter.compareWithToday(todayDate, departureDate) == 3) {

            // Entered when travelId is set or hostId is empty. A null or empty travelId with a set
            // hostId goes to the else branch and sendRequestByHostUser.
            if ((travelId != null && !"".equals(travelId)) || (hostId == null || "".equals(hostId))) {
                // travelId set and hostId empty means the chosen-host sender.
                if ((hostId == null || "".equals(hostId)) && (travelId != null && !"".equals(travelId))) {
                    // destCountry equals the validated country, so it is non-null. When it differs
                    // from goingToCountry, as after picking a new location, both ids are posted as
                    // "".
                    if (!destCountry.equals(goingToCountry)) {
                        travelId = "";
                        hostId = "";
                    }
                    sendRequestToChosenHost();
                    return;
                }
                // For example, a new request with both ids "0" reaches this point, since "0" is
                // non-empty for travelId and is not empty for hostId, and it is then sent without
                // ids.
                if ((travelId == "0" || "0".equals(travelId) || travelId == null || "".equals(travelId))
                        && (hostId == "0" || "0".equals(hostId) || hostId == null || "".equals(hostId))) {
                    sendRequestWithoutIds();
                    return;
                }
                // Requires all four ids to be non-empty, for example travelId "5", hostId "9" and
                // both user ids set.
                if (hostId != null && !"".equals(hostId) && travelId != null && !"".equals(travelId)
                        && hostUserId != null && !"".equals(hostUserId) && travelUserId != null && !"".equals(travelUserId)) {
                    if (!destCountry.equals(goingToCountry)) {
                        travelId = "";
                        hostId = "";
                    }
                    sendRequestToHostUser();
                    return;
                }
                // If any user id is empty, nothing is sent and no message is shown.
                return;
            } else {
                if (!destCountry.equals(goingToCountry)) {
                    travelId = "";
                    hostId = "";
                }
                sendRequestByHostUser();
                return;
            }

        } else if (country != null && !"".equals(country)) {

            // Validation failed with a country present. A missing service shows checked_service.
            // Otherwise the checks run in order: arrival status 1, departure status 1, arrival
            // status 2, departure status 2, and if none matches, the general travel_request toast.
            if (service != null && !"".equals(service)) {
                if (arrivalStatus == 1){
                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.not_null__arrival_date), Toast.LENGTH_SHORT).show();
                }else if (departureStatus == 1) {
                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.input_please_departure), Toast.LENGTH_LONG).show();
                }else if (arrivalStatus == 2){
                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.input_sure_data), Toast.LENGTH_SHORT).show();
                }else if(departureStatus == 2){
                    Toast.makeText(ActivityRequestHost.this,ProgramHelper.getString(R.string.input_departime_time),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.travel_request), Toast.LENGTH_LONG).show();
                }
                return;
            } else {
                Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // With no destination at all, only please_select_country is shown, before any service
            // or date check.
            Toast.makeText(ActivityRequestHost.this, ProgramHelper.getString(R.string.please_select_country), Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
