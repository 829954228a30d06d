package com.zenvitor.android.common.servers.central;

import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;

/**
 * Told when a requested remote file is ready, or has failed, locally. Subclasses override the
 * callback they need and call super first.
 */
public class FileListener {
    public void onRemoteFile(RemoteFileArgs args) {
    }
}
