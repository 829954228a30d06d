/*
 * Abstract base whose constructor hands EPermission.PHONE.getPermissions() up to Permission.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * The PHONE permission.
 */
public abstract class PermissionPhone extends Permission {
    protected PermissionPhone() {
        super(EPermission.PHONE.getPermissions());
    }
}
