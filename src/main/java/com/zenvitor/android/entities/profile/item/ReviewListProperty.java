/*
 * Gives a ListField of ReviewRecord its per-item conversion. The overridden hooks createItem and
 * toJson forward to readItem and itemToJson, which a subclass can override to change how one
 * record is read or written.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

public class ReviewListProperty extends ListField<ReviewRecord, ReviewListField> {

    public ReviewListProperty(ReviewListField prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * Passes the element at the index to ReviewRecord.fromJson as a JSON object, or as null when
     * it is missing or not an object.
     */
    protected ReviewRecord readItem(JSONArray array, int index) {
        return ReviewRecord.fromJson(array.optJSONObject(index));
    }

    protected Object itemToJson(ReviewRecord record) throws JSONException {
        return record.toJson();
    }

    @Override
    protected ReviewRecord createItem(JSONArray array, int index) {
        return readItem(array, index);
    }

    @Override
    protected Object toJson(ReviewRecord item) throws JSONException {
        return itemToJson(item);
    }
}
