/*
 * Holds a trip-plan summary that is copied to and from a JSON object with org.json. fromJson reads
 * thirteen string entries, substituting an empty string for each missing one, and toJson writes
 * the same thirteen keys plus travel_bills. Unlike the profile classes, it keeps its values in
 * ordinary fields rather than reading a shared JSON object.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelPlanSummary {
	private String id;
	private String userId;
	private String goingToCountry;
	private String goingToProvince;
	private String goingToCity;
	private String arrivalDate;
	private String departureDate;
	private String modifyDate;
	private String gender;
	private String guestCount;
	private String message;
	private String status;
	private String service;
	private String travelBills;

	public TravelPlanSummary() {
		
	}
	
	/**
	 * org.json's put removes a key whose value is null, so any field that is still null is left
	 * out. A summary from the no-argument constructor yields an empty object, and one from
	 * fromJson omits travel_bills, which fromJson never sets.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("user_id", userId);
		obj.put("going_to_country", goingToCountry);
		obj.put("going_to_province", goingToProvince);
		obj.put("going_to_city", goingToCity);
		obj.put("gender", gender);
		obj.put("arrival_date", arrivalDate);
		obj.put("departure_date", departureDate);
		obj.put("modify_date", modifyDate);
		obj.put("guest_count", guestCount);
		obj.put("message", message);
		obj.put("status", status);
		obj.put("service", service);
        obj.put("travel_bills", travelBills);
		return obj;
	}
	
	/**
	 * obj must not be null. optString(name, "") gives "" for a missing key and converts other
	 * values to text, so a guest_count of 2 is stored as "2".
	 */
	public static TravelPlanSummary fromJson(JSONObject obj) {
		TravelPlanSummary instance = new TravelPlanSummary();
		instance.id = obj.optString("id", "");
		instance.userId = obj.optString("user_id", "");
		instance.goingToCountry = obj.optString("going_to_country", "");
		instance.goingToProvince = obj.optString("going_to_province", "");
		instance.goingToCity = obj.optString("going_to_city", "");
		instance.gender = obj.optString("gender", "");
		instance.arrivalDate = obj.optString("arrival_date", "");
		instance.departureDate = obj.optString("departure_date", "");
		instance.modifyDate = obj.optString("modify_date", "");
		instance.guestCount = obj.optString("guest_count", "");
		instance.message = obj.optString("message", "");
		instance.status = obj.optString("status", "");
		instance.service = obj.optString("service", "");
		return instance;
	}
	
	public String getId() {
		return id;
	}

	public String getGoingToCountry(){
		return goingToCountry;
	}

	public String getGoingToCity() {
		return goingToCity;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public String getDepartureDate() {
		return departureDate;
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
