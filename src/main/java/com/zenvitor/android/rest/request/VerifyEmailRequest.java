/*
 * Request built on AuthorizedRequest that sends an email parameter to the verify-email URL and
 * parses the reply into an EmptyJsonResponse.
 */
package com.zenvitor.android.rest.request;

import android.text.TextUtils;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.EmptyJsonResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class VerifyEmailRequest extends AuthorizedRequest {
    private String email;

    public VerifyEmailRequest(ProfileSource profileSource, String email) {
        super(profileSource);
        this.email = email;
    }

    @Override
    public String getUrl() {
        return ((ProfileSource)getHPContext()).getApiUrls().getVerifyEmailUrl();
    }

    @Override
    protected List<NameValuePair> getParameters() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // A null or empty email is left out, so the request then goes with an empty list rather
        // than null.
        if (!TextUtils.isEmpty(email))
            addParameter(parameters, "email", email);
        return parameters;
    }

    /**
     * Raw-typed override that passes the buffered body to the typed parseResponse.
     */
    @Override
    protected Object createResponse(int responseCode, Map map, byte[] bytes) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, map, bytes);
    }

    protected EmptyJsonResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return EmptyJsonResponse.create(responseCode, headers, body);
    }
}
