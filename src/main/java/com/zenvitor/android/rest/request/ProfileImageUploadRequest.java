/*
 * Uploads one image file as a multipart/form-data POST to the upload URL in the server config's
 * chat routes, with method=uploadUserData in the query string. writeBody builds the whole body in
 * memory via buildMultipartBody: first a file part named uploaded_file, then one form field per
 * extra parameter, then the closing boundary. The boundary is fixed per instance and used in both
 * the headers and every body delimiter. The reply stream is read in full and parsed into a
 * DataUrlResponse, and the progress listener gets a single (-1, -1) call when the write step ends.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.response.DataUrlResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;

public class ProfileImageUploadRequest extends BaseRequest {
    private final String contextKey;
    private final File file;
    private final IProgressListener progressListener;
    /**
     * Built once per instance from the current time, with five asterisks on each side; for a time
     * value of 123 it reads *****123*****. Body parts are delimited by "--" followed by this
     * string.
     */
    private final String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";

    public ProfileImageUploadRequest(ProfileSource profileSource, File file, IProgressListener progressListener) {
        super(profileSource);
        this.file = file;
        // The context key is captured at construction and later sent as the "ct" form field in the
        // body.
        contextKey = ((ProfileSource) getHPContext()).getContextKey();
        this.progressListener = progressListener;
    }

    @Override
    public List<NameValuePair> getParameters() {
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("method", "uploadUserData"));

        return parameters;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        // Starts from an empty list instead of the inherited headers, so only these three headers
        // come from here.
        List<NameValuePair> headers = new ArrayList<>();
        addParameter(headers, "Connection", "Keep-Alive");
        addParameter(headers, "User-Agent", "Android Multipart HTTP Client 1.0");
        addParameter(headers, "Content-Type", String.format("multipart/form-data; boundary=%s", boundary));

        return headers;
    }

    public List<NameValuePair> buildExtraParams() {
        List<NameValuePair> params = new ArrayList<>();
        addParameter(params, "ct", contextKey);
        // Extra fields are written after the file part, each as its own form-data section named
        // after the pair's name.
        addBundleIDAlternative(params);

        return params;
    }

    @Override
    public EHttpMethod getMethod() {
        return EHttpMethod.POST;
    }

    @Override
    public String getUrl() {
        return ((ProfileSource) getHPContext()).getServerConfig().getChatRoutes().getUploadUrl();
    }

    @Override
    protected Object createResponse(int statusCode, Map responseHeaders, InputStream dataStream) throws IOException, JSONException {
        return readResponse(statusCode, responseHeaders, dataStream);
    }

    protected DataUrlResponse readResponse(int statusCode, Map<String, List<String>> responseHeaders, InputStream dataStream) throws IOException, JSONException {
        byte[] data = readToArray(dataStream); //метод может бросить исключение
        return DataUrlResponse.create(statusCode, responseHeaders, data);
    }

    private ByteArrayOutputStream buildMultipartBody() {
        // A null or missing file yields a null body, which makes writeBody skip sending anything.
        if (file == null || !file.exists())
            return null;

        FileInputStream fis = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            fis = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();

            StringBuilder header = new StringBuilder();
            header.append(String.format("%s%s%s", "--", boundary, "\r\n"));
            header.append(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"%s", "uploaded_file", file.getName(), "\r\n"));
            // The image subtype is the file's extension as written, so photo.png gives image/png,
            // and a file without an extension gives "image/".
            header.append(String.format("Content-Type: image/%s%s", FilenameUtils.getExtension(file.getName()), "\r\n"));
            header.append(String.format("Content-Transfer-Encoding: binary%s%s", "\r\n", "\r\n"));

            byteArrayOutputStream.write(StringUtils.getBytesUtf8(header.toString()));

            // Reads at most 1 << 20 bytes (1,048,576) per pass, sized from what the stream reports
            // as available. A 2,500,000-byte file gets a 1,048,576-byte buffer and is copied in
            // three passes. The loop ends when read returns 0 or -1.
            int fileSize = Math.min(fis.available(), 1 << 20);
            byte[] buffer = new byte[fileSize];

            int bytesRead = fis.read(buffer, 0, fileSize);
            while (bytesRead > 0) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);

                fileSize = Math.min(fis.available(), 1 << 20);
                bytesRead = fis.read(buffer, 0, fileSize);
            }

            byteArrayOutputStream.write(StringUtils.getBytesUtf8("\r\n"));

            StringBuilder postParams = new StringBuilder();
            List<NameValuePair> extraPatams = buildExtraParams();
            if (extraPatams != null && extraPatams.size() > 0) {
                for (NameValuePair nvp : extraPatams) {
                    postParams.append(String.format("%s%s%s", "--", boundary, "\r\n"));
                    postParams.append(String.format("Content-Disposition: form-data; name=\"%s\"%s%s", nvp.getName(), "\r\n", "\r\n"));
                    postParams.append(nvp.getValue());
                    postParams.append("\r\n");
                }
            }
            postParams.append(String.format("%s%s%s", "--", boundary, "--\r\n"));
            byteArrayOutputStream.write(StringUtils.getBytesUtf8(postParams.toString()));

        } catch (Exception ex) {
            // Failures are logged, not thrown. No partial body is returned; null is returned instead.
            AppLogger.logUntaggedError(ex);
            byteArrayOutputStream = null;
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (Exception ignored) {
            }
        }

        return byteArrayOutputStream;
    }

    @Override
    protected void writeBody(HttpURLConnection connection)  {
    	ByteArrayOutputStream byteArrayOutputStream = buildMultipartBody();
        
    	DataOutputStream dos = null;
    	if (byteArrayOutputStream != null ) {
    		// Content-Length is set from the fully buffered body, so the size is known before any
    		// byte is written.
    		connection.addRequestProperty("Content-Length", String.valueOf(byteArrayOutputStream.size()));
    		try {
    			dos = new DataOutputStream(connection.getOutputStream());
    			byteArrayOutputStream.writeTo(dos);
    		} catch (Exception ex) {
    			AppLogger.logUntaggedError(ex);
    		} finally{
    			try {
    				dos.flush();
    				dos.close();
    			} catch (Exception ignored) { }
    		}
    	}
        
        // Runs whether the body was written, failed, or was null, so the listener hears once per
        // writeBody call, with -1 for both position and total.
        notifyProgress(-1, -1);
    }
    
    private void notifyProgress(int currentPos, int total) {
    	if (progressListener != null)
    		progressListener.onProgress(currentPos, total);
    }

    @Override
    protected String getContentType() {
        // Uses the same boundary field as the Content-Type header built in getHeaders, here in
        // quotes.
        return String.format("multipart/form-data; boundary=\"%s\"", boundary);
    }
}
