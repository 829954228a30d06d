/*
 * Authenticated JSON POST to the delete-account URL carrying userId and reason body fields. Both a
 * received body and an error reason are turned into a PlainResponse, so callers get one response
 * type either way.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.PlainResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DeleteAccountRequest extends AuthenticatedRequest<PlainResponse> {
    public DeleteAccountRequest(ProfileSource profileSource) {
        super(profileSource);
    }

    /**
     * Calling a setter again replaces the earlier value, since JSONObject.put overwrites the key.
     */
    public DeleteAccountRequest setUserId(String userId) throws JSONException {
        putObject("userId", userId);
        return this;
    }

    public DeleteAccountRequest setReason(String reason) throws JSONException {
        putObject("reason", reason);
        return this;
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiUrls().getDeleteAccountUrl();
    }

    protected PlainResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new PlainResponse(responseCode, body);
    }

    /**
     * Builds the response from the code and reason text alone, as no body or headers are passed on
     * this path.
     */
    protected PlainResponse parseError(int responseCode, String reason) {
        return new PlainResponse(responseCode, reason);
    }

    @Override
    protected PlainResponse createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, headers, body);
    }

    /**
     * Overrides the error hook so that failures also come back as a PlainResponse rather than
     * another type.
     */
    @Override
    protected Object createWithError(int responseCode, String reason) {
        return parseError(responseCode, reason);
    }
}
