/*
 * Prototype for a string profile value: a name plus its default.
 */
package com.zenvitor.android.entities.profile.item;

public class StringField extends PropertyPrototype<String>{
    public StringField(String aName, String aDefaultValue) {
        super(aName, aDefaultValue);
    }
}
