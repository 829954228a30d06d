/*
 * Response for calls whose body carries nothing to read; it only passes the status, headers and
 * raw bytes on to ResponseJson.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.util.List;
import java.util.Map;

public class EmptyResponse extends ResponseJson {

    protected EmptyResponse(int responseCode, Map<String, List<String>> headers, byte[]  body) {
        super(responseCode, headers, body);
    }

    public static EmptyResponse create(int responseCode, Map<String, List<String>> headers, byte[]  body) {
        // This is the public way to build one, since the constructor is protected.
        return new EmptyResponse(responseCode,  headers, body);
    }
}
