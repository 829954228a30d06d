/*
 * Abstract base whose constructor hands EPermission.ACCESS_GPS.getPermissions() up to Permission.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * The ACCESS_GPS permission.
 */
public abstract class PermissionGPS extends Permission {
    protected PermissionGPS() {
        super(EPermission.ACCESS_GPS.getPermissions());
    }
}
