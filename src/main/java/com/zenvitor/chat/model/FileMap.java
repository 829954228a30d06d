/*
 * Maps string keys to ImageInfo parsed with ImageInfo.fromJson, using "def" as the default key.
 */
package com.zenvitor.chat.model;

import org.json.JSONObject;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class FileMap extends AbstractJsonMap<ImageInfo> {

	/**
	 * Starts with the empty HashMap from the superclass no-argument constructor.
	 */
	public FileMap(){
	}

	public FileMap(JSONObject jo){
		super(jo);
	}

	@Override
	protected ImageInfo createEntry(JSONObject jo) {
		return parseEntry(jo);
	}

	@Override
	protected ImageInfo createDefaultEntry() {
		return emptyEntry();
	}

	protected ImageInfo parseEntry(JSONObject jo) {
		return ImageInfo.fromJson(jo);
	}

	@Override
	protected String getDefaultKey() {
		return "def";
	}

	/**
	 * A missing default key returns the shared ImageInfo.EMPTY rather than a new instance.
	 */
	protected ImageInfo emptyEntry() {
		return ImageInfo.EMPTY;
	}
}
