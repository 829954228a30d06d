/*
 * In-memory state on an initially empty JSON object: a per-key TextBuilder cache and enabled and
 * loaded flags, none of which are written to the JSON.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.messages.TextBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MomentFlagsEntry extends JsonEntry {
    /**
     * putCache replaces any entry already stored under the same key, and a missing key reads back
     * as null.
     */
    private Map<String, TextBuilder> cache = new HashMap<String, TextBuilder>();
    private boolean isEnabled;
    private boolean isLoaded;

    MomentFlagsEntry() {
        super(new JSONObject());
    }

    public void putCache(String key, TextBuilder data) {
        cache.put(key, data);
    }

    public TextBuilder getCache(String key) {
        return cache.get(key);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
