/*
 * GET request to the social endpoint URL that asks for a given revision, optionally narrowed to
 * one entity, and parses the reply into an EndpointResponse. Headers add UserId, Authorization and
 * an endpoint header to the base ones, and both query values are read fresh in getParameters.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.EndpointResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class RevisionRequest extends GetRequest<EndpointResponse, ProfileSource> {
    /**
     * -1 stands for no entity; id is sent only when greater than 0, so 0 and other negatives are
     * left out too.
     */
    private int entityId = -1;
    private int revision;

    public RevisionRequest(ProfileSource profileSource, int revision) {
        super(profileSource);
        this.revision = revision;
    }

    @Override
    protected EndpointResponse createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(responseCode, headers, body);
    }

    protected EndpointResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return EndpointResponse.create(responseCode, headers, body);
    }

    @Override
    public String getUrl() {
        return getHPContext().getApiUrls().getSocialEndpointUrl();
    }

    @Override
    public List<NameValuePair> getHeaders() {
        List<NameValuePair> headers = super.getHeaders();
        addParameter(headers, "UserId", getHPContext().getUserId());
        addParameter(headers, "Authorization", getHPContext().getAuthorization());
        // Appends the endpoint header after UserId and Authorization, using addHeaderAutoEndpoint
        // from the base class.
        addHeaderAutoEndpoint(headers);
        return headers;
    }

    @Override
    protected List<NameValuePair> getParameters() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // The revision is always sent, 0 included; revision 7 with no entity id yields only rev=7,
        // while setEntityId(12) adds id=12.
        addParameter(parameters, "rev", revision);
        if (entityId > 0)
            addParameter(parameters, "id", entityId);
        return parameters;
    }

    public RevisionRequest setEntityId(int entityId) {
        this.entityId = entityId;
        return this;
    }
}
