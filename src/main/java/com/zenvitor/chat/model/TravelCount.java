/*
 * Carries a user id and a travel count, both as strings, and writes them under "user_id" and
 * "travel_count"; the protected constructor limits creation to subclasses and this package.
 */
package com.zenvitor.chat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelCount {
    private String userId;
    private String travelCount;

    protected TravelCount() {
    }

    public JSONObject toJObject() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("user_id", userId);
        jobj.put("travel_count", travelCount);
        return jobj;
    }

    public String getUserId() {
        return userId;
    }

    public String getTravelCount() {
        return travelCount;
    }
}
