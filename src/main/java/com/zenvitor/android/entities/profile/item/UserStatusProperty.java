/*
 * Keeps a UserStatus as the text of its toString under the property's name. put and flush delegate
 * to writeTo and flushTo, which differ only in the ProfileBase method they call. opt delegates to
 * readFrom, which parses the stored string with UserStatus.fromJson.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.servers.central.UserStatus;

public class UserStatusProperty extends ProfileProperty<UserStatus, PropertyPrototype<UserStatus>> {
    public UserStatusProperty(PropertyPrototype<UserStatus> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(UserStatus value, ProfileBase data) {
        return writeTo(value, data);
    }

    @Override
    protected boolean flush(UserStatus value, ProfileBase data)
    {
        return flushTo(value, data);
    }

    @Override
    protected UserStatus opt(ProfileBase data) {
        return readFrom(data);
    }

    /**
     * The value must be non-null, and its toString output must be text that UserStatus.fromJson
     * accepts, or a later read will not give back the same status.
     */
    protected boolean writeTo(UserStatus value, ProfileBase data)
    {
        data.put(getName(), value.toString());
        return true;
    }

    protected boolean flushTo(UserStatus value, ProfileBase data)
    {
        data.flush(getName(), value.toString());
        return true;
    }

    /**
     * Reads the stored string under this property's name and hands it straight to
     * UserStatus.fromJson, with no fallback to the prototype's default.
     */
    protected UserStatus readFrom(ProfileBase data)
    {
        return UserStatus.fromJson(data.getString(getName()));
    }
}
