/*
 * Performs a GET download of a URL and passes the body stream to a caller-supplied reader instead
 * of keeping it in memory. The base request machinery calls getHeaders, parseResponse and the
 * cache hooks. parseResponse gives the reader the open stream and the Content-Length value, then
 * returns a Response whose body is null. Headers added through addHeader before the request runs
 * are sent after the base headers and a Connection: close header.
 */
package com.zenvitor.android.common.rest.request;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.IStreamReader;
import com.zenvitor.android.common.rest.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RequestDownloadFile extends AbstractRequest {

    private final IStreamReader streamReader;
    private final String url;
    private final int maxAge;
    /**
     * Created on the first addHeader call; null means no extra headers.
     */
    private List<NameValuePair> extraHeaders;

    public RequestDownloadFile(String url, IStreamReader streamReader, int maxAge) {
        this.streamReader = streamReader;
        this.url = url;
        this.maxAge = maxAge;
    }

    @Override
    public EHttpMethod getMethod() {
        return EHttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected List<NameValuePair> getParams() {
        return null;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        // Relies on super.getHeaders returning a list that can be added to. Extra headers come
        // after Connection: close, in the order they were added, and duplicates are kept.
        List<NameValuePair> headers = super.getHeaders();
        headers.add(new BasicNameValuePair("Connection", "close"));
        if (extraHeaders != null) {
            headers.addAll(extraHeaders);
        }
        return headers;
    }

    @Override
    protected Object parseResponse(int statusCode, Map headers, InputStream stream) throws IOException, JSONException {
        return buildResponse(statusCode, headers, stream);
    }

    protected Response buildResponse(int statusCode, Map<String, List<String>> headers, InputStream stream) throws IOException, JSONException {
        // The stream is handed to the reader; the response itself carries no body
        streamReader.readStream(stream, getContentLength(headers));
        return new Response(statusCode, (byte[]) null);
    }

    /**
     * Returns the first Content-Length value as an int, or -1 when the header is absent, has no
     * values or does not parse. For example "1024" gives 1024, while "abc" is logged and gives -1.
     */
    private static int getContentLength(Map<String, List<String>> headers) {
        List<String> list = headers.get("Content-Length");
        if (list != null && list.size() > 0) {
            try {
                return Integer.parseInt(list.get(0));
            } catch (Exception e) {
                LogWriter.logException(e);
            }
        }
        return -1;
    }

    @Override
    protected String getBodyText() {
        return "";
    }

    @Override
    protected void prepareConnection(HttpURLConnection connection) throws IOException {

    }

    @Override
    protected boolean isCacheable() {
        // A maxAge of 0 or below, such as -1, turns caching off, and the same value is reported by
        // getMaxAge.
        return maxAge > 0;
    }

    @Override
    protected int getMaxAge() {
        return maxAge;
    }

    @Override
    protected boolean isDownload() {
        return true;
    }

    public void addHeader(String key, String value) {
        if (extraHeaders == null)
            extraHeaders = new ArrayList<>();

        extraHeaders.add(new BasicNameValuePair(key, value));
    }
}
