/*
 * Lets ListField store HostPlanBean entries as a JSON array, using each bean's toJson on the way
 * out and HostPlanBean.fromJson per index on the way in.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ListField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.HostPlanBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberHostPlan extends ListField<HostPlanBean, PropertyPrototype<List<HostPlanBean>>> {

    public MemberHostPlan(PropertyPrototype<List<HostPlanBean>> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected Object toJson(HostPlanBean item) throws JSONException {
        return item.toJson();
    }

    @Override
    protected HostPlanBean createItem(JSONArray jarr, int i) {
        // A missing or non-object entry reaches HostPlanBean.fromJson as null from optJSONObject.
        return HostPlanBean.fromJson(jarr.optJSONObject(i));
    }
}
