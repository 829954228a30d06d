/*
 * Handles a list-valued profile field whose elements are PopularCountryDetailHostBase. ListField
 * calls toJson for each element when writing and createItem for each array index when reading.
 * Both overrides rely on the element type's own toJson and fromJson.
 */
package com.zenvitor.android.entities.tpdata;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.item.ListField;
import com.zenvitor.android.entities.profile.item.PropertyPrototype;
import com.zenvitor.android.entities.tpdata.bean.PopularCountryDetailHostBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberPopCountryDetailHost extends ListField<PopularCountryDetailHostBase, PropertyPrototype<List<PopularCountryDetailHostBase>>> {
    //region Constructor
    public MemberPopCountryDetailHost(PropertyPrototype<List<PopularCountryDetailHostBase>> prototype, ProfileBase data) {
        super(prototype, data);
    }

    //endregion

    //region Overridden
    @Override
    protected Object toJson(PopularCountryDetailHostBase item) throws JSONException {
      return item.toJson();
    }

    @Override
    protected PopularCountryDetailHostBase createItem(JSONArray jarr, int i) {
        // When slot i holds no JSON object, optJSONObject returns null and that null goes straight
        // to fromJson.
        return PopularCountryDetailHostBase.fromJson(jarr.optJSONObject(i));
    }

    //endregion

}
