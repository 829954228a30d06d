/*
 * Wraps share settings parsed from JSON and caches each value after its first read. Flags count as
 * true only when the stored integer is exactly 1. The icon URL prefers the 2x key on China devices
 * and falls back to the other key.
 */
package com.zenvitor.android.servers.web.geo;

import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSettingsEntry extends JsonEntry {

	ShareSettingsEntry(JSONObject item) {
		super(item);
	}

	ShareSettingsEntry(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	public ShareSettingsEntry() {
	}

	/**
	 * A null Boolean marks "not read yet". A missing flag reads as 0, so false, and only 1 counts
	 * as true; a value of 2 is false.
	 */
	public Boolean isDisabled(){
		if(disable == null)
			disable = getInt("Disable", 0) == 1;
		return disable;
	}

	public Boolean isUseInMoments(){
		if(useInMoments == null)
			useInMoments = getInt("UseInMoments", 0) == 1;

		return useInMoments;
	}

	/**
	 * Missing both keys yields "", which is cached like any other value.
	 */
	public String getIconUrl(){
		if(iconUrl == null)
			iconUrl = pickLocalized("iconUrl", "iconUrl2x", toJObject());
		return iconUrl;
	}

	/**
	 * For example, on a China device with only "iconUrl" present, the 2x lookup misses and
	 * "iconUrl" is returned.
	 */
	private static String pickLocalized(String keyNormal, String keyRetina, JSONObject json){
		boolean isChina = My.Device.isChinaDevice();
		String keyThis = isChina ? keyRetina : keyNormal;
		String keyAlt = isChina ? keyNormal : keyRetina;
		String value = json.optString(keyThis, null);
		if (value == null)
			value = json.optString(keyAlt, "");
		return value;
	}

	private Boolean disable;
	private Boolean useInMoments;
	private String iconUrl;
}
