/*
 * This screen is the last step of adding a hosting offer. It takes a HostModel from the launching
 * Intent's extras, lets the user fill in guest count, property name, address, phone and a message,
 * and posts everything as an "AddHostProfile" request. A draft of the form lives in the "addHost"
 * preference group: tapping the back icon writes it through saveDraft, and onCreate reads it back
 * through restoreDraft when the "froth" flag is non-empty. The location screen returns an updated
 * HostModel through onActivityResult, which also stores its map address under "addressMap". On
 * save, applyHostModel and collectInput fill the fields that submitHost sends, and a non-null
 * response clears the draft and finishes with result 1.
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
import com.zenvitor.android.globle.AppState;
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
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityAddHostingForth extends HPActivityBase implements View.OnClickListener {
	private TextView tvGuestNum;
	private EditText etPropertyName;
	private EditText etAddress, etTel,etMessage;
	private LinearLayout llTranslate, llShowAndNoShow;
	
	/**
	 * Snapshot of the form taken by collectInput just before submitHost reads it; guestCount is
	 * empty when the guest label still holds a placeholder.
	 */
	private String guestCount;
	private String propertyName;
	private String address;
	private String phone;
	private String message;
	/**
	 * Mirrors the visibility that updateShowLayout last gave the service section.
	 */
	private boolean serviceShown;
	private ArrayList<AddBean.AddStatus> statusList;
	private String area;
	private String gender;
	private TextView tvCharCount;
	/**
	 * Result code given to setResult after a submit response or a confirmed exit; 1 is
	 * RESULT_FIRST_USER, so callers can tell it apart from RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	private int finishResult = 1;
	private DialogContainer progressDialog;
	private TextView tvAddDetail;
	private TextView tvGuestLabel;
	/**
	 * Number parsed from the guest label when the picker opens; it keeps its last value between
	 * openings and starts at 0.
	 */
	private int guestValue;
	/**
	 * Wheel value chosen during the current picker session, or null if the wheel was not moved.
	 */
	private  String pickedValue;
	private  String allow;
	private  String sleepType;
	private  String accommodation;
	private String gallery;
	Boolean enabled=true;
	private TextView tvMessageTitle;
	private HostModel hostModel;
	private ImageView ivAddrRemove;
	private ImageView ivAddrLocation;
	private ScrollView scrollView;
	private ImageView ivBack;
	private TextView tvSave;
	
	/**
	 * Picker range is 1 to 15 guests. defaultIndex (0) serves both as the index of the status read
	 * from the response and as the "nothing parsed yet" value of guestValue.
	 */
	private int minGuests=1;
	private int maxGuests=15;
	private int defaultIndex=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_hosting_forth);
		// loadHostModel calls updateShowLayout, which uses llShowAndNoShow, and that view is only
		// looked up here.
		initViews(); /*put this method before loadHostModel()*/
		loadHostModel();
		// saveDraft stores "1" under this key, so any non-empty value means a draft exists to
		// restore.
		String saveflag=UiHelper.loadPreferenceIn(this, "addHost", "froth");
		if(saveflag!=null && !"".equals(saveflag)){
			restoreDraft(this);
		}
		setListeners();
	}

	private void loadHostModel() {
		// The earlier steps must pass the HostModel under "hostModel"; its service string decides
		// whether the service section shows.
		Bundle savedInstanceState = getIntent().getExtras();
		hostModel = savedInstanceState.getParcelable("hostModel");
		updateShowLayout(hostModel.getService());
	}

	private void initViews() {
		ivBack=(ImageView)findViewById(R.id.iv_back);
		tvGuestNum = (TextView)findViewById(R.id.tv_guestnum_right);
		etPropertyName =(EditText)findViewById(R.id.et_propertyname_right);
		etAddress = (EditText)findViewById(R.id.et_address_right);
		etTel = (EditText)findViewById(R.id.et_tel_right);
		etMessage = (EditText)findViewById(R.id.et_messagectx_request);
		tvGuestLabel=(TextView)findViewById(R.id.tv_country_left);
		llTranslate=(LinearLayout)findViewById(R.id.ll_translate);
		llShowAndNoShow=(LinearLayout)findViewById(R.id.lt_shouAndnoshow);
		tvAddDetail=(TextView)findViewById(R.id.add_detail);
		tvMessageTitle=(TextView)findViewById(R.id.tv_message_request);
		tvMessageTitle.setText(ProgramHelper.getString(R.string.more_details));
		tvAddDetail.setText(ProgramHelper.getString(R.string.other_details));
		tvGuestLabel.setText(ProgramHelper.getString(R.string.find_num_guests));
		tvCharCount=(TextView)findViewById(R.id.tv_num);
		ivAddrLocation=(ImageView)findViewById(R.id.iv_addr_location);
		ivAddrRemove=(ImageView)findViewById(R.id.iv_addr_remove);
		tvSave=(TextView)findViewById(R.id.tv_save);
		scrollView=(ScrollView)findViewById(R.id.sv);
	}
	private void collectInput() {
		// An empty label, or one equal to the "no_sure" or "select" text, means no number was
		// chosen, so guest_count is sent empty.
		if(!tvGuestNum.getText().toString().equals(ProgramHelper.getString(R.string.no_sure)) && !tvGuestNum.getText().toString().equals("")&&!tvGuestNum.getText().toString().equals(ProgramHelper.getString(R.string.select))){
			guestCount = tvGuestNum.getText().toString();
		}else{
			guestCount = "";
		}
				 
		 propertyName = etPropertyName.getText().toString();
		 address = etAddress.getText().toString();
		 phone = etTel.getText().toString();
		 message = etMessage.getText().toString();
		 
	}

	/**
	 * Copies the HostModel values that submitHost sends through fields rather than through
	 * hostModel directly. For area, a city of "Lyon" gives "Lyon", while an empty city with
	 * province "Savoie" gives "Savoie".
	 */
	private void applyHostModel(HostModel model) {
		gallery = model.getGallery();
		 allow = model.getAllow();
		 sleepType = model.getSleep();
		 accommodation = model.getShare();  
		gender = model.getSex();
		// city if set, otherwise province
		String areaText = "";
		if(!"".equals(model.getCity())){
			areaText = model.getCity();
		}else if(!"".equals(model.getProvince()) && "".equals(model.getCity())){
			areaText = model.getProvince();
		}
		area = areaText;
	}
	
	private void setListeners() {
		ivBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		llTranslate.setOnClickListener(this);
		tvGuestNum.setOnClickListener(this);
		// 1000 is the length limit handed to MaxLengthTextWatcher, together with the counter view
		// tvCharCount.
		etMessage.addTextChangedListener(new MaxLengthTextWatcher(1000, etMessage, tvCharCount));
		ivAddrLocation.setOnClickListener(this);
		ivAddrRemove.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any RESULT_OK result is read as carrying a HostModel in
		// its extras.
		switch (resultCode) {
		case RESULT_OK:
			hostModel = data.getExtras().getParcelable("hostModel");
			DisplayFormatter.setLocationEditor(hostModel.getMapAddress(), hostModel.getAddress(), etAddress, ivAddrRemove);
			// Saving the map address lets restoreDraft put the picked location back into the
			// address field later.
			UiHelper.savePreferenceIn(ProgramHelper.getContext(), "addHost", hostModel.getMapAddress(), "addressMap");
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon keeps the typed values as a draft before cancelling; the system back
			// key in onBackPressed cancels without saving.
			saveDraft(this);
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_save:
			// The event is logged before validation, so it also counts taps that stop at the
			// missing-country toast.
			AnalyticsTracker.logEvent("Add Host Complete");
			if(hostModel !=null){
				 // A country is required; without one a toast asks for complete information and
				 // nothing is sent.
				 if(hostModel.getCountry()==null || "".equals(hostModel.getCountry())){
					 Toast.makeText(this, ProgramHelper.getString(R.string.complete_information), Toast.LENGTH_SHORT).show();
				}else{
					// Order matters here: applyHostModel and collectInput must fill the fields
					// before submitHost reads them. The progress dialog is dismissed in the
					// response callback.
					progressDialog = AppUtils.showProgressDialog(this);
					applyHostModel(hostModel);
					collectInput();
					submitHost();
				}
			}else{
				 if(hostModel.getCountry()==null || "".equals(hostModel.getCountry())){
					 Toast.makeText(this, ProgramHelper.getString(R.string.complete_information), Toast.LENGTH_SHORT).show();
				}else{
					progressDialog = AppUtils.showProgressDialog(this);
					applyHostModel(hostModel);
					collectInput();
					submitHost();
				}
			}
			break;
		case R.id.iv_controler_back:
			confirmExit();
			break;
		case R.id.iv_addr_location:
			// Only when the restriction check passes and GPS permission is granted does the
			// location screen open with the current HostModel; its answer comes back through
			// onActivityResult.
			if(!ProgramHelper.getAppController().checkRestricted(true)) {
				ProgramHelper.getAppController().getPermissions().request(this, EPermission.ACCESS_GPS, new IPermissionListener() {
					@Override
					public void onPermissionResult(EPermission permission, boolean granted, boolean request) {
						if (permission == EPermission.ACCESS_GPS && granted) {
							LocationScreenRequest locationRequest = new LocationScreenRequest();
							locationRequest.setLocation("location");
							locationRequest.setFrom("from_edit_host");
							locationRequest.setTargetActivity(ActivityAddHostingForth.class);
							locationRequest.setAvatar(SessionManager.getApi().getCurrentUser().getAvatar());
							locationRequest.setHostModel(hostModel);
							locationRequest.navigate(getAccount(), ActivityAddHostingForth.this);
						}
					}
				});
			}
			break;
		case R.id.ll_translate:
			if(!ProgramHelper.getAppController().checkRestricted(true)) {
				// Hands the message field to ChatStarter together with the current profile.
				new ChatStarter(this, getProfile(), etMessage);
			}
			break;
		case R.id.iv_addr_remove:
				// The address is cleared in the view, in the model and in the saved "addressMap"
				// draft, then the remove icon is hidden and typing is enabled again.
				etAddress.setText("");
				hostModel.setMapAddress("");
				hostModel.setAddress("");
				UiHelper.savePreferenceIn(ProgramHelper.getContext(), "addHost", "", "addressMap");
				ivAddrRemove.setVisibility(View.GONE);
				etAddress.setEnabled(true);
				etAddress.setFocusableInTouchMode(true);
			break;
		case R.id.tv_guestnum_right:
			// The current label text is passed along, so the picker can start from it and Cancel
			// can restore it.
			showGuestPicker(tvGuestNum.getText().toString(),tvGuestNum,this);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * The section shows when the service string contains "1": "1" shows it and "0" hides it.
	 */
	private void updateShowLayout(String showNo) {
		if("".equals(showNo)||showNo!=null){
			if(showNo.contains("1")){
				llShowAndNoShow.setVisibility(View.VISIBLE);
				serviceShown=true;
			}else{
				llShowAndNoShow.setVisibility(View.GONE);
				serviceShown=false;
			}
		}
	}
	
/**
 * Shows a 1–15 wheel in a dialog. Cancel puts back the label text captured on opening, and OK
 * writes either the wheel value picked this time or the number the wheel started from.
 */
private  void showGuestPicker(String book,final TextView tv, Context context){
	final String mybook= book;
		   final AlertDialog.Builder alert=new AlertDialog.Builder(context);
		    LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.activity_request_no_of_guest, null);
			final CustomNumberPicker myNumberPicker = (CustomNumberPicker)view.findViewById(R.id.hourpicker_ActivityRequestpicl);
			myNumberPicker.setNumberPickerDividerColor(myNumberPicker);
			myNumberPicker.setDescendantFocusability(myNumberPicker.FOCUS_BLOCK_DESCENDANTS);
			TextView tv_h=(TextView)view.findViewById(R.id.guest_num);
			 tv_h.setText(ProgramHelper.getString(R.string.find_num_guests));
			
			final Button cancel = (Button)view.findViewById(R.id.btn_travel_cancel);
			final Button ok = (Button)view.findViewById(R.id.btn_travel_ok);
			alert.setView(view);
			
			myNumberPicker.setMinValue(minGuests);
			myNumberPicker.setMaxValue(maxGuests);
			pickedValue=null;
			// An empty or "select" label starts the wheel at 1; any other text that is not a whole
			// number also starts it at 1.
			if(book==null || "".equals(book) || book.equals(ProgramHelper.getString(R.string.select))){
				myNumberPicker.setValue(minGuests);
			}else{
				try {
					// A label of "4" starts the wheel at 4, and a non-numeric label such as "abc"
					// starts it at 1.
					guestValue=Integer.parseInt(book);
				} catch (NumberFormatException e) {
					guestValue=minGuests;
				}
				myNumberPicker.setValue(guestValue);		
			}
			myNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// pickedValue is cleared each time the dialog opens, so only a value picked
					// this time is kept.
					pickedValue=""+newVal;   
				}
			});
			final AlertDialog dialog=alert.create();
			dialog.show();
			
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mybook is the label text captured when the dialog opened.
					tv.setText(mybook);
					dialog.dismiss();
				}
			});
			
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// If the wheel was not moved, guestValue is used instead. On a first opening
					// with a "select" label, guestValue is still 0, which equals defaultIndex, so
					// "1" is written.
					if(pickedValue==null || "".equals(pickedValue))
				{
						if(guestValue==defaultIndex){
							tv.setText(""+minGuests);								
						}else{
							tv.setText(""+guestValue);	
						}			
				}else{					
							tv.setText(""+pickedValue);
				}
					dialog.dismiss();					
				}
			});
}
	

	private void submitHost() {
		   // The signature is built from the profile and the same action name sent below.
		   String signature = DisplayFormatter.buildSignature(getProfile(), "AddHostProfile");
		   RequestParams httpParams = new RequestParams();
		   httpParams.put("BundleID", My.Application.getBundleId());
			// The session parameter is added only when a non-empty session id exists.
			if(AppUtils.getSessionId(this)!=null && !"".equals(AppUtils.getSessionId(this))){
				httpParams.put("session", AppUtils.getSessionId(this));
			}	
			HttpClientManager.getInstance().addCommonHeaders(httpParams);
		   // This must run before the parameters are built, because it may replace the address
		   // field that is sent as "address".
		   resolveAddress();
		   HttpClientManager.url(AppUtils.getApiBaseUrl())
			 .tag(this)
			 .param("signature", signature)
			 .param("action", "AddHostProfile")
			 .param("AuthToken", DisplayFormatter.getAccountName(getProfile()))
			 .param("UserId", DisplayFormatter.getUserId(getProfile()))
			 .param("BundleID",  My.Application.getBundleId())
			 .cacheMode(RequestMode.NO_CACHE) 
			 .param("host_country",hostModel.getCountry())
			 .param("host_province",hostModel.getProvince())
			 .param("host_city",hostModel.getCity())
			 .param("host_county",hostModel.getDist())
			 .param("AreaId",hostModel.getAreaId())
			 .param("start_date","")
	   		 .param("end_date","")
			 .param("gender",gender)
			 .param("guest_count",guestCount)
			 .param("message",message)
			 .param("gallery",gallery)
			 .param("address",address)
			 .param("shared_location",hostModel.getMapAddress())
			 .param("phone",phone)
			 .param("service",hostModel.getService())
			 .param("favourate",allow)
			 .param("type",sleepType)
			 .param("LocalLanguage",AppLanguageHelper.getUserLanguage(getProfile()))
			 .param("accommodation",accommodation)
			 .execute(new JsonCallback<AddBean>(AddBean.class) {
				@Override
				public void onResponse(boolean fromCache, AddBean bean, Request request, Response response) {
					// The insert_status of the first list entry decides the toast, and a non-empty
					// status counts as success. Every branch that has a response dismisses the
					// progress dialog, clears the "addHost" draft and finishes with finishResult,
					// so a failed submit also discards the draft.
					if(response!=null){
						if(response.isSuccessful()){
							if(bean!=null && bean.list!=null){
								statusList=bean.list;
								String insertstatus=statusList.get(defaultIndex).insert_status;
								if(insertstatus!=null && !"".equals(insertstatus)){
									Toast.makeText(getApplicationContext(),ProgramHelper.getString(R.string.update_successful) , Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();									
									setResult(finishResult);
									UiHelper.clearPreferencesIn(ActivityAddHostingForth.this, "addHost");
									finish();
									
								}else{
									Toast.makeText(getApplicationContext(),ProgramHelper.getString(R.string.update_failed) , Toast.LENGTH_SHORT).show();
									progressDialog.dismiss();
									setResult(finishResult);
									UiHelper.clearPreferencesIn(ActivityAddHostingForth.this, "addHost");
									finish();
									
								}
								
							}else{
								Toast.makeText(getApplicationContext(),ProgramHelper.getString(R.string.update_failed) , Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								setResult(finishResult);
								UiHelper.clearPreferencesIn(ActivityAddHostingForth.this, "addHost");
								finish();		
							}						}
						else{
							// A non-2xx HTTP response takes the same exit path as a failed insert.
							Toast.makeText(getApplicationContext(),ProgramHelper.getString(R.string.update_failed) , Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
							UiHelper.clearPreferencesIn(ActivityAddHostingForth.this, "addHost");
							setResult(finishResult);
							finish();
						}
				 }
		    }
	 });
	}
	
	/**
	 * With no map address, the model's address is cleared and the typed address is kept.
	 * Otherwise, the address decoded from the map string replaces the typed one, unless decoding
	 * gives null or empty text, in which case the typed address stays.
	 */
	private void resolveAddress() {
		if(hostModel.getMapAddress() == null || "".equals(hostModel.getMapAddress())) {
			hostModel.setAddress("");
			return;
		}
		TPLocationBean location = LocationBeanConverter.toLocationBean(hostModel.getMapAddress());
		if(location == null || location.getAddress() == null || "".equals(location.getAddress())) {
			return;
		}
		 address = location.getAddress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppState.ensureInstance();
	}
	
	/**
	 * OK discards the draft and finishes with finishResult, and No only closes the prompt.
	 */
	private void confirmExit() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(ProgramHelper.getString(R.string.prompt_message));
		alert.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		alert.setPositiveButton(ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UiHelper.clearPreferencesIn(ActivityAddHostingForth.this, "addHost");
				dialog.dismiss();
				setResult(finishResult);
				finish();
			}
		});
		alert.setNegativeButton(ProgramHelper.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}
	/**
	 * Writes the flag that onCreate checks, plus the guest label, address, phone and message text.
	 * The map address is kept separately under "addressMap" by onActivityResult and the remove
	 * action.
	 */
	private void saveDraft(Context context){
		String strGuest = tvGuestNum.getText().toString();
		String strAddress = etAddress.getText().toString();
		String strTel = etTel.getText().toString();
		String strMsg = etMessage.getText().toString();
		UiHelper.savePreferenceIn(context, "addHost", "1", "froth");
		UiHelper.savePreferenceIn(context, "addHost", strGuest, "guest");
		UiHelper.savePreferenceIn(context, "addHost", strAddress, "address");
		UiHelper.savePreferenceIn(context, "addHost", strTel, "tel");
		UiHelper.savePreferenceIn(context, "addHost", strMsg, "msg");
	}
	/**
	 * Guest, phone and message are filled directly, and the address goes through the same
	 * setLocationEditor helper that onActivityResult uses, fed with the saved map address and
	 * typed address.
	 */
	private void restoreDraft(Context context){
		String savedGuest = UiHelper.loadPreferenceIn(context, "addHost", "guest");
		String savedAddr = UiHelper.loadPreferenceIn(context, "addHost", "address");
		String savedAddrMap = UiHelper.loadPreferenceIn(context, "addHost", "addressMap");
		String savedTel = UiHelper.loadPreferenceIn(context, "addHost", "tel");
		String savedMsg = UiHelper.loadPreferenceIn(context, "addHost", "msg");
		UiHelper.setTextRaw(tvGuestNum, savedGuest);
		UiHelper.setTextRaw(etTel, savedTel);
		UiHelper.setEditText(etMessage, savedMsg);
		DisplayFormatter.setLocationEditor(savedAddrMap, savedAddr, etAddress, ivAddrRemove);
	}
}
