/*
 * Reads a ProfileFlags wrapped around the JSON object stored under the prototype's name, and uses
 * the prototype's default when no object is stored. ProfileProperty caches the result until reset.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.ProfileFlags;

import org.json.JSONObject;

public class ProfileFlagsProperty extends ProfileProperty<ProfileFlags, PropertyPrototype<ProfileFlags>> {

    public ProfileFlagsProperty(PropertyPrototype<ProfileFlags> prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected boolean writeFlags(ProfileFlags flags, ProfileBase profileBase) {
        return true;
    }

    protected ProfileFlags readFlags(ProfileBase profileBase) {
        // With no stored object, the prototype's default instance itself is returned, or null for
        // a name-only prototype; otherwise each uncached read builds a new ProfileFlags from the
        // stored object.
        JSONObject obj = profileBase.getObject(getName());
        if(obj == null) {
            ProfileFlags flags = getPrototype().getDefaultValue();
            return flags;
        }
        return new ProfileFlags(obj);
    }

    protected boolean flushFlags(ProfileFlags flags, ProfileBase profileBase) {
        return true;
    }

    @Override
    protected ProfileFlags opt(ProfileBase profileBase) {
        return readFlags(profileBase);
    }

    @Override
    protected boolean put(ProfileFlags value, ProfileBase profileBase) {
        return writeFlags(value, profileBase);
    }

    @Override
    protected boolean flush(ProfileFlags value, ProfileBase profileBase) {
        return flushFlags(value, profileBase);
    }
}
