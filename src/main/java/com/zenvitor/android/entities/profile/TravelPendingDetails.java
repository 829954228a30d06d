/*
 * Gives typed access to one pending-trip JSON object holding trip, hoster, traveler and billing
 * values. Each static key names one JSON entry through strP or billP. The constructor passes the
 * object to ProfileBase and then calls wrapField once per key to build the matching per-instance
 * property. Each getter returns that property's get(). Keys are shared by all instances while
 * properties belong to one object, so adding a value takes a key, a field, a wrapField line and,
 * to expose it, a getter. Several getters with a Host prefix read hoster_user_ entries rather than
 * plain hoster_ ones.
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

public class TravelPendingDetails extends ProfileBase{
	/**
	 * Per-instance properties, each assigned once in the constructor from the static key whose
	 * name is the field name plus Key.
	 */
	private StringProperty id;
	private StringProperty travelId; 
	private StringProperty hostId; 
	private StringProperty guestCount;  
	private StringProperty departureDate; 
	private StringProperty arrivalDate; 
	private StringProperty flag; 
	private StringProperty goingToCountry;  
	private StringProperty goingToProvince; 
	private StringProperty goingToCity; 
	private StringProperty hostReview; 
	private StringProperty hostReviewTime; 
	private StringProperty hostReviewRead;  
	private StringProperty travelReview; 
	private StringProperty travelReviewTime; 
	private StringProperty travelReviewRead; 
	private StringProperty hosterAddress; 
	private StringProperty hosterPhone; 
	private StringProperty hosterCountry; 
	private StringProperty hosterCity; 
	private StringProperty hosterUserCountry; 
	private StringProperty hosterUserLocation; 
	private StringProperty hosterBirthday; 
	private StringProperty hosterGender; 
	private StringProperty hosterAuthFlag;
	private StringProperty hosterLastOnline; 
	private StringProperty hosterFirstName; 
	private StringProperty hosterLastName;
	private StringProperty hosterAvatarUrl;
	private StringProperty hosterUserId;
	private StringProperty hosterShowHide;
	private StringProperty hosterUserShowHide;
	private StringProperty hosterUserRestrictions;
	private StringProperty hosterUserSusp;
	private StringProperty hosterUserSuspsrv;
	private StringProperty hosterUserProfiletype;
	/**
	 * The traveler properties repeat the hoster set except address and phone, each read from the
	 * same key with traveler_ in place of hoster_.
	 */
	private StringProperty travelerCountry;
	private StringProperty travelerCity;
	private StringProperty travelerUserCountry;
	private StringProperty travelerUserLocation;
	private StringProperty travelerBirthday;
	private StringProperty travelerGender;
	private StringProperty travelerAuthFlag;
	private StringProperty travelerLastOnline;  
	private StringProperty travelerFirstName; 
	private StringProperty travelerLastName;
	private StringProperty travelerAvatarUrl;
	private StringProperty travelerUserId;
	private StringProperty travelerShowHide;
	private StringProperty travelerUserShowHide;
	private StringProperty travelerUserRestrictions;
	private StringProperty travelerUserSusp;
	private StringProperty travelerUserSuspsrv;
	private StringProperty travelerUserProfiletype;
	private StringProperty billServices;
	private StringProperty billStatus;
	private StringProperty isReview;
	/**
	 * Unlike the string properties, this one yields a List<BillOperation>, built from billOpKey.
	 */
	private BillOperationListProperty billOps;
	private StringProperty travelerUserIsVip;
	private StringProperty hosterUserIsVip;
	
	/**
	 * strP(name) makes a StringField for the JSON entry with exactly that name. These keys are
	 * created once when the class loads and are shared by every instance; per-object values live
	 * in the properties above.
	 */
	private final static StringField idKey = strP("id");
	private final static StringField travelIdKey = strP("travel_id");
	private final static StringField hostIdKey = strP("host_id");
	private final static StringField guestCountKey = strP("guest_count");
	private final static StringField flagKey = strP("flag");
	private final static StringField goingToCountryKey = strP("going_to_country");
	private final static StringField goingToProvinceKey = strP("going_to_province");
	private final static StringField goingToCityKey = strP("going_to_city");
	
	/**
	 * Arrival and departure keys are declared in the opposite order from their properties; only
	 * the pairing by name in the constructor matters.
	 */
	private final static StringField arrivalDateKey = strP("arrival_date");
	private final static StringField departureDateKey = strP("departure_date");
	
	private final static StringField hostReviewKey = strP("host_review");
	private final static StringField hostReviewTimeKey = strP("host_review_time");
	private final static StringField hostReviewReadKey = strP("host_review_read");
	
	private final static StringField travelReviewKey = strP("travel_review");
	private final static StringField travelReviewTimeKey = strP("travel_review_time");
	private final static StringField travelReviewReadKey = strP("travel_review_read");
	
	private final static StringField hosterAddressKey = strP("hoster_address");
	private final static StringField hosterPhoneKey = strP("hoster_phone");
	private final static StringField hosterCountryKey = strP("hoster_country");
	private final static StringField hosterCityKey = strP("hoster_city");
	
	private final static StringField hosterUserLocationKey = strP("hoster_user_location");
	private final static StringField hosterUserCountryKey = strP("hoster_user_country");
	private final static StringField hosterBirthdayKey = strP("hoster_birthday");
	private final static StringField hosterAuthFlagKey = strP("hoster_auth_flag");
	private final static StringField hosterLastOnlineKey = strP("hoster_last_online");
	private final static StringField hosterGenderKey = strP("hoster_gender");
	
	private final static StringField hosterFirstNameKey = strP("hoster_first_name");
	private final static StringField hosterLastNameKey = strP("hoster_last_name");
	/**
	 * The key text is hoster_avartar_url exactly as written. JSON lookups match key strings
	 * exactly, so changing the spelling would read a different entry.
	 */
	private final static StringField hosterAvatarUrlKey = strP("hoster_avartar_url");
	private final static StringField hosterUserIdKey = strP("hoster_user_id");
	
	private final static StringField hosterUserShowHideKey = strP("hoster_user_show_hide");
	private final static StringField hosterShowHideKey = strP("hoster_show_hide");
	private final static StringField hosterUserRestrictionsKey = strP("hoster_user_restrictions");
	private final static StringField hosterUserSuspKey = strP("hoster_user_susp");
	private final static StringField hosterUserSuspsrvKey = strP("hoster_user_suspsrv");
	private final static StringField hosterUserProfiletypeKey = strP("hoster_user_profiletype");
	
	private final static StringField travelerCountryKey = strP("traveler_country");
	private final static StringField travelerCityKey = strP("traveler_city");
	private final static StringField travelerUserLocationKey = strP("traveler_user_location");
	private final static StringField travelerUserCountryKey = strP("traveler_user_country");
	private final static StringField travelerBirthdayKey = strP("traveler_birthday");
	private final static StringField travelerGenderKey = strP("traveler_gender");
	private final static StringField travelerLastOnlineKey = strP("traveler_last_online");
	private final static StringField travelerAuthFlagKey = strP("traveler_auth_flag");
	
	private final static StringField travelerFirstNameKey = strP("traveler_first_name");
	private final static StringField travelerLastNameKey = strP("traveler_last_name");
	private final static StringField travelerAvatarUrlKey = strP("traveler_avartar_url");
	private final static StringField travelerUserIdKey = strP("traveler_user_id");
	
	private final static StringField travelerUserProfiletypeKey = strP("traveler_user_profiletype");
	private final static StringField travelerUserSuspsrvKey = strP("traveler_user_suspsrv");
	private final static StringField travelerUserSuspKey = strP("traveler_user_susp");
	private final static StringField travelerUserRestrictionsKey = strP("traveler_user_restrictions");
	private final static StringField travelerUserShowHideKey = strP("traveler_user_show_hide");
	private final static StringField travelerShowHideKey = strP("traveler_show_hide");
	private final static StringField billStatusKey = strP("bill_status");
	private final static StringField isReviewKey = strP("is_review");
	/**
	 * billP builds the list-typed key for bill_op and is given Collections.emptyList(), which is
	 * immutable, so a list that comes back as that object rejects add and remove.
	 */
	private final static BillOperationListField billOpKey = billP("bill_op", Collections.<BillOperation>emptyList());
	private final static StringField billServicesKey = strP("bill_services");
	private final static StringField travelerUserIsVipKey = strP("traveler_user_is_vip");
	private final static StringField hosterUserIsVipKey = strP("hoster_user_is_vip");
	
	/**
	 * Fallback used by parse: the same constructor over an empty JSON object, so every property is
	 * assigned just as it is for parsed input.
	 */
	private TravelPendingDetails() {
		this(new JSONObject());
	}
	
	/**
	 * super(obj) must come first, as Java requires. Nothing else in the class assigns these
	 * fields, so a property left out of this list stays null and its getter would throw
	 * NullPointerException.
	 */
	private TravelPendingDetails(JSONObject obj) {
		super(obj);
		this.id = wrapField(idKey);
		this.travelId = wrapField(travelIdKey);
		this.hostId = wrapField(hostIdKey);
		this.guestCount = wrapField(guestCountKey);
		this.departureDate = wrapField(departureDateKey);
		this.arrivalDate = wrapField(arrivalDateKey);
		this.flag = wrapField(flagKey);
		this.goingToCountry = wrapField(goingToCountryKey);
		this.goingToProvince = wrapField(goingToProvinceKey);
		this.goingToCity = wrapField(goingToCityKey);
		this.hostReview = wrapField(hostReviewKey);
		this.hostReviewTime = wrapField(hostReviewTimeKey);
		this.hostReviewRead = wrapField(hostReviewReadKey);
		this.travelReview = wrapField(travelReviewKey);
		this.travelReviewTime = wrapField(travelReviewTimeKey);
		this.travelReviewRead = wrapField(travelReviewReadKey);
		this.hosterAddress = wrapField(hosterAddressKey);
		this.hosterPhone = wrapField(hosterPhoneKey);
		this.hosterCountry = wrapField(hosterCountryKey);
		this.hosterCity = wrapField(hosterCityKey);
		this.hosterUserCountry = wrapField(hosterUserCountryKey);
		this.hosterUserLocation = wrapField(hosterUserLocationKey);
		this.hosterBirthday = wrapField(hosterBirthdayKey);
		this.hosterGender = wrapField(hosterGenderKey);
		this.hosterAuthFlag = wrapField(hosterAuthFlagKey);
		this.hosterLastOnline = wrapField(hosterLastOnlineKey);
		this.hosterFirstName = wrapField(hosterFirstNameKey);
		this.hosterLastName = wrapField(hosterLastNameKey);
		this.hosterAvatarUrl = wrapField(hosterAvatarUrlKey);
		this.hosterUserId = wrapField(hosterUserIdKey);
		this.hosterShowHide = wrapField(hosterShowHideKey);
		this.hosterUserShowHide = wrapField(hosterUserShowHideKey);
		this.hosterUserRestrictions = wrapField(hosterUserRestrictionsKey);
		this.hosterUserSusp = wrapField(hosterUserSuspKey);
		this.hosterUserSuspsrv = wrapField(hosterUserSuspsrvKey);
		this.hosterUserProfiletype = wrapField(hosterUserProfiletypeKey);
		this.travelerCountry = wrapField(travelerCountryKey);
		this.travelerCity = wrapField(travelerCityKey);
		this.travelerUserCountry = wrapField(travelerUserCountryKey);
		this.travelerUserLocation = wrapField(travelerUserLocationKey);
		this.travelerBirthday = wrapField(travelerBirthdayKey);
		this.travelerGender = wrapField(travelerGenderKey);
		this.travelerAuthFlag = wrapField(travelerAuthFlagKey);
		this.travelerLastOnline = wrapField(travelerLastOnlineKey);
		this.travelerFirstName = wrapField(travelerFirstNameKey);
		this.travelerLastName = wrapField(travelerLastNameKey);
		this.travelerAvatarUrl = wrapField(travelerAvatarUrlKey);
		this.travelerUserId = wrapField(travelerUserIdKey);
		this.travelerShowHide = wrapField(travelerShowHideKey);
		this.travelerUserShowHide = wrapField(travelerUserShowHideKey);
		this.travelerUserRestrictions = wrapField(travelerUserRestrictionsKey);
		this.travelerUserSusp = wrapField(travelerUserSuspKey);
		this.travelerUserSuspsrv = wrapField(travelerUserSuspsrvKey);
		this.travelerUserProfiletype = wrapField(travelerUserProfiletypeKey);
		this.billServices = wrapField(billServicesKey);
		this.billStatus = wrapField(billStatusKey);
		this.isReview = wrapField(isReviewKey);
		this.billOps = wrapField(billOpKey);
		this.travelerUserIsVip = wrapField(travelerUserIsVipKey);
		this.hosterUserIsVip = wrapField(hosterUserIsVipKey);
	}

	/**
	 * Returns a new instance in each path. Empty input skips parsing, and invalid JSON or a
	 * failure while wrapping fields is logged and replaced by an instance over an empty JSON
	 * object.
	 */
	public static TravelPendingDetails parse(String str) {
		if (!StringHelper.isEmpty((CharSequence) str)) {
			try {
				return new TravelPendingDetails(new JSONObject(str));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new TravelPendingDetails();
	}
	
	/**
	 * Reads the entry "id", the record's own id, which is separate from travel_id and host_id.
	 */
	public String getRecordId(){
		return id.get();
	}
	
	public String getTravelId(){
		return travelId.get();
	}
	
	/**
	 * Despite the Host prefix, this reads the trip's going_to_country entry, the same value
	 * TravelPending.getGoingToCountry returns.
	 */
	public String getHostGoingToCountry(){
		return goingToCountry.get();
	}
	
	public String getGoingToCity(){
		return goingToCity.get();
	}
	
	public String getDepartureDate(){
		return departureDate.get();
	}
	
	public String getArrivalDate(){
		return arrivalDate.get();
	}
	
	/**
	 * Reads hoster_user_country rather than hoster_country. The two are separate entries, and only
	 * this one is reachable through a getter here.
	 */
	public String getHostCountry(){
		return hosterUserCountry.get();
	}
	
	public String getHostAuthFlag(){
		return hosterAuthFlag.get();
	}
	
	public String getHostFirstName(){
		return hosterFirstName.get();
	}
	
	public String getHostLastName(){
		return hosterLastName.get();
	}
	
	public String getHostAvatarUrl(){
		return hosterAvatarUrl.get();
	}
	
	/**
	 * Reads hoster_user_show_hide, not hoster_show_hide.
	 */
	public String getHostShowHide() {
		return hosterUserShowHide.get();
	}
	
	/**
	 * The restriction, suspension and profile-type getters likewise read hoster_user_ keys:
	 * hoster_user_restrictions, hoster_user_susp, hoster_user_suspsrv and hoster_user_profiletype.
	 */
	public String getHostRestrictions() {
		return hosterUserRestrictions.get();
	}
	
	public String getHostSuspended() {
		return hosterUserSusp.get();
	}
	
	public String getHostSuspendedServer() {
		return hosterUserSuspsrv.get();
	}
	
	public String getHostProfileType() {
		return hosterUserProfiletype.get();
	}
	
	/**
	 * Billing values come back as raw strings: bill_services and bill_status are not parsed here,
	 * and getIsReview returns the is_review text unchanged.
	 */
	public String getBillServices(){
		return billServices.get();
	}
	
	public String getBillStatus(){
		return billStatus.get();
	}
	
	public String getIsReview(){
		return isReview.get();
	}
	
	/**
	 * Returns whatever list billOps.get() produces for bill_op; see billOpKey for the list handed
	 * to billP.
	 */
	public List<BillOperation> getBillOps() {
		return billOps.get();
	}
	
	/**
	 * Reads hoster_user_is_vip; the traveler counterpart traveler_user_is_vip has no getter.
	 */
	public String getHostIsVip() {
		return hosterUserIsVip.get();
	}
}
