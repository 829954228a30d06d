/*
 * Answers ProfileSource queries by reading the ProfileContext on every call, with nothing cached:
 * access from isVerified, the language code from the context's dispatcher, ids from the context,
 * URL sets from the server option, and tokens from the location's auth state and session. Only the
 * account configuration comes from SessionManager instead of the profile.
 */
package com.zenvitor.android.controller;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.help_classes.config.ChatUrls;
import com.zenvitor.android.help_classes.config.ServerConfig;
import com.zenvitor.android.help_classes.config.VocabUrls;

public class ProfileController implements ProfileSource {
    private final ProfileContext profileContext;

    public ProfileController(ProfileContext profileContext) {
        this.profileContext = profileContext;
    }

    @Override
    public boolean hasAccess() {
        return profileContext.isVerified();
    }

    @Override
    public String getLanguageCode() {
        return profileContext.getDispatcher().getCode();
    }

    @Override
    public String getProfileId() {
        return profileContext.getUserId();
    }

    @Override
    public ApiUrls getAccountConfig() {
        return SessionManager.getAccountInfo();
    }

    @Override
    public VocabUrls getVocabUrls() {
        // The result of isHostProfile is passed as the useMirror flag, so the details'
        // isCacheCatalogs value decides which URL set comes back.
        return getVocabUrls(isHostProfile());
    }

    @Override
    public VocabUrls getVocabUrls(boolean useMirror) {
        return getServerConfig().getMirrorUrls(useMirror);
    }

    @Override
    public int getAge() {
        ProfileDetails profile = profileContext.getDetails();
        // No details gives 0; otherwise the value is the details' getCurEndpoint.
        return profile != null ? profile.getCurEndpoint() : 0;
    }

    @Override
    public ChatUrls getChatUrls() {
        return getServerConfig().getChatUrls();
    }

    @Override
    public ServerConfig getServerConfig() {
        return profileContext.getOption();
    }

    public boolean isHostProfile() {
        return profileContext.getDetails().isCacheCatalogs();
    }

    @Override
    public String getProfileName() {
        // Reads the context's getId, while getProfileId reads getUserId.
        return profileContext.getId();
    }

    @Override
    public String getAuthToken() {
        // The session settings keep the token as the first value of the auth state.
        return profileContext.getLocation().getAuthState().getUrl();
    }

    @Override
    public String getAuthorization() {
        // Returns exactly the same value as getAuthToken.
        return getAuthToken();
    }

    @Override
    public String getChatToken() {
        return profileContext.getLocation().getSession().getToken();
    }

    @Override
    public String getEndpoint() {
        ProfileDetails profile = profileContext.getDetails();
        // No details gives an empty string; otherwise whatever getEndpoint returns is turned into
        // text with String.valueOf.
        return profile != null ? String.valueOf(profile.getEndpoint()) : "";
    }

    @Override
    public boolean isAdmin() {
        return profileContext.getLocation().isAdminMode();
    }
}
