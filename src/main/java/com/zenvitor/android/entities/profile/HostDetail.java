/*
 * Reads one host listing from JSON: 47 string keys cover the stay (place, dates, guests, status),
 * contact data and the host user's public profile. Each key is a static StringField prototype.
 * Each instance binds one StringProperty per key over the JSON given to ProfileBase, and the
 * getters return those properties' values. Outside code gets an instance only through parse, and
 * HostProfile exposes one through HostDetailProperty. No setters exist, so a parsed detail is
 * read-only from outside.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class HostDetail extends ProfileBase {
    /**
     * Static prototypes are built once at class load, before any instance initializer binds them.
     * The string given to strP names the key the property is bound to, so editing it changes which
     * value that property reads.
     */
    private static final StringField idKey = strP("id");
    private static final StringField userIdKey = strP("user_id");
    private static final StringField hostCountryKey = strP("host_country");
    private static final StringField hostProvinceKey = strP("host_province");
    private static final StringField hostCityKey = strP("host_city");
    private static final StringField startDateKey = strP("start_date");
    private static final StringField endDateKey = strP("end_date");
    private static final StringField genderKey = strP("gender");
    private static final StringField guestCountKey = strP("guest_count");
    /**
     * status and message stay raw strings here. HostPending instead maps its own status and
     * message to a TravelOrder's bill status and review flag.
     */
    private static final StringField statusKey = strP("status");
    private static final StringField messageKey = strP("message");
    private static final StringField modifyDateKey = strP("modify_date");
    private static final StringField addressKey = strP("address");
    private static final StringField phoneKey = strP("phone");
    private static final StringField userCountryKey = strP("user_country");
    private static final StringField userLocationKey = strP("user_location");
    private static final StringField userBirthdayKey = strP("user_birthday");
    private static final StringField userGenderKey = strP("user_gender");
    private static final StringField userAuthFlagKey = strP("user_auth_flag");
    private static final StringField userLastOnlineKey = strP("user_last_online");
    private static final StringField userFirstNameKey = strP("user_first_name");
    private static final StringField userLastNameKey = strP("user_last_name");
    /**
     * The key is spelled user_avartar_url, and getUserAvatarUrl reads whatever is stored under
     * exactly that spelling.
     */
    private static final StringField userAvatarUrlKey = strP("user_avartar_url");
    private static final StringField userTimeZoneKey = strP("user_time_zone");
    private static final StringField userMemberSinceKey = strP("user_member_since");
    private static final StringField userJobKey = strP("user_job");
    private static final StringField userAboutKey = strP("user_about");
    private static final StringField userEducationKey = strP("user_education");
    private static final StringField userInterestKey = strP("user_interest");
    private static final StringField userCompanyKey = strP("user_company");
    private static final StringField userEmailKey = strP("user_email");
    private static final StringField userEmailFlagKey = strP("user_email_flag");
    private static final StringField travelBillsKey = strP("travel_bills");
    private static final StringField serviceKey = strP("service");
    private static final StringField hostTypesKey = strP("host_types");
    private static final StringField hostAccommodationKey = strP("host_accommodation");
    private static final StringField hostFavouratesKey = strP("host_favourates");
    private static final StringField fluentLangKey = strP("fluent_lang");
    private static final StringField userOnlineStatusKey = strP("user_online_status");
	private static final StringField wallpaperIdKey = strP("wallpaper_id");
	private static final StringField wallpaperPathKey = strP("wallpaper_path");
    private static final StringField userRestrictionsKey = strP("user_restrictions");
    private static final StringField userSuspKey = strP("user_susp");
    private static final StringField userSuspSrvKey = strP("user_suspsrv");
    private static final StringField userProfileTypeKey = strP("user_profiletype");
    private static final StringField userShowHideKey = strP("user_show_hide");
    private static final StringField userTimeOffsetKey = strP("user_timeoffset");
    
    /**
     * Java runs these initializers after super(json) returns, so the base already holds the JSON
     * when bind runs. These fields are not final, but nothing in this class reassigns them.
     */
    private StringProperty idProp = bind(idKey);
    private StringProperty userIdProp = bind(userIdKey);
    private StringProperty hostCountryProp = bind(hostCountryKey);
    private StringProperty hostProvinceProp = bind(hostProvinceKey);
    private StringProperty hostCityProp = bind(hostCityKey);
    private StringProperty startDateProp = bind(startDateKey);
    private StringProperty endDateProp = bind(endDateKey);
    private StringProperty genderProp = bind(genderKey);
    private StringProperty guestCountProp = bind(guestCountKey);
    private StringProperty statusProp = bind(statusKey);
    private StringProperty messageProp = bind(messageKey);
    private StringProperty modifyDateProp = bind(modifyDateKey);
    private StringProperty addressProp = bind(addressKey);
    private StringProperty phoneProp = bind(phoneKey);
    private StringProperty userCountryProp = bind(userCountryKey);
    private StringProperty userLocationProp = bind(userLocationKey);
    private StringProperty userBirthdayProp = bind(userBirthdayKey);
    private StringProperty userGenderProp = bind(userGenderKey);
    private StringProperty userAuthFlagProp = bind(userAuthFlagKey);
    private StringProperty userLastOnlineProp = bind(userLastOnlineKey);
    private StringProperty userFirstNameProp = bind(userFirstNameKey);
    private StringProperty userLastNameProp = bind(userLastNameKey);
    private StringProperty userAvatarUrlProp = bind(userAvatarUrlKey);
    private StringProperty userTimeZoneProp = bind(userTimeZoneKey);
    private StringProperty userMemberSinceProp = bind(userMemberSinceKey);
    private StringProperty userJobProp = bind(userJobKey);
    private StringProperty userAboutProp = bind(userAboutKey);
    private StringProperty userEducationProp = bind(userEducationKey);
    private StringProperty userInterestProp = bind(userInterestKey);
    private StringProperty userCompanyProp = bind(userCompanyKey);
    private StringProperty userEmailProp = bind(userEmailKey);
    private StringProperty userEmailFlagProp = bind(userEmailFlagKey);
    private StringProperty travelBillsProp = bind(travelBillsKey);
    private StringProperty serviceProp = bind(serviceKey);
    private StringProperty hostTypesProp = bind(hostTypesKey);
    private StringProperty hostAccommodationProp = bind(hostAccommodationKey);
    private StringProperty hostFavouratesProp = bind(hostFavouratesKey);
    private StringProperty fluentLangProp = bind(fluentLangKey);
    private StringProperty userOnlineStatusProp = bind(userOnlineStatusKey);
    /**
     * The binding order here differs from the key declaration order. Each property is tied to its
     * key by the argument passed to bind, not by its position.
     */
    private StringProperty userRestrictionsProp = bind(userRestrictionsKey);
    private StringProperty userSuspProp = bind(userSuspKey);
    private StringProperty userSuspSrvProp = bind(userSuspSrvKey);
    private StringProperty userShowHideProp = bind(userShowHideKey);
    private StringProperty userProfileTypeProp = bind(userProfileTypeKey);
    private StringProperty wallpaperIdProp = bind(wallpaperIdKey);
    private StringProperty wallpaperPathProp = bind(wallpaperPathKey);
    private StringProperty userTimeOffsetProp = bind(userTimeOffsetKey);

    /**
     * Uses an empty JSONObject, so every property yields whatever it gives for a missing key
     * instead of failing.
     */
    private HostDetail() {
		this(new JSONObject());
	}
	
	/**
	 * Private, so from outside the only way in is parse.
	 */
	private HostDetail(JSONObject json) {
		super(json);
	}

	/**
	 * Null input ends in the no-arg instance either way: the emptiness check rejects it, or new
	 * JSONObject throws and the exception is caught. Input such as a lone opening brace makes new
	 * JSONObject throw a JSONException, which is logged before the same fallback. Input such as a
	 * host_city object builds an instance bound to that object. The catch also covers anything
	 * thrown while the properties are bound, so parse never returns null.
	 */
	public static HostDetail parse(String json) {
		if (!StringHelper.isEmpty((CharSequence) json)) {
			try {
				return new HostDetail(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return new HostDetail();
	}

	/**
	 * Each getter returns the current value of the property bound to its key; for example, getId
	 * reads id and getUserId reads user_id. Values come back as strings with no parsing, so
	 * callers must convert numeric or date fields such as guest_count and start_date themselves.
	 */
	public String getId() {
        return idProp.get();
    }

    public String getUserId() {
        return userIdProp.get();
    }

    public String getHostCountry() {
        return hostCountryProp.get();
    }

    public String getHostCity() {
        return hostCityProp.get();
    }

    public String getGender() {
        return genderProp.get();
    }

    public String getGuestCount() {
        return guestCountProp.get();
    }

    public String getMessage() {
        return messageProp.get();
    }

    public String getUserCountry() {
        return userCountryProp.get();
    }

    public String getUserAuthFlag() {
        return userAuthFlagProp.get();
    }

    public String getUserFirstName() {
        return userFirstNameProp.get();
    }

    public String getUserAvatarUrl() {
        return userAvatarUrlProp.get();
    }

    public String getUserTimeZone() {
        return userTimeZoneProp.get();
    }

    public String getUserEmailFlag() {
        return userEmailFlagProp.get();
    }

    public String getService() {
        return serviceProp.get();
    }

    public String getHostTypes() {
        return hostTypesProp.get();
    }

    public String getHostAccommodation() {
        return hostAccommodationProp.get();
    }

    public String getHostFavourates() {
        return hostFavouratesProp.get();
    }

    public String getFluentLang() {
        return fluentLangProp.get();
    }

    public String getUserOnlineStatus() {
        return userOnlineStatusProp.get();
    }

    /**
     * wallpaper_id and wallpaper_path are read as two separate strings, and nothing here checks
     * that they match.
     */
    public String getWallpaperId() {
        return wallpaperIdProp.get();
    }

    public String getWallpaperPath() {
        return wallpaperPathProp.get();
    }

    public String getUserRestrictions() {
        return userRestrictionsProp.get();
    }

    public String getUserSusp() {
        return userSuspProp.get();
    }

    public String getUserSuspSrv() {
        return userSuspSrvProp.get();
    }

    public String getUserShowHide() {
        return userShowHideProp.get();
    }

    public String getUserProfileType() {
        return userProfileTypeProp.get();
    }

    /**
     * user_timeoffset is a separate key from user_time_zone, so this getter and getUserTimeZone
     * read different properties.
     */
    public String getUserTimeOffset() {
        return userTimeOffsetProp.get();
    }

    /**
     * The getters from here on follow no key order. When adding one, pair it with the right
     * property: a getter wired to the wrong property still compiles and quietly returns another
     * field.
     */
    public String getHostProvince() {
        return hostProvinceProp.get();
    }

    public String getStartDate() {
        return startDateProp.get();
    }

    public String getStatus() {
        return statusProp.get();
    }

    public String getAddress() {
        return addressProp.get();
    }

    public String getPhone() {
        return phoneProp.get();
    }

    public String getUserLocation() {
        return userLocationProp.get();
    }

    public String getUserBirthday() {
        return userBirthdayProp.get();
    }

    public String getUserLastOnline() {
        return userLastOnlineProp.get();
    }

    public String getUserLastName() {
        return userLastNameProp.get();
    }

    public String getUserMemberSince() {
        return userMemberSinceProp.get();
    }

    public String getUserJob() {
        return userJobProp.get();
    }

    public String getUserAbout() {
        return userAboutProp.get();
    }
}
