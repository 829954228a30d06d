/*
 * Builds an authenticated profile-list search. The base payload is the JSON from
 * `searchCriteria.toJsonWithTrust()`. The constructor then adds the timestamp, the token, the
 * owner id and the gender, sent as a string under "adminChannel". `useAdminUrl` picks one of two
 * account-config URLs, and the reply is parsed into a `ProfileListResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.help_classes.SearchCriteria;
import com.zenvitor.android.rest.response.ProfileListResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AdminChannelRequest extends AuthenticatedRequest {
	private final boolean useAdminUrl;

	@Override
	protected Object createResponse(int status, Map header, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, header, body);
	}
	
	public AdminChannelRequest(ProfileSource context, int timestamp, String userId, int gender, SearchCriteria searchCriteria, String token, boolean useAdminUrl) {
        // The criteria JSON goes to the superclass first, so the keys put below are added on top
        // of the search fields.
        super(context, searchCriteria.toJsonWithTrust());

		this.useAdminUrl = useAdminUrl;
		putInt("myTS", timestamp);
		putObject("token", token);
		putObject("ownerId", userId);
		// The gender int becomes a string, so 2 is sent as "2".
		putObject("adminChannel", String.valueOf(gender));
	}

	@Override
	protected int getConnectTimeout() {
		return 120000;
	}

	@Override
	protected int getReadTimeout() {
		return 120000;
	}
	
	@Override
	public String getUrl() {
		// true selects `getSocialFindAPalGameUrl` and false selects `getTravelFindAPalUrl`, both
		// taken from the account config.
		return useAdminUrl ? ((ProfileSource) getHPContext()).getAccountConfig().getSocialFindAPalGameUrl() : ((ProfileSource) getHPContext()).getAccountConfig().getTravelFindAPalUrl();
	}
	
	@Override
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> list = super.getHeaders();
		// The UserId header is read from the context, not from the `userId` argument, which
		// travels in the body as "ownerId".
		addParameter(list, "UserId", ((ProfileSource) getHPContext()).getUserId());
		return list;
	}
	
	protected ProfileListResponse parseResponse(int status, Map<String, List<String>> header, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new ProfileListResponse(status, header, body);
	}
}
