/*
 * GET request to the translation site's front page, sent by WebTranslator.refreshCookies to get a
 * session value and cookies. It sends browser-like headers. On status 200 it keeps the response
 * headers in a public field, so the caller can read Set-Cookie after send returns, and turns the
 * body into a TkkResponse.
 */
package com.zenvitor.android.servers.translate;

import com.zenvitor.android.common.rest.BasicNameValuePair;
import com.zenvitor.android.common.rest.EHttpMethod;
import com.zenvitor.android.common.rest.NameValuePair;
import com.zenvitor.android.common.rest.request.AbstractRequest;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.session.PushTokenManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TranslateRequest extends AbstractRequest {

	/**
	 * Chosen once per instance from the push setting, when the object is created.
	 */
	private final String baseUrl = PushTokenManager.getInstance().isPushEnabled() ? "https://translate.google.com" : "https://translate.google.cn";

	/**
	 * Filled only on status 200 and null otherwise, so the caller checks the parsed response
	 * before reading it.
	 */
	public Map<String, List<String>> responseHeaders;

	@Override
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("Accept", "*/*"));
		list.add(new BasicNameValuePair("Accept-Language", "en-US"));
		list.add(new BasicNameValuePair("Accept-Encoding", "gzip, deflate"));
		list.add(new BasicNameValuePair("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"));
		return list;
	}

	@Override
	public EHttpMethod getMethod() {
		return EHttpMethod.GET;
	}

	@Override
	public String getUrl() {
		return baseUrl;
	}

	@Override
	protected List<NameValuePair> getParams() {
		return new ArrayList<NameValuePair>();
	}

	protected TkkResponse parseResponse(int statusCode, Map<String, List<String>> headers, InputStream content) throws IOException, JSONException {
		TkkResponse response = null;
		if (statusCode == 200) {
			this.responseHeaders = headers;
			byte[] body = readBytes(content);
			response = new TkkResponse(statusCode, body);
		}
		return response;
	}

	protected TkkResponse parseError(int statusCode, String error) {
		// Only 503 is logged to analytics; every error status still produces a TkkResponse
		// carrying the message.
		if (statusCode == 503) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ErrorResponse", String.valueOf(statusCode));
			AnalyticsTracker.logEventWithParams("Action Translate", params);
		}
		return new TkkResponse(statusCode, error);
	}

	@Override
	protected String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	protected int getConnectTimeout() {
		return 30000;
	}

	protected boolean needsAuthorization() {
		return false;
	}

	@Override
	protected int getReadTimeout() {
		return 30000;
	}

	@Override
	protected Object parseResponse(int statusCode, String error) {
		return parseError(statusCode, error);
	}

	/**
	 * Routes the base class callback to the typed parser above.
	 */
	protected Object onResponse(int statusCode, Map headers, InputStream content) throws IOException, JSONException {
		return parseResponse(statusCode, headers, content);
	}
}
