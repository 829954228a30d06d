/*
 * Image source for a file already on disk: instead of downloading anything, it hands the stored
 * path and a File for it straight to the listener passed to setImageListener.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.help_classes.Size;

import java.io.File;

public class LocalFileImage implements ImageFileSource {
    private final String path;

    public LocalFileImage(String path){
        this.path = path;
    }

    @Override
    public void addImageListener(FileImageListener imageListener) {

    }

    @Override
    public void setImageListener(FileImageListener imageListener) {
        // A null listener is ignored; otherwise the callback runs directly inside this call, on
        // the caller's thread.
        if (imageListener != null)
            imageListener.onRemoteFile(new RemoteFileArgs(path, new File(path)));
    }

    @Override
    public Size getImageFile() {
        return Size.ZERO;
    }

    @Override
    public File getFile() {
        return new File(path);
    }

    @Override
    public int getFileType() {
        return 0;
    }
}
