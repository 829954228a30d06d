/*
 * Session and testing endpoint urls for the session server, filled once in the constructor from a
 * single base url. There is no refresh, so a new base needs a new object. ServerConfig builds it
 * lazily from its session url, and the package-private constructor keeps creation inside this
 * package.
 */
package com.zenvitor.android.help_classes.config;

import com.zenvitor.android.common.help_classes.config.IUrl;
import com.zenvitor.android.common.help_classes.config.UrlsHolder;

public class DeviceUrls extends UrlsHolder {
    /**
     * Versioned device paths; these fields are written only by applyUrls.
     */
    @IUrl(value = "/api/Device/v1/EndSession")
    private String endSessionUrl;
    @IUrl(value = "/api/Device/v1/Logout")
    private String logoutUrl;
    @IUrl(value = "/api/Device/v1/StartSession")
    private String startSessionUrl;
    @IUrl(value = "/api/Device/v1/UpdateSession")
    private String updateSessionUrl;
    /**
     * The testing paths share the session base with the device paths.
     */
    @IUrl(value = "/api/Testing/v1/TestLatency")
    private String testLatencyUrl;
    @IUrl(value = "/api/Testing/v1/TestSpeed")
    private String testSpeedUrl;
    @IUrl(value = "/api/Testing/v1/TestFile")
    private String testFileUrl;
    @IUrl(value = "/api/Device/v1/PutRelations")
    private String putRelationsUrl;
    @IUrl(value = "/api/Device/v1/GetRelations")
    private String getRelationsUrl;
    /**
     * The base exactly as given, kept for callers; the filled fields are not rebuilt from it.
     */
    private final String baseUrl;

    DeviceUrls(final String url) {
        baseUrl = url;
        applyUrls(this, url);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEndSessionUrl() {
        return endSessionUrl;
    }

    public String getStartSessionUrl() {
        return startSessionUrl;
    }

    public String getUpdateSessionUrl() {
        return updateSessionUrl;
    }

    public String getTestLatencyUrl() {
        return testLatencyUrl;
    }

    public String getTestSpeedUrl() {
        return testSpeedUrl;
    }

    public String getTestFileUrl() {
        return testFileUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public String getPutRelationsUrl() {
        return putRelationsUrl;
    }

    public String getGetRelationsUrl() {
        return getRelationsUrl;
    }
}
