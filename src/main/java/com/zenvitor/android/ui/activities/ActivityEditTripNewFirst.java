/*
 * A screen for editing the first part of an existing trip profile. It loads the traveler's profile
 * from the server using the "TravelerProfileInfo" action and the travel id, then fills in the
 * location, guest count, arrival and departure dates and message. The user can change these with a
 * location picker activity, a number picker dialog and a calendar dialog. Each new location is
 * checked with "CheckProfileCity", and the result sets alreadyExists, which blocks moving on.
 * Continuing saves a draft to the "trip" preferences, gathers the input into travelModel and opens
 * the second edit screen, whose result of 1 closes this screen too.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.TravelModel;
import com.zenvitor.android.bean.TravelProfileBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.net.UploadRequest;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.custom.travel_view.CalendarDialog;
import com.zenvitor.android.ui.custom.travel_view.CustomNumberPicker;
import com.zenvitor.android.ui.custom.travel_view.MaxLengthTextWatcher;
import com.zenvitor.android.util.DateFormatter;
import com.zenvitor.android.util.DisplayFormatter;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityEditTripNewFirst extends HPActivityBase implements View.OnClickListener {

	private ImageView backButton;
	private TextView genderText, guestText, locationText, bottomButton, noticeText, numText, arrivalText, durationText;
	private EditText messageEdit;
	private LinearLayout guestLayout, arrivalLayout, durationLayout, translateLayout, noticeLayout, areaLayout;

	private String guestChoice;
	private String message;
	private String guest;
	private String arrivalDate;
	private String departureDate;
	private int selectedGuest;
	/**
	 * minGuests and maxGuests set the picker's range of 1 to 15. noGuestValue is the selectedGuest
	 * value that means no earlier count was parsed, so OK then falls back to minGuests.
	 */
	private int minGuests = 1;
	private int maxGuests = 15;
	private int noGuestValue = 0;
    /**
     * Request code used when starting the second edit screen.
     */
    private final int mode = 1;
	private ArrayList<TravelProfileBean.TravelProfile> profiles;
	private DialogContainer loadingDialog;
	private TravelModel travelModel;
	private TravelProfileBean.TravelProfile profile;
	private String travelId;
    private String emptyDateTime = "0000-00-00 00:00:00";
    private String emptyDate = "0000-00-00";
	/**
	 * Always rebuilt as two entries, arrival then departure, with "" for an unknown date. It is
	 * handed to CalendarDialog as the starting selection and replaced by the list the dialog
	 * returns.
	 */
	private ArrayList<String> selectedDates = new ArrayList<String>();

	/**
	 * Set only by the CheckProfileCity response. While it is true, the continue button shows a
	 * toast instead of moving on.
	 */
	private boolean alreadyExists;

    /**
     * Request code used when starting the location picker.
     */
    private final int flowCode = 2;

    /**
     * Views are looked up first, because restoreDraft and setListeners both use them. travelId is
     * read before loadProfile, which sends it as TravelId.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_trip_new_first);

        initViews();
        travelId = getIntent().getStringExtra("travel_id");

		travelModel = new TravelModel();
		// The progress dialog opened here is dismissed in every branch of the loadProfile
		// callback.
		loadingDialog = AppUtils.showProgressDialog(this);

        loadProfile();

        // saveDraft writes "1" under "index", so a non-empty value means a draft was left by an
        // earlier visit. Without one, any other leftover "trip" keys are wiped.
        String index = UiHelper.loadPreferenceIn(this, "trip", "index");
        if (index != null && !"".equals(index)) {
            restoreDraft(this);
        } else {
            UiHelper.clearPreferencesIn(this,"trip");
        }
        setListeners();
	}

	/**
	 * Binds every view field used by this screen. It must run before restoreDraft, fillFromProfile
	 * or setListeners touch them.
	 */
	private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        genderText = (TextView) findViewById(R.id.tv_gender_right);
        guestLayout = (LinearLayout) findViewById(R.id.ll_guest);
        guestText = (TextView) findViewById(R.id.tv_guest_right);
        arrivalLayout = (LinearLayout) findViewById(R.id.ll_arrivaldate);
        arrivalText = (TextView) findViewById(R.id.tv_arrivaldate_right);
        durationLayout = (LinearLayout) findViewById(R.id.ll_duration);
        durationText = (TextView) findViewById(R.id.tv_duration_right);
        messageEdit = (EditText) findViewById(R.id.et_messagectx_request);
        translateLayout = (LinearLayout) findViewById(R.id.ll_translate);
        numText = (TextView) findViewById(R.id.tv_num);
        noticeText = (TextView) findViewById(R.id.tv_notice);
        noticeLayout = (LinearLayout) findViewById(R.id.ll_notice);
        locationText = (TextView) findViewById(R.id.tv_location);
        areaLayout = (LinearLayout) findViewById(R.id.ll_area);
        bottomButton = (TextView) findViewById(R.id.tv_bottom);
    }

    /**
     * Copies the loaded profile into the views and the date fields. The location shows as "city
     * /country" when a city is set, for example "Lyon /France", and as the country name alone
     * otherwise. If the country cannot be resolved from the cache, the location text and the
     * model's city are left as they are.
     */
    private void fillFromProfile(){
        if (profile != null) {
            CountryEntry countryEntry = this.getProfile().getCacheHelper().getLanguageItem(profile.going_to_country);

            if(countryEntry != null && countryEntry.getName() != null){
                if(profile.going_to_city != null && !"".equals(profile.going_to_city)){
                    locationText.setText(profile.going_to_city + " /" + countryEntry.getName());
                    travelModel.setCity(profile.going_to_city);
                }else {
                    locationText.setText(countryEntry.getName());
                    travelModel.setCity("");
                }
            }

            // A missing, empty or "0" guest count all show the no_sure text.
            if(profile.guest_count != null && !profile.guest_count.equals("") && !profile.guest_count.equals("0")){
                UiHelper.setTextOrNoSure(guestText,profile.guest_count);
            } else {
                guestText.setText(ProgramHelper.getString(R.string.no_sure));
            }

            String arrival_date = profile.arrival_date;
            UiHelper.setTextOrNoSure(arrivalText, DateFormatter.formatDate(this.getProfile(), arrival_date));
            String departure_date = profile.departure_date;
            UiHelper.setTextOrNoSure(durationText, DateFormatter.formatDate(this.getProfile(), departure_date));
            UiHelper.setEditTextIfNotEmpty(messageEdit, profile.message);

            // arrivalDate and departureDate change only when the profile date normalizes to a
            // non-empty string. Otherwise they keep any value that restoreDraft loaded, while the
            // list still gets "" in that slot.
            selectedDates.clear();
            if (profile.arrival_date != null && !"".equals(profile.arrival_date) && !"".equals(DateFormatter.normalizeDate(profile.arrival_date))) {
                arrivalDate = DateFormatter.normalizeDate(profile.arrival_date);
                selectedDates.add(arrivalDate);
            } else {
                selectedDates.add("");
            }
            if (profile.departure_date != null && !"".equals(profile.departure_date) && !"".equals(DateFormatter.normalizeDate(profile.departure_date))) {
                departureDate = DateFormatter.normalizeDate(profile.departure_date);
                selectedDates.add(departureDate);
            } else {
                selectedDates.add("");
            }
        }
    }

    /**
     * Every tappable row routes to onClick.
     */
    private void setListeners(){
        backButton.setOnClickListener(this);
        guestLayout.setOnClickListener(this);
        arrivalLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        // The message is capped at 1000 characters, and the watcher is also given numText.
        messageEdit.addTextChangedListener(new MaxLengthTextWatcher(1000, messageEdit, numText));
    }


	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.logEvent("Edit Travel Page 2");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The switch is on resultCode, not requestCode. RESULT_OK from any child is read as a location
	 * pick. A result of 1, which confirmExit here and presumably the second screen return, is
	 * passed up and closes this screen as well, so a whole chain of screens can close.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			Bundle bd = data.getExtras();
			ActivityGetLocationData locationData = (ActivityGetLocationData) bd.getParcelable("location");
            // The notice is hidden before each new check, and checkProfileCity shows it again only
            // if the place is already taken.
            noticeLayout.setVisibility(View.GONE);
			if (locationData != null) {

				int type = locationData.getType();
				// Only types of zero or above with a non-empty address (used as the country code)
				// change the model. Each higher type fills one more level: province, then city, then
				// district.
				if (type >= 0 && !(locationData.getAddress() == null || ("".equals(locationData.getAddress())))) {
					String country_code = locationData.getAddress();
					travelModel.setCountry(locationData.getAddress());
					// Type 0 keeps only the country. Province, city, district and area id are
					// cleared in the model, but the source is still sent to the server as AreaId.
					if (type == 0) {
						DisplayFormatter.setLocationPairText(locationData.getAddressLine(), "", "", "",
								locationData.getCity(), "", "", "", locationText);
						travelModel.setProvince("");
						travelModel.setCity("");
						travelModel.setDist("");
						travelModel.setAreaId("");
						checkProfileCity(country_code, "", "", "", locationData.getSource());
					} else if (type == 1) {
						locationData.getCountry();
						String province = locationData.getRegion();
						DisplayFormatter.setLocationPairText(locationData.getAddressLine(), locationData.getRegion(), "", "",
								locationData.getCity(), locationData.getCountry(), "", "", locationText);
						travelModel.setProvince(province);
						travelModel.setCity("");
						travelModel.setDist("");
						travelModel.setAreaId(locationData.getSource());
						checkProfileCity(country_code, province, "", "", locationData.getSource());
					} else if (type == 2) {
						locationData.getCountry();
						String province = locationData.getRegion();
						locationData.getPostalCode();
						String city = locationData.getCountryCode();
						DisplayFormatter.setLocationPairText(locationData.getAddressLine(), locationData.getRegion(),
								locationData.getCountryCode(), "", locationData.getCity(), locationData.getCountry(),
								locationData.getPostalCode(), "", locationText);
						travelModel.setProvince(province);
						travelModel.setCity(city);
						travelModel.setDist("");
						travelModel.setAreaId(locationData.getSource());
						checkProfileCity(country_code, province, city, "", locationData.getSource());
					} else if (type == 3) {
						DisplayFormatter.setLocationPairText(locationData.getAddressLine(), locationData.getRegion(),
								locationData.getCountryCode(), locationData.getDistrict(), locationData.getCity(),
								locationData.getCountry(), locationData.getPostalCode(),
								locationData.getFormattedAddress(), locationText);
						travelModel.setProvince(locationData.getRegion());
						travelModel.setCity(locationData.getCountryCode());
						travelModel.setDist(locationData.getDistrict());
						travelModel.setAreaId(locationData.getSource());
						checkProfileCity(country_code, locationData.getRegion(), locationData.getCountryCode(),
								locationData.getDistrict(), locationData.getSource());
					}
				}
			}
			break;
		// Whatever result 1 came from, it is propagated to the caller before this screen finishes.
		case 1:
			setResult(1);
			finish();
			break;
		}
	}

	/**
	 * Requests the profile for travelId. The request is signed for the action and carries the auth
	 * token and user id. Only the first entry of the returned list is used. The views are filled
	 * only when the response succeeded, the list is non-empty and its first entry is non-null.
	 * Every other outcome just dismisses the loading dialog, leaving profile null.
	 */
	private void loadProfile() {
		final String action = "TravelerProfileInfo";

        String dataStr = DisplayFormatter.buildSignature(this.getProfile(),action);

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        String session = AppUtils.getSessionId(this);
        if (session != null && !"".equals(session))
            params.put("session", session);

        HttpClientManager.getInstance().addCommonHeaders(params);

        UploadRequest req = HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", dataStr)
                .params("action", action)
                .params("AuthToken", DisplayFormatter.getAccountName(this.getProfile()))
                .params("UserId", DisplayFormatter.getUserId(this.getProfile()))
                .params("TravelId", this.travelId);
        req.mode(RequestMode.DEFAULT)
                .execute(new JsonCallback<TravelProfileBean>(TravelProfileBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, TravelProfileBean entityProfileBean, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (entityProfileBean != null && entityProfileBean.list != null) {
                                    profiles = entityProfileBean.list;
                                    if (profiles.size() > 0) {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                        profile = profiles.get(0);
                                        if (profile != null) {
                                            fillFromProfile();
                                            // fillFromProfile sets only the model's city, so the
                                            // country is copied here afterwards.
                                            travelModel.setCountry(profile.going_to_country);
                                        }
                                    } else if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                } else {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        } else if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

	/**
	 * Asks the server whether a travel profile for this place already exists, sending flag
	 * "travel", mark "edit" and this profile's id. A positive integer status sets alreadyExists.
	 * The notice then shows the most specific name: the city, else the province, followed by the
	 * country name, or just the country name. The raw country code stands in when the cache has no
	 * entry. With no conflict, the model takes the checked values. A failed or missing response
	 * shows a network toast and leaves alreadyExists unchanged.
	 */
	public void checkProfileCity(String country, String province,
                                 String city, String dist, String areaid) {

        final String action = "CheckProfileCity";

        String dataStr = DisplayFormatter.buildSignature(this.getProfile(),action);

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        String session = AppUtils.getSessionId(this);
        if (session != null && !"".equals(session))
            params.put("session", session);

        HttpClientManager.getInstance().addCommonHeaders(params);

        UploadRequest req = HttpClientManager.url(AppUtils.getApiBaseUrl())
                .tag(this)
                .params("signature", dataStr)
                .params("action", action)
                .params("AuthToken", DisplayFormatter.getAccountName(this.getProfile()))
                .params("UserId", DisplayFormatter.getUserId(this.getProfile()))
                .params("country", country)
                .params("province", province)
                .params("city", city)
                .params("AreaId", areaid)
                .params("flag", "travel")
                .params("mark", "edit")
                .params("profile_id", travelId);

                req.execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, CheckCityStateBean ccsb, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (ccsb != null) {
                                    if (Integer.parseInt(ccsb.status) > 0) {
                                        alreadyExists = true;
                                    } else {
                                        alreadyExists = false;
                                    }
                                    // For example, city "Lyon" with a cached country name "France"
                                    // gives "Lyon (France)". With an empty city and province, only
                                    // the country name is shown.
                                    if (alreadyExists) {
                                        noticeLayout.setVisibility(View.VISIBLE);
                                        CountryEntry countryEntry = getProfile().getCacheHelper().getLanguageItem(country);
                                        String countryName = countryEntry != null ? countryEntry.getName() : country;
                                        if(city != null && !"".equals(city)){
                                            noticeText.setText(city + " (" + countryName + ")");
                                        }else if(province != null && !"".equals(province)){
                                            noticeText.setText(province + " (" + countryName + ")");
                                        }else {
                                            noticeText.setText(countryName);
                                        }

                                    } else {
                                        // This repeats what onActivityResult already wrote, so the
                                        // model matches the place that passed the check.
                                        travelModel.setCountry(country);
                                        travelModel.setProvince(province);
                                        travelModel.setCity(city);
                                        travelModel.setDist(dist);
                                        travelModel.setAreaId(areaid);
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        ProgramHelper.getString(R.string.network_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    ProgramHelper.getString(R.string.network_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

	/**
	 * The guest value comes from the visible text after stripSelectValue. The dates come from the
	 * fields, not from the formatted views, so the model gets the unformatted date strings.
	 */
	private void collectInput() {
		guest = UiHelper.stripSelectValue(guestText.getText().toString());
		message = messageEdit.getText().toString();
		travelModel.setArrival_time(arrivalDate);
		travelModel.setDeparture_time(departureDate);
        travelModel.setGuest(guest);
		travelModel.setMessage(message);
	}

	/**
	 * Each case matches a view id. tv_bottom_left is handled here but is not among the views wired
	 * in setListeners.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			confirmExit();
			break;
		case R.id.ll_translate:
			new ChatStarter(this, getProfile(), messageEdit);
			break;
		case R.id.tv_bottom:
            // A place already in use blocks going to the next screen until another location passes
            // the check.
            if(alreadyExists){
                Toast.makeText(this,ProgramHelper.getString(R.string.already_exists),Toast.LENGTH_SHORT).show();
            }else{
                // If the location text still equals the country_to_city placeholder, no place was
                // ever chosen.
                if (locationText.getText() != null && !ProgramHelper.getString(R.string.country_to_city).equals(locationText.getText().toString().trim())) {
                    // The draft is saved before the next screen opens, so coming back restores the
                    // same inputs. collectInput must run before the bundle is built, because the
                    // model is passed by its current state.
                    saveDraft(this);
                    Intent intent = new Intent(this, ActivityEditTripSecond.class);
                    Bundle bundle = new Bundle();
                    collectInput();
                    // profile is still null here if the load returned no entries.
                    bundle.putParcelable("mTravelProfile", profile);
                    bundle.putParcelable("travelModel", travelModel);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, mode);
                } else {
                    Toast.makeText(ActivityEditTripNewFirst.this, ProgramHelper.getString(R.string.please_select_country),
                            Toast.LENGTH_SHORT).show();
                }
            }
			break;
		case R.id.ll_area:
			// The pick comes back through the RESULT_OK branch of onActivityResult.
			startActivityForResult(new Intent(this,ActivityGetLocation.class),flowCode);
			break;
		case R.id.ll_guest:
			showGuestPicker(guestText.getText().toString(), guestText,this);
			break;
		case R.id.ll_arrivaldate:
			// The arrival and departure rows open the same calendar, which returns both dates
			// together.
			openDatePicker();
			break;
		case R.id.ll_duration:
			openDatePicker();
			break;
		case R.id.tv_bottom_left:
			saveDraft(this);
			setResult(0);
			finish();
			break;
		}
	}

	/**
	 * Leaving by the system back key returns 0, not the 1 that closes the caller.
	 */
	@Override
	public void onBackPressed() {
		setResult(0);
		super.onBackPressed();
	}

	/**
	 * Show guest picker.
	 */
	private void showGuestPicker(final String guestTextString, final TextView guestTextview, Context context) {
		// The dialog's own buttons are wired after show(). Cancel writes back the text captured
		// when the picker opened, so a value shown while scrolling is undone.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.activity_request_no_of_guest, null);

		final CustomNumberPicker guestPicker = (CustomNumberPicker) dialogView.findViewById(R.id.hourpicker_ActivityRequestpicl);
		guestPicker.setNumberPickerDividerColor(guestPicker);
		// Blocking descendant focus stops the picker's inner text field from taking keyboard
		// input, so values can only be scrolled.
		guestPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		TextView title = (TextView) dialogView.findViewById(R.id.guest_num);
		title.setText(ProgramHelper.getString(R.string.profile_no_of_guest));

		Button cancel_button = (Button) dialogView.findViewById(R.id.btn_travel_cancel);
		Button ok_button = (Button) dialogView.findViewById(R.id.btn_travel_ok);

		dialogBuilder.setView(dialogView);
		guestPicker.setMinValue(minGuests);
		guestPicker.setMaxValue(maxGuests);
		// Preselect the current guest count when there is one, else the minimum
		if (guestTextString != null && !"".equals(guestTextString) && !guestTextString.equals(ProgramHelper.getString(R.string.no_sure)) && !guestTextString.equals("0")) {
			// The text must hold a plain number in the 1 to 15 range to be shown. selectedGuest is
			// not reset in the else branch, so an older count can survive into the OK fallback.
			selectedGuest = Integer.parseInt(guestTextString);
			guestPicker.setValue(selectedGuest);
		} else {
			guestPicker.setValue(minGuests);
		}
		// Reset on every opening, so a choice from an earlier dialog cannot leak into this one.
		guestChoice = null;
		guestPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// guestChoice is cleared each time the picker opens. Pressing OK without moving the
				// wheel falls back to the previous count.
				guestChoice = newVal + "";
			}
		});

		final AlertDialog dialog = dialogBuilder.create();
		dialog.show();
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				guestTextview.setText(guestTextString);
				dialog.dismiss();
			}
		});

		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Prefer the picked value, then the previous count, else the minimum
				if (guestChoice != null && !"".equals(guestChoice)) {
					guestTextview.setText(guestChoice + "");
				} else if (selectedGuest == noGuestValue) {
					guestTextview.setText(minGuests + "");
				} else {
					guestTextview.setText(selectedGuest + "");
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Asks whether to discard the draft and leave this screen.
	 */
	private void confirmExit() {
		// OK clears every "trip" draft key, then returns 1 so the caller closes too. No keeps the
		// screen open with nothing changed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ProgramHelper.getString(R.string.prompt_message));
		builder.setMessage(ProgramHelper.getString(R.string.prompt_message_add_ctx));
		builder.setPositiveButton(ProgramHelper.getString(R.string.ok), new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                UiHelper.clearPreferencesIn(ActivityEditTripNewFirst.this, "trip");
				setResult(1);
				finish();
			}
		});

		builder.setNegativeButton(ProgramHelper.getString(R.string.no), new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Collects the current dates and opens the date picker.
	 */
	private void openDatePicker() {
		// The calendar's start selection is built from the stored date fields. A field holding the
		// no_sure text counts as empty.
		selectedDates.clear();
		String arrivalDateStr = arrivalDate;
		String depatureDaTestr = departureDate;
		if (arrivalDateStr != null && !"".equals(arrivalDateStr) && !arrivalDateStr.equals(ProgramHelper.getString(R.string.no_sure))) {
			selectedDates.add(arrivalDateStr);
		} else {
			selectedDates.add("");
		}
		if (depatureDaTestr != null && !"".equals(depatureDaTestr) && !depatureDaTestr.equals(ProgramHelper.getString(R.string.no_sure))) {
			selectedDates.add(depatureDaTestr);
		} else {
			selectedDates.add("");
		}
		showDatePickerDialog();
	}

	/**
	 * Show date picker dialog.
	 */
	private void showDatePickerDialog() {
		// The dialog gets the shared selectedDates list. On a pick, the field is pointed at the
		// dialog's new list before the views are updated.
		CalendarDialog caldroidFragment = new CalendarDialog(this, R.style.MyDialogTheme, selectedDates);
		caldroidFragment.show();

		caldroidFragment.setDateListener(new CalendarDialog.DateSelectListener() {
			@Override
			public void onDateSelected(ArrayList<String> dateList) {
				selectedDates = dateList;
				applyDates(dateList);
			}
		});
	}

	/**
	 * Applies the dates to views.
	 */
	private void applyDates(ArrayList<String> values) {
		// One returned date sets only the arrival and clears the departure. Two set both, each
		// falling back to null and no_sure when empty. A null or empty list clears both. A list of
		// three or more changes nothing. For example, a list holding just one date gives that
		// arrival and no departure.
		if (values != null && values.size() > 0) {
			if (values.size() == 1) { 
				if (values.get(0) != null && !"".equals(values.get(0))) {
					arrivalDate = values.get(0);
					arrivalText.setText(DateFormatter.formatDate(this.getProfile(), arrivalDate));
				} else {
					arrivalDate = null;
					arrivalText.setText(ProgramHelper.getString(R.string.no_sure));
				}
				departureDate = null;
				durationText.setText(ProgramHelper.getString(R.string.no_sure));
			} else if (values.size() == 2) {
				if (values.get(0) != null && !"".equals(values.get(0))) {
					arrivalDate = values.get(0);
					arrivalText.setText(DateFormatter.formatDate(this.getProfile(), arrivalDate));
				} else {
					arrivalDate = null;
					arrivalText.setText(ProgramHelper.getString(R.string.no_sure));
				}
				if (values.get(1) != null && !"".equals(values.get(1))) {
					departureDate = values.get(1);
					durationText.setText(DateFormatter.formatDate(this.getProfile(), departureDate));
				} else {
					departureDate = null;
					durationText.setText(ProgramHelper.getString(R.string.no_sure));
				}
			}
		} else {
			arrivalDate = null;
			departureDate = null;
			arrivalText.setText(ProgramHelper.getString(R.string.no_sure));
			durationText.setText(ProgramHelper.getString(R.string.no_sure));
		}
	}

    /**
     * Stores the visible guest text, which may be the no_sure label, along with the raw date
     * fields and the message. The "index" key set to "1" is what makes the next onCreate call
     * restoreDraft.
     */
    private void saveDraft(Context context) {
        String guests = this.guestText.getText().toString();
        String txtMessageTrip = this.messageEdit.getText().toString();

        UiHelper.savePreferenceIn(context, "trip", "1", "index");
        UiHelper.savePreferenceIn(context, "trip", guests, "guest");
        UiHelper.savePreferenceIn(context, "trip", arrivalDate, "data_fist");
        UiHelper.savePreferenceIn(context, "trip", departureDate, "data_end");
        UiHelper.savePreferenceIn(context, "trip", txtMessageTrip, "message");
    }

    /**
     * Reverses saveDraft. The guest text is shown as stored, and the date fields are reloaded so
     * that later formatting, collectInput and openDatePicker use them. When the profile response
     * is handled, fillFromProfile sets the same views again.
     */
    private void restoreDraft(Context context) {
        String guests = UiHelper.loadPreferenceIn(context, "trip", "guest");
        this.arrivalDate = UiHelper.loadPreferenceIn(context, "trip", "data_fist");
        this.departureDate = UiHelper.loadPreferenceIn(context, "trip", "data_end");
        String txtMessageTrip = UiHelper.loadPreferenceIn(context, "trip", "message");

        this.guestText.setText(guests);
        this.arrivalText.setText(DateFormatter.formatDate(this.getProfile(),arrivalDate));
        this.durationText.setText(DateFormatter.formatDate(this.getProfile(),departureDate));
        this.messageEdit.setText(txtMessageTrip);
    }

}
