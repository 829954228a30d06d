package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.HostProfileData;
import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ListField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * List field of HostProfileData elements. They are written with toJson, so that output must be
 * what HostProfileData.fromJson reads back.
 */
public class MemberManageHost extends ListField<HostProfileData, PropertyPrototype<List<HostProfileData>>> {

    public MemberManageHost(PropertyPrototype<List<HostProfileData>> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected Object toJson(HostProfileData item) throws JSONException {
        return item.toJson();
    }

    @Override
    protected HostProfileData createItem(JSONArray jarr, int i) {
        // optJSONObject yields null for a non-object element or an index out of range.
        return HostProfileData.fromJson(jarr.optJSONObject(i));
    }
}
