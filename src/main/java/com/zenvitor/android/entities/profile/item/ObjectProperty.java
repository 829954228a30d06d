package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.ProfileBase;
import com.zenvitor.android.entities.profile.ProfileObject;

import org.json.JSONObject;

/**
 * Reads wrap the stored JSON object in a ProfileObject.
 */
public class ObjectProperty extends ProfileProperty<ProfileObject, PropertyPrototype<ProfileObject>> {

    public ObjectProperty(PropertyPrototype<ProfileObject> prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * Writing does nothing and reports success, so set updates only the cached value and nothing
     * reaches the body.
     */
    protected boolean writeObject(ProfileObject object, ProfileBase profileBase) {
        return true;
    }

    /**
     * Flushing also writes nothing to the body.
     */
    protected boolean flushObject(ProfileObject object, ProfileBase profileBase) {
        return true;
    }

    protected ProfileObject readObject(ProfileBase profileBase) {
        JSONObject obj = profileBase.getObject(getName());
        // When nothing is stored, the prototype's default is returned. That default may be null.
        if(obj == null) {
            ProfileObject defaultValue = getPrototype().getDefaultValue();
            return defaultValue;
        }
        return new ProfileObject(obj);
    }

    @Override
    protected ProfileObject opt(ProfileBase profileBase) {
        return readObject(profileBase);
    }

    @Override
    protected boolean put(ProfileObject value, ProfileBase profileBase) {
        return writeObject(value, profileBase);
    }

    @Override
    protected boolean flush(ProfileObject value, ProfileBase profileBase) {
        return flushObject(value, profileBase);
    }
}
