/*
 * Pairs a profile property name with a default list of BillLog entries.
 */
package com.zenvitor.android.entities.profile.item;

import java.util.List;

public class BillListField  extends PropertyPrototype<List<BillLog>> {
    public BillListField(String aName, List<BillLog> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
