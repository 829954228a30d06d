/*
 * Tracks whether a fixed duration has passed since the last start call; isActive is false before
 * start, true until the duration runs out, then resets startTime to 0 so it stays false until
 * restarted.
 */
package com.zenvitor.android.help_classes;

public class ExpiryTimer {
    private final long durationMillis;
    private long startTime;

    public ExpiryTimer(long timeMillis) {
        durationMillis = timeMillis;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public boolean isActive() {
        boolean active = false;
        if (startTime != 0) {
            if (startTime + durationMillis > System.currentTimeMillis()) {
                active = true;
            } else {
                startTime = 0;
            }
        }

        return active;
    }
}
