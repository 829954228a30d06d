/*
 * Lists everything a request needs from the active profile: access, ids, language, URL sets,
 * tokens, endpoint and admin mode. The default methods at the end add no logic and only forward to
 * the abstract ones, so an implementer supplies just the abstract methods.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.help_classes.config.ChatUrls;
import com.zenvitor.android.help_classes.config.ServerConfig;
import com.zenvitor.android.help_classes.config.VocabUrls;

public interface ProfileSource extends AccessSource {
    /**
     * The flag selects which URL set is returned; getVocabUrls() without it leaves the choice to
     * the implementation.
     */
    VocabUrls getVocabUrls(boolean isHostProfile);

    String getLanguageCode();

    String getProfileId();

    @Override
    ApiUrls getAccountConfig();

    VocabUrls getVocabUrls();

    int getAge();

    ChatUrls getChatUrls();

    ServerConfig getServerConfig();

    String getProfileName();

    /**
     * Session credentials of the profile, as its session settings store them.
     */
    String getAuthToken();

    /**
     * May carry the same value as getAuthToken, as ProfileController returns it.
     */
    String getAuthorization();

    String getChatToken();

    String getEndpoint();

    boolean isAdmin();

    /**
     * Other names under which requests reach the values above.
     */
    default ApiUrls getApiUrls() {
        return getAccountConfig();
    }

    default ChatUrls getChatConfig() {
        return getChatUrls();
    }

    /**
     * The alternate flag is passed through unchanged as the URL-set selector.
     */
    default VocabUrls getCdnConfig(boolean alternate) {
        return getVocabUrls(alternate);
    }

    default ServerConfig getSettings() {
        return getServerConfig();
    }

    default ServerConfig getServerSettings() {
        return getServerConfig();
    }

    default String getAuthHeader() {
        return getAuthorization();
    }

    default String getContextKey() {
        return getChatToken();
    }

    default String getUserId() {
        return getProfileId();
    }
}
