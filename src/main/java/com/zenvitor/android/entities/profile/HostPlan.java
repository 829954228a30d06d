/*
 * Holds one host plan as string properties plus a gallery list, all built from a single JSON
 * object given to ProfileBase. Static key fields name the JSON entries once per class. The
 * constructor turns each key into a per-instance property right after super(json), and the getters
 * read those properties. fromJson is the entry point: on empty text or any parse or construction
 * failure it logs the exception, if there is one, and returns a plan built over an empty
 * JSONObject instead of null.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.GalleryListField;
import com.zenvitor.android.entities.profile.item.GalleryListProperty;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Collections;

import org.json.JSONObject;

public class HostPlan extends ProfileBase{
	/**
	 * Keys are static and created once when the class loads, so every HostPlan shares them; only
	 * the wrapped properties below belong to each instance.
	 */
	private static final StringField KEY_ID = strP("id");
	private static final StringField KEY_USER_ID = strP("user_id");
	private static final StringField KEY_HOST_COUNTRY = strP("host_country");
	private static final StringField KEY_HOST_PROVINCE = strP("host_province");
	private static final StringField KEY_HOST_CITY = strP("host_city");
	private static final StringField KEY_START_DATE = strP("start_date");
	private static final StringField KEY_END_DATE = strP("end_date");
	private static final StringField KEY_GENDER = strP("gender");
	private static final StringField KEY_GUEST_COUNT = strP("guest_count");
	private static final StringField KEY_STATUS = strP("status");
	private static final StringField KEY_MESSAGE = strP("message");
	private static final StringField KEY_MODIFY_DATE = strP("modify_date");
	private static final StringField KEY_ADDRESS = strP("address");
	private static final StringField KEY_PHONE = strP("phone");
	private static final StringField KEY_PROPERTY_NAME = strP("property_name");
	private static final StringField KEY_SERVICES = strP("services");
	private static final StringField KEY_SHOW_HIDE = strP("show_hide");
	private static final StringField KEY_INCOMPLETE = strP("incomplete");
	private static final StringField KEY_COUNT_ALL_BOOKED = strP("count_all_booked");
	private static final StringField KEY_COUNT_BOOKED = strP("count_booked");
	private static final StringField KEY_COUNT_OP_READ = strP("count_op_read");
	/**
	 * The gallery key gets Collections.emptyList() as a second argument, the shared immutable
	 * empty list, while the string keys take only a name.
	 */
	private static final GalleryListField KEY_GALLERY = gallP("gallery", Collections.emptyList());
	
	/**
	 * These are per-instance properties, one per key above, and each is assigned exactly once, in
	 * the JSON constructor.
	 */
	private StringProperty idProp;
	private StringProperty userIdProp;
	private StringProperty hostCountryProp;
	private StringProperty hostProvinceProp;
	private StringProperty hostCityProp;
	private StringProperty startDateProp;
	private StringProperty endDateProp;
	private StringProperty genderProp;
	private StringProperty guestCountProp;
	private StringProperty statusProp;
	private StringProperty messageProp;
	private StringProperty modifyDateProp;
	private StringProperty servicesProp;
	private StringProperty showHideProp;
	private StringProperty countAllBookedProp;
	private StringProperty countBookedProp;
	private StringProperty countOpReadProp;
	private StringProperty incompleteProp;
	private StringProperty addressProp;
	private StringProperty phoneProp;
	private GalleryListProperty galleryProp;
	private StringProperty propertyNameProp;

	
	/**
	 * Only fromJson calls this, as its fallback; passing a new empty JSONObject to the JSON
	 * constructor still wires every property, just over no data.
	 */
	private HostPlan() {
		this(new JSONObject());
	}

	private HostPlan(JSONObject json) {
		super(json);
		
		// Java requires super(json) to come first, so each wrapField call runs after the base
		// object has received the JSON.
		idProp = wrapField(KEY_ID);
		userIdProp = wrapField(KEY_USER_ID);
		hostCountryProp = wrapField(KEY_HOST_COUNTRY);
		hostProvinceProp = wrapField(KEY_HOST_PROVINCE);
		hostCityProp = wrapField(KEY_HOST_CITY);		
		startDateProp = wrapField(KEY_START_DATE);
		endDateProp = wrapField(KEY_END_DATE);
		genderProp = wrapField(KEY_GENDER);
		guestCountProp = wrapField(KEY_GUEST_COUNT);
		statusProp = wrapField(KEY_STATUS);
		messageProp = wrapField(KEY_MESSAGE);
		modifyDateProp = wrapField(KEY_MODIFY_DATE);
		servicesProp = wrapField(KEY_SERVICES);
		showHideProp = wrapField(KEY_SHOW_HIDE);
		countAllBookedProp = wrapField(KEY_COUNT_ALL_BOOKED);
		countBookedProp = wrapField(KEY_COUNT_BOOKED);
		countOpReadProp = wrapField(KEY_COUNT_OP_READ);
		incompleteProp = wrapField(KEY_INCOMPLETE);
		addressProp = wrapField(KEY_ADDRESS);
		phoneProp = wrapField(KEY_PHONE);
		galleryProp = wrapField(KEY_GALLERY);
		propertyNameProp = wrapField(KEY_PROPERTY_NAME);
	}
	
	/**
	 * Example: fromJson("not json") makes the JSONObject constructor throw JSONException, which is
	 * logged before the empty fallback is returned. A string that StringHelper.isEmpty reports as
	 * empty skips parsing and goes straight to the fallback.
	 */
	public static HostPlan fromJson(String json) {
		if (!StringHelper.isEmpty((CharSequence) json))
			try {
				return new HostPlan(new JSONObject(json));
			} catch (Exception e) { AppLogger.logUntaggedError(e); }
		return new HostPlan();
	}
	
	/**
	 * Getters return whatever their property yields without parsing, so dates and counts stay
	 * strings.
	 */
	public String getPlanId(){
		return idProp.get();
	}
	
	public String getUserId(){
		return userIdProp.get();
	}

	public String getStartDate(){
		return startDateProp.get();
	}

	public String getEndDate(){
		return endDateProp.get();
	}

	public String getHostCountry(){
		return hostCountryProp.get();
	}
	
	public String getHostProvince(){
		return hostProvinceProp.get();
	}
	
	public String getHostCity(){
		return hostCityProp.get();
	}
	
	public String getStatus(){
		return statusProp.get();
	}
	
	public String getModifyDate(){
		return modifyDateProp.get();
	}
	
	public String getServices(){
		return servicesProp.get();
	}
	
	/**
	 * The count getters also return raw text; turning it into a number is left to callers, who
	 * must cope with text that is not numeric.
	 */
	public String getCountAllBooked(){
		return countAllBookedProp.get();
	}
	
	public String getCountBooked(){
		return countBookedProp.get();
	}
	
	public String getCountOpRead(){
		return countOpReadProp.get();
	}
	
	public String getIncomplete(){
		return incompleteProp.get();
	}
}
