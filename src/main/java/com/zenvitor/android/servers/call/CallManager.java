/*
 * Turns loaded or updated chat messages into batches for CallSessions and relays session messages
 * to the CallHandler. Only deleted messages are kept: outgoing ones are grouped as ChatMessage by
 * server time, others are wrapped as MessageItem and indexed by offset and subject, and created
 * and updated time ranges are tracked so an empty batch can be skipped.
 */
package com.zenvitor.android.servers.call;

import android.content.Context;
import android.util.SparseArray;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallManager implements CallListener, CallSessions.MessageListener {
    /**
     * Built per call to addMessages or removeMessages and handed to CallSessions; the getters
     * return the live collections.
     */
    public class MessageBatch {
        private final SparseArray<MessageItem> messagesById;
        private final SparseArray<List<ChatMessage>> groupsById;
        private final Map<String, MessageItem> messagesByKey;
        private long minCreated;
        private long maxCreated;
        private long maxUpdated;
        private long minUpdated;

        private MessageBatch() {
            messagesById = new SparseArray<>();
            groupsById = new SparseArray<>();
            messagesByKey = new HashMap<>();
        }

        /**
         * A later message with the same offset or subject replaces the earlier one in that index.
         */
        private void addMessage(MessageItem msg) {
            trackCreated(msg.getDate().getTime());
            messagesById.put(msg.getOffset(), msg);
            messagesByKey.put(msg.getSubject(), msg);
        }

        private void addGroupMessage(ChatMessage msg) {
            trackUpdated(msg.getDate().getTime());
            List<ChatMessage> listMessage = groupsById.get(msg.getServerTime());
            if (listMessage == null) {
                listMessage = new ArrayList<>();
                groupsById.put(msg.getServerTime(), listMessage);
            }
            listMessage.add(msg);
        }

        /**
         * Zero means unset: dates 500 then 300 give minCreated 500 then 300 and maxCreated 500,
         * while a date of exactly 0 leaves the minimum unset.
         */
        private void trackCreated(long dt) {
            minCreated = minCreated == 0 ? dt : Math.min(minCreated, dt);
            maxCreated = Math.max(maxCreated, dt);
        }

        private void trackUpdated(long dt) {
            maxUpdated = maxUpdated == 0 ? dt : Math.max(maxUpdated, dt);
            minUpdated = minUpdated == 0 ? dt : Math.min(minUpdated, dt);
        }

        /**
         * Empty only when neither range was set, so a batch whose messages are all dated 0 also
         * counts as empty.
         */
        private boolean isEmpty() {
            return minCreated == 0 && maxUpdated == 0;
        }

        public SparseArray<List<ChatMessage>> getGroups() {
            return groupsById;
        }

        public SparseArray<MessageItem> getMessages() {
            return messagesById;
        }

        public Map<String, MessageItem> getMessagesByKey() {
            return messagesByKey;
        }
    }

    private final CallSessions sessions;
    private final Context context;
    /**
     * The handler set through setHandler; session messages are dropped until it is set.
     */
    private CallHandler listener;

    public CallManager(Context context, ProfileContext profileContext) {
        this.context = context;
        sessions = new CallSessions(context, this, profileContext);
    }

    @Override
    public void setHandler(CallHandler listener) {
        this.listener = listener;
    }

    @Override
    public boolean tryStartCall(int chatTalk, int friendTalk, int limit, ChatRoom chat) {
        return sessions.startCall(chatTalk, friendTalk, limit, chat);
    }

    /**
     * Synchronized so loads and updates arriving from executor threads are batched and passed on
     * one at a time.
     */
    public synchronized void addMessages(ChatRoom room, List<IMessage> messages) {
        if (messages.size() > 0) {
            MessageBatch batch = buildBatch(messages);
            if (!batch.isEmpty()) {
                sessions.addMessages(room, batch);
            }
        }
    }

    public synchronized void removeMessages(ChatRoom room, List<IMessage> messages) {
        if(messages.size() > 0){
            MessageBatch batch = buildBatch(messages);
            if (!batch.isEmpty()) {
                sessions.removeMessages(room, batch);
            }
        }
    }

    private MessageBatch buildBatch(List<IMessage> messages) {
        MessageBatch batch = new MessageBatch();
        for (int i = 0; i < messages.size(); i++) {
            IMessage msg = messages.get(i);
            // Non-deleted messages are skipped; the casts assume outgoing entries are ChatMessage
            // and others MessageEntry, and a mismatch throws ClassCastException.
            if(msg.isDeleted()) {
                if(msg.isOutgoing()){
                    batch.addGroupMessage((ChatMessage)msg);
                }else {
                    batch.addMessage(new MessageItem((MessageEntry) msg));
                }
            }
        }
        return batch;
    }

    @Override
    public void onMessage(MessageEntry msg) {
        if (listener != null)
            listener.postMessage(msg);
    }
}
