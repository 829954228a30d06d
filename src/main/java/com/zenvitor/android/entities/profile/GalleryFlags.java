/*
 * Holds a gallery and flag string pair and converts it to and from a JSON object with the keys
 * gallery and flag; fromJson uses optString, so a missing key becomes an empty string.
 */
package com.zenvitor.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFlags {
	public String gallery = "";
	public String flag = "";

	public JSONObject toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("gallery", gallery);
		obj.put("flag", flag);
		return obj;
	}

	public static GalleryFlags fromJson(JSONObject obj) {
		GalleryFlags data = new GalleryFlags();
		data.gallery = obj.optString("gallery");
		data.flag = obj.optString("flag");
		return data;
	}

	public String getGallery() {
		return gallery;
	}
}
