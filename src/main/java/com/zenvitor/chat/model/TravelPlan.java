/*
 * Carries a user's destination country, province and city with a user id and an id, all strings,
 * and writes them under snake_case keys; the protected constructor limits creation to subclasses
 * and this package.
 */
package com.zenvitor.chat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelPlan {
    private String userId;
    private String goingToCountry;
    private String goingToProvince;
    private String goingToCity;
    private String id;

    protected TravelPlan() {
    }

    /**
     * Any field still null is left out, since JSONObject.put with a null value removes the key.
     */
    public JSONObject toJObject() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("user_id", userId);
        jobj.put("id", id);
        jobj.put("going_to_country", goingToCountry);
        jobj.put("going_to_province", goingToProvince);
        jobj.put("going_to_city", goingToCity);
        return jobj;
    }

    public String getUserId() {
        return userId;
    }

    public String getGoingToCountry() {
        return goingToCountry;
    }

    public String getGoingToProvince() {
        return goingToProvince;
    }

    public String getGoingToCity() {
        return goingToCity;
    }
}
