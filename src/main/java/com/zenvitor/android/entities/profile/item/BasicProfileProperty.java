/*
 * Stores a BasicProfile as text under the prototype's name in ProfileBase. Writes and flushes use
 * toString, reads parse the stored string back with BasicProfile.parse, and ProfileProperty caches
 * whatever opt returns.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.BasicProfile;
import com.zenvitor.android.entities.profile.ProfileBase;

public class BasicProfileProperty extends ProfileProperty<BasicProfile, PropertyPrototype<BasicProfile>> {

    public BasicProfileProperty(PropertyPrototype<BasicProfile> prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * Always reports success, so ProfileProperty.set caches the value after every call; the round
     * trip holds only if toString produces text that BasicProfile.parse accepts.
     */
    protected boolean writeBasicProfile(BasicProfile basicProfile, ProfileBase profileBase) {
        profileBase.put(getName(), basicProfile.toString());
        return true;
    }

    protected BasicProfile readBasicProfile(ProfileBase profileBase) {
        return BasicProfile.parse(profileBase.getString(getName()));
    }

    protected boolean flushBasicProfile(BasicProfile basicProfile, ProfileBase profileBase) {
        profileBase.flush(getName(), basicProfile.toString());
        return true;
    }

    @Override
    protected BasicProfile opt(ProfileBase profileBase) {
        return readBasicProfile(profileBase);
    }

    @Override
    protected boolean put(BasicProfile value, ProfileBase profileBase) {
        return writeBasicProfile(value, profileBase);
    }

    @Override
    protected boolean flush(BasicProfile value, ProfileBase profileBase) {
        return flushBasicProfile(value, profileBase);
    }
}
