/*
 * Holds one billing log entry as strings and converts it to and from a JSONObject with snake_case
 * keys. toJson and fromJson use the same eight keys, so an entry written by one is fully read back
 * by the other.
 */
package com.zenvitor.android.entities.profile.item;

import org.json.JSONException;
import org.json.JSONObject;

public class BillLog {

    /**
     * These fields start as null and get values only in fromJson, since the class has no setters.
     */
    private String id, userId, dateTime, billOp, opRead, billResult, billMessage, billMessageEnum;


    /**
     * JSONObject.put removes a key when its value is null, so an entry made with the bare
     * constructor serializes to an object with no keys.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new  JSONObject();
        jo.put("id", id);
        jo.put("user_id", userId);
        jo.put("date_time", dateTime);
        jo.put("bill_message", billMessage);
        jo.put("bill_op", billOp);
        jo.put("op_read", opRead);
        jo.put("bill_result", billResult);
        jo.put("bill_message_enum", billMessageEnum);

        return jo;
    }

    /**
     * Each missing key becomes an empty string, so entries built here never hold null fields.
     */
    public static BillLog fromJson(JSONObject jo){
        BillLog o = new BillLog();
        o.id = jo.optString("id", "");
        o.userId = jo.optString("user_id", "");
        o.dateTime = jo.optString("date_time", "");
        o.billMessage = jo.optString("bill_message", "");
        o.billOp = jo.optString("bill_op", "");
        o.opRead = jo.optString("op_read", "");
        o.billResult = jo.optString("bill_result", "");
        o.billMessageEnum = jo.optString("bill_message_enum", "");

        return o;
    }

    public String getBillMessage() {
        return billMessage;
    }

    public String getUserId() {
        return userId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getBillOp() {
        return billOp;
    }

    public String getBillMessageEnum() {
        return billMessageEnum;
    }
}
