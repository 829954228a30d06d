/*
 * Abstract base whose constructor hands EPermission.STORAGE.getPermissions() up to Permission.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * The STORAGE permission.
 */
public abstract class PermissionStorage extends Permission {
    protected PermissionStorage() {
        super(EPermission.STORAGE.getPermissions());
    }
}
