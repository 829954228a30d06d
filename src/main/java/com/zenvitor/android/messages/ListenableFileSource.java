/*
 * File source that also accepts listeners for file events.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.FileListener;

public interface ListenableFileSource extends FileSource {
    public void addFileListener(FileListener listener);
}
