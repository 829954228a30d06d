package com.zenvitor.android.common.servers.central.remote_files;

import java.io.File;

/**
 * Gives the local file a remote resource is stored in.
 */
public interface IFileGetter {
    File getFile();
}
