/*
 * Ties an ApiTask to the session that created it, so command code reaches the session token, its
 * holder and the profile through one stored reference.
 */
package com.zenvitor.android.servers.session.connection;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.api_client.ApiTask;

public abstract class SessionCommand<T extends SessionBase, V, F> extends ApiTask<V, F> {
	
	private final T session;
	
	public SessionCommand(String id, T session) {
		super(id);
		this.session = session;
	}
	
	protected T getSession() {
		return session;
	}
	
	protected SessionHolder getHolder() {
		return getSession().getHolder();
	}

	protected ProfileContext getProfile() {
		return getHolder().getProfile();
	}

}
