/*
 * Applies sync items to messages already stored, grouped per chat into ChatBatch objects, and then
 * writes and announces each batch. Items are sorted by icon id and message id, and each item's
 * stored message is found by thread id. A stored id means a duplicate: the message is deleted and
 * only its id is kept. Otherwise the payload is applied and the message joins its batch. Marked
 * items not yet in a batch are added with flags 4. Each batch is then saved, its chat updated, and
 * its messages passed to a controller and the broadcaster. A failure in one batch is logged and
 * the others still run, while an earlier failure ends the whole pass with a log entry.
 */
package com.zenvitor.chat.receive;

import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.messaging.ChatManager;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SyncReceiver extends BaseHandler {

    public SyncReceiver(ChatManager chatManager) {
        super(chatManager);
    }

    /**
     * Ascending by icon id, then by message id. Every item needs a non-null getIconId, since
     * compareTo is called on it.
     */
    private static final Comparator<com.zenvitor.chat.state.MessageEntry> ORDER_BY_KEY_ID = new Comparator<com.zenvitor.chat.state.MessageEntry>() {
        public int compare(com.zenvitor.chat.state.MessageEntry e1, com.zenvitor.chat.state.MessageEntry e2) {
            int compare = e1.getIconId().compareTo(e2.getIconId());
            return compare == 0 ? e1.getMessageId() - e2.getMessageId() : compare;
        }
    };

    public void receive(final List<com.zenvitor.chat.state.MessageEntry> inItems, final List<IMessage> markedItems) {
        if(inItems == null || inItems.size() == 0)
            return;

        try {
            Collections.sort(inItems, ORDER_BY_KEY_ID);

            SparseArray<ChatBatch> batches = new SparseArray<>();
            ChatRoom prevChat = null;
            // With EMPTY no stored ids are checked, so every item is treated as new until a lookup
            // is built.
            IdLookup msgIds = IdLookup.EMPTY;
            List<MessageEntry> upadateRecords = new ArrayList<>();
            for(com.zenvitor.chat.state.MessageEntry item : inItems) {
                IMessage message = findItem(item.getThreadId(), item.getMsgType());
                if (message == null)
                    continue;

                String chatKey = updateKeyAndGetId(message, item);
                // A new lookup is made only when the chat key differs from the previous item's, so
                // consecutive items of one chat share one lookup.
                if(prevChat == null || !prevChat.getName().equals(chatKey)) {
                    msgIds = IdLookup.EMPTY;
                    prevChat =  getChatTable().findChat(chatKey, false);

                    // The lookup is seeded with the first item's message id in the run, and only
                    // when that id is at or below the chat's last timestamp.
                    if(item.getMessageId() <= prevChat.getLastTimestamp())
                        msgIds = new IdLookup(prevChat.getId(), item.getMessageId(), getChatManager());
                }

                ChatBatch batch = getOrCreateGroup(batches, prevChat);
                if (getPrimaryFilter().hasOnly(message.getChatId())) {
                    if (!msgIds.hasRemote(item.getMessageId())) {
                        ChatMessage m = (ChatMessage) message;
                        m.setPayload(item);
                        batch.addRemote(m);

                        // An edit record may mark its linked entry read; such entries are
                        // collected and updated once after the loop.
                        MessageEntry updated = getUpdatedLocal(m);
                        if(updated != null)
                            upadateRecords.add(updated);
                    } else {
                        // The fetched message is deleted and only its id goes into the batch, so
                        // it is broadcast but not dispatched to controllers.
                        getMessageTable().deleteMessage(message.getId());
                        batch.addId(message.getId(), message.getChatId());
                    }
                } else {
                    if (msgIds.hasLocal(item.getMessageId())) {
                        // Duplicate entries are removed from both the participant table and the
                        // delete table before their id is recorded.
                        getRecordTable().deleteParticipant(message.getId());
                        getMemberTable().removeChat(message.getId());
                        batch.addId(message.getId(), message.getChatId());
                    } else {
                        message.setPayload(item);
                        batch.addLocal((MessageEntry) message);
                    }
                }
            }

            if(upadateRecords.size() > 0) {
                getRecordTable().updateParticipants(upadateRecords);
            }

            // Marked items are skipped when they are pending-filtered, already in their batch, or
            // have local id bit 1 set. Batches are keyed by chat id and looked up here by
            // getRetryCount; when none exists, one is made from findChat on getBody.
            for(IMessage marked : markedItems) {
                if(getPendingFilter().hasOnly(marked.getChatId()))
                    continue;

                ChatBatch batch = batches.get(marked.getRetryCount());
                if(batch != null && batch.containsEntry(marked))
                    continue;

                if ((marked.getLocalId() & 1) != 0)
                    continue;

                marked.setFlags(4);

                if(batch == null) {
                    ChatRoom chat = getChatTable().findChat(marked.getBody(), false);
                    batch = getOrCreateGroup(batches, chat);
                }

                if(getPrimaryFilter().hasOnly(marked.getChatId()))
                    batch.addRemote((ChatMessage)marked);
                else
                    batch.addLocal((MessageEntry) marked);
            }

            int capacity = batches.size();
            List<ChatRoom> updatedChats = new ArrayList<>();
            boolean groupChanges = false;
            for(int i=0; i<capacity; i++) {
                ChatBatch batch = batches.valueAt(i);
                groupChanges = false;
                try {
                    getRecordTable().updateParticipants(batch.getLocalMessages());
                    getMessageTable().updateMessages(batch.getRemoteMessages());

                    if (batch.hasPending())
                        getContext().getStore().removeChats(batch.getPending());

                    // Chats are collected only when applyMaxIdToChat returns nonzero, and are
                    // written together after all batches.
                    int flags = batch.applyMaxIdToChat();
                    if (flags != 0)
                        updatedChats.add(batch.getChat());

                    List<IMessage> dispatched = batch.getAllMessages();
                    if(!dispatched.isEmpty()) {
                        if(batch.isGroupChat()) {
                            getChatManager().getController().getGroupController().onChatMessagesLoaded(batch.getChat(), dispatched);
                            // groupChanges is reset for each batch, so only this batch's
                            // notification passes true.
                            groupChanges = true;
                        } else {
                            getChatManager().getController().getDirectController().onChatMessagesLoaded(batch.getChat(), dispatched);
                        }
                    }
                    // Sent even when the batch has nothing to dispatch, such as when it holds only
                    // duplicate ids.
                    getContext().getBroadcaster().sendIdsWithOptions(batch.getMessageIdList(), batch.getChatKey(), groupChanges);
                } catch(Exception e) {
                    ApiLogger.log("RECEIVE OUT MESSAGES", e);
                }
            }

            if(updatedChats.size() > 0) {
                getChatTable().updateChats(updatedChats);
            }
        }
        catch (Exception e) {
            ApiLogger.log(e);
        }
    }

    /**
     * For extra-K 4 records with answer state 1, loads the linked entry by getRetryCount and
     * getExtraE and marks it read unless its length is 1. Example: a linked entry of length 0 gets
     * read state 1; one of length 1 gives null.
     */
    private MessageEntry getUpdatedLocal(ChatMessage encrypted) {
        if(encrypted.getExtraK() == 4 && encrypted.getAttachment(false).getAnswerState() == 1) {
            MessageEntry decrypted = getRecordTable().getParticipant(encrypted.getRetryCount(), encrypted.getExtraE());
            if(decrypted != null && decrypted.getLength() != 1) {
                decrypted.setReadState(1);
                return decrypted;
            }
        }
        return null;
    }

    /**
     * The primary filter applied to the item's type chooses whether the thread id is looked up in
     * the record table or the participant table.
     */
    private IMessage findItem(int threadId, int chatId) {
        return getPrimaryFilter().hasOnly(chatId) ? getMessageTable().getMessageById(threadId) : getRecordTable().getParticipantById(threadId);
    }

    /**
     * Sets the author from the icon id when that is non-empty. The key returned is getBody, which
     * this method does not change.
     */
    private static String updateKeyAndGetId(IMessage message, com.zenvitor.chat.state.MessageEntry item) {
        if(!StringHelper.isEmpty((CharSequence)item.getIconId()))
            message.setAuthor(item.getIconId());
        return message.getBody();
    }

    /**
     * Keyed by chat id; chat must be non-null, since its id is read first.
     */
    private static ChatBatch getOrCreateGroup(SparseArray<ChatBatch> batches, ChatRoom chat) {
        ChatBatch batch = batches.get(chat.getId());
        if(batch == null) {
            batch = new ChatBatch(chat);
            batches.put(chat.getId(), batch);
        }
        return batch;
    }

    private ChatService getChatManager() {
        return getContext().getSession();
    }
}
