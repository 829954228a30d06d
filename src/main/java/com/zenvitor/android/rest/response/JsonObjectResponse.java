/*
 * Keeps a reply body as one JSON object. Only create parses it, so an instance made through the
 * protected constructor directly, for example from a subclass, keeps body null.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectResponse extends ResponseJson {

    private JSONObject body;

    protected JsonObjectResponse(int responseCode, Map<String, List<String>> headers, byte[] body) {
        super(responseCode, headers, body);
    }

    public static JsonObjectResponse create(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        JsonObjectResponse response = new JsonObjectResponse(responseCode, headers, body);
        // Parse errors propagate out of create, so no half-filled response is returned.
        response.body = parseJson(body);
        return response;
    }

}
