/*
 * Abstract base whose constructor hands EPermission.RECORD_AUDIO.getPermissions() up to
 * Permission.
 */
package com.zenvitor.android.common.help_classes.permissions;

/**
 * The RECORD_AUDIO permission.
 */
public abstract class PermissionRecordAudio extends Permission {
    protected PermissionRecordAudio() {
        super(EPermission.RECORD_AUDIO.getPermissions());
    }
}
