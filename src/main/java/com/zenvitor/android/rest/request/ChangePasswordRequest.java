/*
 * Sends an authenticated password change. The body holds the stored auth token and the old and new
 * password values. It goes to the change-password URL, and the reply is built as a
 * `ResultResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.ResultResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChangePasswordRequest extends AuthenticatedRequest {
	
	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}
	
	public ChangePasswordRequest(ProfileSource context, String oldPass, String newPass){
		super(context);
		
		// The token is captured at construction time, so build the request only after the profile
		// source holds a current token.
		putObject("authToken", ((ProfileSource) getHPContext()).getAuthToken());
		putObject("oldHash", oldPass);
		putObject("newHash", newPass);
	}

	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getAccountConfig().getChangePasswordUrl();
	}

	protected ResultResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return ResultResponse.create(status, headers, body);
	}
}
