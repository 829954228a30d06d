/*
 * Adapts ListField to BillOperation elements so that a list property of the profile can be saved
 * as a JSON array and rebuilt slot by slot. ListField calls toJson and createItem, which hand off
 * to toJsonItem and readItem. A subclass overriding those hooks changes the per-item format in one
 * place.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.BillOperation;
import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONArray;
import org.json.JSONException;

public class MemberFItems <T extends BillOperationListField>  extends ListField<BillOperation, T> {
    //region Constructor
    public MemberFItems(T prototype, ProfileBase data) {
        super(prototype, data);
    }

    //endregion

    //region Overridden
    @Override
    protected Object toJson(BillOperation item) throws JSONException {
        return toJsonItem(item);
    }

    @Override
    protected BillOperation createItem(JSONArray jarr, int i) {
        return readItem(jarr, i);
    }

    //endregion

    //region Item Serialization
    protected Object toJsonItem(BillOperation item) throws JSONException
    {
        return item.toJson();
    }

    protected BillOperation readItem(JSONArray jarr, int i)
    {
        // A slot that is absent or holds a non-object gives null from optJSONObject, and
        // BillOperation.fromJson receives that null as is.
        return BillOperation.fromJson(jarr.optJSONObject(i));
    }

    //endregion
}
