/*
 * Wraps a JSON object whose "host_plan" entry holds a host plan, and exposes that plan through a
 * HostPlanProperty built over a ProfileExtras view of the same object. Two factories, one taking
 * text and one taking a JSONObject, fall back to an empty container on failure. Each getPlan…
 * method goes through getPlan() to reach the matching HostPlan getter.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.HostPlanProperty;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class HostPlanContainer extends ProfileBase implements Identifiable{
	private static final PropertyPrototype<HostPlan> KEY_HOST_PLAN = new PropertyPrototype<>("host_plan");
	
	/**
	 * This is built from the same JSONObject that super receives, and it must exist before
	 * planHolder, which the constructor builds on it next.
	 */
	private final ProfileExtras jsonSource;
	private HostPlanProperty planHolder;
	
	private HostPlanContainer() {
		this(new JSONObject());
	}
	
	private HostPlanContainer(JSONObject json) {
		super(json);
		this.jsonSource = new ProfileExtras(json);
		this.planHolder = new HostPlanProperty(KEY_HOST_PLAN, jsonSource);
	}
	
	public static HostPlanContainer fromJson(String json) {
		if (!StringHelper.isEmpty((CharSequence) json)){
			try {
				return new HostPlanContainer(new JSONObject(json));
			} catch (Exception e) { AppLogger.logUntaggedError(e); }
		}
		return new HostPlanContainer();
	}
	
	/**
	 * Unlike fromJson, this does no emptiness check. Any exception from the constructor is logged
	 * and replaced by a container over a new empty JSONObject.
	 */
	public static HostPlanContainer fromJsonObject(JSONObject json) {
		HostPlanContainer plan = null;
		try {
			plan = new HostPlanContainer(json);
		} catch (Exception e) { 
			AppLogger.logUntaggedError(e);
			plan = new HostPlanContainer(new JSONObject());
		}	
		return plan;
	}
	
	public String toJsonString(){
		return planHolder == null ? "" : planHolder.toString();
	}
	
	public HostPlan getPlan(){
		return planHolder.get();
	}
	
	@Override
	public int getId() {
		// Every container reports 0 to Identifiable; the plan's own id comes from getPlanId.
		return 0;
	}
	
	public String getPlanId(){
		// These delegates call methods on getPlan() directly, so they depend on planHolder.get()
		// returning a plan; a null result would throw NullPointerException.
		return getPlan().getPlanId();
	}

	public String getPlanUserId(){
		return getPlan().getUserId();
	}

	public String getPlanStartDate(){
		return getPlan().getStartDate();
	}

	public String getPlanEndDate(){
		return getPlan().getEndDate();
	}

	public String getPlanHostCountry(){
		return getPlan().getHostCountry();
	}
	
	public String getPlanHostProvince(){
		return getPlan().getHostProvince();
	}
	
	public String getPlanHostCity(){
		return getPlan().getHostCity();
	}
	
	public String getPlanStatus(){
		return getPlan().getStatus();
	}
	
	public String getPlanModifyDate(){
		return getPlan().getModifyDate();
	}
	
	public String getPlanServices(){
		return getPlan().getServices();
	}
	
	public String getPlanIncomplete(){
		return getPlan().getIncomplete();
	}
	
	public String getPlanCountAllBooked(){
		return getPlan().getCountAllBooked();
	}
	
	public String getPlanCountBooked(){
		return getPlan().getCountBooked();
	}
	
	public String getPlanCountOpRead(){
		return getPlan().getCountOpRead();
	}
}
