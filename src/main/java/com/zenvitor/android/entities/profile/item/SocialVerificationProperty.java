/*
 * Stores a SocialVerification as the text of its toString under the property's name and reads it
 * back with SocialVerification.fromJson. For a value to survive a put followed by an opt, toString
 * must produce text that fromJson accepts.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.SocialVerification;

public class SocialVerificationProperty extends ProfileProperty<SocialVerification, PropertyPrototype<SocialVerification>> {
    public SocialVerificationProperty(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    /**
     * The value must be non-null, because toString is called on it directly. flush follows the
     * same rule.
     */
    @Override
    protected boolean put(SocialVerification socialVerifications, ProfileBase aProfileBase){ aProfileBase.put(getName(), socialVerifications.toString()); return true;}

    @Override
    protected SocialVerification opt(ProfileBase aProfileBase) {
        return SocialVerification.fromJson(aProfileBase.getString(getName()));
    }

    @Override
    protected boolean flush(SocialVerification obj, ProfileBase aProfileBase) {
        aProfileBase.flush(getName(), obj.toString()); return true;
    }
}
