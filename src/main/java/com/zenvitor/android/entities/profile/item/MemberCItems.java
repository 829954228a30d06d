/*
 * Binds a list-valued profile field to BillLog items for ListField. Each item is written with its
 * own toJson, and each array slot is read back with BillLog.fromJson. The two ListField overrides
 * only forward to the protected hooks, so a subclass can change how items are encoded without
 * touching them.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberCItems <T extends BillListField>  extends ListField<BillLog, T> {
    //region Constructor
    public MemberCItems(T prototype, ProfileBase data) {
        super(prototype, data);
    }

    //endregion

    //region Overridden
    @Override
    protected Object toJson(BillLog item) throws JSONException {
        return toJsonItem(item);
    }

    @Override
    protected BillLog createItem(JSONArray jarr, int i) {
        return readItem(jarr, i);
    }

    //endregion

    //region Item Serialization
    protected Object toJsonItem(BillLog item) throws JSONException
    {
        return item.toJson();
    }

    protected BillLog readItem(JSONArray jarr, int i)
    {
        // optJSONObject yields null when slot i is missing or is not a JSON object, and that null
        // is passed to BillLog.fromJson unchanged.
        return BillLog.fromJson(jarr.optJSONObject(i));
    }

    //endregion
}
