package com.zenvitor.android.controller;

/**
 * Schedules ValueTask runs. The boolean result tells whether the task was queued.
 */
public interface HandlerSink {
    boolean postTask(ValueTask task);

    boolean postTaskDelayed(ValueTask task, long delayMillis);

    void removeTask(Runnable runnable);

    /**
     * Other names under which callers queue and cancel tasks.
     */
    default boolean post(ValueTask task) {
        return postTask(task);
    }

    /**
     * The main looper runs posted tasks in posting order, so the order value does not reorder them.
     */
    default boolean post(ValueTask task, int order) {
        return postTask(task);
    }

    default boolean execute(ValueTask task) {
        return postTask(task);
    }

    default boolean schedule(ValueTask task, long delayMillis) {
        return postTaskDelayed(task, delayMillis);
    }

    default void cancel(ValueTask task) {
        removeTask(task);
    }

}
