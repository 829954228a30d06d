/*
 * Extracts a "TKK" value from a fetched page body by finding the "TKK=eval(" script and combining
 * three numbers captured from it. Only the byte-array constructor parses; the string constructor
 * leaves the value empty.
 */
package com.zenvitor.android.servers.translate;

import com.zenvitor.android.common.rest.response.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TkkResponse extends Response {
	/**
	 * Stays "" when the key or the pattern is not found.
	 */
	private String tkk = "";
	
	protected TkkResponse(int statusCode, String body) {
		super(statusCode, body);
	}
	
	public TkkResponse(int statusCode, byte[] body) {
		super(statusCode, body);
		parseTkk();
	}
	
	public String getTkk() {
		return tkk;
	}
	
	private void parseTkk() {
		String resp = bodyAsString();	
		final String key = "TKK=eval(";
		int p = resp.indexOf(key);
		if (p >= 0) {
			// The search is limited to 256 characters after the key, clipped at the end of the
			// body so substring cannot overrun.
			int len = 256;
			String tkkPortion = resp.substring(p, Math.min(p + len, resp.length()));
			//the script writes '=' as the escape sequence \x3d
			Pattern pattern = Pattern.compile(".*var a\\\\x3d(\\d+).*var b\\\\x3d(-*\\d+).*return (\\d+).*");
			Matcher matcher = pattern.matcher(tkkPortion);
			if (matcher.matches())
				tkk = matcher.group(3) + "." + String.valueOf(Long.parseLong(matcher.group(1)) + Long.parseLong(matcher.group(2)));
		}
	}

}
