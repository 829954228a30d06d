package com.zenvitor.android.data.repositories;

import com.zenvitor.android.entities.profile.ProfileContext;

/**
 * The profile's rating store, bound to the profile. It holds no query of its own yet.
 */
public class RatingRepository {
	private final ProfileContext profile;

	public RatingRepository(ProfileContext profile) {
		this.profile = profile;
	}
}
