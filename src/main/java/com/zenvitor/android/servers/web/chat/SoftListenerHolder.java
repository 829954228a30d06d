/*
 * Keeps one process-wide listener through a soft reference, so the garbage collector may clear it
 * under memory pressure; each setListener call replaces the reference.
 */
package com.zenvitor.android.servers.web.chat;

import java.lang.ref.SoftReference;

public class SoftListenerHolder {

    private volatile static SoftReference<Listener> listenerRef = new SoftReference<>(null);

    public static void setListener(Listener listener) {
        listenerRef = new SoftReference<>(listener);
    }

    public static interface Listener {
        //Marker interface
    }
}
