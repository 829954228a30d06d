/*
 * Holds one vocabulary item as a mutable bean, filled either through setters or from a server JSON
 * object with capitalized keys. The local id is not read from JSON and is assigned later through
 * setId, while isLocal depends on remoteId alone.
 */
package com.zenvitor.android.common.entities.vocabs;

import org.json.JSONObject;

public class Vocab implements IVocab {
	private int id;
	private int remoteId;
	private int flags;
	private String meaning;
	private int sortKey;
	private String data;
	private String audioTag;
	private int progress;
	private int errors;
	
	public Vocab() {
	}
	
	/**
	 * A missing Meaning or AudioTag becomes an empty string, and so does a missing Data, since
	 * org.json optString falls back to an empty string. A missing Id or SortKey becomes 0, and
	 * progress and errors start at 0.
	 */
	public Vocab(JSONObject jsonVocab) {
		remoteId = jsonVocab.optInt("Id");
		meaning = jsonVocab.optString("Meaning", "");
		audioTag = jsonVocab.optString("AudioTag", "");
		sortKey = jsonVocab.optInt("SortKey");
		data = jsonVocab.optString("Data");
		progress = 0;
		errors = 0;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	@Override
	public String getMeaning() {
		return meaning;
	}
	
	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	@Override
	public int getSortKey() {
		return sortKey;
	}
	
	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public String getAudioTag() {
		return audioTag;
	}
	
	public void setAudioTag(String audioTag) {
		this.audioTag = audioTag;
	}

	@Override
	public String getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int getErrors() {
		return errors;
	}
	
	public void setErrors(int errors) {
		this.errors = errors;
	}
	
	@Override
	public boolean isLocal() {
		// A remoteId of -1 marks an item made on the device; the default constructor leaves
		// remoteId at 0, so such an item counts as local only after setRemoteId(-1).
		return getRemoteId() == -1;
	}
}
