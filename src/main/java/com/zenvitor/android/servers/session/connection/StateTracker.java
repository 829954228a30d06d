/*
 * Tracks session readiness and backoff for SessionManager and broadcasts state changes through the
 * holder's notifier. reset marks a change in progress, onSessionOpened ends it, and the two
 * backoff counters limit retries after errors.
 */
package com.zenvitor.android.servers.session.connection;

import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.help_classes.ResettableCounter;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StateTracker {
	private final ResettableCounter shortBackoff = new ResettableCounter(6);
	private final ResettableCounter longBackoff = new ResettableCounter(10);
	/**
	 * -1 means no change is pending; reset stores the current time, and getReadyState reports not
	 * ready while a time is set.
	 */
	private AtomicLong lastChangeTime = new AtomicLong(-1);
	/**
	 * 0 until the opened broadcasts are sent, then 1, so they go out once per reset or backoff
	 * check.
	 */
	private AtomicInteger pendingFlag = new AtomicInteger(0);
	private final SessionHolder holder;

	StateTracker(SessionHolder holder) {
		this.holder = holder;
	}

	private SessionHolder getHolder() {
		return holder;
	}

	public void reset() {
		// shortBackoff is not refilled here; only clearState does that.
		longBackoff.reset();
		lastChangeTime.set(System.currentTimeMillis());
		pendingFlag.set(0);

		getHolder().getNotifier().broadcastStateChanged(0);
	}

	public void onSessionOpened(SessionResult result) {
		lastChangeTime.set(-1);
		if (pendingFlag.compareAndSet(0, 1)) {
			SessionNotifier notifier = getHolder().getNotifier();
			notifier.broadcastStateChanged(1);
			notifier.broadcastMaintenanceRule(new MaintenanceRule(-11).setActive(false));
			if (result != null && result.getVersionInfo() != null)
				notifier.broadcastVersionInfo(result.getVersionInfo());
		}
	}

	boolean checkShortBackoff() {
		pendingFlag.set(0);
		boolean inShortBackoff = shortBackoff.decrementHasRemaining() ? false : true;
		if (inShortBackoff) {
			lastChangeTime.set(-1);
			getHolder().getNotifier().broadcastStateChanged(2);
		}

		return inShortBackoff;
	}

	boolean checkLongBackoff() {
		pendingFlag.set(0);
		boolean inLongBackoff = longBackoff.decrementHasRemaining() ? false : true;
		// An exhausted long counter refills itself, so the next failure starts a new cycle.
		if (inLongBackoff)
			longBackoff.reset();

		return inLongBackoff;
	}

	public int getReadyState() {
		// Ready (1) requires no pending change and both counters full, as right after clearState
		// or after a successful open that followed a clearState.
		boolean ready = lastChangeTime.get() >= 0 || !shortBackoff.isFull() || !longBackoff.isFull() ? false : true;
		return ready ? 1 : 0;
	}

	public void clearState() {
		pendingFlag.set(0);
		longBackoff.reset();
		shortBackoff.reset();
		lastChangeTime.set(-1);
	}
}
