/*
 * Storage for model MessageEntry participant records, shaped like MessageDao. It offers bulk save
 * and update, lookup by id, per-chat lookups for a version as a SparseArray or a String-keyed Map,
 * and deletes by id or by chat id.
 */
package com.zenvitor.chat.service.db;

import android.util.SparseArray;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.model.MessageEntry;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ParticipantDao {
    <T extends MessageEntry> void saveParticipants(Iterable<T> participants) throws DBaseException;

    <T extends IMessage> void updateParticipants(Collection<T> participants) throws DBaseException;

    IMessage getParticipantById(int id);

    SparseArray<MessageEntry> getParticipantSparse(final int chatId, final int version);

    Map<String, MessageEntry> getParticipantMap(final int chatId, final int version);

    List<MessageEntry> getAllParticipants();

    void deleteParticipant(int participantId) throws DBaseException;

    void deleteParticipants(Collection<Integer> participantIds) throws DBaseException;

    void deleteByChatIds(Collection<Integer> chatIds) throws DBaseException;

    /**
     * Two single lookups within a chat: one by participant id and one by sender id.
     */
    MessageEntry getParticipant(int chatId, int participantId);

    MessageEntry findParticipant(int chatId, int senderId);
}
