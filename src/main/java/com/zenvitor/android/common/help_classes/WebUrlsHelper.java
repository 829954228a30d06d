package com.zenvitor.android.common.help_classes;

import android.net.Uri;

/**
 * Tells which links a web view shows itself and which go to another app (mail, phone, store and
 * other non-web schemes).
 */
public class WebUrlsHelper {

	public enum UrlType {
		OPEN_INTERNAL,
		OPEN_EXTERNAL
	}

	public static final WebUrlsHelper instance = new WebUrlsHelper();

	public UrlType getUrlType(String url) {
		String scheme = url == null ? null : Uri.parse(url).getScheme();
		if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
				|| scheme.equalsIgnoreCase("about") || scheme.equalsIgnoreCase("file") || scheme.equalsIgnoreCase("data")
				|| scheme.equalsIgnoreCase("javascript"))
			return UrlType.OPEN_INTERNAL;
		return UrlType.OPEN_EXTERNAL;
	}
}
