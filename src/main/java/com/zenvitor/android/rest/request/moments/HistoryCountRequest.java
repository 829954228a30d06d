/*
 * Moments request that counts history entries: posts to the chat config's count-history URL, sends
 * the client type and tags replies "historycount".
 */
package com.zenvitor.android.rest.request.moments;

import com.zenvitor.android.entities.profile.ProfileContext;

public class HistoryCountRequest extends MomentsBaseRequest {

	public HistoryCountRequest(ProfileContext profile) {
		super(profile);
        addClientType();
    }

	@Override
	public String getUrl()
	{
		return getAppContext().getChatConfig().getCountHistoryForMeUrl();
	}

    @Override
    public String getEndpoint()
    {
        return "historycount";
    }
}
