/*
 * Wraps one org.json JSONObject that subclasses read and write through typed protected accessors.
 * Text given to the constructor is parsed once, and empty or unparsable text becomes an empty
 * object. Reads use the opt* family, so a missing key yields a default instead of an exception,
 * and writes drop any put failure silently. toString serializes the current contents, copyJson
 * reparses that text into a separate object, and iteration walks the top-level keys.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON-backed class.
 * Provides a protected json-object with getters/setters for the classes extending it
 */
class JsonBacked implements Iterable<String> {

    private final JSONObject json;

    JsonBacked(String raw) {
        // Every constructor ends at the JSONObject one, so the field is assigned in one place
        // only.
        this(parseOrEmpty(raw));
    }

    JsonBacked(JSONObject json) {
        this.json = json;
    }

    protected JsonBacked() {
        this(new JSONObject());
    }

    /**
     * Text that StringHelper treats as empty gives an empty object without logging; malformed text
     * is logged and also gives an empty object, so callers see the same result for both.
     */
    private static JSONObject parseOrEmpty(String raw) {
        if (StringHelper.isEmpty((CharSequence) raw))
            return new JSONObject();
        try {
            return new JSONObject(raw);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
            return new JSONObject();
        }
    }

    protected void putValue(String name, Object val) {
        try {
            json.put(name, val);
        } catch(Exception e) {

        }
    }

    protected void putInt(String name, int val) {
        try {
            json.put(name, val);
        } catch(Exception e) {

        }
    }

    /**
     * Returns defaultValue when the key is absent or its value can't be coerced to an int.
     */
    protected int getInt(String name, int defaultValue) {
        return json.optInt(name, defaultValue);
    }

    protected String getString(String name) {
        // A missing key gives an empty string, not null.
        return json.optString(name);
    }

    protected String getStringOrDefault(String name, String defaultValue) {
        return json.optString(name, defaultValue);
    }

    protected JSONArray getArray(String name) {
        return json.optJSONArray(name);
    }

    protected JSONObject getObject(String name) {
        return json.optJSONObject(name);
    }

    protected Object getRaw(String name) {
        return json.opt(name);
    }

    @Override
    public final String toString() {
        // A null backing object prints as the text of an empty object.
        return json != null ? json.toString() : new JSONObject().toString();
    }

    @Override
    public Iterator<String> iterator() {
        return json.keys();
    }


    /**
     * Round-trips through the string form, so later edits to the copy don't reach the backing
     * object; on failure it logs and returns an empty object.
     */
    JSONObject copyJson() {
        try {
            return new JSONObject(toString());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return new JSONObject();
    }

    JSONObject getJson() {
        // Hands out the backing object itself, so writes through it change this instance.
        return json;
    }
}
