/*
 * A plain record of a travel entry's fields as strings, converted to and from org.json objects
 * with no base class. fromJson reads each key with optString and a "" default, and toJson writes
 * each field under its key.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelRecord {
	private String recordId;
	private String userId;
	private String hostCountry;
	private String hostProvince;
	private String hostCity;	
	private String startDate;
	private String endDate;
	private String modifyDate;
	private String gender;
	private String guestCount;
	private String message;
	private String status;
	private String service;
	private String travelBills;
	private String gallery;

	/**
	 * Every key fromJson reads is written back under the same name. A record made with new
	 * TravelRecord() has all fields null, and JSONObject.put with a null value removes the key, so
	 * its output is an empty object.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();		
		json.put("id", recordId);
		json.put("user_id", userId);
		json.put("host_country", hostCountry);
		json.put("host_province", hostProvince);
		json.put("host_city", hostCity);
		json.put("start_date", startDate);
		json.put("end_date", endDate);
		json.put("modify_date", modifyDate);
		json.put("gender", gender);
		json.put("guest_count", guestCount);
		json.put("message", message);
		json.put("gallery", gallery);
		json.put("status", status);
		json.put("service", service);
		json.put("travel_bills", travelBills);
		return json;
	}
	
	public static TravelRecord fromJson(JSONObject json){
		TravelRecord h = new TravelRecord();
		h.recordId = json.optString("id", "");
		h.userId = json.optString("user_id", "");
		h.hostCountry = json.optString("host_country", "");
		h.hostProvince = json.optString("host_province", "");
		h.hostCity = json.optString("host_city", "");
		h.startDate = json.optString("start_date", "");
		h.endDate = json.optString("end_date", "");
		h.modifyDate = json.optString("modify_date", "");
		h.gender = json.optString("gender", "");
		h.guestCount = json.optString("guest_count", "");
		h.message = json.optString("message", "");
		// gallery is read as text: {"gallery":["a.jpg"]} gives the string ["a.jpg"], and toJson
		// writes it back as that string, not as an array.
		h.gallery = json.optString("gallery", "");
		h.status = json.optString("status", "");
		h.service = json.optString("service", "");
		return h;
	}
	
	/**
	 * Getters return the parsed strings as stored; after fromJson these are never null, and ""
	 * stands for a missing key.
	 */
	public String getRecordId() {
		return recordId;
	}
	
	public String getHostCountry() {
		return hostCountry;
	}

	public String getHostProvince() {
		return hostProvince;
	}

	public String getHostCity() {
		return hostCity;
	}
	
	public String getModifyDate() {
		return modifyDate;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getService() {
		return service;
	}
}
