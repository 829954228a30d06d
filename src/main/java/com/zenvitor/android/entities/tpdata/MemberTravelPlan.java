/*
 * Adapts ListField to TravelPlanBean items. Each plan is written with its toJson and rebuilt from
 * its array slot with TravelPlanBean.fromJson.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ListField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.TravelPlanBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberTravelPlan extends ListField<TravelPlanBean, PropertyPrototype<List<TravelPlanBean>>> {

    public MemberTravelPlan(PropertyPrototype<List<TravelPlanBean>> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected Object toJson(TravelPlanBean item) throws JSONException {
        return item.toJson();
    }

    @Override
    protected TravelPlanBean createItem(JSONArray jarr, int i) {
        // For a missing or non-object slot, optJSONObject returns null and fromJson is called with
        // it.
        return TravelPlanBean.fromJson(jarr.optJSONObject(i));
    }
}
