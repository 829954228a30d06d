/*
 * Supplies the per-item hooks for a ListField of plain strings, reading each element with
 * optString and writing each string back unchanged.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

public class StringListProperty extends ListField<String, StringListField> {

    public StringListProperty(StringListField prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected String readString(JSONArray array, int index) {
        // optString returns an empty string for a missing index instead of null, and converts a
        // non-string element to its text form.
        return array.optString(index);
    }

    protected Object stringToJson(String str) throws JSONException {
        return str;
    }

    @Override
    protected String createItem(JSONArray array, int index) {
        return readString(array, index);
    }

    @Override
    protected Object toJson(String item) throws JSONException {
        return stringToJson(item);
    }
}
