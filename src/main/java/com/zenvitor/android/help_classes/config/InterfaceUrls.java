/*
 * Holds the "/Interface" endpoint URL, which applyUrls fills in from the core URL passed to the
 * constructor.
 */
package com.zenvitor.android.help_classes.config;

import com.zenvitor.android.common.help_classes.config.IUrl;
import com.zenvitor.android.common.help_classes.config.UrlsHolder;

public class InterfaceUrls extends UrlsHolder {
	@IUrl(path = "/Interface")
	private String interfaceUrl;
	
	public InterfaceUrls(String coreUrl) {
		applyUrls(this, coreUrl);
	}
	public String getInterfaceUrl() {
		return interfaceUrl;
	}
}
