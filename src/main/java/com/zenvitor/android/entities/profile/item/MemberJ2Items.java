/*
 * Connects RatedItem elements to a list-valued profile field. Items are written with
 * RatedItem.toJson. Each array slot is parsed by RatedItem.fromJson, which, unlike its siblings,
 * can throw a checked JSONException here. The ListField overrides forward to protected hooks that
 * subclasses may override.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.help_classes.RatedItem;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberJ2Items<T extends RatedItemListField>  extends ListField<RatedItem, T> {
    //region Constructor
    public MemberJ2Items(T prototype, ProfileBase data) {
        super(prototype, data);
    }

    //endregion

    //region Overridden
    @Override
    protected Object toJson(RatedItem item) throws JSONException {
        return toJsonItem(item);
    }

    @Override
    protected RatedItem createItem(JSONArray jarr, int i) {
        return readItem(jarr, i);
    }

    //endregion

    //region Item Serialization
    protected Object toJsonItem(RatedItem item) throws JSONException
    {
        return item.toJson();
    }

    protected RatedItem readItem(JSONArray jarr, int i)
    {
        // Starts as null so that a slot whose parse throws yields null rather than aborting the
        // whole list.
        RatedItem ri = null;
        try {
            ri = RatedItem.fromJson(jarr.optJSONObject(i));
        } catch (JSONException e) {
            // The JSONException is only printed, and readItem then returns the null set above.
            e.printStackTrace();
        }
        return ri;
    }

    //endregion
}
