/*
 * A chat room that also exposes a call listener and can start a call; CallChatModel implements it.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.servers.call.CallListener;

public interface CallChatRoom extends ChatRoom, MessageCursor {
    CallListener getCallListener();

    void startCall(int chatId, int callerId, int callType, ChatRoom chatId1);
}
