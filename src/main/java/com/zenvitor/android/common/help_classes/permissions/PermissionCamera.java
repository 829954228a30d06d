/*
 * Binds Permission to CAMERA's Android names; subclasses keep answers and texts.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * The CAMERA permission.
 */
public abstract class PermissionCamera extends Permission {
    protected PermissionCamera() {
        super(EPermission.CAMERA.getPermissions());
    }
}
