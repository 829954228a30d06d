/*
 * Notified with a room and the messages added to it or removed from it.
 */
package com.zenvitor.chat.service;

import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.List;

public interface ChatUpdateListener {
    void onMessagesAdded(ChatRoom chatRoom, List<IMessage> messages);

    void onMessagesRemoved(ChatRoom chatRoom, List<IMessage> messages);

}
