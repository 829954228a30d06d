/*
 * Pulls a token out of a response body by matching "&tk=" and everything after it; only the
 * byte-array constructor parses, and the token stays empty otherwise.
 */
package com.zenvitor.android.servers.translate;

import com.zenvitor.android.common.rest.response.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenResponse extends Response {
	private String token = "";
	
	protected TokenResponse(int statusCode, String body) {
		super(statusCode, body);
	}

	public TokenResponse(int statusCode, byte[] body) {
		super(statusCode, body);
		parseToken();
	}

	public String getToken() {
		return token;
	}

	private void parseToken() {
		String resp = bodyAsString();
		Pattern patternTk = Pattern.compile("&tk=(.*)");
		Matcher matcherTk = patternTk.matcher(resp);
		// matches() needs the whole body to match, and "." does not cross line breaks, so the body
		// must start with "&tk=" and be one line; "&tk=123.456" gives "123.456".
		if (matcherTk.matches())
			token = matcherTk.group(1);
	}
}
