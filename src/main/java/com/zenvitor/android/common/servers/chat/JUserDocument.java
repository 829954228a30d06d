package com.zenvitor.android.common.servers.chat;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

/**
 * A document a user sent for verification: its type, where the uploaded file lies, whose it is
 * and when it was given.
 */
public class JUserDocument extends JsonEntry {

	public JUserDocument() {
	}

	public JUserDocument(JSONObject json) {
		super(json);
	}

	public void setUserId(String userId) {
		put("userId", userId);
	}

	public void setTimestamp(Double timestamp) {
		put("timestamp", timestamp);
	}

	public void setDocument(Integer documentType) {
		put("document", documentType);
	}

	public void setResource(String url) {
		put("resource", url);
	}
}
