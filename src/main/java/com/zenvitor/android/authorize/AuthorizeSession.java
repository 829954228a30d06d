/*
 * Holds a session token fixed at construction, plus server state and URL objects that callers
 * attach later through setters; only the token and the server state have getters.
 */
package com.zenvitor.android.authorize;

import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.help_classes.config.ServerState;

public class AuthorizeSession {

	public AuthorizeSession(String sToken) {
		token = sToken;
	}

	public String getToken() {
		return token;
	}

	private String token;
	private ServerState sessionInfo;
	private ApiUrls userInfo;

	public ServerState getSessionInfo() {
		return sessionInfo;
	}
	
	public void setSessionInfo(ServerState sessionInfo) {
		this.sessionInfo = sessionInfo;
	}
	
	public void setUserInfo(ApiUrls oUserInfo) {
		userInfo = oUserInfo;
	}
}
