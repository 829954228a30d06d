/*
 * Debounces API work onto one scheduler thread: schedule and scheduleRepeating replace whatever
 * task is pending, submit cancels it and runs a task to completion, and cancel drops it. Each
 * request first hops to a shared pool thread and then locks the executor and this object in that
 * order; submit also nests cancel inside the executor lock, so that order must stay the same
 * everywhere. A cancel counter captured at request time lets a cancel that lands before the hop
 * completes discard the stale request.
 */
package com.zenvitor.android.servers.api_client;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.chat.api_client.ApiClient;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler implements ApiClient {

    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> pendingTask;
    /**
     * Bumped by each cancel. A request whose captured value no longer matches is dropped: for
     * example, captured 4, then cancel makes it 5, so the deferred request returns without
     * scheduling anything.
     */
    private volatile int cancelCount;

    public TaskScheduler(){
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void schedule(final Runnable task) {
        final int requestedAt = cancelCount;
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (executor){
                    synchronized (TaskScheduler.this) {
                        if (requestedAt != cancelCount) return;
                        cancelPendingTask();
                        // Replaces any earlier pending task, so of several quick calls only the
                        // last one still pending runs, 100 ms later.
                        pendingTask = executor.schedule(task, 100L, TimeUnit.MILLISECONDS);
                    }
                }
            }
        });
    }

    @Override
    public void submit(final Runnable task) {
        // Blocks the caller until the hop has cancelled pending work and the task has finished on
        // the scheduler thread.
        awaitResult(ThreadPools.executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (executor){
                    cancel();
                    awaitResult(executor.submit(task));
                }
            }
        }));
    }

    private <T> T awaitResult(Future<T> task){
        T result = null;
        try {
            // Failures, including interruption, are logged and yield null.
            result = task.get();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return result;
    }

    @Override
    public void scheduleRepeating(final Runnable task, final long clockIncreaseDelay, final long duration) {
        final int requestedAt = cancelCount;
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (executor){
                    synchronized (TaskScheduler.this) {
                        if (requestedAt != cancelCount) return;
                        cancelPendingTask();
                        // The first run comes after clockIncreaseDelay ms, then duration ms pass
                        // between the end of one run and the start of the next.
                        pendingTask = executor.scheduleWithFixedDelay(task, clockIncreaseDelay, duration, TimeUnit.MILLISECONDS);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void cancel() {
        cancelCount++;
        cancelPendingTask();
    }

    private synchronized void cancelPendingTask() {
        if (pendingTask != null) {
            // Passing false lets a run already in progress finish.
            pendingTask.cancel(false);
            pendingTask = null;
        }
    }
}
