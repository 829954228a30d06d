/*
 * Notified with a room and its messages, separately for an initial load and for later updates.
 */
package com.zenvitor.chat.service;

import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.List;

public interface ChatMessageListener {
    void onChatMessagesLoaded(ChatRoom chatRoom, List<IMessage> messages);

    void onChatMessagesUpdated(ChatRoom chatRoom, List<IMessage> messages);
}
