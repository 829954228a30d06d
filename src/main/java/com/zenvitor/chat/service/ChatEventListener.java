package com.zenvitor.chat.service;

import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.messaging.ChatBroadcaster;

import java.util.List;

/**
 * Callbacks for chat updates, incoming messages, single or batched, and errors.
 */
public interface ChatEventListener {
    void onChatUpdated(ChatBroadcaster paramChatBroadcaster);

    void onMessageReceived(IMessage paramIMessage);

    void onError(String paramString);

    void onMessagesReceived(List<IMessage> paramList);

    void removeChats(List<IMessage> messages);

    void setNickname(String nickname);
}
