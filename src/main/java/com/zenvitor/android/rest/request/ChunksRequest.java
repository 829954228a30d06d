/*
 * Authenticated JSON POST to the travel users URL that asks for a set of chunk flags and a user
 * list, and parses the reply into a UsersResponse. Each flag method ORs one bit into a running
 * mask and rewrites the whole "chunks" body field, so calls build on each other.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.UsersResponse;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ChunksRequest extends AuthenticatedRequest {

    /**
     * Running bit mask behind the "chunks" field; addFlagOne then addFlagFour sends 1|4 = 5, and
     * repeating a call leaves the value unchanged.
     */
    private int flags;

    public ChunksRequest(ProfileSource profileSource) {
        super(profileSource);
    }

    public ChunksRequest addFlagOne() {
        flags |= 1;
        return setChunks(flags);
    }

    public ChunksRequest addFlagTwo() {
        flags |= 2;
        return setChunks(flags);
    }

    public ChunksRequest addFlagFour() {
        flags |= 4;
        return setChunks(flags);
    }

    /**
     * Besides adding bit 8, writes dynamicInfo = 1 into the body; after enableDynamicInfo and
     * addFlagTwo, chunks is 8|2 = 10.
     */
    public ChunksRequest enableDynamicInfo() {
        setDynamicInfo(1);
        flags |= 8;
        return setChunks(flags);
    }

    private ChunksRequest setChunks(int chunks) {
        putInt("chunks", chunks);
        return this;
    }

    /**
     * The collection becomes a JSONArray in its iteration order; a second call replaces the
     * earlier array under the same key.
     */
    public ChunksRequest setUsers(Collection<String> users) {
        putObject("users", new JSONArray(users));
        return this;
    }

    private void setDynamicInfo(int dynamicInfo) {
        putInt("dynamicInfo", dynamicInfo);
    }

    @Override
    public String getUrl() {
        return ((ProfileSource) getHPContext()).getApiUrls().getTravelUsersUrl();
    }

    protected UsersResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new UsersResponse(responseCode, headers, body);
    }

    @Override
    protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, headers, body);
    }
}
