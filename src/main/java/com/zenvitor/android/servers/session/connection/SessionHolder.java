/*
 * Bundles the profile with a SessionNotifier created alongside it, so the session and its state
 * tracker broadcast through the same notifier instance.
 */
package com.zenvitor.android.servers.session.connection;

import com.zenvitor.android.entities.profile.ProfileContext;

public class SessionHolder {
	
	private final ProfileContext profile;
    private final SessionNotifier notifier;
	
	public SessionHolder(ProfileContext profile) {
		this.profile = profile;
        notifier = new SessionNotifier();
	}
	
	public ProfileContext getProfile() {
		return profile;
	}
	
	public SessionNotifier getNotifier() {
		return notifier;
	}
	
}
