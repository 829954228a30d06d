/*
 * Creates a group chat on the server from a message's recipients and mirrors it in local storage,
 * returning the chat's name or NO_CHAT. execute sends an invite carrying the recipients' nicknames
 * and checks the returned contact's type against resolveFlag. It then either refreshes the
 * existing room found by icon id, or builds a new room through createLocalChat, which also stores
 * message records and participant receipts. Every failure path, including any exception, ends in
 * NO_CHAT.
 */
package com.zenvitor.chat.messaging;

import android.text.TextUtils;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.ChatParticipant;
import com.zenvitor.chat.state.MessageData;
import com.zenvitor.chat.responses.ContactResponse;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.sync.ChatProcessor;
import com.zenvitor.chat.sync.DefaultChatProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CreateChatTask extends SyncTask<ChatSyncService, String, MessageData> {
    /**
     * NO_CHAT is null, so every failure return of execute is simply null.
     */
    public static final String NO_CHAT = null;

    public CreateChatTask(ChatSyncService owner) {
        super("createChat", owner);
    }

    @Override
    protected String execute(MessageData messageData) {
        try {
            String serverUrl = getOwner().getServerUrl();
            // With no server URL yet, the task pauses 200 ms and then returns null, the same value
            // as NO_CHAT.
            if (TextUtils.isEmpty(serverUrl)) {
                Thread.sleep(200L);
                return null;
            }
            // Fewer than two recipients never yields a chat, and no request is sent.
            if (messageData.recipients.size() < 2)
                return NO_CHAT;
            List<String> ids = toIdList(messageData.recipients);
            ContactResponse response = getSession().getApi().sendInvite(serverUrl, messageData, ids);
            // A missing response or any nonzero error code means no chat.
            if (response == null || response.getErrorCode() != 0)
                return NO_CHAT;
            ChatUpdate chatUpdate = response.getContact();
            // The server's chat type must equal the expected one. For example, type 2 with no
            // allowed nickname expects 2, and any allowed nickname makes it expect 1.
            if (chatUpdate == null || chatUpdate.getType().intValue() != resolveFlag(getSession(), ids, messageData.type))
                return NO_CHAT;
            // Looks the room up by the returned icon id, which createLocalChat also stores as the
            // room name.
            ChatRoom chatRoom = findChat(chatUpdate.getIconId());
            if (chatRoom != null) {
                chatRoom.applyServerData(chatUpdate);
                // the app's storage writes an existing room with insertChat (an UPDATE) and a new one with updateChat (an INSERT)
                getSession().getStorage().getChatDao().insertChat(chatRoom);
            } else {
                chatRoom = createLocalChat(chatUpdate, messageData.sender, messageData.recipients);
            }
            // For a newly created room, the returned name is the server icon id.
            return (chatRoom != null ? chatRoom.getName() : NO_CHAT);
        } catch (Exception e) {
            ApiLogger.logException(e);
        }
        return NO_CHAT;
    }

    /**
     * Collects each member's nickname in list order. These nicknames are what the invite sends and
     * what resolveFlag checks.
     */
    private static <T extends ChatMember> List<String> toIdList(List<T> chatMemberList) {
        ArrayList<String> arrayList = new ArrayList();
        Iterator<T> iterator = chatMemberList.iterator();
        while (iterator.hasNext()) {
            ChatMember member = (ChatMember) iterator.next();
            arrayList.add(member.getNickname());
        }
        return arrayList;
    }

    // The first allowed participant switches the expected chat type to 1
    private static int resolveFlag(ChatService service, List<String> nicknames, int type) {
        int resolvedType = type;
        Iterator<String> iterator = nicknames.iterator();
        while (true) {
            // Example: type 3 with nicknames [a, b] where only b is allowed returns 1. With none
            // allowed it returns 3, and an empty list returns the type unchanged.
            if (iterator.hasNext()) {
                String nickname = iterator.next();
                if (service.isAllowed(nickname)) {
                    resolvedType = 1;
                    return resolvedType;
                }
            } else {
                return resolvedType;
            }
        }
    }

    private ChatRoom findChat(String iconId) {
        return getSession().getStorage().getChatDao().findChat(iconId, false);
    }

    /**
     * Builds and saves a new room from the server update, then its message records, then its
     * participant receipts. It returns null only when chat is null, and storage or JSON errors
     * propagate to execute.
     */
    private ChatRoom createLocalChat(ChatUpdate chat, ChatMember sender, List<ChatMember> recipients) throws JSONException, DBaseException {
        if (chat == null)
            return null;
        String iconId = chat.getIconId();
        ChatRoom localChat = new ChatRoom();
        localChat.setState(sender.getId());
        localChat.setName(iconId);
        localChat.setLastMessage(chat.getDateTime());
        localChat.setType(chat.getType().intValue());
        localChat.setImageUrl(chat.getSubType());
        localChat.setSubject(chat.getVersion());
        // The topic holds the current profile's guid, which is also passed to buildMessageRecords
        // below.
        localChat.setTopic(getSession().getProfile().getGuid());
        localChat.applyServerData(chat);
        // The room is saved first. The message records and the participants' sort order below are
        // then built from localChat, including its getId.
        getSession().getStorage().getChatDao().updateChat(localChat);
        Map<String, ChatParticipant> flags = ChatProcessor.parseReceipts(chat);
        List chatMessages = DefaultChatProcessor.buildMessageRecords(localChat, chat, recipients, flags, getSession().getProfile().getGuid());
        getSession().getStorage().getChatDao().insertMessages(chatMessages);
        // With no parsed receipts (null or empty), the participant step is skipped and nothing is
        // saved.
        if ((flags != null) && (flags.size() > 0)) {
            String ownNickname = getSession().getMember().getNickname();
            Iterator<ChatMember> recipientIterator = recipients.iterator();
            while (recipientIterator.hasNext()) {
                ChatMember recipient = recipientIterator.next();
                // Recipients without a receipt entry are skipped. A receipt keyed by a nickname
                // that is not among the recipients is still saved below, without these fields set.
                ChatParticipant participant = flags.get(recipient.getNickname());
                if (participant != null) {
                    participant.setGuid(recipient.getNickname());
                    participant.setSortOrder(localChat.getId());
                    participant.setClientFlags(recipient.getId());
                    int approvalState = participant.getApprovalState();
                    // Chat flags are set only for the current member's own receipt, and only when
                    // its approval state is not 1.
                    if ((approvalState != 1) && (recipient.getNickname().equals(ownNickname))) {
                        getComponents().setChatFlags(localChat, approvalState, true);
                    }
                }
            }
            // Saves every parsed receipt, whether it matched a recipient or not.
            getSession().getStorage().getChatDao().saveItems(flags.values());
        }
        return localChat;
    }
}
