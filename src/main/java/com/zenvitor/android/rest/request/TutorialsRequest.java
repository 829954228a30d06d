/*
 * Requests tutorial sections from the chat index URL, selected by method=gettutorials. The JSON
 * body holds the language, the tutorial type, and the same show_admin and devices values as
 * TravelStoriesRequest. The reply is parsed into a SectionsResponse.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.entities.EntityTypes.Platform;
import com.zenvitor.android.rest.response.SectionsResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TutorialsRequest extends JsonPostRequest
{
	/**
	 * Maps each tutorial kind to the integer sent under the type key: TUTORIAL is 1 and
	 * TUTORIAL_LANGUAGE is 2.
	 */
	public static enum TutorialType
	{
		TUTORIAL(1),
		TUTORIAL_LANGUAGE(2);
		
		private final int value;
		
		public int getValue() {
			return value;
		}

		private TutorialType(int value) {
			this.value = value;
		}
	}
	
	public TutorialsRequest(ProfileSource profileSource) throws JSONException {
		super(profileSource);
		// show_admin is 1 only when the profile has access and 0 otherwise; devices always carries
		// the Android platform code.
		putInt("show_admin", profileSource.hasAccess() ? 1 : 0);
		putInt("devices", Platform.ANDROID.value);
	}
	
	protected SectionsResponse parseResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return SectionsResponse.create(responseCode, body);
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
		params.add(new BasicNameValuePair("method", "gettutorials"));
		
		return params;
	}

	public TutorialsRequest setLanguage(String lng2) throws JSONException {
		putObject("lng", lng2);
		return this;
	}
	
	/**
	 * Returns this for chaining; type must not be null, since its value is read directly.
	 */
	public TutorialsRequest setType(TutorialType type) throws JSONException {
		putInt("type", type.getValue());
		return this;
	}
	
}
