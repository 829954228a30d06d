package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.servers.central.RelationsType;
import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.rest.ResponseFetcher;
import com.zenvitor.android.rest.response.SignInResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * External-account sign-in that also acts as a ResponseFetcher. Both success and error replies are
 * built as SignInResponse.
 */
public class RelationRequest extends JsonPostRequest implements ResponseFetcher {

	@Override
	public SignInResponse fetch() throws IOException, JSONException {
		// The cast works because createResponse and createWithError both return SignInResponse
		// objects.
		return (SignInResponse) super.execute();
	}

	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}
	
	@Override
	protected Object createWithError(int status, String error) {
		// An error reply becomes a SignInResponse holding the status and error text, so callers
		// get the same type on failure.
		return parseError(status, error);
	}

	public RelationRequest(AccessSource context, RelationsType relationType, String accessToken, String userId) {
		super(context);
		putObject("accessToken", accessToken);
		putInt("accountType", relationType.getValue());
		putObject("userId", userId);
		// The device field is always 1.
		putInt("device", 1);
	}

	@Override
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> list = super.getHeaders();
		// Adds the auto-endpoint header after the base headers.
		addHeaderAutoEndpoint(list);
		return list;
	}

	public String getAccessToken() {
		return getString("accessToken");
	}

	public String getUserId() {
		return getString("userId");
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public RelationRequest setEmail(String value) {
		putObject("email", value);
		return this;
	}

	@Override
	public String getUrl() {
		return getHPContext().getAccountConfig().getExternalTravelSigninUrl();
	}

	protected SignInResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return SignInResponse.create(status, headers, body);
	}

	protected SignInResponse parseError(int status, String body) {
		return new SignInResponse(status, body);
	}
}
