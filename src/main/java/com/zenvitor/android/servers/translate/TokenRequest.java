/*
 * GET request that fetches a token for one piece of text; WebTranslator sends it before each
 * translation call. The constructor builds the full URL once from a session value and the text.
 * parseResponse keeps the raw body in a TokenResponse on status 200, while parseError wraps
 * failures and logs an analytics event on 503.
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class TokenRequest extends AbstractRequest {

	private String url;

	@Override
	protected Object parseResponse(int statusCode, String error) {
		return parseError(statusCode, error);
	}

	protected Object onResponse(int statusCode, Map headers, InputStream content) throws IOException, JSONException {
		return parseResponse(statusCode, headers, content);
	}

	public TokenRequest(String tku, String text) {
		// One of two fixed hosts, picked from the push setting when the request is constructed.
		String translateUrl = PushTokenManager.getInstance().isPushEnabled() ? "https://tk-main.example/getTk?TKK=%s&q=%s" : "https://tk-alt.example/getTk?TKK=%s&q=%s";
		try {
			// Example: the text "a b" is URL-encoded as "a+b" before being placed after q=.
			url = String.format(translateUrl, tku, URLEncoder.encode(text, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw, unencoded text if the UTF-8 encoding is reported unsupported.
			url = String.format(translateUrl, tku, text);
		}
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
	public List<NameValuePair> getHeaders() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("Content-Type", getContentType()));
		list.add(new BasicNameValuePair("User-Agent", "Mozilla/4.0"));
		return list;
	}

	@Override
	public EHttpMethod getMethod() {
		return EHttpMethod.GET;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	protected List<NameValuePair> getParams() {
		// Everything travels in the URL, so no extra parameters are sent.
		return new ArrayList<NameValuePair>();
	}

	protected TokenResponse parseResponse(int statusCode, Map<String, List<String>> headers, InputStream content) throws IOException, JSONException {
		TokenResponse response = null;
		// On this path any other status yields null, which callers must handle.
		if (statusCode == 200) {
			byte[] body = readBytes(content);
			response = new TokenResponse(statusCode, body);
		}
		return response;
	}

	protected TokenResponse parseError(int statusCode, String error) {
		// Only 503 is reported to analytics, but every error still returns a TokenResponse
		// carrying the status and message.
		if (statusCode == 503) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ErrorResponse", String.valueOf(statusCode));
			AnalyticsTracker.logEventWithParams("Action Translate", params);
		}
		TokenResponse response = new TokenResponse(statusCode, error);
		return response;
	}
}
