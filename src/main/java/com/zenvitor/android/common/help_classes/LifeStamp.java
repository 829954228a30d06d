package com.zenvitor.android.common.help_classes;

import java.util.HashSet;
import java.util.Set;

/**
 * A stamp that stays alive while any holder is open, and for a delay after the last one closes.
 * Its lapse is read once: the relay's poll that reads it renews the relay session once, and the
 * relay keeps that session while no screen holds the stamp, instead of reopening it in a loop.
 */
public class LifeStamp {
	private final Set<Long> holders = new HashSet<Long>();
	private long delay;
	private long lastToken;
	private long stopped;
	private boolean lapseRead;

	public LifeStamp(long delay) {
		this.delay = delay;
	}

	public synchronized void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * Opens a holder, as a screen starting its timers does, and returns its token: the current
	 * time, made greater than any earlier token so each is unique.
	 */
	public synchronized long getTimestamp() {
		lastToken = Math.max(System.currentTimeMillis(), lastToken + 1);
		holders.add(lastToken);
		return lastToken;
	}

	/**
	 * Closes the holder with this token, as the screen's timers stopping do, and stamps the time.
	 * A token already closed changes nothing.
	 */
	public synchronized void setTimestamp(long token) {
		if (holders.remove(token)) {
			stopped = System.currentTimeMillis();
			lapseRead = false;
		}
	}

	/**
	 * True while a holder is open, or less than the delay has passed since the last one closed.
	 * Past that, false to the first reader only; true again from then until the next holder closes.
	 */
	public synchronized boolean isAlive() {
		long now = System.currentTimeMillis();
		if (!holders.isEmpty() || stopped > 0 && now >= stopped && now - stopped < delay || lapseRead)
			return true;
		lapseRead = stopped > 0;
		return false;
	}
}
