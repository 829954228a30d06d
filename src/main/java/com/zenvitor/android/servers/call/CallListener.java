/*
 * Entry point for starting outgoing calls and for wiring the message handler.
 */
package com.zenvitor.android.servers.call;

import com.zenvitor.chat.state.ChatRoom;

public interface CallListener {
    void setHandler(CallHandler handler);
    boolean tryStartCall(int chatTalk, int friendTalk, int limit, ChatRoom chat);
}
