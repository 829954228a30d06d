/*
 * Uploads a list of files as one multipart/form-data POST to a caller-given URL and signals
 * completion to an optional progress listener. Setters add headers such as Authorization, UserID
 * and ApiType to a list that getHeaders returns as is, after the boundary-bearing Content-Type
 * header added in the constructor. writeBody builds a FileEntry per file with its part header and
 * length, sums these with the closing boundary to fix the stream length, then writeParts copies
 * each file between its header and a CRLF. The response is read fully and parsed into a
 * DataUrlResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.response.DataUrlResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

public class MultipartFileRequest extends BaseRequest {

    /**
     * Returned directly by getHeaders; setters that go through addHeader append, so calling one
     * twice sends that header twice.
     */
    private List<NameValuePair> headers = new ArrayList<NameValuePair>();
    /**
     * Nothing in this class adds to it, so getParameters returns an empty list unless a caller
     * fills the returned list.
     */
    private List<NameValuePair> parameters = new ArrayList<NameValuePair>();
    /**
     * The same fixed boundary appears in the Content-Type header, every part header and the
     * closing line, so all three and the computed length depend on it.
     */
    private final String boundary;
    private final List<File> files;
    private final IProgressListener progressListener;
    /**
     * Written into every part's filetype attribute when writeBody builds the headers, so
     * setFileType has to be called before the request is sent.
     */
    private int fileType;
    private String container;
    private String url;

    public MultipartFileRequest(ProfileContext profileContext, String url, List<File> pictureFiles, String container, IProgressListener progressListener) {
        super(profileContext.getLanguageTools());

        this.url = url;
        boundary = "unique-consistent-string";
        files = pictureFiles;
        this.progressListener = progressListener;
        this.container = container;

        // The quoted boundary travels in this header; getContentType returns only the bare type.
        addParameter(headers, "Content-Type", String.format(
                "multipart/form-data; boundary=\"%s\"", boundary));
    }

    public MultipartFileRequest setApiType(int aksets) {
        return addIntHeader("ApiType", aksets);
    }

    public MultipartFileRequest setAuthorization(String authorization) {
        return addHeader("Authorization", authorization);
    }

    public MultipartFileRequest setSessionToken(String authorization) {
        return addHeader("SessionToken", authorization);
    }

    public MultipartFileRequest setFileType(int fileType)
    {
        this.fileType = fileType;
        return this;
    }

    public MultipartFileRequest setUserId(String userId) {
        return addHeader("UserID", userId);
    }

    public MultipartFileRequest setEndpointId(int endpointId) {
        return addHeader("EndpointID", String.valueOf(endpointId));
    }

    public MultipartFileRequest setBundleId(String bundleId) {
        return addHeader("BundleID", bundleId);
    }

    @Override
    protected String getContentType() {
        return "multipart/form-data";
    }

    private MultipartFileRequest addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
        return this;
    }

    private MultipartFileRequest addIntHeader(String name, int value) {
        addParameter(headers, name, value);
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public List<NameValuePair> getParameters() {
        return parameters;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    public EHttpMethod getMethod() {
        return EHttpMethod.POST;
    }

    @Override
    protected Object createResponse(int responseCode, Map map, InputStream inputStream) throws IOException, JSONException {
        return readResponse(responseCode, map, inputStream);
    }

    protected DataUrlResponse readResponse(int responseCode, Map<String, List<String>> headers, InputStream body) throws IOException, JSONException {
        byte[] content = readToArray(body);
        return DataUrlResponse.create(responseCode, headers, content);
    }

    @Override
    protected void writeBody(final HttpURLConnection connection) {
        OutputStream out = null;
        try {
            int contentLength;

            final List<FileEntry> fileEntries = new ArrayList<FileEntry>(files.size());
            final byte[] closingBoundary = closingBoundary();

            // Example: files of 1000 and 2000 bytes with 150-byte headers give
            // (1000+150+2)+(2000+150+2) = 3304, plus the 30-byte closing boundary, so 3334. The
            // int cast wraps for totals above Integer.MAX_VALUE, and the length must match what
            // writeParts writes, so files must not change size in between.
            contentLength = (int) (prepareFiles(fileEntries) + closingBoundary.length);
            connection.setFixedLengthStreamingMode(contentLength);
            out = new BufferedOutputStream(connection.getOutputStream());
            writeParts(out, fileEntries, closingBoundary);

        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        // The one progress report this class makes, sent as -1, -1 once the body is written or has
        // failed.
        reportProgress(-1, -1);
    }

    private void reportProgress(final int bytesRead, final int bytesTotal) {
        if (this.progressListener != null)
            this.progressListener.onProgress(bytesRead, bytesTotal);
    }

    private void writeParts(final OutputStream out, final Collection<FileEntry> entries, final byte[] closingBoundary) {
        // With an empty list no parts are written, only the closing boundary.
        if (files != null && files.size() > 0) {
            for (final FileEntry entry : entries) {
                InputStream is = null;
                try {
                    out.write(entry.header);

                    is = entry.open();
                    // Each read asks for at most the bytes available() reports, capped at 1 MiB,
                    // and the copy stops at the first read returning 0 or -1.
                    int minBufSize = Math.min(is.available(), 1024 * 1024);
                    byte[] buf = new byte[minBufSize];
                    int bytesRead = is.read(buf, 0, minBufSize);

                    while (bytesRead > 0) {
                        out.write(buf, 0, bytesRead);
                        minBufSize = Math.min(is.available(), 1024 * 1024);
                        bytesRead = is.read(buf, 0, minBufSize);
                    }
                    // Ends the part's content; these two bytes are counted in FileEntry.length.
                    out.write(FileEntry.CRLF);

                } catch (Exception ex) {
                    AppLogger.logUntaggedError(ex);
                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        try {
            out.write(closingBoundary);
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
    }

    /**
     * Fills outFileEntries in the order of files and returns the summed part lengths; writeParts
     * writes the entries in this same order.
     */
    private long prepareFiles(final List<FileEntry> outFileEntries) {
        long result = 0;
        FileEntry fileEntry;
        for (final File file : files) {
            fileEntry = new FileEntry(file, fileHeader(file));
            result += fileEntry.length;
            outFileEntries.add(fileEntry);
        }
        return result;
    }

    /**
     * Builds the closing multipart boundary.
     */
    private byte[] closingBoundary() {
        return StringUtils.getBytesUtf8(String.format("%s%s%s%s", "--", boundary, "--", "\r\n"));
    }

    /**
     * Part header: a boundary line, a Content-Disposition line with field uploaded_file, the file
     * name, container and numeric fileType, then Content-Type image/ plus the extension and a
     * blank line; photo.png gives image/png.
     */
    private byte[] fileHeader(File file) {
        return StringUtils.getBytesUtf8(String.format(Locale.US, "%s%s%s", "--", boundary, "\r\n")
                + String.format(Locale.US,
                "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"; container=\"%s\"; filetype=\"%d\"%s",
                "uploaded_file", file.getName(), container, fileType, "\r\n")
                + String.format(Locale.US,
                "Content-Type: image/%s%s%s", FilenameUtils.getExtension(file.getName()), "\r\n", "\r\n"));
    }

    /**
     * Pairs a file with its prebuilt part header and the byte count that part adds to the body.
     */
    private static class FileEntry {
        public final static byte[] CRLF = StringUtils.getBytesUtf8("\r\n");
        final File file;
        final byte[] header;
        final long length;

        FileEntry(final File f, final byte[] h) {
            file = f;
            header = h;
            // Uses file.length() at construction: the file bytes, the header and the 2-byte CRLF.
            length = file.length() + header.length
                    + CRLF.length;
        }

        /**
         * Each call opens a new buffered stream, which writeParts closes after copying.
         */
        InputStream open() throws FileNotFoundException {
            return new BufferedInputStream(new FileInputStream(this.file));
        }
    }
}
