/*
 * Keeps the app's settings in one shared preference-backed store, with a typed getter and setter
 * per key and a default applied on each read. Three sub-configs, user settings, network config and
 * client config, are created and loaded on first access under the instance lock and then cached.
 * setUserId drops the user settings and network config so the next access reloads them for the new
 * user. The ban count prefers a user list kept in a storage container and falls back to a stored
 * counter.
 */
package com.zenvitor.android.help_classes.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenvitor.android.common.data_access_layer.container.common.CommonContainer;
import com.zenvitor.android.common.data_access_layer.container.common.CommonContainerModel;
import com.zenvitor.android.common.help_classes.config.BaseConfig;
import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ClientConfig;
import com.zenvitor.android.help_classes.DeveloperConfig;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.UserSettings;
import com.zenvitor.android.help_classes.UuidHelper;
import com.zenvitor.android.help_classes.smiles.RecentSmilesStore;

public class AppConfig extends BaseConfig {
	
	/**
	 * Created when the class loads, with the app context from ProgramHelper. The private
	 * constructor keeps this the only instance, and clearCache relies on that by clearing the
	 * fields of instance.
	 */
	public static final AppConfig instance = new AppConfig("App.config");

    private UserSettings userSettings;
    private DeveloperConfig networkConfig;
    private ClientConfig clientConfig;
    private String versionMarker;
    /**
     * Built for the current user id on first use and loaded once; later calls return the cached
     * object until setUserId clears it.
     */
    public synchronized UserSettings getUserSettings() {
        if (userSettings == null) {
            userSettings = new UserSettings(instance.getUserId());
            userSettings.loadSettings();
        }
        return userSettings;
    }

    /**
     * Cached after the first load; setUserId clears it, so the next call loads a fresh
     * DeveloperConfig.
     */
    public synchronized DeveloperConfig getNetworkConfig() {
        if (networkConfig == null) {
            networkConfig = new DeveloperConfig();
            networkConfig.load();
        }
        return networkConfig;
    }

    /**
     * Loaded once and cached; clearCache leaves this one in place.
     */
    public synchronized ClientConfig getClientConfig() {
        if (clientConfig == null) {
            clientConfig = new ClientConfig();
            clientConfig.load();
        }
        return clientConfig;
    }

    private void setVersionMarker(final String uuid) {
        this.versionMarker = uuid;
        // Persists the marker so it outlives the process, while the field spares getVersionMarker
        // another read of the store.
        putString("verMarker", uuid);
    }

    private AppConfig(final String resName) {
        super(ProgramHelper.getAppContext(), resName);
    }

    public String getUserId() {
        return this.getString("userId", "");
    }
    public void setUserId(final String userId) {
        // The id is stored before the caches are dropped, so a rebuilt UserSettings reads the new
        // id.
        putString("userId", userId);
        clearCache();
    }

    private synchronized void clearCache() {
        // Resets only user settings, network config and the recent-smiles store; the next getter
        // call rebuilds each of the first two.
        instance.userSettings = null;
        instance.networkConfig = null;
        RecentSmilesStore.INSTANCE.reset();
    }

    public int getConfigVersion() {
        return 1;
    }

    public void setFlags(final int flags) {
        putInt("flags", flags);
    }

    public int getFlags() {
        return getInt("flags", 0);
    }

    public boolean isGetStartedComplete() {
        return getBoolean("getStartedComplete", true);
    }

    public void setGetStartedComplete(final boolean value) {
        putBoolean("getStartedComplete", value);
    }

    public String getInitLanguage() {
        return getString("initLanguage", AppLanguageHelper.getSupportedDefaultLanguage());
    }

    public void setInitLanguage(final String value) {
        putString("initLanguage", value);
    }

    public boolean isSecureConnection() {
        // Defaults to true. ApiUrls and ChatUrls read this once when their classes load, while
        // ServerConfig.fromJson reads it on every parse, so a change reaches new server configs
        // but not endpoint lists already built.
        return getBoolean("secureConnection", true);
    }

    public void setSecureConnection(final boolean value) {
        putBoolean("secureConnection", value);
    }

    public String getPriorityEmail() {
        return getString("priorityEmail", "");
    }

    public void setPriorityEmail(final String priorityEmail) {
        putString("priorityEmail", priorityEmail);
    }
    public void addBan(String email) {
        try {
            // Without the storage permission the container is left untouched, and only the stored
            // counter below changes.
            if (ProgramHelper.getProgramController().getPermissions().hasPermission(EPermission.STORAGE)) {
                CommonContainerModel container = CommonContainer.load();
                if (container != null) {
                    container.getLoginData().addUser(email);
                    CommonContainer.save(container);
                }
            }
        } catch (Exception ignore) {
            // A failure is logged at info level, and the counter is still bumped.
            AppLogger.logInfo(ignore);
        }
        // The new stored value is one more than getAlreadyBan reports at this point, and that is
        // the container's user count whenever the container can be read.
        putInt("alreadyBan", getAlreadyBan() + 1);
    }

    public int getAlreadyBan() {
        try {
            // The container's user count wins; the stored counter is the fallback when the
            // permission is missing, the container loads as null or reading throws.
            if (ProgramHelper.getProgramController().getPermissions().hasPermission(EPermission.STORAGE)) {
                CommonContainerModel container = CommonContainer.load();
                if (container != null)
                    return container.getLoginData().getUserCount();
            }
        } catch (Exception ignore) {
            AppLogger.logInfo(ignore);
        }
        return getInt("alreadyBan", 0);
    }

    public boolean clearContainer() {
        // No permission check here, unlike addBan. Returns true only when the container was
        // loaded, cleared and saved, and false when it is null or any step throws.
        try {
            CommonContainerModel container = CommonContainer.load();
            if (container != null) {
                container.getLoginData().clearUsers();
                CommonContainer.save(container);
                return true;
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return false;
    }

    public String getLastUserId() {
        return getString("lastUserId", "");
    }

    public void setLastUserId(final String value) {
        putString("lastUserId", value);
    }

    public String getStLong() {
        return getString("stLong", "");
    }

    public void setStLong(final String value) {
        putString("stLong", value);
    }

    public synchronized String getVersionMarker() {
        // Read from the store once; an empty or missing value gets a UUID from UuidHelper, which
        // is stored so later runs reuse it.
        if (versionMarker == null) {
            versionMarker = getString("verMarker", "");
            if (TextUtils.isEmpty(versionMarker))
                setVersionMarker(UuidHelper.getOrCreateUuid());
        }
        return versionMarker;
    }

    public String getCentralEndpoint() {
        return getString("centralEndpoint", "");
    }

    public void setCentralEndpoint(final String centralEndpoint) {
        putCentralEndpoint(centralEndpoint);
    }

    private void putCentralEndpoint(final String centralEndpoint) {
        final SharedPreferences.Editor editor = edit();
        // A null endpoint is ignored and nothing is committed, so the stored value stays. commit
        // writes synchronously, and its result is not checked.
        if (centralEndpoint != null) {
            editor.putString("centralEndpoint", centralEndpoint);
            editor.commit();
        }
    }

    public String getMaintenance() {
        // Null when nothing is stored, unlike the other string getters here, which default to
        // empty.
        return getString("maintenance", (String) null);
    }

    public void setMaintenance(final String msg) {
        putString("maintenance", msg);
    }

    public int getInstallationProtocol() {
        return getInt("installation_protocol", 0);
    }

    public void setInstallationProtocol(final int value) {
        putInt("installation_protocol", value);
    }

    public void setCdnRevisions(final int cat, final int phr, final int phrf, final int int1) {
        // Only values that differ from what the getters return now are written, all in one commit.
        // For example, passing cat 6 while nothing is stored leaves that key absent, and it keeps
        // reading the default 6.
        final SharedPreferences.Editor editor = edit();
        if (getCdnRevCat() != cat)
            editor.putInt("cdnrevcat", cat);
        if (getCdnRevPhr() != phr)
            editor.putInt("cdnrevphr", phr);
        if (getCdnRevPhrF() != phrf)
            editor.putInt("cdnrevphrf", phrf);
        if (getCdnRevInt() != int1)
            editor.putInt("cdnrevint", int1);
        editor.commit();
    }

    public int getCdnRevInt() {
        return getInt("cdnrevint", 6);
    }

    public int getCdnRevCat() {
        return getInt("cdnrevcat", 6);
    }

    public int getCdnRevPhr() {
        return getInt("cdnrevphr", 7);
    }

    public int getCdnRevPhrF() {
        return getInt("cdnrevphrf", 7);
    }

    public String getLastVer() {
        return getString("lastver", "");
    }

    public void setLastVer(final String value) {
        putString("lastver", value);
    }

    public long getLastVerShw() {
        return getLong("lastvershw", 0L);
    }

    public void setLastVerShw(final long value) {
        putLong("lastvershw", value);
    }


    public boolean isLastVerOff() {
        return getBoolean("lastveroff", false);
    }

    public void setLastVerOff(final boolean value) {
        putBoolean("lastveroff", value);
    }

    public boolean isDisTransCch() {
        return getBoolean("distranscch", false);
    }

    public void setDisTransCch(final boolean value) {
        putBoolean("distranscch", value);
    }

    public boolean isTpGuideLessPriod() {
        return getBoolean("tpGuideLessPriod", false);
    }

    public void setTpGuideLessPriod(final boolean value) {
        putBoolean("tpGuideLessPriod", value);
    }
}
