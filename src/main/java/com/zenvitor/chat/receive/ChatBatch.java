/*
 * Collects one chat's messages during a sync pass: records and entries keyed by getCode, ids of
 * deleted duplicates, and the ids to broadcast. The primary filter (FLAG_256) decides whether a
 * message belongs on the record side or the entry side. Entries carrying FLAG_1024 are also
 * gathered as pending. The highest local and remote codes seen are tracked, and applyMaxIdToChat
 * turns them into chat field updates and a flag result.
 */
package com.zenvitor.chat.receive;

import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatBatch {

    /**
     * Stays null until the first FLAG_1024 entry, so hasPending tells whether any such entry was
     * added.
     */
    private List<IMessage> pending;
    private final Map<Integer, MessageEntry> localMessages = new HashMap<>();
    private final Set<Integer> messageIds = new HashSet<>();
    private final Map<Integer, ChatMessage> remoteMessages = new HashMap<>();
    private final ChatRoom chat;
    private int maxLocalId = -1;
    private int maxRemoteId = -1;

    private Set<Integer> plainIds;
    private Set<Integer> specialIds;
    protected static final MessageFlags primaryFilter = new MessageFlags(MessageFlags.FLAG_256);
    private static final MessageFlags pendingFilter = new MessageFlags(MessageFlags.FLAG_1024);
    /**
     * Maps a getFlags value to the getServerTime values that make isSpecialCase true: 1 to {1}, 2
     * to {1, 2}, 3 to {1}.
     */
    private static final Map<Integer, Set<Integer>> groupTypes = new HashMap<>();

    static {
        Set<Integer> chatTypes = new HashSet<>();
        chatTypes.add(1);
        groupTypes.put(1, chatTypes);

        chatTypes = new HashSet<>();
        chatTypes.add(1);
        chatTypes.add(2);
        groupTypes.put(2, chatTypes);

        chatTypes = new HashSet<>();
        chatTypes.add(1);
        groupTypes.put(3, chatTypes);
    }

    public ChatBatch(ChatRoom chat) {
        this.chat = chat;
    }

    /**
     * Ids whose chat value passes the primary filter go to specialIds, all others to plainIds.
     * Each set is created on first use.
     */
    public void addId(int id, int chatId) {
        if(primaryFilter.hasOnly(chatId)) {
            if(specialIds == null)
                specialIds = new HashSet<>();
            specialIds.add(id);
            return;
        }
        if(plainIds == null)
            plainIds = new HashSet<>();
        plainIds.add(id);
    }

    /**
     * Records are keyed and maxed by getCode, while getExtraE is what joins the broadcast id set.
     */
    public void addRemote(ChatMessage msg) {
        remoteMessages.put(msg.getCode(), msg);
        messageIds.add(msg.getExtraE());
        if(maxRemoteId < msg.getCode())
            maxRemoteId = msg.getCode();
    }

    /**
     * Entries are keyed and maxed by getCode, and a later entry with the same code replaces the
     * earlier one. Only unmarked entries add their code to the broadcast ids.
     */
    public void addLocal(MessageEntry msg) {
        localMessages.put(msg.getCode(), msg);

        if(maxLocalId < msg.getCode())
            maxLocalId = msg.getCode();

        if(pendingFilter.hasOnly(msg.getChatId())) {
            if(pending == null)
                pending = new ArrayList<>();
            pending.add(msg);
        }

        if(!msg.isMarked())
            messageIds.add(msg.getCode());
    }

    public boolean containsEntry(IMessage msg) {
        if(primaryFilter.hasOnly(msg.getChatId()))
            return remoteMessages.containsKey(msg.getCode());
        return localMessages.containsKey(msg.getCode());
    }

    public Collection<MessageEntry> getLocalMessages() {
        return localMessages.values();
    }

    public Collection<ChatMessage> getRemoteMessages() {
        return remoteMessages.values();
    }

    public boolean hasPending() {
        return pending != null;
    }

    public List<IMessage> getPending() {
        return pending;
    }

    public ChatRoom getChat() {
        return chat;
    }

    public String getChatKey() {
        return getChat().getName();
    }

    /**
     * When the max code is 0 or less, nothing changes and 0 is returned. Otherwise the chat's last
     * timestamp becomes the max code. The normal case returns bits 1 and 2, sets the max sequence,
     * and takes the count and last message time from the top local entry if present; the special
     * case returns only bit 1. Example: local max 7 and remote max 9 give maxId 9, flags 3,
     * sequence 9, and media size and content from entry 7.
     */
    public int applyMaxIdToChat() {
        int maxId = Math.max(maxLocalId, maxRemoteId);
        int flags = 0;

        if(maxId > 0) {
            if(isSpecialCase() == false) {
                flags |= 3;
                chat.setMaxSequence(maxId);
            } else {
                flags |= 1;
            }

            chat.setLastTimestamp(maxId);

            if (maxLocalId > 0) {
                MessageEntry lastWithSeq = localMessages.get(maxLocalId);
                if (lastWithSeq != null && (flags & 2) == 2) {
                    chat.updateMessageCount(lastWithSeq.getMediaSize());
                    chat.setLastMessageTime(lastWithSeq.getContent());
                }
            }
        }

        return flags;
    }

    /**
     * True only when the entry with the highest local code has FLAG_8192 in its getChatId value
     * and its getServerTime is in the groupTypes set for its getFlags value. A batch without local
     * entries is never special.
     */
    private boolean isSpecialCase() {
        if (maxLocalId > 0) {
            MessageEntry lastWithSeq = localMessages.get(maxLocalId);
            if (lastWithSeq != null) {
                MessageFlags flags = new MessageFlags(lastWithSeq.getChatId());
                if (flags.hasAll(MessageFlags.FLAG_8192)) {
                    Set<Integer> types = groupTypes.get(lastWithSeq.getFlags());
                    if (types != null && types.contains(lastWithSeq.getServerTime()))
                        return true;
                }
            }
        }
        return false;
    }

    public boolean isGroupChat() {
        return chat.getType() == 4;
    }

    /**
     * Entries come first, then records, in a new list on each call.
     */
    public List<IMessage> getAllMessages() {
        List<IMessage> result = new ArrayList<>();

        if(localMessages.size() > 0)
            result.addAll(localMessages.values());
        if(remoteMessages.size() > 0)
            result.addAll(remoteMessages.values());

        return result;
    }

    /**
     * A copy of the set, so its order follows HashSet iteration rather than arrival.
     */
    public ArrayList<Integer> getMessageIdList() {
        return new ArrayList<>(messageIds);
    }
}
