/*
 * Parses the body in create and keeps two checks apart. isOK covers the status-level outcome
 * through the base class, while isSuccess and getReason read the server's verdict from the JSON.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessResponse extends ResponseJson {
	private JSONObject json;
	
	protected SuccessResponse(int code, Map<String, List<String>> headers, byte[] body) {
		super(code, headers, body);
	}

	public static SuccessResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		SuccessResponse response = new SuccessResponse(code, headers, body);
		response.json = SuccessResponse.parseJson(body);
		return response;
	}
	
	/**
	 * True when the server answered with a success status and no error text; isSuccess then
	 * tells the outcome.
	 */
	public boolean isOK() {
		return isSuccessful() && !withError();
	}

	public boolean isSuccess() {
		// Needs both the key and a true value; an absent, false or non-boolean field all give
		// false.
		return json.has("isSuccess") && json.optBoolean("isSuccess", false);
	}

    public int getReason() {
        // 0 unless "reason" holds a number.
        return json.has("reason") ? json.optInt("reason", 0) : 0;
    }
}
