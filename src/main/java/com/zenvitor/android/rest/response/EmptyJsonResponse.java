/*
 * Holds a JSON reply whose content is not read here. create wraps the protected constructor, which
 * passes code, headers and body to ResponseJson and does no parsing of its own.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EmptyJsonResponse extends ResponseJson {
	protected EmptyJsonResponse(int code, Map<String, List<String>> headers,
			byte[] body) {
		super(code, headers, body);
	}

	public static EmptyJsonResponse create(int code,
			Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		return new EmptyJsonResponse(code, headers, body);
	}

}
