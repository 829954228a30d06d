/*
 * Parses the items collection into per-type counts on first request and caches the list.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MomentTypesEntry extends JsonEntry {
    private List<MomentTypeCount> types;

    public MomentTypesEntry(JSONObject json) {
        super(json);
    }

    public List<MomentTypeCount> getTypes() {
        // A new creator is built only on the first call; later calls reuse the cached list.
        if (types == null) {
            types = JsonHelper.toList(getCollection("items"), new IListCreator<MomentTypeCount>() {
                @Override
                public List<MomentTypeCount> createList() {
                    return new ArrayList<MomentTypeCount>();
                }

                @Override
                public MomentTypeCount createItem(String k, JSONObject json) {
                    // The org.json opt getters default a missing atp or count to 0 and a missing
                    // maxdate to the empty string.
                    return new MomentTypeCount(json.optInt("atp"), json.optInt("count"), json.optString("maxdate"));
                }
            });
        }
        return types;
    }

}
