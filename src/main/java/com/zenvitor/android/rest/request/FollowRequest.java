/*
 * Moments request for the "follows" endpoint, sent to the chat config's follow URL, with
 * addClientType called after the base constructor.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

public class FollowRequest extends MomentsBaseRequest {
    public FollowRequest(ProfileContext profileContext) {
        super(profileContext);
        addClientType();
    }

    @Override
    public String getEndpoint() {
        return "follows";
    }

    @Override
    public String getUrl() {
        return getAppContext().getChatConfig().getPutFollowUrl();
    }
}
