/*
 * Concrete ResponsePost with no additions, built through the static create factory. Both it and
 * the protected constructor pass on the encoding and JSON exceptions that the base constructor may
 * raise.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponsePost;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BasicPostResponse extends ResponsePost {

    protected BasicPostResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
    }

    public static BasicPostResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new BasicPostResponse(code, headers, body);
    }
}
