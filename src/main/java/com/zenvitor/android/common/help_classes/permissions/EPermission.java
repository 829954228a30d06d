/*
 * Lists the app's runtime permissions, each tied to one or more Android permission names that
 * PermissionExecutor checks and requests together.
 */
package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;

/**
 * The runtime permissions the app asks for, with the Android permissions each stands for.
 */
public enum EPermission {
    ACCESS_GPS(Manifest.permission.ACCESS_FINE_LOCATION),
    /**
     * Holds both location names, so it counts as granted only when the coarse one and ACCESS_GPS's
     * single fine one are both held.
     */
    LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    CAMERA(Manifest.permission.CAMERA),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    SMS(Manifest.permission.RECEIVE_SMS),
    PHONE(Manifest.permission.READ_PHONE_STATE);

    private final String[] permissions;

    EPermission(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
