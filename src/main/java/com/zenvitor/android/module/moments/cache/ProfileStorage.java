/*
 * Implements Storage by keeping the serialized cache as one string in the profile location's
 * last-moments field. It always reports itself ready.
 */
package com.zenvitor.android.module.moments.cache;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.CollectionHelper;

public class ProfileStorage implements Storage {

	private final ProfileContext profile;

	public ProfileStorage(ProfileContext profile){
		this.profile = profile;
	}

	protected ProfileContext getProfile() {
		return profile;
	}

	@Override
	public boolean store(Object t) {
		// Stores the object's toString, so a JSONObject is saved as its JSON text.
		getProfile().getLocation().setLastMoments(t.toString());
		return true;
	}

	public String getUserId(){
		return getProfile().getLocation().getLastMoments();
	}

	@Override
	public <T> T read(CollectionHelper.Converter<T, String> converter) {
		return converter.convert(getUserId());
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
