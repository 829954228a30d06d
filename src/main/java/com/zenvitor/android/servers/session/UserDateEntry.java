/*
 * JSON-backed entry built from a JSON string that reads the "userB" and "date" values as strings.
 * Parse failures surface as JSONException from the constructor.
 */
package com.zenvitor.android.servers.session;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;

public class UserDateEntry extends JsonEntry {

    public UserDateEntry(String json) throws JSONException {
        super(json);
    }

    public String getUserB() {
        return readString("userB");
    }

    public String getDate() {
        return readString("date");
    }

}
