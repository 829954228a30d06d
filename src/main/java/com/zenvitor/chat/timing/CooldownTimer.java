package com.zenvitor.chat.timing;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts attempts up to a limit; once the limit is reached tryIncrement refuses until reset.
 */
public class CooldownTimer {
	private final int limit;
	private final AtomicInteger count = new AtomicInteger(0);

	public CooldownTimer(int limit) {
		this.limit = limit;
	}

	public boolean tryIncrement() {
		while (true) {
			int current = count.get();
			if (current >= limit)
				return false;
			if (count.compareAndSet(current, current + 1))
				return true;
		}
	}

	public void reset() {
		count.set(0);
	}

	public boolean isIdle() {
		return count.get() == 0;
	}
}
