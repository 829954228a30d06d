package com.zenvitor.android.common.help_classes.permissions;

import android.Manifest;

/**
 * The permission to read the device's accounts.
 */
public abstract class PermissionAccounts extends Permission {
    protected PermissionAccounts() {
        super(Manifest.permission.GET_ACCOUNTS);
    }
}
