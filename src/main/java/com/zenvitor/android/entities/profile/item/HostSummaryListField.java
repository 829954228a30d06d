/*
 * Pairs a profile property name with a default list of HostSummary objects through the
 * PropertyPrototype constructor.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.HostSummary;

import java.util.List;

public class HostSummaryListField  extends PropertyPrototype<List<HostSummary>> {
    public HostSummaryListField(String aName, List<HostSummary> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
