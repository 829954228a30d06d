/*
 * Storage for chat messages: bulk save and update, lookup by id, and a chat's messages for a
 * version returned either as a SparseArray keyed by int or as a Map keyed by String. It also
 * deletes by message ids or by chat ids.
 */
package com.zenvitor.chat.service.db;

import android.util.SparseArray;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.model.ChatMessage;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface MessageDao {
    <T extends ChatMessage> void saveMessages(Iterable<T> messages) throws DBaseException;

    <T extends ChatMessage> void updateMessages(Collection<T> messages) throws DBaseException;

    IMessage getMessageById(int id);

    SparseArray<ChatMessage> getMessagesInRange(final int chatId, final int version);

    Map<String, ChatMessage> getMessagesMap(final int chatId, final int version);

    List<ChatMessage> getAllMessages();

    void deleteMessage(int messageId) throws DBaseException;

    void deleteMessages(Collection<Integer> ids) throws DBaseException;

    void deleteByChatIds(Collection<Integer> chatIds) throws DBaseException;
}
