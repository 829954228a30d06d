/*
 * Holds the parsed JSON body of a reply along with its status code and headers. Build it through
 * create, because the constructor leaves json unset.
 */
package com.zenvitor.chat.responses;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicJsonResponse extends ResponseJson {
	
	private JSONObject json;
	
	protected BasicJsonResponse(int nCode, Map<String, List<String>> aHeader, byte[] aContent) {
		super(nCode, aHeader, aContent);
	}
	
	public static BasicJsonResponse create(int nCode, Map<String, List<String>> aHeader, byte[] aContent) throws	UnsupportedEncodingException, JSONException {
		BasicJsonResponse response = new BasicJsonResponse(nCode, aHeader, aContent);
		// A parse error reaches the caller, so create returns no object for a body that cannot be
		// parsed.
		response.json = parseJson(aContent);
		return response;
	}
}
