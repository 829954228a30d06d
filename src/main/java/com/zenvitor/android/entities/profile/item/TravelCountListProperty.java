/*
 * Per-item conversion for a ListField of TravelCount: items are written with toJObject and read
 * with TravelCount.fromJson from the JSON object at a given array index.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelCount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelCountListProperty extends ListField<TravelCount, TravelCountListField> {

    public TravelCountListProperty(TravelCountListField aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    @Override
    protected Object toJson(TravelCount obj) throws JSONException {
        return obj.toJObject();
    }

    @Override
    protected TravelCount createItem(JSONArray jaPrms, int prmnInd) {
        // optJSONObject gives null for a missing or non-object element rather than throwing.
        JSONObject joItem = jaPrms.optJSONObject(prmnInd);
        return TravelCount.fromJson(joItem);
    }
}
