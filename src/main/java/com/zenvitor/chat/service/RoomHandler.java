/*
 * Room operations: a refresh, which runs after login; closing a room by title; and binding member
 * records to messages.
 */
package com.zenvitor.chat.service;

import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.List;
import java.util.Map;

public interface RoomHandler {
    void refresh();

    void closeRoom(String title);

    <T extends IMessage> void bindMembers(ChatRoom chatRoom, List<T> messages, Map<String, ChatMember> membersMap);
}
