/*
 * Minimal contract for something that holds a message and reports whether it is ready.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.servers.chat.MessageItem;

public interface MessageHolder {
    public boolean isReady();

    public MessageItem getMessage();
}
