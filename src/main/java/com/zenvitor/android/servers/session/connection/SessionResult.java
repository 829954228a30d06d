/*
 * Carries an open or poll outcome to SessionManager: the session id, the server's meta marker in
 * token, and version info, which only an open sets.
 */
package com.zenvitor.android.servers.session.connection;

public class SessionResult {
	private String sessionId;
	private String versionInfo;
	private String token;
	
	public String getSessionId() {
		return sessionId;
	}
	public SessionResult setSessionId(String sessionId) {
		this.sessionId = sessionId;
		return this;
	}
	public String getVersionInfo() {
		return versionInfo;
	}
	public SessionResult setVersionInfo(String versionInfo) {
		this.versionInfo = versionInfo;
		return this;
	}
	public String getToken() {
		return token;
	}
	public SessionResult setToken(String token) {
		this.token = token;
		return this;
	}
}
