package com.zenvitor.android.installation;

import com.zenvitor.android.common.installation.HandlersConnector;
import com.zenvitor.android.entities.profile.ProfileContext;

/**
 * Base for per-entity installers. entityType selects which source records a subclass loads, and
 * connector reaches the other handlers.
 */
public abstract class InstallationHandler {

	protected InstallationHandler(int entityType, HandlersConnector<InstallationHandler> connector, ProfileContext profile) {
		this.entityType = entityType;
		this.connector = connector;
		this.profile = profile;
	}
	
	protected final int entityType;
	protected final HandlersConnector<InstallationHandler> connector;
	private final ProfileContext profile;

	public ProfileContext getProfile() {
		return profile;
	}
}
