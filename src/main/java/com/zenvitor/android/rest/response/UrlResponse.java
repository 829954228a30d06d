/*
 * Extracts the "url" inside a reply's "data" object. The body is parsed in the constructor, and
 * the url is cached on first read.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class UrlResponse extends JsonBodyResponse {

	private JSONObject body;
	private JSONObject data;
	private String url;

	protected UrlResponse(int statusCode, byte[] body) {
		super(statusCode, body);
		try {
			this.body = parseBody();
			// Any failure here is logged and leaves data null, including an empty body for which
			// parseBody returns null; getUrl then gives "".
			data = this.body.optJSONObject("data");
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	public String getUrl() {
		if (url == null)
			url = data != null ? data.optString("url", "") : "";
		return url;
	}

	public static UrlResponse create(int statusCode, byte[] body) {
		return new UrlResponse(statusCode, body);
	}
}
