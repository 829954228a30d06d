package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Map of moments count.
 * Entry has the next format:
 * <pre>
 * {
 * count: INT / Total count of moments
 * new: INT / Count of new moments
 * hm: INT / Flag shows whether there is highlighted moment(s)
 * lvdate: STR / date when last moment was visited
 * items : [ ... ]
 * }
 * </pre>
 *
 */
public class MomentCountsEntry extends JsonEntry {
    public MomentCountsEntry() {
        super(new JSONObject());
    }

    public MomentCountsEntry(JSONObject json) {
        super(json);
    }

    /**
     * Only new and count fall back to 0 when missing; the other getters here have no fallback.
     */
    public int getNewCount() {
        return optInt("new", 0);
    }

    /**
     * Any positive hm value counts as having highlights.
     */
    public boolean hasHighlights() {
        return getInt("hm") > 0;
    }

    public JSONArray getItems() {
        return getJSONArray("items");
    }

    public JSONObject getBackground() {
        return getJSONObject("cbg");
    }

    public long getCount() {
        return optLong("count", 0L);
    }

    public String getLastVisitDate() {
        return getString("lvdate");
    }
}
