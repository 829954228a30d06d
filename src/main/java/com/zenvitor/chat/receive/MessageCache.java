/*
 * Looks up already stored messages for one chat, letting the bundle receiver tell edits and
 * repeated ids apart from new messages. Records and participant rows are each loaded once, on the
 * first query for that side. Each load yields a map keyed by guid text plus a SparseIntArray of
 * the rows' codes. The DAOs sit in static fields that every constructor overwrites, so all
 * instances use those of the most recently built cache.
 */
package com.zenvitor.chat.receive;

import android.util.SparseIntArray;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.db.ChatDatabase;
import com.zenvitor.chat.service.db.MessageDao;
import com.zenvitor.chat.service.db.ParticipantDao;

import java.util.Map;

class MessageCache {
    private final int peerId;
    private final int chatId;
    private ChatService manager;
    private static MessageDao messageTable;
    private static ParticipantDao recordTable;

    private Map<String, MessageEntry> localMessages = null;
    private SparseIntArray localIds = null;

    private Map<String, ChatMessage> remoteMessages = null;
    private SparseIntArray remoteIds = null;

    MessageCache(int chatId, int peerId, ChatService manager) {
        this.chatId = chatId;
        this.peerId = peerId;
        this.manager = manager;
        messageTable = this.getStorage().getMessageDao();
        recordTable = this.getStorage().getParticipantDao();
    }

    protected ChatService getManager() {
        return manager;
    }

    protected ChatDatabase getStorage() {
        return getManager().getStorage();
    }

    /**
     * The id set exists only when the load returned rows, so with an empty table every id answers
     * false.
     */
    boolean hasRemoteMessage(int id) {
        loadRemote();
        return remoteIds != null && remoteIds.get(id) > 0;
    }

    /**
     * An empty guid returns null before anything is loaded.
     */
    public ChatMessage getRemoteMessage(String text) {
        if(StringHelper.isEmpty((CharSequence) text))
            return null;

        loadRemote();
        return remoteMessages.get(text);
    }

    private void loadRemote() {
        if (remoteMessages == null) {
            // A non-null map marks the side as loaded, so an empty result is not fetched again.
            remoteMessages = messageTable.getMessagesMap(chatId, peerId);

            if (remoteMessages.size() > 0) {
                remoteIds = new SparseIntArray();
                for (ChatMessage m : remoteMessages.values()) {
                    // The value 1 marks presence, because SparseIntArray.get returns 0 for a
                    // missing key.
                    remoteIds.put(m.getCode(), 1);
                }
            }
        }
    }

    private void loadLocal() {
        if (localMessages == null) {
            localMessages = recordTable.getParticipantMap(chatId, peerId);

            if (localMessages.size() > 0) {
                localIds = new SparseIntArray();
                for (MessageEntry m : localMessages.values()) {
                    localIds.put(m.getCode(), 1);
                }
            }
        }
    }

    public boolean hasLocalMessage(int id) {
        loadLocal();
        return localIds != null && localIds.get(id) > 0;
    }

    public MessageEntry getLocalMessage(String text) {
        if(StringHelper.isEmpty((CharSequence)text))
            return null;

        loadLocal();
        return localMessages.get(text);
    }
}
