/*
 * Posts a JSON body to a URL given by the caller and names the remote operation in a single
 * "method" parameter. The fluent setters add short-keyed fields to that body: input text, source
 * and target language, content type, language and a cache flag. Response bytes are wrapped
 * unchanged in TtsResponse, and the base request may cache them for up to one day.
 */
package com.zenvitor.android.servers.translate;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.controller.ProfileSource;
import com.zenvitor.android.rest.request.JsonPostRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MethodRequest extends JsonPostRequest {

	private final String url;
	private final String method;
	
	@Override
	protected Object createResponse(int code, Map arg1, byte[] bytes) throws UnsupportedEncodingException, JSONException {
		// The base hook for raw bytes forwards to parseResponse, which ignores the headers and
		// wraps the code and body.
		return parseResponse(code, arg1, bytes);
	}

	public MethodRequest(ProfileSource profileHolder, final String url, final String method) {
		super(profileHolder);
		this.url = url;
		this.method = method;
	}

	//<editor-fold desc="Setters">
	public MethodRequest setInput(final String input) {
		putObject("is", input);
		return this;
	}

	public MethodRequest setFrom(final String from) {
		putObject("fl", from);
		return this;
	}

	public MethodRequest setCacheDisabled(final boolean cacheDisabled) {
		// The boolean is sent as the integer 1 or 0 under "cachedis".
		putInt("cachedis", cacheDisabled ? 1 : 0);
		return this;
	}

	public MethodRequest setTo(final String to) {
		putObject("tl", to);
		return this;
	}

	public MethodRequest setContentType(final String contentType) {
		putObject("ct", contentType);
		return this;
	}

	public MethodRequest setLanguage(final String language){
		putObject("lng", language);
		return this;
	}
	//</editor-fold>
	
	@Override
	public String getUrl() {
		return url;
	}
	
	@Override
	protected List<NameValuePair> getParameters() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// This is the only parameter; every other value travels in the JSON body through the put
		// calls.
		params.add(new BasicNameValuePair("method", method));
		return params;
	}
	
	protected TtsResponse parseResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new TtsResponse(code, body);
	}
	
	@Override
	protected boolean isCacheable() {
		return true;
	}

	@Override
	protected int getMaxAge() {
		// 60 * 60 * 24 * 1000 = 86,400,000 ms, which is one day and well inside int range.
		return 60 * 60 * 24 * 1000; //Cache time in milliseconds
	}


	@Override
	protected int getConnectTimeout() {
		return 30000;
	}

	@Override
	protected int getReadTimeout() {
		return 30000;
	}
}
