/*
 * Wraps one option from JSON and caches each field on first read. It exposes a code as its id, a
 * sort key that falls back to the text, a state whose lowest bit means enabled, and nested share
 * settings.
 */
package com.zenvitor.android.servers.web.geo;

import android.text.TextUtils;

import com.zenvitor.android.common.rest.IRequestParameter;
import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionEntry extends JsonEntry implements IRequestParameter{
	public OptionEntry(JSONObject item) {
		super(item);
	}
	
	public String getCode() {
		if (code == null)
			code = getString("code");
		
		return code;
	}

	/**
	 * An option is identified by its code.
	 */
	public String getId() {
		return getCode();
	}

	public String getSortKey() {
		// An empty or missing "sortKey" falls back to the text, so options without one sort by
		// their text.
		if (sortKey == null) {
			String val = getString("sortKey");
			sortKey = TextUtils.isEmpty(val) ? getText() : val;
		}
		
		return sortKey;
	}
	
	public String getText() {
		if (text == null)
			text = getString("text");
		
		return text;
	}
	
	public int getState() {
		// -1 marks "not read yet"; a stored -1 is re-read on each call.
		if (state == -1)
			state = getInt("state");
		
		return state;
	}

	public boolean isEnabled() {
		// Tests only bit 0. For example, state 3 is enabled and state 2 is not.
		return (getState() & 0x1) == 0x1;
	}

	/**
	 * "data" holds JSON text. Text that fails to parse gives empty settings, never null.
	 */
	public ShareSettingsEntry getData() {
		if(data == null)
			try {
				data = new ShareSettingsEntry(getString("data", ""));
			} catch (JSONException e) {
				data = new ShareSettingsEntry(new JSONObject());
			}
		return data;
	}

	private String code;
	private String sortKey;
	private String text;
	private int stateCopy = -1;
	private int state = -1;
	private ShareSettingsEntry data;
}
