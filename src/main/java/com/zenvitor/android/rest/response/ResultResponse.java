/*
 * Parses a result reply in create and answers two separate questions. isOK says whether the call
 * itself went through, and isSuccess says whether the server reported success in the body.
 * getReason adds a numeric reason.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ResponseJson;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultResponse extends ResponseJson {
	private JSONObject json;
	
	protected ResultResponse(int code, Map<String, List<String>> headers, byte[] body) {
		super(code, headers, body);
	}

	public static ResultResponse create(int code, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		ResultResponse response = new ResultResponse(code, headers, body);
		response.json = ResultResponse.parseJson(body);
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
		// False for an explicit false and also for a missing or non-boolean "isSuccess".
		return json.has("isSuccess") && json.optBoolean("isSuccess", false);
	}

    public int getReason() {
        // A missing or non-numeric "reason" gives 0.
        return json.has("reason") ? json.optInt("reason", 0) : 0;
    }
}
