/*
 * Wraps a JSON object whose "travel_plan" entry holds a trip plan, and exposes that plan through
 * flat getters. Construction builds a ProfileExtras over the object and a TravelPlanField keyed by
 * planKey. getDetails asks that field for a TravelPlanDetails on every call, and most getters
 * forward to it. parse and fromJson log construction errors and fall back to an instance over an
 * empty JSON object.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.TravelPlanField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class TravelPlan extends ProfileBase implements TravelPlanEntity {
	private final ProfileExtras json;
	private TravelPlanField plan;
	private final static PropertyPrototype<TravelPlanDetails> planKey = new PropertyPrototype<TravelPlanDetails>("travel_plan");

	private TravelPlan() {
		this(new JSONObject());
	}
	
	private TravelPlan(JSONObject obj) {
		super(obj);
		json = new ProfileExtras(obj);
		this.plan = new TravelPlanField(planKey, json);
	}
	
	/**
	 * Input that StringHelper treats as empty skips parsing. Malformed JSON throws in the
	 * JSONObject constructor, is logged, and also ends in the empty instance.
	 */
	public static TravelPlan parse(String str) {
		if (!StringHelper.isEmpty((CharSequence) str)) {
			try {
				return new TravelPlan(new JSONObject(str));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new TravelPlan();
	}
	
	public static TravelPlan fromJson(JSONObject obj) {
		TravelPlan instance;
		try {
			instance = new TravelPlan(obj);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			instance = new TravelPlan(new JSONObject());
		}
		return instance;
	}

	public String toJsonString() {
		if (plan == null)
			return "";
		return plan.toString();
	}
	
	public TravelPlanDetails getDetails() {
		return plan.get();
	}
	
	public String getRecordId(){
		return getDetails().getRecordId();
	}
	
	/**
	 * Every instance reports 0; the plan's own id is the string returned by getRecordId.
	 */
	@Override
	public int getId(){
		return 0;  
	}

	public String getGoingToCountry() {
		return getDetails().getGoingToCountry();
	}

	public String getGoingToProvince() {
		return getDetails().getGoingToProvince();
	}
	
	public String getGoingToCity(){
		return getDetails().getGoingToCity();
	}

	public String getDepartureDate() {
		return getDetails().getDepartureDate();
	}

	public String getArrivalDate() {
		return getDetails().getArrivalDate();
	}

	public String getStatus() {
		return getDetails().getStatus();
	}

	public String getModifyDate() {
		return getDetails().getModifyDate();
	}

	public String getServices() {
		return getDetails().getServices();
	}

	/**
	 * Returns null for every plan without consulting the details.
	 */
	public String getReserved() {
		return null;
	}
	
	/**
	 * Booking counts are the details' raw strings; callers parse them if they need numbers.
	 */
	public String getCountAllBooked(){
		return getDetails().getCountAllBooked();
	}
	
	public String getCountBooked(){
		return getDetails().getCountBooked();
	}
	
	public String getCountOpRead(){
		return getDetails().getCountOpRead();
	}
}
