/*
 * Exposes a PhoneNumberEntry built from the JSON object stored under the prototype's name, and
 * falls back to the prototype's default when none is stored. ProfileProperty.get caches each read
 * until reset.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.PhoneNumberEntry;

import org.json.JSONObject;

/**
 * Reads wrap the stored JSON object in a PhoneNumberEntry.
 */
public class ObjectProperty extends ProfileProperty<PhoneNumberEntry, PropertyPrototype<PhoneNumberEntry>> {

    public ObjectProperty(PropertyPrototype<PhoneNumberEntry> prototype, ProfileBase body) {
        super(prototype, body);
    }

    protected boolean writeObject(PhoneNumberEntry object, ProfileBase profileBase) {
        return true;
    }

    protected boolean flushObject(PhoneNumberEntry object, ProfileBase profileBase) {
        return true;
    }

    protected PhoneNumberEntry readObject(ProfileBase profileBase) {
        // When the key holds no JSON object, the prototype's default instance is returned, which
        // is null for a prototype built with the name-only constructor; otherwise each uncached
        // read wraps the object in a new PhoneNumberEntry.
        JSONObject obj = profileBase.getObject(getName());
        if(obj == null) {
            PhoneNumberEntry defaultValue = getPrototype().getDefaultValue();
            return defaultValue;
        }
        return new PhoneNumberEntry(obj);
    }

    @Override
    protected PhoneNumberEntry opt(ProfileBase profileBase) {
        return readObject(profileBase);
    }

    @Override
    protected boolean put(PhoneNumberEntry value, ProfileBase profileBase) {
        return writeObject(value, profileBase);
    }

    @Override
    protected boolean flush(PhoneNumberEntry value, ProfileBase profileBase) {
        return flushObject(value, profileBase);
    }
}
