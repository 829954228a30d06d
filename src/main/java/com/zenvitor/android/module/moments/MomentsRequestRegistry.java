/*
 * Hands out ServerCallbacks and keys each by its unique id in a concurrent map of weak references.
 * An update removes its own entry; when that empties the map, the listener gets refresh once and
 * is dropped. Completion instead clears every entry and calls cancel.
 */
package com.zenvitor.android.module.moments;

import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.module.moments.contracts.IMomentActions;
import com.zenvitor.android.servers.ServerCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tracks requests in progress
 */
public class MomentsRequestRegistry {
    private ConcurrentMap<String, WeakReference<ServerCallback>> activeRequests;
    private IMomentActions listener;

    /**
     * Package-private, so only moments-package code such as MomentsModule creates one.
     */
    MomentsRequestRegistry() {
        activeRequests = new ConcurrentHashMap<String, WeakReference<ServerCallback>>();
    }

    public void setListener(IMomentActions listener) {
        this.listener = listener;
    }

    public ServerCallback createRequest() {
        ServerCallback callback = new ServerCallback() {
            @Override
            public void onUpdate(TransferFiles transferFiles) {
                super.onUpdate(transferFiles);
                String msgid = getUniqueId();
                unregister(msgid);
                if (!hasActiveRequests() && listener != null) {
                    listener.refresh();
                    // Clearing the listener means later updates cannot refresh again until
                    // setListener is called.
                    listener = null;
                }
            }

            @Override
            public void onCompleted() {
                if (listener != null) {
                    activeRequests.clear();
                    listener.cancel();
                }
            };

        };
        register(callback);
        return callback;
    }

    private void register(ServerCallback callback) {
        activeRequests.put(callback.getUniqueId(), new WeakReference<ServerCallback>(callback));
    }

    private void unregister(String messageId) {
        activeRequests.remove(messageId);
    }

    public synchronized boolean hasActiveRequests() {
        return !activeRequests.isEmpty();
    }

}
