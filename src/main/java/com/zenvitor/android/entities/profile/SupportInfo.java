/*
 * Exposes a support entry's docMsg and supportUserID as its title and subtitle. Each is read from
 * the wrapped JSON on first request and cached; a value that is still empty is read again on the
 * next call.
 */
package com.zenvitor.android.entities.profile;

import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class SupportInfo extends JsonEntry implements ProfileLabels2 {
	private String supportUserId, docMsg;
	
	SupportInfo() {
	}
	
	public SupportInfo(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	@Override
	public String getTitle() {
		if (TextUtils.isEmpty(docMsg))
			docMsg = readString("docMsg");
		return docMsg;
	}
	
	@Override
	public String getSubtitle() {
		if (TextUtils.isEmpty(supportUserId))
			supportUserId = readString("supportUserID");
		return supportUserId;
	}
}
