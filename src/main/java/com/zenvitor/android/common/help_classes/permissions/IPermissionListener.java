package com.zenvitor.android.common.help_classes.permissions;

public interface IPermissionListener {
    void onPermissionResult(EPermission permission, boolean granted, boolean neverAskAgain);
}
