package com.zenvitor.android.controller;

/**
 * Schedules ValueTask runs. The boolean result tells whether the task was queued.
 */
public interface HandlerSink {
    boolean postTask(ValueTask task);

    boolean postTaskDelayed(ValueTask task, long delayMillis);

    void removeTask(Runnable runnable);

}
