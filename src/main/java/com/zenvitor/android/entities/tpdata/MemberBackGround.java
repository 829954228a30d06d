/*
 * Binds a list-valued profile field to BackGroundBean items. Each item is written by its own
 * toJson and rebuilt from its array slot by BackGroundBean.fromJson.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ListField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.BackGroundBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberBackGround extends ListField<BackGroundBean, PropertyPrototype<List<BackGroundBean>>> {

    public MemberBackGround(PropertyPrototype<List<BackGroundBean>> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected Object toJson(BackGroundBean item) throws JSONException {
        return item.toJson();
    }

    @Override
    protected BackGroundBean createItem(JSONArray jarr, int i) {
        // optJSONObject yields null for a slot that is not a JSON object, and that null is handed
        // to fromJson unchanged.
        return BackGroundBean.fromJson(jarr.optJSONObject(i));
    }
}
