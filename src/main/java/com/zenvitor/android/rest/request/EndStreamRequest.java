/*
 * Ends a chat stream by JSON POST to the chat index URL with method=endstream. The body carries
 * the chat token under "ct" once `setChatToken` is called. The reply is parsed as a
 * `BasicJsonResponse`.
 */
package com.zenvitor.android.rest.request;

import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.chat.responses.BasicJsonResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EndStreamRequest extends JsonPostRequest {

	@Override
	protected Object createResponse(int status, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return parseResponse(status, headers, body);
	}

	public EndStreamRequest(ProfileSource context) {
		super(context);
	}
		
	@Override
	public String getUrl() {
		return ((ProfileSource) getHPContext()).getChatConfig().getIndexUrl();
	}
	
	/**
	 * 10000 is well below the 180000 used for starting a stream and the 300000 used for updating
	 * one.
	 */
	@Override
	protected int getConnectTimeout() {
		return 10000;
	}
	
	@Override
	protected int getReadTimeout() {
		return 10000;
	}
	
	protected BasicJsonResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return BasicJsonResponse.create(status, headers, body);
	}
		
	
	public void setChatToken(String value) {
		putObject("ct", value);
	}

	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		addParameter(list, "method", "endstream");
		return list;
	}
}
