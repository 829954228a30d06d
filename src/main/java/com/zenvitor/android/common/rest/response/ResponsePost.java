/*
 * Base for POST responses that parse the body into json in the constructor and then call
 * clearBody, so any parse failure propagates out of the constructor. The error-text constructor
 * leaves json null.
 */
package com.zenvitor.android.common.rest.response;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponsePost extends ResponseJson {
	protected JSONObject json;

	protected ResponsePost(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		super(statusCode, headers, body);
		json = parseJson(body);
		clearBody();
	}

	public ResponsePost(int statusCode, String response) {
		super(statusCode, response);
	}
}
