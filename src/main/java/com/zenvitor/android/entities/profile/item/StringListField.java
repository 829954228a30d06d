/*
 * Pairs a profile property name with a default list of strings.
 */
package com.zenvitor.android.entities.profile.item;

import java.util.List;

public class StringListField  extends PropertyPrototype<List<String>> {
    public StringListField(String aName, List<String> aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
