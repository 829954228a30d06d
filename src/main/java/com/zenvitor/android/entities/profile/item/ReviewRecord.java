/*
 * Holds one review entry as strings and converts it to and from a JSONObject with snake_case keys.
 * The eight keys written by toJson match those read by fromJson, so a record survives a
 * write-then-read cycle.
 */
package com.zenvitor.android.entities.profile.item;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewRecord {

    /**
     * The rating and read flag are kept as raw strings, not parsed numbers or booleans. Every
     * field stays null until fromJson assigns it.
     */
    private String id, userId, billId, dateTime, byUserId, reviewRead, reviewRating, reviewMessage;


    /**
     * JSONObject.put removes a key whose value is null, so fields never filled by fromJson are
     * absent from the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("bill_id", billId);
        jo.put("user_id", userId);
        jo.put("date_time", dateTime);
        jo.put("review_message", reviewMessage);
        jo.put("by_user_id", byUserId);
        jo.put("review_read", reviewRead);
        jo.put("review_rating", reviewRating);

        return jo;
    }

    /**
     * Missing keys fall back to empty strings, so getters on a record built here return "" rather
     * than null.
     */
    public static ReviewRecord fromJson(JSONObject jo){
        ReviewRecord o = new ReviewRecord();
        o.id = jo.optString("id", "");
        o.billId = jo.optString("bill_id", "");
        o.userId = jo.optString("user_id", "");
        o.dateTime = jo.optString("date_time", "");
        o.reviewMessage = jo.optString("review_message", "");
        o.byUserId = jo.optString("by_user_id", "");
        o.reviewRead = jo.optString("review_read", "");
        o.reviewRating = jo.optString("review_rating", "");

        return o;
    }

    public String getId() {
        return id;
    }

    public String getBillId() {
        return billId;
    }

    public String getReviewMessage() {
        return reviewMessage;
    }

    public String getUserId() {
        return userId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getByUserId() {
        return byUserId;
    }

    public String getReviewRead() {
        return reviewRead;
    }

    public String getReviewRating() {
        return reviewRating;
    }
}
