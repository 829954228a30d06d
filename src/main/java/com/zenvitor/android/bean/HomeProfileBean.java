/*
 * Keeps one user's profile as strings and moves it to and from JSON text. setJson parses an object
 * and pushes each key through the matching setter. toString reads back through the getters and
 * writes the same key constants, so its output can be passed to setJson again. Most getters turn
 * null into "", while showHide and profileType come back as "0". The setters for susp, suspsrv,
 * restrictions, showHide and profileType store "0" in place of null or an empty string.
 */
package com.zenvitor.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeProfileBean {	
	private String userId;// 用户的id
	// 头像的Url
	private String avatarUrl;
	// 国籍
	private String nationality;
	// 旅游标签
	private String travelTag;
	// 国家
	private String country;
	// 省
	private String province;
	// 城市
	private String city;
	// 在线状态
	private String onlineState;
	/**
	 * Kept apart from userId and written under its own key, "id".
	 */
	private String id;
	/**
	 * Serialized under the key "show_hide", not "showHide".
	 */
	private String showHide;
	// 名子
	private String firstName;
	// 姓氏
	private String lastName;
	/**
	 * susp, restrictions and suspsrv never hold an empty string once set, because their setters
	 * turn null or "" into "0".
	 */
	private String susp;
	private String restrictions;
	private String suspsrv;
	/**
	 * Serialized under the key "profiletype", all lower case.
	 */
	private String profileType;
	private String lastOnline;

	/**
	 * Key names shared by toString and setJson, so what one writes the other reads. They are
	 * instance fields rather than static, so they are only reachable through an object.
	 */
	public final String USERID = "userId";
	public final String AVATARURL = "avatarUrl";
	public final String NATIONALITY = "nationality";
	public final String TRAVELTAG = "travelTag";
	public final String COUNTRY = "country";
	public final String PROVINCE = "province";
	public final String CITY = "city";
	public final String ONLINESTATE = "onlineState";
	public final String FIRSTNAME = "firstName";
	public final String LASTNAME = "lastName";
	public final String ID = "id";
	public final String SUSPSRV = "suspsrv";
	public final String SUSP = "susp";
	public final String RESTRICTIONS = "restrictions";
	public final String SHOW_HIDE = "show_hide";
	public final String PROFILETYPE = "profiletype";
	public final String LASTONLINE = "lastOnline";

	public String getLastOnline() {
		// A value never set, or set to null, reads as an empty string; the same holds for the
		// other plain getters down to getLastName.
		return lastOnline != null ? lastOnline : "";
	}

	public void setLastOnline(String lastOnline) {
		this.lastOnline = lastOnline;
	}

	public String getUserId() {
		return userId != null ? userId : "";
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatarUrl() {
		return avatarUrl != null ? avatarUrl : "";
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getNationality() {
		return nationality != null ? nationality : "";
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getTravelTag() {
		return travelTag != null ? travelTag : "";
	}

	public void setTravelTag(String travelTag) {
		this.travelTag = travelTag;
	}

	public String getCountry() {
		return country != null ? country : "";
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province != null ? province : "";
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city != null ? city : "";
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOnlineState() {
		return onlineState != null ? onlineState : "";
	}

	public void setOnlineState(String onlineState) {
		this.onlineState = onlineState;
	}

	public String getId() {
		return id != null ? id : "";
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName != null ? firstName : "";
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName != null ? lastName : "";
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSuspsrv() {
		return suspsrv != null ? suspsrv : "";
	}

	public void setSuspsrv(String suspsrv) {
		// Null and empty are both folded into "0": after setSuspsrv(""), getSuspsrv() returns "0",
		// not "". The next four setters follow the same rule.
		if (suspsrv != null && !"".equals(suspsrv)) {
			this.suspsrv = suspsrv;
		} else {
			this.suspsrv = "0";
		}
	}

	public String getSusp() {
		return susp != null ? susp : "";
	}

	public void setSusp(String susp) {
		if (susp != null && !"".equals(susp)) {
			this.susp = susp;
		} else {
			this.susp = "0";
		}
	}

	public String getRestrictions() {
		return restrictions != null ? restrictions : "";
	}

	public void setRestrictions(String restrictions) {
		if (restrictions != null && !"".equals(restrictions)) {
			this.restrictions = restrictions;
		} else {
			this.restrictions = "0";
		}
	}

	public String getShowHide() {
		// Checks empty as well as null, so even a field that was never set reports "0".
		return (showHide != null && !"".equals(showHide)) ? showHide : "0";
	}

	public void setShowHide(String showHide) {
		if (showHide != null && !"".equals(showHide)) {
			this.showHide = showHide;
		} else {
			this.showHide = "0";
		}
	}

	public String getProfileType() {
		// Only null maps to "0" here; an empty value cannot be stored because setProfileType
		// replaces it.
		return profileType != null ? profileType : "0";
	}

	public void setProfileType(String profileType) {
		if (profileType != null && !"".equals(profileType)) {
			this.profileType = profileType;
		} else {
			this.profileType = "0";
		}
	}

	public String toString() {
		// Every key is written on each call, with values taken from the getters, so no value in
		// the output is null. A JSONException is printed, and the keys put so far are still
		// returned as text.
		JSONObject mJSONObject = new JSONObject();
		try {
			mJSONObject.put(USERID, getUserId());
			mJSONObject.put(AVATARURL, getAvatarUrl());
			mJSONObject.put(NATIONALITY, getNationality());
			mJSONObject.put(TRAVELTAG, getTravelTag());
			mJSONObject.put(COUNTRY, getCountry());
			mJSONObject.put(PROVINCE, getProvince());
			mJSONObject.put(CITY, getCity());
			mJSONObject.put(ONLINESTATE, getOnlineState());
			mJSONObject.put(FIRSTNAME, getFirstName());
			mJSONObject.put(LASTNAME, getLastName());
			mJSONObject.put(ID, getId());

			mJSONObject.put(SUSP, getSusp());
			mJSONObject.put(SUSPSRV, getSuspsrv());
			mJSONObject.put(RESTRICTIONS, getRestrictions());
			mJSONObject.put(SHOW_HIDE, getShowHide());
			mJSONObject.put(PROFILETYPE, getProfileType());
			mJSONObject.put(LASTONLINE, getLastOnline());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mJSONObject.toString();
	}

	public void setJson(String json) {
		try {
			// Unparseable text throws here and is caught below, leaving every field as it was.
			JSONObject mJSONObject = new JSONObject(json);
			if (mJSONObject != null) {
				// optString gives "" for a missing key, so keys absent from the input reset plain
				// fields to "" and the five defaulting fields to "0". Example: {"userId":"5"}
				// leaves userId "5", city "", susp "0" and profileType "0".
				setUserId(mJSONObject.optString(USERID));
				setAvatarUrl(mJSONObject.optString(AVATARURL));
				setNationality(mJSONObject.optString(NATIONALITY));
				setTravelTag(mJSONObject.optString(TRAVELTAG));
				setCountry(mJSONObject.optString(COUNTRY));
				setProvince(mJSONObject.optString(PROVINCE));
				setCity(mJSONObject.optString(CITY));
				setOnlineState(mJSONObject.optString(ONLINESTATE));
				setFirstName(mJSONObject.optString(FIRSTNAME));
				setLastName(mJSONObject.optString(LASTNAME));
				setId(mJSONObject.optString(ID));
				setRestrictions(mJSONObject.optString(RESTRICTIONS));
				setSusp(mJSONObject.optString(SUSP));
				setSuspsrv(mJSONObject.optString(SUSPSRV));
				setShowHide(mJSONObject.optString(SHOW_HIDE));
				setProfileType(mJSONObject.optString(PROFILETYPE));
				setLastOnline(mJSONObject.optString(LASTONLINE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
