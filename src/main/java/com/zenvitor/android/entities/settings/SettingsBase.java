package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.ProfileEntity2;
import com.zenvitor.android.entities.interfaces.SlideSettings;

/**
 * Base for the settings facades. It holds the profile store and resolves a SlideSettings component
 * by key.
 */
public abstract class SettingsBase {
    private final ProfileEntity2 store;
    final Class<SlideSettings> entityClass;

    protected SettingsBase(ProfileEntity2 profileEntity2) {
        this.store = profileEntity2;
        this.entityClass = SlideSettings.class;
    }

    ProfileEntity2 getStore() {
        return store;
    }

    /**
     * The store is asked again on every call. What an unknown key yields is up to getComponent.
     */
    protected SlideSettings getEntity(String key) {
        SlideSettings component = this.getStore().getComponent(entityClass, key);
        return component;
    }
}
