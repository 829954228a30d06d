/*
 * Binds an Integer to a ProfileBase key, reading through the prototype and writing the unboxed int
 * value under the prototype's name.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;

public class IntegerProperty extends ProfileProperty<Integer, IntegerField> {

    public IntegerProperty(IntegerField prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * Unboxing with intValue() throws NullPointerException for a null value, so a null passed to
     * set, or a cached null being flushed, fails here.
     */
    public boolean writeValue(Integer value, ProfileBase profileBase) {
        profileBase.put(getName(), value.intValue());
        return true;
    }

    public boolean flushValue(Integer value, ProfileBase profileBase) {
        profileBase.flush(getName(), value.intValue());
        return true;
    }

    /**
     * Passes the whole IntegerField prototype to ProfileBase.get rather than only its name.
     */
    public Integer readValue(ProfileBase profileBase) {
        return profileBase.get(getPrototype());
    }

    @Override
    public Integer opt(ProfileBase profileBase) {
        return readValue(profileBase);
    }

    @Override
    public boolean put(Integer value, ProfileBase profileBase) {
        return writeValue(value, profileBase);
    }

    @Override
    public boolean flush(Integer value, ProfileBase profileBase) {
        return flushValue(value, profileBase);
    }
}
