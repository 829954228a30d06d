/*
 * Runs one exchange through execute. Params go into the url for GET or for a JSON or empty content
 * type. The connection gets its timeouts, caching and headers, and prepareConnection may adjust
 * it. A POST then gets its content type, and getBodyBytes is written. A 2xx status hands the
 * stream to the abstract parseResponse; any other status, or an IOException or JSONException, goes
 * to the two-argument one, and execute returns whichever result. The answer's headers stay in a
 * field for subclasses, and perform and send only call execute.
 */
package com.zenvitor.android.common.rest.request;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * One HTTP exchange over HttpURLConnection. Subclasses give the method, url, params, headers and
 * body, and turn the answer into a response object: parseResponse(code, headers, stream) for a
 * success, parseResponse(code, message) for an error status or a failed connection.
 */
public abstract class AbstractRequest {

    /**
     * Headers of the latest answer, stored once a status is read; null before then, and a failure
     * before the status leaves the previous answer's headers.
     */
    private Map<String, List<String>> responseHeaders;

    public abstract EHttpMethod getMethod();

    public abstract String getUrl();

    protected abstract List<NameValuePair> getParams();

    protected abstract Object parseResponse(int statusCode, Map<String, List<String>> headers, InputStream stream) throws IOException, JSONException;

    /**
     * By default error statuses and failures make execute return null; subclasses override this to
     * build an error response.
     */
    protected Object parseResponse(int statusCode, String responseMessage) {
        return null;
    }

    public List<NameValuePair> getHeaders() {
        return new ArrayList<>();
    }

    protected String getBodyText() {
        return "";
    }

    public byte[] getBodyBytes() throws UnsupportedEncodingException {
        String text = getBodyText();
        // A POST without body text sends its params form-encoded, e.g. a=1 and a valueless b give
        // "a=1&b"; non-empty body text wins.
        if ((text == null || text.length() == 0) && getMethod() == EHttpMethod.POST && getParams() != null)
            text = encodeParams(getParams());
        return text == null ? new byte[0] : text.getBytes("utf-8");
    }

    protected String getContentType() {
        // A non-null params list, even an empty one, makes a POST form-encoded; GET, and POST
        // without params, are labelled JSON.
        return getParams() != null && getMethod() == EHttpMethod.POST
                ? "application/x-www-form-urlencoded; charset=utf-8"
                : "application/json; charset=utf-8";
    }

    protected void prepareConnection(HttpURLConnection connection) throws IOException {
    }

    protected void writeBody(HttpURLConnection connection) throws IOException {
        byte[] bytes = getBodyBytes();
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(bytes);
            out.flush();
        } finally {
            out.close();
        }
    }

    protected int getConnectTimeout() {
        return 15000;
    }

    protected int getReadTimeout() {
        return 30000;
    }

    protected boolean isCacheable() {
        return false;
    }

    protected int getMaxAge() {
        // In milliseconds, as execute divides by 1000 for the header: 90000 gives max-age=90, and
        // anything under 1000 gives max-age=0.
        return 0;
    }

    protected boolean isDownload() {
        return false;
    }

    /**
     * Called with the failure of a request before the error response is built. Only logs; an
     * override may throw to abort execute.
     */
    protected void onError(Exception e) throws IOException {
        LogWriter.logException(e);
    }

    protected Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Runs the request. An error status gives parseResponse(code, error text); a failure to
     * connect or read gives parseResponse(-1, message) after onError.
     */
    public Object execute() throws IOException {
        HttpURLConnection connection = null;
        try {
            String url = getUrl();
            List<NameValuePair> params = getParams();
            // a JSON body, or a raw one of no content type, is the request's own: its params then go in the query, as for GET
            String type = String.valueOf(getContentType());
            if ((getMethod() == EHttpMethod.GET || type.isEmpty() || type.startsWith("application/json")) && params != null && !params.isEmpty())
                url += (url.contains("?") ? "&" : "?") + encodeParams(params);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(getMethod().name());
            connection.setConnectTimeout(getConnectTimeout());
            connection.setReadTimeout(getReadTimeout());
            connection.setUseCaches(isCacheable());
            if (isCacheable())
                connection.addRequestProperty("Cache-Control", "max-age=" + getMaxAge() / 1000);
            List<NameValuePair> headers = getHeaders();
            if (headers != null) {
                for (NameValuePair header : headers)
                    connection.addRequestProperty(header.getName(), header.getValue());
            }
            // Runs after the headers are added and before the body is written, so an override can
            // still change headers or connection settings.
            prepareConnection(connection);
            if (getMethod() == EHttpMethod.POST) {
                // a Content-Type the request's headers already give (a multipart boundary) stays
                String contentType = getContentType();
                if (contentType != null && contentType.length() > 0 && connection.getRequestProperty("Content-Type") == null)
                    connection.setRequestProperty("Content-Type", contentType);
                connection.setDoOutput(true);
                writeBody(connection);
            }

            // Sends the request and waits for the status; a failure to connect or a timeout
            // surfaces here or in writeBody as an IOException.
            int code = connection.getResponseCode();
            responseHeaders = connection.getHeaderFields();
            if (code >= 200 && code < 300) {
                InputStream stream = connection.getInputStream();
                try {
                    // The stream is closed as soon as parseResponse returns, so it must read all
                    // it needs before then.
                    return parseResponse(code, responseHeaders, stream);
                } finally {
                    stream.close();
                }
            }
            InputStream error = connection.getErrorStream();
            // The error stream is null when the answer has no body; the status line's reason text
            // is used then.
            String message = error != null ? readString(error) : connection.getResponseMessage();
            return parseResponse(code, message);
        } catch (IOException | JSONException e) {
            onError(e);
            return parseResponse(-1, e.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    public Object perform() throws IOException {
        return execute();
    }

    public Object send() throws IOException {
        return execute();
    }

    /**
     * URL-encodes names and values as UTF-8, so spaces become '+'; a null value leaves the bare
     * name, and an empty list gives "".
     */
    protected static String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (NameValuePair param : params) {
            if (builder.length() > 0)
                builder.append('&');
            builder.append(URLEncoder.encode(param.getName(), "utf-8"));
            if (param.getValue() != null)
                builder.append('=').append(URLEncoder.encode(param.getValue(), "utf-8"));
        }
        return builder.toString();
    }

    protected static byte[] readBytes(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (stream != null) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies 8 KB at a time until end of stream; a null stream gives an empty array, and
            // the stream is left open.
            while ((read = stream.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    protected static byte[] readToArray(InputStream stream) throws IOException {
        return readBytes(stream);
    }

    protected static String readString(InputStream stream) throws IOException {
        return new String(readBytes(stream), "utf-8");
    }
}
