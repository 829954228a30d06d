/*
 * Sends an authenticated email change. The body holds the stored auth token, the old and new
 * password values and the new email. It goes to the change-email URL, and the reply is built as a
 * `SuccessResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.SuccessResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ChangeEmailRequest extends AuthenticatedRequest {
	
	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}
	
	public ChangeEmailRequest(ProfileSource context, String newEmail, String oldPass, String newPass){
		super(context);
		
		// The auth token is read once, when the request is constructed, so a token changed
		// afterwards is not seen by this instance.
		putObject("authToken", ((ProfileSource) getHPContext()).getAuthToken());
		putObject("oldHash", oldPass);
		putObject("newHash", newPass);
		putObject("newEmail", newEmail);
	}

	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getAccountConfig().getChangeEmailUrl();
	}

	protected SuccessResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return SuccessResponse.create(status, headers, body);
	}
}
