/*
 * Keeps developer and simulation switches in memory and persists them in the "settings.developer"
 * store through the BaseConfig get/put helpers. load() copies every stored value into the fields,
 * using defaults, and save() writes the fields back. The constructor here only names the store, so
 * the fields hold stored values once load() has run. Setters that take a persist flag write their
 * key at once when it is true, while the simulation setters, setRepeatAudioToVoiceCell and
 * setChatVer change memory only until save(). HTTP log settings live in LogConfig.instance, which
 * is loaded and saved together with this object.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.config.BaseConfig;
import com.zenvitor.android.common.help_classes.config.LogConfig;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.ApiVersions;

import java.util.Date;

public class DeveloperConfig extends BaseConfig {
    private int lastTrans;
    private boolean developerMode;
    private boolean advancedMode;
    private boolean advancedConnection;
    private boolean renderFormatting;
    private boolean standardNotification;
    private int noiseSensitivity;
    private boolean noiseMode;
    private boolean sppSdm;
    private boolean seeAllChats;
    private boolean repeatAudioToVoiceCell;
    public DeveloperConfig() {
        // Every key read or written in this class lives in the store named here.
        super(ProgramHelper.getContext(), "settings.developer");
    }

    private boolean devChatServer;

    // Simulation
    private boolean simVerUnsup; //emulates unsupported client version
    private boolean simTransUnsup; //emulates unsupported translation
    private boolean simSndMedUnsup;
    private boolean callFriendOffline;
    /**
     * Its setter changes memory only, but load() and save() still read and write it under
     * "simulateGoogleBroken".
     */
    private boolean simulateGoogleBroken;



    public boolean getRenderFormatting() {
        return renderFormatting;
    }
    /**
     * With persist false only the field changes, so the value stays in memory until save() runs.
     * load() defaults this flag to true.
     */
    public void setRenderFormatting(boolean renderFormatting, boolean persist) {
        this.renderFormatting = renderFormatting;
        if (persist)
            putBoolean("renderFormatting", this.renderFormatting);
        this.renderFormatting = renderFormatting;
    }

    public int getLastTrans() {
        return lastTrans;
    }

    /**
     * Always written straight to the store, unlike the setters that take a persist flag.
     */
    public void setLastTrans(int lastTrans) {
        this.lastTrans = lastTrans;
        putInt("lastTrans", this.lastTrans);
    }

    public boolean isAdvancedConnection() {
        return advancedConnection;
    }

    public void setAdvancedConnection(boolean advancedConnection, boolean persist) {
        this.advancedConnection = advancedConnection;
        if (persist)
            putBoolean("advancedConnection", this.advancedConnection);
    }

    public boolean isSeeAllChats() {
        return seeAllChats;
    }

    public void setSeeAllChats(boolean seeAllChats, boolean persist) {
        this.seeAllChats = seeAllChats;
        if (persist)
            putBoolean("seeAllChats", this.seeAllChats);
    }

    public boolean isDevChatServer() {
        return devChatServer;
    }

    public void setDevChatServer(boolean devChatServer, boolean persist) {
        this.devChatServer = devChatServer;
        if (persist)
            putBoolean("devChatServer", this.devChatServer);
    }

    public boolean isStandardNotification() {
        return standardNotification;
    }

    public void setStandardNotification(boolean standardNotification, boolean persist) {
        this.standardNotification = standardNotification;
        if (persist)
            putBoolean("standardNotification", this.standardNotification);
    }

    // КОНФИГУРАЦИЯ ЛОГА
    public boolean isLogEnabled() {
        // Not stored here: reads and writes go to LogConfig.instance, which load() and save() also
        // drive.
        return LogConfig.instance.isHttpLogging();
    }

    public void setLogEnabled(boolean logEnabled) {
        LogConfig.instance.setHttpLogging(logEnabled);
    }



    // Симуляция
    // Симулировать поломанность гугл сервисов на клиенте
    public boolean isSimulateGoogleBroken() {
        return simulateGoogleBroken;
    }

    /**
     * Memory only; the store gets this value at the next save().
     */
    public void setSimulateGoogleBroken(boolean simulateGoogleBroken) {
        this.simulateGoogleBroken = simulateGoogleBroken;
    }

    /**
     * Stored under "gec". Its setter persists at once, and save() does not rewrite it.
     */
    private int gec;

    public int getGec() {
        return gec;
    }

    public void setGec(int gec) {
        this.gec = gec;
        putInt("gec", this.gec);
    }

    /**
     * Written only by setGcDate, as an ISO string under "gcds". load() parses it back with
     * DateHelper.parseIso.
     */
    private Date gcDate;

    public void setGcDate(Date gcDate) {
        this.gcDate = gcDate;
        // A null date is stored as an empty string, so the key is kept rather than removed.
        putString("gcds", this.gcDate == null ? "" : DateHelper.formatIso(this.gcDate));
    }

    /**
     * No field backs this value; each call reads the store, and the default is an empty string.
     */
    public String getAtEmail() {
        return getString("atEmail", "");
    }

    public void setAtEmail(String atEmail) {
        putString("atEmail", atEmail);
    }

    /**
     * Read from the store on each call, giving 0 when it was never set.
     */
    public int getAtIntensity() {
        return getInt("atIntensity", 0);
    }

    public void setAtIntensity(int atIntensity) {
        putInt("atIntensity", atIntensity);
    }

    public boolean isAdvancedMode() {
        return advancedMode;
    }

    public void setAdvancedMode(boolean advancedMode, boolean persist) {
        this.advancedMode = advancedMode;
        if (persist)
            putBoolean("advancedMode", this.advancedMode);
    }

    public boolean isCallFriendOffline() {
        return callFriendOffline;
    }

    public void setCallFriendOffline(boolean callFriendOffline) {
        this.callFriendOffline = callFriendOffline;
    }

    public boolean isDeveloperMode() {
        return developerMode;
    }

    public void setDeveloperMode(boolean developerMode, boolean persist) {
        this.developerMode = developerMode;
        if (persist)
            putBoolean("developerMode", this.developerMode);
    }

    public boolean isRepeatAudioToVoiceCell() {
        return repeatAudioToVoiceCell;
    }

    public void setRepeatAudioToVoiceCell(boolean repeatAudioToVoiceCell) {
        this.repeatAudioToVoiceCell = repeatAudioToVoiceCell;
    }

    public boolean isSimVerUnsup() {
        return simVerUnsup;
    }

    public boolean isSimTransUnsup() {
        return simTransUnsup;
    }

    public boolean isSimSndMedUnsup() {
        return simSndMedUnsup;
    }

    public void setSimVerUnsup(boolean simVerUnsup) {
        this.simVerUnsup = simVerUnsup;
    }

    public void setSimTransUnsup(boolean simTransUnsup) {
        this.simTransUnsup = simTransUnsup;
    }

    public void setSimSndMedUnsup(boolean simSndMedUnsup) {
        this.simSndMedUnsup = simSndMedUnsup;
    }


    /**
     * Premium is not a developer setting and the account holds no premium state, so this answers
     * unpaid; nothing stored here grants premium.
     */
    public boolean isPremiumUser() {
        return false;
    }

    /**
     * Read from the current account's profile details; without an account it is not suspended.
     */
    public boolean isSuspended() {
        final ProfileContext account = SessionManager.getCurrentAccount();
        final ProfileDetails details = account != null ? account.getDetails() : null;
        return details != null && details.isSuspended();
    }

    private int chatVer;

    public int getChatVer() {
        return chatVer;
    }

    /**
     * Stored as given, without the ApiVersions.normalizeVersion step that load() applies to the
     * value it reads back.
     */
    public void setChatVer(int chatVer) {
        this.chatVer = chatVer;
    }

    /**
     * Overwrites every field from the store, and a missing key yields the default shown. For
     * example, an empty store gives renderFormatting and standardNotification true and
     * noiseSensitivity 50, with all other flags false and numbers 0.
     */
    public void load() {
        this.lastTrans = getInt("lastTrans", 0);
        this.developerMode = getBoolean("developerMode", false);
        this.advancedMode = getBoolean("advancedMode", false);
        this.advancedConnection = getBoolean("advancedConnection", false);
        this.renderFormatting = getBoolean("renderFormatting", true);
        // sppSdm, noiseMode and noiseSensitivity have no accessors here and pass only through
        // load() and save(). sppSdm uses the lowercase key "sppsdm".
        this.sppSdm = getBoolean("sppsdm", false);
        this.standardNotification = getBoolean("standardNotification", true);
        this.noiseMode = getBoolean("noiseMode", false);
        this.noiseSensitivity = getInt("noiseSensitivity", 50);
        this.repeatAudioToVoiceCell = getBoolean("repeatAudioToVoiceCell", false);
        this.seeAllChats = getBoolean("seeAllChats", false);
        this.simVerUnsup = getBoolean("simVerUnsup", false);
        this.simTransUnsup = getBoolean("simTransUnsup", false);
        this.simSndMedUnsup = getBoolean("simSndMedUnsup", false);
        this.callFriendOffline = getBoolean("callFriendOffline", false);
        this.devChatServer = getBoolean("devChatServer", false);
        this.simulateGoogleBroken = getBoolean("simulateGoogleBroken", false);
        this.gcDate = DateHelper.parseIso(getString("gcds", ""));
        this.gec = getInt("gec",0);
        this.chatVer = ApiVersions.normalizeVersion(getInt("chat_ver",0));
        LogConfig.instance.load();
    }

    /**
     * Writes the in-memory fields back, which also commits the memory-only setters. gcds, gec,
     * atEmail and atIntensity are not written here because their own setters persist immediately.
     */
    public void save() {
        putInt("lastTrans", this.lastTrans);
        putBoolean("developerMode", this.developerMode);
        putBoolean("advancedMode", this.advancedMode);
        putBoolean("advancedConnection", this.advancedConnection);
        putBoolean("standardNotification", this.standardNotification);
        putBoolean("renderFormatting", this.renderFormatting);
        putBoolean("seeAllChats", this.seeAllChats);
        putBoolean("sppsdm", this.sppSdm);
        putInt("noiseSensitivity", this.noiseSensitivity);
        putBoolean("noiseMode", this.noiseMode);
        putBoolean("repeatAudioToVoiceCell", this.repeatAudioToVoiceCell);
        putBoolean("simTransUnsup", this.simTransUnsup);
        putBoolean("simVerUnsup", this.simVerUnsup);
        putBoolean("simSndMedUnsup", this.simSndMedUnsup);
        putBoolean("devChatServer", this.devChatServer);
        putBoolean("callFriendOffline", this.callFriendOffline);
        putBoolean("simulateGoogleBroken", this.simulateGoogleBroken);
        putInt("chat_ver",this.chatVer);
        LogConfig.instance.save();
    }
}
