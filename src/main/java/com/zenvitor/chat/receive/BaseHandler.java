/*
 * Converts incoming state-layer message entries into the two stored model forms: a MessageEntry
 * row or a ChatMessage record. It also holds the pass that links stored records back to
 * MessageEntry rows. Subclasses build rows with createMessage or createRecord, call applyFlags on
 * new MessageEntry rows, and hand records to processRecords. processRecords looks targets up in
 * the caller's messagesCache before the participant table, so rows built earlier in the same batch
 * are found. Storage is reached through the ChatManager's session on every call rather than being
 * held.
 */
package com.zenvitor.chat.receive;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.chat.messaging.ChatManager;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.db.ChatDao;
import com.zenvitor.chat.service.db.ChatDatabase;
import com.zenvitor.chat.service.db.MessageDao;
import com.zenvitor.chat.service.db.MessageDeleteDao;
import com.zenvitor.chat.service.db.ParticipantDao;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.state.MessageFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class BaseHandler {
    private final ChatManager context;

    BaseHandler(ChatManager context) {
        this.context = context;
    }

    protected ChatManager getContext() {
        return context;
    }

    protected ChatDatabase getStorage() {
        return getContext().getSession().getStorage();
    }

    /**
     * Returns the entry's guid, or a new id from MessageFactory.newMessageId seeded with getIconId
     * when the guid is empty. Both model constructors take this value as their key, so an entry
     * without a guid gets a different key on each call.
     */
    protected static String resolveText(com.zenvitor.chat.state.MessageEntry msg) {
        return StringHelper.isEmpty((CharSequence) msg.getGuid()) ? MessageFactory.newMessageId(msg.getIconId()) : msg.getGuid();
    }

    /**
     * Copies the entry field by field into a new MessageEntry. The chat's id and name and the
     * sender's recordId come from the arguments, the rest from msg, and getExtraI receives a fresh
     * guid. The mapping is not the same as in createRecord: getMsgSubType goes to setExtraA here
     * but setExtraK there, getMsgExtraType to setExtraB here but setExtraE there, and getRole is
     * copied only here.
     */
    static MessageEntry createMessage(ChatRoom chat, int recordId, com.zenvitor.chat.state.MessageEntry msg, String currentUser) {
        MessageEntry p = new MessageEntry(resolveText(msg));
        p.setRetryCount(chat.getId());
        p.setSendStatus(recordId);

        p.setCode(msg.getMessageId());
        p.setMediaType(msg.getMessageNumber());

        p.setText(msg.getMessage());
        p.setDataJson(msg.getData());

        p.setDateFromText(msg.getTime());

        p.setVersion(msg.getMsgType());
        p.setExtraA(msg.getMsgSubType());
        p.setExtraB(msg.getMsgExtraType());

        p.setProgressCount(msg.getRole());
        p.setAuthor(chat.getName());
        p.setHash(msg.getUserId());
        p.setExtraI(MessageFactory.newGuid());

        // The value is 1 when the sender equals the current user, ignoring case, and 3 otherwise.
        // createRecord applies the same rule through replaceFlags.
        p.replaceFlags(msg.getUserId().equalsIgnoreCase(currentUser) ? 1 : 3);

        return p;
    }

    /**
     * Builds the ChatMessage form of the entry. getMsgExtraType lands in setExtraE and
     * getMsgSubType in setExtraK. resolveMessage later reads these back as the target key and as
     * the action selector.
     */
    static ChatMessage createRecord(ChatRoom chat, int recordId, com.zenvitor.chat.state.MessageEntry msg, String currentUser) {
        ChatMessage r = new ChatMessage(resolveText(msg));
        r.setRetryCount(chat.getId());
        r.setSendStatus(recordId);

        r.setTypeId(msg.getMessageId());
        r.setExtraE(msg.getMsgExtraType());
        r.setMediaType(msg.getMessageNumber());

        r.setTextValue(msg.getMessage());
        r.setDataJson(msg.getData());
        r.setDateFromText(msg.getTime());

        r.setVersion(msg.getMsgType());
        r.setExtraK(msg.getMsgSubType());
        r.setHash(msg.getUserId());

        r.setAuthor(chat.getName());
        r.setExtraP(MessageFactory.newGuid());
        r.replaceFlags(msg.getUserId().equalsIgnoreCase(currentUser) ? 1 : 3);

        return r;
    }

    /**
     * Sorts records in place by IMessage.DATE_ORDER and collects the MessageEntry rows that
     * records of extra-K 8 or 4 point at. It then saves every record, including the ones skipped.
     * The returned list holds only rows that resolveMessage changed, and the caller must write
     * them back with updateParticipants.
     */
    List<IMessage> processRecords(List<ChatMessage> records, Map<Integer, MessageEntry> messagesCache) throws DBaseException {
        //Sort messages
        Collections.sort(records, IMessage.DATE_ORDER);

        List<IMessage> outParticipants = new ArrayList<>();
        for(ChatMessage r : records) {
            // Only extra-K values 8 and 4 refer to another row. A record with any other value is
            // still stored but changes no MessageEntry.
            if (r.getExtraK() != 8 && r.getExtraK() != 4)
                continue;

            MessageEntry p = resolveMessage(r, messagesCache);
            if (p != null) {
                outParticipants.add(p);
            }
        }

        //Store Records
        getStorage().getMessageDao().saveMessages(records);
        return outParticipants;
    }

    /**
     * The target key is the record's getExtraE. The cache is tried first, then the participant
     * table by getRetryCount and that key. A missing row, or one whose id is zero or less, yields
     * null and is left out of the result.
     */
    private MessageEntry resolveMessage(ChatMessage rec, Map<Integer, MessageEntry> messagesCache) {
        MessageEntry p = messagesCache.get(rec.getExtraE());
        if (p == null)
            p = getStorage().getParticipantDao().getParticipant(rec.getRetryCount(), rec.getExtraE());

        if(p == null || p.getId() <= 0)
            return null;

        if (rec.getExtraK() == 8) {
            p = clearFlags(p);
        } else if (rec.getExtraK() == 4) {
            p = applyEdit(rec, p);
        }

        return p;
    }

    /**
     * Sets read state 1 only when the target's getLength is 0, the record's attachment answer
     * state is 1, and either both getSendStatus values match or the logged-in nickname equals the
     * record's getMediaUrl. Otherwise it returns null and nothing is updated. Example: length 0,
     * answer state 1 and send status 5 on both gives read state 1; with 5 against 7 the nickname
     * decides.
     */
    private MessageEntry applyEdit(ChatMessage rec, MessageEntry p) {
        boolean update = false;
        if (p.getLength() == 0) {
            if (rec.getAttachment(false).getAnswerState() == 1) {
                if ((p.getSendStatus() == rec.getSendStatus())) {
                    update = true;
                } else {
                    String loginName = getContext().getSession().getMember().getNickname();
                    if (loginName.compareTo(rec.getMediaUrl()) == 0)
                        update = true;
                }
            }
        }

        if (update) {
            p.setReadState(1);
        } else {
            p = null;
        }

        return p;
    }

    /**
     * Removes FLAG_1024 from the getChatId value, stores the result through setVersion, and zeroes
     * the attachment timestamp. The row is returned unchanged otherwise and always joins the
     * update list.
     */
    private MessageEntry clearFlags(MessageEntry p) {
        p.setVersion(p.getChatId() & ~MessageFlags.FLAG_1024);
        p.getAttachment(false).setTimestamp(0L);
        return p;
    }

    /**
     * Acts only on rows whose getLength is 0 and whose access mode is nonzero. Bit 2 sets read
     * state 1 unconditionally. Otherwise bit 1 sets it only when the row's getMediaUrl differs
     * from the logged-in nickname. Example: mode 3 takes the bit-2 branch; mode 1 with a matching
     * name leaves the row unchanged.
     */
    void applyFlags(MessageEntry p, com.zenvitor.chat.state.MessageEntry msg) {
        if (p.getLength() != 0)
            return;

        int accessMode = msg.getAccessMode();
        if (accessMode == 0)
            return;

        if ((accessMode & 2) == 2) {
            p.setReadState(1);
        } else if ((accessMode & 1) == 1) {
            String senderName = p.getMediaUrl();
            String loginName = getContext().getSession().getMember().getNickname();
            if(senderName.compareTo(loginName) != 0) {
                p.setReadState(1);
            }
        }
    }

    ChatDao getChatTable() {
        return getStorage().getChatDao();
    }

    MessageDao getMessageTable() {
        return getStorage().getMessageDao();
    }

    ParticipantDao getRecordTable() {
        return getStorage().getParticipantDao();
    }

    MessageDeleteDao getMemberTable() {
        return getStorage().getMessageDeleteDao();
    }

    /**
     * The pending filter is the ChatManager's mutedFilter and the primary filter is its
     * unreadFilter.
     */
    MessageFlags getPendingFilter() {
        return getContext().mutedFilter;
    }

    MessageFlags getPrimaryFilter() {
        return getContext().unreadFilter;
    }
}
