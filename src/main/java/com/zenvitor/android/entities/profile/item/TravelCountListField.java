/*
 * Pairs a profile property name with a default list of TravelCount objects through the
 * PropertyPrototype constructor.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.TravelCount;

import java.util.List;

public class TravelCountListField  extends PropertyPrototype<List<TravelCount>> {
    public TravelCountListField(String aName, List<TravelCount> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
