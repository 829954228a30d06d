/*
 * Carries a host's profile values as strings and serializes them under snake_case keys; the
 * protected constructor limits creation to subclasses and this package.
 */
package com.zenvitor.chat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HostProfile {
    private String userId;
    private String hostCount;
    private String isVip;
    private String authFlag;

    protected HostProfile() {
    }

    /**
     * Any field still null is omitted from the result, since JSONObject.put with null removes the
     * key.
     */
    public JSONObject toJObject() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("user_id", userId);
        jobj.put("host_count", hostCount);
        jobj.put("is_vip", isVip);
        jobj.put("auth_flag", authFlag);
        return jobj;
    }

    public String getUserId() {
        return userId;
    }

    public String getHostCount() {
        return hostCount;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getAuthFlag() {
        return authFlag;
    }
}
