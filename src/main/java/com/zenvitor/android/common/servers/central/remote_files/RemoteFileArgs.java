package com.zenvitor.android.common.servers.central.remote_files;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * A remote file by its url and the local file it is stored in, either given directly or through
 * a file getter. The progress value travels to the download request as its cache age.
 */
public class RemoteFileArgs {
    private String url;
    private File file;
    private IRemoteFileGetter fileGetter;
    private int progress;
    private int totalSize;

    public RemoteFileArgs() {
    }

    public RemoteFileArgs(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public RemoteFileArgs(IRemoteFileGetter fileGetter) {
        this.fileGetter = fileGetter;
        if (fileGetter != null)
            this.url = fileGetter.getUrl();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public IRemoteFileGetter getFileGetter() {
        return fileGetter;
    }

    public File getFile() {
        return fileGetter != null ? fileGetter.getFile() : file;
    }

    public Uri getUri() {
        File local = getFile();
        return local != null ? Uri.fromFile(local) : null;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * True when the local file exists and is not empty.
     */
    public boolean isDownloaded() {
        File local = getFile();
        return local != null && local.exists() && local.length() > 0;
    }

    public boolean isSuccessful() {
        return isDownloaded();
    }

    public boolean isSuccess() {
        return isSuccessful();
    }

    public boolean isLoaded() {
        return isDownloaded();
    }

    protected IFileWriter getWriter() {
        return new FileWriter();
    }

    /**
     * Stores the downloaded stream in the local file; true when it was stored whole.
     */
    public boolean saveStream(InputStream stream) {
        File local = getFile();
        return local != null && getWriter().write(stream, local);
    }

    /**
     * Ends the download: the file getter is told, so it may tidy up after it.
     */
    public void cancel() {
        if (fileGetter != null)
            fileGetter.cancel();
    }
}
