/*
 * Base for responses whose body is JSON. It keeps the status and body through Response, and the
 * headers when they are given. Its static helpers turn body bytes into a JSONObject or JSONArray,
 * and getJsonObject applies parseJson to the stored body.
 */
package com.zenvitor.android.common.rest.response;

import android.text.TextUtils;

import com.zenvitor.android.common.log.LogWriter;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseJson extends Response {
	private Map<String, List<String>> headers;
	
	protected ResponseJson(int statusCode, byte[] body) {
		super(statusCode, body);
	}

	protected ResponseJson(int statusCode, Map<String, List<String>> headers, byte[] body) {
		super(statusCode, body);
		this.headers = headers;
	}
	
	protected ResponseJson(int statusCode, String response) {
		super(statusCode, response);
	}

	/**
	 * Returns null for a zero-length body or for empty decoded text. If the first parse fails, the
	 * body text and the error are logged and a second parse is tried, and any JSONException from
	 * that parse reaches the caller.
	 */
	public static JSONObject parseJson(byte[] body) throws UnsupportedEncodingException, JSONException {
		JSONObject result = null;

		if (body.length != 0) {
			try {
				String strResponce = bodyAsString(body);
				if (!TextUtils.isEmpty(strResponce))
					result = new JSONObject(strResponce);
			}
			catch (Exception ex) {
				try {
					LogWriter.logInfo(String.format("JSON - %s", bodyAsString(body)));
				}
				catch (Exception e) {
				}
				LogWriter.logException(ex);
				// Retry with the platform default charset
				result = new JSONObject(new String(body));
			}
		}
		return result;
	}
	
	protected JSONObject getJsonObject() throws UnsupportedEncodingException, JSONException {
		return parseJson(getBody());
	}

	/**
	 * Unlike parseJson, this has no fallback: the text is always decoded as UTF-8, and bad JSON
	 * throws.
	 */
	protected static JSONArray parseJsonArray(byte[] body) throws UnsupportedEncodingException, JSONException {
		String strBody = new String(body, "utf-8");
		return new JSONArray(strBody);
	}
}
