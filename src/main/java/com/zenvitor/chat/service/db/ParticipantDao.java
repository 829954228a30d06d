package com.zenvitor.chat.service.db;

import android.util.SparseArray;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.model.ParticipantEntry;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Participant persistence; lookups by id, by chat and version, or by chat and member.
 */
public interface ParticipantDao {
    <T extends ParticipantEntry> void saveParticipants(Iterable<T> paramIterable) throws DBaseException;

    <T extends IMessage> void updateParticipants(Collection<T> participants) throws DBaseException;

    IMessage getParticipantById(int id);

    SparseArray<ParticipantEntry> getParticipantSparse(final int chatId, final int version);

    Map<String, ParticipantEntry> getParticipantMap(final int chatId, final int version);

    List<ParticipantEntry> getAllParticipants();

    void deleteParticipant(int paramInt) throws DBaseException;

    void deleteParticipants(Collection<Integer> participantIds) throws DBaseException;

    /**
     * Keyed by chat id plus participant id; findParticipant uses a sender id instead.
     */
    ParticipantEntry getParticipant(int chatId, int participantId);

    ParticipantEntry findParticipant(int chatId, int senderId);
}
