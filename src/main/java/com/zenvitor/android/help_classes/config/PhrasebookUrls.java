/*
 * Phrasebook and header urls, filled by applyUrls from the server config's mirror url, or from its
 * CDN mirror when cdn is true. ServerConfig caches one object per choice.
 */
package com.zenvitor.android.help_classes.config;

import com.zenvitor.android.common.help_classes.config.IUrl;
import com.zenvitor.android.common.help_classes.config.UrlsHolder;

public class PhrasebookUrls extends UrlsHolder {
    @IUrl(value = "/v1/phrasebook")
    private volatile String phrasebookUrl;
    @IUrl(value = "/v1/headers")
    private volatile String headersUrl;

    PhrasebookUrls(final ServerConfig sc, final boolean cdn) {
        applyUrls(this, sc.getMirrorUrl(cdn));
    }

    public String getPhrasebookUrl() {
        return phrasebookUrl;
    }

    public String getHeadersUrl() {
        return headersUrl;
    }
}
