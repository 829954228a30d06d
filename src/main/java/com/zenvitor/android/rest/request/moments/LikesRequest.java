/*
 * Moments request for likes: posts to the chat config's put-like URL, sends the client type and
 * tags parsed replies with "likes".
 */
package com.zenvitor.android.rest.request.moments;

import com.zenvitor.android.entities.profile.ProfileContext;

public class LikesRequest extends MomentsBaseRequest {

    public LikesRequest(ProfileContext profile) {
        super(profile);
        addClientType();
    }

    @Override
    public String getEndpoint() {
        return "likes";
    }

    @Override
    public String getUrl() {
        return getAppContext().getChatConfig().getPutLikeUrl();
    }
}
