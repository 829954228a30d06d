/*
 * Gives typed access to one trip-plan JSON object, with one string property per entry. Static
 * StringField keys from strP name the entries. The constructor hands the object to ProfileBase,
 * then wrapField turns each key into this instance's property, and each getter returns that
 * property's get(). The keys are shared by all instances while the properties belong to one, so a
 * new value needs a key, a field, a wrapField line and a getter.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class TravelPlanDetails extends ProfileBase {
	/**
	 * Assigned only in the constructor. user_id, gender, guest_count, message, show_hide and
	 * incomplete are wrapped there but have no getter in this class.
	 */
	private StringProperty id;
	private StringProperty userId; 
	private StringProperty goingToCountry; 
	private StringProperty goingToProvince; 
	private StringProperty goingToCity; 
	private StringProperty departureDate; 
	private StringProperty arrivalDate; 
	private StringProperty gender; 
	private StringProperty guestCount; 
	private StringProperty status; 
	private StringProperty message; 
	private StringProperty modifyDate;
	private StringProperty services; 
	private StringProperty showHide;
	private StringProperty incomplete;
	private StringProperty countAllBooked;
	private StringProperty countBooked;
	private StringProperty countOpRead;
	
	/**
	 * Each key string must match the JSON entry name exactly. This class reads "services", while
	 * TravelPlanSummary uses "service" for its own value.
	 */
	private final static StringField idKey = strP("id");
	private final static StringField userIdKey = strP("user_id");
	private final static StringField goingToCountryKey = strP("going_to_country");
	private final static StringField goingToProvinceKey = strP("going_to_province");
	private final static StringField goingToCityKey = strP("going_to_city");
	private final static StringField arrivalDateKey = strP("arrival_date");
	private final static StringField departureDateKey = strP("departure_date");
	private final static StringField genderKey = strP("gender");
	private final static StringField guestCountKey = strP("guest_count");
	private final static StringField statusKey = strP("status");
	private final static StringField messageKey = strP("message");
	private final static StringField modifyDateKey = strP("modify_date");
	
	private final static StringField servicesKey = strP("services");
	private final static StringField showHideKey = strP("show_hide");
	private final static StringField incompleteKey = strP("incomplete");
	private final static StringField countAllBookedKey = strP("count_all_booked");
	private final static StringField countBookedKey = strP("count_booked");
	private final static StringField countOpReadKey = strP("count_op_read");
	
	
	
	/**
	 * Fallback for parse: the same constructor over an empty JSON object, so each property is
	 * assigned just as it is for real input.
	 */
	private TravelPlanDetails() {
		this(new JSONObject());
	}
	
	/**
	 * Each field is paired with its key by name, so a field dropped from this list stays null and
	 * its getter would throw NullPointerException.
	 */
	private TravelPlanDetails(JSONObject obj) {
		super(obj);
		this.id = wrapField(idKey);
		this.userId = wrapField(userIdKey);
		this.goingToCountry = wrapField(goingToCountryKey);
		this.goingToProvince = wrapField(goingToProvinceKey);
		this.goingToCity = wrapField(goingToCityKey);
		this.departureDate = wrapField(departureDateKey);
		this.arrivalDate = wrapField(arrivalDateKey);
		this.gender = wrapField(genderKey);
		this.guestCount = wrapField(guestCountKey);
		this.status = wrapField(statusKey);
		this.message = wrapField(messageKey);
		this.modifyDate = wrapField(modifyDateKey);
		this.services = wrapField(servicesKey);
		this.showHide = wrapField(showHideKey);
		this.countAllBooked = wrapField(countAllBookedKey);
		this.countBooked = wrapField(countBookedKey);
		this.countOpRead = wrapField(countOpReadKey);
		this.incomplete = wrapField(incompleteKey);
	}

	/**
	 * Returns a new instance in each path. Empty input skips parsing, and a JSON syntax error or a
	 * failure while wrapping is logged before falling back to the empty instance.
	 */
	public static TravelPlanDetails parse(String str) {
		if (!StringHelper.isEmpty((CharSequence) str)) {
			try {
				return new TravelPlanDetails(new JSONObject(str));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new TravelPlanDetails();
	}
	
	/**
	 * The record id comes from the "id" entry, which is separate from user_id.
	 */
	public String getRecordId(){
		return id.get();
	}
	
	public String getGoingToCountry(){
		return goingToCountry.get();
	}
	
	public String getGoingToProvince(){
		return goingToProvince.get();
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
	
	public String getStatus(){
		return status.get();
	}
	
	public String getModifyDate(){
		return modifyDate.get();
	}
	
	public String getServices(){
		return services.get();
	}
	
	/**
	 * The count getters return raw strings from count_all_booked, count_booked and count_op_read;
	 * nothing here converts them to numbers.
	 */
	public String getCountAllBooked(){
		return countAllBooked.get();
	}
	
	public String getCountBooked(){
		return countBooked.get();
	}
	
	public String getCountOpRead(){
		return countOpRead.get();
	}

}
