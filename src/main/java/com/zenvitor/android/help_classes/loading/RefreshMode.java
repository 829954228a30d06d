/*
 * Modes that steer how list loaders choose between their cache and the server.
 */
package com.zenvitor.android.help_classes.loading;

public enum RefreshMode {
    DEFAULT,
    FORCE_LOCAL,
    FORCE_REMOTE
}
