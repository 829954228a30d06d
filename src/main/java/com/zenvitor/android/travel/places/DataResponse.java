/*
 * Base for the list replies: parses the body on construction, keeps the profile for subclasses and
 * lazily caches the data object from which subclasses read their lists.
 */
package com.zenvitor.android.travel.places;

import com.zenvitor.android.common.rest.response.ResponseJson;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataResponse extends ResponseJson {
	private JSONObject json;
	private JSONObject data;
	private final ProfileContext profile;
	
	DataResponse(ProfileContext profile, int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
		super(statusCode, headers, body);
		this.profile = profile;
		this.json = parseJson(body);
	}
	
	public JSONObject getData() {
		// Null when "data" is absent or not an object, and then rechecked on each call.
		if(this.data == null) {
			this.data =  this.json.optJSONObject("data");
		}
		return this.data;
	}
	
	protected ProfileContext getProfile() {
		return this.profile;
	}

	public String getCode() {
		return this.json.optString("code");
	}
	
	public boolean isSuccess() {
		// True only for the exact code 000000; a reply without a code can't match.
		return this.getCode().compareTo("000000") == 0;
	}
}
