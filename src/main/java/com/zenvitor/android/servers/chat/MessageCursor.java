package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.model2.ChatEventType;

/**
 * Read and update access to the messages of one chat room. ChatRoom and CallChatRoom both extend
 * it, so every change here reaches both.
 */
public interface MessageCursor {
    ChatItem3 getFirstItem();

    ChatItem3 getLastItem();

    int getItemCount();

    int getMessageCount();

    ProfileView getView();

    int getUnreadCount();

    com.zenvitor.chat.state.ChatRoom getChatRoom();

    String getTag();

    boolean isLoading();

    void setChatRoom(com.zenvitor.chat.state.ChatRoom room);

    void setCurrentItem(ChatItem3 item);

    void setCurrentTag(String tag);

    void setReadMarker(int readMarker);

    void addUser(ProfileView view);

    void removeUser(ProfileView view);

    void removeItem(ChatItem3 item);

    void removeMessage(IMessage message);

    IMessage dispatchAction(ChatEventType eventType, ChatItem3 item);

    IMessage onMessageAdded(com.zenvitor.chat.model.ChatMessage message);

    IMessage updateMessage(IMessage message);

    void updateState(int code, int code1);

    boolean isItemHidden(ChatItem3 item);

    boolean isItemDeleted(ChatItem3 item);

    boolean isItemPinned(ChatItem3 item);
}
