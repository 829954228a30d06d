package com.zenvitor.android.help_classes;

import java.util.concurrent.TimeUnit;

/**
 * Opens a 3000 ms window when reset() is called. It is timed with System.nanoTime, so changes to the
 * wall clock have no effect.
 */
public class BackPressTimer {

    private long startTime = 0;
    private boolean armed = false;

    /**
     * The window is only expired when restart is true.
     */
    public boolean isDue(boolean restart) {
        if (armed && restart) {
            long time = now();
            if (time - startTime >= 3000) {
                armed = false;
                startTime = 0;
            }
        }
        return armed;
    }

    public void reset() {
        armed = true;
        startTime = now();
    }

    public long getDelayMs() {
        return startTime + 3000 - now();
    }

    private long now() {
        return TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
    }

}
