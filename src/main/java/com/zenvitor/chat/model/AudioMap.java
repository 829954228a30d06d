/*
 * Maps string keys to MediaInfo parsed with MediaInfo.fromJson, using "def" as the default key.
 * When that key is absent, getDefaultEntry returns the shared MediaInfo.EMPTY, whose setters
 * ignore writes.
 */
package com.zenvitor.chat.model;

import org.json.JSONObject;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class AudioMap extends AbstractJsonMap<MediaInfo> {

	public AudioMap(){
	}

	public AudioMap(JSONObject jo){
		super(jo);
	}

	@Override
	protected MediaInfo createEntry(JSONObject jo) {
		return parseEntry(jo);
	}

	@Override
	protected MediaInfo createDefaultEntry() {
		return emptyEntry();
	}

	protected MediaInfo parseEntry(JSONObject jo) {
		return MediaInfo.fromJson(jo);
	}

	@Override
	protected String getDefaultKey() {
		return "def";
	}

	protected MediaInfo emptyEntry() {
		return MediaInfo.EMPTY;
	}
}
