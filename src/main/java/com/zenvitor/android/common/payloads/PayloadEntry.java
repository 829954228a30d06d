package com.zenvitor.android.common.payloads;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

/**
 * A payload kept with a profile: a JSON object stored and read back as it is.
 */
public class PayloadEntry extends JsonEntry {

    public PayloadEntry(JSONObject json) {
        super(json);
    }

    public static PayloadEntry fromJson(JSONObject json) {
        return new PayloadEntry(json);
    }
}
