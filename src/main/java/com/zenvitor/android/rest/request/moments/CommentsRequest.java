/*
 * Moments request for comments: posts to the chat config's comment URL, sends the client type and
 * tags parsed replies with "comments".
 */
package com.zenvitor.android.rest.request.moments;

import com.zenvitor.android.entities.profile.ProfileContext;

public class CommentsRequest extends MomentsBaseRequest {

	public CommentsRequest(ProfileContext profile) {
		super(profile);
        addClientType();
    }

	@Override
	public String getUrl() {
		return getAppContext().getChatConfig().getCommentUrl();
	}

    @Override
    public String getEndpoint() {
        return "comments";
    }
}
