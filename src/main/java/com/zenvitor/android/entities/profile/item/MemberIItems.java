/*
 * Lets ListField hold GalleryFlags elements, converting each one to JSON with its toJson and back
 * with GalleryFlags.fromJson per array index. The overridden toJson and createItem pass straight
 * through to toJsonItem and readItem, which subclasses can replace.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.GalleryFlags;
import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberIItems <T extends GalleryListField>  extends ListField<GalleryFlags, T> {
    //region Constructor
    public MemberIItems(T prototype, ProfileBase data) {
        super(prototype, data);
    }

    //endregion

    //region Overridden
    @Override
    protected Object toJson(GalleryFlags item) throws JSONException {
        return toJsonItem(item);
    }

    @Override
    protected GalleryFlags createItem(JSONArray jarr, int i) {
        return readItem(jarr, i);
    }

    //endregion

    //region Item Serialization
    protected Object toJsonItem(GalleryFlags item) throws JSONException
    {
        return item.toJson();
    }

    protected GalleryFlags readItem(JSONArray jarr, int i)
    {
        // optJSONObject turns a missing or non-object slot into null, which GalleryFlags.fromJson
        // then receives.
        return GalleryFlags.fromJson(jarr.optJSONObject(i));
    }

    //endregion
}
