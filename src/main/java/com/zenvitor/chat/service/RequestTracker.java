/*
 * Reports whether a request is running, its timestamp, and a shared atomic counter.
 */
package com.zenvitor.chat.service;

import java.util.concurrent.atomic.AtomicInteger;

public interface RequestTracker {
    boolean isRunning();

    long getTimestamp();

    AtomicInteger getCounter();
}
