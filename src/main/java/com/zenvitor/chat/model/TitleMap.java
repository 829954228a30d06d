/*
 * Maps string keys to JTitle entries built from JSON. Because createDefaultEntry is not
 * overridden, getDefaultEntry returns null when the empty default key is absent.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.models.JTitle;

import org.json.JSONObject;

public class TitleMap extends AbstractJsonMap<JTitle> {

	public TitleMap(JSONObject jo){
		super(jo);
	}

	@Override
	protected JTitle createEntry(JSONObject jo) {
		return parseEntry(jo);
	}

	protected JTitle parseEntry(JSONObject jo) {
		return new JTitle(jo);
	}

	@Override
	protected String getDefaultKey() {
		return "";
	}
}
