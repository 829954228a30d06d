package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.request.AbstractRequest;
import com.zenvitor.android.controller.AccessSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A request of the app's servers, made for one access source (account, device or session) that
 * supplies urls and credentials. A success is turned into T by createResponse, an error status or
 * a failed connection by createWithError.
 */
public abstract class BaseRequest<T, V extends AccessSource> extends AbstractRequest {
    private final V context;

    public BaseRequest(V context) {
        this.context = context;
    }

    public V getHPContext() {
        return context;
    }

    protected abstract Object createResponse(int responseCode, Map<String, List<String>> headers, InputStream body) throws IOException, JSONException;

    /**
     * Gives null unless a subclass builds an error response.
     */
    protected Object createWithError(int errorCode, String description) {
        return null;
    }

    /**
     * Form or query parameters; null sends none.
     */
    protected List<NameValuePair> getParameters() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object parseResponse(int statusCode, Map headers, InputStream stream) throws IOException, JSONException {
        return createResponse(statusCode, headers, stream);
    }

    @Override
    protected Object parseResponse(int statusCode, String responseMessage) {
        return createWithError(statusCode, responseMessage);
    }

    @Override
    protected List<NameValuePair> getParams() {
        return getParameters();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T execute() throws IOException {
        return (T) super.execute();
    }

    protected static void addParameter(List<NameValuePair> list, String name, String value) {
        list.add(new BasicNameValuePair(name, value));
    }
}
