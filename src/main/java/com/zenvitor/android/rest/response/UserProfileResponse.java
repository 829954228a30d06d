/*
 * Takes the body's JSON object at construction and returns its "userProfile" object, or null when
 * that key is missing or is not an object.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileResponse extends ResponseJson {

    private final JSONObject json;

    public UserProfileResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
        json = getJsonObject();
    }

    public JSONObject getUserProfile() {
        return this.json.optJSONObject("userProfile");
    }
}
