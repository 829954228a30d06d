/*
 * Reads notification settings from ProfileBase as a JSON object stored under the property name and
 * wraps it in NotificationSettings. put and flush write nothing and simply return true.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.NotificationSettings;
import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONObject;

public class NotificationSettingsField  extends ProfileProperty<NotificationSettings, PropertyPrototype<NotificationSettings>> {
    public NotificationSettingsField(PropertyPrototype aPrototype, ProfileBase aProfileBase) {
        super(aPrototype, aProfileBase);
    }

    @Override
    protected boolean put(NotificationSettings aNotificationSettings, ProfileBase aProfileBase) { return true; }

    @Override
    protected NotificationSettings opt(ProfileBase aProfileBase) {
        JSONObject joValue = aProfileBase.getObject(getName());
        // When no object is stored under the name, the prototype default is returned unchanged.
        return joValue == null ? getPrototype().getDefaultValue() : new NotificationSettings(joValue);
    }

    @Override
    protected boolean flush(NotificationSettings obj, ProfileBase aProfileBase) { return true; }


}
