/*
 * Binds a String to a ProfileBase key. Reads pass the whole StringField prototype to
 * ProfileBase.get, while writes and flushes store the text under the prototype's name.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

public class StringProperty extends ProfileProperty<String, StringField> {

    public StringProperty(StringField prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * Reports success unconditionally, so ProfileProperty.set caches the text after each call,
     * including a null, which is passed straight to ProfileBase.put.
     */
    public boolean writeString(String text, ProfileBase profileBase) {
        profileBase.put(getName(), text);
        return true;
    }

    public String readString(ProfileBase profileBase) {
        return profileBase.get(getPrototype());
    }

    public boolean flushString(String text, ProfileBase profileBase) {
        profileBase.flush(getName(), text);
        return true;
    }

    @Override
    public String opt(ProfileBase profileBase) {
        return readString(profileBase);
    }

    @Override
    public boolean put(String value, ProfileBase profileBase) {
        return writeString(value, profileBase);
    }

    @Override
    public boolean flush(String value, ProfileBase profileBase) {
        return flushString(value, profileBase);
    }
}
