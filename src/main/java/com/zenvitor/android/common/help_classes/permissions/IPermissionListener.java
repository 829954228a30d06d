package com.zenvitor.android.common.help_classes.permissions;

/**
 * Told whether a permission was granted and whether the user blocked it. The executor calls
 * onPermissionResult; each method hands on to the next unless overridden, so a listener overrides
 * the one it needs.
 */
public interface IPermissionListener {
    default void onPermissionResult(EPermission permission, boolean granted, boolean neverAskAgain) {
        onPermission(permission, granted, neverAskAgain);
    }

    default void onPermission(EPermission permission, boolean granted, boolean neverAskAgain) {
        onResult(permission, granted, neverAskAgain);
    }

    default void onResult(EPermission permission, boolean granted, boolean neverAskAgain) {
    }
}
