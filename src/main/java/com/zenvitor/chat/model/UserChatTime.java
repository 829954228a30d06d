/*
 * Holds uid, cid and time strings, set through chaining setters, and writes them to JSON under
 * keys of the same names.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChatTime implements JsonHelper.IJson {
    private String uid;
    private String cid;
    private String time;

    public String getUid() {
        return uid;
    }

    /**
     * Each setter returns this so calls chain, e.g. new
     * UserChatTime().setUid(u).setCid(c).setTime(t).
     */
    public UserChatTime setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getCid() {
        return cid;
    }

    public UserChatTime setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public String getTime() {
        return time;
    }

    public UserChatTime setTime(String time) {
        this.time = time;
        return this;
    }

    @Override
    public JSONObject toJObject() throws JSONException {
        // time is written as the stored string without parsing, and any field left null is dropped
        // because JSONObject.put with null removes the key.
        JSONObject jblob = new JSONObject();
        jblob.put("uid", getUid());
        jblob.put("cid", getCid());
        jblob.put("time", getTime());

        return jblob;
    }
}
