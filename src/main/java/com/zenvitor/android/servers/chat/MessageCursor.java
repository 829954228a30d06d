/*
 * Tracks a chat's position state: the first and last loaded MessageItem, the current chat room and
 * tag, and window checks that tell whether an item is accepted or in range. It also adds users and
 * turns chat events and model messages into IMessage values.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.model.ChatEventType;

public interface MessageCursor {
    MessageItem getFirstItem();

    MessageItem getLastItem();

    void setFirstItem(MessageItem item);

    void setLastItem(MessageItem item);

    com.zenvitor.chat.state.ChatRoom getChat();

    String getTag();

    void setCurrentChat(com.zenvitor.chat.state.ChatRoom room);

    void addUser(ProfileView view);

    void cancelMessage(IMessage message);

    IMessage dispatchAction(ChatEventType eventType, MessageItem item);

    IMessage onMessageAdded(com.zenvitor.chat.model.ChatMessage message);

    /**
     * The loadable window: from the first visible message number to the newest one.
     */
    int getMinPosition();

    int getMaxPosition();

    int getLastPositionIndex();

    boolean accepts(MessageItem item);

    boolean isInWindow(MessageItem item);
}
