/*
 * Central holder of executors. One shared pool is sized from the device core count and built when
 * the class loads. Several single-purpose executors are created lazily by getters that are
 * synchronized on the class, so each one is built once. Nothing here shuts any of them down.
 */
package com.zenvitor.android.servers;

import com.zenvitor.android.common.help_classes.My;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static ExecutorService mainExecutor;
    private static ExecutorService pairExecutor;
    private static ExecutorService backgroundExecutor;
    private static ExecutorService uiExecutor;
    private static ScheduledExecutorService scheduledExecutor;
    private static ExecutorService logExecutor;

    /**
     * Gives at least 5 threads: a 4-core device gets 5, and an 8-core device gets 8.
     */
    private static int threadCount() {
        int core_count = My.Device.getCoreCount();
        return core_count <= 5 ? 5 : core_count;
    }

    /**
     * Three times the core size; for example, 5 gives 15.
     */
    private static int threadPoolMax(int nThreads) {
        return nThreads * 3;
    }

    private static final int THREAD_POOL_COUNT = ThreadPools.threadCount();
    /**
     * With an unbounded LinkedBlockingQueue, a ThreadPoolExecutor adds threads past its core size
     * only when the queue refuses a task. This queue never refuses, so the pool stays at
     * THREAD_POOL_COUNT threads, and the keep-alive of 0 ms applies only to those extra threads.
     */
    public static final ExecutorService executor =
            new ThreadPoolExecutor(THREAD_POOL_COUNT, ThreadPools.threadPoolMax(THREAD_POOL_COUNT), 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());

    /**
     * A second name for the same pool instance, not a separate executor.
     */
    public static final ExecutorService EXECUTOR = executor;

    /**
     * A single thread, so tasks run one at a time in the order they were submitted.
     */
    public synchronized static ExecutorService getMainExecutor() {
        if (mainExecutor == null)
            mainExecutor = Executors.newSingleThreadExecutor();

        return mainExecutor;
    }

    /**
     * Two threads, so at most two submitted tasks run at the same time.
     */
    public synchronized static ExecutorService getPairExecutor() {
        if (pairExecutor == null)
            pairExecutor = Executors.newFixedThreadPool(2);

        return pairExecutor;
    }

    public synchronized static ExecutorService getBackgroundExecutor() {
        if (backgroundExecutor == null)
            backgroundExecutor = Executors.newSingleThreadExecutor();

        return backgroundExecutor;
    }

    public synchronized static ExecutorService getUiExecutor() {
        if (uiExecutor == null)
            uiExecutor = Executors.newSingleThreadExecutor();

        return uiExecutor;
    }

    /**
     * A single thread for delayed and periodic tasks, so one long task holds back every later one.
     */
    public synchronized static ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null)
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

        return scheduledExecutor;
    }

    public synchronized static ExecutorService getLogExecutor() {
        if (logExecutor == null)
            logExecutor = Executors.newSingleThreadExecutor();

        return logExecutor;
    }
}
