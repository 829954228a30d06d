package com.zenvitor.android.help_classes;

/**
 * Who may pick a language: everyone, or only in developer mode.
 */
public enum ELanguagePermission {
    NONE,
    DEVELOPER_MODE
}
