/*
 * Abstract base whose constructor hands EPermission.SMS.getPermissions() up to Permission.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * The SMS permission.
 */
public abstract class PermissionSMS extends Permission {
    protected PermissionSMS() {
        super(EPermission.SMS.getPermissions());
    }
}
