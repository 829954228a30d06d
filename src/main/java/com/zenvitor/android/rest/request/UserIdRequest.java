/*
 * Sends a JSON payload to the travel commit URL as an authenticated request for a given user,
 * names that user in a UserId header, and wraps the reply in a UserProfileResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.UserProfileResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIdRequest extends AuthenticatedRequest 
{

	private String userId;
	
	public UserIdRequest(ProfileSource profileSource, String userId, JSONObject payload)
	{
		super(profileSource, payload);
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getApiUrls().getTravelCommitUrl();
	}
	
	@Override
	public List<NameValuePair> getHeaders() {
		// The UserId header is appended after the headers the base class provides, and userId is
		// passed on as given.
		List<NameValuePair> headers = super.getHeaders();
		headers.add(new BasicNameValuePair("UserId", userId));
		return headers;
	}

	protected UserProfileResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException
	{
		// Unlike the sibling requests, this builds the response through its constructor rather
		// than a static create method.
		return new UserProfileResponse(responseCode, headers, body);
	}
	
	@Override
	protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}
}
