/*
 * Reads the "id" field as an int from a JSON object wrapped by JsonEntry.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class IdEntry extends JsonEntry {
    public IdEntry(JSONObject jblob) {
        super(jblob);
    }

    public int getId() {
        return getInt("id");
    }
}
