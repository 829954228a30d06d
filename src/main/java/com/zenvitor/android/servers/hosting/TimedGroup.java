/*
 * Runs several TimedActions as one, passing each start and stop call on to every child; the
 * group's own profile plays no part in either call.
 */
package com.zenvitor.android.servers.hosting;

import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimedGroup extends TimedAction {
	private final List<TimedAction> actions = new ArrayList<TimedAction>();

	public TimedGroup(ProfileContext profile, TimedAction... actions) {
		super(profile);
		Collections.addAll(this.actions, actions);
	}

	@Override
	public void start() {
		// Children start in the order given to the constructor.
		for (TimedAction action : actions) 
			action.start();
	}

	@Override
	public void stop() {
		// Stop visits the children in that same order, not in reverse.
		for (TimedAction action : actions) 
			action.stop();
	}
}
