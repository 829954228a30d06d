/*
 * Supplies the per-item hooks for a ListField whose items are MomentFilter objects, decoding each
 * array element with MomentFilter.fromJSON and encoding each item with toJSON.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.help_classes.MomentFilter;

import org.json.JSONArray;
import org.json.JSONException;

public class MomentFilterListProperty extends ListField<MomentFilter, MomentFilterListField> {

    public MomentFilterListProperty(MomentFilterListField prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * An index that is out of range or holds a non-object element gives a null result from
     * optJSONObject, which fromJSON then receives.
     */
    protected MomentFilter readItem(JSONArray array, int index) {
        return MomentFilter.fromJSON(array.optJSONObject(index));
    }

    protected Object itemToJson(MomentFilter filter) throws JSONException {
        return filter.toJSON();
    }


    @Override
    protected MomentFilter createItem(JSONArray array, int index) {
        return readItem(array, index);
    }

    @Override
    protected Object toJson(MomentFilter momentFilter) throws JSONException {
        return itemToJson(momentFilter);
    }
}
