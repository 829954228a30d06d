/*
 * Caches profiles by nickname. Only profiles with a positive id are stored, and the first profile
 * cached for a nickname is kept rather than replaced.
 */
package com.zenvitor.android.cache.entities;

import com.zenvitor.android.cache.SoftEntityCache;
import com.zenvitor.android.entities.profile.Profile;

public class ProfileNameCache extends SoftEntityCache<String, Profile>{

	public void cacheProfile(final Profile profile){
		if (profile.getId() > 0){
			String nickname = profile.getNickname();
			if (!hasEntry(nickname)){
				putEntry(nickname, profile);
			}
		}
	}
}
