/*
 * Holds what one MessageLoader.load call produced: the chat record, display entries or plain
 * updates in load order, subject-keyed maps and the direction. Lists are only appended to, while
 * the maps and the chat are replaced whole by their setters.
 */
package com.zenvitor.android.loaders.messages;

import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.state.ChatRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadResult {

    private ChatRoom chat;
    /**
     * Start empty, so a load that builds no map still returns a usable empty map.
     */
    private Map<String, MessageData> messageMap = new HashMap<>();
    private List<MessageData> messages = new ArrayList<>();
    private Map<String, MessageItem> updateMap = new HashMap<>();
    private List<MessageItem> updates = new ArrayList<>();
    private MessageDirection direction;

    public ChatRoom getChat() {
        return chat;
    }

    public void setChat(ChatRoom chat) {
        this.chat = chat;
    }

    public Map<String, MessageData> getMessageMap() {
        return messageMap;
    }

    public void setMessageMap(Map<String, MessageData> messageMap) {
        this.messageMap = messageMap;
    }

    public Map<String, MessageItem> getUpdateMap() {
        return updateMap;
    }

    public void setUpdateMap(Map<String, MessageItem> updateMap) {
        this.updateMap = updateMap;
    }

    public List<MessageData> getMessageList() {
        return messages;
    }

    public List<MessageItem> getUpdateList() {
        return updates;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    /**
     * Returns the first locked message in list order whose order exceeds the argument, not the one
     * with the smallest such order, and null when none matches; with orders 3, 8, 5 and argument
     * 4, it returns the one with 8 if that one is locked.
     */
    public MessageData findMessageAfter(int order) {
        List<MessageData> list = getMessageList();
        if (list != null && !list.isEmpty()) {
            for (MessageData msg : list) {
                if (msg.isLocked() && msg.getOrder() > order)
                    return msg;
            }
        }
        return null;
    }

    public void addMessage(MessageData message) {
        messages.add(message);
    }

    public void addUpdate(MessageItem chatItem) {
        updates.add(chatItem);
    }

    public boolean hasMessages() {
        return messages != null && !messages.isEmpty();
    }

}
