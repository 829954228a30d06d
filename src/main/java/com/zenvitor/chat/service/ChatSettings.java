/*
 * Persistent chat settings. OpenSessionTask writes the server URL, the time offset as server id,
 * and the device id here.
 */
package com.zenvitor.chat.service;

import com.zenvitor.chat.api_client.AuthInfo;

import java.util.Collection;

public interface ChatSettings {
    AuthInfo getSession();

    String getServerUrl();

    void setServerId(int serverId);

    void setServerUrl(String serverUrl);

    void setDeviceId(String deviceId);

    void setSession(AuthInfo session);

    Collection<String> getRecentIds();
}
