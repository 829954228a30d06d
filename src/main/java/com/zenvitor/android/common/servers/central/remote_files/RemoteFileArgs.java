package com.zenvitor.android.common.servers.central.remote_files;

import java.io.File;

/**
 * A remote file by its url and the local file it is stored in.
 */
public class RemoteFileArgs {
    private final String url;
    private final File file;

    public RemoteFileArgs(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    /**
     * True when the local file exists and is not empty.
     */
    public boolean isDownloaded() {
        return file != null && file.exists() && file.length() > 0;
    }
}
