/*
 * Posts the account's members to the create-travel-user URL and turns the reply, or an error, into
 * a SignInResponse; fetch is the typed entry point that runs the request.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.entities.profile.AccountProfile;
import com.zenvitor.android.rest.ResponseFetcher;
import com.zenvitor.android.rest.response.SignInResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MembersRequest extends JsonPostRequest implements ResponseFetcher
{
	public MembersRequest(AccessSource context, AccountProfile account) 
	{
		// The members are handed to the JsonPostRequest constructor first; setDevice(1) then
		// changes the caller's AccountProfile object itself, after super has already received the
		// members.
		super(context, account.getMembers());
		account.setDevice(1);
	}

	protected SignInResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException
	{
		return SignInResponse.create(responseCode, headers, body);
	}

	@Override
	public SignInResponse fetch() throws IOException, JSONException 
	{
		// This cast holds because createResponse and createWithError both build a SignInResponse.
		return (SignInResponse) super.execute();
	}

	protected SignInResponse createErrorResponse(int errorCode, String description)
	{
		return new SignInResponse(errorCode, description);
	}

	@Override
	protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}
	
	@Override
	protected Object createWithError(int errorCode, String description) {
		return createErrorResponse(errorCode, description);
	}	

	@Override
	public String getUrl() {
		return this.getHPContext().getAccountConfig().getCreateTravelUserUrl();
	}
		
	@Override
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> headers = super.getHeaders();
		// Adds the endpoint header through the base helper, on top of the inherited headers.
		addHeaderAutoEndpoint(headers);
		return headers;
	}
	
}
