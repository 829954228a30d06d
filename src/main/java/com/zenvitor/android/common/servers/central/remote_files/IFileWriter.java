package com.zenvitor.android.common.servers.central.remote_files;

import java.io.File;
import java.io.InputStream;

/**
 * Writes a downloaded stream to its local file; true when the whole stream was stored.
 */
public interface IFileWriter {
    boolean write(InputStream input, File fileDest);
}
