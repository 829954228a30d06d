package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

/**
 * List property of BillOperation items bound to a BillOperationListField.
 */
public class BillOperationListProperty extends MemberFItems<BillOperationListField> {
    public BillOperationListProperty(BillOperationListField prototype, ProfileBase body) {
        super(prototype, body);
    }
}
