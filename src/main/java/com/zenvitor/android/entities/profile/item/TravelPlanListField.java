/*
 * Pairs a profile property name with a default list of TravelPlan objects through
 * PropertyPrototype.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.chat.model.TravelPlan;

import java.util.List;

public class TravelPlanListField extends PropertyPrototype<List<TravelPlan>> {

    public TravelPlanListField(String aName, List<TravelPlan> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
