/*
 * Holds a chat message as a persistable entry: it implements IEntry and IKey for the data-access
 * layer and IMessage for chat code, keeping the attachment both as JSON text and as a lazily
 * parsed PhrasebookEntry. getAttachment fills the parsed cache, getSender writes it back to the
 * text, and setDataJson or setDataObject clear it. getPayload, setPayload and fromMessageData
 * convert to and from the state-layer MessageEntry, and copyOf clones the fields those conversions
 * carry. Status tests read MessageFlags bits from the chat id, INFO_STATUS bits from extraA and
 * local bits from flags.
 */
package com.zenvitor.chat.model;

import android.text.TextUtils;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;
import com.zenvitor.android.common.data_access_layer.providers.IKey;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.chat.data.StepStatusDefs;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEntry implements IEntry, IKey, IMessage {

    private Date date;
    /**
     * Chat id, and the source of the bits most status tests read; volatile so a value written
     * through the synchronized setVersion is seen by the unsynchronized getChatId.
     */
    private volatile int entryId;
    private int messageId;
    /**
     * Local bits: setPayload sets 1 and clears 4, isEncrypted tests 2 and isPinned2 tests 8.
     */
    private int flags;
    private int extraC;
    private int extraD;
    private int extraE;
    private int extraF;
    private int extraA;
    private int extraB;
    private String text = "";
    private String dataJson = "";
    /**
     * Value behind getRetryCount, and therefore the key that getKey hands to the data-access
     * layer.
     */
    private int direction;
    private int typeId;
    private int statusFlags;
    /**
     * Starts at -1 until set; returned by getOffset and sent as the payload role.
     */
    private int progressCount = -1;
    private String title = "";
    private String extraG = "";
    private String extraH = "";
    private String extraI = "";
    /**
     * Parsed cache of dataJson; cleared whenever the text is replaced so getAttachment parses
     * again.
     */
    private PhrasebookEntry data;
    /**
     * Held softly, so a listener that nothing else references can be collected and progress is
     * then dropped.
     */
    private SoftReference<IProgressListener> progressListener = new SoftReference<IProgressListener>(null);

    @Override
    public Object getKey(){
        // The key is the retry count boxed as an Integer, so changing the retry count changes the
        // key under which the entry is found.
        return getValueInteger();
    }

    public MessageEntry(int msgTypeId, String title) {
        // msgTypeId becomes the chat id that getChatId returns and the flag tests read; a null
        // title becomes empty, keeping getExtra non-null.
        this.entryId = msgTypeId;
        this.title = title == null ? "" : title;
    }

    public MessageEntry(String title) {
        this(MessageFlags.NONE, title);
    }

    @Override
    public int getId() {
        return messageId;
    }

    @Override
    public void setStatus(int statusId) {
        // Writes messageId, which getId returns and getPayload sends as the thread id.
        messageId = statusId;
    }

    @Override
    public int getCode() {
        return typeId;
    }

    @Override
    public void setCode(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public int getSendStatus() {
        return statusFlags;
    }

    @Override
    public void setSendStatus(int statusFlags) {
        this.statusFlags = statusFlags;
    }

    @Override
    public int getRetryCount() {
        return direction;
    }

    @Override
    public void setRetryCount(int retryCount) {
        this.direction = retryCount;
    }

    @Override
    public String getTitle() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public synchronized String getSender() {
        // Synchronized with setDataJson and getAttachment so the text and the cache are not
        // replaced halfway through a refresh.
        if (data != null)
            dataJson = data.toString();
        return dataJson;
    }

    public synchronized void setDataJson(String data) {
        dataJson = data;
        this.data = null;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int getChatId() {
        return entryId;
    }

    @Override
    public synchronized void setVersion(int chatId) {
        entryId = chatId;
    }

    @Override
    public int getFlags() {
        return extraA;
    }

    public void setExtraA(int chatVersion) {
        // Writes extraA, which getFlags returns and isFavorite tests against the INFO_STATUS bits.
        extraA = chatVersion;
    }

    @Override
    public int getServerTime() {
        return extraB;
    }

    public void setExtraB(int extraB) {
        this.extraB = extraB;
    }

    @Override
    public int getLocalId() {
        return flags;
    }

    public void replaceFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public void setFlags(int flags) {
        // ORs bits in. Use replaceFlags to replace the whole value.
        this.flags |= flags;
    }

    @Override
    public void setAuthor(String body) {
        extraG = body;
    }

    @Override
    public String getBody() {
        return extraG;
    }

    @Override
    public void setHash(String mediaHash) {
        extraH = mediaHash;
    }

    @Override
    public String getMediaUrl() {
        return extraH;
    }

    public void setExtraI(String extra) {
        extraI = extra;
    }

    @Override
    public String getRemoteId() {
        return extraI;
    }

    @Override
    public int getOffset() {
        return progressCount;
    }

    public void setProgressCount(int progressCount) {
        this.progressCount = progressCount;
    }

    @Override
    public String getExtra() {
        return title;
    }

    @Override
    public void setSender(String userId) {
        if (userId!= null)
            title = userId;
    }

    @Override
    public int getRole() {
        return extraC;
    }

    @Override
    public void setLocalId(int senderId) {
        extraC = senderId;
    }

    @Override
    public int getCount() {
        return extraD;
    }

    public void setExtraD(int extraD) {
        this.extraD = extraD;
    }

    @Override
    public int getMediaSize() {
        return extraE;
    }

    @Override
    public void setMediaType(int extraType) {
        extraE = extraType;
    }

    @Override
    public void setReadState(int extraE) {
        // Writes extraF, which getLength returns.
        this.extraF = extraE;
    }

    @Override
    public int getLength() {
        return extraF;
    }

    @Override
    public boolean isOutgoing() {
        return false;
    }

    public boolean isMarked() {
        return (getChatId() & MessageFlags.FLAG_8192) == MessageFlags.FLAG_8192;
    }

    @Override
    public boolean isDeleted() {
        return (getChatId() & MessageFlags.FLAG_262144) == MessageFlags.FLAG_262144;
    }

    @Override
    public boolean isHidden() {
        // True if either FLAG_32768 or FLAG_16384 is set in the chat id.
        return (getChatId() & MessageFlags.FLAG_32768) == MessageFlags.FLAG_32768 ||
                (getChatId() & MessageFlags.FLAG_16384) == MessageFlags.FLAG_16384;
    }

    @Override
    public boolean isFavorite() {
        // Requires FLAG_32768 in the chat id and any INFO_STATUS bit in extraA, so every entry for
        // which this is true is also hidden.
        return (getChatId() & MessageFlags.FLAG_32768) == MessageFlags.FLAG_32768 && (getFlags() & StepStatusDefs.StepStatus.INFO_STATUS.getValue()) != 0;
    }

    @Override
    public boolean isFailed() {
        return (getChatId() & MessageFlags.FLAG_512) == MessageFlags.FLAG_512;
    }

    @Override
    public boolean isEdited() {
        // Either FLAG_2 or FLAG_4 in the chat id is enough.
        return (getChatId() & MessageFlags.FLAG_2) != 0 ||
                (getChatId() & MessageFlags.FLAG_4) != 0;
    }

    @Override
    public boolean isPinned() {
        // True only when no bit of MASK_LARGE is set in the chat id; a chat id of 0, for example,
        // passes.
        return (getChatId() & MessageFlags.MASK_LARGE) == 0;
    }

    @Override
    public boolean isEncrypted() {
        return (flags & 2) == 2;
    }

    public boolean isPinned2() {
        return (flags & 8) == 8;
    }

    public boolean isLocked() {
        return (getChatId() & MessageFlags.FLAG_1024) == MessageFlags.FLAG_1024;
    }

    public boolean isFavorite2() {
        // Reads bit 0x1 of the value set by setLocalId.
        return (getRole() & 0x1) != 0;
    }

    @Override
    public String getContent() {
        return ChatTime.formatDateTime(getDate());
    }

    public Integer getValueInteger(){
        return getRetryCount();
    }

    @Override
    public com.zenvitor.chat.state.MessageEntry getPayload() {
        com.zenvitor.chat.state.MessageEntry payload = new com.zenvitor.chat.state.MessageEntry();
        payload.setMessage(text);
        payload.setMsgType(this.entryId);
        payload.setMsgSubType(this.extraA);
        payload.setMsgExtraType(this.extraB);
        payload.setTime(ChatTime.formatDateTime(this.date));
        payload.setData(getSender());
        payload.setThreadId(this.messageId);
        payload.setUserId(this.getMediaUrl());
        payload.setIconId(this.getBody());
        payload.setRole(this.progressCount);
        payload.setGuid(this.getExtra());
        return payload;
    }

    @Override
    public void setPayload(com.zenvitor.chat.state.MessageEntry message) {
        // Rejects a payload whose type has FLAG_256, the bit the three-argument ChatMessage
        // constructor adds, before any field changes.
        if ((message.getMsgType() & MessageFlags.FLAG_256) != 0)
            throw new IllegalArgumentException();

        // The message id becomes the code, the message number becomes the media type, and date,
        // text and data are applied only when present.
        setCode(message.getMessageId());
        setMediaType(message.getMessageNumber());
        // Clears local bit 4 and sets bit 1; all other local bits are kept.
        flags &= ~4;
        flags |= 1;
        setDateFromText(message.getTime());
        String text = message.getMessage();
        if (!TextUtils.isEmpty(text))
            setText(text);
        String data = message.getData();
        if (!TextUtils.isEmpty(data))
            setDataJson(data);
    }

    /**
     * Copies the chat id, title, author, text, extraA, extraB, date, data, id, hash and offset;
     * fields not set here, such as the local flags, code, retry count, role and listener, keep
     * their defaults in the copy.
     */
    public static MessageEntry copyOf(MessageEntry msg) {
        MessageEntry newEntry = new MessageEntry(msg.getChatId(), msg.getExtra());
        newEntry.setAuthor(msg.getBody());
        newEntry.setText(msg.getTitle());
        newEntry.setExtraA(msg.getFlags());
        newEntry.setExtraB(msg.getServerTime());
        // The Date reference is shared, so mutating it through one entry changes the other as
        // well.
        newEntry.setDate(msg.getDate());
        // getSender first refreshes the source's text from its parsed cache, so the copy gets the
        // latest text and starts with no parsed cache of its own.
        newEntry.setDataJson(msg.getSender());
        newEntry.setStatus(msg.getId());
        newEntry.setHash(msg.getMediaUrl());
        newEntry.setAuthor(msg.getBody());
        newEntry.setProgressCount(msg.getOffset());

        return newEntry;
    }

    @Override
    public synchronized PhrasebookEntry getAttachment(boolean useCached) {
        try {
            String json = dataJson;
            if (useCached || data == null) {
                JSONObject jblob;
                try {
                    jblob = new JSONObject(json);
                } catch (JSONException e) {
                    jblob = new JSONObject();
                }
                this.data = StringHelper.isEmpty((CharSequence) json) ? new PhrasebookEntry() : new PhrasebookEntry(jblob);
            }
        } catch (JSONException err) {
            ApiLogger.log(err);
            data = new PhrasebookEntry();
        }

        return data;
    }

    public synchronized void setDataObject(PhrasebookEntry blob) {
        // A null blob keeps the current text but still clears the cache, which forces the next
        // getAttachment to parse again.
        if (blob != null)
            dataJson = blob.toString();
        data = null;
    }

    public void setDateFromText(String dateTxt) {
        // Null or empty text leaves the date unchanged; unparseable text is logged and replaced by
        // the current time.
        try {
            if (!StringHelper.isEmpty((CharSequence) dateTxt)) {
                Date dt = ChatTime.parseDateTime(dateTxt);
                setDate(dt);
            }
        } catch (ParseException errDate) {
            ApiLogger.log(errDate);
            setDate(new Date());
        }
    }

    @Override
    public void setSendState(int Progress, int CountTotal) {
        IProgressListener listener = progressListener.get();
        if (listener != null) {
            listener.onProgress(Progress, CountTotal);
        }
    }

    public void setProgressListener(IProgressListener listener) {
        // Only a soft reference is kept, so the caller must hold the listener strongly or updates
        // can stop after a garbage collection.
        progressListener = new SoftReference<IProgressListener>(listener);
    }

    /**
     * Unlike setPayload, it accepts any type and builds a new entry. An empty time becomes the
     * current time, while a ParseException from unparseable time propagates to the caller instead
     * of being logged.
     */
    public static MessageEntry fromMessageData(com.zenvitor.chat.state.MessageEntry msgData) throws Exception {

        MessageEntry msg = new MessageEntry(msgData.getMsgType(), msgData.getGuid());
        msg.setAuthor(msgData.getIconId());

        msg.setText(msgData.getMessage());
        msg.setExtraA(msgData.getMsgSubType());
        msg.setExtraB(msgData.getMsgExtraType());
        msg.setDate(TextUtils.isEmpty(msgData.getTime()) ? new Date() : ChatTime.parseDateTime(msgData.getTime()));
        msg.setDataJson(msgData.getData());
        msg.setStatus(msgData.getThreadId());
        msg.setHash(msgData.getUserId());
        msg.setAuthor(msgData.getIconId());
        msg.setProgressCount(msgData.getRole());

        return msg;
    }
}
