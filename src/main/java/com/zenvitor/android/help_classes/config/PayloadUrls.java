/*
 * Holds the payload and upload endpoints resolved against the files URL from ServerConfig, and
 * builds relative media paths that carry no host.
 */
package com.zenvitor.android.help_classes.config;

import android.net.Uri;

import com.zenvitor.android.common.help_classes.config.IUrl;
import com.zenvitor.android.common.help_classes.config.UrlsHolder;

public class PayloadUrls extends UrlsHolder {
	@IUrl(path = "/v1/payload")
	private String payloadUrl;
	@IUrl(path = "/api/v1/Upload")
	private String uploadUrl;
	
	public PayloadUrls(ServerConfig config) {
		applyUrls(this, config.getFiles());
	}

	public String getUploadUrl() {
		return uploadUrl;
	}
	public String getPayloadUrl() {
		return payloadUrl;
	}
	
	public static String userMediaUrl(String name) {
		// An empty base leaves only the path; for example, name "A.png" gives "usermedia/a.png".
		return Uri.parse("").buildUpon()
				.path("usermedia")
				.appendPath(name.toLowerCase())
				.build().toString();
	}
	
	public static String chatMediaUrl(String name) {
		return Uri.parse("").buildUpon()
				.path("chatmedia")
				.appendPath(name.toLowerCase())
				.build().toString();
	}

    public static String encodedUrl(String p) {
        // encodedPath takes p as already encoded, so unlike the helpers above it applies only
        // lowercasing.
        return Uri.parse("").buildUpon()
                .encodedPath(p.toLowerCase())
                .build().toString();
    }
}
