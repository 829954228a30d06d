/*
 * Holds a language-to-comment map read from JSON and writes it back as a JSON object when JTitle
 * serializes itself.
 */
package com.zenvitor.android.common.serialization.models;

import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * Comments keyed by language code.
 */
public class Comments {
    private final Map<String, String> map;

    public Comments(JSONObject json) {
        map = JsonHelper.parseStringMap(json);
    }

    /**
     * Returns the stored map itself, so JTitle's setComment writes straight into it.
     */
    public Map<String, String> getMap() {
        return map;
    }

    JSONObject toJObject() {
        return new JSONObject(map);
    }
}
