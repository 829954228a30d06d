/*
 * Cacheable GET of a caller-given URL with no query parameters, whose JSON reply is parsed by
 * CategoryItemResponse.create. The headers are the inherited ones, unchanged.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.request.RequestJson;
import com.zenvitor.android.rest.response.CategoryItemResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RawJsonRequest extends RequestJson<CategoryItemResponse> {
    private final String url;

    /**
     * Forwards to parseResponse, which supplies the CategoryItemResponse type this request is
     * declared with.
     */
    protected Object createJsonResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, responseHeaders, data);
    }

    public RawJsonRequest(String url) {
        // The URL is fixed for the life of the request, and getUrl returns it as is.
        this.url = url;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        List<NameValuePair> headers = super.getHeaders();

        return headers;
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
        // No query parameters are supplied; the URL is used exactly as passed to the constructor.
        return null;
    }

    /**
     * Always reports a limit. getMaxAge is not overridden here, so the inherited value applies.
     */
    @Override
    protected boolean isCacheable() {
        return true;
    }

    protected CategoryItemResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return CategoryItemResponse.create(statusCode, responseHeaders, data);
    }
}
