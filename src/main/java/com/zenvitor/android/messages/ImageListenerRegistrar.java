/*
 * Contract with a single method, for registering a listener for file image loads.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.FileImageListener;

public interface ImageListenerRegistrar {
    public void registerImageListener(FileImageListener listener);
}
