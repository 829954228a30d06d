package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.Profile2;
import com.zenvitor.android.entities.profile.ProfileBase;

/**
 * Profile property that keeps a Profile2 as a string stored under this property's name.
 */
public class Profile2Property extends ProfileProperty<Profile2, PropertyPrototype<Profile2>> {
    public Profile2Property(PropertyPrototype<Profile2> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(Profile2 value, ProfileBase data) {
        return writeTo(value, data);
    }

    @Override
    protected boolean flush(Profile2 value, ProfileBase data) {
        return flushTo(value, data);
    }

    @Override
    protected Profile2 opt(ProfileBase data) {
        return readFrom(data);
    }

    protected boolean writeTo(Profile2 value, ProfileBase data)
    {
        // Stores the toString() output, which readFrom passes to Profile2.parse, so the two
        // formats must round-trip. The value must be non-null.
        data.put(getName(), value.toString());
        return true;
    }

    protected Profile2 readFrom(ProfileBase data)
    {
        return Profile2.parse(data.getString(getName()));
    }

    protected boolean flushTo(Profile2 value, ProfileBase data)
    {
        data.flush(getName(), value.toString());
        return true;
    }
}
