/*
 * Describes a file source that exposes the file and a numeric file type, and takes listeners for
 * image loads.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.FileImageListener;

import java.io.File;

public interface FileSource {
    public void addImageListener(FileImageListener listener);

    public File getFile();

    int getFileType();
}
