/*
 * Supplies the per-item hooks for a ListField of TravelRecord items, decoding each element with
 * TravelRecord.fromJson and encoding each item with toJson.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelRecord;

import org.json.JSONArray;
import org.json.JSONException;

public class TravelRecordListProperty extends ListField<TravelRecord, TravelRecordListField> {

    public TravelRecordListProperty(TravelRecordListField prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * An out-of-range index or a non-object element makes optJSONObject return null, and that null
     * is what TravelRecord.fromJson receives.
     */
    protected TravelRecord readItem(JSONArray array, int index) {
        return TravelRecord.fromJson(array.optJSONObject(index));
    }

    protected Object itemToJson(TravelRecord record) throws JSONException {
        return record.toJson();
    }

    @Override
    protected TravelRecord createItem(JSONArray array, int index) {
        return readItem(array, index);
    }

    @Override
    protected Object toJson(TravelRecord record) throws JSONException {
        return itemToJson(record);
    }
}
