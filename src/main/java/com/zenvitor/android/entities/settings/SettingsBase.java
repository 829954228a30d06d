/*
 * Gives settings facades access to a PresetEntity's SlideSettings components, which getEntity
 * looks up by class and string key.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.PresetEntity;
import com.zenvitor.android.entities.interfaces.SlideSettings;

public abstract class SettingsBase {
    private final PresetEntity store;
    /**
     * Always SlideSettings.class, the component type passed to every lookup.
     */
    final Class<SlideSettings> entityClass;

    protected SettingsBase(PresetEntity presetEntity) {
        this.store = presetEntity;
        this.entityClass = SlideSettings.class;
    }

    PresetEntity getStore() {
        return store;
    }

    protected SlideSettings getEntity(String key) {
        SlideSettings component = this.getStore().getComponent(entityClass, key);
        return component;
    }
}
