package com.zenvitor.android.common.servers.central.remote_files;

/**
 * A remote resource: its url and its local file. cancel is called once a download ends.
 */
public interface IRemoteFileGetter extends IFileGetter {
    String getUrl();

    void cancel();
}
