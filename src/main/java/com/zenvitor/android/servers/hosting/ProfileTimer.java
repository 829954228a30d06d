/*
 * Saves the profile's expiry time on start and writes that saved value back on stop, so any change
 * made to it in between is undone.
 */
package com.zenvitor.android.servers.hosting;

import com.zenvitor.android.entities.profile.ProfileContext;

public class ProfileTimer extends TimedAction {
	public ProfileTimer(ProfileContext profile) {
		super(profile);
	}

	private long startTime = 0;

	@Override
	public void start() {
		ProfileContext profile = getProfile2();
		// Without a profile the field gets a nanoTime reading, but stop then writes nothing.
		if (profile!=null)
			startTime = profile.getExpiryTime();
		else startTime = System.nanoTime();
	}

	@Override
	public void stop() {
		ProfileContext profile = getProfile2();
		if (profile!=null)
			profile.setExpiryTime(startTime);
	}
}
