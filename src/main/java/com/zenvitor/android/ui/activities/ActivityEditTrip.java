/*
 * Edits one saved trip plan. On creation it fetches the plan by the id passed in the launch intent
 * and fills the form: destination, arrival and departure dates, guest count, gender and service
 * toggles, and a message. The user can change any field. Picking a new destination sends it to
 * ActivitySearch and back through onActivityResult, which asks the server whether the place is
 * already taken and sets alreadyExist. The submit button checks the form, copies the UI state into
 * travelModel and posts the update. The fields travelModel, data, days and the two date strings
 * carry state between these steps.
 */
package com.zenvitor.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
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

import com.zenvitor.android.bean.CheckCityStateBean;
import com.zenvitor.android.bean.TravelModel;
import com.zenvitor.android.bean.TravelProfileBean;
import com.zenvitor.android.bean.UpdateBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.UserState;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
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

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Screen for editing a trip plan; handles every click itself through onClick, which switches on
 * the view id.
 */
public class ActivityEditTrip extends HPActivityBase implements View.OnClickListener {

	/**
	 * The gender icons' selected state is the only record of the gender choice; fillTravelModel
	 * encodes it and fillFromProfile restores it.
	 */
	private ImageView iv_male, iv_female, back;
    /**
     * Clickable rows; each service row toggles both its icon and its label so the two stay in the
     * same state.
     */
    private LinearLayout ll_service_bed, ll_service_food, ll_service_guide, ll_service_advice, ll_translate;
	private ImageView iv_service_bed, iv_service_food, iv_service_guide, iv_service_advice;
	/**
	 * tv_bottom acts as the submit button, tv_num shows the message length counter, and tv_notice
	 * names a destination the server reports as already existing.
	 */
	private TextView tv_service_bed, tv_service_food, tv_service_guide, tv_service_advice, tv_title, tv_num, tv_notice,
            tv_genderTitle, tv_address, tv_arrive_time, tv_departure_time, tv_people_number, tv_bottom;
	private EditText et_messageCtx_request;
	private LinearLayout ll_notice;
	/**
	 * Progress dialog created in onCreate before loading and again before submitting; each network
	 * callback dismisses it.
	 */
	private DialogContainer loading;
    /**
     * Raw date strings taken from the calendar or the loaded profile; collectInputs empties them
     * when they hold the "not sure" text, and submit refuses to proceed while either is empty.
     */
    private String arrivalDate, departureDate;
	/**
	 * Collects destination fields from the profile, the location picker and checkCityState, plus
	 * form values from fillTravelModel, and submitTravelUpdate reads everything from it.
	 */
	private TravelModel travelModel;
    private static final String TAG = "ActivityEditTrip";
    /**
     * Travel id from the "travel_id" extra; sent as TravelId when loading the plan.
     */
    private String id;
    /**
     * First entry of the loaded profile list, assigned only in the load callback when the list is
     * non-empty; submitTravelUpdate reads data.id from it.
     */
    private TravelProfileBean.TravelProfile data;
    private ArrayList<TravelProfileBean.TravelProfile> list;
    /**
     * Value 1, used as the result code on the finish paths here and also compared as a request
     * code in onActivityResult.
     */
    private int resultOk = 1;
    /**
     * Two slots, arrival then departure, shared with CalendarDialog; an empty string marks an
     * unknown date.
     */
    ArrayList<String> days = new ArrayList<String>();
    // request code for picking the destination in ActivitySearch
    private final int requestChooseLocation = 2;
    /**
     * Last status returned by CheckProfileCity, or -1 before any check has answered.
     */
    private int statusCode = -1;
    /**
     * Set by checkCityState; while true, the submit button only shows a toast.
     */
    private boolean alreadyExist;

    /**
     * Static launcher that stores the trip id under "travel_id". From an Application or Service it
     * adds FLAG_ACTIVITY_NEW_TASK, because such contexts have no task to start an activity in.
     */
    public static void start(Context context, String id, int request_code) {
        Intent intent = new Intent(context, ActivityEditTrip.class);
        if (context instanceof Application || context instanceof Service) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("travel_id", id);
        // Only an Activity can receive a result, so other contexts start the screen plainly and
        // skip the open animation.
        if (!(context instanceof Activity)) { context.startActivity(intent); return; }
        ((Activity)context).startActivityForResult(intent, request_code);
		((Activity)context).overridePendingTransition(R.anim.activity_open_up, 0);
    }

	/**
	 * Bounds of the guest picker, 1 to 15; min is also the fallback value when no count is known.
	 */
	private int min = 1;
    private int max = 15;

    /**
     * Asks before leaving. OK clears days, calls UserState.ensureInstance, returns resultOk and
     * finishes through the overridden finish, which plays the close animation. No only closes the
     * dialog and keeps the screen open.
     */
    private void confirmExit() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityEditTrip.this);
        dialog.setTitle(ProgramHelper.getContextString(R.string.prompt_message));
        dialog.setMessage(ProgramHelper.getContextString(R.string.prompt_message_add_ctx));
        dialog.setPositiveButton(ProgramHelper.getContextString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {

                days.clear();
                dialog.dismiss();
                UserState.ensureInstance();
                setResult(resultOk);
                finish();
            }
        });

        dialog.setNegativeButton(ProgramHelper.getContextString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int whichButton) {

                dialog.dismiss();

            }
        });
        AlertDialog alert = dialog.create();
        alert.show();


    }
    /**
     * message is filled by collectInputs; guest_count holds the last value scrolled to in the
     * guest picker as a string and stays set between openings of the picker.
     */
    private String message;
    private String guest_count;

    /**
     * Normalizes form values before they go into travelModel. Arrival is emptied when its label or
     * arrivalDate holds the "not sure" text, but departure is emptied only when departureDate
     * itself holds it. The message is the trimmed text, or empty when it equals "not sure". Real
     * date values are left as they are.
     */
    private void collectInputs() {

		if (tv_arrive_time.getText() == null
				|| ProgramHelper.getContextString(R.string.no_sure).equals(tv_arrive_time.getText().toString().trim())
				|| ProgramHelper.getContextString(R.string.no_sure).equals(arrivalDate)) {
			arrivalDate = "";
		}

		if (tv_departure_time.getText() == null || ProgramHelper.getContextString(R.string.no_sure).equals(departureDate)) {
			departureDate = "";
		}

		if (et_messageCtx_request.getText() == null
				|| ProgramHelper.getContextString(R.string.no_sure).equals(et_messageCtx_request.getText().toString().trim())) {
			message = "";
		} else {
			message = et_messageCtx_request.getText().toString().trim();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Rebuilds days as exactly two slots before opening the calendar, so the dialog always
	 * receives arrival then departure. Example: arrival set and departure empty gives [arrival,
	 * ""].
	 */
	private void showDateDialog() {
        days.clear();
        String departure_str = departureDate;
        String arrive_str = arrivalDate;
        if (!TextUtils.isEmpty(arrive_str) && !arrive_str.equals(ProgramHelper.getContextString(R.string.no_sure))) {
            days.add(arrive_str);
        } else {
            days.add("");
        }
        if (!TextUtils.isEmpty(departure_str) && !departure_str.equals(ProgramHelper.getContextString(R.string.no_sure))) {
            days.add(departure_str);
        } else {
            days.add("");
        }

        showCalendarDialog();
    }

	/**
	 * Single click handler for every view registered in getListener.
	 */
	@Override
	public void onClick(View v) {

		int viewId = v.getId();

        // The two gender icons toggle independently, so both, one or neither can be selected; the
        // gender title is highlighted whenever at least one is on.
        if (viewId == R.id.iv_female) {

            if (iv_female.isSelected()) {
                iv_female.setSelected(false);

            } else {
                iv_female.setSelected(true);

            }

            if (!iv_male.isSelected() && !iv_female.isSelected()) {
                tv_genderTitle.setSelected(false);
            } else {
                tv_genderTitle.setSelected(true);
            }

        } else if (viewId == R.id.iv_male) {

			if (iv_male.isSelected()) {
				iv_male.setSelected(false);

			} else {
				iv_male.setSelected(true);

			}

            if (!iv_male.isSelected() && !iv_female.isSelected()) {
                tv_genderTitle.setSelected(false);
            } else {
                tv_genderTitle.setSelected(true);
            }

        } else if (viewId == R.id.iv_back) {

            confirmExit();

        } else if (viewId == R.id.tv_people_number) {
            // Passes the current label text so the picker can open on the count already shown.
            showGuestPicker(tv_people_number.getText().toString().trim(), tv_people_number, this);
        } else if (viewId == R.id.tv_arrive_time) {
			// Both date labels open the same two-date calendar.
			showDateDialog();
        } else if (viewId == R.id.tv_departure_time) {
			showDateDialog();
        } else if (viewId == R.id.ll_translate) {
            // ChatStarter gets the message field it works on.
            new ChatStarter(this, getProfile(), et_messageCtx_request);
        } else if (viewId == R.id.tv_address) {

            // The chosen place comes back in onActivityResult under requestChooseLocation.
            ActivitySearch.startForResult(ActivityEditTrip.this, TAG,
                    requestChooseLocation);

			overridePendingTransition(R.anim.activity_open_up, 0);

        } else if (viewId == R.id.tv_bottom) {

            // alreadyExist reflects the last destination check, so a duplicate place blocks
            // submitting before any other check runs.
            if (alreadyExist) {
                Toast.makeText(ActivityEditTrip.this, ProgramHelper.getContextString(R.string.already_exists), Toast.LENGTH_SHORT).show();
            } else {
                // Checks run in a fixed order: destination present and not the hint, then arrival,
                // then departure, then at least one service. The first failure shows its toast,
                // and the request is built only when all pass.
                if (!TextUtils.isEmpty(tv_address.getText().toString().trim()) && !tv_address.getText().toString().equals(ProgramHelper.getContextString(R.string.add_trip_address_hint))) {
                    if (TextUtils.isEmpty(arrivalDate)) {
                        Toast.makeText(ActivityEditTrip.this, ProgramHelper.getContextString(R.string.input_sure_data), Toast.LENGTH_SHORT).show();

                    } else if (TextUtils.isEmpty(departureDate)) {
                        Toast.makeText(ActivityEditTrip.this, ProgramHelper.getContextString(R.string.input_please_departure), Toast.LENGTH_SHORT).show();

                    } else if (!iv_service_bed.isSelected() && !iv_service_food.isSelected()
                            && !iv_service_guide.isSelected() && !iv_service_advice.isSelected()) {

                        Toast.makeText(getApplicationContext(),
                                ProgramHelper.getContextString(R.string.checked_service), Toast.LENGTH_SHORT).show();

                    } else {

                        // The progress dialog must exist before submitTravelUpdate, because every
                        // response branch dismisses it.
                        loading = AppUtils.showProgressDialog(ActivityEditTrip.this);
                        // Fills the model before the request reads it; this also runs
                        // collectInputs.
                        fillTravelModel();
                        ActivityEditTrip.this.submitTravelUpdate();
                    }
                } else {
                    Toast.makeText(ActivityEditTrip.this, ProgramHelper.getContextString(R.string.register_select_place), Toast.LENGTH_SHORT).show();
                }
            }

        } else if (viewId == R.id.ll_service_bed) {
			// Icon and label flip together; fillTravelModel reads only the icon states.
			if (iv_service_bed.isSelected()) {
				iv_service_bed.setSelected(false);
				tv_service_bed.setSelected(false);
			} else {
				iv_service_bed.setSelected(true);
				tv_service_bed.setSelected(true);

			}
        } else if (viewId == R.id.ll_service_food) {

			if (iv_service_food.isSelected()) {
				iv_service_food.setSelected(false);
				tv_service_food.setSelected(false);
			} else {
				iv_service_food.setSelected(true);
				tv_service_food.setSelected(true);

			}
        } else if (viewId == R.id.ll_service_guide) {

			if (iv_service_guide.isSelected()) {
				iv_service_guide.setSelected(false);
				tv_service_guide.setSelected(false);
			} else {
				iv_service_guide.setSelected(true);
				tv_service_guide.setSelected(true);

			}
        } else if (viewId == R.id.ll_service_advice) {

			if (iv_service_advice.isSelected()) {
				iv_service_advice.setSelected(false);
				tv_service_advice.setSelected(false);
			} else {

				iv_service_advice.setSelected(true);
				tv_service_advice.setSelected(true);

			}
		}

	}

    /**
     * Hardware back that reaches this method leaves with result 0 and no confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }

    /**
     * The back key opens the confirmation dialog instead. Every key, back included, returns false
     * without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();

            return false;
        }
        return false;
    }

    /**
     * Three cases. A resultOk result for request code resultOk passes the result on and closes the
     * screen. A place picked in ActivitySearch updates the destination. A cancelled result for
     * request code resultOk causes no change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == resultOk && resultCode == resultOk) {
            setResult(resultOk);
            finish();
        }else if (requestCode == requestChooseLocation
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                ActivityGetLocationData parcelable = data
						.getParcelableExtra("location");
				// Any returned location hides the old duplicate notice until the new check
				// answers.
				ll_notice.setVisibility(View.GONE);
				if (parcelable != null) {
					// The type gives the depth of the picked place: 0 country, 1 adds province, 2
					// adds city, 3 adds district. Deeper fields are cleared for shallower picks,
					// so an old city cannot outlive a new country.
					int chose = parcelable.getType();
					// 有选择
					if (chose >= 0 && parcelable.getAddress() != null && !"".equals(parcelable.getAddress())) {
						// getAddress is stored as the country value and passed as the country to
						// checkCityState.
						String areaID = parcelable.getAddress();
						travelModel.setCountry(areaID);
						if (chose == 0) {

							DisplayFormatter.setLocationPairText(
									parcelable.getAddressLine(), "", "",
									"", parcelable.getCity(), "", "",
									"", tv_address);
							travelModel.setProvince("");
							travelModel.setCity("");
							travelModel.setDist("");
							travelModel.setAreaId(parcelable.getSource());
                            // Each branch sends the same fields it stored to the server check,
                            // which may overwrite them in travelModel when the place is free.
                            checkCityState(areaID, "", "", "", parcelable.getSource());

						} else if (chose == 1) {

							String provinceKey = parcelable.getCountry();
							String provinceName = parcelable.getRegion();
							DisplayFormatter.setLocationPairText(
									parcelable.getAddressLine(), parcelable.getRegion(), "",
									"", parcelable.getCity(),
									parcelable.getCountry(), "", "",
									tv_address);
							travelModel.setProvince(provinceName);
							travelModel.setCity("");
							travelModel.setDist("");
							travelModel.setAreaId(parcelable.getSource());
                            checkCityState(areaID, provinceName, "", "", parcelable.getSource());
						} else if (chose == 2) {

							String provinceKey = parcelable.getCountry();
							String provinceName = parcelable.getRegion();
							String cityKey = parcelable.getPostalCode();
							String cityName = parcelable.getCountryCode();
							DisplayFormatter.setLocationPairText(
									parcelable.getAddressLine(), parcelable.getRegion(),
									parcelable.getCountryCode(), "",
                                    parcelable.getCity(), parcelable.getCountry(),
                                    parcelable.getPostalCode(), "", tv_address);
							travelModel.setProvince(provinceName);
							travelModel.setCity(cityName);
							travelModel.setDist("");
							travelModel.setAreaId(parcelable.getSource());
                            checkCityState(areaID, provinceName, cityName, "", parcelable.getSource());

						} else if (chose == 3) {

							DisplayFormatter.setLocationPairText(
									parcelable.getAddressLine(), parcelable.getRegion(),
									parcelable.getCountryCode(), parcelable.getDistrict(),
									parcelable.getCity(), parcelable.getCountry(),
									parcelable.getPostalCode(), parcelable.getFormattedAddress(),
									tv_address);
							travelModel.setProvince(parcelable.getRegion());
							travelModel.setCity(parcelable.getCountryCode());
							travelModel.setDist(parcelable.getDistrict());
							travelModel.setAreaId(parcelable.getSource());
                            checkCityState(areaID, parcelable.getRegion(), parcelable.getCountryCode(), parcelable.getDistrict(), parcelable.getSource());
						}
                        // Switches the address from hint styling to normal text once a place is
                        // chosen.
                        tv_address.setTextColor(getResources().getColor(R.color.common_text_color));
					}
				}

            }
        }else if (requestCode == resultOk &&
                resultCode == Activity.RESULT_CANCELED) {
            if(data != null) {

            }
        }
    }

    /**
     * Asks the server, with action CheckProfileCity and flag "travel", whether the user already
     * has a plan for this place. The request is signed from the profile and the action name.
     * RequestParams gets the bundle id, plus the session id when there is one, before being handed
     * to addCommonHeaders.
     */
    public void checkCityState(final String country, final String province, final String city, final String county,
                               String areaId) {
        String action = "CheckProfileCity";
        String signature = DisplayFormatter.buildSignature(getProfile(), action);

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        HttpClientManager.url(AppUtils.getApiBaseUrl()).setTag(this)
                .addParam("signature", signature)
                .addParam("action", action)
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .addParam("country", country)
                .addParam("province", province)
                .addParam("city", city)
                .addParam("county", county)
                .addParam("AreaId", areaId)
                .addParam("flag", "travel")
                .addParam("mark", "add")
                .execute(new JsonCallback<CheckCityStateBean>(CheckCityStateBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, CheckCityStateBean body, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (body != null && body.status != null) {
                                    // The status must be a decimal integer string, because
                                    // Integer.parseInt throws otherwise.
                                    statusCode = Integer.parseInt(body.status);
                                    // Any positive status counts as a duplicate. Example: "2" sets
                                    // alreadyExist, while "0" or "-1" clears it.
                                    if (statusCode > 0) {
                                        alreadyExist = true;
                                    } else {
                                        alreadyExist = false;
                                    }
                                    // Re-attaches the submit listener once a check has answered.
                                    tv_bottom.setOnClickListener(ActivityEditTrip.this);
                                    if (alreadyExist) {
                                        ll_notice.setVisibility(View.VISIBLE);
                                        // The notice appears only when the country id resolves to
                                        // a named entry in the profile's city data.
                                        CountryEntry countryEntry = getProfile().getCities().getLanguageItem(country);
                                        if (countryEntry != null && countryEntry.getName() != null) {
                                            // The most specific name wins. Example: city "Lyon"
                                            // with country name "France" shows "Lyon (France)";
                                            // with no city or province it shows just "France".
                                            if (city != null && !"".equals(city)) {
                                                tv_notice.setText(city + " (" + countryEntry.getName() + ")");
                                            } else if (province != null && !"".equals(province)) {
                                                tv_notice.setText(province + " (" + countryEntry.getName() + ")");
                                            } else {
                                                tv_notice.setText(countryEntry.getName());
                                            }
                                        }
                                    } else {
                                        // For a free place the checked values are written again
                                        // into travelModel, so the submitted location matches what
                                        // was checked.
                                        travelModel.setCountry(country);
                                        travelModel.setProvince(province);
                                        travelModel.setCity(city);
                                        travelModel.setDist(county);
                                    }
                                }
                            } else {
                                // On a failed or missing response alreadyExist keeps its earlier
                                // value.
                                Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Order matters here. Views are bound before listeners, and loading is shown before
     * loadTravelProfile so its callback has a dialog to dismiss.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trip);
        id = getIntent().getStringExtra("travel_id");
        travelModel = new TravelModel();
        initView();
        loading = AppUtils.showProgressDialog(this);
        getListener();
        loadTravelProfile();
    }

    /**
     * Binds every view and sets the screen title.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(ProgramHelper.getContextString(R.string.book_edit_travel_plan_bottom));

        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_arrive_time = (TextView) findViewById(R.id.tv_arrive_time);
        tv_departure_time = (TextView) findViewById(R.id.tv_departure_time);
        tv_people_number = (TextView) findViewById(R.id.tv_people_number);
        tv_genderTitle = (TextView) findViewById(R.id.tv_gender_title);
        iv_male = (ImageView) findViewById(R.id.iv_male);
        iv_female = (ImageView) findViewById(R.id.iv_female);
        back = (ImageView) findViewById(R.id.iv_back);

        ll_service_bed = (LinearLayout) findViewById(R.id.ll_service_bed);
        ll_service_food = (LinearLayout) findViewById(R.id.ll_service_food);
        ll_service_guide = (LinearLayout) findViewById(R.id.ll_service_guide);
        ll_service_advice = (LinearLayout) findViewById(R.id.ll_service_advice);

        iv_service_bed = (ImageView) findViewById(R.id.iv_service_bed);
        iv_service_food = (ImageView) findViewById(R.id.iv_service_food);
        iv_service_guide = (ImageView) findViewById(R.id.iv_service_guide);
        iv_service_advice = (ImageView) findViewById(R.id.iv_service_advice);

        tv_service_bed = (TextView) findViewById(R.id.tv_service_bed);
        tv_service_food = (TextView) findViewById(R.id.tv_service_food);
        tv_service_guide = (TextView) findViewById(R.id.tv_service_guide);
        tv_service_advice = (TextView) findViewById(R.id.tv_service_advice);

        final ScrollView sv = (ScrollView) findViewById(R.id.sv);
        et_messageCtx_request = (EditText) findViewById(R.id.et_messagectx_request);
        // Lets the multi-line message scroll inside the ScrollView. While a finger is down the
        // parent may not intercept, and ACTION_UP hands control back. Returning false keeps normal
        // EditText touch handling.
        et_messageCtx_request.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    sv.requestDisallowInterceptTouchEvent(false);
                }else{
                    sv.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        ll_translate = (LinearLayout) findViewById(R.id.ll_translate);
        tv_num = (TextView) findViewById(R.id.tv_num);
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        tv_notice = (TextView) findViewById(R.id.tv_notice);

        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
    }

    /**
     * Routes all clickable views to onClick. The message is limited to 1000 characters, with
     * tv_num as its counter.
     */
    private void getListener() {
        tv_address.setOnClickListener(this);
        tv_arrive_time.setOnClickListener(this);
        tv_departure_time.setOnClickListener(this);
        tv_people_number.setOnClickListener(this);
        iv_female.setOnClickListener(this);
        iv_male.setOnClickListener(this);
        back.setOnClickListener(this);

        ll_service_bed.setOnClickListener(this);
        ll_service_food.setOnClickListener(this);
        ll_service_guide.setOnClickListener(this);
        ll_service_advice.setOnClickListener(this);

        ll_translate.setOnClickListener(this);
        // MaxLengthTextWatcher receives the limit, the field and the counter view it updates.
        et_messageCtx_request.addTextChangedListener(new MaxLengthTextWatcher(1000, et_messageCtx_request, tv_num));
        tv_bottom.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an analytics event on every resume, not only the first.
        AnalyticsTracker.logEvent("Add Travel Page 2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the calendar on the current two-slot days list. The listener is set after show, so a
     * date chosen later still triggers it.
     */
    private void showCalendarDialog() {
        CalendarDialog dialog = new CalendarDialog(this, R.style.CustomCalendarDialog, days);
        dialog.show();

        dialog.setDateListener(new CalendarDialog.DateSelectListener() {
            @Override
            public void onDateSelected(ArrayList<String> list) {
                if (days != null && days.size() > 0) {
                    days.clear();
                }
                // Replaces the contents of days, not the list object, so the dialog and this
                // screen keep sharing one list.
                days.addAll(list);
                displayDates(list);
            }
        });
    }

    /**
     * Shows the picked dates on the two labels. One entry sets only arrival and marks departure
     * "not sure". Two entries set each slot and its selected state. A null or empty list marks
     * both "not sure".
     */
    private void displayDates(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            if (list.size() == 1) {
                // An empty slot changes only the label; the stored date string keeps its earlier
                // value.
                if (list.get(0) != null && !"".equals(list.get(0))) {
                    arrivalDate = list.get(0);
                    tv_arrive_time.setText(DateFormatter.formatTripDate(getProfile(), arrivalDate));
                } else {
                    tv_arrive_time.setText(ProgramHelper.getContextString(R.string.no_sure));
                }
                tv_departure_time.setText(ProgramHelper.getContextString(R.string.no_sure));
            } else if (list.size() == 2) {
                if (list.get(0) != null && !"".equals(list.get(0))) {
                    arrivalDate = list.get(0);
                    tv_arrive_time.setText(DateFormatter.formatTripDate(getProfile(), arrivalDate));
                    tv_arrive_time.setSelected(true);
                } else {
                    tv_arrive_time.setText(ProgramHelper.getContextString(R.string.no_sure));
                    tv_arrive_time.setSelected(false);
                }
                if (list.get(1) != null && !"".equals(list.get(1))) {
                    departureDate = list.get(1);
                    tv_departure_time.setText(DateFormatter.formatTripDate(getProfile(), departureDate));
                    tv_departure_time.setSelected(true);
                } else {
                    tv_departure_time.setText(ProgramHelper.getContextString(R.string.no_sure));
                    tv_departure_time.setSelected(false);
                }
            }
        } else {
            tv_arrive_time.setText(ProgramHelper.getContextString(R.string.no_sure));
            tv_departure_time.setText(ProgramHelper.getContextString(R.string.no_sure));
        }
    }

    /**
     * selectedGuests holds the count parsed from the label when the picker opens; defaultGuests 0
     * means nothing was parsed.
     */
    private int selectedGuests;
    private int defaultGuests = 0;

    /**
     * Shows a guest count picker in a dialog. result is the label text at opening time and view is
     * the label to update. Cancel restores result. Done writes the value scrolled to, or the count
     * that was already shown.
     */
    private void showGuestPicker(final String result, final TextView view, Context context) {
        AlertDialog.Builder dialogClient = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.activity_request_no_of_guest, null);
        CustomNumberPicker numPickerGuest = (CustomNumberPicker) v
                .findViewById(R.id.hourpicker_ActivityRequestpicl);
        numPickerGuest.setNumberPickerDividerColor(numPickerGuest);
        // Blocking descendant focus stops the picker's inner text field from taking focus, so the
        // value changes by scrolling rather than typing.
        numPickerGuest.setDescendantFocusability(CustomNumberPicker.FOCUS_BLOCK_DESCENDANTS);

        TextView tv_num = (TextView) v.findViewById(R.id.guest_num);
        tv_num.setText(ProgramHelper.getContextString(R.string.profile_no_of_guest));

        Button cancel = (Button) v.findViewById(R.id.btn_travel_cancel);
        Button doneButton = (Button) v.findViewById(R.id.btn_travel_ok);

        dialogClient.setView(v);

        numPickerGuest.setMinValue(min);
        numPickerGuest.setMaxValue(max);

        // The label is parsed only when it holds a number, not when it shows the hint or "not
        // sure"; otherwise the picker starts at min.
        if (!TextUtils.isEmpty(result) && !result.equals(ProgramHelper.getContextString(R.string.no_sure)) && !result.equals(ProgramHelper.getContextString(R.string.add_trip_people_number_hint))) {
            selectedGuests = Integer.parseInt(result);
            numPickerGuest.setValue(selectedGuests);
        } else {
            numPickerGuest.setValue(min);
        }
        numPickerGuest
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    public void onValueChange(NumberPicker picker,
                                              int oldVal, int newVal) {
                        // Fires only when the user scrolls the picker, so guest_count stays null
                        // on a first opening that is confirmed without scrolling.
                        guest_count = newVal + "";
                    }
                });
        final AlertDialog dialog = dialogClient.create();
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the text shown before opening; when that text is the hint, the label is
                // also deselected.
                view.setText(result);
                if (!TextUtils.isEmpty(result) && tv_people_number.getText().toString().equals(ProgramHelper.getContextString(R.string.add_trip_people_number_hint))) {
                    tv_people_number.setSelected(false);
                }
                dialog.dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fallback chain. Example: label "3" with no scrolling gives selectedGuests 3 and
                // shows "3". A hint label with selectedGuests still 0 shows min, "1". A
                // guest_count left from an earlier opening takes priority over both.
                if (guest_count != null && !"".equals(guest_count)) {
                    view.setText(guest_count + "");
                } else {
                    if (selectedGuests == defaultGuests) {
                        view.setText(min + "");
                    } else {
                        view.setText(selectedGuests + "");
                    }
                }
                tv_people_number.setSelected(true);
                dialog.dismiss();

            }
        });
    }

    /**
     * Copies the form into travelModel. collectInputs runs first so dates and message are
     * normalized. The location fields are not touched here; they come from loading, the place
     * picker and checkCityState.
     */
    public void fillTravelModel() {
        collectInputs();

        String peopleNum = tv_people_number.getText().toString();
        // The hint means no count, sent as "0".
        if (peopleNum.equals(ProgramHelper.getContextString(R.string.add_trip_people_number_hint))) {
            peopleNum = "0";
        }
        travelModel.setGuest(peopleNum);
        // Gender and services are encoded from the icons' selected states by UiHelper.
        travelModel.setSex(UiHelper.encodeSelection(iv_male, iv_female));
        travelModel.setService(UiHelper.encodeFlags(iv_service_bed, iv_service_food, iv_service_guide, iv_service_advice));
        travelModel.setArrival_time(arrivalDate);
        travelModel.setDeparture_time(departureDate);
        travelModel.setMessage(message);
    }

    /**
     * Fetches the plan with action TravelerProfileInfo and TravelId. Each response branch
     * dismisses the loading dialog, and only a successful response with a non-empty list fills the
     * form.
     */
    private void loadTravelProfile() {
        String action = "TravelerProfileInfo";
        String signature = DisplayFormatter.buildSignature(getProfile(), action);

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        HttpClientManager.url(AppUtils.getApiBaseUrl()).setTag(this)
                .addParam("signature", signature)
                .addParam("action", action)
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .addParam("TravelId", id)
                .setRequestMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<TravelProfileBean>(TravelProfileBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, TravelProfileBean body, Request request, Response response) {
                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (body != null && body.list != null) {
                                    list = body.list;

                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    if (list.size() > 0) {
                                        // Only the first entry of the list is used.
                                        data = list.get(0);

                                        if (data != null) {
                                            fillFromProfile();
                                            // fillFromProfile stores only the city, so the country
                                            // is set here from the same entry.
                                            travelModel.setCountry(data.going_to_country);

                                        }
                                    }
                                } else {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                }
                            } else {
                                if (loading != null) {
                                    loading.dismiss();
                                }
                            }
                        } else if (loading != null) {
                            loading.dismiss();
                        }
                    }

                });

    }

    /**
     * Fills the form from data. The address shows "city /country name", for example "Lyon
     * /France", or the country name alone, and only when the country id resolves to a named entry.
     */
    private void fillFromProfile() {
        if (data != null) {
            CountryEntry countryEntry = getProfile().getCities().getLanguageItem(data.going_to_country);
            if (countryEntry != null && countryEntry.getName() != null) {
                if (!TextUtils.isEmpty(data.going_to_city)) {
                    tv_address.setText(data.going_to_city + " /" + countryEntry.getName());
                    travelModel.setCity(data.going_to_city);
                } else {
                    tv_address.setText(countryEntry.getName());
                    travelModel.setCity("");
                }
                tv_address.setSelected(true);
            }

            // Empty or "0" counts show the hint unselected, which fillTravelModel later turns back
            // into "0".
            if (!TextUtils.isEmpty(data.guest_count) && !data.guest_count.equals("0")) {
                tv_people_number.setText(data.guest_count);
                tv_people_number.setSelected(true);
            } else {
                tv_people_number.setText(ProgramHelper.getContextString(R.string.add_trip_people_number_hint));
                tv_people_number.setSelected(false);
            }

            // Both dates must be present to be used; otherwise both slots get today's date. They
            // are appended to days, which is empty on the first load.
            if(!TextUtils.isEmpty(data.arrival_date) && !TextUtils.isEmpty(data.departure_date)){
                days.add(data.arrival_date);
                days.add(data.departure_date);
            }else {
                Date date = new Date();
                days.add(DateFormatter.formatDate(date));
                days.add(DateFormatter.formatDate(date));
            }
            // Sets arrivalDate and departureDate through the same path the calendar uses.
            displayDates(days);

            UiHelper.setEditTextIfNotEmpty(et_messageCtx_request, data.message);
            // Restores the gender icons, then the title highlight, using the same rule as onClick.
            UiHelper.applySelection(data.gender, iv_male, iv_female);
            if (!iv_male.isSelected() && !iv_female.isSelected()) {
                tv_genderTitle.setSelected(false);
            } else {
                tv_genderTitle.setSelected(true);
            }

            // The same service value drives icons and labels so they stay in step; an empty value
            // leaves every service off.
            if (!TextUtils.isEmpty(data.service)) {
                UiHelper.applyBitmaskToImages(data.service, iv_service_bed,
                    iv_service_food, iv_service_guide,
                    iv_service_advice);
                UiHelper.applyBitmaskToViews(data.service, tv_service_bed,
                    tv_service_food, tv_service_guide,
                    tv_service_advice);
            }

        }

    }

    /**
     * Posts the edited plan with action UpdateTravelProfile, using data.id as TravelId and the
     * location, dates, guests, message, services, gender, AreaId and user language from
     * travelModel. Dates pass through DateFormatter.toApiDate. data must already be loaded.
     */
    private void submitTravelUpdate() {

        String action = "UpdateTravelProfile";
        String signature = DisplayFormatter.buildSignature(getProfile(), action);

        RequestParams params = new RequestParams();
        params.put("BundleID", My.Application.getBundleId());
        if (AppUtils.getSessionId(this) != null && !"".equals(AppUtils.getSessionId(this))) {
            params.put("session", AppUtils.getSessionId(this));
        }
        HttpClientManager.getInstance().addCommonHeaders(params);
        HttpClientManager.url(AppUtils.getApiBaseUrl()).setTag(this)
                .addParam("signature", signature)
                .addParam("action", action)
                .addParam("AuthToken", DisplayFormatter.getAccountName(getProfile()))
                .addParam("UserId", DisplayFormatter.getUserId(getProfile()))
                .addParam("BundleID", My.Application.getBundleId())
                .addParam("TravelId", data.id)
                .addParam("going_to_country", travelModel.getCountry())
                .addParam("going_to_province", travelModel.getProvince())
                .addParam("going_to_city", travelModel.getCity())
                .addParam("going_to_county", travelModel.getDist())
                .addParam("departure_date", DateFormatter.toApiDate(travelModel.getDeparture_time()))
                .addParam("arrival_date", DateFormatter.toApiDate(travelModel.getArrival_time()))
                .addParam("guest_count", travelModel.getGuest())
                .addParam("message", travelModel.getMessage())
                .addParam("service", travelModel.getService())
                .addParam("gender", travelModel.getSex())
                .addParam("AreaId", travelModel.getAreaId())
                .addParam("LocalLanguage", AppLanguageHelper.getUserLanguage(getProfile()))
                .setRequestMode(RequestMode.DEFAULT)
                .execute(new JsonCallback<UpdateBean>(UpdateBean.class) {
                    @Override
                    public void onResponse(boolean isFromCache, UpdateBean body, Request request, Response response) {

                        if (response != null) {
                            if (response.isSuccessful()) {
                                if (body != null && body.list != null && body.list.size() > 0) {
                                    // update_status "1" is success. Any other status shows a
                                    // failure toast but still clears the "trip" preferences,
                                    // returns resultOk and closes.
                                    if ("1".equals(body.list.get(0).update_status)) {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.edit_plan_successful), Toast.LENGTH_SHORT)
                                                .show();

                                        loading.dismiss();
                                        setResult(resultOk);
                                        UiHelper.clearPreferencesIn(ActivityEditTrip.this, "trip");
                                        finish();
                                    } else {
                                        Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                                        loading.dismiss();
                                        UiHelper.clearPreferencesIn(ActivityEditTrip.this, "trip");
                                        setResult(resultOk);
                                        finish();
                                    }

                                } else {
                                    // A successful response with no list entries closes with
                                    // resultOk without clearing preferences.
                                    Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.check_internet_connection), Toast.LENGTH_SHORT)
                                            .show();
                                    loading.dismiss();
                                    setResult(resultOk);
                                    finish();
                                }
                            }
                        }
                        // On a missing or failed response the screen stays open with its inputs,
                        // so submitting can be tried again.
                        if (response == null || !response.isSuccessful()) {
                            loading.dismiss();
                            Toast.makeText(getApplicationContext(), ProgramHelper.getContextString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Every path that closes the screen, including the dialog and the submit callbacks, plays the
     * slide-down exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_open_down);
    }

}
