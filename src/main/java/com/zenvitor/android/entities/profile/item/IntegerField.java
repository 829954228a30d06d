/*
 * Prototype for an integer profile value: a name plus its default.
 */
package com.zenvitor.android.entities.profile.item;

public class IntegerField extends PropertyPrototype<Integer> {
    public IntegerField(String aName, Integer aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
