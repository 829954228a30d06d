/*
 * Parses a user profile from a JSON string and exposes each entry through a typed property. Every
 * key is declared once as a static field descriptor built by strP, hostP, travP, revP, gallP or
 * strListP. Each instance binds those descriptors to its own data with wrapField, and the getters
 * read the bound property. Both constructors are private, so parse is the only entry point. It
 * normalizes interests_array, builds the instance, and falls back to an empty profile on blank
 * input or any exception, so it never returns null.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.GalleryListField;
import com.zenvitor.android.entities.profile.item.GalleryListProperty;
import com.zenvitor.android.entities.profile.item.TravelRecordListField;
import com.zenvitor.android.entities.profile.item.TravelRecordListProperty;
import com.zenvitor.android.entities.profile.item.UserReviewListField;
import com.zenvitor.android.entities.profile.item.UserReviewListProperty;
import com.zenvitor.android.entities.profile.item.StringField;
import com.zenvitor.android.entities.profile.item.StringListField;
import com.zenvitor.android.entities.profile.item.StringListProperty;
import com.zenvitor.android.entities.profile.item.StringProperty;
import com.zenvitor.android.entities.profile.item.TravelPlanSummaryListField;
import com.zenvitor.android.entities.profile.item.TravelPlanSummaryListProperty;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile extends ProfileBase {
	
	/**
	 * Private, like the JSON constructor, so instances come only from parse; this one backs the
	 * profile with an empty JSONObject.
	 */
	private UserProfile(){
		this(new JSONObject());
	}
	
	private UserProfile(JSONObject json){
		super(json);
	}
	
	/**
	 * Static descriptors are created once for the class and shared by every instance. The string
	 * given to strP is the exact JSON key read, so changing it changes which entry a getter
	 * returns.
	 */
	private static final StringField keyId = strP("id");
	private static final StringField keyCountry = strP("country");
	private static final StringField keyLocation = strP("location");
	private static final StringField keyProvince = strP("province");
	private static final StringField keyCity = strP("city");
	private static final StringField keyGender = strP("gender");
	private static final StringField keyBirthday = strP("birthday");
	private static final StringField keyFirstName = strP("first_name");
	private static final StringField keyLastName = strP("last_name");
	private static final StringField keyTimeZone = strP("time_zone");
	private static final StringField keyLastOnline = strP("last_online");
	private static final StringField keyMemberSince = strP("member_since");
	private static final StringField keyJob = strP("job");
	private static final StringField keyEducation = strP("education");
	private static final StringField keyInterest = strP("inrterest");
	private static final StringField keyAvatarUrl = strP("avatar_url");
	private static final StringField keyActualName = strP("actual_name");
	private static final StringField keyActualPicUrl = strP("actual_pic_url");
	private static final StringField keyAuthFlag = strP("auth_flag");
	private static final StringField keyAbout = strP("about");
	private static final StringField keyEmail = strP("email");
	private static final StringField keyEmailFlag = strP("email_flag");
	private static final StringField keyOnlineStatus = strP("online_status");
	private static final StringField keyLocalLanguage = strP("local_language");
	private static final StringField keyNotifySoundState = strP("notify_sound_state");
	private static final StringField keyWallpaperId = strP("wallpaper_id");
	private static final StringField keyWallpaperPath = strP("wallpaper_path");
	private static final StringField keyShowHide = strP("show_hide");
	private static final StringField keyCurEndpoint = strP("cur_endpoint");
	private static final StringField keyRestrictions = strP("restrictions");
	private static final StringField keySusp = strP("susp");
	private static final StringField keySuspSrv = strP("suspsrv");
	private static final StringField keyRestrictionCannotBeFound = strP("restriction_cannotbefound");
	private static final StringField keyProfileType = strP("profiletype");
	private static final StringField keyCountriesVisited = strP("countries_visited");
	private static final StringField keyFluentLang = strP("fluent_lang");
	private static final StringField keyTimeOffset = strP("timeoffset");
	private static final StringField keyIsVip = strP("is_vip");
	/**
	 * List keys take a typed Collections.emptyList as their default, and those default lists are
	 * immutable.
	 */
	private static final TravelRecordListField keyHostProfiles = hostP("host_profiles", Collections.<TravelRecord>emptyList());
	private static final TravelPlanSummaryListField keyTravelProfiles = travP("travel_profiles", Collections.<TravelPlanSummary>emptyList());
	private static final UserReviewListField keyReviews = revP("reviews", Collections.<UserReview>emptyList());
	private static final GalleryListField keyUserGallery = gallP("user_gallery", Collections.<GalleryFlags>emptyList());
	private static final StringListField keyInterestsArray = strListP("interests_array", Collections.<String>emptyList());
	
	/**
	 * These initializers run after ProfileBase's constructor has received the JSON. Each one binds
	 * a static descriptor to this instance's data.
	 */
	private StringProperty idProperty = wrapField(keyId);
	private StringProperty locationProperty = wrapField(keyLocation);
	private StringProperty countryProperty = wrapField(keyCountry);
	private StringProperty provinceProperty = wrapField(keyProvince);
	private StringProperty cityProperty = wrapField(keyCity);
	private StringProperty genderProperty = wrapField(keyGender);
	private StringProperty birthdayProperty = wrapField(keyBirthday);
	private StringProperty firstNameProperty = wrapField(keyFirstName);
	private StringProperty lastNameProperty = wrapField(keyLastName);
	private StringProperty timeZoneProperty = wrapField(keyTimeZone);
	private StringProperty lastOnlineProperty = wrapField(keyLastOnline);
	private StringProperty memberSinceProperty = wrapField(keyMemberSince);
	private StringProperty jobProperty = wrapField(keyJob);
	private StringProperty educationProperty = wrapField(keyEducation);
	private StringProperty countryAltProperty = wrapField(keyCountry);
	private StringProperty interestProperty = wrapField(keyInterest);
	private StringProperty avatarUrlProperty = wrapField(keyAvatarUrl);
	private StringProperty actualNameProperty = wrapField(keyActualName);
	private StringProperty actualPicUrlProperty = wrapField(keyActualPicUrl);
	private StringProperty authFlagProperty = wrapField(keyAuthFlag);
	private StringProperty aboutProperty = wrapField(keyAbout);
	private StringProperty emailProperty = wrapField(keyEmail);
	private StringProperty emailFlagProperty = wrapField(keyEmailFlag);
	private StringProperty onlineStatusProperty = wrapField(keyOnlineStatus);
	private StringProperty localLanguageProperty = wrapField(keyLocalLanguage);
	private StringProperty notifySoundStateProperty = wrapField(keyNotifySoundState);
	private StringProperty wallpaperIdProperty = wrapField(keyWallpaperId);
	private StringProperty wallpaperPathProperty = wrapField(keyWallpaperPath);
	private StringProperty showHideProperty = wrapField(keyShowHide);
	private StringProperty curEndpointProperty = wrapField(keyCurEndpoint);
	private StringProperty restrictionsProperty = wrapField(keyRestrictions);
	private StringProperty suspProperty = wrapField(keySusp);
	private StringProperty suspSrvProperty = wrapField(keySuspSrv);
	private StringProperty restrictionCannotBeFoundProperty = wrapField(keyRestrictionCannotBeFound);
	private StringProperty profileTypeProperty = wrapField(keyProfileType);
	private StringProperty countriesVisitedProperty = wrapField(keyCountriesVisited);
	private StringProperty fluentLangProperty = wrapField(keyFluentLang);
	private StringProperty timeOffsetProperty = wrapField(keyTimeOffset);
	/**
	 * The list properties wrap their typed list fields; the getters below cast their results to
	 * List.
	 */
	private TravelRecordListProperty hostProfilesProperty = wrapField(keyHostProfiles);
	private TravelPlanSummaryListProperty travelProfilesProperty = wrapField(keyTravelProfiles);
	private UserReviewListProperty reviewsProperty = wrapField(keyReviews);
	private GalleryListProperty userGalleryProperty = wrapField(keyUserGallery);
	private StringListProperty interestsArrayProperty = wrapField(keyInterestsArray);
	private StringProperty isVipProperty = wrapField(keyIsVip);
	
	/**
	 * Blank input skips parsing and yields an empty profile. Otherwise the text must be a JSON
	 * object, and a syntax error is logged and also yields an empty profile instead of
	 * propagating.
	 */
	public static UserProfile parse(String data){
		if (!StringHelper.isEmpty((CharSequence) data))
			try {
				JSONObject joData = new JSONObject(data);
				if (joData != null){
					// interests_array may come as a string holding a JSON array
					String s = joData.optString("interests_array");
					// optString returns an empty string for an absent key, so the rewrite only
					// runs when a value is present. A real array value comes back as its JSON text
					// and re-parses to the same array. For example, "[\"hiking\",\"food\"]" stored
					// as a string becomes the array ["hiking","food"]. A plain string such as
					// "hiking" makes the JSONArray constructor throw, and the whole parse then
					// falls back to an empty profile, losing every other field.
					if(!StringHelper.isEmpty((CharSequence) s)){
						JSONArray jsArray = new JSONArray(s);
						if(jsArray != null){
							joData.remove("interests_array");
							joData.put("interests_array",jsArray);
						}
					}
				}
				// The normalized object goes to ProfileBase's constructor, and the bound
				// properties read from it.
				return new UserProfile(joData);
			} catch (Exception e) {
				// The error is only logged, and control falls through to the empty profile. A
				// caller cannot tell a bad payload from an empty one except through the log.
				AppLogger.logUntaggedError(e);
			}
		return new UserProfile();
	}

	/**
	 * Every getter below returns the value its bound property yields for the key, as the
	 * declared type.
	 */
	public String getId(){
		return idProperty.get();
	}

	public String getCountry(){
		return countryProperty.get();
	}

	public String getLocation(){
		return locationProperty.get();
	}

	public String getProvince(){
		return provinceProperty.get();
	}

	public String getCity(){
		return cityProperty.get();
	}

	public String getGender(){
		return genderProperty.get();
	}

	public String getBirthday(){
		return birthdayProperty.get();
	}

	public String getFirstName(){
		return firstNameProperty.get();
	}

	public String getLastName(){
		return lastNameProperty.get();
	}

	public String getTimeZone(){
		return timeZoneProperty.get();
	}

	public String getLastOnline(){
		return lastOnlineProperty.get();
	}

	public String getMemberSince(){
		return memberSinceProperty.get();
	}

	public String getJob(){
		return jobProperty.get();
	}

	public String getEducation(){
		return educationProperty.get();
	}

	/**
	 * Reads the entry named by keyInterest, which is separate from the list behind
	 * getInterestsArray.
	 */
	public String getInterest(){
		return interestProperty.get();
	}

	public String getAvatarUrl(){
		return avatarUrlProperty.get();
	}

	public String getActualName(){
		return actualNameProperty.get();
	}

	public String getActualPicUrl(){
		return actualPicUrlProperty.get();
	}

	public String getAuthFlag(){
		return authFlagProperty.get();
	}

	public String getAbout(){
		return aboutProperty.get();
	}

	public String getEmail(){
		return emailProperty.get();
	}

	public String getEmailFlag(){
		return emailFlagProperty.get();
	}

	public String getOnlineStatus(){
		return onlineStatusProperty.get();
	}

	public String getLocalLanguage(){
		return localLanguageProperty.get();
	}

	public String getNotifySoundState(){
		return notifySoundStateProperty.get();
	}

	public String getWallpaperId(){
		return wallpaperIdProperty.get();
	}

	public String getWallpaperPath(){
		return wallpaperPathProperty.get();
	}

	public String getShowHide(){
		return showHideProperty.get();
	}

	public String getCurEndpoint(){
		return curEndpointProperty.get();
	}

	/**
	 * The restriction and suspension entries come back as raw strings with no parsing here;
	 * callers interpret their values.
	 */
	public String getRestrictions(){
		return restrictionsProperty.get();
	}

	public String getSusp(){
		return suspProperty.get();
	}

	public String getSuspSrv(){
		return suspSrvProperty.get();
	}

	public String getRestrictionCannotBeFound(){
		return restrictionCannotBeFoundProperty.get();
	}

	/**
	 * Returned as a string, whereas ProfileAccessor's getProfileType is an int; any conversion is
	 * left to the caller.
	 */
	public String getProfileType(){
		return profileTypeProperty.get();
	}

	public String getCountriesVisited(){
		return countriesVisitedProperty.get();
	}

	public String getFluentLang(){
		return fluentLangProperty.get();
	}

	public String getTimeOffset(){
		return timeOffsetProperty.get();
	}

	/**
	 * The raw List cast moves the property's result to the declared element type without checking
	 * elements, so a mismatched element would fail only where it is used.
	 */
	public List<TravelRecord> getHostProfiles(){
		return (List) hostProfilesProperty.get();
	}

	public List<TravelPlanSummary> getTravelProfiles(){
		return (List) travelProfilesProperty.get();
	}

	public List<UserReview> getReviews(){
		return (List) reviewsProperty.get();
	}

	public List<GalleryFlags> getUserGallery(){
		return (List) userGalleryProperty.get();
	}

	/**
	 * Returns the array that parse put in place of a string-encoded interests_array, or the empty
	 * default.
	 */
	public List<String> getInterestsArray(){
		return (List) interestsArrayProperty.get();
	}

	/**
	 * is_vip stays a string, matching the getIsVip that the manage data classes expose.
	 */
	public String getIsVip(){
		return isVipProperty.get();
	}

}
