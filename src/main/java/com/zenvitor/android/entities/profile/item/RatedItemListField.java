/*
 * Pairs a profile property name with a default list of RatedItem objects for PropertyPrototype.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.help_classes.RatedItem;

import java.util.List;

public class RatedItemListField  extends PropertyPrototype<List<RatedItem>> {
    public RatedItemListField(String aName, List<RatedItem> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
