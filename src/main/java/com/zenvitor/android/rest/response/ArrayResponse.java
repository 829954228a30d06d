/*
 * Wraps a JSON reply whose body is an array: the base class keeps the code, headers and body, and
 * the constructor parses the same bytes into a JSONArray.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayResponse extends ResponseJson {
    private JSONArray json;

    public ArrayResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        json = parseJsonArray(body);
    }
}
