package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.model.ChatEventType;

/**
 * Read and update access to the messages of one chat room. ChatRoom and CallChatRoom both extend
 * it, so every change here reaches both.
 */
public interface MessageCursor {
    ChatItem3 getFirstItem();

    ChatItem3 getLastItem();

    void setFirstItem(ChatItem3 item);

    void setLastItem(ChatItem3 item);

    com.zenvitor.chat.state.ChatRoom getChat();

    String getTag();

    void setCurrentChat(com.zenvitor.chat.state.ChatRoom room);

    void addUser(ProfileView view);

    void cancelMessage(IMessage message);

    IMessage dispatchAction(ChatEventType eventType, ChatItem3 item);

    IMessage onMessageAdded(com.zenvitor.chat.model.ChatMessage message);

    /**
     * The loadable window: from the first visible message number to the newest one.
     */
    int getMinPosition();

    int getMaxPosition();

    int getLastPositionIndex();

    boolean accepts(ChatItem3 item);

    boolean isInWindow(ChatItem3 item);
}
