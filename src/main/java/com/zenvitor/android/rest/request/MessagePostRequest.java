/*
 * A fluent JSON POST to a fixed URL that sends a message text and a status flag and expects an
 * empty reply; unlike the profile-based requests, it takes no context.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.request.RequestPost;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.response.EmptyResponse;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MessagePostRequest extends RequestPost<EmptyResponse>
{
	private final String url;

	public MessagePostRequest(String url)
	{
		this.url = url;
	}
	
	@Override
	public String getUrl() {
		return url;
	}

	protected EmptyResponse parseResponse(int responseCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException
	{
		return EmptyResponse.create(responseCode, headers, body);
	}
	
	protected Object createResponse(int responseCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(responseCode, headers, body);
	}

	public MessagePostRequest setMessage(String message) {
		try {
			// A JSONException here is logged and swallowed, so the builder still returns this and
			// the key is left out of the body.
			body.put("message", message);
		} catch (JSONException e) {
			AppLogger.logUntaggedError(e);
		}
		return this;
	}
	
	public MessagePostRequest setStatus(boolean status) {
		try {
			// The boolean is sent as an integer: true becomes 1 and false becomes 0.
			body.put("status", status ? 1 : 0);
		} catch (JSONException e) {
			AppLogger.logUntaggedError(e);
		}
		return this;
	}
}
