/*
 * Carries one place as five strings and converts it to and from a JSONObject, so it can be stored
 * or sent as JSON and rebuilt later. toJson and fromJson use the same five keys, so a round trip
 * keeps every value; the field areaId maps to the key area_id.
 */
package com.zenvitor.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place a member would like to visit or can host in, from country down to district, with the
 * area id the server knows it by.
 */
public class IdealTravelBean {
	/**
	 * Every field starts as an empty string, so toJson on a new bean writes five empty values. A
	 * setter given null makes toJson leave that key out, because JSONObject.put with a null value
	 * removes the key.
	 */
	private String country = "";
	private String province = "";
	private String city = "";
	private String dist = "";
	private String areaId = "";

	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("country", country);
		jsonObject.put("province", province);
		jsonObject.put("city", city);
		jsonObject.put("dist", dist);
		jsonObject.put("area_id", areaId);
		return jsonObject;
	}

	public static IdealTravelBean fromJson(JSONObject jsonObject) {
		IdealTravelBean bean = new IdealTravelBean();
		// optString returns an empty string for a missing key.
		bean.country = jsonObject.optString("country");
		bean.province = jsonObject.optString("province");
		bean.city = jsonObject.optString("city");
		bean.dist = jsonObject.optString("dist");
		bean.areaId = jsonObject.optString("area_id");
		return bean;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
}
