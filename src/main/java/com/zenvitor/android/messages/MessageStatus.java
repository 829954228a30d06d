/*
 * The five status values a MessageData reports through getStatus.
 */
package com.zenvitor.android.messages;

public enum MessageStatus {
    NONE,
    NORMAL,
    PROCESSING,
    BROKEN,
    REPEAT
}
