/*
 * Holds one call-limit record and converts it to and from a flat JSON object with the keys
 * callType, dev_id, rest and limit. fromJson and toJObject use the same four keys, so a record
 * written by toJObject reads back with the same values. Each setter returns this so calls can be
 * chained.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLimits implements JsonHelper.IJson {
    private int callType;
    private int rest;
    private String devId;
    private int limit;

    /**
     * A null object yields a record with every number 0 and devId null; a present object with
     * missing keys gives 0 for the numbers and an empty string for dev_id, the optInt and
     * optString defaults.
     */
    public static CallLimits fromJson(JSONObject jobj) {
        CallLimits limits = new CallLimits();
        if (jobj != null) {
            limits.setCallType(jobj.optInt("callType"));
            limits.setDevId(jobj.optString("dev_id"));
            limits.setRest(jobj.optInt("rest"));
            limits.setLimit(jobj.optInt("limit"));
        }
        return limits;
    }

    public int getCallType() {
        return callType;
    }

    public CallLimits setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public int getRest() {
        return rest;
    }

    public CallLimits setRest(int rest) {
        this.rest = rest;
        return this;
    }

    public CallLimits setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public String getDevId() {
        return devId;
    }

    public CallLimits setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("callType", getCallType());
        jobj.put("dev_id", getDevId());
        jobj.put("rest", getRest());
        jobj.put("limit", getLimit());
        return jobj;
    }


}
