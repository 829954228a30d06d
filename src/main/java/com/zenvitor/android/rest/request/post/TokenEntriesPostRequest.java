/*
 * POSTs a token together with a list of server entries to the device config's put-relations URL
 * and parses the reply into ResponseEntries. Setters write into the inherited JSON body and return
 * this, so calls can be chained before the request is sent.
 */
package com.zenvitor.android.rest.request.post;

import com.zenvitor.android.common.rest.request.RequestPost;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.entries.ServerEntry;
import com.zenvitor.android.help_classes.config.DeviceUrls;
import com.zenvitor.android.rest.response.entries.ResponseEntries;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TokenEntriesPostRequest extends RequestPost<ResponseEntries> {

    private final DeviceUrls urls;

    public TokenEntriesPostRequest(DeviceUrls urls) {
        this.urls = urls;
    }

    @Override
    public String getUrl() {
        return urls.getPutRelationsUrl();
    }

    protected ResponseEntries parseResponse(int statusCode, Map<String, List<String>> headers, byte[] byReponse) throws UnsupportedEncodingException, JSONException {
        return ResponseEntries.create(statusCode, headers, byReponse);
    }

    public TokenEntriesPostRequest setToken(String token) throws JSONException {
        body.put("token", token);
        return this;
    }

    public TokenEntriesPostRequest setEntries(Collection<ServerEntry> entries) throws JSONException {
        // JsonHelper serializes each entry into one JSON array, stored under "entries".
        body.put("entries", JsonHelper.toJsonArray(entries));
        return this;
    }

    protected Object createResponse(int statusCode, Map map, byte[] byReponse) throws UnsupportedEncodingException, JSONException {
        // The raw map is handed on as the header map for ResponseEntries.create.
        return parseResponse(statusCode, map, byReponse);
    }
}
