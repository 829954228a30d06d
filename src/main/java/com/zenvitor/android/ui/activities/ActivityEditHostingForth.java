/*
 * Lets a host edit the last page of hosting details (guest count, address with an optional shared
 * map location, phone and a free-text message) and sends the whole hosting profile to the server
 * as an UpdateHostProfile request. onCreate fills the screen from a HostModel and a hosting
 * profile passed as intent extras. On save, readInputs copies the edits into instance fields and
 * the HostModel, and updateHostProfile then builds the request from them. Leaving with the back
 * icon stores the typed values in preferences under a "froth" flag so the next onCreate restores
 * them, while a map location picked on another screen comes back through onActivityResult.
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
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.map.LocationBeanConverter;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.travel.android.R;

import okhttp3.Response;
import okhttp3.Request;

public class ActivityEditHostingForth extends HPActivityBase implements View.OnClickListener {
    private TextView tvGuestNum;
    private TextView tvTitle, tvNum, tvSave;
    private HostingInfoBean.HostingProfile hostingProfile;
    private EditText etPropertyName, etAddress, etTel, etMessage;
    private TextView tvMessageRequest;
    /**
     * readInputs sets address, tel, message and guestCount; updateHostProfile sends address, tel
     * and guestCount, so readInputs must run before it.
     */
    private String address;
    private String tel;
    private String message;
    private String guestCount;
    /**
     * Chosen in the save click from the model's city or province, falling back to the profile's
     * host_city or host_province.
     */
    private String city;
    private LinearLayout llTranslate;
    private LinearLayout ltShowNoShow;
    private HostModel hostModel;
    /**
     * True when the service string contains the character "1"; updateShowOptions sets it together
     * with the layout's visibility.
     */
    private boolean showOptions;
    /**
     * Created only when hostModel has a country, so the response callback checks it for null
     * before dismissing.
     */
    private DialogContainer dialogContainer;
    /**
     * Value 1 serves as both a request code and a result code: onActivityResult compares both
     * against it, and every save outcome returns it to the caller, unlike the 0 (RESULT_CANCELED)
     * used on back.
     */
    private int okResultCode = 1;
    private ImageView ivBack;
    /**
     * Set only by parsing the guest text when the picker opens and never reset, so 0 means no
     * numeric text has been parsed yet.
     */
    private int pickedGuestNum;
    /**
     * Holds the wheel's value as text; null until the wheel is scrolled in the current dialog.
     */
    private String pickedGuestText;
    /**
     * The picker treats "0" like the no_sure label, which matches setTextOrDefault showing no_sure
     * for "0".
     */
    private String defaultValue = "0";
    /**
     * The picker offers 1 to 15 guests; zeroGuests is compared against pickedGuestNum to detect
     * that no value was ever parsed.
     */
    private int minGuests = 1;
    private int maxGuests = 15;
    private int zeroGuests = 0;
    private ImageView ivAddrRemove, ivAddrLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_hosting_forth);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            hostModel = extras.getParcelable("hostModel");
            hostingProfile = extras.getParcelable("mHostingProfile");
        }
        // initViews dereferences hostingProfile and updateShowOptions dereferences hostModel, so
        // the launching intent must supply both extras or a NullPointerException follows.
        initViews();
        updateShowOptions(hostModel.getService());

        // "froth" is non-empty only after saveToPrefs. The restore runs after initViews so saved
        // values overwrite the profile's values, and the flag is then blanked so one back exit
        // leads to one restore.
        String sth = UiHelper.loadPreferenceIn(this, "EditHost", "froth");

        // restore the values saved when the screen was left with the back button
        if(sth != null && !("".equals(sth))) {
            restoreFromPrefs(this);
            UiHelper.savePreferenceIn(this, "EditHost", "", "froth");
        }

        // Listeners are attached last, so the restored message text is set before the
        // MaxLengthTextWatcher is attached and does not trigger it.
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including each return from the location screen.
        AnalyticsTracker.logEvent("Edit Host Complete");
    }
    private void initViews() {
        tvGuestNum = (TextView) findViewById(R.id.tv_guestnum_right);
        etPropertyName = (EditText) findViewById(R.id.et_propertyname_right);
        etAddress = (EditText) findViewById(R.id.et_address_right);
        etTel = (EditText) findViewById(R.id.et_tel_right);
        etMessage = (EditText) findViewById(R.id.et_messagectx_request);
        llTranslate = (LinearLayout) findViewById(R.id.ll_translate);
        ltShowNoShow = (LinearLayout) findViewById(R.id.lt_shouAndnoshow);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvTitle.setText(ProgramHelper.getString(R.string.manage_edit_hosting_details));

        tvMessageRequest = (TextView) findViewById(R.id.tv_message_request);
        ivAddrRemove = (ImageView) findViewById(R.id.iv_addr_remove);
        ivAddrLocation = (ImageView) findViewById(R.id.iv_addr_location);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvMessageRequest.setText(ProgramHelper.getString(R.string.more_details));

        // A guest count that is null, empty or "0" appears as the no_sure label; readInputs turns
        // that label back into an empty string.
        setTextOrDefault(hostingProfile.guest_count, tvGuestNum);
        setTextOrEmpty(hostingProfile.property_name, etPropertyName);
        // Gets the profile's shared_location and typed address along with the remove icon;
        // onActivityResult and restoreFromPrefs make the same call with their own values.
        DisplayFormatter.setLocationEditor(hostingProfile.shared_location, hostingProfile.address, etAddress, ivAddrRemove);
        setTextOrEmpty(hostingProfile.phone, etTel);

        if (hostingProfile.message != null) {
            etMessage.setText(hostingProfile.message);
        } else {
            etMessage.setText("");
        }
    }

    /**
     * Collects the edited fields just before a save; the model's message comes from
     * hostingProfile.message, while the request reads the message editor directly.
     */
    private void readInputs() {
        address = etAddress.getText().toString();
        tel = etTel.getText().toString();
        message = etMessage.getText().toString();

        // The no_sure label and empty text both become "", so the server never receives the label
        // as a count; for example "3" stays "3" and the no_sure text becomes "".
        if(tvGuestNum.getText() != null &&  !"".equals(tvGuestNum.getText()) && !tvGuestNum.getText().toString().equals(ProgramHelper.getString(R.string.no_sure))){
            guestCount = tvGuestNum.getText().toString();
        } else {
            guestCount = "";
        }

        hostModel.setAddress(address);
        hostModel.setTel(tel);
        hostModel.setMessage(hostingProfile.message);
        hostModel.setGuest(guestCount);
    }

    private void initListeners() {
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        llTranslate.setOnClickListener(this);
        tvGuestNum.setOnClickListener(this);
        // The watcher is built with a limit of 1000 and the tvNum counter view.
        etMessage.addTextChangedListener(new MaxLengthTextWatcher(1000, etMessage, tvNum));
        ivAddrLocation.setOnClickListener(this);
        ivAddrRemove.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The back icon saves the typed values and returns 0; system back in onBackPressed
                // returns 0 without saving.
                saveToPrefs(this);
                setResult(0);
                finish();
                break;
            case R.id.iv_addr_remove:
                // Removing the location clears both the typed and map addresses, and also the
                // "addressMap" preference so a later restore cannot bring the map location back;
                // typing is then allowed again.
                etAddress.setText("");
                hostModel.setMapAddress("");
                hostModel.setAddress("");
                UiHelper.savePreferenceIn(ProgramHelper.getContext(), "EditHost", "", "addressMap");
                ivAddrRemove.setVisibility(View.GONE);
                etAddress.setEnabled(true);
                etAddress.setFocusableInTouchMode(true);
                break;
            case R.id.iv_addr_location:
                // The location screen is opened only from the permission callback once ACCESS_GPS
                // is granted. The request carries this class as target along with the current
                // profile and model.
                if (!ProgramHelper.getEnvironment().hasLocationPermission(true)) {
                    ProgramHelper.getEnvironment().getPermissionManager()
                            .requestPermission(ActivityEditHostingForth.this, EPermission.ACCESS_GPS, new IPermissionListener() {
                                @Override
                                public void onPermissionResult(EPermission ePermission, boolean resultOK, boolean manualRequest) {
                                    if (ePermission == EPermission.ACCESS_GPS && resultOK) {
                                        LocationScreenRequest request = new LocationScreenRequest();
                                        request.setLocation("location");
                                        request.setFrom("from_edit_host");
                                        request.setTargetActivity(ActivityEditHostingForth.class);
                                        request.setBillUserId(SessionManager.getApi().getCurrentUser().getUserId());
                                        request.setHostingProfile(hostingProfile);
                                        request.setHostModel(hostModel);
                                        request.navigate(getAccount(), ActivityEditHostingForth.this);
                                    }
                                }
                            });
                }
                break;
            case R.id.ll_translate:
                // The chat starter gets the user profile and the message editor.
                new ChatStarter(this, this.getProfile(), etMessage);
                break;
            case R.id.tv_guestnum_right:
                showGuestPicker(tvGuestNum.getText().toString(), tvGuestNum, this);
                break;
            case R.id.tv_save:
                // readInputs fills address, tel and guestCount before the city is worked out and
                // the request is built.
                readInputs();

                // fall back to the province when no city is set
                if (!"".equals(hostModel.getCity())) {
                    city = hostModel.getCity();
                } else if (hostModel.getProvince() != null && !"".equals(hostModel.getProvince()) && "".equals(hostModel.getCity())) {
                    city = hostModel.getProvince();
                } else {
                    city = "";
                }

                // A country on the model means a location was chosen, so its fields are used with
                // a progress dialog. Otherwise the profile's stored host_country, host_province
                // and host_city are sent, with the same province fallback and no dialog.
                if (hostModel.getCountry() != null && !"".equals(hostModel.getCountry())) {
                    dialogContainer = AppUtils.showProgressDialog(this);
                    updateHostProfile(hostModel.getCountry(), hostModel.getProvince(), city);
                } else {
                    if (hostingProfile.host_city != null && !"".equals(hostingProfile.host_city)) {
                        city = hostingProfile.host_city;
                    } else if (hostingProfile.host_province != null && !"".equals(hostingProfile.host_province) && "".equals(hostingProfile.host_city)) {
                        city = hostingProfile.host_province;
                    } else {
                        city = "";
                    }
                    updateHostProfile(hostingProfile.host_country, hostingProfile.host_province, city);
                }
                break;
            case R.id.iv_controler_back:
                showExitDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 is passed straight on to this screen's caller, and the screen closes.
        if (requestCode==okResultCode && resultCode == okResultCode){
            setResult(okResultCode);
            finish();
        } else if(requestCode == okResultCode && resultCode == RESULT_OK){
            // RESULT_OK (-1) brings back updated models under the same keys used in onCreate; data
            // must be non-null here. The map address is stored in "addressMap" so restoreFromPrefs
            // can show it later.
            hostModel = data.getExtras().getParcelable("hostModel");
            hostingProfile = data.getExtras().getParcelable("mHostingProfile");
            DisplayFormatter.setLocationEditor(hostModel.getMapAddress(), hostModel.getAddress(), etAddress, ivAddrRemove);
            UiHelper.savePreferenceIn(ProgramHelper.getContext(), "EditHost", hostModel.getMapAddress(), "addressMap");
        }
    }

    /**
     * Any "1" in the string shows the options; for example "21" shows and "2" hides. A null or
     * empty value leaves both the layout and showOptions unchanged.
     */
    private void updateShowOptions(String sservice) {
        if (sservice != null && !("".equals(sservice))) {
            if (sservice.toString().contains("1")) {
                ltShowNoShow.setVisibility(View.VISIBLE);
                showOptions = true;
            } else {
                ltShowNoShow.setVisibility(View.GONE);
                showOptions = false;
            }
        }
    }

    /**
     * Null and empty both end as an empty editor.
     */
    private void setTextOrEmpty(String data, EditText et) {
        if (data != null && !("".equals(data))) {
            et.setText(data);
        } else {
            et.setText("");
        }
    }

    /**
     * Null, empty and "0" all show the localized no_sure label instead of a number.
     */
    private void setTextOrDefault(String data, TextView et) {
        if (data == null || ("".equals(data)) || data.equals("0")) {
            et.setText(ProgramHelper.getString(R.string.no_sure));
        } else {
            et.setText(data);
        }
    }

    /**
     * Builds and sends the UpdateHostProfile request. The signature is derived from the profile
     * and the same action name that is sent as the "action" parameter.
     */
    private void updateHostProfile(final String country, final String province, final String cityName) {
        String signature = DisplayFormatter.buildSignature(getProfile(), "UpdateHostProfile");
        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !("".equals(AppUtils.getSessionId(this)))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);

        // Runs before the request is built, so the "address" parameter uses the map location's
        // address when one is set.
        resolveMapAddress();

        // The message is read from the editor at send time, and start_date and end_date are always
        // sent empty.
        HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", signature)
                .params("action", "UpdateHostProfile")
                .params("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .params("UserId", DisplayFormatter.getUserId(getProfile()))
                .params("BundleID", My.Application.getBundleId())
                .cacheMode(RequestMode.NO_CACHE)
                .params("HostId", String.valueOf(hostingProfile.id))
                .params("host_country", country)
                .params("host_province", province)
                .params("host_city", cityName)
                .params("AreaId", hostModel.getAreaId())
                .params("host_county", hostModel.getDist())
                .params("start_date", "")
                .params("end_date", "")
                .params("gender", hostModel.getSex())
                .params("guest_count", guestCount)
                .params("message", etMessage.getText().toString())
                .params("gallery", hostModel.getGallery())
                .params("address", address)
                .params("shared_location", hostModel.getMapAddress())
                .params("phone", tel)
                .params("service", hostModel.getService())
                .params("favourate", hostModel.getAllow())
                .params("type", hostModel.getSleep())
                .params("accommodation", hostModel.getShare())
                .params("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .execute(new JsonCallback<UpdataBean>(UpdataBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache,
                                  UpdataBean response,
                                  Request request,
                                  Response okResponse) {
                        // Every branch dismisses the dialog, sets result 1 and finishes; only the
                        // toast differs. update_status "1" shows success, any other status or an
                        // empty list shows failure, and a null or non-2xx response shows the
                        // connection message.
                        if (okResponse != null) {
                            if (okResponse.isSuccessful()) {
                                if (response != null && response.list != null && !response.list.isEmpty()) {
                                    String update_status = response.list.get(0).update_status;
                                    if ("1".equals(update_status)) {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_successful), Toast.LENGTH_SHORT).show();
                                        if (dialogContainer != null) dialogContainer.dismiss();
                                        setResult(okResultCode);
                                        finish();
                                    } else if ("2".equals(update_status)) {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                        if (dialogContainer != null) dialogContainer.dismiss();
                                        setResult(okResultCode);
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                        if (dialogContainer != null) dialogContainer.dismiss();
                                        setResult(okResultCode);
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                    if (dialogContainer != null) dialogContainer.dismiss();
                                    setResult(okResultCode);
                                    finish();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                                if (dialogContainer != null) dialogContainer.dismiss();
                                setResult(okResultCode);
                                finish();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), ProgramHelper.getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                            if (dialogContainer != null) dialogContainer.dismiss();
                            setResult(okResultCode);
                            finish();
                        }
                    }
                });
    }

    /**
     * When a shared map location is set and its converted bean has a non-empty address, that
     * address replaces the typed one in the address field. Without a map location, the model's
     * address is cleared, while the address field keeps the typed text.
     */
    private void resolveMapAddress() {
        if (hostModel.getMapAddress() != null && !"".equals(hostModel.getMapAddress())) {
            TPLocationBean locationBean = LocationBeanConverter.toLocationBean(hostModel.getMapAddress());
            if (locationBean != null && locationBean.getAddress() != null && !("".equals(locationBean.getAddress()))) {
                address = locationBean.getAddress();
            }
        } else {
            hostModel.setAddress("");
        }
    }

    /**
     * Confirming closes the screen with result 1 without saving; declining only dismisses the
     * dialog.
     */
    private void showExitDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(ProgramHelper.getString(R.string.prompt_message));
        alertDialogBuilder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
        alertDialogBuilder.setPositiveButton(ProgramHelper.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                        setResult(okResultCode);
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton(ProgramHelper.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shows a 1 to 15 wheel seeded from the current guest text and writes the chosen number back
     * into textView.
     */
    private void showGuestPicker(final String hourValue, final TextView textView, Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.activity_request_no_of_guest, null);
        final CustomNumberPicker pickerLeft = (CustomNumberPicker) view.findViewById(R.id.hourpicker_ActivityRequestpicl);
        pickerLeft.setNumberPickerDividerColor(pickerLeft);
        pickerLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        final TextView guest = (TextView) view.findViewById(R.id.guest_num);
        guest.setText(ProgramHelper.getString(R.string.find_num_guests));

        Button btn_travel_cancel = (Button) view.findViewById(R.id.btn_travel_cancel);
        Button btn_travel_ok = (Button) view.findViewById(R.id.btn_travel_ok);

        builder.setView(view);
        pickerLeft.setMinValue(minGuests);
        pickerLeft.setMaxValue(maxGuests);

        // Example: text "4" seeds the wheel with 4 and sets pickedGuestNum to 4. The no_sure
        // label, "" or "0" seed 1 and leave pickedGuestNum as it was.
        if (hourValue != null && !"".equals(hourValue) && !hourValue.equals(ProgramHelper.getString(R.string.no_sure)) && !hourValue.equals(defaultValue)) {
            pickedGuestNum = Integer.parseInt(hourValue);
            pickerLeft.setValue(pickedGuestNum);
        } else {
            pickerLeft.setValue(minGuests);
        }

        // Cleared on each opening so that OK without scrolling falls back to pickedGuestNum
        // instead of a value from an earlier dialog.
        pickedGuestText = null;
        pickerLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Set only when the wheel is scrolled. The field is reset each time the dialog
                // opens.
                pickedGuestText = "" + (newVal);
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        btn_travel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes back the text the dialog opened with, so the field ends unchanged.
                textView.setText(hourValue);
                dialog.dismiss();
            }
        });

        btn_travel_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A scrolled value wins. Otherwise pickedGuestNum is used, and 0 (never parsed)
                // becomes 1. Example: the no_sure label with no earlier parse, then OK, gives "1".
                if (pickedGuestText != null && !"".equals(pickedGuestText)) {
                    textView.setText("" + pickedGuestText);
                } else {
                    if (pickedGuestNum == zeroGuests) {
                        textView.setText("" + minGuests);
                    } else {
                        textView.setText("" + pickedGuestNum);
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the four visible inputs for restoreFromPrefs; the map address is stored separately
     * under "addressMap" by onActivityResult and the remove action.
     */
    private void saveToPrefs(Context context){
        String sguest = tvGuestNum.getText().toString();
        String saddress = etAddress.getText().toString();
        String stel = etTel.getText().toString();
        String smsg = etMessage.getText().toString();

        // Marks that saved values exist for the next onCreate. onCreate clears the flag after
        // restoring.
        UiHelper.savePreferenceIn(context, "EditHost", "1", "froth");
        UiHelper.savePreferenceIn(context, "EditHost", sguest, "guest");
        UiHelper.savePreferenceIn(context, "EditHost", saddress, "address");
        UiHelper.savePreferenceIn(context, "EditHost", stel, "tel");
        UiHelper.savePreferenceIn(context, "EditHost", smsg, "msg");
    }

    /**
     * Reads back the values stored by saveToPrefs, plus "addressMap", which restores the map
     * location alongside the typed address.
     */
    private void restoreFromPrefs(Context context){
        String sguest = UiHelper.loadPreferenceIn(context, "EditHost", "guest");
        String saddress = UiHelper.loadPreferenceIn(context, "EditHost", "address");
        String saddressm = UiHelper.loadPreferenceIn(context, "EditHost", "addressMap");
        String stel = UiHelper.loadPreferenceIn(context, "EditHost", "tel");
        String smsg = UiHelper.loadPreferenceIn(context, "EditHost", "msg");

        UiHelper.setTextRaw(tvGuestNum, sguest);
        DisplayFormatter.setLocationEditor(saddressm, saddress, etAddress, ivAddrRemove);
        UiHelper.setTextRaw(etTel, stel);
        UiHelper.setEditText(etMessage, smsg);
    }

}
