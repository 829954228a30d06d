package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.profile.loading.Priority;
import com.zenvitor.android.entities.profile.loading.TimedValue;
import com.zenvitor.android.chat.db.UserRepository;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Accessor for the cached profiles
 */
class ProfileCache extends UserRepository {

    ProfileCache(ProfileContext context) {
        super(context);
    }

    Profile getProfile(String userId) {
        return super.findCached(userId);
    }

    void saveProfile(Profile profile) throws DBaseException {
        // Only ProfileUpdate instances can be saved; any other Profile type throws
        // ClassCastException.
        super.saveUser((ProfileUpdate) profile);
    }

    Profile getProfileFor(ProfileDetails details) {
        // Saves the details, or updates the stored row, and returns the stored profile.
        return updateUser(details, super.recordMapper);
    }

    // Re-declared so that the classes of this package can call these lookups
    protected TimedValue getCached(String id, Priority mode) {
        return super.getTimedValue(id, mode);
    }

    protected Map<String, TimedValue> getCachedMany(Set<String> ids, Priority mode) {
        return super.findTimedValues(ids, mode);
    }

    @Override
    protected void cacheProfiles(Collection<UProfileProxy> fragments) {
        super.cacheProfiles(fragments);
    }

}
