/*
 * Moments request for the "posts" endpoint at the chat config's post URL, with replies parsed into
 * a MomentsDataResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.module.moments.response.MomentsDataResponse;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class PostsRequest extends MomentsBaseRequest {
    @Override
    public MomentsDataResponse createResponse(int statusCode, Map responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, responseHeaders, data);
    }

    public PostsRequest(ProfileContext profileContext) {
        super(profileContext);
        addClientType();
    }

    @Override
    public MomentsDataResponse parseResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] data) throws UnsupportedEncodingException, JSONException {
        // The endpoint name is handed to the response, so a subclass that overrides getEndpoint
        // changes what the response receives. ProfilePostsRequest keeps "posts" and only swaps the
        // URL.
        return new MomentsDataResponse(statusCode, data, getEndpoint());
    }


    @Override
    public String getEndpoint() {
        return "posts";
    }

    @Override
    public String getUrl() {
        return getAppContext().getChatConfig().getPostUrl();
    }


}
