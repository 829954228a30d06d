/*
 * Copies an input stream into a file through a sibling .tmp file, and returns true only once the
 * rename to the destination succeeds. write delegates to the static writeToFile, which first
 * creates missing parent directories. On a copy error or a failed rename, it deletes the temp file
 * and returns false.
 */
package com.zenvitor.android.common.servers.central.remote_files;

import com.zenvitor.android.common.log.LogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a stream to a temporary file beside the destination and renames it when complete, so a
 * broken download never leaves a partial file under the destination name.
 */
public class FileWriter implements IFileWriter {

    public FileWriter() {
    }

    @Override
    public boolean write(InputStream input, File fileDest) {
        return writeToFile(input, fileDest);
    }

    public static boolean writeToFile(InputStream input, File fileDest) {
        // A null input or destination returns false before anything is created on disk.
        if (input == null || fileDest == null)
            return false;
        File dir = fileDest.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        File temp = new File(fileDest.getPath() + ".tmp");
        OutputStream output = null;
        try {
            output = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);
            output.close();
            // Cleared after closing so that the finally block does not close the stream a second
            // time.
            output = null;
            if (fileDest.exists())
                fileDest.delete();
            if (temp.renameTo(fileDest))
                return true;
        } catch (IOException e) {
            LogWriter.logException(e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
        temp.delete();
        return false;
    }
}
