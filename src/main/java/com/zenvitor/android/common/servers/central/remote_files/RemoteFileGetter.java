package com.zenvitor.android.common.servers.central.remote_files;

import java.io.File;

/**
 * Stores a remote file in a directory under a name made from its url: the last path segment,
 * without the query, e.g. "http://host/a/b.png?x=1" gives "b.png".
 */
public class RemoteFileGetter implements IRemoteFileGetter {
    private final String url;
    private final File dir;

    public RemoteFileGetter(String url, File dir) {
        this.url = url;
        this.dir = dir;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public File getDir() {
        if (dir != null && !dir.exists())
            dir.mkdirs();
        return dir;
    }

    @Override
    public File getFile() {
        return new File(getDir(), getFileName(url));
    }

    /**
     * Removes an empty file left by a download that wrote nothing.
     */
    @Override
    public void cancel() {
        File file = getFile();
        if (file.exists() && file.length() == 0)
            file.delete();
    }

    public static String getFileName(String url) {
        if (url == null)
            return "";
        String name = url;
        int end = name.indexOf('?');
        if (end >= 0)
            name = name.substring(0, end);
        end = name.indexOf('#');
        if (end >= 0)
            name = name.substring(0, end);
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
