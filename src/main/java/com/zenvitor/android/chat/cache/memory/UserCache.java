package com.zenvitor.android.chat.cache.memory;

import com.zenvitor.android.entities.profile.Profile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Profiles already built from the user table, by user id, so that rows of the same user share one
 * instance.
 */
public class UserCache {
	private final Map<String, Profile> profiles = new ConcurrentHashMap<String, Profile>();

	/**
	 * Null for a null id or a profile not cached yet.
	 */
	public Profile get(String userId) {
		return userId == null ? null : profiles.get(userId);
	}

	/**
	 * A profile without a user id is not cached.
	 */
	public void put(Profile profile) {
		if (profile != null && profile.getUserId() != null)
			profiles.put(profile.getUserId(), profile);
	}

	public void remove(String userId) {
		if (userId != null)
			profiles.remove(userId);
	}
}
