/*
 * Sends a GET to a ping endpoint described by an IPingEndpoint, which supplies the URL, params,
 * timeout and whether a body is expected. The result comes back through one of two parseResponse
 * overloads. A status with an error message becomes a ResponsePing holding that text. A status
 * with headers and a stream becomes a ResponsePing built from the read body. Each request also
 * sends an AdvancedConnection header.
 */
package com.zenvitor.android.common.rest.request;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.response.ResponsePing;
import com.zenvitor.android.common.tasks.ping.IPingEndpoint;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RequestPing extends AbstractRequest {

    private final IPingEndpoint endpoint;
    private final boolean advancedConnection;

    @Override
    protected Object parseResponse(int statusCode, String responseMessage) {
        return buildResponse(statusCode, responseMessage);
    }

    @Override
    protected Object parseResponse(int statusCode, Map headers, InputStream stream) throws IOException, JSONException {
        return buildResponse(statusCode, headers, stream);
    }

    public RequestPing(IPingEndpoint endpoint, boolean isAdvancedConnection){
        this.endpoint = endpoint;
        this.advancedConnection = isAdvancedConnection;
    }

    @Override
    public EHttpMethod getMethod() {
        return EHttpMethod.GET;
    }

    @Override
    public String getUrl() {
        return endpoint.getUrl();
    }

    @Override
    protected List<NameValuePair> getParams() {
        return endpoint.getParams();
    }

    protected ResponsePing buildResponse(int statusCode, Map<String, List<String>> headers, InputStream stream) throws IOException, JSONException {
        byte[] body = readBytes(stream);
        // The body is always read, but only passed on when the endpoint expects one
        return new ResponsePing(statusCode, headers, !endpoint.isBodyExpected() ? null : body);
    }

    protected ResponsePing buildResponse(int statusCode, String errorBody) {
        return new ResponsePing(statusCode, errorBody);
    }

    @Override
    protected String getBodyText() {
        return "";
    }

    @Override
    protected void prepareConnection(HttpURLConnection connection) throws IOException {

    }

    @Override
    public List<NameValuePair> getHeaders() {
        List<NameValuePair> headers = super.getHeaders();
        // Sent as a digit: true gives "1" and false gives "0". Relies on super.getHeaders
        // returning a list that can be added to.
        headers.add(new BasicNameValuePair("AdvancedConnection", String.valueOf(advancedConnection ? 1 : 0)));
        return headers;
    }

    @Override
    protected int getConnectTimeout() {
        // The same endpoint timeout bounds both connecting and reading, so a value of 5000 allows
        // up to 5000 for each phase separately.
        return endpoint.getTimeout();
    }

    @Override
    protected int getReadTimeout() {
        return endpoint.getTimeout();
    }
}
