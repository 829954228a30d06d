/*
 * Success is judged from the status alone, while withError also counts any error text; the body is
 * decoded as UTF-8.
 */
package com.zenvitor.android.common.rest.response;

import java.nio.charset.Charset;

/**
 * Status code with either the body bytes of an answer or the text of an error.
 */
public class Response {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final int status;
    /**
     * Not final so clearBody can drop it; after that bodyAsString falls back to the error text,
     * which is null for a body response.
     */
    private byte[] body;
    private String errorBody;

    public Response(int statusCode, byte[] body) {
        this.status = statusCode;
        this.body = body;
    }

    public Response(int statusCode, String errorBody) {
        this.status = statusCode;
        this.errorBody = errorBody;
    }

    public int getStatus() {
        return status;
    }

    public byte[] getBody() {
        return body;
    }

    public boolean hasBody() {
        // An empty array counts as no body.
        return body != null && body.length > 0;
    }

    protected void clearBody() {
        body = null;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public static boolean isSuccessful(int statusCode) {
        // Only 2xx: 204 is a success, while 304 and -1 are not.
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isSuccessful() {
        return isSuccessful(status);
    }

    public boolean withError() {
        return !isSuccessful() || errorBody != null;
    }

    /**
     * The body as UTF-8 text; without a body, the error text.
     */
    public String bodyAsString() {
        return body != null ? bodyAsString(body) : errorBody;
    }

    public static String bodyAsString(byte[] body) {
        return body == null ? null : new String(body, UTF8);
    }
}
