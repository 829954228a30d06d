/*
 * Collects the first set of trip details (destination, guest count, arrival and departure dates
 * and a free-text message) and passes them in a TravelModel to ActivityAddTripSecond. Picking an
 * area starts ActivityGetLocation, and its result fills the model's location fields and sends a
 * CheckProfileCity request; a positive status from that request sets alreadyExists, which blocks
 * the next step and shows a notice. Dates come from a CalendarDialog and the guest count from a
 * number-picker dialog, and both write into on-screen labels that collectInput reads back just
 * before the model is sent on. Before moving on, the inputs are saved in the "addTrip" preference
 * group, and onResume restores them whenever its "index" entry is present.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.TravelModel;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.UserState;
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
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Request;
import okhttp3.Response;

/**
 * InsertTravel page 2
 */
public class ActivityAddTripNewFirst extends HPActivityBase implements
        View.OnClickListener {
    private TextView titleText;
    private TextView genderRightText;
    private LinearLayout guestLayout;
    private TextView guestText, noticeText;
    private LinearLayout arrivalDateLayout, noticeLayout;
    private TextView arrivalDateText;
    private LinearLayout durationLayout;
    private TextView durationText;
    private EditText messageEdit;
    private TextView numText;
    /**
     * Raw date strings as returned by the calendar dialog; the labels show formatted copies, and
     * these raw values are what go into the model and the preferences.
     */
    private String arrivalTime, departureTime;
    private ImageView backImage;
    private LinearLayout translateLayout;
    /**
     * Filled only by collectInput, right before the model is built in the bottom-button branch of
     * onClick.
     */
    private String guestNum, message;

    /**
     * Serves both as the request code for ActivityAddTripSecond and as the result code this
     * activity returns; a result equal to it makes onActivityResult pass it upward and finish, and
     * the exit dialog returns it as well.
     */
    private int addPlanCode = 1;
    /**
     * After prepareDates it holds exactly two entries (arrival, then departure), with "" standing
     * for an unset date; the calendar callback then replaces its contents with the picked dates.
     */
    ArrayList<String> selectedDates = new ArrayList<String>();
    /**
     * The guest picker is bounded to the range 1..15 by these two values.
     */
    private int minGuest = 1;
    private int maxGuest = 15;
    /**
     * Compared with guestCount, which stays 0 until a number has been parsed from the guest label.
     */
    private int noGuest = 0;
    private int guestCount;
    private LinearLayout areaLayout;
    private TextView locationText, bottomText;
    private final int locationRequestCode = 2;
    /**
     * month is stored 1-based; see initTitleAndDate.
     */
    private int year, month, day;
    private TravelModel travelModel;
    /**
     * Set from the CheckProfileCity response and cleared on every onResume; while true, the bottom
     * button only shows a toast.
     */
    private boolean alreadyExists;
    /**
     * Stays -1 until a CheckProfileCity response with a status arrives.
     */
    private int existStatus = -1;
    /**
     * Set only when the picker reports a value change; the OK button falls back to guestCount
     * while it is null.
     */
    private String guestPickValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model must exist before the listeners are set, and the views must be looked up
        // before they get listeners, so this order is required.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trip_new_first);
        travelModel = new TravelModel();
        initViews();
        initTitleAndDate();
        setListeners();
    }

    private void initViews() {
        genderRightText = (TextView) findViewById(R.id.tv_gender_right);
        guestLayout = (LinearLayout) findViewById(R.id.ll_guest);
        guestText = (TextView) findViewById(R.id.tv_guest_right);
        arrivalDateLayout = (LinearLayout) findViewById(R.id.ll_arrivaldate);
        arrivalDateText = (TextView) findViewById(R.id.tv_arrivaldate_right);
        durationLayout = (LinearLayout) findViewById(R.id.ll_duration);
        durationText = (TextView) findViewById(R.id.tv_duration_right);
        messageEdit = (EditText) findViewById(R.id.et_messagectx_request);
        translateLayout = (LinearLayout) findViewById(R.id.ll_translate);
        numText = (TextView) findViewById(R.id.tv_num);
        areaLayout = (LinearLayout) findViewById(R.id.ll_area);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        locationText = (TextView) findViewById(R.id.tv_location);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        backImage = (ImageView) findViewById(R.id.iv_back);
    }

    //set text of title and date 
    private void initTitleAndDate() {
        // The title view is looked up here rather than in initViews because this method sets its
        // text.
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(ProgramHelper.getString(R.string.add_trip_max));
        Calendar date = Calendar.getInstance();
        year = date.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 3 for March.
        month = date.get(Calendar.MONTH) + 1;
        day = date.get(Calendar.DAY_OF_MONTH);
        String st = year + "-" + month + "-" + day;
    }

    /*
     * set Listener
     */
    private void setListeners() {

        // Every clickable row, the bottom button and the back image route to this activity's
        // onClick, which dispatches on the view id.
        guestLayout.setOnClickListener(this);
        arrivalDateLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        // to limit the length of Message
        messageEdit.addTextChangedListener(new MaxLengthTextWatcher(1000,
                messageEdit, numText));
        backImage.setOnClickListener(this);
    }

    /**
     * get the data when click the bottom button
     */
    private void collectInput() {
        // A date is cleared only when its label or its stored value equals the "no_sure" text;
        // otherwise the value picked in the calendar is kept. This is how a date set earlier is
        // dropped after the calendar reset its label.
        if (arrivalDateText.getText() == null
                || ProgramHelper.getString(R.string.no_sure).equals(arrivalDateText
                .getText().toString().trim())
                || ProgramHelper.getString(R.string.no_sure).equals(arrivalTime)) {
            // Example: if arrivalTime still holds an earlier pick but the label now shows the
            // "no_sure" text, the model receives "".
            arrivalTime = "";
        }

        if (durationText.getText() == null
                || ProgramHelper.getString(R.string.no_sure).equals(durationText
                .getText().toString().trim())
                || ProgramHelper.getString(R.string.no_sure).equals(
                departureTime)) {
            departureTime = "";
        }
        // The guest count is read from the label text, so it is whatever the picker dialog last
        // wrote there.
        if (guestText.getText() == null
                || ProgramHelper.getString(R.string.no_sure).equals(guestText.getText()
                .toString().trim())) {
            guestNum = "";
        } else {
            guestNum = guestText.getText().toString().trim();
        }
        // Message text equal to the "no_sure" string is treated the same as an empty message.
        if (messageEdit.getText() == null
                || ProgramHelper.getString(R.string.no_sure).equals(messageEdit.getText()
                .toString().trim())) {
            message = "";
        } else {
            message = messageEdit.getText().toString().trim();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The back image asks for confirmation through a dialog, while the system back key
            // (onBackPressed) leaves without asking.
            case R.id.iv_back:
                showExitDialog();
                break;

            case R.id.ll_translate:
                new ChatStarter(this, getProfile(), messageEdit);
                break;

            case R.id.tv_bottom:
                // An existing trip for the chosen place is checked first, then whether the
                // location label still shows its "country_to_city" placeholder; only when both
                // checks pass does the flow continue.
                if (alreadyExists) {
                    Toast.makeText(this, ProgramHelper.getString(R.string.already_exists), Toast.LENGTH_SHORT).show();
                } else if (locationText.getText() == null
                        || ProgramHelper.getString(R.string.country_to_city).equals(locationText.getText()
                        .toString().trim())) {
                    Toast.makeText(this, ProgramHelper.getString(R.string.please_select_country), Toast.LENGTH_SHORT).show();
                } else {
                    // Must run before the setters below so that guestNum, arrivalTime,
                    // departureTime and message hold the current screen values.
                    collectInput();
                    travelModel.setGuest(guestNum);
                    travelModel.setArrival_time(arrivalTime);
                    travelModel.setDeparture_time(departureTime);
                    travelModel.setMessage(message);
                    Intent it = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("travelModel", travelModel);
                    it.putExtra("bundle", bundle);
                    it.setClass(this, ActivityAddTripSecond.class);
                    // The answer comes back in onActivityResult under addPlanCode; the inputs are
                    // then saved so that onResume can restore them when this screen is shown
                    // again.
                    startActivityForResult(it, addPlanCode);
                    saveState(this);
                }
                break;

            case R.id.ll_area:
                Intent intent = new Intent(this, ActivityGetLocation.class);
                // The picked place comes back in onActivityResult under locationRequestCode.
                startActivityForResult(intent, locationRequestCode);
                break;

            case R.id.ll_guest:
                showGuestPicker(guestText.getText().toString(), guestText, this);
                break;

            case R.id.ll_arrivaldate:
                // The arrival and duration rows open the same calendar, which handles both dates
                // at once.
                prepareDates();
                break;

            case R.id.ll_duration:
                prepareDates();
                break;

            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED to the caller, so it can tell a plain back press apart from the
        // addPlanCode result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    Intent data) {

        // A result equal to addPlanCode (1, the same value as Activity.RESULT_FIRST_USER) means
        // the next step ended the flow; the same code is passed upward and this screen closes.
        if (requestCode == addPlanCode && resultCode == addPlanCode) {
            System.out.println("mark = add plan");
            setResult(addPlanCode);
            finish();
        } else if (requestCode == locationRequestCode
                && resultCode == RESULT_OK) {
            if (data != null) {
                ActivityGetLocationData location = data.getParcelableExtra("location");
                // The notice is hidden as soon as any location data arrives, and the new check
                // shows it again if the place already has a trip.
                noticeLayout.setVisibility(View.GONE);

                if (location != null) {
                    int locationType = location.getType();

                    // Only types of zero and above are handled; for a negative type the method stops before
                    // the location label, the model or the server check is touched.
                    if (locationType < 0) return;
                    // The address is stored as the country, and an empty or null address stops the
                    // method before the label or the check is touched.
                    String country = location.getAddress();
                    if (country != null && !"".equals(country)) {
                        travelModel.setCountry(country);
                    } else {
                        return;
                    }
                    // The type sets how many levels are filled: 0 is country only, 1 adds the
                    // province from getRegion, 2 adds the city, and 3 adds the district. A type
                    // above 3 stores only the country and sends no check.
                    if (locationType == 0) {
                        DisplayFormatter.setLocationPairText(location.getAddressLine(),
                                "", "", "", location.getCity(),
                                "", "", "", locationText);
                        travelModel.setProvince("");
                        travelModel.setCity("");
                        travelModel.setDist("");
                        travelModel.setAreaId(location.getSource());
                        // The check receives the same empty province, city and county that were
                        // just written into the model.
                        checkCityState(country, "", "", "", location.getSource());
                    } else if (locationType == 1) {
                        String cuntry = location.getCountry();// 国家
                        String province = location.getRegion();
                        DisplayFormatter.setLocationPairText(location.getAddressLine(),
                                location.getRegion(), "", "", location.getCity(),
                                location.getCountry(), "", "", locationText);
                        travelModel.setProvince(province);
                        travelModel.setCity("");
                        travelModel.setDist("");
                        travelModel.setAreaId(location.getSource());
                        checkCityState(country, province, "", "", location.getSource());
                    } else if (locationType == 2) {
                        String cuntry = location.getCountry();// 国家
                        String province = location.getRegion();
                        String postcode = location.getPostalCode();
                        // The model's city value is taken from getCountryCode().
                        String city = location.getCountryCode();
                        DisplayFormatter.setLocationPairText(location.getAddressLine(),
                                location.getRegion(), location.getCountryCode(), "",
                                location.getCity(), location.getCountry(),
                                location.getPostalCode(), "", locationText);
                        travelModel.setProvince(province);
                        travelModel.setCity(city);
                        travelModel.setDist("");
                        travelModel.setAreaId(location.getSource());
                        checkCityState(country, province, city, "", location.getSource());

                    } else if (locationType == 3) {
                        DisplayFormatter.setLocationPairText(location.getAddressLine(),
                                location.getRegion(), location.getCountryCode(), location.getDistrict(),
                                location.getCity(), location.getCountry(), location.getPostalCode(),
                                location.getFormattedAddress(), locationText);
                        travelModel.setProvince(location.getRegion());
                        travelModel.setCity(location.getCountryCode());
                        travelModel.setDist(location.getDistrict());
                        travelModel.setAreaId(location.getSource());
                        // All four levels and the source id are sent, matching what was written
                        // into the model just above.
                        checkCityState(country, location.getRegion(), location.getCountryCode(), location.getDistrict(), location.getSource());
                    }
                }
            }
        } else if (requestCode == addPlanCode && resultCode == RESULT_CANCELED) {
            if (data != null) {
            }
        }
    }

    //get travel exists or not
    public void checkCityState(final String country, final String province,
                               final String city, final String county, String areaId) {
        // The signature is built from the profile and the same action name sent in the "action"
        // parameter.
        String signture = DisplayFormatter.buildSignature(getProfile(), "CheckProfileCity");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.a());
        // A session is added only when it is non-empty.
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            params.put("session", AppUtils.getSessionId(this));
        }

        HttpClientManager.getInstance().addCommonHeaders(params);
        HttpClientManager.url(AppUtils.getApiBaseUrl()).tag(this)
                .params("signature", signture)
                .params("action", "CheckProfileCity")
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("country", country)
                .params("province", province)
                .params("city", city)
                .params("county", county)
                .params("AreaId", areaId)
                .params("flag", "travel")
                .params("mark", "add").execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
            @Override
            public void onResponse(boolean isFromCache, CheckCityStateBean obj, Request request, Response response) {
                // A null or unsuccessful response shows a network-error toast and leaves
                // alreadyExists and the model unchanged.
                if (response != null) {

                    if (response.isSuccessful()) {
                        if (obj != null && obj.status != null) {
                            // Any status above zero counts as an existing trip: "0" gives false
                            // and "2" gives true.
                            existStatus = Integer.parseInt(obj.status);
                            if (existStatus > 0) {
                                alreadyExists = true;
                            } else {
                                alreadyExists = false;
                            }
                            bottomText.setOnClickListener(ActivityAddTripNewFirst.this);
                            if (alreadyExists) {
                                noticeLayout.setVisibility(View.VISIBLE);
                                // The notice names the most specific place it has. Example: city
                                // "A" with country name "B" gives "A (B)"; with no city it falls
                                // back to the province in the same form, and otherwise the country
                                // name alone. Nothing is written when the country dictionary has
                                // no named entry.
                                CountryEntry item = getProfile().getCountryDictionary().getLanguageItem(country);
                                if (item != null) {
                                    if (item.getName() != null) {
                                        if (city != null && !"".equals(city)) {
                                            noticeText.setText(city + " (" + item.getName() + ")");
                                        } else {
                                            if (province != null && !"".equals(province)) {
                                                noticeText.setText(province + " (" + item.getName() + ")");
                                            } else {
                                                noticeText.setText(item.getName());
                                            }
                                        }

                                    }
                                }
                            } else {
                                // Only when no trip exists are the checked location values written
                                // back into the model.
                                travelModel.setCountry(country);
                                travelModel.setProvince(province);
                                travelModel.setCity(city);
                                travelModel.setDist(county);
                            }
                        }
                    } else {
                        Toast.makeText(ActivityAddTripNewFirst.this.getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ActivityAddTripNewFirst.this.getApplicationContext(), ProgramHelper.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears the block, so the bottom button works again until another check
        // response sets the flag.
        alreadyExists = false;
        AnalyticsTracker.logEvent("Add Travel Page 2");
        // The "index" entry is written as "1" by saveState and removed by the exit dialog's clear,
        // so state is restored only after a save with no exit since.
        String index = UiHelper.loadPreferenceIn(this, "addTrip", "index");
        if (index != null && !"".equals(index)) {
            restoreState(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Builds the two-entry list the calendar opens with. Example: an arrival set but no departure
     * gives [arrivalTime, ""]; a "no_sure" value also becomes "".
     */
    private void prepareDates() {
        selectedDates.clear();
        String arr = arrivalTime;
        String dur = departureTime;
        if (arr != null && !"".equals(arr) && !arr.equals(ProgramHelper.getString(R.string.no_sure))) {
            selectedDates.add(arr);
        } else {
            selectedDates.add("");
        }

        if (dur != null && !"".equals(dur) && !dur.equals(ProgramHelper.getString(R.string.no_sure))) {
            selectedDates.add(dur);
        } else {
            selectedDates.add("");
        }
        showCalendarDialog();
    }

    private void showCalendarDialog() {
        CalendarDialog calenderDialog = new CalendarDialog(this, R.style.CustomCalendarDialog, selectedDates);
        calenderDialog.show();
        calenderDialog.setDateListener(new CalendarDialog.DateSelectListener() {
            @Override
            public void onDateSelected(ArrayList<String> dates) {
                // The dialog's list replaces the old entries, so the next opening starts from
                // these dates.
                if (selectedDates != null && selectedDates.size() > 0) {
                    selectedDates.clear();
                }
                selectedDates.addAll(dates);
                setDateTexts(dates);
            }
        });
    }

    /**
     * set text of arrival time and departure time
     *
     * @param dates
     */
    private void setDateTexts(ArrayList<String> dates) {
        // One date sets the arrival and resets only the departure label; departureTime keeps its
        // old value until collectInput sees the "no_sure" label and clears it. Two dates set both.
        // More than two change nothing, and none resets both labels.
        if (dates != null && dates.size() > 0) {
            if (dates.size() == 1) {
                // An empty entry resets the label but leaves arrivalTime as it was, for the same
                // reason.
                if (dates.get(0) != null && !"".equals(dates.get(0))) {
                    arrivalTime = dates.get(0);
                    arrivalDateText.setText(com.zenvitor.android.util.DateFormatter.formatDate(getProfile(), arrivalTime));
                } else {
                    arrivalDateText.setText(ProgramHelper.getString(R.string.no_sure));
                }
                durationText.setText(ProgramHelper.getString(R.string.no_sure));
            } else if (dates.size() == 2) {
                if (dates.get(0) != null && !"".equals(dates.get(0))) {
                    arrivalTime = dates.get(0);
                    arrivalDateText.setText(com.zenvitor.android.util.DateFormatter.formatDate(getProfile(), arrivalTime));
                } else {
                    arrivalDateText.setText(ProgramHelper.getString(R.string.no_sure));
                }
                if (dates.get(1) != null && !"".equals(dates.get(1))) {
                    departureTime = dates.get(1);
                    durationText.setText(com.zenvitor.android.util.DateFormatter.formatDate(getProfile(), departureTime));
                } else {
                    durationText.setText(ProgramHelper.getString(R.string.no_sure));
                }
            }
        } else {
            arrivalDateText.setText(ProgramHelper.getString(R.string.no_sure));
            durationText.setText(ProgramHelper.getString(R.string.no_sure));
        }
    }

    /**
     * shows a number picker dialog for the number of guests
     *
     * @param text
     * @param textView
     * @param context
     */
    private void showGuestPicker(final String text, final TextView textView, Context context) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);
        // The dialog uses its own layout, whose Cancel and OK buttons are wired below after the
        // dialog is shown.
        View v = LayoutInflater.from(context).inflate(R.layout.activity_request_no_of_guest, null);
        final CustomNumberPicker picker = (CustomNumberPicker) v.findViewById(R.id.hourpicker_ActivityRequestpicl);
        picker.setNumberPickerDividerColor(picker);
        //disable number picker textEdit field
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        TextView noViewTxt = (TextView) v.findViewById(R.id.guest_num);
        noViewTxt.setText(ProgramHelper.getString(R.string.profile_no_of_guest));
        Button cancel = (Button) v.findViewById(R.id.btn_travel_cancel);
        Button ok = (Button) v.findViewById(R.id.btn_travel_ok);

        builder.setView(v);
        picker.setMinValue(minGuest);
        picker.setMaxValue(maxGuest);

        // The picker starts at the label's number when it holds one, which also stores it in
        // guestCount; otherwise it starts at minGuest and guestCount keeps its previous value.
        if (text != null && !"".equals(text) && !text.equals(ProgramHelper.getString(R.string.no_sure))) {
            guestCount = Integer.parseInt(text);
            picker.setValue(guestCount);
        } else {
            picker.setValue(minGuest);
        }
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                guestPickValue = newVal + "";
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel puts back the label text captured when the dialog opened.
                textView.setText(text);
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK uses the last scrolled value. If none was reported it uses guestCount, or
                // minGuest when guestCount is still 0; example: the label shows "no_sure" and OK
                // is tapped without scrolling, so the label becomes "1".
                if (guestPickValue != null && !"".equals(guestPickValue)) {
                    textView.setText(guestPickValue + "");
                } else {
                    if (guestCount == noGuest) {
                        textView.setText(minGuest + "");
                    } else {
                        textView.setText(guestCount + "");
                    }
                }
                dialog.dismiss();
            }
        });

    }

    //exit dialog logical
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ProgramHelper.getString(R.string.prompt_message));
        builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
        builder.setPositiveButton(ProgramHelper.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming clears the picked dates and the whole "addTrip" group,
                        // including "index", so the next onResume restores nothing.
                        selectedDates.clear();
                        dialog.dismiss();
                        UiHelper.clearPreferencesIn(ActivityAddTripNewFirst.this, "addTrip");
                        UserState.ensureInstance();

                        // Returns the same code that onActivityResult passes upward when the next
                        // step finishes.
                        setResult(addPlanCode);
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
        AlertDialog alertDlg = builder.create();
        alertDlg.show();
    }

    //save state
    private void saveState(Context context) {
        // Marks that saved state exists; onResume restores only when this entry is non-empty.
        UiHelper.savePreferenceIn(context, "addTrip", "1", "index");

        // The guest label text is stored as shown, which may be the "no_sure" text.
        UiHelper.savePreferenceIn(context, "addTrip", guestText.getText().toString(),
                "guest");
        // The raw date strings are stored, not the formatted labels, under the keys "fist_data"
        // and "end_data".
        UiHelper.savePreferenceIn(context, "addTrip", arrivalTime, "fist_data");
        UiHelper.savePreferenceIn(context, "addTrip", departureTime, "end_data");
        UiHelper.savePreferenceIn(context, "addTrip", messageEdit.getText().toString(), "message");
    }

    //restore state
    private void restoreState(Context context) {
        String guest = UiHelper.loadPreferenceIn(context,
                "addTrip", "guest");
        // The stored raw dates overwrite the fields, and the labels are rebuilt by formatting them
        // again through DateFormatter.
        arrivalTime = UiHelper.loadPreferenceIn(context, "addTrip", "fist_data");
        departureTime = UiHelper.loadPreferenceIn(context,
                "addTrip", "end_data");
        String message = UiHelper.loadPreferenceIn(context,
                "addTrip", "message");
        UiHelper.setTextOrDefault(guestText, guest);
        UiHelper.setTextOrDefault(arrivalDateText, com.zenvitor.android.util.DateFormatter.formatDate(getProfile(), arrivalTime));
        UiHelper.setTextOrDefault(durationText, com.zenvitor.android.util.DateFormatter.formatDate(getProfile(), departureTime));
        // The message is put back into the edit field, so its length watcher updates the counter
        // the same way as when typing.
        UiHelper.setEditText(messageEdit, message);
    }

}
