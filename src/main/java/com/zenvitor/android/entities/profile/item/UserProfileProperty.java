/*
 * Keeps a UserProfile as the text of its toString under the property's name and reads it back with
 * UserProfile.parse, so the two formats must round-trip.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.UserProfile;

public class UserProfileProperty extends ProfileProperty<UserProfile, PropertyPrototype<UserProfile>> {
    public UserProfileProperty(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    /**
     * put and flush write the same string and differ only in the ProfileBase method used. Both
     * need a non-null value and always return true.
     */
    @Override
    protected boolean put(UserProfile userProfile, ProfileBase aProfileBase){ aProfileBase.put(getName(), userProfile.toString()); return true;}

    @Override
    protected UserProfile opt(ProfileBase aProfileBase) {
        return UserProfile.parse(aProfileBase.getString(getName()));
    }

    @Override
    protected boolean flush(UserProfile obj, ProfileBase aProfileBase) {
        aProfileBase.flush(getName(), obj.toString()); return true;
    }
}
