/*
 * Plain value holding one review and a set of user profile fields, all as strings. fromJson is the
 * only way to build one, because the constructor is private. It reads every field with optString
 * and an empty-string fallback, and toJson writes the same fields back under the same names. Only
 * some fields have getters; the rest are still carried through a round trip by toJson.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class UserReview {
	/**
	 * No setters exist, so the values do not change after fromJson. None is null after fromJson,
	 * because optString with a non-null fallback always returns a string.
	 */
	private String id, userId, reviewMessage, byUserId, reviewFlag, hosterUserId, travelerUserId, travelId, hostId, userCountry,
	userProvince, userCity, userLocation, userGender, userBirthday, userFirstName, userLastName, userTimeZone, userLastOnline,
	userMemberSince, userJob, userEducation, userAvatarUrl, userActualName, userActualPicUrl, userShowHide, userRestrictions,
	userSusp, userSuspsrv, userProfileType, userIsVip, userAuthFlag, dateTime;

	/**
	 * Private so that fromJson is the only factory, which keeps every field non-null.
	 */
	private UserReview(){}

	/**
	 * Writes all 33 fields, including those without getters, so fromJson followed by toJson keeps
	 * every key. Example: input {"id": 7} comes out with "id" as "7" and every other key as "".
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject item = new JSONObject();

		item.put("id", id);
		item.put("user_id", userId);
        item.put("date_time", dateTime);
		item.put("review_message", reviewMessage);
		item.put("by_user_id", byUserId);
		item.put("review_flag", reviewFlag);
		item.put("hoster_user_id", hosterUserId);
		item.put("traveler_user_id", travelerUserId);
		item.put("travel_id", travelId);
		item.put("host_id", hostId);

		item.put("user_country", userCountry);
		item.put("user_province", userProvince);
		item.put("user_city", userCity);
		item.put("user_location", userLocation);
		item.put("user_gender", userGender);
		item.put("user_birthday", userBirthday);
		item.put("user_first_name", userFirstName);
		item.put("user_last_name", userLastName);
		item.put("user_time_zone", userTimeZone);
		item.put("user_last_online", userLastOnline);
		item.put("user_member_since", userMemberSince);
		item.put("user_job", userJob);
		item.put("user_education", userEducation);
		// The key text user_avartar_url matches what TravelDetail reads; changing it here alone
		// would make the two disagree.
		item.put("user_avartar_url", userAvatarUrl);
		item.put("user_actual_name", userActualName);
		item.put("user_actual_pic_url", userActualPicUrl);
		item.put("user_show_hide", userShowHide);
		item.put("user_restrictions", userRestrictions);
		item.put("user_susp", userSusp);
		item.put("user_suspsrv", userSuspsrv);
		item.put("user_profiletype", userProfileType);
		item.put("user_is_vip", userIsVip);
		item.put("user_auth_flag", userAuthFlag);
		
		return item;
	}

	/**
	 * A missing key becomes "" rather than null, and a numeric value becomes its text.
	 */
	public static UserReview fromJson(JSONObject json){
		UserReview review = new UserReview();

		review.id = json.optString("id", "");
		review.userId = json.optString("user_id", "");
		review.dateTime = json.optString("date_time", "");
		review.reviewMessage = json.optString("review_message", "");
		review.byUserId = json.optString("by_user_id", "");
		review.reviewFlag = json.optString("review_flag", "");
		review.hosterUserId = json.optString("hoster_user_id", "");
		review.travelerUserId = json.optString("traveler_user_id", "");
		review.travelId = json.optString("travel_id", "");
		review.hostId = json.optString("host_id", "");
		
		review.userCountry = json.optString("user_country", "");
		review.userProvince = json.optString("user_province", "");
		review.userCity = json.optString("user_city", "");
		review.userLocation = json.optString("user_location", "");
		review.userGender = json.optString("user_gender", "");
		review.userBirthday = json.optString("user_birthday", "");
		review.userFirstName = json.optString("user_first_name", "");
		review.userLastName = json.optString("user_last_name", "");
		review.userTimeZone = json.optString("user_time_zone", "");
		review.userLastOnline = json.optString("user_last_online", "");
		review.userMemberSince = json.optString("user_member_since", "");
		review.userJob = json.optString("user_job", "");
		review.userEducation = json.optString("user_education", "");
		review.userAvatarUrl = json.optString("user_avartar_url", "");
		review.userActualName = json.optString("user_actual_name", "");
		review.userActualPicUrl = json.optString("user_actual_pic_url", "");
		review.userShowHide = json.optString("user_show_hide", "");
		review.userRestrictions = json.optString("user_restrictions", "");
		review.userSusp = json.optString("user_susp", "");
		review.userSuspsrv = json.optString("user_suspsrv", "");
		review.userProfileType = json.optString("user_profiletype", "");
		review.userIsVip = json.optString("user_is_vip", "");
		review.userAuthFlag = json.optString("user_auth_flag", "");
		return review;
	}

	
	/**
	 * Getters return "" for keys absent from the source JSON, never null, so callers can test
	 * isEmpty() directly.
	 */
	public String getUserId() {
		return userId;
	}
	
	public String getReviewMessage() {
		return reviewMessage;
	}

	public String getHosterUserId() {
		return hosterUserId;
	}
	
	public String getTravelerUserId() {
		return travelerUserId;
	}
	
	public String getUserCountry() {
		return userCountry;
	}
	
	public String getUserProvince() {
		return userProvince;
	}
	
	public String getUserCity() {
		return userCity;
	}
	
	public String getUserFirstName() {
		return userFirstName;
	}
	
	public String getUserLastName() {
		return userLastName;
	}
	
	public String getUserAvatarUrl() {
		return userAvatarUrl;
	}
	
	
	public String getUserShowHide() {
		return userShowHide;
	}
	
	
	public String getUserRestrictions() {
		return userRestrictions;
	}
	
	
	public String getUserSusp() {
		return userSusp;
	}
	
	public String getUserSuspsrv() {
		return userSuspsrv;
	}
	
	public String getUserProfileType() {
		return userProfileType;
	}
	
	/**
	 * The VIP flag is kept as text; this class does no conversion to boolean.
	 */
	public String getUserIsVip() {
		return userIsVip;
	}
	public String getUserAuthFlag() {
		return userAuthFlag;
	}
}
