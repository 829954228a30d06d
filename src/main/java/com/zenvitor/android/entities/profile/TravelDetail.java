/*
 * Read-only view of a JSON record with fields about a travel (destination, dates, guest count,
 * message) and about its user (names prefixed user_). Each JSON name is declared once as a static
 * StringField and bound per instance to a StringProperty through wrapField. Each getter returns
 * that property's value. Instances are created only through fromString, which falls back to an
 * empty object when parsing fails.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class TravelDetail extends ProfileBase {
	/**
	 * Static descriptors shared by all instances. Each text is the exact JSON name that is read,
	 * so "user_avartar_url" and "user_profiletype" must stay spelled as UserReview reads and
	 * writes them.
	 */
	private static final StringField 
		idKey = strP("id"), 
		userIdKey = strP("user_id"), 
		goingToCountryKey = strP("going_to_country"), 
		goingToProvinceKey = strP("going_to_province"), 
		goingToCityKey = strP("going_to_city"), 
		arrivalDateKey = strP("arrival_date"), 
		departureDateKey = strP("departure_date"),
		genderKey = strP("gender"), 
		guestCountKey = strP("guest_count"), 
		statusKey = strP("status"), 
		messageKey = strP("message"), 
		modifyDateKey = strP("modify_date"), 
		addressKey = strP("address"), 
		phoneKey = strP("phone"), 
		userCountryKey = strP("user_country"),
		userLocationKey = strP("user_location"),
		userBirthdayKey = strP("user_birthday"),
		userGenderKey = strP("user_gender"),
		userAuthFlagKey = strP("user_auth_flag"), 
		userLastOnlineKey = strP("user_last_online"),
		userFirstNameKey = strP("user_first_name"), 
		userLastNameKey = strP("user_last_name"), 
		userAvatarUrlKey = strP("user_avartar_url"), 
		userTimeZoneKey = strP("user_time_zone"), 
		userMemberSinceKey = strP("user_member_since"), 
		userJobKey = strP("user_job"), 
		userAboutKey = strP("user_about"), 
		userEducationKey = strP("user_education"), 
		userInterestKey = strP("user_interest"), 
		userCompanyKey = strP("user_company"), 
		userEmailKey = strP("user_email"), 
		userEmailFlagKey = strP("user_email_flag"), 
		travelBillsKey = strP("travel_bills"),
		serviceKey = strP("service"), 
		fluentLangKey = strP("fluent_lang"), 
		userOnlineStatusKey = strP("user_online_status"), 
		wallpaperIdKey = strP("wallpaper_id"), 
		wallpaperPathKey = strP("wallpaper_path"), 
		userRestrictionsKey =  strP("user_restrictions"),
		userSuspKey =  strP("user_susp"),
		userSuspsrvKey =  strP("user_suspsrv"),
		userProfileTypeKey = strP("user_profiletype"),
		userShowHideKey = strP("user_show_hide"),
		userTimeOffsetKey = strP("user_timeoffset")
	;
	
	/**
	 * Java runs these instance initializers right after super(json) returns and before the
	 * constructor body. As a result, wrapField is called once per field for every new instance,
	 * after the base class has received the JSON.
	 */
	private StringProperty 
		idField = wrapField(idKey),
		userIdField = wrapField(userIdKey),
		goingToCountryField = wrapField(goingToCountryKey), 
		goingToProvinceField = wrapField(goingToProvinceKey),
		goingToCityField = wrapField(goingToCityKey),
		departureDateField = wrapField(departureDateKey),
		arrivalDateField = wrapField(arrivalDateKey),
		genderField = wrapField(genderKey),
		guestCountField = wrapField(guestCountKey),
		statusField = wrapField(statusKey),
		messageField = wrapField(messageKey),
		modifyDateField = wrapField(modifyDateKey),
		addressField = wrapField(addressKey),
		phoneField = wrapField(phoneKey),
		userCountryField = wrapField(userCountryKey),
		userLocationField = wrapField(userLocationKey),
		userBirthdayField = wrapField(userBirthdayKey),
		userGenderField = wrapField(userGenderKey),
		userAuthFlagField = wrapField(userAuthFlagKey),
		userLastOnlineField = wrapField(userLastOnlineKey),
		userFirstNameField = wrapField(userFirstNameKey),
		userLastNameField = wrapField(userLastNameKey),
		userAvatarUrlField = wrapField(userAvatarUrlKey),
		userTimeZoneField = wrapField(userTimeZoneKey),
		userMemberSinceField = wrapField(userMemberSinceKey),
		userJobField = wrapField(userJobKey),
		userAboutField = wrapField(userAboutKey),
		userEducationField = wrapField(userEducationKey),
		userInterestField = wrapField(userInterestKey),
		userCompanyField = wrapField(userCompanyKey),
		userEmailField = wrapField(userEmailKey),
		userEmailFlagField = wrapField(userEmailFlagKey),
		travelBillsField = wrapField(travelBillsKey),
		serviceField = wrapField(serviceKey),
		fluentLangField = wrapField(fluentLangKey),
		userOnlineStatusField = wrapField(userOnlineStatusKey),
		userRestrictionsField = wrapField(userRestrictionsKey),
		userSuspField = wrapField(userSuspKey),
		userSuspsrvField = wrapField(userSuspsrvKey),
		userShowHideField = wrapField(userShowHideKey),
		userProfileTypeField = wrapField(userProfileTypeKey),
		wallpaperIdField = wrapField(wallpaperIdKey), 
		wallpaperPathField = wrapField(wallpaperPathKey),
		userTimeOffsetField = wrapField(userTimeOffsetKey)
	;
	
	/**
	 * Both constructors are private, so fromString is the only way to get an instance; this no-arg
	 * form backs its fallback.
	 */
	private TravelDetail() {
		this(new JSONObject());
	}
	
	private TravelDetail(JSONObject json) {
		super(json);
	}
	
	/**
	 * Parses the text when StringHelper.a(json) is false. A parse or construction exception is
	 * logged, and both that case and a failed guard return an empty detail instead of null.
	 */
	public static TravelDetail fromString(String json) {
		if (!StringHelper.a((CharSequence) json)) {
			try {
				return new TravelDetail(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new TravelDetail();
	}
	
	/**
	 * A string id, which TravelProfile exposes as getTravelDetailId and keeps apart from its own
	 * int getId.
	 */
	public String getId() {
		return idField.get();
	}
	
	public String getUserId() {
		return userIdField.get();
	}
	
	public String getGoingToCountry() {
		return goingToCountryField.get();
	}
	
	public String getGoingToCity() {
		return goingToCityField.get();
	}
	
	/**
	 * Dates are returned as the stored text with no parsing here, so any format handling falls to
	 * the caller.
	 */
	public String getDepartureDate() {
		return departureDateField.get();
	}
	
	public String getArrivalDate() {
		return arrivalDateField.get();
	}

	/**
	 * The guest count stays a string; callers that need a number must parse it themselves and
	 * handle text that is not numeric.
	 */
	public String getGuestCount() {
		return guestCountField.get();
	}
	
	public String getMessage() {
		return messageField.get();
	}
	
	public String getUserCountry() {
		return userCountryField.get();
	}
	
	public String getUserAuthFlag() {
		return userAuthFlagField.get();
	}
	
	public String getUserLastOnline() {
		return userLastOnlineField.get();
	}
	
	public String getUserFirstName() {
		return userFirstNameField.get();
	}
	
	/**
	 * Reads the "user_avartar_url" key declared above.
	 */
	public String getUserAvatarUrl() {
		return userAvatarUrlField.get();
	}
	
	public String getUserTimeZone() {
		return userTimeZoneField.get();
	}
	
	public String getUserEmailFlag() {
		return userEmailFlagField.get();
	}
	
	public String getService() {
		return serviceField.get();
	}
	
	public String getFluentLang() {
		return fluentLangField.get();
	}
	
	public String getUserOnlineStatus() {
		return userOnlineStatusField.get();
	}

	public String getWallpaperId() {
		return wallpaperIdField.get();
	}
	
	public String getWallpaperPath() {
		return wallpaperPathField.get();
	}
	
	/**
	 * The restriction, suspension, show-hide and profile-type values are passed through as raw
	 * strings; no meaning is attached to them in this class.
	 */
	public String getUserRestrictions() {
		return userRestrictionsField.get();
	}

	public String getUserSusp() {
		return userSuspField.get();
	}
	
	public String getUserSuspsrv() {
		return userSuspsrvField.get();
	}
	
	public String getUserShowHide() {
		return userShowHideField.get();
	}
	
	public String getUserProfileType() {
		return userProfileTypeField.get();
	}
	
	public String getUserTimeOffset() {
		return userTimeOffsetField.get();
	}
}
