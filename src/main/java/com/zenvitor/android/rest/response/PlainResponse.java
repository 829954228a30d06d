/*
 * JsonBodyResponse over a byte or string body, adding nothing of its own.
 */
package com.zenvitor.android.rest.response;

public class PlainResponse extends JsonBodyResponse {
    public PlainResponse(int code, byte[] body) {
        super(code, body);
    }

    public PlainResponse(int code, String body) {
        super(code, body);
    }
}
