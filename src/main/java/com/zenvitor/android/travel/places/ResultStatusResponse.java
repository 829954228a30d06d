/*
 * Holds the parsed JSON of a result reply and reports whether its code field marks success.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultStatusResponse extends ResponseJson {
	private JSONObject json;
	
	/**
	 * The constructor doesn't parse, so json stays null until fromResponse assigns it; getCode on
	 * an instance built only this way would fail.
	 */
	protected ResultStatusResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
		super(statusCode, headers, body);
	}
	
	/**
	 * The factory parses the body and sets json before returning, so its instances are ready for
	 * getCode.
	 */
	public static ResultStatusResponse fromResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		ResultStatusResponse response = new ResultStatusResponse(statusCode, headers, body);
		response.json = parseJson(body);
		return response;
	}

	public String getCode() {
		return this.json.optString("code");
	}
	
	public boolean isSuccess() {
		return this.getCode().compareTo("000000") == 0;
	}
}
