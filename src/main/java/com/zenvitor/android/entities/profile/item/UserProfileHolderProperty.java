/*
 * Keeps a UserProfileHolder as the text of its toString under the property's name and reads it
 * back with UserProfileHolder.parse, so toString output must be accepted by parse.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.UserProfileHolder;

public class UserProfileHolderProperty extends ProfileProperty<UserProfileHolder, PropertyPrototype<UserProfileHolder>> {
    public UserProfileHolderProperty(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    @Override
    protected boolean put(UserProfileHolder userProfile, ProfileBase aProfileBase){ aProfileBase.put(getName(), userProfile.toString()); return true;}

    @Override
    protected UserProfileHolder opt(ProfileBase aProfileBase) {
        return UserProfileHolder.parse(aProfileBase.getString(getName()));
    }

    /**
     * flush writes nothing when no ProfileBase is given, yet still returns true. put has no such
     * check and calls the ProfileBase directly.
     */
    @Override
    protected boolean flush(UserProfileHolder obj, ProfileBase aProfileBase) {
        if (aProfileBase != null)
            aProfileBase.flush(getName(), obj.toString());
        return true;
    }

}
