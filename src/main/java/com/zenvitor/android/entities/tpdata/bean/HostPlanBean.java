/*
 * Holds one host plan (location, date range, status and services, all as strings) and converts it
 * to and from org.json objects. Reads go through fromJson, which fills every field with optString,
 * so missing keys become "". Writes go through toJson, which puts the raw fields. The text "null"
 * is cleaned in two places: the dates right after parsing, and id and the three location fields
 * lazily in their getters.
 */
package com.zenvitor.android.entities.tpdata.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HostPlanBean {
	public String id, host_country, host_province, host_city, start_date, end_date, status, services;

	public HostPlanBean() {
		this.id = "";
		this.host_country = "";
		this.host_province = "";
		this.host_city = "";
		this.start_date = "";
		this.end_date = "";
		this.status = "";
		this.services = "";
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("id", id);
		jobj.put("host_country", host_country);
		jobj.put("host_province", host_province);
		jobj.put("host_city", host_city);
		jobj.put("start_date", start_date);
		jobj.put("end_date", end_date);
		jobj.put("status", status);
		jobj.put("services", services);
		return jobj;
	}

	public static HostPlanBean fromJson(String jsonString) throws JSONException {
		JSONObject jobj = new JSONObject(jsonString);
		return fromJson(jobj);
	}

	/**
	 * Unlike fromJson(String), which throws JSONException on unparsable text, this overload does
	 * not throw for a non-null argument: unknown keys are ignored and absent ones read as "".
	 */
	public static HostPlanBean fromJson(JSONObject jobj) {
		HostPlanBean p = new HostPlanBean();
		p.id = jobj.optString("id");
		p.host_country = jobj.optString("host_country");
		p.host_province = jobj.optString("host_province");
		p.host_city = jobj.optString("host_city");
		p.start_date = jobj.optString("start_date");
		p.end_date = jobj.optString("end_date");
		p.status = jobj.optString("status");
		p.services = jobj.optString("services");
		// A JSON null read through Android's optString arrives as the text "null", so the two
		// dates are reset to "" here; status and services keep it.
		if ("null".equals(p.start_date)) {
			p.start_date = "";
		}
		if ("null".equals(p.end_date)) {
			p.end_date = "";
		}
		return p;
	}

	/**
	 * The cleaned "" is written back into the field, so a later toJson emits "" instead of "null".
	 */
	public String getId() {
		if (id == null || id.equals("null")) {
			return id = "";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHostCountry() {
		if (host_country == null || host_country.equals("null")) {
			return host_country = "";
		}
		return host_country;
	}

	public void setHostCountry(String going_to_country) {
		this.host_country = going_to_country;
	}

	public String getHostProvince() {
		if (host_province == null || host_province.equals("null")) {
			return host_province = "";
		}
		return host_province;
	}

	public void setHostProvince(String going_to_province) {
		this.host_province = going_to_province;
	}

	public String getHostCity() {
		if (host_city == null || host_city.equals("null")) {
			return host_city = "";
		}
		return host_city;
	}

	public void setHostCity(String going_to_city) {
		this.host_city = going_to_city;
	}

	/**
	 * Returns the field unchanged; a value passed to setStartDate is never cleaned.
	 */
	public String getStartDate() {
		return start_date;
	}

	public void setStartDate(String start_date) {
		this.start_date = start_date;
	}

	public String getEndDate() {
		return end_date;
	}

	public void setEndDate(String end_date) {
		this.end_date = end_date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}
}
