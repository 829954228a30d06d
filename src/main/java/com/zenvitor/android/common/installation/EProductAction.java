/*
 * Constants for a product's installation stage, from none and waiting to installed or
 * uninstalling.
 */
package com.zenvitor.android.common.installation;

public enum EProductAction {
    NONE,
    WAIT,
    INSTALLATION,
    PAUSE,
    INSTALLED,
    UNINSTALLING
}
