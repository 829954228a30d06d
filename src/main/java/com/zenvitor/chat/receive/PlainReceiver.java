/*
 * Stores a batch of incoming messages for one chat without checking for edits. Entries caught by
 * the pending filter, listed in ignoredIds, or from senders missing in userMap are skipped. The
 * rest become ChatMessage records or MessageEntry rows according to the primary filter. Rows are
 * saved in date order, then records go through processRecords and any rows it changed are updated.
 * Finally bindMembers is called for rows from other senders unless the chat has flag 8 set. The
 * input is not sorted and nothing is reported back.
 */
package com.zenvitor.chat.receive;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.messaging.ChatManager;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlainReceiver extends BaseHandler {

    public PlainReceiver(ChatManager chatManager) {
        super(chatManager);
    }

    public void receiveMessages(ChatRoom chat, Map<String, ChatMember> userMap, List<com.zenvitor.chat.state.MessageEntry> messageList, String currentUser, Set<Integer> ignoredIds) throws DBaseException {
        if(chat == null || messageList == null || messageList.size() == 0)
            return;

        final List<ChatMessage> records = new ArrayList<>();       //stored in the table messages
        final List<IMessage> notifyList = new ArrayList<>();
        final Map<Integer, MessageEntry> messagesCache = new HashMap<>();
        for(com.zenvitor.chat.state.MessageEntry msg : messageList) {
            if(getPendingFilter().hasOnly(msg.getMsgType()))
                continue;
            // ignoredIds must be non-null, since contains is called on it directly.
            if(ignoredIds.contains(msg.getMessageId()))         //Duplicates are not processed
                continue;

            ChatMember chatMember = userMap.get(msg.getUserId());
            if(chatMember == null)
                continue;

            if(getPrimaryFilter().hasOnly(msg.getMsgType())) {
                ChatMessage r = createRecord(chat, chatMember.getId(), msg, currentUser);
                records.add(r);
            } else {
                MessageEntry p = createMessage(chat, chatMember.getId(), msg, currentUser);
                applyFlags(p, msg);

                // Keyed by getCode, so a later entry with the same message id replaces the earlier
                // one, and processRecords finds rows of this batch before reading storage.
                messagesCache.put(p.getCode(), p);

                if (!p.isMarked() && !chatMember.getNickname().equals(currentUser))
                    notifyList.add(p);

                if(p.isLocked()) {
                    p.getAttachment(false).setTimestamp(System.nanoTime());
                    getContext().getQueue().addPending(p);
                }
            }
        }

        if(!messagesCache.isEmpty()) {
            //Sort messages
            ArrayList<MessageEntry> pm = new ArrayList<>(messagesCache.values());
            // Rows are saved sorted by date rather than in input order.
            Collections.sort(pm, IMessage.DATE_ORDER);

            //Store Records
            getStorage().getParticipantDao().saveParticipants(pm);
        }

        if (records.size() > 0) {
            List<IMessage> outParticipants = processRecords(records, messagesCache);
            if(outParticipants.size() > 0) {
                getStorage().getParticipantDao().updateParticipants(outParticipants);
            }
        }

        if (notifyList.size() > 0 && !chat.isFlag8Set()) {
            getContext().getSession().getRoomHandler().bindMembers(chat, notifyList, userMap);
        }
    }
}
