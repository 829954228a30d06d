/*
 * Stores a list of PopularCountryBean values as a JSON array for ListField, using each bean's
 * toJson for output and PopularCountryBean.fromJson for each input slot.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ListField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberPopularCity extends ListField<PopularCountryBean, PropertyPrototype<List<PopularCountryBean>>> {

    public MemberPopularCity(PropertyPrototype<List<PopularCountryBean>> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected Object toJson(PopularCountryBean item) throws JSONException {
        return item.toJson();
    }

    @Override
    protected PopularCountryBean createItem(JSONArray jarr, int i) {
        // A slot that is absent or not an object arrives at fromJson as null.
        return PopularCountryBean.fromJson(jarr.optJSONObject(i));
    }
}
