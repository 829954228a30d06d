package com.zenvitor.android.common.servers.central;

import java.io.File;

/**
 * Listener of an image file: told when the load starts, of its progress, and when the file is
 * there, either as a remote file result or as a local file.
 */
public class FileImageListener extends FileListener {
    /**
     * Listeners that react to nothing, for sources that need one set.
     */
    public static final FileImageListener DEFAULT = new FileImageListener();
    public static final FileImageListener EMPTY2 = new FileImageListener();
    public static final FileImageListener NO_OP = new FileImageListener();

    public void onStart() {
    }

    public void onProgress(int progress) {
    }

    public void onImageFile(File file) {
    }
}
