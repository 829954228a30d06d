/*
 * Wraps a ProfileContextImpl as a ProfileContainer: getProfile hands back the wrapped context, and
 * getDetails returns its current Profile, which stays null until the context has loaded or saved
 * one.
 */
package com.zenvitor.android.entities.profile;

class ProfileAdapter implements ProfileContainer {

    public Profile getTravel() {
        return profile.getTravel();
    }

    public ProfileContextImpl getContextImpl() {
        return profile;
    }

    ProfileAdapter(ProfileContextImpl profileContext) {
        profile = profileContext;
    }
    private final ProfileContextImpl profile;
    @Override
    public ProfileContext getProfile() {
        return getContextImpl();
    }
    @Override
    public ProfileDetails getDetails() {
        return getTravel();
    }
}
