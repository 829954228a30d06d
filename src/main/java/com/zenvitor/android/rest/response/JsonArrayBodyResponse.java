/*
 * Parses a reply body into the JSON array items as soon as the response is built. Because this
 * happens in the constructor, any exception from parseJsonArray leaves no instance behind.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayBodyResponse extends ResponseJson {

    private JSONArray items;

    public JsonArrayBodyResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(statusCode, headers, body);
        this.items = parseJsonArray(body);
    }

}
