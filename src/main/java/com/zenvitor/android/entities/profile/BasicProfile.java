/*
 * Wraps a JSON profile in ProfileBase without binding any typed fields. parse turns null, empty or
 * malformed input into an empty instance, logging any parse failure.
 */
package com.zenvitor.android.entities.profile;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class BasicProfile extends ProfileBase {
	private BasicProfile() {
	}

	private BasicProfile(JSONObject json) {
		super(json);
	}

	public static BasicProfile parse(String json) {
		if (!StringHelper.isEmpty((CharSequence) json)) {
			try {
				return new BasicProfile(new JSONObject(json));
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return new BasicProfile();
	}
}
