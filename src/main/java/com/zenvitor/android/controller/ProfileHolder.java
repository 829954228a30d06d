/*
 * Base for classes bound to one ProfileContext for their whole life; subclasses reach it through
 * getProfile2 and its settings through getProfileData, which asks the context again on each call.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.entities.profile.ProfileComponents;
import com.zenvitor.android.entities.profile.ProfileContext;

public abstract class ProfileHolder {
    private final ProfileContext profile;

    public ProfileHolder(ProfileContext profile){
        this.profile = profile;
    }

    protected ProfileContext getProfile2() {
        return profile;
    }

    protected ProfileComponents getProfileData(){
        return getProfile2().getSettings();
    }
}
