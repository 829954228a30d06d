/*
 * Moments request for the "profiles" endpoint, sent to the chat config's profile URL, with
 * addClientType called after the base constructor.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.rest.request.moments.MomentsBaseRequest;

public class ProfilesRequest extends MomentsBaseRequest {
    public ProfilesRequest(ProfileContext profileContext) {
        super(profileContext);
        addClientType();
    }

    @Override
    public String getUrl() {
        return getAppContext().getChatConfig().getProfileUrl();
    }

    @Override
    public String getEndpoint() {
        return "profiles";
    }


}
