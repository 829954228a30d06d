/*
 * Caches nine permission flags in fields and writes each change under a key equal to its field
 * name. load fills every field from getBoolean with a default of false. Until it runs, every
 * getter returns false even if true values were written before. Each setter updates its field
 * first and then calls putBoolean with the same key that load reads, so renaming a key leaves
 * earlier values unread.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.config.BaseConfig;

/**
 * Per-install record of which runtime permissions the user granted, kept in "settings.client".
 */
public class ClientConfig extends BaseConfig {
    private boolean storageGranted;
    private boolean cameraGranted;
    private boolean microphoneGranted;
    private boolean accountsGranted;
    private boolean contactsGranted;
    private boolean gpsGranted;
    private boolean locationGranted;
    private boolean phoneGranted;
    private boolean smsGranted;

    public ClientConfig() {
        // The constructor only passes the program context and the "settings.client" name to
        // BaseConfig and reads nothing, so load must be called before the getters are relied on.
        super(ProgramHelper.getContext(), "settings.client");
    }

    /**
     * Getters read only these cached fields and never call getBoolean, so values written through
     * another instance show up here only after load runs again.
     */
    public void load() {
        this.storageGranted = getBoolean("storageGranted", false);
        this.cameraGranted = getBoolean("cameraGranted", false);
        this.microphoneGranted = getBoolean("microphoneGranted", false);
        this.accountsGranted = getBoolean("accountsGranted", false);
        this.contactsGranted = getBoolean("contactsGranted", false);
        this.gpsGranted = getBoolean("gpsGranted", false);
        this.locationGranted = getBoolean("locationGranted", false);
        this.phoneGranted = getBoolean("phoneGranted", false);
        this.smsGranted = getBoolean("smsGranted", false);
    }

    public boolean isStorageGranted() {
        return storageGranted;
    }

    public void setStorageGranted(boolean granted) {
        this.storageGranted = granted;
        putBoolean("storageGranted", granted);
    }

    public boolean isCameraGranted() {
        return cameraGranted;
    }

    public void setCameraGranted(boolean granted) {
        this.cameraGranted = granted;
        putBoolean("cameraGranted", granted);
    }

    public boolean isMicrophoneGranted() {
        return microphoneGranted;
    }

    public void setMicrophoneGranted(boolean granted) {
        this.microphoneGranted = granted;
        putBoolean("microphoneGranted", granted);
    }

    public boolean isAccountsGranted() {
        return accountsGranted;
    }

    public void setAccountsGranted(boolean granted) {
        this.accountsGranted = granted;
        putBoolean("accountsGranted", granted);
    }

    public boolean isContactsGranted() {
        return contactsGranted;
    }

    public void setContactsGranted(boolean granted) {
        this.contactsGranted = granted;
        putBoolean("contactsGranted", granted);
    }

    public boolean isGpsGranted() {
        return gpsGranted;
    }

    public void setGpsGranted(boolean granted) {
        this.gpsGranted = granted;
        putBoolean("gpsGranted", granted);
    }

    public boolean isLocationGranted() {
        return locationGranted;
    }

    /**
     * gpsGranted and locationGranted are separate keys, so setting one leaves the other unchanged.
     */
    public void setLocationGranted(boolean granted) {
        this.locationGranted = granted;
        putBoolean("locationGranted", granted);
    }

    public boolean isPhoneGranted() {
        return phoneGranted;
    }

    public void setPhoneGranted(boolean granted) {
        this.phoneGranted = granted;
        putBoolean("phoneGranted", granted);
    }

    public boolean isSmsGranted() {
        return smsGranted;
    }

    public void setSmsGranted(boolean granted) {
        this.smsGranted = granted;
        putBoolean("smsGranted", granted);
    }
}
