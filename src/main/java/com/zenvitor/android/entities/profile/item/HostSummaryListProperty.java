/*
 * Supplies the per-item conversion between JSON array elements and HostSummary objects for the
 * list handling inherited from ListField.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.HostSummary;
import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

public class HostSummaryListProperty extends ListField<HostSummary, HostSummaryListField> {

    public HostSummaryListProperty(HostSummaryListField prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * Elements that are missing or are not JSON objects reach HostSummary.fromJson as null,
     * because optJSONObject returns null for them.
     */
    protected HostSummary readItem(JSONArray array, int index) {
        return HostSummary.fromJson(array.optJSONObject(index));
    }

    protected Object itemToJson(HostSummary summary) throws JSONException {
        return summary.toJObject();
    }

    @Override
    protected HostSummary createItem(JSONArray array, int index) {
        return readItem(array, index);
    }

    @Override
    protected Object toJson(HostSummary item) throws JSONException {
        return itemToJson(item);
    }
}
