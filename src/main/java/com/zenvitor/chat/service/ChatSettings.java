package com.zenvitor.chat.service;

import com.zenvitor.chat.api_client.AuthInfo;

import java.util.Collection;

/**
 * OpenSessionTask updates the server id, URL and device id from the login response.
 */
public interface ChatSettings {
    AuthInfo getSession();

    String getServerUrl();

    void setServerId(int paramInt);

    void setServerUrl(String paramString);

    void setDeviceId(String paramString);

    void setSession(AuthInfo paramAuthInfo);

    Collection<String> getRecentIds();
}
