package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

/**
 * List property of BillLog items bound to a BillListField.
 */
public class BillListProperty extends MemberCItems<BillListField> {
    public BillListProperty(BillListField prototype, ProfileBase body) {
        super(prototype, body);
    }
}
