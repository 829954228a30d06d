/*
 * Keeps an AccountProfile under the prototype's name, storing the result of profile.deepClone() on
 * write and flush, and rebuilding a new AccountProfile from the stored JSON object on read.
 */
package com.zenvitor.android.entities.profile.item;

import com.zenvitor.android.entities.profile.AccountProfile;
import com.zenvitor.android.entities.profile.ProfileBase;

import org.json.JSONObject;

public class DeepCloneProperty extends ProfileProperty<AccountProfile, PropertyPrototype<AccountProfile>> {

    public DeepCloneProperty(PropertyPrototype<AccountProfile> prototype, ProfileBase body) {
        super(prototype, body);
    }

    /**
     * ProfileProperty.set caches the caller's profile object itself, while the body receives
     * whatever deepClone() returns.
     */
    protected boolean writeProfile(AccountProfile profile, ProfileBase profileBase) {
        profileBase.put(getName(), profile.deepClone());
        return true;
    }

    protected AccountProfile readProfile(ProfileBase profileBase) {
        JSONObject obj = profileBase.getObject(getName());
        // When no object is stored under the name, a fresh AccountProfile.create() is returned
        // instead of null; otherwise the stored object is re-parsed from its JSON text.
        if(obj != null) {
            AccountProfile account = AccountProfile.createFromJson(obj.toString());
            return account;
        }
        return AccountProfile.create();
    }

    protected boolean flushProfile(AccountProfile profile, ProfileBase profileBase) {
        profileBase.flush(getName(), profile.deepClone());
        return true;
    }

    @Override
    protected AccountProfile opt(ProfileBase profileBase) {
        return readProfile(profileBase);
    }

    @Override
    protected boolean put(AccountProfile value, ProfileBase profileBase) {
        return writeProfile(value, profileBase);
    }

    @Override
    protected boolean flush(AccountProfile value, ProfileBase profileBase) {
        return flushProfile(value, profileBase);
    }
}
