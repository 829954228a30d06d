/*
 * Handler bound to the main looper that implements HandlerSink, so every queued ValueTask runs on
 * the main thread; an immediate post is a zero-delay postDelayed.
 */
package com.zenvitor.android.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainHandler extends Handler implements HandlerSink {

    public MainHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public boolean postTask(ValueTask task) {
        return postDelayed(task, 0);
    }

    @Override
    public boolean postTaskDelayed(ValueTask task, long delayMillis) {
        return postDelayed(task, delayMillis);
    }

    @Override
    public void removeTask(Runnable runnable) {
        // Drops every pending post of that runnable that has not yet run.
        removeCallbacks(runnable);
    }
}
