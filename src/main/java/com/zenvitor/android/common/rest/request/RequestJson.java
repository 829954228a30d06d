/*
 * Reads a success body fully into bytes for the byte-array parseResponse, and returns execute's
 * result typed as T.
 */
package com.zenvitor.android.common.rest.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

/**
 * A request whose answer is read whole and handed over as bytes.
 */
public abstract class RequestJson<T> extends AbstractRequest {

    protected abstract Object parseResponse(int statusCode, Map<String, java.util.List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException;

    @Override
    protected Object parseResponse(int statusCode, Map headers, InputStream stream) throws IOException, JSONException {
        return parseResponse(statusCode, headers, readBytes(stream));
    }

    @SuppressWarnings("unchecked")
    @Override
    public T execute() throws IOException {
        // The cast is unchecked under erasure, so every parseResponse of a subclass, the error one
        // included, must return a T or null.
        return (T) super.execute();
    }
}
