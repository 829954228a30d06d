/*
 * Answers whether a message id already exists for one chat. It loads the record table and the
 * participant table at most once each, on the first query for that side, and keeps the SparseArray
 * for later calls. The chatId and peerId given to the constructor select the range loaded.
 */
package com.zenvitor.chat.receive;

import android.util.SparseArray;

import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.ChatService;

public class IdLookup {
    private final ChatService manager;
    private final int peerId;
    private final int chatId;

    private SparseArray<MessageEntry> localIds = null;
    private SparseArray<ChatMessage> remoteIds = null;

    /**
     * Both queries are overridden to return false, so this instance never reaches storage and its
     * null manager is never used.
     */
    public static final IdLookup EMPTY = new IdLookup(0, 0, null) {
        @Override
        public boolean hasRemote(int id) {
            return false;
        }

        @Override
        public boolean hasLocal(int id) {
            return false;
        }
    };

    public IdLookup(int chatId, int peerId, ChatService manager) {
        this.manager = manager;
        this.chatId = chatId;
        this.peerId = peerId;
    }

    private ChatService getManager() {
        return manager;
    }

    public boolean hasRemote(int id) {
        if(remoteIds == null)
            remoteIds = getManager().getStorage().getMessageDao().getMessagesInRange(chatId, peerId);
        return remoteIds.get(id) != null;
    }

    public boolean hasLocal(int id) {
        if(localIds == null)
            localIds = getManager().getStorage().getParticipantDao().getParticipantSparse(chatId, peerId);
        return localIds.get(id) != null;
    }
}
