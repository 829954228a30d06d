/*
 * Carries the details of one call event (type, device, remaining count, duration, missed calls,
 * caller and error) and converts them to and from JSON. Every numeric field starts at -1, which
 * toJObject treats as unset and leaves out, just as it leaves out null or empty strings. fromJson
 * reads each key with optInt, optLong or optString, so a missing key becomes 0 or an empty string
 * rather than -1.
 */
package com.zenvitor.chat.model;

import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CallParams implements JsonHelper.IJson {
    /**
     * The -1 initial values are what toJObject compares against to decide whether a number is
     * written at all.
     */
    private int callType = -1;
    private String devId;
    private int errCode = -1;
    private String errMsg;
    private int rest = -1;
    private long duration = -1;
    private int missedCalls = -1;
    private String callerId;

    public static CallParams fromJson(JSONObject jobj) {
        CallParams params = new CallParams();
        if (jobj != null) {
            // The call type is read from callType first and from type only when callType is
            // absent, with 0 when neither exists; for example {"type": 3} gives 3.
            params.setCallType(jobj.optInt("callType", jobj.optInt("type")));
            params.setDevId(jobj.optString("dev_id"));
            params.setRest(jobj.optInt("rest"));
            params.setDuration(jobj.optLong("duration"));
            params.setCallerId(jobj.optString("caller_id"));
            params.setMissedCalls(jobj.optInt("missed_calls"));
            // For example an object without errCode yields errCode 0, which toJObject then writes
            // out because it is not -1.
            params.setErrCode(jobj.optInt("errCode"));
            params.setErrMsg(jobj.optString("errMsg"));
        }
        return params;
    }

    public int getCallType() {
        return callType;
    }

    public CallParams setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public String getDevId() {
        return devId;
    }

    public CallParams setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public int getErrCode() {
        return errCode;
    }

    public CallParams setErrCode(int errCode) {
        this.errCode = errCode;
        return this;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public CallParams setErrMsg(String errMsg) {
        this.errMsg = errMsg;
        return this;
    }

    public int getRest() {
        return rest;
    }

    public CallParams setRest(int rest) {
        this.rest = rest;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public CallParams setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public CallParams setMissedCalls(int missedCalls) {
        this.missedCalls = missedCalls;
        return this;
    }

    public CallParams setCallerId(String callerId) {
        this.callerId = callerId;
        return this;
    }

    public int getMissedCalls() {
        return missedCalls;
    }

    public String getCallerId() {
        return callerId;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        JSONObject jobj = new JSONObject();
        // The call type goes out under both callType and type, so a reader that knows either key
        // finds it, and fromJson accepts both in turn.
        if (getCallType() != -1) {
            jobj.put("callType", getCallType());
            jobj.put("type", getCallType());
        }
        // TextUtils.isEmpty is true for null and for an empty string, so an empty dev_id,
        // caller_id or errMsg is omitted.
        if (!TextUtils.isEmpty(getDevId()))
            jobj.put("dev_id", getDevId());
        if (getRest() != -1)
            jobj.put("rest", getRest());
        if (getDuration() != -1)
            jobj.put("duration", getDuration());
        if (getMissedCalls() != -1)
            jobj.put("missed_calls", getMissedCalls());
        if (!TextUtils.isEmpty(getCallerId()))
            jobj.put("caller_id", getCallerId());
        if (getErrCode() != -1)
            jobj.put("errCode", getErrCode());
        if (!TextUtils.isEmpty(getErrMsg()))
            jobj.put("errMsg", getErrMsg());
        return jobj;
    }


}
