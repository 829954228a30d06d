/*
 * Authenticated JSON POST to the vocab URL that sends a RefNames array and parses the reply into a
 * VocabListsResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.VocabListsResponse;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Unlike most requests here, the URL comes from the vocab URLs, not the account URLs.
 */
public class RefNamesRequest extends AuthenticatedRequest {
    public RefNamesRequest(ProfileSource profileSource) {
        super(profileSource);
    }

    @Override
    public String getUrl() {
        return ((ProfileSource) getHPContext()).getVocabUrls().getVocabUrl();
    }

    protected VocabListsResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new VocabListsResponse(responseCode, headers, body);
    }

    @Override
    protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, headers, body);
    }

    /**
     * Returns void, so unlike the other setters it can't be chained; each call replaces the whole
     * array, built in the collection's iteration order.
     */
    public void setRefNames(Collection<String> users) {
        putObject("RefNames", new JSONArray(users));
    }
}
