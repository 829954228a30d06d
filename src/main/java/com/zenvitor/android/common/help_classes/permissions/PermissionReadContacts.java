/*
 * Abstract base whose constructor hands EPermission.READ_CONTACTS.getPermissions() up to
 * Permission.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * The READ_CONTACTS permission.
 */
public abstract class PermissionReadContacts extends Permission {
    protected PermissionReadContacts() {
        super(EPermission.READ_CONTACTS.getPermissions());
    }
}
