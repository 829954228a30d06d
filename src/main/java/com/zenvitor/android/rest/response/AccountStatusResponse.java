/*
 * Wraps an account-status reply: the constructor parses the JSON body once, and every getter reads
 * that object. When parsing failed and body is null, the getters fall back to false, empty text or
 * 0. The identifier type is read once and cached, and hasIdentifier tests it against three bit
 * masks.
 */
package com.zenvitor.android.rest.response;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.TimeConverter;
import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.rest.response.ResponseJson;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountStatusResponse extends ResponseJson {

	public JSONObject body;
	private Integer identifierType;

	public AccountStatusResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
		super(statusCode, headers, body);
		try {
			// A parse failure is only logged and leaves body null, so isSuccessful then reports
			// false even for a success status.
			this.body = getJsonObject();
		} catch (Exception e) {
			LogWriter.logException(e);
		}
	}
	
	@Override
	public boolean isSuccessful() {
		return super.isSuccessful() && body != null;
	}
	
	public boolean hasAccount(){
		return body != null  && body.optBoolean("hasAccount");
	}

	public String getEmail() {
		return body != null  ? body.optString("email") : "";
	}
	
	public int getUserIdentifierType() {
		// The value is cached after the first call. A missing key or a null body gives 0, and that
		// 0 is cached too.
		if (identifierType == null)
			identifierType = body != null  ? body.optInt("userIdentifierType", 0) : 0;
		return identifierType;
	}

	public long getTime(){
		try {
			// A null body throws here and lands in the catch, so the result is 0, the same as for
			// a missing or empty "time".
			String time = body.optString("time");
			if (!StringHelper.isNullOrEmpty(time))
				return TimeConverter.parseTime(time);
		} catch (Exception e) {
			LogWriter.logException(e);
		}
		return 0L;
	}

	public boolean hasIdentifier(){
		// True when bit 1 is set together with bit 0, 2 or 3: type 7 passes because 7 & 3 == 3,
		// while type 2 fails all three masks.
		return 	matchesMaskThree() || matchesMaskSix() || matchesMaskTen();
	}

	private boolean matchesMaskThree(){
		return (getUserIdentifierType() & 3) == 3;
	}

	private boolean matchesMaskSix(){
		return (getUserIdentifierType() & 6) == 6;
	}

	private boolean matchesMaskTen(){
		return (getUserIdentifierType() & 10) == 10;
	}
}
