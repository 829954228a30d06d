/*
 * Holds one user's filtered history, as produced by ProfileHistory.buildSummary, and reads the
 * same four list keys back through typed properties. Instances come only from fromString or
 * fromJson, and both fall back to an empty JSONObject on failure. The getFirst methods return the
 * head of a list, or null when the list is null or empty.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.item.AuthStatusListField;
import com.zenvitor.android.entities.profile.item.AuthStatusListProperty;
import com.zenvitor.android.entities.profile.item.HostSummaryListField;
import com.zenvitor.android.entities.profile.item.HostSummaryListProperty;
import com.zenvitor.android.entities.profile.item.TravelPlanListField;
import com.zenvitor.android.entities.profile.item.TravelPlanListProperty;
import com.zenvitor.android.entities.profile.item.TravelCountListField;
import com.zenvitor.android.entities.profile.item.TravelCountListProperty;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.chat.model.TravelPlan;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ProfileHistorySummary extends ProfileBase {	
	/**
	 * Same JSON names as in ProfileHistory; buildSummary writes these keys, so both sets must stay
	 * identical.
	 */
	private static final AuthStatusListField hostCountKey = hoscP("host_count", Collections.<AuthStatus>emptyList());
	private static final TravelCountListField travelCountKey = tracP("travel_count", Collections.<TravelCount>emptyList());
	private static final HostSummaryListField lastHostInfoKey = lashP("last_host_info", Collections.<HostSummary>emptyList());
	private static final TravelPlanListField lastTravelInfoKey = lastP("last_travel_info", Collections.<TravelPlan>emptyList());
	
	private final ProfileExtras jsonWrapper;
	private AuthStatusListProperty hostCountAccessor;
	private TravelCountListProperty travelCountAccessor;
	private HostSummaryListProperty lastHostInfoAccessor;
	private TravelPlanListProperty lastTravelInfoAccessor ;
	
	private ProfileHistorySummary(JSONObject json) {
		super(json);
		jsonWrapper = new ProfileExtras(json);
		
		// These accessors come from the base class's wrapField helper rather than being
		// constructed with jsonWrapper, as ProfileHistory does.
		hostCountAccessor = wrapField(hostCountKey);
		travelCountAccessor = wrapField(travelCountKey);
		lastHostInfoAccessor = wrapField(lastHostInfoKey);
		lastTravelInfoAccessor = wrapField(lastTravelInfoKey);
	}
	
	/**
	 * Returns a parsed summary when StringHelper.a(json) is false and the text parses. Otherwise,
	 * after logging any exception, it returns an empty summary, so the result is never null.
	 */
	public static ProfileHistorySummary fromString(String json) {
		if (!StringHelper.a((CharSequence) json)) {
			try {
				return new ProfileHistorySummary(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new ProfileHistorySummary(new JSONObject());
	}
	
	/**
	 * Only the constructor is inside the try. If it throws, the exception is logged and replaced
	 * by a summary over a new empty object.
	 */
	public static ProfileHistorySummary fromJson(JSONObject json) {
		ProfileHistorySummary profhist;
		try {
			profhist = new ProfileHistorySummary(json);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			profhist = new ProfileHistorySummary(new JSONObject());
		}
		return profhist;
	}
	
	/**
	 * For a summary built by buildSummary, this list holds at most one entry, so its first element
	 * is the whole section.
	 */
	public AuthStatus getFirstHost(){
		AuthStatus firstHost = null;
		List<AuthStatus> hostCountList = getHostCounts();
		if (null != hostCountList && hostCountList.size() > 0){
			firstHost = hostCountList.get(0);
		}
		return firstHost;
	}
	
	public TravelCount getFirstTravel(){
		TravelCount firstTravel = null;
		List<TravelCount> travelCountList = getTravelCounts();
		if (null != travelCountList && travelCountList.size() > 0){
			firstTravel = travelCountList.get(0);
		}
		return firstTravel;
	}
	
	/**
	 * Last host info may hold several entries for the user, because buildSummary keeps them all.
	 * This returns only the first one in stored order.
	 */
	public HostSummary getFirstLastHost(){
		HostSummary firstLastHost = null;
		List<HostSummary> hostSummaryList = getLastHostInfos();
		if (null != hostSummaryList && hostSummaryList.size() > 0){
			firstLastHost = hostSummaryList.get(0);
		}
		return firstLastHost;
	}
	
	/**
	 * Null-checked even though the constructor assigns every accessor. The getFirst methods also
	 * handle a null list.
	 */
	public List<AuthStatus> getHostCounts(){
		return (hostCountAccessor != null) ? hostCountAccessor.get(): null;
	}
	
	public List<TravelCount> getTravelCounts(){
		return (travelCountAccessor != null) ? travelCountAccessor.get() : null;
	}
	
	public List<HostSummary> getLastHostInfos(){
		return (lastHostInfoAccessor != null)  ? lastHostInfoAccessor.get() : null;
	}
	
	public List<TravelPlan> getLastTravelInfos(){
		return (lastTravelInfoAccessor != null) ? lastTravelInfoAccessor.get() : null;
	}
}
