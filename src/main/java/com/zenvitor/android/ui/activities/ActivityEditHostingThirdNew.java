/*
 * Edit screen for a hosting offer's guest count, address, phone and message, which posts the whole
 * offer back to the server as one UpdateHostProfile request. onCreate binds the views and fills
 * them from the HostModel and HostingProfile parcelables in the launch extras. If a draft flag is
 * stored in the EditHost preferences, it then overwrites them with the draft that the back icon
 * saved. Clicks go through onClick: the guest label opens a number-picker dialog, and the location
 * icon opens the map screen, whose result refreshes the address. Submit runs collectInputs and
 * then submitUpdate, and once the server answers, the screen closes with result code editCode.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.HostModel;
import com.zenvitor.android.bean.HostingInfoBean;
import com.zenvitor.android.bean.UpdataBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.map.LocationBeanConverter;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.travel.android.R;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityEditHostingThirdNew extends HPActivityBase implements View.OnClickListener {
	/**
	 * Filled by collectInputs just before submitUpdate reads it; an empty string means no count
	 * was chosen.
	 */
	private String guestCount;
	private String address;
	private String phone;
	private String message;
	private boolean privateDetailShown;
	// Request code for the map screen and result code after a finished edit
	private int editCode = 1;
	private String defaultFlag = "0";
	/**
	 * City sent to the server, chosen in onClick: the city, or the province when the city is
	 * empty, or else empty.
	 */
	private String hostCity;
	private TextView charCountText;
	private LinearLayout translateLayout;
	private DialogContainer progressDialog;
	/**
	 * Guest count parsed from the label at a picker opening; it stays 0 (noGuests) until a numeric
	 * label has been seen, which makes the OK button fall back to minGuests.
	 */
	private int currentGuests;
	/**
	 * Value from the picker's change listener; null until the user scrolls the picker in the
	 * current dialog.
	 */
	private String pickedGuests;
	/**
	 * Inclusive bounds of the guest picker.
	 */
	private int minGuests = 1;
	private int maxGuests = 15;
	private int noGuests = 0;
	/**
	 * Working model that is submitted; onActivityResult replaces it wholesale with the one
	 * returned by the map screen.
	 */
	private HostModel hostModel;
	/**
	 * Profile loaded at launch; it supplies HostId and the location fallbacks used when hostModel
	 * has no country.
	 */
	private HostingInfoBean.HostingProfile hostingProfile;
	private ImageView addressRemoveButton;
	private ImageView addressLocationButton;
	private ImageView backButton;
	private TextView submitButton;
	private TextView titleText;
	private EditText messageEdit;
	private EditText addressEdit;
	private EditText phoneEdit;
	private TextView peopleNumberText;
	private LinearLayout privateDetailLayout;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hosting_fourh_new);
		Bundle bunle = this.getIntent().getExtras();
		if(bunle != null){
			// Both parcelables are read here and the calls below dereference them, so the launcher
			// has to supply both extras.
			hostModel = bunle.getParcelable("hostModel");
			hostingProfile = bunle.getParcelable("mHostingProfile");
		}
		// View binding must come first because initFacebook and applyServiceVisibility write into
		// the bound views.
		getServerClient();
		initFacebook();
		applyServiceVisibility(hostModel.getService());

		// A non-empty froth value marks a draft saved by the back icon. Restoring it after
		// initFacebook lets the draft win over the server profile, and a successful submit clears
		// the marker.
		String froth = UiHelper.loadPreferenceIn(this, "EditHost", "froth");
		if (froth != null && !"".equals(froth))	restoreState(this);

		// Runs after any restore so the label state and the remove icon match whatever text ended
		// up in the fields.
		redirectToSplashIfNeeded();
		setListeners();
	}
	
	private void redirectToSplashIfNeeded() {
		String sNumPeo = peopleNumberText.getText().toString().trim();
		String sAddr = addressEdit.getText().toString().trim();
		
		// The guest label is selected only when it holds a plain number, e.g. "4" → selected, the
		// hint text → not selected.
		if(!TextUtils.isEmpty(sNumPeo) && TextUtils.isDigitsOnly(sNumPeo)){
			peopleNumberText.setSelected(true);
		}else{
			peopleNumberText.setSelected(false);
		}
		
		// The remove icon is shown only while the address field has text.
		if(!TextUtils.isEmpty(sAddr)) {
			addressRemoveButton.setVisibility(View.VISIBLE);			
		}else{
			addressRemoveButton.setVisibility(View.GONE);
		}
	}

	private void initFacebook() {
		// A guest count of "0" or empty is shown as the hint, which collectInputs later turns back
		// into an empty count.
		if (!TextUtils.isEmpty(hostingProfile.guest_count) && !hostingProfile.guest_count.equals("0")) {
			peopleNumberText.setText(hostingProfile.guest_count);
		} else {
			peopleNumberText.setText(ProgramHelper.getString(
					R.string.add_hosting_people_number_hint));
		}

		// Passes the profile's shared_location and address to the address field and its remove
		// icon.
		DisplayFormatter.setLocationEditor(hostingProfile.shared_location, hostingProfile.address, addressEdit, addressRemoveButton);
		if (TextUtils.isEmpty(hostingProfile.phone)) {
			phoneEdit.setText("");
		} else {
			phoneEdit.setText(hostingProfile.phone);
		}
		if (hostingProfile.message != null) {
			messageEdit.setText(hostingProfile.message);
		} else {
			messageEdit.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logged on every resume, not only on first start.
		com.zenvitor.android.services.AnalyticsTracker
				.logEvent("Edit Host Complete");
	}

	private void getServerClient() {

		backButton = (ImageView) this.findViewById(R.id.iv_back);

		titleText = (TextView) this.findViewById(R.id.tv_title);
		titleText.setText(ProgramHelper.getString(R.string.manage_edit_hosting_details));

		privateDetailLayout = (LinearLayout) findViewById(R.id.host_private_detail_layout);

		peopleNumberText = (TextView) this.findViewById(R.id.tv_people_number);


		addressEdit = (EditText) this.findViewById(R.id.et_host_address);
		addressLocationButton = (ImageView) this.findViewById(R.id.iv_addr_location);
		addressRemoveButton = (ImageView) this.findViewById(R.id.iv_addr_remove);

		phoneEdit = (EditText) this.findViewById(R.id.et_host_phone);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv);
		messageEdit = (EditText) this.findViewById(R.id.et_messagectx_request);
		// Keep the scroll view from stealing touches while the message field is being scrolled
		messageEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		translateLayout = (LinearLayout) this.findViewById(R.id.ll_translate);

		charCountText = (TextView) this.findViewById(R.id.tv_num);

		submitButton = (TextView) this.findViewById(R.id.tv_bottom);

	}

	/**
	 * Copies the field texts into the submit fields and the model. The guest label counts as empty
	 * when it shows the hint or the "not sure" string, so only a picked number is sent as
	 * guest_count.
	 */
	private void collectInputs() {

		address = addressEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		message = messageEdit.getText().toString();

		if (peopleNumberText.getText() == null || "".equals(peopleNumberText.getText()) ||
				peopleNumberText.getText().toString().equals(ProgramHelper
				.getString(R.string.no_sure)) ||
				peopleNumberText.getText().toString().equals(ProgramHelper
				.getString(R.string.add_hosting_people_number_hint))) {
			guestCount = "";
		} else {
			guestCount = peopleNumberText.getText().toString();
		}

		
		hostModel.setAddress(address);
		hostModel.setTel(phone);
		hostModel.setMessage(hostingProfile.message);
		hostModel.setGuest(guestCount);
		
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		translateLayout.setOnClickListener(this);
		peopleNumberText.setOnClickListener(this);
		// The message field is watched with a limit of 1000, and the watcher is given
		// charCountText.
		messageEdit.addTextChangedListener(new MaxLengthTextWatcher(1000, messageEdit, charCountText));
		addressLocationButton.setOnClickListener(this);
		addressRemoveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Only the back icon saves a draft; the system back key in onBackPressed just cancels.
			saveState(this);
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_people_number:
			// The current label text seeds the picker, and the same label receives the result.
			showGuestPicker(peopleNumberText.getText().toString(), peopleNumberText, this);
			break;
		case R.id.iv_addr_remove:	// 清空
			// Clears the address in the view, the model and the stored addressMap, so a later
			// restoreState or submit does not bring the old location back; the field is then made
			// editable again.
			addressEdit.setText("");
			hostModel.setMapAddress("");
			hostModel.setAddress("");
			UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "EditHost", "", "addressMap");
			addressRemoveButton.setVisibility(View.GONE);
			addressEdit.setEnabled(true);
			addressEdit.setFocusableInTouchMode(true);
			break;
		case R.id.iv_addr_location:
			// Only when the controller reports location as not enabled is GPS permission
			// requested, and the map screen opens after that permission is granted.
			if (!ProgramHelper.getProgramController().isLocationEnabled(true)) {
				ProgramHelper.getProgramController().getPermissionManager().requestPermission(this,
						EPermission.ACCESS_GPS, new IPermissionListener() {
							@Override
							public void onPermissionResult(EPermission permission, boolean permitted, boolean isTriggeringCall) {
								if(permission == EPermission.ACCESS_GPS && permitted) {
									// 打开地图
									LocationScreenRequest loc = new LocationScreenRequest();
									// Both models are handed to the map screen; onActivityResult
									// expects them back under the keys hostModel and
									// mHostingProfile.
									loc.setLocation("location");
									loc.setFrom("from_edit_host");
									loc.setTargetActivity(ActivityEditHostingThirdNew.class);
									loc.setAvatar(SessionManager.getEntity().getUser().getAvatar());
									loc.setHostingProfile(hostingProfile);
									loc.setHostModel(hostModel);
									loc.navigate(getAccount(), ActivityEditHostingThirdNew.this);
								}
							}
						});
			}
			break;
		case R.id.ll_translate:
			// A ChatStarter is built with the profile and the message field; nothing else happens
			// on this tap.
			new ChatStarter(ActivityEditHostingThirdNew.this, getProfile(), messageEdit);
			break;
		case R.id.tv_bottom:
			// collectInputs must run first, because submitUpdate reads the guestCount, address and
			// phone fields it fills.
			collectInputs();
			
			// The city falls back to the province when the city is empty, e.g. city "" and
			// province "Ontario" sends "Ontario" as host_city.
			if(!"".equals(hostModel.getCity())){
				hostCity = hostModel.getCity();
			}else if(hostModel.getProvince() != null && !"".equals(hostModel.getProvince()) && "".equals(hostModel.getCity())){
				hostCity = hostModel.getProvince();
			}else{
				hostCity = "";
			}
			// The model's location is used when it has a country; otherwise country, province and
			// city (with the same fallback) come from the profile loaded at launch.
			if(hostModel.getCountry() != null && !"".equals(hostModel.getCountry())){ 
				progressDialog = AppUtils.showProgressDialog(this);
				submitUpdate(hostModel.getCountry(), hostModel.getProvince(), hostCity);
			}else{
				if(hostingProfile.host_city != null && !"".equals(hostingProfile.host_city)){
					hostCity = hostingProfile.host_city;
				}else if(hostingProfile.host_province != null && !"".equals(hostingProfile.host_province) && "".equals(hostingProfile.host_city)){
					hostCity = hostingProfile.host_province;
				}else{
					hostCity = "";
				}	
				progressDialog = AppUtils.showProgressDialog(this);
				submitUpdate(hostingProfile.host_country, hostingProfile.host_province, hostCity);
			}
			break;

		}

	}
	
	@Override
	public void onBackPressed() {
		// Cancels without saving a draft, unlike the back icon.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// editCode serves both as the request code for the map screen and as this screen's result
		// code. When the map screen returns editCode itself, this screen passes the same code up
		// and closes too.
		if (requestCode == editCode && resultCode == editCode) {
			setResult(editCode);
			finish();
		}
		else if(requestCode == editCode && resultCode == Activity.RESULT_OK){
			hostModel = data.getExtras().getParcelable("hostModel");
			hostingProfile = data.getExtras().getParcelable("mHostingProfile");
			DisplayFormatter.setLocationEditor(hostModel.getMapAddress(), hostModel.getAddress(), addressEdit, addressRemoveButton);

			UiHelper.savePreferenceIn(ProgramHelper.getAppContext(), "EditHost", hostModel.getMapAddress(), "addressMap");
		}
	}

	/**
	 * Shows the private detail block when the service string contains "1", e.g. "1,2" → visible,
	 * "2,3" → hidden; null or empty leaves the layout as inflated.
	 */
	private void applyServiceVisibility(String sService) {
		if (sService == null || "".equals(sService))
			return;

		if(sService.toString().contains("1")){
			privateDetailLayout.setVisibility(View.VISIBLE);
			privateDetailShown = true;
		}else{
			privateDetailLayout.setVisibility(View.GONE);
			privateDetailShown = false;
		}
	}

	private void submitUpdate(String country, String province, String city) {

		// The signature is built for the same action name that is sent in the action parameter.
		final String signature = DisplayFormatter.buildSignature(getProfile(), "UpdateHostProfile");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}

		HttpClientManager.getInstance().addCommonHeaders(params);
		String url = AppUtils.getApiBaseUrl();

		// Must run before the address parameter below is added, because it may replace address
		// with the map location's address.
		resolveMapAddress();
		UploadRequest request = HttpClientManager.url(url);
		request = request.tag(this);
		request = request.params("signature", signature);
		request = request.params("action", "UpdateHostProfile");
		request = request.params("AuthToken",
				DisplayFormatter.getAccountName(getProfile()));
		request = request.params("UserId",
				DisplayFormatter.getUserId(getProfile()));
		request = request.params("BundleID", My.Application.getBundleId());
		request = request.cacheMode(RequestMode.NO_CACHE);
		// HostId is the profile id turned into a string by concatenation.
		request = request.params("HostId", hostingProfile.id+"");
		request = request.params("host_country", country);
		request = request.params("host_province", province);
		request = request.params("host_city", city);

		request = request.params("AreaId",  hostModel.getAreaId());
		request = request.params("host_county", hostModel.getDist());
		
		// The start and end dates are always sent empty.
		request = request.params("start_date", "");
		request = request.params("end_date", "");
		
		request = request.params("gender", hostModel.getSex());
		
		request = request.params("guest_count", guestCount);
		
		// The message is read straight from the field, not from the value collected in
		// collectInputs.
		request = request.params("message", messageEdit.getText().toString());

		request = request.params("gallery", hostModel.getGallery());
		request = request.params("address", address);
		// shared_location carries the raw map address string that resolveMapAddress parsed.
		request = request.params("shared_location", hostModel.getMapAddress());

		request = request.params("phone", phone);
		request = request.params("service", hostModel.getService());
		request = request.params("favourate",  hostModel.getAllow());
		request = request.params("type", hostModel.getSleep());
		request = request.params("accommodation", hostModel.getShare());
		request = request.params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()));
		request.execute(new JsonCallback<UpdataBean>(UpdataBean.class)
		{
			@Override
			public void onResult(boolean success, UpdataBean model, Request request, Response response)
			{
				// With no response the progress dialog is dismissed and the screen stays open.
				if(response == null) {
					progressDialog.dismiss();
					return;
				}
				
				// A successful HTTP response with a status list ends the screen with result
				// editCode. Status "1" also clears the draft marker, so the next opening starts
				// from the server profile; "2" and any other value only show the failure toast.
				if (response.isSuccessful()) {
					if(model != null) {
						if(model.list != null) {
							// Only the first list entry is examined.
							String updtate_status = model.list.get(0).update_status;
							if("1".equals(updtate_status))
							{
								Toast.makeText(getApplicationContext(), ProgramHelper
										.getString(R.string.edit_plan_successful),
										Toast.LENGTH_SHORT).show();
								UiHelper.savePreferenceIn(ActivityEditHostingThirdNew.this, "EditHost", "", "froth");
								progressDialog.dismiss();
								setResult(editCode);
								finish();
							}
							else if("2".equals(updtate_status))
							{
								Toast.makeText(getApplicationContext(), ProgramHelper
										.getString(R.string.update_failed),
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								setResult(editCode);
								finish();
							}else{
								Toast.makeText(getApplicationContext(), ProgramHelper
										.getString(R.string.update_failed),
										Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								setResult(editCode);
								finish();
							}

						}
					}
				}else{
					// A non-successful HTTP response also closes the screen with editCode, after a
					// connection toast.
					Toast.makeText(getApplicationContext(), ProgramHelper
							.getString(R.string.check_internet_connection),
							Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
					setResult(editCode);
					finish();
				}

			}

		});
	}
	
	/**
	 * Parses the stored map address into a TPLocationBean, and when that has a non-empty address,
	 * uses it as the address sent. With no map address, the model's address is cleared, while the
	 * address field keeps the typed text.
	 */
	private void resolveMapAddress() {
		/*获取地址*/
		if(hostModel.getMapAddress() != null && !"".equals(hostModel.getMapAddress()) ){
			TPLocationBean loc = LocationBeanConverter.toLocationBean(hostModel.getMapAddress());
			if(loc != null){
				if(loc.getAddress() != null && !"".equals(loc.getAddress())){
					address = loc.getAddress();
				}
			}
		}else{
			hostModel.setAddress("");
		}
	}

	/**
	 * The picker range is minGuests..maxGuests (1..15). Label text other than empty, "0" or the
	 * "not sure" string is parsed as an integer when it holds only digits.
	 */
	private void showGuestPicker(String s, final TextView et, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_request_no_of_guest, null);

		final CustomNumberPicker hourpicker = (CustomNumberPicker) view
				.findViewById(R.id.hourpicker_ActivityRequestpicl);
		hourpicker.setNumberPickerDividerColor(hourpicker);
		// Blocking descendant focus keeps the picker's inner text field from taking keyboard
		// input, so values change only by scrolling.
		hourpicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		TextView guest_num = (TextView) view.findViewById(R.id.guest_num);
		guest_num.setText(ProgramHelper.getString(R.string.find_num_guests));

		Button cancel = (Button) view.findViewById(R.id.btn_travel_cancel);
		Button ok = (Button) view.findViewById(R.id.btn_travel_ok);

		builder.setView(view);
		hourpicker.setMinValue(minGuests);
		hourpicker.setMaxValue(maxGuests);
		pickedGuests = null;

		// currentGuests is overwritten only here, so a non-numeric label keeps the value from an
		// earlier opening.
		if (s != null && !"".equals(s) && !s.equals(ProgramHelper.getString(R.string.no_sure)) && !s.equals("0") && TextUtils.isDigitsOnly(s)) {
			currentGuests = Integer.parseInt(s);
			hourpicker.setValue(currentGuests);
		} else {
			hourpicker.setValue(minGuests);

		}

		hourpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// pickedGuests is reset on each opening, so it holds only this opening's pick.
				pickedGuests=newVal+"";

			}
		});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel writes back the original label text, leaving the label as it was.
				et.setText(s);
				alertDialog.dismiss();

			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK uses the scrolled value, or else the starting value, e.g. label "3" with no
				// scroll gives "3", and the hint with currentGuests still 0 gives "1".
				if (pickedGuests != null && !"".equals(pickedGuests)){
					et.setText(""+pickedGuests);
				}else{
					if(currentGuests == noGuests){
						et.setText(""+minGuests);
					}else{
						et.setText(""+currentGuests);
					}
				}
				alertDialog.dismiss();

			}
		});

	}

	/**
	 * Stores the four field texts and sets froth to "1"; onCreate checks that marker before
	 * calling restoreState.
	 */
	private void saveState(Context context) {

		String sNumPeo = peopleNumberText.getText().toString();
		String sAddr = addressEdit.getText().toString();
		String sTel = phoneEdit.getText().toString();
		String sMsg = messageEdit.getText().toString();
		UiHelper.savePreferenceIn(context, "EditHost", "1", "froth");
		UiHelper.savePreferenceIn(context, "EditHost", sNumPeo, "guest");
		UiHelper.savePreferenceIn(context, "EditHost", sAddr, "address");
		UiHelper.savePreferenceIn(context, "EditHost", sTel, "tel");
		UiHelper.savePreferenceIn(context, "EditHost", sMsg, "msg");

	}

	/**
	 * Reads the draft keys written by saveState, plus addressMap, which onActivityResult and the
	 * remove icon maintain.
	 */
	private void restoreState(Context context) {
		String sNumPeo = UiHelper.loadPreferenceIn(context, "EditHost", "guest");
		String sAddr = UiHelper.loadPreferenceIn(context, "EditHost", "address");
		String sAddrMap = UiHelper.loadPreferenceIn(context, "EditHost", "addressMap");
		String sTel = UiHelper.loadPreferenceIn(context, "EditHost", "tel");
		String sMsg = UiHelper.loadPreferenceIn(context, "EditHost", "msg");

		UiHelper.setTextRaw(peopleNumberText, sNumPeo);
		DisplayFormatter.setLocationEditor(sAddrMap, sAddr, addressEdit, addressRemoveButton);
		UiHelper.setTextRaw(phoneEdit, sTel);
		UiHelper.setEditText(messageEdit, sMsg);
	}

}
