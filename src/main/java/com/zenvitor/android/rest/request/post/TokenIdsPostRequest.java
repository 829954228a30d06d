/*
 * POSTs a token and a list of plain string ids to the device config's get-relations URL and parses
 * the reply into ResponseEntries. Setters write "token" and "entries" into the inherited JSON body
 * and return this for chaining.
 */
package com.zenvitor.android.rest.request.post;

import com.zenvitor.android.common.rest.request.RequestPost;
import com.zenvitor.android.help_classes.config.DeviceUrls;
import com.zenvitor.android.rest.response.entries.ResponseEntries;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class TokenIdsPostRequest extends RequestPost<ResponseEntries> {

    private final DeviceUrls urls;

    public TokenIdsPostRequest(DeviceUrls urls) {
        this.urls = urls;
    }

    @Override
    public String getUrl() {
        return urls.getGetRelationsUrl();
    }

    protected ResponseEntries parseResponse(int statusCode, Map<String, List<String>> headers, byte[] byReponse) throws UnsupportedEncodingException, JSONException
    {
        return ResponseEntries.create(statusCode, headers, byReponse);
    }

    public TokenIdsPostRequest setToken(String token) throws JSONException {
        body.put("token", token);
        return this;
    }

    public TokenIdsPostRequest setEntries(Collection<String> nidsCollection) throws JSONException {
        // The JSONArray keeps the strings in the collection's iteration order; an empty collection
        // gives an empty array.
        JSONArray nidsArray = new JSONArray(nidsCollection);
        body.put("entries", nidsArray);
        return this;
    }

    protected Object createResponse(int statusCode, Map map, byte[] byReponse) throws UnsupportedEncodingException, JSONException {
        // The raw map is handed on as the header map for ResponseEntries.create.
        return parseResponse(statusCode, map, byReponse);
    }
}
