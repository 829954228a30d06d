/*
 * Reads a user-list reply from the JSON object parsed by ResponsePost and exposes its error, its
 * user list and its meta block. Each getter builds its value on the first call and caches it.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.rest.response.ErrorResponse;
import com.zenvitor.android.common.rest.response.MetaUserResponse;
import com.zenvitor.android.common.rest.response.ResponsePost;
import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.servers.central.ProfileListCreator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ProfileListResponse extends ResponsePost {

	private ErrorResponse error;
	private List<ProfileView> users;
	private MetaUserResponse meta;

	public ProfileListResponse(int statusCode, Map<String, List<String>> responseHeaders, byte[] body) throws UnsupportedEncodingException, JSONException {
		super(statusCode, responseHeaders, body);
	}

	public ErrorResponse getError() {
		if (error == null) {
			// Without "err", the shared ErrorResponse.EMPTY is returned, so callers need no null
			// check.
			if (json.has("err"))
				error = new ErrorResponse(json.optJSONObject("err"));
			else
				error = ErrorResponse.EMPTY;
		}
		return error;
	}

	public List<ProfileView> getUsers() {
		if (users == null) {

			try {
				users = JsonHelper.toList(json.optJSONArray("users"), new ProfileListCreator());
			} catch (Exception e) {
				// A conversion failure yields an empty list, which is cached, so the failure is
				// neither retried nor reported.
				users = new ArrayList<ProfileView>();
			}
		}
		return users;
	}

	public MetaUserResponse getMeta() {
		if (meta == null) {
			// This follows the pattern of getError: a present "meta" gives a parsed block, and an
			// absent one gives MetaUserResponse.EMPTY.
			if (json.has("meta"))
				meta = new MetaUserResponse(json.optJSONObject("meta"));
			else
				meta = MetaUserResponse.EMPTY;
		}
		return meta;
	}
}
