/*
 * GET of a caller-given URL that appends the current phrasebook revision as "rev" and parses the
 * JSON reply into a PhrasebookHeaderResponse. The limit given to the constructor drives caching: a
 * positive value turns caching on and is reported as the max age.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.request.RequestJson;
import com.zenvitor.android.rest.response.PhrasebookHeaderResponse;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RevisionItemRequest extends RequestJson<PhrasebookHeaderResponse> {
    private final String url;
    private int limit;

    protected Object createJsonResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, responseHeaders, data);
    }

    public RevisionItemRequest(String url, int limit) {
        this.url = url;
        this.limit = limit;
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
        List<NameValuePair> params = new ArrayList<>();
        // The revision is read from the app config on every getParams call rather than stored at
        // construction, so a changed revision shows up in the next request built from this object.
        params.add(new BasicNameValuePair("rev", String.valueOf(AppConfig.instance.getCdnRevPhr())));
        return params;
    }

    @Override
    protected boolean isCacheable() {
        // A limit of zero or less means no limit. Any positive value, for example 500, is passed
        // on through getMaxAge.
        return limit > 0;
    }

    @Override
    protected int getMaxAge() {
        // Returns the raw limit even when it is zero or negative, in which case isCacheable
        // already reports false.
        return limit;
    }

    protected PhrasebookHeaderResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return PhrasebookHeaderResponse.create(statusCode, responseHeaders, data);
    }
}
