/*
 * Base for POST requests whose body is one JSON object: subclasses fill it through the put
 * helpers, and writeBody serialises it as UTF-8 over a fixed-length stream. Method is fixed to
 * POST, getParameters returns null, and responses still arrive as a buffered byte array through
 * GetRequest.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.AccessSource;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public abstract class JsonPostRequest<T, V extends AccessSource> extends GetRequest<T, V> {

    /**
     * The two-argument constructor stores the caller's JSONObject itself, so later puts change
     * that same object.
     */
    private final JSONObject body;

    protected JsonPostRequest(V v) {
        this(v, new JSONObject());
    }

    protected JsonPostRequest(V v, JSONObject jsObject) {
        super(v);
        this.body = jsObject;
    }

    @Override
    protected String getContentType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public final EHttpMethod getMethod() {
        return EHttpMethod.POST;
    }

    @Override
    protected List<NameValuePair> getParameters() {
        return null;
    }

    public byte[] getBodyBytes() throws UnsupportedEncodingException {
        String txtBody = body.toString();
        return txtBody.getBytes("utf-8");
    }

    /**
     * Exceptions from put are dropped, so the body stays unchanged and the caller gets no signal.
     * With a null value, org.json removes the key.
     */
    protected void putObject(String key, Object value) {
        try {
            body.put(key, value);
        } catch (Exception ex) {
        }
    }

    protected void putInt(String key, int value) {
        try {
            body.put(key, value);
        } catch (Exception ex) {
        }
    }

    protected void putLong(String key, long value) {
        try {
            body.put(key, value);
        } catch (Exception ex) {
        }
    }

    /**
     * Uses optString, so a missing key yields optString's default instead of an exception.
     */
    protected String getString(String key) {
        return body.optString(key);
    }

    @Override
    protected void writeBody(final HttpURLConnection connection) throws IOException {
        byte[] bytes = getBodyBytes();
        if (bytes == null)
            return;
        // Declaring the exact byte length before getOutputStream sends a Content-Length and lets
        // the connection stream without buffering the whole body.
        connection.setFixedLengthStreamingMode(bytes.length);
        BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
        try {
            out.write(bytes);
            out.flush();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }
}
