/*
 * Runs the last step of editing a hosting. It takes a HostModel from the launching intent, lets
 * the user set the guest count, address, phone and message, and sends these with the model's
 * location and option values as an "AddHostProfile" request. onCreate binds the views, reads the
 * model, and then restores a draft from the "addHost" preferences if one exists. The toolbar back
 * arrow and a failed save write that draft, and a successful save clears it. A location screen can
 * return a new model through onActivityResult. On save, populateFields and readInputs fill the
 * fields that resolveMapAddress and submitHosting then read, so that order must be kept.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.AddBean;
import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.ActivityStack;
import com.zenvitor.android.globle.AppState;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.map.LocationBeanConverter;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityAddHostingFourthNew extends HPActivityBase implements View.OnClickListener {

	/**
	 * Guest count sent to the server, set by readInputs: empty when the people view shows the
	 * hint, the "not sure" text or nothing, otherwise the view's trimmed text.
	 */
	private String guestCount;
    private String address;
    private String phone;
    private String  message;
    private boolean hasAccommodation;
    /**
     * Rows parsed from the last save response; only the row at firstIndex is checked.
     */
    private ArrayList<AddBean.AddStatus> addStatusList;
    private String location;
    private String gender;
    private TextView wordCountView;
    private LinearLayout translateLayout;
    /**
     * Progress dialog shown when a save starts; every branch of the response callback dismisses
     * it, including a null response.
     */
    private DialogContainer loadingDialog;
    /**
     * Last count parsed from the people view in showGuestPicker. It stays 0 (equal to firstIndex)
     * until a numeric count has been shown, and the OK button treats 0 as having no count.
     */
    private int guestNumber;
    /**
     * Value chosen on the wheel in the open guest dialog, or null if the wheel has not moved since
     * the dialog opened.
     */
    private String pickedNumber;
    /**
     * allow, sleepType, accommodationType and gallery are copied from the model by populateFields
     * and sent as favourate, type, accommodation and gallery.
     */
    private String allow;
    private String sleepType;
    private String accommodationType;
    private String gallery;
    /**
     * Hosting being edited. It comes from the intent's "hostModel" extra, is replaced by the model
     * returned to onActivityResult, and supplies the location and service values for the request.
     */
    private HostModel hostModel;
    private ImageView removeAddressButton;
    private ImageView locationButton;
    private ImageView backButton;

    private TextView bottomButton;
    private TextView titleView;
    private EditText messageInput;
    private EditText addressInput;
    private EditText phoneInput;
    private TextView peopleNumberView;

    private LinearLayout privateDetailLayout;

    Boolean isFirst = true;

    /**
     * Result code set after a successful save. It is 1, not Activity.RESULT_OK (-1), so the caller
     * must compare against 1.
     */
    private int resultOkCode = 1;
    /**
     * The guest wheel runs from 1 to 15; minGuests is also the start value when the people view
     * holds no number.
     */
    private int minGuests = 1;
    private int maxGuests = 15;
    /**
     * Used both as the index of the response row that is checked and as the guestNumber value that
     * means no count has been parsed.
     */
    private int firstIndex = 0;

	/**
	 * The order is required: views are bound before the model is read, because
	 * updateAccommodationVisibility and initFacebook use them. A draft is restored after that, so
	 * its values replace the layout's initial text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_hosting_fourh_new);
        ActivityStack.register(this, "ActivityAddHostingFourthNew");
		getServerClient();

        redirectToSplashIfNeeded();

        initFacebook();
        // a non-empty "froth" value marks an unsaved draft
        String isDraft = UiHelper.loadPreferenceIn(this, "addHost", "froth");

        if (isDraft != null && !"".equals(isDraft)) {
            restoreDraft(this);
        }

		setClickListeners();

	}

    /**
     * Reads the "hostModel" parcelable from the intent extras, then shows or hides the
     * private-detail section from its service string. The launching intent must carry this extra,
     * and the views must already be bound.
     */
    private void redirectToSplashIfNeeded() {

        hostModel = ((HostModel) getIntent().getExtras().getParcelable("hostModel"));
        updateAccommodationVisibility(hostModel.getService());
	}

    /**
     * Selects the people view only when its text is non-empty and all digits, and shows the
     * remove-address icon only when the address field has text. In onCreate this runs before any
     * draft is restored, so it sees only the layout's initial text.
     */
    private void initFacebook() {

        String tvPeople = peopleNumberView.getText().toString().trim();
        String tvAdd = addressInput.getText().toString().trim();

        if (!TextUtils.isEmpty(tvPeople) && TextUtils.isDigitsOnly(tvPeople)) {
            peopleNumberView.setSelected(true);
        } else{
            peopleNumberView.setSelected(false);
        }

        if (!TextUtils.isEmpty(tvAdd)) {
            removeAddressButton.setVisibility(View.VISIBLE);
        } else{
            removeAddressButton.setVisibility(View.GONE);
        }

    }

	/**
	 * Binds every view the screen uses and sets the title. The other methods use these fields
	 * without null checks, so this runs first in onCreate.
	 */
	private void getServerClient() {

        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = ( TextView ) findViewById( R.id.tv_title );
        titleView.setText(ProgramHelper.getString(R.string.manage_edit_hosting_details));
        privateDetailLayout = ((LinearLayout) findViewById(R.id.host_private_detail_layout));
        peopleNumberView = ((TextView) findViewById(R.id.tv_people_number));
        addressInput = ((EditText) findViewById(R.id.et_host_address));
        locationButton = ((ImageView) findViewById(R.id.iv_addr_location));
        removeAddressButton = ((ImageView) findViewById(R.id.iv_addr_remove));
        phoneInput = ((EditText) findViewById(R.id.et_host_phone));
        final ScrollView sv = ((ScrollView) findViewById(R.id.sv));
        messageInput = ((EditText) findViewById(R.id.et_messagectx_request));
        messageInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // keep the scroll view from stealing touches while the message field is being scrolled
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sv.requestDisallowInterceptTouchEvent(false);
                } else {
                    sv.requestDisallowInterceptTouchEvent(true);
                }

                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // itself.
                return false;
            }
        });
        translateLayout = ((LinearLayout) findViewById(R.id.ll_translate));
        wordCountView = ((TextView) findViewById(R.id.tv_num));
        bottomButton = ( TextView ) findViewById(R.id.tv_bottom);

	}

	/**
	 * Copies the form into the fields that submitHosting sends. For example, a people view showing
	 * the hint gives guestCount "", and "3" gives "3". Address, phone and message are not trimmed,
	 * and resolveMapAddress may replace the address afterwards.
	 */
	private void readInputs() {
        String people = peopleNumberView.getText().toString().trim();
        if (people.equals(ProgramHelper.getString(R.string.no_sure)) || people.equals("") || people.equals(ProgramHelper.getString(R.string.add_hosting_people_number_hint))) {
            guestCount = "";
        }
		else {
            guestCount = people;
		}

        address = addressInput.getText().toString();
        phone = phoneInput.getText().toString();
        String messageEditor = messageInput.getText().toString();

		message = messageEditor;
	}

    /**
     * Copies the model's gallery, allow, sleep, share and sex values for the request and picks a
     * location. The city wins when it is not empty, then the province, then "". For example, city
     * "" with a non-empty province gives the province.
     */
    private void populateFields(HostModel hostModel) {
        gallery = hostModel.getGallery();
        allow = hostModel.getAllow();
        sleepType = hostModel.getSleep();
        accommodationType = hostModel.getShare();

        gender = hostModel.getSex();

        String cityName = hostModel.getCity();
        String provinceName = hostModel.getProvince();

        if (!"".equals(cityName)) {
            location = hostModel.getCity();
        } else if (!"".equals(provinceName) && "".equals(cityName)) {
            location = hostModel.getProvince();
        } else {
            location = "";
        }

    }

	private void setClickListeners() {

        backButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        peopleNumberView.setOnClickListener(this);
        // The message field gets a watcher with a limit of 1000, and the count view is passed to
        // it.
        messageInput.addTextChangedListener(new MaxLengthTextWatcher(1000, messageInput,wordCountView));
        locationButton.setOnClickListener(this);
        removeAddressButton.setOnClickListener(this);


	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any RESULT_OK result must carry a "hostModel" extra, and
		// that model replaces the current one as a whole. Other result codes change nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
		    hostModel = (HostModel) bundle.getParcelable("hostModel");
		    DisplayFormatter.setLocationEditor(hostModel.getMapAddress(), hostModel.getAddress(),  addressInput, removeAddressButton);

            // The map address goes into the draft preferences here, because saveDraft does not
            // write it and restoreDraft reads it back.
            UiHelper.savePreferenceIn(ProgramHelper.getContext(), "addHost", hostModel.getMapAddress(), "addressMap");
			break;
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.iv_back:
            // The toolbar arrow saves the typed values as a draft before cancelling.
            saveDraft(this);
             setResult(Activity.RESULT_CANCELED);
		    finish();
			break;
		case R.id.tv_people_number:
			showGuestPicker(peopleNumberView.getText().toString(), peopleNumberView, this);
			break;
        case R.id.iv_addr_remove:
            // Clears the address in the field, the model and the stored "addressMap" together, so
            // neither a save nor a later restoreDraft brings the old location back. The field is
            // then made editable for typing.
            addressInput.setText("");
            hostModel.setMapAddress("");
            hostModel.setAddress("");
            UiHelper.savePreferenceIn(ProgramHelper.getContext(), "addHost", "", "addressMap");
            removeAddressButton.setVisibility(View.GONE);
            addressInput.setEnabled(true);
            addressInput.setFocusableInTouchMode(true);
            break;

		case R.id.iv_addr_location:

            // This action and the translate action run only when isBlocked(true) returns false.
            if (!ProgramHelper.getProgramController().isBlocked(true)) {
                ProgramHelper.getProgramController().getPermissionManager().requestPermission(this, EPermission.ACCESS_GPS, new IPermissionListener() {
                    @Override
                    public void onPermissionResult(EPermission permission, boolean bIsPermitted, boolean bDeniedForever) {
                        // Only a granted GPS permission opens the location screen; a denial does
                        // nothing more here. The request carries the current hostModel and names
                        // this class as its target.
                        if (permission == EPermission.ACCESS_GPS && bIsPermitted) {
                            LocationScreenRequest request = new LocationScreenRequest();
                            request.setLocation("location");
                            request.setFrom("from_edit_host");
                            request.setTargetActivity(ActivityAddHostingFourthNew.class);
                            request.setAvatar(SessionManager.getApi().getCurrentUser().getAvatar());
                            request.setHostModel(hostModel);
                            request.navigate(getAccount(), ActivityAddHostingFourthNew.this);
                        }
                    }
                });
            }

			break;
		case R.id.ll_translate:
            if (!ProgramHelper.getProgramController().isBlocked(true)) {
                new ChatStarter(this,getProfile(), messageInput);
            }
			break;
		case R.id.tv_bottom:
            if(hostModel != null) {
                String service =hostModel.getService();
                // This uses the same "contains '1'" test on the service string as
                // updateAccommodationVisibility, and picks which analytics event is logged.
                if(service.contains("1")){
                    AnalyticsTracker.logEvent("Save Hostings（Add and have accommodation）");
                }else{
                    AnalyticsTracker.logEvent("Save Hostings（No accommodation）");
                }
                String country =  hostModel.getCountry();
                // A non-empty country is required; without one a toast asks for complete
                // information and nothing is sent. Otherwise the dialog is shown first, then
                // populateFields and readInputs fill the fields that submitHosting reads.
                if(country != null && !"".equals(country)) {
                    loadingDialog = AppUtils.showProgressDialog(ActivityAddHostingFourthNew.this);
                    populateFields(hostModel);
                    readInputs();
                    submitHosting();
                }else{
                    Toast.makeText(this, ProgramHelper.getString(R.string.complete_information), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
			break;
		}
		
	}
	
	/**
	 * The system back key only returns RESULT_CANCELED. Unlike the toolbar arrow, it saves no
	 * draft.
	 */
	@Override
	public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();

	}

	/**
	 * The check passes for any non-null service, including "". A string containing "1" shows the
	 * private-detail section and sets hasAccommodation; any other string hides it and clears the
	 * flag. For example, "1,2" shows it and "2" hides it.
	 */
	private void updateAccommodationVisibility(String service) {
		if ("".equals(service) || service != null) {
			if (service.contains("1")){
				privateDetailLayout.setVisibility(View.VISIBLE);
				hasAccommodation = true;
			} else{
				privateDetailLayout.setVisibility(View.GONE);
				hasAccommodation = false;
			}
		}
	}

    /**
     * Opens a dialog with a wheel from minGuests to maxGuests and writes the chosen count into
     * tvCount. The wheel starts at the current count when tvNumbers is all digits and not the
     * hint, and at minGuests otherwise. pickedNumber is reset so a value from an earlier dialog
     * cannot carry into this one.
     */
    private void showGuestPicker(final String tvNumbers, final TextView tvCount,final Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        View popView = factory.inflate(R.layout.activity_request_no_of_guest, null);
        final CustomNumberPicker noOfGuestPackerOfPopWindow;
        Button buttonEnter,buttonCancel;
        final TextView guestNum;
        AlertDialog dialog;

        noOfGuestPackerOfPopWindow = (CustomNumberPicker) popView.findViewById(R.id.hourpicker_ActivityRequestpicl);
        noOfGuestPackerOfPopWindow.setNumberPickerDividerColor(noOfGuestPackerOfPopWindow);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        noOfGuestPackerOfPopWindow.setDescendantFocusability(DatePicker.	FOCUS_BLOCK_DESCENDANTS );
        guestNum = (TextView) popView.findViewById(R.id.guest_num);
        guestNum.setText(ProgramHelper.getString(R.string.find_num_guests));

        buttonCancel = (Button) popView.findViewById(R.id.btn_travel_cancel);
        buttonEnter = (Button) popView.findViewById(R.id.btn_travel_ok);
        builder.setView(popView);

        noOfGuestPackerOfPopWindow.setMinValue(minGuests);
        noOfGuestPackerOfPopWindow.setMaxValue(maxGuests);
        pickedNumber = null;

        if(tvNumbers != null && !"".equals(tvNumbers) && !tvNumbers.equals(ProgramHelper.getString(R.string.add_hosting_people_number_hint)) && TextUtils.isDigitsOnly(tvNumbers)) {
            // The parsed value is kept so the OK button can fall back to it when the wheel is not
            // moved.
            guestNumber = Integer.parseInt(tvNumbers);
            noOfGuestPackerOfPopWindow.setValue(guestNumber);
        }else{
            noOfGuestPackerOfPopWindow.setValue(minGuests);
        }

        noOfGuestPackerOfPopWindow.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                String number = newVal+"";
                pickedNumber = number;

            }
        });

        dialog = builder.create();
        dialog.show();
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // restore the previous value
                tvCount.setText(tvNumbers);
                String feg = peopleNumberView.getText().toString();

                // If the dialog opened with a non-empty value and the view now shows the hint
                // text, the view is deselected so it shows as unset.
                if(!TextUtils.isEmpty(tvNumbers)){
                    if(feg.equals(ProgramHelper.getString(R.string.add_hosting_people_number_hint))){
                        peopleNumberView.setSelected(false);
                    }
                }
                dialog.dismiss();

            }
        });
        buttonEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Example: opened on "4" and confirmed without scrolling, pickedNumber is null and
                // guestNumber is 4, so "4" is written. Opened on the hint with no earlier count,
                // guestNumber is still 0, so "1" is written. In every case the view ends up
                // selected.
                if(pickedNumber != null && !"".equals(pickedNumber)) {
                    tvCount.setText("" + pickedNumber);
                }else{
                    if (guestNumber == firstIndex){
                        tvCount.setText("" + minGuests);
                    }else{
                        tvCount.setText("" + guestNumber);
                    }
                }
                peopleNumberView.setSelected(true);
                dialog.dismiss();

            }
        });

    }

    /**
     * Signs and sends the AddHostProfile request from the fields that populateFields and
     * readInputs set. resolveMapAddress runs before the builder reads address, so a map-derived
     * address takes its place. Start and end dates are sent empty.
     */
    private void submitHosting() {

        String signature = DisplayFormatter.buildSignature(getProfile(), "AddHostProfile");

        RequestParams params= new RequestParams();
        params.put("BundleID",My.Application.getBundleId());
        if(AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))){
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);

        resolveMapAddress();

        UploadRequest request = HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", signature)
                .params("action", "AddHostProfile")
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("BundleID",My.Application.getBundleId())
                .cacheMode(RequestMode.NO_CACHE)
                .params("host_country", hostModel.getCountry())
                .params("host_province", hostModel.getProvince())
                .params("host_city", hostModel.getCity())
                .params("host_county", hostModel.getDist())
                .params("AreaId", hostModel.getAreaId())
                .params("start_date", "")
                .params("end_date", "")
                .params("gender", gender)
                .params("guest_count", guestCount)
                .params("message", message)
                .params("gallery", gallery)
                .params("address", address)
                .params("shared_location", hostModel.getMapAddress())
                .params("phone", phone)
                .params("service", hostModel.getService())
                .params("favourate", allow)
                .params("type", sleepType)
                .params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .params("accommodation", accommodationType);

        // Every non-null response closes the screen. On success the "addHost" draft is cleared and
        // code 1 is set; on failure the draft is saved and the result is cancelled. A null
        // response dismisses the progress dialog and leaves the screen open.
        request.execute(new JsonCallback<AddBean>(AddBean.class) {
            @Override
            public void onResponse(boolean success, AddBean result, Request request, Response response) {

                if(response != null){
                    if(response.isSuccessful()) {

                        // Success needs an HTTP success, a non-null result list and a non-empty
                        // insert_status on the list's first row.
                        if (result != null && result.list != null) {
                            addStatusList = result.list;

                            String insertStatus = addStatusList.get(firstIndex).insert_status;

                            if (insertStatus != null && !"".equals(insertStatus)) {
                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.edit_plan_successful), Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                                setResult(resultOkCode);
                                // Clearing "addHost" removes the draft marker, so the next time
                                // the screen opens it starts from the layout and the model, not
                                // from old input.
                                UiHelper.clearPreferencesIn(ActivityAddHostingFourthNew.this, "addHost");
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                                setResult(Activity.RESULT_CANCELED);
                                // Saving the draft here means the next time the screen opens,
                                // onCreate restores what the user typed.
                                saveDraft(ActivityAddHostingFourthNew.this);
                                finish();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                            setResult(Activity.RESULT_CANCELED);
                            saveDraft(ActivityAddHostingFourthNew.this);
                            finish();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                        saveDraft(ActivityAddHostingFourthNew.this);
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }else {
                    // With no response the screen stays open and no draft is written, so the user
                    // can tap save again.
                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        });

    }

    // prefer the address resolved from the shared map location
    private void resolveMapAddress() {
        if(hostModel.getMapAddress() != null && !"".equals(hostModel.getMapAddress())){

            TPLocationBean mapAddress = LocationBeanConverter.toLocationBean(hostModel.getMapAddress());

            // Example: typed address "A" with a map address that parses to "B" sends "B". If
            // parsing gives null or an empty address, "A" is kept.
            if(mapAddress != null && mapAddress.getAddress() != null && !"".equals(mapAddress.getAddress()) ){
                address = mapAddress.getAddress();
            }

        }else{
            // An empty map address clears the model's address. The request sends the address field
            // and the map address, not the model's address.
            hostModel.setAddress("");
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        AppState.ensureInstance();

	}

    /**
     * Writes the form to the "addHost" preferences under guest, address, tel and msg, plus "1"
     * under froth so that onCreate restores it. Every value except the message is trimmed. The map
     * address is not written here; onActivityResult and the remove button store it.
     */
    private void saveDraft(Context context) {

        String tvPeople = peopleNumberView.getText().toString().trim();
        String edAddress = addressInput.getText().toString().trim();
        String edPhone = phoneInput.getText().toString().trim();
        String edMessage = messageInput.getText().toString();

        UiHelper.savePreferenceIn(context, "addHost", "1", "froth");
        UiHelper.savePreferenceIn(context, "addHost", tvPeople, "guest");
        UiHelper.savePreferenceIn(context, "addHost", edAddress, "address");
        UiHelper.savePreferenceIn(context, "addHost", edPhone, "tel");
        UiHelper.savePreferenceIn(context, "addHost", edMessage, "msg");

    }

    /**
     * Fills the form from the keys that saveDraft writes plus addressMap. As in initFacebook, the
     * people view is selected only when the restored count is all digits. The map address and the
     * typed address are both passed to DisplayFormatter.setLocationEditor together with the remove
     * icon.
     */
    private void restoreDraft(Context context) {
        String guests = UiHelper.loadPreferenceIn(context, "addHost", "guest");
        String address = UiHelper.loadPreferenceIn(context, "addHost", "address");
        String addressMap = UiHelper.loadPreferenceIn(context, "addHost", "addressMap");
        String phone = UiHelper.loadPreferenceIn(context, "addHost", "tel");
        String msg = UiHelper.loadPreferenceIn(context, "addHost", "msg");

        UiHelper.setTextRaw(peopleNumberView, guests);
        if(!TextUtils.isEmpty(peopleNumberView.getText().toString().trim()) && TextUtils.isDigitsOnly(peopleNumberView.getText().toString().trim())){
            peopleNumberView.setSelected(true);
        } else{
            peopleNumberView.setSelected(false);
        }
        UiHelper.setTextRaw(phoneInput, phone);
        DisplayFormatter.setLocationEditor(addressMap, address, addressInput, removeAddressButton);
        UiHelper.setEditText(messageInput, msg);


    }
}
