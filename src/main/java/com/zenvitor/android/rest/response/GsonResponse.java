/*
 * Base for replies that Gson maps onto Java classes instead of reading them as JSON trees. The
 * static fromJson turns a byte body into an instance of the given class, and the instance overload
 * feeds it this response's own body.
 */
package com.zenvitor.android.rest.response;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.rest.response.Response;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class GsonResponse extends Response {

	/**
	 * Only the three-argument constructor sets this, so getHeaders returns null for responses
	 * built with the other two.
	 */
	private Map<String, List<String>> headers;

	protected GsonResponse(int responseCode, byte[] body) {
		super(responseCode, body);
	}

	protected GsonResponse(int responseCode, Map<String, List<String>> headers, byte[] body) {
		super(responseCode, body);
		this.headers = headers;
	}

	protected GsonResponse(int responseCode, String errorMsg) {
		super(responseCode, errorMsg);
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public static <T> T fromJson(Class<T> objClass, byte[] buffer) throws UnsupportedEncodingException {
		// Null or empty input gives null without calling Gson.
		if (buffer == null || buffer.length == 0)
			return null;

		T obj = null;
		String json = null;
		try {
			json = Response.bodyAsString(buffer);
			if (!TextUtils.isEmpty(json)) {
				// The text is logged only while network logging is switched on in AppConfig.
				LogWriter.logIf(AppConfig.instance.getNetworkConfig().isLogEnabled(), json);
				Gson gsonBuilder = new Gson();
				obj = gsonBuilder.fromJson(json, objClass);
			}
		} catch (Exception e) {
			// Any failure, whether in decoding or in Gson, is logged together with the raw body
			// and then swallowed, so the caller gets null, as for an empty body.
			try {
				LogWriter.logInfo(String.format("JSON - %s", Response.bodyAsString(buffer)));
			} catch (Exception ignore) {

			}

			LogWriter.logException(e);
		}
		return obj;
	}

	protected <T> T fromJson(Class<T> objClass) throws UnsupportedEncodingException {
		return fromJson(objClass, getBody());
	}
}
