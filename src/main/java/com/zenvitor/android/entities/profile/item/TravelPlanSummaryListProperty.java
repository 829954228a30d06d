/*
 * Per-item conversion for a ListField of TravelPlanSummary: each item is written with its toJson
 * and read with TravelPlanSummary.fromJson from the JSON object at a given array index.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelPlanSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelPlanSummaryListProperty extends ListField<TravelPlanSummary, TravelPlanSummaryListField> {

    public TravelPlanSummaryListProperty(TravelPlanSummaryListField aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    @Override
    protected Object toJson(TravelPlanSummary obj) throws JSONException {
        return obj.toJson();
    }

    @Override
    protected TravelPlanSummary createItem(JSONArray jaPrms, int prmnInd) {
        // optJSONObject gives null rather than throwing when the element is missing or not an
        // object.
        JSONObject joItem = jaPrms.optJSONObject(prmnInd);
        return TravelPlanSummary.fromJson(joItem);
    }

}
