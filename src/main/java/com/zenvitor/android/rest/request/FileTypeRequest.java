/*
 * Request to a caller-supplied URL that sends one fileType parameter, "small" or "big", and parses
 * the reply into an ObjectResponse. The URL and size are fixed at construction and read back each
 * time getUrl and getParameters run.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.ObjectResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FileTypeRequest extends AuthorizedRequest {

    public enum FileSize { SMALL, BIG, }

    private String url;
    private FileSize fileSize;

    /**
     * Passes a null context and leaves url and fileSize unset, so getUrl returns null and the
     * parameter falls back to "big".
     */
    protected FileTypeRequest() {
        super(null);
    }

    public FileTypeRequest(ProfileSource context, String url, FileSize fileSize) {
        super(context);
        this.url = url;
        this.fileSize = fileSize;
    }

    @Override
    protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, headers, body);
    }

    @Override
    public String getUrl() {
        return url;
    }

    protected ObjectResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return ObjectResponse.create(responseCode, headers, body);
    }

    @Override
    protected List<NameValuePair> getParameters() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Only SMALL maps to "small"; BIG and a null fileSize both map to "big".
        parameters.add(new BasicNameValuePair("fileType", fileSize == FileSize.SMALL ? "small" : "big"));
        return parameters;
    }
}
