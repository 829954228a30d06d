/*
 * Moments request for the "unfollow" endpoint, sent to the chat config's unfollow URL, with
 * addClientType called after the base constructor.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

public class UnfollowRequest extends MomentsBaseRequest {
    public UnfollowRequest(ProfileContext profileContext) {
        super(profileContext);
        addClientType();
    }

    @Override
    public String getUrl() {
        return getAppContext().getChatConfig().getUnfollowUrl();
    }

    @Override
    public String getEndpoint() {
        return "unfollow";
    }


}
