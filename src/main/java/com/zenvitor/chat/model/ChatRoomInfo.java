/*
 * Describes a chat room as a JSON-backed entry, storing its type under type, message count under
 * mn, last time under ltime and user list under urs.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatRoomInfo extends JsonEntry {
    public ChatRoomInfo() {
    }

    public ChatRoomInfo(String json) throws JSONException {
        super(json);
    }

    public void setType(int value) throws JSONException {
        put("type", value);
    }

    public int getType() {
        return optInt("type", 0);
    }

    public void setMessageNumber(int value) throws JSONException {
        put("mn", value);
    }

    /**
     * Returns -1 when mn is absent, unlike getType, which falls back to 0.
     */
    public int getMessageNumber() {
        return optInt("mn", -1);
    }

    public void setLastTime(int value) throws JSONException {
        put("ltime", value);
    }

    public void setUsers(List<String> users) throws JSONException {
        put("urs", new JSONArray(users));
    }
}
