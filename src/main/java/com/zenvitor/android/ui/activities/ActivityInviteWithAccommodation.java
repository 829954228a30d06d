/*
 * Runs an Android form for sending an invitation that offers services such as a bed, coffee,
 * guiding or consulting, with accommodation details shown only while the bed service is selected.
 * onCreate takes a ChooseHostProfle.ChooseHost parcel, binds the views and fills the form from it;
 * onResume then lays a JSON draft over it, which onStop writes to preferences and which onDestroy,
 * the back icon and a successful send clear. On commit, collectFormState turns icon states and
 * texts into comma-separated code strings, and submitInvite or submitInviteChecked validate them
 * and pick one of four request builders by which of travel_id and host_id are set. Each builder
 * posts the HosterSendInviteToTraveler action and reacts to the bill_status that comes back.
 */
package com.zenvitor.android.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.bean.ChooseHostProfle;
import com.zenvitor.android.bean.InfoListBeen;
import com.zenvitor.android.bean.MyHosterListBean;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.ui.notification_bar.DecoratorNotificationBar;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.globle.LocationScreenRequest;
import com.zenvitor.android.help_classes.ActivityGetLocationData;
import com.zenvitor.android.help_classes.ChatStarter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.services.AnalyticsTracker;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for most of its own views. onClick dispatches on view id, while the
 * service icons, the dialog buttons and the destination field get their own anonymous listeners.
 */
public class ActivityInviteWithAccommodation extends HPActivityBase implements
		OnClickListener {

	/**
	 * Passed to ActivitySearch.startForResult as the caller's name when the destination search
	 * opens.
	 */
	private static String className = "ActivityInviteWithAccommodation";

	private ScrollView scrollView;

	private ImageView backIcon;
	private TextView titleText;
	private TextView comingToText;
	private TextView guestNumText;
	private TextView sleepLocationText;
	private TextView shareText;
	private TextView arrivalDateText;
	private TextView durationText;

	private ActivityGetLocationData locationData;

	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText messageEdit;

	private LinearLayout guestNumLayout;
	private LinearLayout hiddenLayout;
	private LinearLayout inviteVisibilityLayout;
	private LinearLayout translateLayout;
	private LinearLayout commitLayout;

	private LinearLayout bedLayout;
	private LinearLayout coffeeLayout;
	private LinearLayout guideLayout;
	private LinearLayout consultLayout;

	private ImageView bedIcon;
	private ImageView coffeeIcon;
	private ImageView guideIcon;
	private ImageView consultIcon;
	private ImageView petIcon;
	private ImageView kidIcon;
	private ImageView smokeIcon;

	private TextView numText;

	private String locationCountry;
	private String locationCity;
	private String locationCode;
	private String locationArea;
	private String locationDistrict;
	private String locationPostal;
	private String locationExtra;
	private String sleepSelection;

	/**
	 * Maps the service bit values 1, 2, 4 and 8 to the bed, coffee, guide and consult icons.
	 * bindServiceClicks walks it by computing 2^i for i from 0 to 3, so the keys must stay
	 * consecutive powers of two starting at 1.
	 */
	private HashMap serviceIconMap;

	/**
	 * Holds the list from the most recent invite response; the first element carries the
	 * bill_status that decides the outcome.
	 */
	private ArrayList<InfoListBeen.Info> infoList;

	private String travelUserId,  hostIdCopy;

	private ArrayList<MyHosterListBean.MyHosterList> hosterList;

	private int currentSleepIndex;
	private String bedLabel, sofaLabel, mattressLabel;
	private String sourceTag;
	/**
	 * DateFormatter.checkDate results for today against the arrival and departure dates, refreshed
	 * by collectFormState. The submit methods treat 3 as valid and use 1 and 2 to choose which
	 * warning toast to show.
	 */
	private int arrivalCheck, departureCheck;
	/**
	 * Form values gathered by collectFormState and read by saveDraft and the request builders.
	 * serviceCode, favourateCode, accommodationCode and billTypeCode hold comma-separated numeric
	 * codes, for example "1,4" for services.
	 */
	private String guestCount,  goingToCountry, goingToProvince,
			goingToCity, serviceCode, favourateCode, accommodationCode, billTypeCode, address, phone,
			message, today,  pickedGuestCount;
	/**
	 * The invitation being edited. onCreate closes the screen when it is absent, and its
	 * arrival_date and departure_date are rewritten in place by applyDates and collectFormState,
	 * so it is the source of truth for the dates.
	 */
	ChooseHostProfle.ChooseHost chooseHost;

	/**
	 * Index handed to ActivitySearch together with className.
	 */
	private final int initialIndex = 0;

	/**
	 * Shared-location string from the intent's "address" extra. A result with code 1 replaces it
	 * and the remove icon empties it. It is sent as shared_location, and resolveAddress parses it
	 * with TPLocationBean to take its address.
	 */
	private String addressMap;

	private LinearLayout addressLayout, detailLayout;

	private String defaultTag = "1";
	/**
	 * Sent as HostId by sendInviteFromTravel; nothing in this class assigns it another value.
	 */
	private String hostId = "";

	/**
	 * Whether the bed service is chosen. It decides whether the accommodation layouts are shown
	 * and whether commit goes through submitInvite, which also needs an address and phone, or
	 * through submitInviteChecked.
	 */
	private boolean bedSelected = false;
	private ImageView locationIcon;
	private ImageView removeAddressIcon;
	private int screenHeight;
	private int spareFirst = 0;
	private int spareSecond = 0;
	private int spareThird = 0;
	/**
	 * Guest count parsed from the guest text when the picker dialog opens; the dialog's OK button
	 * writes it back when the picker was not scrolled.
	 */
	private int guestNumber = 1;
	/**
	 * Arrival and departure strings, in that order, built by fillFromChooseHost or openDateRange
	 * and handed to CalendarDialog; the dialog's callback replaces the whole list.
	 */
	private ArrayList<String> selectedDates = new ArrayList<>();

	/**
	 * Lowest guest count the picker allows, and also the list size that applyDates treats as an
	 * arrival date alone.
	 */
	private final int defaultValue = 1;

	/**
	 * Static, so the parked travel and host user ids outlive this activity instance within the
	 * process. onResume copies them back into chooseHost, and a successful sendInviteWithoutIds
	 * clears them.
	 */
	private static Map<String, String> pendingUserIds = new HashMap<>();

	/**
	 * Set by onCreate when both travel_id and host_id are "0"; it makes onResume restore the user
	 * ids from pendingUserIds.
	 */
	private boolean hasEmptyIds;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int arg1 = msg.arg1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// Tints the status bar to the screen's header colour before the layout is set.
		int statusColor = Color.parseColor("#2CC8B3");
		DecoratorNotificationBar.applyStatusBarColor(this, getWindow(),
				statusColor);

		setContentView(R.layout.activity_invite_withdetial);

		Intent intent = this.getIntent();
		// May be empty here; restoreDraft later replaces it with the draft's value whenever a
		// draft is stored.
		travelUserId = intent.getStringExtra("traveluserid");
		Bundle bundle = intent.getExtras();
		// Without extras or an "info" parcel the screen closes at once, because every later step
		// dereferences chooseHost.
		if (bundle != null) {
			chooseHost = bundle.getParcelable("info");
			if (chooseHost == null) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		// sourceTag travels with the location request, and addressMap seeds the address editor in
		// fillFromChooseHost.
		sourceTag = intent.getStringExtra("tag");
		addressMap = intent.getStringExtra("address");

		// Views must be bound first: both the id check below and fillFromChooseHost set states on
		// them.
		this.bindViews();


		// When both ids are "0", the user ids are parked in the static map and all four services
		// start selected. bedSelected is set too, so fillFromChooseHost keeps the accommodation
		// layouts visible even if chooseHost.service lacks "1".
		if ((chooseHost.travel_id == "0"
				|| "0".equals(chooseHost.travel_id))
				&& (chooseHost.host_id == "0" || "0"
						.equals(chooseHost.host_id))) {
			hasEmptyIds = true;
			pendingUserIds.put("travel_user_id1", chooseHost.travel_user_id);
			pendingUserIds.put("host_user_id1", chooseHost.host_user_id);

			bedIcon.setSelected(true);
			coffeeIcon.setSelected(true);
			guideIcon.setSelected(true);
			consultIcon.setSelected(true);

			bedSelected = true;
		}

		// The message text is set here before bindListeners attaches the length watcher, so this
		// first fill is not seen by it.
		this.fillFromChooseHost();
		this.bindListeners();
		hosterList = new ArrayList<>();
	}

	/**
	 * onActivityResult runs before onResume. When onCreate flagged both ids as "0", a chooseHost
	 * delivered with result code 1 therefore gets the stored user ids back here before the draft
	 * is applied.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (chooseHost != null && hasEmptyIds) {

			if (pendingUserIds.containsKey("travel_user_id1")) {
                chooseHost.travel_user_id = pendingUserIds.get("travel_user_id1");
			}

			if (pendingUserIds.containsKey("host_user_id1")) {
                chooseHost.host_user_id = pendingUserIds.get("host_user_id1");
			}

		}

		// Logged on every resume, not only the first, so returning from the location or search
		// screen logs again.
		AnalyticsTracker.logEvent("Add Invite Start");

		// Runs on every resume, so a stored draft can overwrite what fillFromChooseHost or
		// onActivityResult put into the views.
		this.restoreDraft();
	}

	@Override
	protected void onStop() {
		super.onStop();
		saveDraft();
	}

	/**
	 * Writes the form to preferences as a JSON string so restoreDraft can rebuild it when the
	 * screen comes back.
	 */
	private void saveDraft() {
		// Refreshes the fields from the views first. With the bed unselected, collectFormState has
		// already emptied the accommodation fields, so the draft stores those as empty strings.
		this.collectFormState();

		JSONObject storedValue = new JSONObject();
		try {
			storedValue.put("country", goingToCountry);
			storedValue.put("city", goingToCity);
			storedValue.put("service", serviceCode);
			storedValue.put("guestCount", guestCount);
			storedValue.put("allow", favourateCode);
			storedValue.put("share", accommodationCode);
			storedValue.put("sleep", billTypeCode);
			// Dates come from chooseHost, not from the text views, because applyDates and
			// collectFormState keep them there; an undecided date is stored as "".
			storedValue.put("arrivalDate", chooseHost.arrival_date);
			storedValue.put("departureDate", chooseHost.departure_date);
			storedValue.put("address", address);
			storedValue.put("addressMap", addressMap);
			storedValue.put("tel", phone);
			storedValue.put("message", message);
			storedValue.put("traveluserid", travelUserId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stored through UiHelper with the names "invite" and "inviteCache", the same pair
		// restoreDraft reads; clearPreferences with "invite" is what other paths use to drop it.
		UiHelper.savePreferenceIn(ProgramHelper.getContext(), "invite",
				storedValue.toString(), "inviteCache");
	}

	/**
	 * Reads the draft that saveDraft stored and, when there is one, redraws the form from it.
	 */
	private void restoreDraft() {

		String realValue = UiHelper.loadPreferenceIn(ProgramHelper.getContext(),
				"invite", "inviteCache");

		// With no stored text the form keeps exactly what fillFromChooseHost produced.
		if (realValue != null && !"".equals(realValue)) {
			try {
				JSONObject object = new JSONObject(realValue);

				// optString returns "" for a missing key, so a draft without traveluserid clears
				// the id taken from the intent.
				this.travelUserId = object.optString("traveluserid");

				this.applyDraftField(object.optString("country"), goingToCountry);
				this.applyDraftField(object.optString("city"), goingToCity);
				this.applyDraftField(object.optString("service"), serviceCode);
				this.applyDraftField(object.optString("guestCount"), guestCount);
				this.applyDraftField(object.optString("allow"), favourateCode);
				this.applyDraftField(object.optString("share"), accommodationCode);
				this.applyDraftField(object.optString("sleep"), billTypeCode);
				this.applyDraftField(object.optString("arrivalDate"), chooseHost.arrival_date);
				this.applyDraftField(object.optString("departureDate"), chooseHost.departure_date);
				this.applyDraftField(object.optString("address"), address);
				this.applyDraftField(object.optString("addressMap"), addressMap);
				this.applyDraftField(object.optString("tel"), phone);
				this.applyDraftField(object.optString("message"), message);

				// applyDraftJson does the visible work of pushing the draft values into the views.
				this.applyDraftJson(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	private void applyDraftField(String optField , String mField) {

		if (optField != null && !"".equals(optField)) {

		}

	}

	/**
	 * Branches on resultCode, not requestCode: 1 carries a replacement invitation, RESULT_OK a
	 * picked location, and any other code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			// Only the fields change here. The views are not redrawn in this case; the onResume
			// that follows redraws them from the stored draft when one exists.
			Bundle bundle1 = data.getExtras();
			chooseHost = bundle1
					.getParcelable("info");
			sourceTag = data.getStringExtra("tag");
			addressMap = data.getStringExtra("address");
			break;
		case RESULT_OK:
			Bundle from = data.getExtras();
			// The picked location is kept in locationData, which collectFormState and
			// applyDraftJson prefer over chooseHost's destination for the rest of this visit.
			locationData = from.getParcelable("location");
			if (locationData != null) {
				locationData.getType();
                // A location with an empty address leaves the destination text and location fields
                // as they were.
                if (locationData.getAddress() == null
                        || "".equals(locationData.getAddress())) {

                } else {
                    String address = locationData.getAddress();
                    if (address != null && !"".equals(address)) {
                        // Shows the picked place on comingToText using every part of the location.
                        DisplayFormatter.setLocationPairText(
                                locationData.getAddressLine(),
                                locationData.getRegion(), locationData.getCountryCode(),
                                locationData.getDistrict(), locationData.getCity(),
                                locationData.getCountry(),
                                locationData.getPostalCode(),
                                locationData.getFormattedAddress(), comingToText);

                        locationCountry = locationData.getAddress();
                        locationCity = locationData.getAddressLine();
                        locationCode = locationData.getCountry();
                        locationDistrict = locationData.getRegion();
                        locationPostal = locationData.getPostalCode();
                        locationArea = locationData.getCountryCode();
                        locationExtra = locationData.getDistrict();
                    }
                }
            }

			break;

		default:
			break;
		}
	}

	/**
	 * Runs after onStop's saveDraft, so the draft is dropped and does not outlive this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiHelper.clearPreferences(this, "invite");
	}

	/**
	 * Looks up every view this screen uses and sets starting states that fillFromChooseHost and
	 * applyDraftJson may change later.
	 */
	private void bindViews() {
		titleText = (TextView) this.findViewById(R.id.tv_title);
		titleText.setText(R.string.bottom_invite);

		backIcon = (ImageView) this.findViewById(R.id.iv_back);
		comingToText = (TextView) this
				.findViewById(R.id.tv_comingto_withright);

		inviteVisibilityLayout = (LinearLayout) this.findViewById(R.id.invite_visibility);
		bedLayout = (LinearLayout) this.findViewById(R.id.ll_service_bed);
		coffeeLayout = (LinearLayout) this.findViewById(R.id.ll_service_coffee);
		guideLayout = (LinearLayout) this.findViewById(R.id.ll_service_guide);
		consultLayout = (LinearLayout) this.findViewById(R.id.ll_service_consult);

		bedIcon = (ImageView) this.findViewById(R.id.iv_service_bed);
		coffeeIcon = (ImageView) this.findViewById(R.id.iv_service_coffee);
		guideIcon = (ImageView) this.findViewById(R.id.iv_service_guide);
		consultIcon = (ImageView) this.findViewById(R.id.iv_service_consult);

        scrollView = (ScrollView)this.findViewById(R.id.sv);
        // Starts the form scrolled to the top.
        scrollView.scrollTo(0, 0);

		// The same bit values 1, 2, 4 and 8 are used by fillFromChooseHost, applyDraftJson and
		// buildServiceCode.
		serviceIconMap = new HashMap();
		serviceIconMap.put(1, bedIcon);
		serviceIconMap.put(2, coffeeIcon);
		serviceIconMap.put(4, guideIcon);
		serviceIconMap.put(8, consultIcon);

		guestNumLayout = (LinearLayout) this.findViewById(R.id.ll_guestnum_invite);
		guestNumText = (TextView) this.findViewById(R.id.tv_guestnum_withright);

		petIcon = (ImageView) this.findViewById(R.id.iv_invite_allowpet);
		kidIcon = (ImageView) this.findViewById(R.id.iv_invite_allowkid);
		smokeIcon = (ImageView) this.findViewById(R.id.iv_invite_allowsmoke);

		// All three allowance icons start selected; a negative code in favourate or in the draft
		// clears one.
		petIcon.setSelected(true);
		kidIcon.setSelected(true);
		smokeIcon.setSelected(true);

		sleepLocationText = (TextView) this
				.findViewById(R.id.tv_sleeplocation_withright);

		shareText = (TextView) this.findViewById(R.id.tv_share_withright);

		arrivalDateText = (TextView) this
				.findViewById(R.id.tv_arrivaldate_withright);
		durationText = (TextView) this
				.findViewById(R.id.tv_duration_withright);

		addressEdit = (EditText) this.findViewById(R.id.tv_address_withright);

		phoneEdit = (EditText) this.findViewById(R.id.tv_tel_withright);

		messageEdit = (EditText) this
				.findViewById(R.id.et_messagectx_request);

		translateLayout = (LinearLayout) this.findViewById(R.id.ll_translate);

		hiddenLayout = (LinearLayout) this.findViewById(R.id.lt_hide);


		detailLayout = (LinearLayout) this.findViewById(R.id.ll_detail);
		addressLayout = (LinearLayout) this.findViewById(R.id.ll_address);

		commitLayout = (LinearLayout) this
				.findViewById(R.id.ll_commit_invite_with);
		numText = (TextView) this.findViewById(R.id.tv_num);
		locationIcon = (ImageView) this
				.findViewById(R.id.iv_addr_location);
		removeAddressIcon = (ImageView) this
				.findViewById(R.id.iv_addr_remove);
	}

	/**
	 * Copies chooseHost into the views: services, allowances, sleeping places, sharing,
	 * destination, guest count, message, dates, address and phone. Does nothing when chooseHost is
	 * null.
	 */
	private void fillFromChooseHost() {
		if (chooseHost != null) {
			// toSortedIdList turns the service string into ids. Each of "1", "2", "4" and "8"
			// selects its icon, and "1" also reveals the three accommodation layouts and sets
			// bedSelected.
			ArrayList<String> services = (ArrayList<String>) DisplayFormatter
					.toSortedIdList(chooseHost.service);
			if (services != null) {
				if (services.size() > 0) {
					for (int i = 0; i < services.size(); i++) {
						if ("1".equals(services.get(i))) {
							bedIcon.setSelected(true);
							hiddenLayout.setVisibility(View.VISIBLE);
							addressLayout.setVisibility(View.VISIBLE);
							detailLayout.setVisibility(View.VISIBLE);
							bedSelected = true;
						} else if ("2".equals(services.get(i))) {
							coffeeIcon.setSelected(true);
						} else if ("4".equals(services.get(i))) {
							guideIcon.setSelected(true);
						} else if ("8".equals(services.get(i))) {
							consultIcon.setSelected(true);
						}
					}
				}
			}
			// Visibility follows bedSelected, which the "0"-id case in onCreate may already have
			// set before this method ran.
			if (!bedSelected) {
				hiddenLayout.setVisibility(View.GONE);
				addressLayout.setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
			} else {
				hiddenLayout.setVisibility(View.VISIBLE);
				addressLayout.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.VISIBLE);
			}

			// Positive codes select and negative codes clear the matching icon, so "1,-2,4" keeps
			// pets and smoking allowed and clears kids. Entries must parse as integers; 0 or any
			// other value changes nothing.
			ArrayList<String> allows = (ArrayList<String>) DisplayFormatter
					.splitCommaList(chooseHost.favourate);
			if (allows != null) {
				if (allows.size() > 0) {
					for (int i = 0; i < allows.size(); i++) {
						int allowInt = Integer.parseInt(allows.get(i));
						if (allowInt > 0) {
							if (1 == allowInt) {
								petIcon.setSelected(true);
							} else if (2 == allowInt) {
								kidIcon.setSelected(true);
							} else if (4 == allowInt) {
								smokeIcon.setSelected(true);
							}
						} else if (allowInt < 0) {
							if (-1 == allowInt) {
								petIcon.setSelected(false);
							} else if (-2 == allowInt) {
								kidIcon.setSelected(false);
							} else if (-4 == allowInt) {
								smokeIcon.setSelected(false);
							}
						}
					}
				}
			}
			// Sleep codes 1, 2 and 4 become the bed, sofa and mattress labels in the order given,
			// so "4,1" shows the mattress label, a comma, then the bed label. Unknown codes are
			// dropped, and if none is recognised the text keeps its layout default.
			if (chooseHost.type != null && !"".equals(chooseHost.type)) {
				ArrayList<String> sleepLocations = (ArrayList<String>) DisplayFormatter
						.splitCommaList(chooseHost.type);
				ArrayList<String> sleepList = new ArrayList<>();
				for (int i = 0; i < sleepLocations.size(); i++) {

					if ("1".equals(sleepLocations.get(i))) {
						bedLabel = ProgramHelper
								.getString(R.string.pop_sleep_bed);
						sleepList.add(bedLabel);
					} else if ("2".equals(sleepLocations.get(i))) {
						sofaLabel = ProgramHelper
								.getString(R.string.pop_sleep_sofa);
						sleepList.add(sofaLabel);
					} else if ("4".equals(sleepLocations.get(i))) {
						mattressLabel = ProgramHelper
								.getString(R.string.pop_sleep_mattress);
						sleepList.add(mattressLabel);
					}
				}
				for (int i = 0; i < sleepList.size(); i++) {
					if (sleepList.size() == 1) {
						String sleepL = sleepList.get(0);
						sleepLocationText.setText(sleepL);
					} else if (sleepList.size() == 2) {
						String sleepL = sleepList.get(0) + ","
								+ sleepList.get(1);
						sleepLocationText.setText(sleepL);
					} else if (sleepList.size() == 3) {
						String sleepL = sleepList.get(0) + ","
								+ sleepList.get(1) + "," + sleepList.get(2);
						sleepLocationText.setText(sleepL);
					}
				}
			} else {
				// With no type the sleep text shows the select prompt, which buildSleepCode later
				// turns into an empty code.
				sleepLocationText.setText(ProgramHelper
						.getString(R.string.select));
			}

			// The sharing text, destination, guest count and message are filled by the shared
			// helpers below; a guest count of "0" shows the select prompt like an empty one.
			this.setShareText(chooseHost.accommodation, shareText);
			this.setLocationText(chooseHost.going_to_country,
					chooseHost.going_to_city, comingToText);
			this.setTextOrSelect(guestNumText, chooseHost.guest_count);
			this.setTextOrEmpty(messageEdit, chooseHost.message);


			// now is taken in GMT and compared with dates parsed by DateFormatter's pattern.
			Calendar instance = Calendar.getInstance();
			instance.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date now = instance.getTime();

			// If either date is missing, both entries fall back to today. A departure date already
			// in the past does the same; with both still ahead, the given dates are kept.
			if (TextUtils.isEmpty(chooseHost.arrival_date)
					|| TextUtils.isEmpty(chooseHost.departure_date)) {
				selectedDates.add(DateFormatter.formatDate(now));
				selectedDates.add(DateFormatter.formatDate(now));
			} else {
				// Both dates must match "yyyy-MM-dd HH:mm:ss". A ParseException leaves
				// selectedDates empty, since each branch adds only after its parse succeeds, and
				// applyDates then shows both dates as not sure.
				SimpleDateFormat simpleDateFormat = DateFormatter.createFormat("yyyy-MM-dd HH:mm:ss");
				try {
					if (simpleDateFormat.parse(chooseHost.departure_date)
							.compareTo(now) < 0) {
						selectedDates.add(DateFormatter.formatDate(now));
						selectedDates.add(DateFormatter.formatDate(now));
					} else if (simpleDateFormat.parse(chooseHost.arrival_date)
							.compareTo(now) < 0) {
						selectedDates.add(DateFormatter.formatDate(now));
						// Arrival already past while departure still ahead: arrival moves to today
						// and departure is kept.
						selectedDates.add(chooseHost.departure_date);
					} else {
						selectedDates.add(chooseHost.arrival_date);
						selectedDates.add(chooseHost.departure_date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Besides the texts, applyDates writes the chosen strings back into
			// chooseHost.arrival_date and departure_date, so a past date replaced by today is what
			// gets saved and sent.
			this.applyDates(selectedDates);
			// A shared location from the intent takes precedence over chooseHost.shared_location
			// when filling the address editor.
			if (addressMap != null && !"".equals(addressMap)) {
				DisplayFormatter.setLocationEditor(addressMap,
						chooseHost.address, addressEdit,
						removeAddressIcon);
			} else {
				DisplayFormatter.setLocationEditor(
						chooseHost.shared_location, chooseHost.address,
						addressEdit, removeAddressIcon);
			}
			this.setEditTextOrEmpty(phoneEdit, chooseHost.phone);
		}
	}

	/**
	 * Rebuilds the views from a saved draft using the same code-to-view rules as
	 * fillFromChooseHost.
	 */
	private void applyDraftJson(JSONObject object) {
		// Service icons are only switched on here, never off, so the result is the union of what
		// was already selected and what the draft lists; bedSelected is likewise only set to true.
		ArrayList<String> services = (ArrayList<String>) DisplayFormatter
				.toSortedIdList(object.optString("service"));
		if (services != null) {
			if (services.size() > 0) {
				for (int i = 0; i < services.size(); i++) {
					if ("1".equals(services.get(i))) {
						bedIcon.setSelected(true);
						hiddenLayout.setVisibility(View.VISIBLE);
						addressLayout.setVisibility(View.VISIBLE);
						detailLayout.setVisibility(View.VISIBLE);
						bedSelected = true;
					} else if ("2".equals(services.get(i))) {
						coffeeIcon.setSelected(true);
					} else if ("4".equals(services.get(i))) {
						guideIcon.setSelected(true);
					} else if ("8".equals(services.get(i))) {
						consultIcon.setSelected(true);
					}
				}
			}
		}
		if (!bedSelected) {
			hiddenLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
		} else {
			hiddenLayout.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
		}

		ArrayList<String> allows = (ArrayList<String>) DisplayFormatter
				.splitCommaList(object.optString("allow"));
		if (allows != null) {
			if (allows.size() > 0) {
				for (int i = 0; i < allows.size(); i++) {
					int allowInt = Integer.parseInt(allows.get(i));
					if (allowInt > 0) {
						if (1 == allowInt) {
							petIcon.setSelected(true);
						} else if (2 == allowInt) {
							kidIcon.setSelected(true);
						} else if (4 == allowInt) {
							smokeIcon.setSelected(true);
						}
					} else if (allowInt < 0) {
						if (-1 == allowInt) {
							petIcon.setSelected(false);
						} else if (-2 == allowInt) {
							kidIcon.setSelected(false);
						} else if (-4 == allowInt) {
							smokeIcon.setSelected(false);
						}
					}
				}
			}
		}

		// Same sleep-code mapping as fillFromChooseHost; an empty "sleep" entry shows the select
		// prompt.
		if (object.optString("sleep") != null
				&& !"".equals(object.optString("sleep"))) {
			ArrayList<String> sleepLocations = (ArrayList<String>) DisplayFormatter
					.splitCommaList(object.optString("sleep"));
			ArrayList<String> sleepList = new ArrayList<>();
			for (int i = 0; i < sleepLocations.size(); i++) {

				if ("1".equals(sleepLocations.get(i))) {
					bedLabel = ProgramHelper
							.getString(R.string.pop_sleep_bed);
					sleepList.add(bedLabel);
				} else if ("2".equals(sleepLocations.get(i))) {
					sofaLabel = ProgramHelper
							.getString(R.string.pop_sleep_sofa);
					sleepList.add(sofaLabel);
				} else if ("4".equals(sleepLocations.get(i))) {
					mattressLabel = ProgramHelper
							.getString(R.string.pop_sleep_mattress);
					sleepList.add(mattressLabel);
				}
			}
			for (int i = 0; i < sleepList.size(); i++) {
				if (sleepList.size() == 1) {
					String sleepL = sleepList.get(0);
					sleepLocationText.setText(sleepL);
				} else if (sleepList.size() == 2) {
					String sleepL = sleepList.get(0) + ","
							+ sleepList.get(1);
					sleepLocationText.setText(sleepL);
				} else if (sleepList.size() == 3) {
					String sleepL = sleepList.get(0) + ","
							+ sleepList.get(1) + "," + sleepList.get(2);
					sleepLocationText.setText(sleepL);
				}
			}
		} else {
			sleepLocationText.setText(ProgramHelper
					.getString(R.string.select));
		}

		this.setShareText(object.optString("share"),
				shareText);
		// Draft dates are only displayed here; chooseHost.arrival_date and departure_date keep
		// their current values.
		String dateDeparture = DateFormatter.formatForDisplay(getProfile(), object.optString(
				"departureDate"));
		UiHelper.setTextOrNoSure(durationText, dateDeparture);
		// A location picked during this visit wins over the draft's country and city.
		if (locationData != null) {
			DisplayFormatter.setLocationPairText(
					locationData.getAddressLine(), locationData.getRegion(),
					locationData.getCountryCode(), locationData.getDistrict(),
					locationData.getCity(), locationData.getCountry(),
					locationData.getPostalCode(),
					locationData.getFormattedAddress(), comingToText);
		} else {
			this.setLocationText(object.optString("country"), object.optString("city"),
					comingToText);
		}
		// A missing guest count or "0" shows the select prompt, and an empty arrival date shows
		// not sure.
		this.setTextOrSelect(guestNumText, object.optString("guestCount"));
		setTextOrNoSure(arrivalDateText, DateFormatter.formatForDisplay(getProfile(), object.optString("arrivalDate")));
		setTextOrEmpty(messageEdit, object.optString("message"));
		// The address editor and phone are taken from addressMap and chooseHost; the draft's
		// address and tel entries are not read here.
		if (addressMap != null && !"".equals(addressMap)) {
			DisplayFormatter.setLocationEditor(addressMap,
					chooseHost.address, addressEdit,
					removeAddressIcon);
		} else {
			DisplayFormatter.setLocationEditor(chooseHost.shared_location,
					chooseHost.address, addressEdit, removeAddressIcon);
		}
		this.setEditTextOrEmpty(phoneEdit, chooseHost.phone);
	}

	/**
	 * Reads the views into the string fields and code strings that saveDraft and the submit path
	 * use; does nothing when chooseHost is null.
	 */
	private void collectFormState() {
		if (chooseHost != null) {

			guestCount = guestNumText.getText().toString();
			// The select prompt means no guest count was chosen, so it becomes "".
			if (guestCount.equals(ProgramHelper
					.getString(R.string.select))) {
				guestCount = "";
			}
			// An undecided date, whether null or equal to the not-sure label, is stored as "" so
			// checkDate and the request both see an empty string.
			if (chooseHost.arrival_date == null
					|| "".equals(chooseHost.arrival_date)) {
				chooseHost.arrival_date = "";
			} else if (chooseHost.arrival_date
					.equals(ProgramHelper.getString(R.string.no_sure))) {
				chooseHost.arrival_date = "";
			}
			if (chooseHost.departure_date == null
					|| "".equals(chooseHost.departure_date)) {
				chooseHost.departure_date = "";
			} else if (chooseHost.departure_date
					.equals(ProgramHelper.getString(R.string.no_sure))) {
				chooseHost.departure_date = "";
			}

			address = addressEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			message = messageEdit.getText().toString();

			// A picked location supplies the country from getAddress(), the province from
			// getRegion() and the city from getCountryCode(); otherwise the destination comes from
			// chooseHost.
			if (locationData != null) {
				goingToCountry = locationData.getAddress();
				goingToProvince = locationData.getRegion();
				goingToCity = locationData.getCountryCode();
			} else {
				goingToCountry = chooseHost.going_to_country;
				goingToProvince = chooseHost.going_to_province;
				goingToCity = chooseHost.going_to_city;
			}

			// bedSelected is re-read from bedIcon because the service click handlers change only
			// the icon, not the field.
			if (bedIcon.isSelected()) {
				bedSelected = true;
			} else {
				bedSelected = false;
			}


			// May replace the typed address with the address stored inside the shared location.
			this.resolveAddress(addressMap, address);

			// With the bed selected, every code is built from the current icons and texts, and
			// both dates are checked against today.
			if (bedSelected) {
				// checked=true
				serviceCode = this.buildServiceCode();
				favourateCode = this.buildAllowCode();
				accommodationCode = this.buildShareCode();
				billTypeCode = this.buildSleepCode();

				// today taken here is the date that submitInvite and submitInviteChecked compare
				// against.
				today = DateFormatter.getToday();
				arrivalCheck = DateFormatter.checkDate(today,
						chooseHost.arrival_date);
				departureCheck = DateFormatter.checkDate(today,
						chooseHost.departure_date);
			} else {
				// checked=false
				serviceCode = this.buildServiceCode();
				// Without a bed the allowance, sharing and sleep codes, guest count, address and
				// phone are emptied; the message is kept and the services code is still built.
				favourateCode = "";
				accommodationCode = "";
				billTypeCode = "";
				guestCount = "";
				address = "";
				phone = "";
				today = DateFormatter.getToday();
				arrivalCheck = DateFormatter.checkDate(today,
						chooseHost.arrival_date);
				departureCheck = DateFormatter.checkDate(today,
						chooseHost.departure_date);
			}
		}
	}

	/**
	 * Shows a destination for a country code found in the profile's country list: with a city it
	 * reads "city ( country name )", without one just the country name. "AddProfile", "Add
	 * Profile" and codes with no entry show the select prompt; a null or empty code leaves the
	 * text untouched.
	 */
	public void setLocationText(String countryCode, String cityList,
			TextView textView) {
		if (countryCode != null && countryCode.length() > 0) {
			String text = countryCode.trim();
			if (text.equals("AddProfile") || text.equals("Add Profile")) {
				textView.setText(ProgramHelper
						.getString(R.string.select));
			} else {
				CountryEntry country = getProfile().getCountries()
						.getLanguageItem(countryCode);
				if (country == null || "".equals(country)) {
					textView.setText(ProgramHelper.getString(R.string.select));
				} else if (cityList != null && !"".equals(cityList)) {
					textView.setText(cityList + " ( " + country.getName() + " )");
				} else {
					textView.setText(country.getName());
				}
			}
		}
	}

	/**
	 * Attaches the click handlers once, after the form has been filled.
	 */
	private void bindListeners() {
		backIcon.setOnClickListener(this);
		guestNumLayout.setOnClickListener(this);
		kidIcon.setOnClickListener(this);
		petIcon.setOnClickListener(this);
		smokeIcon.setOnClickListener(this);
		durationText.setOnClickListener(this);
		translateLayout.setOnClickListener(this);
		commitLayout.setOnClickListener(this);
		guestNumText.setOnClickListener(this);
		sleepLocationText.setOnClickListener(this);
		shareText.setOnClickListener(this);
		arrivalDateText.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		removeAddressIcon.setOnClickListener(this);

		phoneEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		addressEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// The message editor gets a MaxLengthTextWatcher built with the value 1000, the editor
		// itself and numText.
		messageEdit.addTextChangedListener(new MaxLengthTextWatcher(1000,
				messageEdit, numText));
		// The destination field and the four service icons get their own listeners rather than
		// going through onClick.
		this.openCountrySearch();
		this.bindServiceClicks();
	}

	/**
	 * Dispatches on view id; ids without a case fall through and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Clears the stored draft and closes the screen.
			UiHelper.clearPreferences(this, "invite");
			finish();
			break;

		case R.id.iv_addr_remove:
			// Removing the shared location makes the address editable again and empties
			// addressMap, so resolveAddress no longer replaces the typed address.
			addressEdit.setText("");
			addressEdit.setEnabled(true);
			addressEdit.setFocusableInTouchMode(true);
			addressMap = "";
			removeAddressIcon.setVisibility(View.GONE);
			break;

		case R.id.iv_addr_location:
			// The location screen is opened only inside the permission callback, after ACCESS_GPS
			// is granted; when hasLocationAccess(true) already reports access, this case goes no
			// further.
			if (!ProgramHelper.getPermissions().hasLocationAccess(true)) {
				ProgramHelper
						.getPermissions()
						.getRequester()
						.request(this, EPermission.ACCESS_GPS,
								new IPermissionListener() {

									@Override
									public void onPermissionResult(EPermission permission,
											boolean granted,
											boolean neverAskAgain) {
										if (permission == EPermission.ACCESS_GPS
												&& granted) {
											// The request carries this class as its target, the
											// signed-in user's avatar, chooseHost and sourceTag,
											// and is started with the current account.
											LocationScreenRequest locationRequest = new LocationScreenRequest();
											locationRequest.setLocation("location");
											locationRequest.setFrom("from_edit_host");
											locationRequest
													.setTargetActivity(ActivityInviteWithAccommodation.class);
											locationRequest
													.setAvatar(SessionManager
															.getInstance()
															.getDetails()
															.getAvatar());
											locationRequest
													.setChooseHost(chooseHost);
											locationRequest.setTag(sourceTag);
											locationRequest
													.navigate(
															getAccount(),
															ActivityInviteWithAccommodation.this);
										}
									}
								});
			}
			break;

		case R.id.ll_translate:
			// Hands the message editor to ChatStarter together with the profile.
			new ChatStarter(this, getProfile(), messageEdit);
			break;

		case R.id.tv_guestnum_withright:
			// The current text becomes the picker's starting value and is what Cancel writes back.
			this.showGuestNumberDialog(
					guestNumText.getText().toString(), guestNumText,
					this);
			break;

		case R.id.iv_invite_allowpet:
			// Each allowance icon flips only its own selected state; buildAllowCode reads these
			// states later.
			if (petIcon.isSelected()) {
				petIcon.setSelected(false);
			} else {
				petIcon.setSelected(true);
			}
			break;

		case R.id.iv_invite_allowkid:
			if (kidIcon.isSelected()) {
				kidIcon.setSelected(false);
			} else {
				kidIcon.setSelected(true);
			}
			break;

		case R.id.iv_invite_allowsmoke:
			if (smokeIcon.isSelected()) {
				smokeIcon.setSelected(false);
			} else {
				smokeIcon.setSelected(true);
			}
			break;

		case R.id.tv_sleeplocation_withright:
			// Sleeping places and sharing are edited in dialogs that write their labels back into
			// the text views.
			this.showSleepDialog();
			break;


		case R.id.tv_share_withright:
			showShareDialog();
			break;


		// Arrival and duration texts both open the same two-date picker, seeded from chooseHost.
		case R.id.tv_arrivaldate_withright:
			if (chooseHost != null) {
				this.openDateRange();
			}
			break;


		case R.id.tv_duration_withright:
			if (chooseHost != null) {
				this.openDateRange();
			}
			break;

		case R.id.ll_commit_invite_with:

			// Logged before validation, so rejected attempts are counted too.
			AnalyticsTracker.logEvent("Invite Guest");

			// Fields are refreshed first. bedSelected, re-read there from bedIcon, picks the
			// validator: submitInvite also demands an address and a phone.
			this.collectFormState();
			if (bedSelected) {
				if (chooseHost != null) {
					this.submitInvite(goingToCountry, goingToCity,
							serviceCode, guestCount, favourateCode,
							billTypeCode, accommodationCode,
							chooseHost.arrival_date,
							chooseHost.departure_date, address, addressMap,
							phone);
				}
			}
			// bedSelected does not change between the two ifs, so exactly one of them runs.
			if (!bedSelected) {
				if (chooseHost != null) {
					this.submitInviteChecked(goingToCountry, goingToCity,
							serviceCode, guestCount, favourateCode,
							billTypeCode, accommodationCode,
							chooseHost.arrival_date,
							chooseHost.departure_date, address, addressMap,
							phone);
				}
			}
			break;

		}
	}

	/**
	 * 从共享位置中取出地址
	 */
	private void resolveAddress(String addressMap, String addr) {
		// A null or empty shared location normalises the field to "" and leaves address as typed.
		if (addressMap == null || "".equals(addressMap)) {
			this.addressMap = "";
		} else {
			// Parses the field this.addressMap; collectFormState passes that same field as the
			// argument. A non-empty address inside it replaces address.
			TPLocationBean locationBean = TPLocationBean
					.fromJsonString(this.addressMap);
			if (locationBean != null) {
				if (locationBean.getAddress() == null
						|| "".equals(locationBean.getAddress())) {
				} else {
					this.address = locationBean.getAddress();
				}
			}
		}
	}

	/**
	 * @param textView
	 * @param getText
	 *            设置一些控件 必选项
	 */
	private void setTextOrSelect(TextView textView, String getText) {
		// "0" counts as missing as well as null and empty.
		if ("".equals(getText) || getText == null || "0".equals(getText)) {
			textView.setText(ProgramHelper.getString(R.string.select));
		} else {
			textView.setText(getText);
		}
	}

	/**
	 * Same rule as setTextOrSelect but with the not-sure label; used for dates.
	 */
	private void setTextOrNoSure(TextView textView, String getText) {
		if ("".equals(getText) || getText == null || "0".equals(getText)) {
			textView.setText(ProgramHelper.getString(R.string.no_sure));
		} else {
			textView.setText(getText);
		}
	}

	private void setTextOrEmpty(TextView textView, String getText) {
		if ("".equals(getText) || getText == null) {
			textView.setText("");
		} else {
			textView.setText(getText);
		}
	}

	private void setEditTextOrEmpty(EditText editText, String getText) {
		if ("".equals(getText) || getText == null) {
			editText.setText("");
		} else {
			editText.setText(getText);
		}
	}

	/**
	 * Opens a two-option dialog for the sharing choice and writes the chosen labels into
	 * shareText, which buildShareCode later turns into codes.
	 */
	private void showShareDialog() {
		final String shareNumText = shareText.getText().toString();
		final ArrayList shareSelectlist = new ArrayList();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = this.getLayoutInflater().inflate(R.layout.invite_dialog_sharing,
				null);
		TextView tv_title_host_offer = (TextView) view
				.findViewById(R.id.tv_title_host_offer);
		final ImageView check1 = (ImageView) view
				.findViewById(R.id.iv_check1_host_offer);
		final ImageView check2 = (ImageView) view
				.findViewById(R.id.iv_check2_host_offer);
		LinearLayout layout2 = (LinearLayout) view
				.findViewById(R.id.ll_num2_host_offer);
		LinearLayout layout3 = (LinearLayout) view
				.findViewById(R.id.ll_num3_host_offer);
		Button btn_travel_cancel = (Button) view
				.findViewById(R.id.btn_travel_cancel);
		Button btn_travel_ok = (Button) view
				.findViewById(R.id.btn_travel_ok);
		builder.setView(view);

		tv_title_host_offer.setText(ProgramHelper
				.getString(R.string.profile_sharing_no) + ":");

		final AlertDialog dialog = builder.create();
		dialog.show();

		// Options start checked when their label already occurs in shareText, found by substring
		// match.
		if (shareNumText.contains(ProgramHelper.getString(R.string.pop_shared))) {
			check1.setSelected(true);
		}
		if (shareNumText.contains(ProgramHelper
				.getString(R.string.private_room_space))) {
			check2.setSelected(true);
		}
		layout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check1.isSelected()) {
					check1.setSelected(false);
				} else {
					check1.setSelected(true);
				}
			}
		});

		layout3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check2.isSelected()) {
					check2.setSelected(false);
				} else {
					check2.setSelected(true);
				}
			}
		});

		btn_travel_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Labels are added shared first, then private, so with both checked the text reads
				// shared label, comma, private label; with neither checked shareText keeps its old
				// text.
				if (check1.isSelected()) {
					shareSelectlist.add(ProgramHelper
							.getString(R.string.pop_shared));
				}
				if (check2.isSelected()) {
					shareSelectlist.add(ProgramHelper
							.getString(R.string.private_room_space));
				}
				if (shareSelectlist != null) {
					for (int i = 0; i < shareSelectlist.size(); i++) {
						if (shareSelectlist.size() == 1) {
							shareText.setText(shareSelectlist.get(0)
									.toString());
						} else if (shareSelectlist.size() == 2) {
							String shareI = shareSelectlist.get(0).toString()
									+ ","
									+ shareSelectlist.get(1).toString();
							shareText.setText(shareI);
						}
					}
				}
				dialog.dismiss();
			}
		});
		btn_travel_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves shareText unchanged.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 选择客人数量
	 * 
	 * @param context
	 */
	private void showGuestNumberDialog(final String oldNum,
			final TextView textView, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.activity_request_no_of_guest,
				null);
		final CustomNumberPicker numberPicker = (CustomNumberPicker) view
				.findViewById(R.id.hourpicker_ActivityRequestpicl);
		// The picker blocks descendant focus so its value cannot be typed in.
		numberPicker.setNumberPickerDividerColor(numberPicker);
		numberPicker.setDescendantFocusability(numberPicker.FOCUS_BLOCK_DESCENDANTS);
		TextView guestNum = (TextView) view.findViewById(R.id.guest_num);
		guestNum.setText(ProgramHelper.getString(R.string.profile_no_of_guest));
		Button btn_travel_cancel = (Button) view
				.findViewById(R.id.btn_travel_cancel);
		Button btn_travel_ok = (Button) view
				.findViewById(R.id.btn_travel_ok);
		builder.setView(view);
		// Guest counts run from 1 to 15.
		numberPicker.setMinValue(defaultValue);
		numberPicker.setMaxValue(15);

		// The current text is parsed unless it is the select prompt or "0", so any other text must
		// be an integer.
		if (!oldNum.equals(ProgramHelper
				.getString(R.string.select))
				&& !oldNum.equals("0")) {
			guestNumber = Integer.parseInt(oldNum);
			numberPicker.setValue(guestNumber);
		} else {
			numberPicker.setValue(defaultValue);
		}

		pickedGuestCount = null;
		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker,
							int oldVal, int newVal) {
						// pickedGuestCount is reset each time the dialog opens, so it holds only
						// this dialog's scrolled value, and OK prefers it over guestNumber.
						pickedGuestCount = String.valueOf(newVal);
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.show();
		btn_travel_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel writes back the exact text the dialog opened with.
				textView.setText(oldNum);
				dialog.dismiss();
			}
		});
		btn_travel_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pickedGuestCount != null && !"".equals(pickedGuestCount)) {
					textView.setText(pickedGuestCount + "");
				} else {
					// Both branches write guestNumber; for example, opening on "3" and pressing OK
					// without scrolling writes "3".
					if (guestNumber == defaultValue) {
						textView.setText(defaultValue + "");
					} else {
						textView.setText(guestNumber + "");
					}
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Three-option dialog for sleeping places; writes the joined labels to sleepLocationText,
	 * where buildSleepCode reads them.
	 */
	private void showSleepDialog() {
		final String sleepLocationString = sleepLocationText.getText().toString();
		final ArrayList sleepSelectlist = new ArrayList();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = this.getLayoutInflater().inflate(R.layout.invite_dialog_ben,
				null);
		Button btn_travel_cancel = (Button) view
				.findViewById(R.id.btn_travel_cancel);
		Button btn_travel_ok = (Button) view
				.findViewById(R.id.btn_travel_ok);
		TextView tv_title_host_offer = (TextView) view
				.findViewById(R.id.tv_title_host_offer);
		final ImageView check1 = (ImageView) view
				.findViewById(R.id.iv_check1_host_offer);
		final ImageView check2 = (ImageView) view
				.findViewById(R.id.iv_check2_host_offer);
		final ImageView check3 = (ImageView) view
				.findViewById(R.id.iv_check3_host_offer);
		LinearLayout layout2 = (LinearLayout) view
				.findViewById(R.id.ll_num2_host_offer);
		LinearLayout layout3 = (LinearLayout) view
				.findViewById(R.id.ll_num3_host_offer);
		LinearLayout layout4 = (LinearLayout) view
				.findViewById(R.id.ll_num4_host_offer);

		tv_title_host_offer.setText(ProgramHelper
				.getString(R.string.pop_bed) + ":");

		// Indexes 0 to 2 pair each check icon with its row. Each row listener captures its own
		// icon, so tapping a row flips only that check.
		final HashMap iconMap = new HashMap();
		final HashMap layoutMap = new HashMap<>();

		iconMap.put(0, check1);
		iconMap.put(1, check2);
		iconMap.put(2, check3);

		layoutMap.put(0, layout2);
		layoutMap.put(1, layout3);
		layoutMap.put(2, layout4);

		for (int i = 0; i < iconMap.size(); i++) {
			currentSleepIndex = i;
			final ImageView icon = (ImageView) iconMap.get(i);
			LinearLayout layout = (LinearLayout) layoutMap.get(i);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (icon.isSelected()) {
						icon.setSelected(false);
					} else {
						icon.setSelected(true);
					}
				}
			});
		}
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();

		// Pre-checks options by substring match on the current sleep text.
		if (sleepLocationString.contains(ProgramHelper
				.getString(R.string.pop_sleep_bed))) {
			check1.setSelected(true);
		}
		if (sleepLocationString.contains(ProgramHelper
				.getString(R.string.pop_sleep_sofa))) {
			check2.setSelected(true);
		}
		if (sleepLocationString.contains(ProgramHelper
				.getString(R.string.pop_sleep_mattress))) {
			check3.setSelected(true);
		}

		btn_travel_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_travel_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked labels are joined in bed, sofa, mattress order, so bed and mattress give
				// the bed label, a comma and the mattress label; nothing checked keeps the old
				// text.
				if (check1.isSelected()) {
					sleepSelectlist.add(ProgramHelper
							.getString(R.string.pop_sleep_bed));
				}
				if (check2.isSelected()) {
					sleepSelectlist.add(ProgramHelper
							.getString(R.string.pop_sleep_sofa));
				}
				if (check3.isSelected()) {
					sleepSelectlist
							.add(ProgramHelper
									.getString(R.string.pop_sleep_mattress));
				}
				if (sleepSelectlist != null) {
					for (int i = 0; i < sleepSelectlist.size(); i++) {
						if (sleepSelectlist.size() == 1) {
							sleepSelection = sleepSelectlist.get(0).toString();
							sleepLocationText.setText(sleepSelection);
						} else if (sleepSelectlist.size() == 2) {
							sleepSelection = sleepSelectlist.get(0).toString()
									+ ","
									+ sleepSelectlist.get(1).toString();
							sleepLocationText.setText(sleepSelection);
						} else if (sleepSelectlist.size() == 3) {
							sleepSelection = sleepSelectlist.get(0).toString()
									+ ","
									+ sleepSelectlist.get(1).toString()
									+ ","
									+ sleepSelectlist.get(2).toString();
							sleepLocationText.setText(sleepSelection);
						}
					}
				}
				// The list is emptied after it has been written out.
				sleepSelectlist.clear();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Gives each of the four service icons a toggle that also keeps the accommodation layouts in
	 * step with the bed icon.
	 */
	private void bindServiceClicks() {
		for (int i = 0; i < serviceIconMap.size(); i++) {
			// i from 0 to 3 yields keys 1, 2, 4 and 8, matching serviceIconMap.
			int key = (int) Math.pow(2, i);
			final View icon = (View) serviceIconMap.get(key);
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (icon.isSelected()) {
						icon.setSelected(false);
					} else {
						icon.setSelected(true);
					}
					// Visibility follows bedIcon after a tap on any service, not only the bed.
					if (!bedIcon.isSelected()) {
						hiddenLayout.setVisibility(View.GONE);
						addressLayout.setVisibility(View.GONE);
						detailLayout.setVisibility(View.GONE);
					} else {
						if (bedIcon.isSelected()) {
							hiddenLayout.setVisibility(View.VISIBLE);
							addressLayout.setVisibility(View.VISIBLE);
							detailLayout.setVisibility(View.VISIBLE);
						}
					}
					// When a tap leaves no service selected, a toast asks for one; the deselection
					// still stands.
					if (!bedIcon.isSelected() && !coffeeIcon.isSelected()
							&& !guideIcon.isSelected()
							&& !consultIcon.isSelected()) {
						Toast.makeText(ActivityInviteWithAccommodation.this,
								ProgramHelper.getString(R.string.checked_service), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	/**
	 * Returns the selected service bits as a comma list in ascending order, for example bed and
	 * guide give "1,4". No selection gives "", which both submit methods reject with the
	 * checked_service toast.
	 */
	private String buildServiceCode() {
		HashMap iconMap = new HashMap();
		ArrayList selectedList = new ArrayList();

		iconMap.put(1, bedIcon);
		iconMap.put(2, coffeeIcon);
		iconMap.put(4, guideIcon);
		iconMap.put(8, consultIcon);

		for (int i = 0; i < iconMap.size(); i++) {
			int key = (int) Math.pow(2, i);
			View icon = (View) iconMap.get(key);
			if (icon.isSelected()) {
				selectedList.add(key);
			}
		}
		String getIds = "";
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.size() == 1) {
				getIds = selectedList.get(0) + "";
			} else if (selectedList.size() == 2) {
				getIds = selectedList.get(0) + "," + selectedList.get(1);
			} else if (selectedList.size() == 3) {
				getIds = selectedList.get(0) + "," + selectedList.get(1) + ","
						+ selectedList.get(2);
			} else if (selectedList.size() == 4) {
				getIds = selectedList.get(0) + "," + selectedList.get(1) + ","
						+ selectedList.get(2) + "," + selectedList.get(3);
			}
		}
		return getIds;
	}

	/**
	 * Every allowance gets an entry, positive when selected and negative when not, so the result
	 * always has three entries: pets on, kids off, smoking on gives "1,-2,4", the format
	 * fillFromChooseHost reads back.
	 */
	private String buildAllowCode() {
		HashMap allowMap = new HashMap();
		allowMap.put(1, petIcon);
		allowMap.put(2, kidIcon);
		allowMap.put(4, smokeIcon);

		ArrayList allowList = new ArrayList();
		String allowString = "";
		for (int i = 0; i < allowMap.size(); i++) {
			int key = (int) Math.pow(2, i);
			View icon = (View) allowMap.get(key);
			if (icon.isSelected()) {
				allowList.add(key);
			} else {
				allowList.add(-key);
			}
		}
		if (allowList.size() == 1) {
			allowString = allowList.get(0) + "";
		} else if (allowList.size() == 2) {
			allowString = allowList.get(0) + "," + allowList.get(1);
		} else if (allowList.size() == 3) {
			allowString = allowList.get(0) + "," + allowList.get(1) + ","
					+ allowList.get(2);

		}
		return allowString;
	}

	/**
	 * Maps the labels shown in sleepLocationText back to codes, bed 1, sofa 2, mattress 4, keeping
	 * text order; the select prompt or any unknown text yields "".
	 */
	private String buildSleepCode() {
		ArrayList getSelectlist = (ArrayList) DisplayFormatter
				.splitCommaList((String) sleepLocationText.getText());

		ArrayList getSelectCodelist = new ArrayList();
		String getIdsCode = "";
		if (getSelectlist != null) {
			for (int i = 0; i < getSelectlist.size(); i++) {
				if (ProgramHelper.getString(R.string.pop_sleep_bed).equals(
						getSelectlist.get(i))) {
					getSelectCodelist.add("1");
				} else if (ProgramHelper.getString(R.string.pop_sleep_sofa)
						.equals(getSelectlist.get(i))) {
					getSelectCodelist.add("2");
				} else if (ProgramHelper.getString(R.string.pop_sleep_mattress)
						.equals(getSelectlist.get(i))) {
					getSelectCodelist.add("4");
				}
			}
		}
		if (getSelectCodelist.size() == 1) {
			getIdsCode = getSelectCodelist.get(0) + "";
		} else if (getSelectCodelist.size() == 2) {
			getIdsCode = getSelectCodelist.get(0) + ","
					+ getSelectCodelist.get(1);
		} else if (getSelectCodelist.size() == 3) {
			getIdsCode = getSelectCodelist.get(0) + ","
					+ getSelectCodelist.get(1) + ","
					+ getSelectCodelist.get(2);
		}
		return getIdsCode;
	}

	/**
	 * Maps the labels in shareText back to codes: the shared label gives "2" and the private-room
	 * label "1", so both in the dialog's order give "2,1"; the select prompt gives "".
	 */
	private String buildShareCode() {
		ArrayList getShareSelectlist = (ArrayList) DisplayFormatter
				.splitCommaList((String) shareText.getText());
		ArrayList getShareSelectcodelist = new ArrayList();
		String getIdsShareCode = "";
		if (getShareSelectlist != null) {
			for (int i = 0; i < getShareSelectlist.size(); i++) {
				if (ProgramHelper.getString(R.string.pop_shared).equals(
						getShareSelectlist.get(i))) {
					getShareSelectcodelist.add("2");
				} else if (ProgramHelper
						.getString(R.string.private_room_space).equals(
								getShareSelectlist.get(i))) {
					getShareSelectcodelist.add("1");
				}
			}
		}
		if (getShareSelectcodelist.size() == 1) {
			getIdsShareCode = getShareSelectcodelist.get(0) + "";
		} else if (getShareSelectcodelist.size() == 2) {
			getIdsShareCode = getShareSelectcodelist.get(0) + ","
					+ getShareSelectcodelist.get(1);
		}
		return getIdsShareCode;
	}

	/**
	 * Shows the sharing choice for a code string. Null or empty shows the select prompt, a single
	 * recognised code shows one label, and any two codes show both labels in a fixed order, shared
	 * first.
	 */
	private void setShareText(String shareCode, TextView shareText) {
		if (shareCode == null || "".equals(shareCode)) {
			shareText.setText(ProgramHelper
					.getString(R.string.select));
		} else {
			ArrayList shareList = (ArrayList) DisplayFormatter
					.splitCommaList(shareCode);
			if (shareList != null) {
				if (shareList.size() > 0) {
					if (shareList.size() == 1) {
						if ("1".equals(shareList.get(0))) {
							shareText
									.setText(ProgramHelper
											.getString(R.string.pop_shared));
						} else if ("2".equals(shareList.get(0))) {
							shareText
									.setText(ProgramHelper
											.getString(R.string.private_room_space));
						}
					} else if (shareList.size() == 2) {
						shareText
								.setText(ProgramHelper
										.getString(R.string.pop_shared)
										+ ","
										+ ProgramHelper
												.getString(R.string.private_room_space));
					}
				}
			}
		}
	}

	/**
	 * Shows CalendarDialog seeded with selectedDates; on selection the returned list replaces
	 * selectedDates and applyDates updates both the views and chooseHost.
	 */
	private void openDatePicker() {
		CalendarDialog mCalendarDialog = new CalendarDialog(this, R.style.MyDialogTheme, selectedDates);
		mCalendarDialog.show();
		mCalendarDialog.setDateListener(new CalendarDialog.DateSelectListener() {

			@Override
			public void onDateSelected(ArrayList<String> dates) {
				selectedDates = dates;
				applyDates(dates);
			}
		});
	}

	/**
	 * A one-entry list sets only the arrival and shows departure as not sure; a two-entry list
	 * sets both. Empty entries show not sure and leave the matching chooseHost date as it was; a
	 * null or empty list shows both as not sure, and longer lists change nothing.
	 */
	private void applyDates(ArrayList<String> dates) {
		if (dates != null && dates.size() > 0) {
			if (dates.size() == defaultValue) {
				if (dates.get(0) != null && !"".equals(dates.get(0))) {
					chooseHost.arrival_date = dates.get(0);
					arrivalDateText.setText(DateFormatter.formatForDisplay(getProfile(), chooseHost.arrival_date));
				} else {
					arrivalDateText.setText(ProgramHelper.getString(R.string.no_sure));
                }
				durationText.setText(ProgramHelper.getString(R.string.no_sure));
			} else if (dates.size() == 2) {
				if (dates.get(0) != null && !"".equals(dates.get(0))) {
                    chooseHost.arrival_date = dates.get(0);
					arrivalDateText.setText(DateFormatter.formatForDisplay(getProfile(), chooseHost.arrival_date));
				} else {
					arrivalDateText.setText(ProgramHelper.getString(R.string.no_sure));
                }
				if (dates.get(1) != null && !"".equals(dates.get(1))) {
					chooseHost.departure_date = dates.get(1);
					durationText.setText(DateFormatter.formatForDisplay(getProfile(), chooseHost.departure_date));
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
	 * Tapping the destination opens ActivitySearch for a result, with a slide-up transition.
	 */
	private void openCountrySearch() {
		comingToText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySearch.startForResult(
						ActivityInviteWithAccommodation.this, className,
						initialIndex);
				overridePendingTransition(R.anim.activity_open_up, 0);
			}
		});
	}

	/**
	 * 发送邀请
	 */
	private void sendInviteFromTravel() {
		// Used when only travel_id is set. The signature is built for the action name, and the
		// request sends HostId from the hostId field, TravelUserId from chooseHost, the signed-in
		// user as HostUserId and an empty going_to_county.
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"HosterSendInviteToTraveler");
		// A RequestParams holding BundleID and, when one exists, the session id is handed to
		// addCommonHeaders; the request itself is assembled by the chain below.
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null &&
				!"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager
				.url(AppUtils.getApiBaseUrl())
				.tag(this).params("BundleID", My.Application.getBundleId(), new boolean[0])
				.params("signature", signature, new boolean[0])
				.params("action", "HosterSendInviteToTraveler", new boolean[0])
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
				.params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
				.params("Tag", "Android", new boolean[0])
				.cacheMode(RequestMode.NO_CACHE)
				.params("TravelId", chooseHost.travel_id, new boolean[0])
				.params("HostId", hostId, new boolean[0])
				.params("message", message, new boolean[0])
				.params("guest_count", guestCount, new boolean[0])
				.params("arrival_date", chooseHost.arrival_date, new boolean[0])
				.params("departure_date", chooseHost.departure_date, new boolean[0])
				.params("service", serviceCode, new boolean[0])
				.params("favourate", favourateCode, new boolean[0])
				.params("accommodation", accommodationCode, new boolean[0])
				.params("bill_type", billTypeCode, new boolean[0])
				.params("going_to_country", goingToCountry, new boolean[0])
				.params("going_to_province", goingToProvince, new boolean[0])
				.params("going_to_city", goingToCity, new boolean[0])
				.params("going_to_county", "", new boolean[0])
				.params("TravelUserId", chooseHost.travel_user_id, new boolean[0])
				.params("HostUserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
				.params("address", address, new boolean[0])
				.params("shared_location", addressMap, new boolean[0])
				.params("phone", phone, new boolean[0])
				.execute(new JsonCallback<InfoListBeen>(InfoListBeen.class) {


			@Override
			public void onResponse(boolean success, InfoListBeen infoListBeen, Request request, Response response) {
				// Only the first list element's bill_status is read. "0" clears the draft and
				// shows the success dialog; "1", "2" and "3" show their own toasts; any other
				// non-empty value shows nothing; an empty or null status shows invite_failed.
				if (response != null && infoListBeen != null) {
					if (infoListBeen.list != null) {
						infoList = infoListBeen.list;
						String bill_status = infoList.get(0).bill_status;
						if (!"".equals(bill_status) && bill_status != null) {
							if ("0".equals(bill_status)) {
								UiHelper.clearPreferences(ActivityInviteWithAccommodation.this,
										"invite");
								showSuccessDialog();
							} else if ("1".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.request_already_send),
										Toast.LENGTH_SHORT).show();
							} else if ("2".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.you_send_invite),
										Toast.LENGTH_SHORT).show();
							} else if ("3".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.not_invite_yourself),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									ProgramHelper
											.getString(R.string.invite_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		});
	}

	/**
	 * Used when only host_id is set: sends chooseHost.host_id as HostId, travelUserId from the
	 * intent or draft as TravelUserId, chooseHost.host_user_id as HostUserId and an empty AreaId,
	 * and handles the response like sendInviteFromTravel.
	 */
	private void sendInviteFromHost() {
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"HosterSendInviteToTraveler");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null &&
				!"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager
				.url(AppUtils.getApiBaseUrl())
				.tag(this).params("BundleID", My.Application.getBundleId(), new boolean[0])
				.params("signature", signature, new boolean[0])
				.params("action", "HosterSendInviteToTraveler", new boolean[0])
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
				.params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
				.params("Tag", "Android", new boolean[0])
				.cacheMode(RequestMode.NO_CACHE)
				.params("TravelId", chooseHost.travel_id, new boolean[0])
				.params("HostId", chooseHost.host_id, new boolean[0])
				.params("message", message, new boolean[0])
				.params("guest_count", guestCount, new boolean[0])
				.params("arrival_date", chooseHost.arrival_date, new boolean[0])
				.params("departure_date", chooseHost.departure_date, new boolean[0])
				.params("service", serviceCode, new boolean[0])
				.params("favourate", favourateCode, new boolean[0])
				.params("accommodation", accommodationCode, new boolean[0])
				.params("bill_type", billTypeCode, new boolean[0])
				.params("going_to_country", goingToCountry, new boolean[0])
				.params("going_to_province", goingToProvince, new boolean[0])
				.params("going_to_city", goingToCity, new boolean[0])
				.params("TravelUserId", travelUserId, new boolean[0])
				.params("HostUserId", chooseHost.host_user_id, new boolean[0])
				.params("address", address, new boolean[0])
				.params("shared_location", addressMap, new boolean[0])
				.params("phone", phone, new boolean[0])
				.params("AreaId", "", new boolean[0])
				.execute(new JsonCallback<InfoListBeen>(InfoListBeen.class) {
			@Override
			public void onResponse(boolean success, InfoListBeen infoListBeen, Request request, Response response) {
				if (response != null && infoListBeen != null) {
					if (infoListBeen.list != null) {
						infoList = infoListBeen.list;
						String bill_status = infoList.get(0).bill_status;
						if (!"".equals(bill_status) && bill_status != null) {
							if ("0".equals(bill_status)) {
								UiHelper
										.clearPreferences(
												ActivityInviteWithAccommodation.this,
												"invite");
								showSuccessDialog();
							} else if ("1".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.request_already_send),
										Toast.LENGTH_SHORT).show();
							} else if ("2".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.you_send_invite),
										Toast.LENGTH_SHORT).show();
							} else if ("3".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.not_invite_yourself),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									ProgramHelper
											.getString(R.string.invite_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		});
	}

	/**
	 * Used when both ids are "0": sends empty TravelId and HostId, with both user ids taken from
	 * chooseHost as restored by onResume from pendingUserIds, plus an empty AreaId.
	 */
	private void sendInviteWithoutIds() {
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"HosterSendInviteToTraveler");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null &&
				!"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager
				.url(AppUtils.getApiBaseUrl())
				.tag(this).params("BundleID", My.Application.getBundleId(), new boolean[0])
				.params("signature", signature, new boolean[0])
				.params("action", "HosterSendInviteToTraveler", new boolean[0])
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
				.params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
				.params("Tag", "Android", new boolean[0])
				.cacheMode(RequestMode.NO_CACHE)
				.params("TravelId", "", new boolean[0])
				.params("HostId", "", new boolean[0])
				.params("message", message, new boolean[0])
				.params("guest_count", guestCount, new boolean[0])
				.params("arrival_date", chooseHost.arrival_date, new boolean[0])
				.params("departure_date", chooseHost.departure_date, new boolean[0])
				.params("service", serviceCode, new boolean[0])
				.params("favourate", favourateCode, new boolean[0])
				.params("accommodation", accommodationCode, new boolean[0])
				.params("bill_type", billTypeCode, new boolean[0])
				.params("going_to_country", goingToCountry, new boolean[0])
				.params("going_to_province", goingToProvince, new boolean[0])
				.params("going_to_city", goingToCity, new boolean[0])
				.params("TravelUserId", chooseHost.travel_user_id, new boolean[0])
				.params("HostUserId", chooseHost.host_user_id, new boolean[0])
				.params("address", address, new boolean[0])
				.params("shared_location", addressMap, new boolean[0])
				.params("phone", phone, new boolean[0])
				.params("AreaId", "", new boolean[0])
				.execute(new JsonCallback<InfoListBeen>(InfoListBeen.class) {
			@Override
			public void onResponse(boolean success, InfoListBeen infoListBeen, Request request, Response response) {
				if (response != null && infoListBeen != null) {
					if (infoListBeen.list != null) {
						infoList = infoListBeen.list;
						String bill_status = infoList.get(0).bill_status;
						if (!"".equals(bill_status) && bill_status != null) {
							if ("0".equals(bill_status)) {
								UiHelper.clearPreferences(ActivityInviteWithAccommodation.this,
										"invite");
								// On success the parked user ids are also cleared, so a later
								// instance of this screen does not restore them.
								pendingUserIds.clear();
								showSuccessDialog();
							} else if ("1".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.request_already_send),
										Toast.LENGTH_SHORT).show();
							} else if ("2".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.you_send_invite),
										Toast.LENGTH_SHORT).show();
							} else if ("3".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.not_invite_yourself),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									ProgramHelper
											.getString(R.string.invite_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		});
	}

	/**
	 * Used when both ids are set: sends both ids and both user ids from chooseHost. The submit
	 * methods may already have blanked the ids when the destination country changed, in which case
	 * TravelId and HostId go out empty.
	 */
	private void sendInviteWithIds() {
		String signature = DisplayFormatter.buildSignature(getProfile(),
				"HosterSendInviteToTraveler");
		RequestParams params = new RequestParams();
		params.put("BundleID", My.Application.getBundleId());
		if (AppUtils.getSessionId(this) != null &&
				!"".equals(AppUtils.getSessionId(this))) {
			params.put("session", AppUtils.getSessionId(this));
		}
		HttpClientManager.getInstance().addCommonHeaders(params);
		HttpClientManager
				.url(AppUtils.getApiBaseUrl())
				.tag(this).params("BundleID", My.Application.getBundleId(), new boolean[0])
				.params("signature", signature, new boolean[0])
				.params("action", "HosterSendInviteToTraveler", new boolean[0])
				.params("AuthToken", DisplayFormatter.getAccountName(getProfile()), new boolean[0])
				.params("UserId", DisplayFormatter.getUserId(getProfile()), new boolean[0])
				.params("Tag", "Android", new boolean[0])
				.cacheMode(RequestMode.NO_CACHE)
				.params("TravelId", chooseHost.travel_id, new boolean[0])
				.params("HostId", chooseHost.host_id, new boolean[0])
				.params("message", message, new boolean[0])
				.params("guest_count", guestCount, new boolean[0])
				.params("arrival_date", chooseHost.arrival_date, new boolean[0])
				.params("departure_date", chooseHost.departure_date, new boolean[0])
				.params("service", serviceCode, new boolean[0])
				.params("favourate", favourateCode, new boolean[0])
				.params("accommodation", accommodationCode, new boolean[0])
				.params("bill_type", billTypeCode, new boolean[0])
				.params("going_to_country", goingToCountry, new boolean[0])
				.params("going_to_province", goingToProvince, new boolean[0])
				.params("going_to_city", goingToCity, new boolean[0])
				.params("TravelUserId", chooseHost.travel_user_id, new boolean[0])
				.params("HostUserId", chooseHost.host_user_id, new boolean[0])
				.params("address", address, new boolean[0])
				.params("shared_location", addressMap, new boolean[0])
				.params("phone", phone, new boolean[0])
				.execute(new JsonCallback<InfoListBeen>(InfoListBeen.class) {
			@Override
			public void onResponse(boolean success, InfoListBeen infoListBeen, Request request, Response response) {
				if (response != null && infoListBeen != null) {
					if (infoListBeen.list != null) {
						infoList = infoListBeen.list;
						String bill_status = infoList.get(0).bill_status;
						if (!"".equals(bill_status) && bill_status != null) {
							if ("0".equals(bill_status)) {
								UiHelper
										.clearPreferences(
												ActivityInviteWithAccommodation.this,
												"invite");
								showSuccessDialog();
							} else if ("1".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.request_already_send),
										Toast.LENGTH_SHORT).show();
							} else if ("2".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.you_send_invite),
										Toast.LENGTH_SHORT).show();
							} else if ("3".equals(bill_status)) {
								Toast.makeText(getApplicationContext(),
										ProgramHelper
												.getString(R.string.not_invite_yourself),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									ProgramHelper
											.getString(R.string.invite_failed),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}

	/**
	 * Seeds selectedDates with exactly two entries from chooseHost, "" for a missing or not-sure
	 * date, then opens the picker.
	 */
	private void openDateRange() {
		String arrivalDate = chooseHost.arrival_date;
		String departureDate = chooseHost.departure_date;
		selectedDates.clear();
		if (arrivalDate == null || "".equals(arrivalDate)
				|| ProgramHelper.getString(R.string.no_sure).equals(arrivalDate)) {
			selectedDates.add("");
		} else {
			selectedDates.add(arrivalDate);
        }
        if (departureDate == null || "".equals(departureDate)
				|| ProgramHelper.getString(R.string.no_sure).equals(departureDate)) {
			selectedDates.add("");
		} else {
			selectedDates.add(departureDate);
        }
        openDatePicker();
    }

    /**
     * Shows a success dialog that outside taps cannot dismiss.
     */
    public void showSuccessDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_send_successfully, null);
        builder.setView(view);

        TextView title = (TextView) view.findViewById(android.support.design.R.id.title);
        TextView okBtn = (TextView) view.findViewById(R.id.ok);
        TextView viewRequestBtn = (TextView) view.findViewById(R.id.request);

        title.setText(ProgramHelper.getString(R.string.invite_success));
        viewRequestBtn.setText(ProgramHelper.getString(R.string.view_invite));
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK closes the dialog and this screen.
                dialog.dismiss();
                finish();
            }
        });
        viewRequestBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ActivityManage on its TRAVEL tab and then ActivityManageHost, which is
                // started second; this screen is not finished here.
                Intent in=new Intent();
                in.setClass(ActivityInviteWithAccommodation.this, ActivityManage.class);
                in.putExtra("tab", "TRAVEL");
                startActivity(in);
                Intent intent2=new Intent();
                intent2.setClass(ActivityInviteWithAccommodation.this, ActivityManageHost.class);
                startActivity(intent2);
                dialog.dismiss();
            }
        });
    }

    /**
     * Validates an invitation that includes a bed and, when it passes, picks the request builder
     * from chooseHost's ids; the builders read the fields, not these arguments.
     */
    public void submitInvite(String country, String cityList, String serviceList,
                             String guest, String allowed, String bill, String share, String arrival, String departure, String myAddress, String myAddressMap, String myPhoneNumber) {

        // Country, services, both dates, address and phone must be non-empty, and checkDate must
        // return 3 for both dates against today.
        if (country == null || "".equals(country) || serviceList == null
                || "".equals(serviceList) || arrival == null
                || "".equals(arrival) || departure == null
                || "".equals(departure) || myAddress == null
                || "".equals(myAddress) || myPhoneNumber == null
                || "".equals(myPhoneNumber)
                || DateFormatter.checkDate(today, arrival) != 3
                || DateFormatter.checkDate(today, departure) != 3) {
            // The first matching reason decides the toast. The date toasts use arrivalCheck and
            // departureCheck from collectFormState, and travel_invite is shown when none of the
            // listed reasons match.
            if (country == null || "".equals(country)) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.please_select_country),
                        Toast.LENGTH_SHORT).show();
            } else if (serviceList == null || "".equals(serviceList)) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.checked_service),
                        Toast.LENGTH_SHORT).show();
            } else if (arrivalCheck == 1) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.not_null__arrival_date),
                        Toast.LENGTH_SHORT).show();
            } else if (departureCheck == 1) {
                Toast.makeText(
                        this,
                        ProgramHelper
                                .getString(R.string.input_please_departure),
                        Toast.LENGTH_LONG).show();
            } else if (myAddress == null || "".equals(myAddress)) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.input_address),
                        Toast.LENGTH_SHORT).show();
            } else if (myPhoneNumber == null || "".equals(myPhoneNumber)) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.input_tel),
                        Toast.LENGTH_SHORT).show();
            } else if (arrivalCheck == 2) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.input_sure_data),
                        Toast.LENGTH_SHORT).show();
            } else if (departureCheck == 2) {
                Toast.makeText(
                        this,
                        ProgramHelper
                                .getString(R.string.input_departime_time),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.travel_invite),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Routing by example: host "12" with travel "" goes to sendInviteFromHost; host ""
            // with travel "7" goes to sendInviteFromTravel; both "0" goes to sendInviteWithoutIds;
            // both set and not "0" goes to sendInviteWithIds.
            if (chooseHost.host_id != null && !"".equals(chooseHost.host_id)
                    || chooseHost.travel_id == null
                    || "".equals(chooseHost.travel_id)) {
                if (chooseHost.travel_id != null
                        && !"".equals(chooseHost.travel_id)
                        || chooseHost.host_id == null
                        || "".equals(chooseHost.host_id)) {
                    // The else branch of this test is the case where both ids are "0".
                    if ("0" != chooseHost.host_id
                            && !"0".equals(chooseHost.host_id)
                            || chooseHost.travel_id != "0"
                            && !"0".equals(chooseHost.travel_id)) {
                        if (chooseHost.host_id != null
                                && !"".equals(chooseHost.host_id)
                                && chooseHost.travel_id != null
                                && !"".equals(chooseHost.travel_id)) {
                            // When the destination country differs from the invitation's, both ids
                            // are blanked before sending. goingToCountry is non-empty here because
                            // validation already checked country.
                            if (!goingToCountry.equals(chooseHost.going_to_country)) {
                                chooseHost.travel_id = "";
                                chooseHost.host_id = "";
                            }
                            sendInviteWithIds();
                        }
                    } else {
                        sendInviteWithoutIds();
                    }
                } else {
                    // Only host_id is set here; a changed country blanks both ids before sending.
                    if (!goingToCountry.equals(chooseHost.going_to_country)) {
                        chooseHost.travel_id = "";
                        chooseHost.host_id = "";
                    }
                    sendInviteFromHost();
                }
            } else {
                // Only travel_id is set here; a changed country blanks travel_id before sending.
                if (!goingToCountry.equals(chooseHost.going_to_country)) {
                    chooseHost.travel_id = "";
                    hostIdCopy = "";
                }
                sendInviteFromTravel();
            }
        }
    }

    /**
     * Same routing as submitInvite but for invitations without a bed: address and phone are not
     * required, since collectFormState has emptied them.
     */
    public void submitInviteChecked(String country, String cityList, String serviceList,
                                     String guest, String allowed, String bill, String share, String arrival, String departure,String myAddress, String myAddressMap, String myPhoneNumber) {
        // Country, services and both dates must be non-empty, and checkDate must return 3 for both
        // dates.
        if (country == null || "".equals(country) || serviceList == null
                || "".equals(serviceList) || arrival == null
                || "".equals(arrival) || departure == null
                || "".equals(departure)
                || DateFormatter.checkDate(today, arrival) != 3
                || DateFormatter.checkDate(today, departure) != 3) {
            // Toasts follow submitInvite's order without the address and phone cases.
            if (country == null || "".equals(country)) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.please_select_country),
                        Toast.LENGTH_SHORT).show();
            } else if (serviceList == null || "".equals(serviceList)) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.checked_service),
                        Toast.LENGTH_SHORT).show();
            } else if (arrivalCheck == 1) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.not_null__arrival_date),
                        Toast.LENGTH_SHORT).show();
            } else if (departureCheck == 1) {
                Toast.makeText(
                        this,
                        ProgramHelper
                                .getString(R.string.input_please_departure),
                        Toast.LENGTH_LONG).show();
            } else if (arrivalCheck == 2) {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.input_sure_data),
                        Toast.LENGTH_SHORT).show();
            } else if (departureCheck == 2) {
                Toast.makeText(
                        this,
                        ProgramHelper
                                .getString(R.string.input_departime_time),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this,
                        ProgramHelper.getString(R.string.travel_invite),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Routes to the same four builders by the same id tests as submitInvite, including
            // blanking ids when the destination country changed.
            if (chooseHost.host_id != null && !"".equals(chooseHost.host_id)
                    || chooseHost.travel_id == null
                    || "".equals(chooseHost.travel_id)) {
                if (chooseHost.travel_id != null
                        && !"".equals(chooseHost.travel_id)
                        || chooseHost.host_id == null
                        || "".equals(chooseHost.host_id)) {
                    if ("0" != chooseHost.host_id
                            && !"0".equals(chooseHost.host_id)
                            || chooseHost.travel_id != "0"
                            && !"0".equals(chooseHost.travel_id)) {
                        if (chooseHost.host_id != null
                                && !"".equals(chooseHost.host_id)
                                && chooseHost.travel_id != null
                                && !"".equals(chooseHost.travel_id)) {
                            if (!goingToCountry.equals(chooseHost.going_to_country)) {
                                chooseHost.travel_id = "";
                                chooseHost.host_id = "";
                            }
                            sendInviteWithIds();
                        }
                    } else {
                        sendInviteWithoutIds();
                    }
                } else {
                    if (!goingToCountry.equals(chooseHost.going_to_country)) {
                        chooseHost.travel_id = "";
                        chooseHost.host_id = "";
                    }
                    sendInviteFromHost();
                }
            } else {
                if (!goingToCountry.equals(chooseHost.going_to_country)) {
                    chooseHost.travel_id = "";
                    hostIdCopy = "";
                }
                sendInviteFromTravel();
            }
        }
    }

}
