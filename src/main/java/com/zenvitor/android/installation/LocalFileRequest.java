/*
 * Serves an IFileRequestArgs from the cache directory instead of the network. The args folder is
 * URL-decoded as UTF-8, and its last path segment names the cached file. Callers should check
 * fileExists before read, because read opens m_file directly.
 */
package com.zenvitor.android.installation;

import com.zenvitor.android.common.installation.IFileRequest;
import com.zenvitor.android.common.installation.IFileRequestArgs;
import com.zenvitor.android.common.rest.response.IStreamReader;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.StoragePaths;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LocalFileRequest implements IFileRequest {

    public LocalFileRequest(IFileRequestArgs args) {
        m_args = args;
        String name = readFileName(args);
        if (name != null) {
            m_file = new File(StoragePaths.getCachePath(), name);
        }
    }

    /**
     * Example: a%2Fb%20c.zip decodes to a/b c.zip and gives b c.zip. It returns null only when
     * decoding throws, which leaves m_file null.
     */
    private static String readFileName(IFileRequestArgs args) {
        String name = null;
        try {
            name = org.apache.commons.io.FilenameUtils.getName(URLDecoder.decode(args.getFolder(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            AppLogger.logUntaggedError(e);
        }
        return name;
    }

    private final IFileRequestArgs m_args;
    private File m_file;

    public boolean fileExists() {
        return m_file != null && m_file.exists();
    }

    @Override
    public void read(IStreamReader streamReader) throws IOException {
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(m_file));
            // A positive value is a byte offset to resume from, the same value the remote request
            // puts in its Range header; the reader is still given the whole file length.
            int start = m_args.getRequestType();
            if (start > 0) {
                stream.skip(start);
            }
            streamReader.readStream(stream, (int) m_file.length());
        } finally {
            // The stream is closed whatever happens, and errors while closing are ignored so they
            // cannot replace an earlier exception.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    //silenced
                }
            }
        }
    }
}
