/*
 * Base class for session implementations. It owns a SessionHolder built from the profile, through
 * which commands reach the profile and the notifier, and declares the lifecycle operations that
 * subclasses implement.
 */
package com.zenvitor.android.servers.session.connection;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.api_client.ApiBase;

public abstract class SessionBase extends ApiBase {
	
	private final  SessionHolder holder;
	
	SessionBase(ProfileContext profile) {
		holder = new SessionHolder(profile);
	}
	
	public SessionHolder getHolder() {
		return holder;
	}
	
	public ProfileContext getProfile() {
		return getHolder().getProfile();
	}

	/**
	 * Defaults for subclasses that do not track a token or a state: an empty token and status 0.
	 */
	public String getToken() {
		return ""; 
	}
	
	public int getStatus() {
		return 0;
	}	

	public abstract void updateToken(String pendingToken);

	public abstract void startSession();

	public abstract void closeSession();

	public abstract void resetSession();
	
	public abstract void restartSession();
	
	
}
