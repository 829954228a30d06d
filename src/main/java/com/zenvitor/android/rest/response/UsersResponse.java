/*
 * Reads a user-list reply from the inherited json, exposing its error block and its "users" array
 * as Profile objects. Both results are computed on first request and cached in fields, so repeated
 * calls return the same instance.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ErrorResponse;
import com.zenvitor.android.common.rest.response.ResponsePost;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.Profile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersResponse extends ResponsePost {

    /**
     * A shared creator that makes a new ArrayList per parse and one Profile.create per element.
     */
    private static final JsonEntry.IListCreator<Profile> PROFILE_CREATOR = new JsonEntry.IListCreator<Profile>() {
        @Override
        public List<Profile> createList() {
            return new ArrayList<Profile>();
        }

        @Override
        public Profile createItem(String strArray, JSONObject jArray) {
            return Profile.create(jArray);
        }
    };

    private ErrorResponse error;
    private List<Profile> users;

    public UsersResponse(int code, Map<String, List<String>> headers, byte[] body)
            throws UnsupportedEncodingException, JSONException {
        super(code, headers, body);
    }

    public ErrorResponse getError() {
        // With no "err" key the shared EMPTY instance is cached, so callers get a non-null result.
        if (error == null)
            if (json.has("err"))
                error = new ErrorResponse(json.optJSONObject("err"));
            else
                error = ErrorResponse.EMPTY;
        return error;
    }

    public List<Profile> getUsers() {
        if (users == null)
            try {
                users = JsonHelper.parseList(json.optJSONArray("users"), PROFILE_CREATOR);
            } catch (Exception e) {
                users = new ArrayList<Profile>();
            }
        return users;
    }
}
