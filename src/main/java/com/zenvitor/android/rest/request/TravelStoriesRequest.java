/*
 * Requests a page of travel stories from the chat index URL. The method=gettravelstories parameter
 * selects the operation, and a JSON body carries paging, language and filter values. The reply is
 * parsed into a StoriesResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.EntityTypes.Platform;
import com.zenvitor.android.rest.response.StoriesResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TravelStoriesRequest extends JsonPostRequest
{
	public TravelStoriesRequest(ProfileSource profileSource) {
		super(profileSource);
		// The constructor seeds the body: show_admin is 1 only when the profile has access, and
		// devices is the Android platform code.
		putInt("show_admin", profileSource.hasAccess() ? 1 : 0);
		putInt("devices", Platform.ANDROID.value);
	}
	
	protected StoriesResponse parseResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return StoriesResponse.create(responseCode, body);
	}
	
	@Override
	protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}
	
	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}

	@Override
	protected List<NameValuePair> getParameters() 
	{
		List<NameValuePair> params = new ArrayList<>();
		
		//obtain parameters for the request
		params.add(new BasicNameValuePair("method", "gettravelstories"));
		
		return params;
	}

	/**
	 * The setters return this so calls can chain; for example, setSkip(20).setCount(10) puts skip
	 * 20 and count 10 in the body.
	 */
	public TravelStoriesRequest setCount(int count) {
		putInt("count", count);
		return this;
	}
	
	public TravelStoriesRequest setLanguage(String lng2) {
		putObject("lng", lng2);
		return this;
	}

	public TravelStoriesRequest setSkip(int skip) {
		putInt("skip", skip);
		return this;
	}
}
