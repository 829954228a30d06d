/*
 * Carries four status strings (user id, host count, VIP and auth flag) for the chat model's
 * HostProfile contract, and converts them to and from a JSONObject under snake_case keys.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthStatus extends com.zenvitor.chat.model.HostProfile {
	private String hostCount;
	private String userId;
	private String isVip;
	private String authFlag;
	
	@Override
	public JSONObject toJObject() throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("user_id", this.userId);
		jObj.put("host_count", this.hostCount);
		jObj.put("is_vip", this.isVip);
		// A field that is still null, as on an AuthStatus not built by fromJson, is left out,
		// since put with a null value removes the key.
		jObj.put("auth_flag", this.authFlag);
		return jObj;
	}
	
	public static AuthStatus fromJson(JSONObject jObj) {
		AuthStatus item = new AuthStatus();
		// A missing key becomes an empty string, so fromJson never leaves a field null. jObj
		// itself must not be null.
		item.userId = jObj.optString("user_id", "");
		item.hostCount = jObj.optString("host_count", "");
		item.isVip = jObj.optString("is_vip", "");
		item.authFlag = jObj.optString("auth_flag", "");
		return item;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getHostCount() {
		return hostCount;
	}

	@Override
	public String getIsVip() {
		return isVip;
	}

	@Override
	public String getAuthFlag() {
		return authFlag;
	}
	
}
