/*
 * Stores a ProfileLocation as a JSON object under the property's name and reads it back. put and
 * flush both delegate to helpers that serialize with toJson; they differ only in whether
 * ProfileBase.put or ProfileBase.flush receives the result. Reads fall back to the prototype's
 * default when nothing is stored.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.ProfileLocation;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class ProfileLocationProperty extends ProfileProperty<ProfileLocation, PropertyPrototype<ProfileLocation>> {
    public ProfileLocationProperty(PropertyPrototype<ProfileLocation> prototype, ProfileBase data) {
        super(prototype, data);
    }

    @Override
    protected boolean put(ProfileLocation value, ProfileBase data)
    {
        return writeTo(value, data);
    }

    @Override
    protected boolean flush(ProfileLocation value, ProfileBase data)
    {
        return flushTo(value, data);
    }

    @Override
    protected ProfileLocation opt(ProfileBase data)
    {
        return readFrom(data);
    }

    protected boolean writeTo(ProfileLocation value, ProfileBase data)
    {
        // When toJson throws, nothing is written and the error is only logged, yet true is still
        // returned. Callers therefore cannot tell a failed write from a good one.
        try {
            data.put(getName(), value.toJson());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    protected boolean flushTo(ProfileLocation value, ProfileBase data)
    {
        try {
            data.flush(getName(), value.toJson());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    /**
     * A null from getObject means no object is stored under the name, and the prototype default is
     * returned instead. That default may itself be null.
     */
    protected ProfileLocation readFrom(ProfileBase data)
    {
        ProfileLocation j = null;
        JSONObject jo = null;
        if ((jo = data.getObject(getName())) != null) {
            j = new ProfileLocation(jo);
        }
        else {
            j = getPrototype().getDefaultValue();
        }
        return j;
    }
}
