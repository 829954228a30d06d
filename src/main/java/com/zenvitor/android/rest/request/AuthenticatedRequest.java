/*
 * Base for JSON POST requests whose headers gain a device ID and an Authorization value on top of
 * whatever headers JsonPostRequest and its bases build.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public abstract class AuthenticatedRequest<T> extends JsonPostRequest<T, ProfileSource> {
    public AuthenticatedRequest(ProfileSource profileSource) {
        super(profileSource);
    }

    public AuthenticatedRequest(ProfileSource profileSource, JSONObject jsObject) {
        super(profileSource, jsObject);
    }

    @Override
    public List<NameValuePair> getHeaders() {
        List<NameValuePair> headers = super.getHeaders();
        addDeviceID(headers);
        addAuthorizationHeader(headers);
        return headers;
    }

    /**
     * Reads the authorization from the context each time getHeaders runs, so a value changed on
     * the context is used by the next header build.
     */
    protected void addAuthorizationHeader(Collection<NameValuePair> headers){
        addParameter(headers, "Authorization", getHPContext().getAuthorization());
    }
}
