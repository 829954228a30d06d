/*
 * Stores UserSettings as text under the prototype's name, writing and flushing toString output and
 * parsing it back with UserSettings.parse on read, with the result cached by ProfileProperty.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.UserSettings;

public class UserSettingsProperty extends ProfileProperty<UserSettings, PropertyPrototype<UserSettings>> {

    public UserSettingsProperty(PropertyPrototype<UserSettings> prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * Always reports success, so ProfileProperty.set caches the settings after every call; reading
     * them back depends on UserSettings.parse accepting the toString text.
     */
    protected boolean writeSettings(UserSettings settings, ProfileBase profileBase) {
        profileBase.put(getName(), settings.toString());
        return true;
    }

    protected UserSettings readSettings(ProfileBase profileBase) {
        return UserSettings.parse(profileBase.getString(getName()));
    }

    protected boolean flushSettings(UserSettings settings, ProfileBase profileBase) {
        profileBase.flush(getName(), settings.toString());
        return true;
    }

    @Override
    protected UserSettings opt(ProfileBase profileBase) {
        return readSettings(profileBase);
    }

    @Override
    protected boolean put(UserSettings value, ProfileBase profileBase) {
        return writeSettings(value, profileBase);
    }

    @Override
    protected boolean flush(UserSettings value, ProfileBase profileBase) {
        return flushSettings(value, profileBase);
    }
}
