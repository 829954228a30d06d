/*
 * Supplies the per-item hooks for a ListField of TravelPlan items, converting each JSON array
 * element to an item and each item back with toJObject.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.GoingToInfo;
import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.chat.model.TravelPlan;

import org.json.JSONArray;
import org.json.JSONException;

public class TravelPlanListProperty extends ListField<TravelPlan, TravelPlanListField> {

    public TravelPlanListProperty(TravelPlanListField prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * Decoding goes through GoingToInfo.fromJson, whose result must be assignable to TravelPlan; a
     * missing or non-object element reaches it as null from optJSONObject.
     */
    protected TravelPlan readItem(JSONArray array, int index) {
        return GoingToInfo.fromJson(array.optJSONObject(index));
    }

    protected Object itemToJson(TravelPlan travelPlan) throws JSONException {
        return travelPlan.toJObject();
    }

    @Override
    protected TravelPlan createItem(JSONArray array, int index) {
        return readItem(array, index);
    }

    @Override
    protected Object toJson(TravelPlan item) throws JSONException {
        return itemToJson(item);
    }
}
