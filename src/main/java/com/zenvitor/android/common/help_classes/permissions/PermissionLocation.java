/*
 * Abstract base whose constructor hands EPermission.LOCATION.getPermissions() up to Permission.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * The LOCATION permission.
 */
public abstract class PermissionLocation extends Permission {
    protected PermissionLocation() {
        super(EPermission.LOCATION.getPermissions());
    }
}
