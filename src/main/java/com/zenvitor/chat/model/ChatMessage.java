/*
 * Holds one chat message as a mutable IMessage model whose attachment is kept both as JSON text
 * (dataJson) and as a lazily parsed PhrasebookEntry (data). getAttachment fills the parsed cache
 * from the text, getSender writes the cache back into the text, and setDataJson or setDataObject
 * drop the cache so the next read parses again. getPayload and setPayload copy fields to and from
 * a state-layer MessageEntry. Interface getters and setters are paired by the field they share,
 * for example setStatus writes the value getId returns. Status tests decode bit masks from the
 * subtype field extraL and from the local flags.
 */
package com.zenvitor.chat.model;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.media.IProgressListener;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageEntry;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.data.ChatTime;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage implements IMessage {

    private Date date;
    private int id;
    private int extraK;
    private int extraL;
    private int extraG;
    /**
     * Returned by getExtra and sent as the payload guid; the constructor maps null to empty and
     * setSender ignores null, so the shown code never makes it null.
     */
    private String textQ = "";
    /**
     * Attachment as JSON text; while data is set, getSender regenerates this string from data's
     * toString().
     */
    private String dataJson = "";
    private String extraN;
    private String extraO;
    private String extraP;
    private int extraT;
    private int extraS;
    private int extraU;
    private int typeId;
    private int statusFlags;
    private int direction;
    private String textValue = "";
    /**
     * Parsed cache of dataJson built by getAttachment; setDataJson and setDataObject reset it to
     * null so a stale object is not returned after the text changes.
     */
    private PhrasebookEntry data;
    /**
     * Local state bits: 1 is tested by isAccepted, 2 by isEncrypted and 8 by isPinned3, and
     * setPayload clears 4 while setting 1.
     */
    private int flags;
    /**
     * Held softly, so the listener can be collected under memory pressure, after which
     * setSendState does nothing.
     */
    private SoftReference<IProgressListener> progressListener = new SoftReference<IProgressListener>(null);

    public ChatMessage(String text) {
        textQ = text == null ? "" : text;
    }

    public ChatMessage(int msgExType, String text) {
        this(MessageFlags.NONE, msgExType, text);
    }

    /**
     * ORs MessageFlags.FLAG_256 into the stored type, so getChatId returns msgType with that bit
     * set; MessageEntry.setPayload rejects a payload whose type carries this bit.
     */
    public ChatMessage(int msgType, int msgSubType, String text) {
        this(text);
        this.extraK = msgType | MessageFlags.FLAG_256;
        this.extraL = msgSubType;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setStatus(int messengerThreadId) {
        this.id = messengerThreadId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getExtraE() {
        return statusFlags;
    }

    /**
     * Writes statusFlags, which getServerTime also returns and getPayload sends as the extra type.
     */
    public void setExtraE(int msgTime) {
        this.statusFlags = msgTime;
    }

    @Override
    public int getSendStatus() {
        return direction;
    }

    @Override
    public void setSendStatus(int msgSendStatus) {
        this.direction = msgSendStatus;
    }

    @Override
    public int getRetryCount() {
        return extraG;
    }

    @Override
    public void setRetryCount(int msgRetryCounter) {
        this.extraG = msgRetryCounter;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String message) {
        textValue = message;
    }

    @Override
    public String getSender() {
        if (data != null)
            dataJson = data.toString();
        return dataJson;
    }

    public synchronized void setDataJson(String json) {
        // Drops the parsed cache first so the next getAttachment parses the new text.
        data = null;
        dataJson = json;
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
        return extraK;
    }

    @Override
    public void setVersion(int msgType) {
        this.extraK = msgType;
    }

    /**
     * Returns extraL, the subtype that getFlags also returns and that isDeleted, isPrivate,
     * isEdited and isHidden2 decode.
     */
    public int getExtraK() {
        return extraL;
    }

    public void setExtraK(int msgSubType) {
        this.extraL = msgSubType;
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
        // ORs bits in. replaceFlags replaces the whole value.
        this.flags |= flags;
    }

    @Override
    public int getRole() {
        return extraS;
    }

    @Override
    public void setLocalId(int senderId) {
        // Writes extraS, which getRole reads back.
        this.extraS = senderId;
    }

    @Override
    public int getCode() {
        return typeId;
    }

    @Override
    public void setCode(int msgPhraseId) {
        // Shares typeId with setTypeId, so getCode and getTypeId always agree.
        setTypeId(msgPhraseId);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getFlags() {
        return extraL;
    }

    @Override
    public int getServerTime() {
        return getExtraE();
    }

    @Override
    public int getOffset() {
        return -1;
    }

    @Override
    public void setAuthor(String userId) {
        // Writes extraN, read by getBody and sent as the payload icon id.
        extraN = userId;
    }

    @Override
    public String getBody() {
        return extraN;
    }

    @Override
    public boolean isOutgoing() {
        return true;
    }

    @Override
    public boolean isFailed() {
        return false;
    }

    @Override
    public boolean isDeleted() {
        // Needs bit 0x80 in the subtype with the private bit 0x10 clear: subtype 0x80 gives true,
        // 0x90 gives false.
        return (getExtraK() & 0x80) == 128 && !isPrivate();
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public MessageEntry getPayload() {
        MessageEntry payload = new MessageEntry();
        payload.setUserId(this.getMediaUrl());
        payload.setIconId(this.getBody());
        payload.setMessage("");
        payload.setMsgType(this.extraK);
        payload.setMsgSubType(this.extraL);
        payload.setMsgExtraType(this.statusFlags);
        payload.setTime(ChatTime.formatDateTime(this.date));
        payload.setData(this.dataJson);
        payload.setThreadId(this.id);
        payload.setGuid(this.getExtra());
        return payload;
    }

    @Override
    public void setPayload(MessageEntry message) {
        setTypeId(message.getMessageId());
        setMediaType(message.getMessageNumber());
        // Clears local bit 4 and sets bit 1, leaving all other local bits as they were.
        flags &= ~4;
        flags |= 1;
        setDateFromText(message.getTime());
        String text = message.getMessage();
        if (!TextUtils.isEmpty(text))
            setTextValue(text);
        String data = message.getData();
        if (!TextUtils.isEmpty(data))
            setDataJson(data);
    }

    @Override
    public synchronized PhrasebookEntry getAttachment(boolean useCached) {
        try {
            if (data == null || useCached) {
                String json = dataJson;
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

    /**
     * Keeps only the blob's text and clears the cache, so a later getAttachment returns a new
     * object parsed from that text rather than blob itself.
     */
    public synchronized void setDataObject(PhrasebookEntry blob) {
        data = null;
        dataJson = blob.toString();

    }

    public boolean isPrivate() {
        // Bit 0x10 of the subtype; isDeleted and isHidden2 both return false while it is set.
        return (getExtraK() & 0x10) == 16;
    }

    @Override
    public boolean isEncrypted() {
        return (flags & 2) == 2;
    }

    /**
     * Bit 1 of the local flags, which setPayload sets once the server's copy is applied.
     */
    public boolean isAccepted() {
        return (flags & 1) == 1;
    }

    public boolean isPinned3() {
        return (flags & 8) == 8;
    }

    @Override
    public boolean isEdited() {
        // Both bits 0x20 and 0x02 must be set: a subtype of 0x22 or 0x23 gives true, 0x20 alone
        // gives false.
        return (getExtraK() & 0x22) == 34;
    }

    @Override
    public String getContent() {
        return ChatTime.formatDateTime(getDate());
    }

    public void setDateFromText(String dateTxt) {
        // Null or empty text leaves the date unchanged; a ParseException is logged and the current
        // time is used instead.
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
    public String getMediaUrl() {
        return extraO;
    }

    @Override
    public void setHash(String hash) {
        // Writes extraO, read by getMediaUrl and sent as the payload user id.
        extraO = hash;
    }

    @Override
    public String getRemoteId() {
        return extraP;
    }

    public void setExtraP(String peerId) {
        extraP = peerId;
    }

    @Override
    public String getExtra() {
        return textQ;
    }

    @Override
    public void setSender(String userId) {
        // A null argument is ignored, which keeps textQ non-null.
        if (userId !=null)
            textQ = userId;

    }

    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public void setReadState(int readState) {
        //do nothing
    }

    @Override
    public void setSendState(int Progress, int CountTotal) {
        // Progress is forwarded only while the softly held listener is still reachable.
        IProgressListener listener = progressListener.get();
        if (listener != null) {
            listener.onProgress(Progress, CountTotal);
        }
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    public boolean isHidden2() {
        // True when any of bits 0x20, 0x02 or 0x01 is set and the private bit is clear: subtype
        // 0x01 gives true, 0x11 gives false.
        return (getExtraK() & 0x23) != 0 && !isPrivate();
    }

    @Override
    public int getMediaSize() {
        return extraT;
    }

    @Override
    public void setMediaType(int size) {
        // Writes extraT, which getMediaSize returns; setPayload fills it from the message number.
        this.extraT = size;
    }

    @Override
    public int getCount() {
        return extraU;
    }

    public void setExtraU(int messageId) {
        // Writes extraU, which getCount returns.
        this.extraU = messageId;
    }
}
