/*
 * Plugs TravelProfileData into the generic ListField, so that a list-valued profile property can
 * be stored as a JSON array and read back one element at a time.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.TravelProfileData;
import com.zenvitor.android.entities.profile.item.ListField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * List field of TravelProfileData elements. They are written with toJson, so that output must be
 * what TravelProfileData.fromJson reads back.
 */
public class MemberManageTravel extends ListField<TravelProfileData, PropertyPrototype<List<TravelProfileData>>> {

    public MemberManageTravel(PropertyPrototype<List<TravelProfileData>> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected Object toJson(TravelProfileData item) throws JSONException {
        return item.toJson();
    }

    @Override
    protected TravelProfileData createItem(JSONArray jarr, int i) {
        // optJSONObject gives null for an index that is out of range or not an object, and
        // fromJson receives that null.
        return TravelProfileData.fromJson(jarr.optJSONObject(i));
    }
}
