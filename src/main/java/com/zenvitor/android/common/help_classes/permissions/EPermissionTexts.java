package com.zenvitor.android.common.help_classes.permissions;

/**
 * The texts a permission shows: the buttons of its dialogs, their headers and messages when the
 * reason is explained or the permission is blocked, and the toast after a refusal.
 */
public enum EPermissionTexts {
    ALLOW,
    DENY,
    NOT_NOW,
    APP_SETTINGS,
    TOAST_DENIED,
    HEADER_RATIONALE,
    MESSAGE_RATIONALE,
    HEADER_BLOCKED,
    MESSAGE_BLOCKED
}
