/*
 * Wraps a profile's history JSON and exposes four lists (host counts, travel counts, last host
 * info, last travel info) through typed list properties. All four properties read a ProfileExtras
 * built over the same JSONObject that is passed to the base class. fromString parses text into
 * that object and falls back to an empty one. buildSummary filters the lists down to one user's
 * entries, writes them under the same keys into a fresh JSONObject and hands that object to
 * ProfileHistorySummary.fromJson.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHistory extends ProfileBase{
	/**
	 * Key descriptors shared by every instance. Their JSON names are the ones buildSummary writes
	 * and ProfileHistorySummary reads, so all three places must change together.
	 */
	private static final AuthStatusListField hostCountKey = hoscP("host_count", Collections.<AuthStatus>emptyList());
	private static final TravelCountListField travelCountKey = tracP("travel_count", Collections.<TravelCount>emptyList());
	private static final HostSummaryListField lastHostInfoKey = lashP("last_host_info", Collections.<HostSummary>emptyList());
	private static final TravelPlanListField lastTravelInfoKey = lastP("last_travel_info", Collections.<TravelPlan>emptyList());
	
	/**
	 * Built over the same JSONObject reference given to super, so the base class and the accessors
	 * below work on one underlying object.
	 */
	private final ProfileExtras jsonWrapper;
	private AuthStatusListProperty hostCountAccessor;
	private TravelCountListProperty travelCountAccessor;
	private HostSummaryListProperty lastHostInfoAccessor;
	private TravelPlanListProperty lastTravelInfoAccessor ;
	
	public ProfileHistory() {
		this(new JSONObject());
	}

	/**
	 * The accessors are created after jsonWrapper because each one takes it as an argument;
	 * reversing the order would pass null.
	 */
	private ProfileHistory(JSONObject json) {
		super(json);
		jsonWrapper = new ProfileExtras(json);
		
		hostCountAccessor = new AuthStatusListProperty(hostCountKey, jsonWrapper);
		travelCountAccessor = new TravelCountListProperty(travelCountKey, jsonWrapper);
		lastHostInfoAccessor = new HostSummaryListProperty(lastHostInfoKey, jsonWrapper);
		lastTravelInfoAccessor = new TravelPlanListProperty(lastTravelInfoKey, jsonWrapper);
	}
	
	/**
	 * Returns a parsed history when StringHelper.a(json) is false and the text is valid JSON. A
	 * parse or construction exception is logged, and that case, like a failed guard, yields an
	 * empty history rather than null.
	 */
	public static ProfileHistory fromString(String json) {
		if (!StringHelper.a((CharSequence) json)) {
			try {
				return new ProfileHistory(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return new ProfileHistory();
	}
	
	/**
	 * Every constructor path assigns the accessors, so these getters do no null check, unlike
	 * ProfileHistorySummary.
	 */
	public List<AuthStatus> getHostCounts(){
		return hostCountAccessor.get();
	}
	

	public List<TravelCount> getTravelCounts(){
		return travelCountAccessor.get();
	}
	
	public List<HostSummary> getLastHostInfos(){
		return lastHostInfoAccessor.get();
	}
	
	public List<TravelPlan> getLastTravelInfos(){
		return lastTravelInfoAccessor.get();
	}
	
	/**
	 * Builds a summary with only the entries of the given user; the host and
	 * travel counts keep at most the first match.
	 */
	public ProfileHistorySummary buildSummary(String userId){
		List<AuthStatus> hostCountList = getHostCounts();
		List<TravelCount> travelCountList = getTravelCounts();
		List<HostSummary> lastHostInfoList = getLastHostInfos();
		List<TravelPlan> lastTravelInfoList = getLastTravelInfos();
		
		// A key is added only when its source list is non-empty. An empty list leaves the key out
		// entirely, while a non-empty list with no entry for userId still writes the key with an
		// empty array.
		JSONObject jObj = new JSONObject();
		if ((null != hostCountList) && (hostCountList.size() > 0)) {
			JSONArray authStatusArray = new JSONArray();
			try
	        {
				// Stops at the first entry whose user id matches; the travel-count loop below does
				// the same. Example: host counts for users A, B, A with userId A put only the
				// first A entry in the array. userId must be non-null, because equals is called on
				// it.
				for (int i = 0; i < hostCountList.size(); ++i) {
					AuthStatus item = hostCountList.get(i);
					if (userId.equals(item.getUserId())) {
						authStatusArray.put(item.toJObject());
						break;
					}
				}
				// A JSONException anywhere in this block skips this key and drops the partial
				// array. The other sections still run, because each has its own try.
				jObj.put("host_count", authStatusArray);
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
		}
		
		if ((null != travelCountList) && (travelCountList.size() > 0)) {
			JSONArray travelCountArray = new JSONArray();

			try {
				for (int i = 0; i < travelCountList.size(); ++i) {
					TravelCount item = travelCountList.get(i);
					if (userId.equals(item.getUserId())) {
						travelCountArray.put(item.toJObject());
						break;
					}
				}
				jObj.put("travel_count", travelCountArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if ((null != lastHostInfoList) && (lastHostInfoList.size() > 0)) {
			try {
				JSONArray lastHostInfoArray = new JSONArray();
				// There is no break here, unlike in the count sections, so every matching entry is
				// kept in list order. With users A, B, A and userId A, the array holds two
				// objects.
				for (int i = 0; i < lastHostInfoList.size(); ++i) {
					HostSummary item = lastHostInfoList.get(i);
					if (userId.equals(item.getUserId())) {
						lastHostInfoArray.put(item.toJObject());
					}
				}
				jObj.put("last_host_info", lastHostInfoArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if ((null != lastTravelInfoList) && (lastTravelInfoList.size() > 0)) {
			JSONArray lastTravelInfoArray = new JSONArray();
			try {
				for (int i = 0; i < lastTravelInfoList.size(); ++i) {
					GoingToInfo item = (GoingToInfo) lastTravelInfoList.get(i);
					if (userId.equals(item.getUserId())) {
						lastTravelInfoArray.put(item.toJObject());
					}
				}
				jObj.put("last_travel_info", lastTravelInfoArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// fromJson wraps jObj directly and falls back to an empty summary if construction throws.
		return ProfileHistorySummary.fromJson(jObj);
	}
}
