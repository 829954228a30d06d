/*
 * Represents one travel order as string properties, plus a list of bill operations, read from a
 * single JSON object handed to ProfileBase. The keys fall into groups: the order itself (ids,
 * destination, dates, guest count, flag), a review from each side, the hoster's and the traveler's
 * profile details, and billing. The JSON constructor wraps each static key into a per-instance
 * property, and the getters return those properties without conversion. fromJson is the way in and
 * never returns null: empty text, malformed JSON or a constructor failure each yield an order
 * built over an empty JSONObject.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.BillOperationListField;
import com.zenvitor.android.entities.profile.item.BillOperationListProperty;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TravelOrder extends ProfileBase{
	/**
	 * These static keys are created once when the class loads and shared by every instance; each
	 * passes its JSON key name to strP, or to billP for the bill list.
	 */
	private final static StringField KEY_ID = strP("id");
	/**
	 * id, travel_id and host_id are separate entries; getOrderId reads id and getHostId reads
	 * host_id.
	 */
	private final static StringField KEY_TRAVEL_ID = strP("travel_id");
	private final static StringField KEY_HOST_ID = strP("host_id");
	private final static StringField KEY_GUEST_COUNT = strP("guest_count");	
	private final static StringField KEY_FLAG = strP("flag");
	private final static StringField KEY_GOING_TO_COUNTRY = strP("going_to_country");	
	private final static StringField KEY_GOING_TO_PROVINCE = strP("going_to_province");
	private final static StringField KEY_GOING_TO_CITY = strP("going_to_city");
	private final static StringField KEY_ARRIVAL_DATE = strP("arrival_date");
	private final static StringField KEY_DEPARTURE_DATE = strP("departure_date");
	/**
	 * Each side has a review entry made of three strings: the text, a time and a read marker.
	 */
	private final static StringField KEY_HOST_REVIEW = strP("host_review");
	private final static StringField KEY_HOST_REVIEW_TIME = strP("host_review_time");
	private final static StringField KEY_HOST_REVIEW_READ = strP("host_review_read");
	private final static StringField KEY_TRAVEL_REVIEW = strP("travel_review");
	private final static StringField KEY_TRAVEL_REVIEW_TIME = strP("travel_review_time");
	private final static StringField KEY_TRAVEL_REVIEW_READ = strP("travel_review_read");
	/**
	 * Apart from hoster_address and hoster_phone, every hoster_ key has a traveler_ counterpart
	 * with the same suffix.
	 */
	private final static StringField KEY_HOSTER_ADDRESS = strP("hoster_address");
	private final static StringField KEY_HOSTER_PHONE = strP("hoster_phone");
	private final static StringField KEY_HOSTER_COUNTRY = strP("hoster_country");
	private final static StringField KEY_HOSTER_CITY = strP("hoster_city");
	private final static StringField KEY_HOSTER_USER_LOCATION = strP("hoster_user_location");
	private final static StringField KEY_HOSTER_USER_COUNTRY = strP("hoster_user_country");
	private final static StringField KEY_HOSTER_BIRTHDAY = strP("hoster_birthday");
	private final static StringField KEY_HOSTER_AUTH_FLAG = strP("hoster_auth_flag");
	private final static StringField KEY_HOSTER_LAST_ONLINE = strP("hoster_last_online");
	private final static StringField KEY_HOSTER_GENDER = strP("hoster_gender");
	private final static StringField KEY_HOSTER_FIRST_NAME = strP("hoster_first_name");
	private final static StringField KEY_HOSTER_LAST_NAME = strP("hoster_last_name");
	/**
	 * The avatar key text reads avartar, and strP receives exactly that text.
	 */
	private final static StringField KEY_HOSTER_AVATAR_URL = strP("hoster_avartar_url");
	private final static StringField KEY_HOSTER_USER_ID = strP("hoster_user_id");
	private final static StringField KEY_HOSTER_USER_SHOW_HIDE = strP("hoster_user_show_hide");
	private final static StringField KEY_HOSTER_SHOW_HIDE = strP("hoster_show_hide");
	private final static StringField KEY_HOSTER_USER_RESTRICTIONS = strP("hoster_user_restrictions");
	private final static StringField KEY_HOSTER_USER_SUSP = strP("hoster_user_susp");
	private final static StringField KEY_HOSTER_USER_SUSPSRV = strP("hoster_user_suspsrv");
	private final static StringField KEY_HOSTER_USER_PROFILETYPE = strP("hoster_user_profiletype");
	private final static StringField KEY_TRAVELER_COUNTRY = strP("traveler_country");
	private final static StringField KEY_TRAVELER_CITY = strP("traveler_city");
	private final static StringField KEY_TRAVELER_USER_LOCATION = strP("traveler_user_location");
	private final static StringField KEY_TRAVELER_USER_COUNTRY = strP("traveler_user_country");
	private final static StringField KEY_TRAVELER_BIRTHDAY = strP("traveler_birthday");
	private final static StringField KEY_TRAVELER_GENDER = strP("traveler_gender");
	private final static StringField KEY_TRAVELER_LAST_ONLINE = strP("traveler_last_online");
	private final static StringField KEY_TRAVELER_AUTH_FLAG = strP("traveler_auth_flag");
	private final static StringField KEY_TRAVELER_FIRST_NAME = strP("traveler_first_name");
	private final static StringField KEY_TRAVELER_LAST_NAME = strP("traveler_last_name");
	private final static StringField KEY_TRAVELER_AVATAR_URL = strP("traveler_avartar_url");
	private final static StringField KEY_TRAVELER_USER_ID = strP("traveler_user_id");
	private final static StringField KEY_TRAVELER_USER_PROFILETYPE = strP("traveler_user_profiletype");
	private final static StringField KEY_TRAVELER_USER_SUSPSRV = strP("traveler_user_suspsrv");
	private final static StringField KEY_TRAVELER_USER_SUSP = strP("traveler_user_susp");
	private final static StringField KEY_TRAVELER_USER_RESTRICTIONS = strP("traveler_user_restrictions");
	private final static StringField KEY_TRAVELER_USER_SHOW_HIDE = strP("traveler_user_show_hide");
	private final static StringField KEY_TRAVELER_SHOW_HIDE = strP("traveler_show_hide");
	/**
	 * bill_status and is_review are plain strings, like every key except bill_op.
	 */
	private final static StringField KEY_BILL_STATUS = strP("bill_status");
	private final static StringField KEY_IS_REVIEW = strP("is_review");
	/**
	 * The default is Collections.<BillOperation>emptyList(), the shared immutable empty list; the
	 * explicit type argument fixes its element type to BillOperation.
	 */
	private final static BillOperationListField KEY_BILL_OP = billP("bill_op", Collections.<BillOperation>emptyList());
	private final static StringField KEY_BILL_SERVICES = strP("bill_services");
	private final static StringField KEY_TRAVELER_USER_IS_VIP = strP("traveler_user_is_vip");
	private final static StringField KEY_HOSTER_USER_IS_VIP = strP("hoster_user_is_vip");

	
	/**
	 * Each property is assigned once, in the JSON constructor, from the key with the matching
	 * name, except showHideProp, which holds traveler_show_hide.
	 */
	private StringProperty idProp;
	private StringProperty travelIdProp;
	private StringProperty hostIdProp;
	private StringProperty guestCountProp;	
	private StringProperty departureDateProp;
	private StringProperty arrivalDateProp;	
	private StringProperty flagProp;
	private StringProperty goingToCountryProp;	
	private StringProperty goingToProvinceProp;
	private StringProperty goingToCityProp;
	private StringProperty hostReviewProp;
	private StringProperty hostReviewTimeProp;
	private StringProperty hostReviewReadProp;
	private StringProperty travelReviewProp;
	private StringProperty travelReviewTimeProp;
	private StringProperty travelReviewReadProp;	
	private StringProperty hosterAddressProp;
	private StringProperty hosterPhoneProp;
	private StringProperty hosterCountryProp;
	private StringProperty hosterCityProp;	
	private StringProperty hosterUserLocationProp;
	private StringProperty hosterUserCountryProp;
	private StringProperty hosterBirthdayProp;
	private StringProperty hosterGenderProp;
	private StringProperty hosterAuthFlagProp;
	private StringProperty hosterLastOnlineProp;
	private StringProperty hosterFirstNameProp;
	private StringProperty hosterLastNameProp;
	private StringProperty hosterAvatarUrlProp;
	private StringProperty hosterUserIdProp;
	private StringProperty hosterShowHideProp;
	private StringProperty hosterUserShowHideProp;
	private StringProperty hosterUserRestrictionsProp;
	private StringProperty hosterUserSuspProp;
	private StringProperty hosterUserSuspSrvProp;
	private StringProperty hosterUserProfileTypeProp;
	private StringProperty travelerCountryProp;
	private StringProperty travelerCityProp;	
	private StringProperty travelerUserLocationProp;
	private StringProperty travelerUserCountryProp;
	private StringProperty travelerBirthdayProp;
	private StringProperty travelerGenderProp;
	private StringProperty travelerAuthFlagProp;
	private StringProperty travelerLastOnlineProp;
	private StringProperty travelerFirstNameProp;
	private StringProperty travelerLastNameProp;
	private StringProperty travelerAvatarUrlProp;
	private StringProperty travelerUserIdProp;
	/**
	 * Despite its unprefixed name, this holds the traveler_show_hide key, the counterpart of
	 * hosterShowHideProp.
	 */
	private StringProperty showHideProp;
	private StringProperty travelerUserShowHideProp;
	private StringProperty travelerUserRestrictionsProp;
	private StringProperty travelerUserSuspProp;
	private StringProperty travelerUserSuspSrvProp;
	private StringProperty travelerUserProfileTypeProp;
	private StringProperty billServicesProp;
	private StringProperty billStatusProp;	
	private StringProperty isReviewProp;
	private BillOperationListProperty billOpProp;
	private StringProperty travelerUserIsVipProp;
	private StringProperty hosterUserIsVipProp;
	
	/**
	 * Only fromJson calls this, as its fallback; it wires the same properties over a new empty
	 * JSONObject.
	 */
	private TravelOrder() {
		this(new JSONObject());
	}
	private TravelOrder(JSONObject json) {
		// super(json) must come first, so every wrapField call below runs after the base object
		// has the JSON. All 60 properties are assigned here and nowhere else.
		super(json);
		
		idProp = wrapField(KEY_ID);
		travelIdProp = wrapField(KEY_TRAVEL_ID);
		hostIdProp = wrapField(KEY_HOST_ID);
		guestCountProp = wrapField(KEY_GUEST_COUNT);
		departureDateProp = wrapField(KEY_DEPARTURE_DATE);
		arrivalDateProp = wrapField(KEY_ARRIVAL_DATE);
		flagProp = wrapField(KEY_FLAG);
		goingToCountryProp = wrapField(KEY_GOING_TO_COUNTRY);
		goingToProvinceProp = wrapField(KEY_GOING_TO_PROVINCE);
		goingToCityProp = wrapField(KEY_GOING_TO_CITY);
		hostReviewProp = wrapField(KEY_HOST_REVIEW);
		hostReviewTimeProp = wrapField(KEY_HOST_REVIEW_TIME);
		hostReviewReadProp = wrapField(KEY_HOST_REVIEW_READ);
		travelReviewProp = wrapField(KEY_TRAVEL_REVIEW);
		travelReviewTimeProp = wrapField(KEY_TRAVEL_REVIEW_TIME);
		travelReviewReadProp = wrapField(KEY_TRAVEL_REVIEW_READ);
		hosterAddressProp = wrapField(KEY_HOSTER_ADDRESS);
		hosterPhoneProp = wrapField(KEY_HOSTER_PHONE);
		hosterCountryProp = wrapField(KEY_HOSTER_COUNTRY);
		hosterCityProp = wrapField(KEY_HOSTER_CITY);
		hosterUserLocationProp = wrapField(KEY_HOSTER_USER_LOCATION);
		hosterUserCountryProp = wrapField(KEY_HOSTER_USER_COUNTRY);
		hosterBirthdayProp = wrapField(KEY_HOSTER_BIRTHDAY);
		hosterGenderProp = wrapField(KEY_HOSTER_GENDER);
		hosterAuthFlagProp = wrapField(KEY_HOSTER_AUTH_FLAG);
		hosterLastOnlineProp = wrapField(KEY_HOSTER_LAST_ONLINE);
		hosterFirstNameProp = wrapField(KEY_HOSTER_FIRST_NAME);
		hosterLastNameProp = wrapField(KEY_HOSTER_LAST_NAME);
		hosterAvatarUrlProp = wrapField(KEY_HOSTER_AVATAR_URL);
		hosterUserIdProp = wrapField(KEY_HOSTER_USER_ID);
		hosterShowHideProp = wrapField(KEY_HOSTER_SHOW_HIDE);
		hosterUserShowHideProp = wrapField(KEY_HOSTER_USER_SHOW_HIDE);
		hosterUserRestrictionsProp = wrapField(KEY_HOSTER_USER_RESTRICTIONS);
		hosterUserSuspProp = wrapField(KEY_HOSTER_USER_SUSP);
		hosterUserSuspSrvProp = wrapField(KEY_HOSTER_USER_SUSPSRV);
		hosterUserProfileTypeProp = wrapField(KEY_HOSTER_USER_PROFILETYPE);
		travelerCountryProp = wrapField(KEY_TRAVELER_COUNTRY);
		travelerCityProp = wrapField(KEY_TRAVELER_CITY);
		travelerUserLocationProp = wrapField(KEY_TRAVELER_USER_LOCATION);
		travelerUserCountryProp = wrapField(KEY_TRAVELER_USER_COUNTRY);
		travelerBirthdayProp = wrapField(KEY_TRAVELER_BIRTHDAY);
		travelerGenderProp = wrapField(KEY_TRAVELER_GENDER);
		travelerAuthFlagProp = wrapField(KEY_TRAVELER_AUTH_FLAG);
		travelerLastOnlineProp = wrapField(KEY_TRAVELER_LAST_ONLINE);
		travelerFirstNameProp = wrapField(KEY_TRAVELER_FIRST_NAME);
		travelerLastNameProp = wrapField(KEY_TRAVELER_LAST_NAME);
		travelerAvatarUrlProp = wrapField(KEY_TRAVELER_AVATAR_URL);
		travelerUserIdProp = wrapField(KEY_TRAVELER_USER_ID);
		showHideProp = wrapField(KEY_TRAVELER_SHOW_HIDE);
		travelerUserShowHideProp = wrapField(KEY_TRAVELER_USER_SHOW_HIDE);
		travelerUserRestrictionsProp = wrapField(KEY_TRAVELER_USER_RESTRICTIONS);
		travelerUserSuspProp = wrapField(KEY_TRAVELER_USER_SUSP);
		travelerUserSuspSrvProp = wrapField(KEY_TRAVELER_USER_SUSPSRV);
		travelerUserProfileTypeProp = wrapField(KEY_TRAVELER_USER_PROFILETYPE);
		billServicesProp = wrapField(KEY_BILL_SERVICES);
		billStatusProp = wrapField(KEY_BILL_STATUS);
		isReviewProp = wrapField(KEY_IS_REVIEW);
		// billOpProp is the only property that is not a string; it is built from the
		// BillOperationListField key.
		billOpProp = wrapField(KEY_BILL_OP);
		travelerUserIsVipProp = wrapField(KEY_TRAVELER_USER_IS_VIP);
		hosterUserIsVipProp = wrapField(KEY_HOSTER_USER_IS_VIP);
	}
	
	/**
	 * Example: fromJson("{") fails in the JSONObject constructor with JSONException, which
	 * AppLogger.logUntaggedError records before the method returns new TravelOrder().
	 * fromJson("{\"id\":\"5\"}") builds the order over that parsed object instead. The catch takes
	 * any Exception, so a failure while wiring properties also ends in the empty fallback.
	 */
	public static TravelOrder fromJson(String json) {
		if (!StringHelper.isEmpty((CharSequence) json))
			try {
				return new TravelOrder(new JSONObject(json));
			} catch (Exception e) { AppLogger.logUntaggedError(e); }
		return new TravelOrder();
	}

	/**
	 * The getters return the stored value as a String. A property holding another type would fail here
	 * with ClassCastException.
	 */
	public String getOrderId(){
		return idProp.get();
	}
	
	/**
	 * host_id and hoster_user_id are separate keys; this getter reads only host_id.
	 */
	public String getHostId() {
		return hostIdProp.get();
	}

	public String getGoingToCountry() {
		return goingToCountryProp.get();
	}
	
	public String getGoingToCity() {
		return goingToCityProp.get();
	}

	/**
	 * Departure and arrival dates come back as stored text with no parsing, so comparing or
	 * ordering them is up to the caller.
	 */
	public String getDepartureDate() {
		return departureDateProp.get();
	}
	
	public String getArrivalDate() {
		return arrivalDateProp.get();
	}

	/**
	 * Auth flags, suspension values, restrictions and show/hide values come back as raw strings;
	 * nothing here interprets their codes.
	 */
	public String getHosterAuthFlag() {
		return hosterAuthFlagProp.get();
	}
	
	public String getTravelerUserCountry() {
		return travelerUserCountryProp.get();
	}
	
	public String getTravelerAuthFlag() {
		return travelerAuthFlagProp.get();
	}
	
	public String getTravelerFirstName() {
		return travelerFirstNameProp.get();
	}
	
	public String getTravelerLastName() {
		return travelerLastNameProp.get();
	}
	
	/**
	 * Returns the URL text from traveler_avartar_url as stored; nothing here checks that it is a
	 * valid address.
	 */
	public String getTravelerAvatarUrl() {
		return travelerAvatarUrlProp.get();
	}
	
	public String getTravelerUserShowHide() {
		return travelerUserShowHideProp.get();
	}
	
	public String getTravelerUserRestrictions() {
		return travelerUserRestrictionsProp.get();
	}
	
	public String getTravelerUserSusp() {
		return travelerUserSuspProp.get();
	}
	
	public String getTravelerUserSuspSrv() {
		return travelerUserSuspSrvProp.get();
	}
	
	public String getTravelerUserProfileType() {
		return travelerUserProfileTypeProp.get();
	}
	
	/**
	 * In billing, bill_services and bill_status are strings, while bill_op is the order's one
	 * list-valued property.
	 */
	public String getBillServices() {
		return billServicesProp.get();
	}
	
	public String getBillStatus() {
		return billStatusProp.get();
	}
	
	public String getReviewFlag() {
		return isReviewProp.get();
	}
	
	public List<BillOperation> getBillOps() {
		// The raw List cast lets the property's value be returned as List<BillOperation> without
		// the compiler checking the elements at this point.
		return (List) billOpProp.get();
	}
	
	public String getHosterUserIsVip() {
		return hosterUserIsVipProp.get();
	}
	
	public String getTravelerUserIsVip() {
		return travelerUserIsVipProp.get();
	}

	public String getGoingToProvince() {
		return goingToProvinceProp.get();
	}

	/**
	 * The order's "flag" value: the code of the flag shown for the entry.
	 */
	public String getGender() {
		// This reads the flag entry, not a gender key; the traveler's gender comes from
		// getTravelerUserGender, which reads traveler_gender.
		return flagProp.get();
	}

	/**
	 * The guest count comes back as text, so a value like "3" must be parsed by the caller before
	 * any arithmetic.
	 */
	public String getGuestCount() {
		return guestCountProp.get();
	}

	public String getHostReview() {
		return hostReviewProp.get();
	}

	public String getHosterAddress() {
		// Address and phone are the two hoster_ keys that have no traveler_ counterpart.
		return hosterAddressProp.get();
	}

	public String getHosterPhone() {
		return hosterPhoneProp.get();
	}

	public String getTravelerUserLocation() {
		return travelerUserLocationProp.get();
	}

	/**
	 * This reads traveler_birthday, which has no user_ part despite the method name, unlike
	 * getTravelerUserCountry, which reads traveler_user_country.
	 */
	public String getTravelerUserBirthday() {
		return travelerBirthdayProp.get();
	}

	/**
	 * This reads traveler_gender, from the same key family as the birthday getter above.
	 */
	public String getTravelerUserGender() {
		return travelerGenderProp.get();
	}

}
