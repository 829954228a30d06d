package com.zenvitor.android.common.help_classes;

/**
 * A time stamp that stays alive for a delay after it is set.
 */
public class LifeStamp {
	private volatile long delay;
	private volatile long timestamp;

	public LifeStamp(long delay) {
		this.delay = delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	/**
	 * A reading stamps the current time, as a screen starting its timers does; stop writes it back.
	 */
	public long getTimestamp() {
		return timestamp = System.currentTimeMillis();
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * True while less than the delay has passed since the stamp.
	 */
	public boolean isAlive() {
		long now = System.currentTimeMillis();
		return timestamp > 0 && now >= timestamp && now - timestamp < delay;
	}
}
