/*
 * Pairs a SyncTask with the Future of its submitted work, so cancel can stop that work with
 * interruption.
 */
package com.zenvitor.android.servers.chat.sync;

import java.util.concurrent.Future;

public class TaskHandle {
    private final Future<?> future;
    private final SyncTask owner;

    public TaskHandle(SyncTask owner, Future<?> future){
        this.future = future;
        this.owner = owner;
    }

    public SyncTask getOwner(){
        return owner;
    }

    public void cancel(){
        future.cancel(true);
    }
}
