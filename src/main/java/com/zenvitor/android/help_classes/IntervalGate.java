/*
 * Reports whether more than the interval, 3000 ms by default, has passed since the previous call.
 * Every call records the current time, even one returning false, so calls spaced closer than the
 * interval keep returning false.
 */
package com.zenvitor.android.help_classes;

import java.util.concurrent.TimeUnit;

public class IntervalGate {
    private final long intervalMillis;
    private long lastNanos = 0;

    public IntervalGate(long intervalTimeMillis) {
        intervalMillis = intervalTimeMillis;
    }

    public IntervalGate() {
        this(3000L);
    }

    public boolean isIntervalElapsed() {
        boolean elapsed = false;
        long nanos = System.nanoTime();
        long thresholdNanos = TimeUnit.NANOSECONDS.convert(intervalMillis, TimeUnit.MILLISECONDS);
        if (nanos > lastNanos + thresholdNanos) {
            elapsed = true;
        }
        lastNanos = nanos;
        return elapsed;
    }
}
