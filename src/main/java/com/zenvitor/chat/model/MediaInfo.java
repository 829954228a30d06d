/*
 * Holds a media link, hash and duration, built from JSON or written back to it.
 */
package com.zenvitor.chat.model;

import com.zenvitor.android.common.serialization.JsonHelper;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo implements JsonHelper.IJson {

	/**
	 * Shared placeholder whose setters do nothing, so its fields stay null, null and 0 whatever
	 * callers write.
	 */
	public final static MediaInfo EMPTY = new MediaInfo() {
		@Override
		public void setLink(String sValue) {
		}

		@Override
		public void setHash(String sValue) {
		}

		@Override
		public void setDuration(int nValue) {
		}
	};

	private String link;
	private String hash;
	private int duration;

	/**
	 * A null object yields null link and hash and a duration of 0. Otherwise an absent link or
	 * hash becomes "" and an absent duration becomes 0.
	 */
	public static MediaInfo fromJson(JSONObject jo){
		MediaInfo audioInfo = new MediaInfo();
		if (jo != null) {
			audioInfo.setLink(jo.optString("link", ""));
			audioInfo.setDuration(jo.optInt("duration"));
			audioInfo.setHash(jo.optString("hash"));
		}
		return audioInfo;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Any exception from put is logged and the partly filled object is returned. org.json drops a
	 * key whose value is null, so a null link or hash is left out.
	 */
	@Override
	public JSONObject toJObject() throws JSONException {
		JSONObject jo = new JSONObject();
		try{
			jo.put("link", getLink());
			jo.put("duration", getDuration());
			jo.put("hash", getHash());
		}catch (Exception e){
			ApiLogger.logError(e);
		}
		return jo;
	}
}
