/*
 * Pairs a profile property name with a default list of ReviewRecord entries.
 */
package com.zenvitor.android.entities.profile.item;

import java.util.List;

public class ReviewListField  extends PropertyPrototype<List<ReviewRecord>> {
    public ReviewListField(String aName, List<ReviewRecord> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
