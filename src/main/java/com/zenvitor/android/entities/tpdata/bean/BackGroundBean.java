/*
 * Plain holder for an image, a title and a subtitle string, converted to and from org.json
 * objects; fields start as "" and missing keys on read also become "".
 */
package com.zenvitor.android.entities.tpdata.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BackGroundBean {
	public String image, title, subTitle;

	public BackGroundBean() {
		image = "";
		title = "";
		subTitle = "";
	}

	/**
	 * org.json drops a key whose value is null, so after setTitle(null) the output has no "title".
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("image", image);
		jobj.put("title", title);
		jobj.put("subTitle", subTitle);
		return jobj;
	}

	public static BackGroundBean fromJson(String jsonString) throws JSONException {
		JSONObject jobj = new JSONObject(jsonString);
		return fromJson(jobj);
	}

	public static BackGroundBean fromJson(JSONObject jobj) {
		BackGroundBean p = new BackGroundBean();
		p.image = jobj.optString("image");
		p.title = jobj.optString("title");
		p.subTitle = jobj.optString("subTitle");
		return p;
	}

	/**
	 * Only the image is normalized: null or the text "null" is replaced by "" in the field itself
	 * before it is returned.
	 */
	public String getImage() {
		if (image == null || image.equals("null")) {
			return image = "";
		}
		return image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
