/*
 * Keeps a ProfileStatus as a JSON object under the property's name. put and flush write the toJson
 * output into ProfileBase, and opt rebuilds the status from the stored object or returns the
 * prototype's default.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.ProfileStatus;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class ProfileStatusProperty extends ProfileProperty<ProfileStatus, PropertyPrototype<ProfileStatus>> {

    public ProfileStatusProperty(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    @Override
    protected boolean put(ProfileStatus aProfileStatus, ProfileBase aProfileBase) {
        // Serialization errors are logged rather than thrown, and true is returned either way, so
        // a failed write still looks successful.
        try {
            aProfileBase.put(getName(), aProfileStatus.toJson());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected boolean flush(ProfileStatus aProfileStatus, ProfileBase aProfileBase) {
        try {
            aProfileBase.flush(getName(), aProfileStatus.toJson());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return true;
    }

    @Override
    protected ProfileStatus opt(ProfileBase aProfileBase) {
        // A missing object yields the prototype default, not a ProfileStatus built from empty
        // JSON.
        JSONObject joValue = aProfileBase.getObject(getName());
        return joValue == null ? getPrototype().getDefaultValue() : new ProfileStatus(joValue);
    }
}
