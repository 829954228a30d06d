/*
 * Tracks one connection's send and receive activity and chooses its timing from a numeric state.
 * The state is read from the profile's location at construction and written back there on each
 * change. Every change resets both counters to 1 and sets both stamps' lifetime again. Callers see
 * liveness through the receive stamp, the reply timeout and the ping interval, which getTimestamp
 * returns.
 */
package com.zenvitor.android.help_classes.connection;

import android.text.format.DateUtils;

import com.zenvitor.android.common.help_classes.LifeStamp;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.chat.service.RequestTracker;

import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionTimers implements RequestTracker {
	private final AtomicInteger sendCounter = new AtomicInteger(0);
	private final AtomicInteger receiveCounter = new AtomicInteger(0);
	private final ProfileContext profile;
	private final LifeStamp sendStamp;
	private final LifeStamp receiveStamp;
	private long stampLifetime;
	private long replyTimeout;
	private long pingInterval;
	private int connectionState;
	
	public ConnectionTimers(ProfileContext profile) {
		this.profile = profile;
		// stampLifetime is still 0 here; setStateAndReset below sets the real lifetime on both
		// stamps.
		sendStamp = new LifeStamp(stampLifetime);
		receiveStamp = new LifeStamp(stampLifetime);
		setStateAndReset(profile.getLocation().getNrgsm(), false);
	}
	
	public LifeStamp getReceiveStamp() {
		return receiveStamp;
	}
	
	public LifeStamp getSendStamp() {
		return sendStamp;
	}
	
	@Override
	public boolean isRunning() {
		return getReceiveStamp().isAlive();
	}
	
	@Override
	public AtomicInteger getCounter() {
		return receiveCounter;
	}

	public AtomicInteger getSendCounter() {
		return sendCounter;
	}

	public long getReplyTimeout() {
		return replyTimeout;
	}

	@Override
	public long getTimestamp() {
		return pingInterval;
	}

	public int getState() {
		return connectionState;
	}
	
	public synchronized void setState(int state) {
		// Setting the current state again does nothing, so the counters are not reset.
		if(connectionState != state) {
			if (updateProfileState(state))
				setStateAndReset(state, true);
		}
	}
	
	private void setStateAndReset(int state, boolean resetCounters) {
		applyState(state);
		sendStamp.setDelay(stampLifetime);
		receiveStamp.setDelay(stampLifetime);
		if (resetCounters) {
			// Counters start at 0 on construction but at 1 after a state change.
			sendCounter.set(1);
			receiveCounter.set(1);
		} else {
			sendCounter.set(0);
			receiveCounter.set(0);
		}
	}
	
	// State 1 uses the slower timing set; every other state uses the default one.
	private void applyState(int state) {
		connectionState = state;
		// For example, state 1 gives a 32 s lifetime, a 16 s reply timeout and a 3 s ping, while
		// state 0 gives 60 s, 8 s and 1 s.
		switch (state) {
		case 1:
			stampLifetime = 32 * DateUtils.SECOND_IN_MILLIS;
			replyTimeout = 16 * DateUtils.SECOND_IN_MILLIS;
			pingInterval = 3 * DateUtils.SECOND_IN_MILLIS;
			break;
		default:
			stampLifetime = 60 * DateUtils.SECOND_IN_MILLIS;
			replyTimeout = 8 * DateUtils.SECOND_IN_MILLIS;
			pingInterval = DateUtils.SECOND_IN_MILLIS;
			break;
		}
	}

	private boolean updateProfileState(int state) {
		profile.getLocation().setNrgsm(state);
		return true;
	}

}
