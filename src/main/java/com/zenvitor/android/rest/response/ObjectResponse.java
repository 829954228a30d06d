/*
 * Parses the body into a JSON object inside create, after the protected constructor returns, and
 * keeps it in a private field. A malformed body throws from create instead of producing an
 * instance.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectResponse extends ResponseJson {
	private JSONObject json;
	
	protected ObjectResponse(int code, Map<String, List<String>> headers, byte[] body) {
		super(code, headers, body);
	}
	
	public static ObjectResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		ObjectResponse response = new ObjectResponse(code, headers, body);
		response.json = ObjectResponse.parseJson(body);
		return response;
	}
}
