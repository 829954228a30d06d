/*
 * Builds a host location summary from a JSON object and writes the same five keys back out; its
 * getters override HostLocation's. The constructor is private, so fromJson is the only creator,
 * and optString turns each missing key into "". As a result toJObject always writes all five keys
 * as strings; a numeric id of 12 comes back as "12".
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.chat.model.HostLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class HostSummary extends HostLocation {

	private String recordId;
	private String userId;
	private String hostCountry;
	private String hostProvince;
	private String hostCity;

	private HostSummary() {
	}

	@Override
	public JSONObject toJObject() throws JSONException {
		JSONObject j = new JSONObject();
		j.put("user_id", userId);
		j.put("id", recordId);
		j.put("host_country", hostCountry);
		j.put("host_province", hostProvince);
		j.put("host_city", hostCity);
		return j;
	}
	
	public static HostSummary fromJson(JSONObject json){
		HostSummary h = new HostSummary();
		h.userId = json.optString("user_id", "");
		h.recordId = json.optString("id", "");
		h.hostCountry = json.optString("host_country", "");
		h.hostProvince = json.optString("host_province", "");
		h.hostCity = json.optString("host_city", "");
		return h;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getHostCountry() {
		return hostCountry;
	}

	@Override
	public String getHostProvince() {
		return hostProvince;
	}

	@Override
	public String getHostCity() {
		return hostCity;
	}
}
