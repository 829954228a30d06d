/*
 * Moments request for history: posts to the chat config's history URL, sends the client type and
 * tags parsed replies with "history".
 */
package com.zenvitor.android.rest.request.moments;

import com.zenvitor.android.entities.profile.ProfileContext;

public class HistoryRequest extends MomentsBaseRequest {

	public HistoryRequest(ProfileContext profile) {
		super(profile);
        addClientType();
    }

	@Override
	public String getUrl()
	{
		return getAppContext().getChatConfig().getHistoryForMeUrl();
	}

    @Override
    public String getEndpoint()
    {
        return "history";
    }
}
