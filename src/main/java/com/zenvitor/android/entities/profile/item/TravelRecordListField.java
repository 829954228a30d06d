/*
 * Pairs a profile property name with a default list of TravelRecord objects through the
 * PropertyPrototype constructor.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.TravelRecord;

import java.util.List;

public class TravelRecordListField  extends PropertyPrototype<List<TravelRecord>> {
    public TravelRecordListField(String aName, List<TravelRecord> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
