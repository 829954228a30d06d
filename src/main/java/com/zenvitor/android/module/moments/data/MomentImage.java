/*
 * Wraps one image's JSON, holding its "fi_url" and "fi_size" with cached getters and chainable
 * setters; a local path is kept beside the JSON.
 */
package com.zenvitor.android.module.moments.data;

import com.zenvitor.android.common.serialization.JsonEntry;

import org.json.JSONObject;

public class MomentImage extends JsonEntry {
    public MomentImage() {

    }

    public MomentImage(JSONObject json) {
        super(json);
    }

	private String url;
	private String size;

    /**
     * Held only in memory: it is never written to or read from the JSON.
     */
    private String path;
	
	public String getUrl() {
		if (url == null)
            url = getString("fi_url");
		return url;
	}
	
	public String getSize() {
		if (size == null)
            size = getString("fi_size");
		return size;
	}

    public MomentImage setUrl(String url) {
        this.url = url;
        put("fi_url", (Object) this.url);
        return this;
    }

    public MomentImage setSize(String size) {
        this.size = size;
        put("fi_size", (Object) this.size);
        return this;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
