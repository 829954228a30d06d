package com.zenvitor.android.common.servers.central;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

/**
 * Told when a requested remote file is ready, or has failed, locally.
 */
public interface FileListener {
    void onRemoteFile(RemoteFileArgs args);
}
