/*
 * Pairs a profile property name with a default list of BillOperation objects through the
 * PropertyPrototype constructor.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.BillOperation;

import java.util.List;

public class BillOperationListField  extends PropertyPrototype<List<BillOperation>> {
    public BillOperationListField(String aName, List<BillOperation> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
