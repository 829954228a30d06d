/*
 * Authenticated JSON POST to the users proxy URL carrying a type and a list of user ids; the reply
 * is parsed into a ProfileProxyResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.ProfileProxyResponse;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UserListRequest extends AuthenticatedRequest {
    public UserListRequest(ProfileSource profileSource) {
        super(profileSource);
    }

    /**
     * Stored as a JSON number; a later call replaces it.
     */
    public UserListRequest setType(int type) {
        putInt("type", type);
        return this;
    }

    /**
     * Builds a JSONArray in the collection's iteration order; calling again replaces the earlier
     * list rather than adding to it.
     */
    public UserListRequest setUsers(Collection<String> users) {
        putObject("users", new JSONArray(users));
        return this;
    }

    protected ProfileProxyResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new ProfileProxyResponse(responseCode, headers, body);
    }

    @Override
    public String getUrl() {
        return ((ProfileSource) getHPContext()).getApiUrls().getUsersProxyUrl();
    }

    @Override
    protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, headers, body);
    }
}
