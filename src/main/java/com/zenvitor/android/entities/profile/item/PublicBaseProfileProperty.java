package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.PublicBaseProfile;

/**
 * Profile property that keeps a PublicBaseProfile as a string stored under this property's name.
 */
public class PublicBaseProfileProperty extends ProfileProperty<PublicBaseProfile, PropertyPrototype<PublicBaseProfile>> {
    public PublicBaseProfileProperty(PropertyPrototype<PublicBaseProfile> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(PublicBaseProfile value, ProfileBase data) {
        return writeTo(value, data);
    }

    @Override
    protected boolean flush(PublicBaseProfile value, ProfileBase data) {
        return flushTo(value, data);
    }

    @Override
    protected PublicBaseProfile opt(ProfileBase data) {
        return readFrom(data);
    }

    protected boolean writeTo(PublicBaseProfile value, ProfileBase data)
    {
        // Stores the toString() output, which readFrom passes to PublicBaseProfile.fromJson, so
        // toString must produce JSON that fromJson accepts. The value must be non-null.
        data.put(getName(), value.toString());
        return true;
    }

    protected PublicBaseProfile readFrom(ProfileBase data)
    {
        return PublicBaseProfile.fromJson(data.getString(getName()));
    }

    protected boolean flushTo(PublicBaseProfile value, ProfileBase data)
    {
        data.flush(getName(), value.toString());
        return true;
    }
}
