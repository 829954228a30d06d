/*
 * Pairs a profile property name with a default list of TravelPlanSummary objects through the
 * PropertyPrototype constructor.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.TravelPlanSummary;

import java.util.List;

public class TravelPlanSummaryListField  extends PropertyPrototype<List<TravelPlanSummary>> {
    public TravelPlanSummaryListField(String aName, List<TravelPlanSummary> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
