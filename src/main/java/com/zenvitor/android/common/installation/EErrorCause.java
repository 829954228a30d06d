/*
 * Constants for why an installation stopped: cancel, pause, or one of five errors.
 */
package com.zenvitor.android.common.installation;

public enum EErrorCause {
    CANCELLED,
    PAUSE,
    NETWORK_ERROR,
    FILE_NOT_FOUND,
    NOT_ENOUGH_SPACE,
    BAD_FILE_FORMAT,
    BAD_DATABASE
}
