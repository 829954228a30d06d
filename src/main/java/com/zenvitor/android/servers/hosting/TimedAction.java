/*
 * Base for start/stop pairs bound to a profile held through ProfileHolder; each subclass decides
 * what the two calls do.
 */
package com.zenvitor.android.servers.hosting;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;

public abstract class TimedAction extends ProfileHolder {
	public TimedAction(ProfileContext profile) {
		super(profile);
	}

	/**
	 * Shared do-nothing instance with no profile, for places that need a TimedAction but should
	 * have no effect.
	 */
	public static final TimedAction NOOP = new TimedAction(null) {
		@Override
		public void start() {
		}
		
		@Override
		public void stop() {
		}
	};

	abstract public void start();

	abstract public void stop();
}
