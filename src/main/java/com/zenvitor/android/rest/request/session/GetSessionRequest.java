/*
 * Builds a "GetSession" call that is posted to the API base URL and parsed into a LoginResponse.
 * When a user is signed in and has a token, the body also carries the token, the user id and a
 * hash signature over them; otherwise only the action is sent. The headers from BaseSessionRequest
 * add the same identity.
 */
package com.zenvitor.android.rest.request.session;

import com.zenvitor.android.controller.AccessSource;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.rest.response.LoginResponse;
import com.zenvitor.android.util.HashHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GetSessionRequest extends BaseSessionRequest<LoginResponse, Void> {

	public GetSessionRequest(AccessSource a) {
		super(a);
		// The same literal is part of the signed string below.
		putObject("action", "GetSession");
        // This is the same guard as the header code in BaseSessionRequest. The signed parts are
        // joined with no separator in a fixed order, so reordering them changes the hash.
        if (SessionManager.getApi().getCurrentUser() != null
                && SessionManager.getCurrentAccount().getCredentials().getToken() != null) {
            // signature covers the base url, the action, the auth token and the user id
            putObject("signature", HashHelper.hash(AppUtils.getApiBaseUrl() + "GetSession" + SessionManager.getCurrentAccount().getCredentials().getToken() + SessionManager.getApi().getCurrentUser().getUserId()));
            putObject("AuthToken", SessionManager.getCurrentAccount().getCredentials().getToken());
            putObject("UserId", SessionManager.getApi().getCurrentUser().getUserId());
        }
	}
	
	@Override
	public String getUrl() {
		return AppUtils.getApiBaseUrl();
	}

    @Override
    protected LoginResponse createResponse(int statusCode, Map map, byte[] byReponse) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, map, byReponse);
    }

    protected LoginResponse parseResponse(int statusCode, Map<String, List<String>> headers, byte[] byReponse) throws UnsupportedEncodingException, JSONException
    {
        // The headers are kept with the status and the body in the LoginResponse.
        return new LoginResponse(statusCode, headers, byReponse);
    }
}
