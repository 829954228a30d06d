/*
 * Holds a JSON reply through ResponseJson and adds no fields. create is the public entry point,
 * and the protected constructor remains available to subclasses.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BasicJsonResponse extends ResponseJson {

    protected BasicJsonResponse(int code, Map<String, List<String>> headers, byte[] body) {
        super(code, headers, body);
    }

    public static BasicJsonResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new BasicJsonResponse(code, headers, body);
    }
}
