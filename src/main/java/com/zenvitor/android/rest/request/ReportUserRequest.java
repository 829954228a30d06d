/*
 * Reports another user through the chat index URL. The method=reportuser parameter picks the
 * operation, and the setters fill the JSON body with client type, user ID, version, reason and
 * both users' sex codes. The reply is parsed into a JsonObjectResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.response.JsonObjectResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ReportUserRequest extends JsonPostRequest
{
	public ReportUserRequest(ProfileSource context) {
		super(context);
	}
	
	protected JsonObjectResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return JsonObjectResponse.create(responseCode, headers, body);
	}

	@Override
	public String getUrl() {
		// TravelStoriesRequest and TutorialsRequest use this same index URL and differ only in the
		// method parameter.
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}

	@Override
	protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}
	
	@Override
	protected List<NameValuePair> getParameters() 
	{
		// Built fresh on each call, so method is the only parameter and it can't be duplicated
		// across calls.
		List<NameValuePair> params = new ArrayList<>();
		addParameter(params, "method", "reportuser");
		return params;
	}
	
	public void setClientType(String clientType) {
		putObject("ct", clientType);
	}

	public void setUserId(String profileId) {
		putObject("uid", profileId);
	}

	public void setVersion(int version) {
		putInt("vr", version);
	}
	
	public void setReason(String text) {
		putObject("rsn", text);
	}

	public void setMySex(int mySex) {
		putInt("mysex", mySex);
	}

	public void setUserSex(int userSex) {
		putInt("uidsex", userSex);
	}
}
