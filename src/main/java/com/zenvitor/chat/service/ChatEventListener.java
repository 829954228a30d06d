/*
 * Callbacks for chat updates, one or many received messages, errors by event key, chat removal and
 * the current nickname.
 */
package com.zenvitor.chat.service;

import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.messaging.ChatBroadcaster;

import java.util.List;

public interface ChatEventListener {
    void onChatUpdated(ChatBroadcaster chatBroadcaster);

    void onMessageReceived(IMessage message);

    void onError(String eventKey);

    void onMessagesReceived(List<IMessage> messages);

    void removeChats(List<IMessage> messages);

    void setNickname(String nickname);
}
