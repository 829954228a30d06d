/*
 * Carries a host's location strings and serializes them into a JSON object with snake_case keys;
 * the constructor is protected, so instances come from subclasses or from this package.
 */
package com.zenvitor.chat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HostLocation {
    private String userId;
    private String hostCountry;
    private String hostProvince;
    private String hostCity;
    private String id;

    protected HostLocation() {
    }

    /**
     * Null fields are left out, because JSONObject.put with a null value removes the key instead
     * of storing it.
     */
    public JSONObject toJObject() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("user_id", userId);
        jobj.put("id", id);
        jobj.put("host_country", hostCountry);
        jobj.put("host_province", hostProvince);
        jobj.put("host_city", hostCity);
        return jobj;
    }

    public String getUserId() {
        return userId;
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
}
