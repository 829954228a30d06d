/*
 * Translation read from the server's JSON reply, with every field taken from its data object.
 */
package com.zenvitor.android.servers.translate;

import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.response.JsonBodyResponse;

import org.json.JSONObject;

public class TtsResponse extends JsonBodyResponse implements Translation {
	private JSONObject root;
	private JSONObject data;

	public TtsResponse(final int statusCode, final byte[] bodyBytes) {
		super(statusCode, bodyBytes);
		// Parse failures and empty bodies both fall back to an empty object, so the getters never
		// meet a null root.
		try {
			root = parseBody();
			if (root == null)
				root = new JSONObject();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			root = new JSONObject();
		}
	}

	/**
	 * Looked up once and cached; a missing data key also becomes an empty object.
	 */
	private JSONObject getData() {
		if (data == null) {
			data = root.optJSONObject("data");
			if (data == null)
				data = new JSONObject();
		}
		return data;
	}

	@Override
	public String getText() {
		// Unlike the other getters, this defaults to null, so a missing txt can be told apart from
		// empty text.
		return getData().optString("txt", null);
	}

	public String getLanguageCode() {
		return getData().optString("fl", "");
	}

	public String getUrl() {
		return getData().optString("url", "");
	}

	@Override
	public String getTransliteration() {
		return getData().optString("translit", "");
	}

	public String getMp3Url() {
		return getData().optString("mp3", "");
	}

	@Override
	public String getLanguage() {
		return getLanguageCode();
	}

}
