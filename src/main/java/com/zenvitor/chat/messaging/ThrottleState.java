/*
 * Tracks whether a sync attempt is running and how many retries remain, using a short and a long
 * CooldownTimer. It broadcasts a selection value on each change: 0 on start, 1 on the first
 * markFailed, and 2 when the short timer runs out.
 */
package com.zenvitor.chat.messaging;

import com.zenvitor.chat.timing.CooldownTimer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ThrottleState {
	private final ChatManager components;
	private final CooldownTimer shortTimer = new CooldownTimer(5);
	private final CooldownTimer longTimer = new CooldownTimer(10);
	/**
	 * Start time in milliseconds, or -1 when no attempt is running.
	 */
	private AtomicLong lastStart = new AtomicLong(-1L);
	private AtomicInteger failCount = new AtomicInteger(0);

	public ThrottleState(ChatManager components) {
		this.components = components;
	}

    private ChatManager getComponents() {
        return components;
    }

	public void markStarted() {
		longTimer.reset();
		lastStart.set(System.currentTimeMillis());
		failCount.set(0);
		getComponents().getBroadcaster().sendSelection(0);
	}

	public void markFailed() {
		lastStart.set(-1L);
		// Only the first call after a start or reset broadcasts, so repeated calls send 1 just
		// once.
		if (failCount.compareAndSet(0, 1)) {
			getComponents().getBroadcaster().sendSelection(1);
		}
	}

	public boolean shortTimerExpired() {
		failCount.set(0);
		boolean expired = !shortTimer.tryIncrement();
		if (expired) {
			lastStart.set(-1L);
			getComponents().getBroadcaster().sendSelection(2);
		}

		return expired;
	}

	public boolean longTimerExpired() {
		failCount.set(0);
		boolean expired = !longTimer.tryIncrement();
		if (expired) {
			// On expiry the long timer starts over, so the next call counts afresh.
			longTimer.reset();
		}

		return expired;
	}
	
	public int getState() {
		// Returns 1 only when nothing is running and both timers are idle; otherwise 0.
		return lastStart.get() < 0L && shortTimer.isIdle() && longTimer.isIdle() ? 1 : 0;
	}	
	
	// Milliseconds since markStarted(), or -1 when not running.
	public long getElapsed() {
		long start = lastStart.get();
		return start >= 0L ? System.currentTimeMillis() - start : start;
	}
	
	public void reset() {
		failCount.set(0);
		longTimer.reset();
		shortTimer.reset();
		lastStart.set(-1L);
	}	
}
