/*
 * Holds a location and a description string with a JSON round trip and a field copy. Both fields
 * start empty, and fromJson uses optString, so missing keys become empty strings.
 */
package com.zenvitor.android.help_classes;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationDescription {
	private String location;
	private String description;
	
	public LocationDescription() {
		this.location = "";
		this.description = "";
	}
	
	/**
	 * Returns copy() rather than calling Object.clone, so the class does not need to implement
	 * Cloneable.
	 */
	public Object clone() throws CloneNotSupportedException { 
    	return copy();
    }
	
	public JSONObject toJson() throws JSONException {
		JSONObject _obj = new JSONObject();
		_obj.put("location", location);
		_obj.put("description", description);
        return _obj;
	}
	
	public static LocationDescription fromJson(JSONObject obj) {
		LocationDescription _location = new LocationDescription();
		_location.description = obj.optString("description");
		_location.location = obj.optString("location");
		return _location;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public LocationDescription copy() {
		LocationDescription _location = new LocationDescription();
		_location.description = this.description;
		_location.location = this.location;
		return _location;
	}
}
