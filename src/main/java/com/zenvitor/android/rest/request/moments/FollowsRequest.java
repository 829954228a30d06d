/*
 * Moments request for follows: posts to the chat config's follows URL, sends the client type and
 * tags parsed replies with "follows".
 */
package com.zenvitor.android.rest.request.moments;

import com.zenvitor.android.entities.profile.ProfileContext;

public class FollowsRequest extends MomentsBaseRequest {

    public FollowsRequest(ProfileContext profile) {
        super(profile);
        addClientType();
    }

    @Override
    public String getUrl() {
        return getAppContext().getChatConfig().getFollowsUrl();
    }

    @Override
    public String getEndpoint() {
        return "follows";
    }
}
