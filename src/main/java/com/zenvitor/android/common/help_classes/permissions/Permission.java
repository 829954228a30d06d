package com.zenvitor.android.common.help_classes.permissions;

/**
 * One runtime permission of the app: the Android permissions it stands for, where the app
 * keeps the user's last answer, and the texts shown when asking for it.
 */
public abstract class Permission {
    private final String[] androidPermissions;

    protected Permission(String... androidPermissions) {
        this.androidPermissions = androidPermissions;
    }

    public String[] getAndroidPermissions() {
        return androidPermissions;
    }

    /**
     * The last answer stored by the app.
     */
    protected abstract boolean isGranted();

    protected abstract void setGranted(boolean granted);

    protected abstract String getText(EPermissionTexts texts);
}
