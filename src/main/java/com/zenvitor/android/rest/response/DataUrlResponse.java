/*
 * Parses an object reply once in the constructor and exposes the whole object, its "data" member,
 * the "url" inside that member, and the numeric "err" field. data and url are filled lazily on
 * first request.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUrlResponse extends ResponseJson {

    private final JSONObject body;
    private JSONObject data;
    private String url;

    private DataUrlResponse(int statusCode, Map<String, List<String>> headers, byte[] json) throws UnsupportedEncodingException, JSONException {
        super(statusCode, headers, json);
        body = parseJson(json);
        clearBody();
    }

    public static DataUrlResponse create(int statusCode, Map<String, List<String>> headers, byte[] json) throws UnsupportedEncodingException, JSONException {
        return new DataUrlResponse(statusCode, headers, json);
    }

    public JSONObject getJson() {
        return body;
    }

    public JSONObject getData() {
        if (data == null) {
            // A missing or non-object "data" is replaced by an empty object, so getUrl always has
            // an object to read and yields "" in that case.
            data = body.optJSONObject("data");
            if (data == null)
                data = new JSONObject();
        }
        return data;
    }

    public String getUrl(){
        if (url == null)
            url = getData().optString("url");
        return url;
    }

    public int getErrorCode() {
        // optInt gives 0 when "err" is absent.
        return body.optInt("err");
    }
}
