package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.PrivateBaseProfile;
import com.zenvitor.android.entities.profile.ProfileBase;

/**
 * Profile property that keeps a PrivateBaseProfile as a string stored under this property's name.
 */
public class PrivateBaseProfileProperty extends ProfileProperty<PrivateBaseProfile, PropertyPrototype<PrivateBaseProfile>> {
    public PrivateBaseProfileProperty(PropertyPrototype<PrivateBaseProfile> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(PrivateBaseProfile value, ProfileBase data) {
        return writeTo(value, data);
    }

    @Override
    protected boolean flush(PrivateBaseProfile value, ProfileBase data) {
        return flushTo(value, data);
    }

    @Override
    protected PrivateBaseProfile opt(ProfileBase data) {
        return readFrom(data);
    }

    protected boolean writeTo(PrivateBaseProfile value, ProfileBase data)
    {
        // Stores the toString() output, which readFrom passes to PrivateBaseProfile.parse, so the two
        // formats must round-trip. The value must be non-null.
        data.put(getName(), value.toString());
        return true;
    }

    protected PrivateBaseProfile readFrom(ProfileBase data)
    {
        return PrivateBaseProfile.parse(data.getString(getName()));
    }

    protected boolean flushTo(PrivateBaseProfile value, ProfileBase data)
    {
        data.flush(getName(), value.toString());
        return true;
    }
}
