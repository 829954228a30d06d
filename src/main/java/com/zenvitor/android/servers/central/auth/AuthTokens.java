/*
 * Holds one of two string pairs, chosen by the constructor used: an access token with its secret,
 * or a label with a count. The other pair stays null.
 */
package com.zenvitor.android.servers.central.auth;

public class 	AuthTokens {

	public AuthTokens(String accessToken, String accessTokenSecret) {
		super();
		this.token = accessToken;
		this.secret = accessTokenSecret;
	}

	public AuthTokens(String packageName, Integer packageSignature) {
		super();
		this.label = packageName;
		this.count = packageSignature;
	}
	private String token;

	private String secret;

	private String label;

	private Integer count;

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}


	public String getLabel() {
		return label;
	}
}
