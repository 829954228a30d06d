/*
 * Contract for receiving a game message with an integer state, or a bare refresh signal.
 */
package com.zenvitor.android.servers.dispatch;

import com.zenvitor.chat.model.MessageEntry;

public interface GameEventListener {
    void onMessage(int state, MessageEntry message);
    void onRefresh();
}
