/*
 * Pairs a profile property name with a default list of MomentFilter objects for PropertyPrototype.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.help_classes.MomentFilter;

import java.util.List;

public class MomentFilterListField  extends PropertyPrototype<List<MomentFilter>> {
    public MomentFilterListField(String aName, List<MomentFilter> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
