package com.zenvitor.android.installation;

import com.zenvitor.android.common.exceptions.DBaseException;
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

	/**
	 * The install steps, run in this order. A step a handler does not need does nothing; rollback
	 * runs instead of the rest when a step fails.
	 */
	public void prepare() {
	}

	public void begin() {
	}

	public void save() throws DBaseException {
	}

	public void cleanup() throws DBaseException {
	}

	public void rollback() {
	}
}
