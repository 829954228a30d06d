/*
 * Reads a login reply from the inherited json. hasSuccessCode checks the application-level code
 * string, and getSession returns the session only when that check passes.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponsePost;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends ResponsePost {

	public LoginResponse(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		super(code, headers, body);
	}
	
	public String getSession() {
		if (hasSuccessCode() && json.has("data")) {
			JSONObject data = json.optJSONObject("data");
			if (data != null && data.has("session")) {
				return data.optString("session");
			}
		}
		// An empty string, not null, covers a failed code, a missing "data" and a missing
		// "session".
		return "";
	}

	public boolean hasSuccessCode() {
		return json.has("code") && json.optString("code").equals("000000");
	}
}
