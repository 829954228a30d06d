/*
 * Maps string keys to DualText parsed with DualText.fromJson under the default key "def", and an
 * absent default gives the shared DualText.EMPTY. Only the implicit no-argument constructor
 * exists, so instances start empty.
 */
package com.zenvitor.chat.model;

import org.json.JSONObject;

public class VideoMap extends AbstractJsonMap<DualText> {

	@Override
	protected DualText createEntry(JSONObject jo) {
		return parseEntry(jo);
	}

	@Override
	protected DualText createDefaultEntry() {
		return emptyEntry();
	}

	protected DualText parseEntry(JSONObject jo) {
		return DualText.fromJson(jo);
	}

	@Override
	protected String getDefaultKey() {
		return "def";
	}

	protected DualText emptyEntry() {
		return DualText.EMPTY;
	}
}
