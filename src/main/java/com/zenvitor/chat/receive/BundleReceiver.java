/*
 * Stores one chat's batch of incoming messages and reports what changed through a Bundle that
 * accumulates across calls. Entries are sorted by message id, then each is handled in one of three
 * ways: forwarded as a status update (pending filter), dropped (sender not in userMap), or routed
 * by the primary filter to a ChatMessage record or a MessageEntry row. A MessageCache for the chat
 * turns a known guid into an edit and makes an already stored message id a no-op. After the loop,
 * new rows are saved, records pass through processRecords, edits are updated, recipients are bound
 * and the group or direct controller is told. The Bundle gains the chat type, the changed ids and
 * OR'ed flag bits, keeping any bits set by earlier calls.
 */
package com.zenvitor.chat.receive;

import android.os.Bundle;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.messaging.ChatManager;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.BundleKeys;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.model.ChatRoomInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class BundleReceiver extends BaseHandler {

    public BundleReceiver(ChatManager chatManager) {
        super(chatManager);
    }

    /**
     * Returns without touching output when chat or messageList is null or empty. userMap is keyed
     * by user id.
     */
    public void receiveMessages(ChatRoom chat, Map<String, ChatMember> userMap, List<com.zenvitor.chat.state.MessageEntry> messageList, String currentUser, Bundle output) throws JSONException, DBaseException {
        if(chat == null || messageList == null || messageList.size() == 0)
            return;

        // The types list is read back from output, and the chat type is appended only if absent,
        // so repeated calls for one type leave a single entry.
        ArrayList<Integer> typeIdList = output.getIntegerArrayList(getBundleKeys().getTypesKey());
        if(typeIdList == null)
            typeIdList = new ArrayList<>();
        if(typeIdList.contains(chat.getType()) == false) {
            typeIdList.add(chat.getType());
            output.putIntegerArrayList(getBundleKeys().getTypesKey(), typeIdList);
        }

        final List<ChatMessage> records = new ArrayList<>();       //stored in the table messages
        List<ChatMessage> editedRecords = null;
        List<IMessage> editedMessages = null;
        final Set<Integer> changedChats = new HashSet<>();
        List<IMessage> notifyList = new ArrayList<>();
        Map<Integer, MessageEntry> messagesCache = new HashMap<>();

        // The sort reorders the caller's list, and its first element then seeds the MessageCache.
        if(messageList.size() > 1)
            Collections.sort(messageList, IMessage.ID_ORDER);

        // The second argument is the first sorted entry's message id; MessageCache passes it with
        // the chat id to both of its table loads.
        final MessageCache msgCache = new MessageCache(chat.getId(), messageList.get(0).getMessageId(), getContext().getSession());
        boolean notify = false;
        for(com.zenvitor.chat.state.MessageEntry msg : messageList) {
            ChatMember chatMember;

            // Entries caught by the pending filter are never stored; markReceived only forwards a
            // status and title update.
            if (getPendingFilter().hasOnly(msg.getMsgType())) {
                markReceived(chat, msg);
                continue;
            }

            chatMember = userMap.get(msg.getUserId());
            if (chatMember == null)
                continue;

            if(getPrimaryFilter().hasOnly(msg.getMsgType())) {
                // A known guid means the entry edits an existing record. The edit is applied only
                // if the entry's message id is not already stored, so replaying the same id
                // changes nothing.
                ChatMessage rec = msgCache.getRemoteMessage(msg.getGuid());
                if (rec != null) {
                    if (!msgCache.hasRemoteMessage(msg.getMessageId())) {
                        rec.setPayload(msg);

                        if (editedRecords == null)
                            editedRecords = new ArrayList<>();
                        editedRecords.add(rec);
                        changedChats.add(rec.getExtraE());
                    }
                } else {
                    if (!msgCache.hasRemoteMessage(msg.getMessageId())) {
                        ChatMessage r = createRecord(chat, chatMember.getId(), msg, currentUser);
                        records.add(r);
                        changedChats.add(r.getExtraE());

                        if (!chatMember.getNickname().equals(currentUser))
                            notifyList.add(r);

                        notify = needsNotify(r, chat) ? true : notify;
                    }
                }
            } else {
                MessageEntry p = msgCache.getLocalMessage(msg.getGuid());
                if(p != null) {
                    if (!msgCache.hasLocalMessage(msg.getMessageId())) {
                        p.setPayload(msg);

                        if(editedMessages == null)
                            editedMessages = new ArrayList<>();
                        editedMessages.add(p);
                        changedChats.add(p.getCode());
                    }
                } else {
                    if(!msgCache.hasLocalMessage(msg.getMessageId())) {
                        p = createMessage(chat, chatMember.getId(), msg, currentUser);
                        applyFlags(p, msg);

                        // createMessage fills getCode from getMessageId, so keying by it lets
                        // processRecords find rows of this batch. A later entry with the same id
                        // replaces the earlier one.
                        messagesCache.put(p.getCode(), p);
                        changedChats.add(p.getCode());

                        if (!p.isMarked() && !chatMember.getNickname().equals(currentUser))
                            notifyList.add(p);

                        notify = p.getCode() > chat.getMaxSequence() ? true : notify;

                        isEncryptedAndMarked(p);

                        // Locked rows get a System.nanoTime stamp on their attachment and are
                        // queued with addPending.
                        if (p.isLocked()) {
                            p.getAttachment(false).setTimestamp(System.nanoTime());
                            getContext().getQueue().addPending(p);
                        }
                    }
                }
            }
        }

        // Flag bits already in output are kept and new bits are OR'ed in.
        int notifications = output.getInt(getBundleKeys().getFlagsKey(), 0);
        if(messagesCache.isEmpty() == false) {
            //Store Records
            getRecordTable().saveParticipants(messagesCache.values());
            notifications |= getBundleKeys().getNewItemsFlag();
        }

        if(records.isEmpty() == false) {
            List<IMessage> outParticipants = processRecords(records, messagesCache);
            if(outParticipants.size() > 0) {
                getRecordTable().updateParticipants(outParticipants);
            }
            notifications |= getBundleKeys().getNewItemsFlag();
        }

        // Failures while updating edits are only logged, so the method continues. Failures from
        // saveParticipants and processRecords propagate to the caller instead.
        if(editedMessages != null && editedMessages.size() > 0) {
            try {
                getRecordTable().updateParticipants(editedMessages);
            } catch(Exception e) {
                ApiLogger.log(e);
            }
        }

        if(editedRecords != null && editedRecords.size() > 0) {
            try {
                getStorage().getMessageDao().updateMessages(editedRecords);
            } catch(Exception e) {
                ApiLogger.log(e);
            }
        }

        // notifyList holds new records from senders other than currentUser, and new unmarked
        // MessageEntry rows from such senders. bindMembers is skipped when the chat has flag 8
        // set.
        if (notifyList.size() > 0 && !chat.isFlag8Set()) {
            getContext().getSession().getRoomHandler().bindMembers(chat, notifyList, userMap);
        }

        // Controllers receive only new rows, MessageEntry rows before records; edits are not
        // included. Chat type 4 goes to the group controller.
        List<IMessage> messageForStorage = new ArrayList<>(messagesCache.values());
        messageForStorage.addAll(records);

        if(chat.getType() == 4)
            getChatManager().getController().getGroupController().onChatMessagesUpdated(chat, messageForStorage);
        else
            getChatManager().getController().getDirectController().onChatMessagesUpdated(chat, messageForStorage);

        // changedChats holds record getExtraE values and MessageEntry getCode values, plus the
        // same values for edits. It is written to output only when not empty.
        if(!changedChats.isEmpty()) {
            output.putIntegerArrayList(getBundleKeys().getIdsKey(), new ArrayList<>(changedChats));
            notifications |= getBundleKeys().getIdsFlag();
        }

        output.putInt(getBundleKeys().getFlagsKey(), notifications);
    }

    /**
     * True only when the record's type id exceeds the chat's max sequence and its extra-K shares a
     * bit with 35 (bits 1, 2 and 32). Example: type id 12 over max 10 with extra-K 2 is true; with
     * extra-K 8 it is false.
     */
    private boolean needsNotify(ChatMessage rec, ChatRoom chatRoom) {
        if (rec.getTypeId() <= chatRoom.getMaxSequence())
            return false;
        return (rec.getExtraK() & 35) != 0;
    }

    private boolean isEncryptedAndMarked(MessageEntry p) {
        if(p.isEncrypted())
            return p.isMarked();
        return false;
    }

    /**
     * Does nothing when the chat has flag 8 set. The entry's data is parsed as ChatRoomInfo;
     * type-1 info whose message number is below the chat's effective access level stops here. A
     * parse failure is only logged, and the status and title updates still go out.
     */
    private void markReceived(ChatRoom chat, com.zenvitor.chat.state.MessageEntry msg) {
        if(chat.isFlag8Set())
            return;

        try {
            ChatRoomInfo chatInfo = new ChatRoomInfo(msg.getData());
            if(chatInfo.getType() == 1 && chatInfo.getMessageNumber() < chat.getEffectiveAccessLevel())
                return;
        } catch(Exception e) {
            ApiLogger.log(e);
        }
        getChatManager().getStatus().onStatus(chat.getName(), msg.getUserId(), msg.getMsgSubType());
        getContext().getBroadcaster().sendTitleUpdate(chat.getName(), msg.getMsgSubType());
    }

    private ChatService getChatManager() {
        return getContext().getSession();
    }

    private BundleKeys getBundleKeys() {
        return getChatManager().getHandler();
    }
}
