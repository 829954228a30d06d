package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.UserProfile3;

/**
 * Profile property that keeps a UserProfile3 as a string stored under this property's name.
 */
public class UserProfile3Property extends ProfileProperty<UserProfile3, PropertyPrototype<UserProfile3>> {
    public UserProfile3Property(PropertyPrototype<UserProfile3> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(UserProfile3 value, ProfileBase data) {
        return writeTo(value, data);
    }

    @Override
    protected boolean flush(UserProfile3 value, ProfileBase data) {
        return flushTo(value, data);
    }

    @Override
    protected UserProfile3 opt(ProfileBase data) {
        return readFrom(data);
    }

    protected boolean writeTo(UserProfile3 value, ProfileBase data)
    {
        // Stores the toString() output, which readFrom passes to UserProfile3.fromJson, so
        // toString must produce JSON that fromJson accepts. The value must be non-null.
        data.put(getName(), value.toString());
        return true;
    }

    protected UserProfile3 readFrom(ProfileBase data)
    {
        return UserProfile3.fromJson(data.getString(getName()));
    }

    protected boolean flushTo(UserProfile3 value, ProfileBase data)
    {
        data.flush(getName(), value.toString());
        return true;
    }
}
