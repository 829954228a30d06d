/*
 * Stores a map of string values through MapProperty. Each value is encoded as a plain JSON string
 * and read back with optString.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class OptStringField extends MapProperty<String, PropertyPrototype<Map<String, String>>> {
    public OptStringField(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    @Override
    protected Object encodeEntry(String item) throws JSONException {
        return item;
    }

    @Override
    protected String decodeEntry(JSONObject joEntries, String key) {
        // A key absent from the object yields null rather than an empty string.
        return joEntries.optString(key, null);
    }

}
