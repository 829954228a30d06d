/*
 * Serializes a list of LocationDescription values for a profile property through ListField. Items
 * go out with LocationDescription.toJson and come back with LocationDescription.fromJson. The type
 * bound takes any PropertyPrototype whose value is a List of LocationDescription, where most
 * sibling classes require a dedicated field type. The overrides delegate to overridable item
 * hooks.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.help_classes.LocationDescription;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberG2Items<T extends PropertyPrototype<List<LocationDescription>>> extends ListField<LocationDescription, T> {
    //region Constructor
    public MemberG2Items(T prototype, ProfileBase data) {
        super(prototype, data);
    }

    //endregion

    //region Overridden
    @Override
    protected Object toJson(LocationDescription item) throws JSONException {
        return toJsonItem(item);
    }

    @Override
    protected LocationDescription createItem(JSONArray jarr, int i) {
        return readItem(jarr, i);
    }

    //endregion

    //region Item Serialization
    protected Object toJsonItem(LocationDescription item) throws JSONException
    {
        return item.toJson();
    }

    protected LocationDescription readItem(JSONArray jarr, int i)
    {
        // When index i is out of range or not a JSON object, optJSONObject returns null and that
        // null reaches fromJson directly.
        return LocationDescription.fromJson(jarr.optJSONObject(i));
    }

    //endregion
}
