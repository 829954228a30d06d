/*
 * Groups one or more removed chat messages into a single chat cell. Messages are placed at the
 * start or end of messages, and deleted ones are also recorded in deletedMessages. Most
 * MessageData getters read the last message, which is cached until any add clears the caches. With
 * an empty list they fall back to 0, an empty string or the current time. buildRemovedText picks a
 * singular or plural removal label by count and turns its image tag into an inline image span.
 */
package com.zenvitor.android.messages;

import android.text.SpannableStringBuilder;

import com.zenvitor.android.common.help_classes.spannable.ImageTextSpanCreator;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.EmoticonHolder;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.chat.data.ChatTime;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Удаленное сообщение в чате
 */
public class RemovedMessageItem extends BaseChatItem implements MessageData {

    /**
     * Every added message in display order; getLastMessage reads its tail.
     */
    private List<MessageItem> messages;
    /**
     * Messages that arrived through addDeletedMessageAt or addAll; its order can differ from
     * messages.
     */
    private List<MessageItem> deletedMessages;
    /**
     * lastMessage and lastDate are caches that invalidateCache clears. lastTimeText is cleared
     * there too, so getTitle follows the last message.
     */
    private MessageItem lastMessage;
    private Date lastDate;
    private String lastTimeText;
    /**
     * Fixed at construction and reported by getPriority.
     */
    private final int itemId;

    /**
     * Returns the internal list itself, and changes made through it do not clear the caches.
     */
    public List<MessageItem> getDeletedMessages() {
        return deletedMessages;
    }

    protected RemovedMessageItem(int itemId) {
        this.itemId = itemId;
        messages = new ArrayList<>();
        deletedMessages = new ArrayList<>();
    }

    public int getMessageCount() {
        return messages.size();
    }

    public void addMessage(MessageItem item) {
        addMessageAt(Position.End, item);
    }

    /**
     * Start inserts at index 0 and any other position appends; the caches are cleared either way.
     */
    public void addMessageAt(Position pos, MessageItem chatItem) {
        if (pos == Position.Start) {
            messages.add(0, chatItem);
        } else {
            messages.add(chatItem);
        }
        invalidateCache();
    }

    public void addDeletedMessage(MessageItem item) {
        addDeletedMessageAt(Position.End, item);
    }

    /**
     * Always appends to deletedMessages whatever pos is, then places the item in messages at pos.
     */
    public void addDeletedMessageAt(Position pos, MessageItem chatItem) {
        deletedMessages.add(chatItem);
        addMessageAt(pos, chatItem);
    }

    /**
     * Merges another group's messages at pos, but always puts its deleted messages before this
     * group's own. Example: ours [a] and theirs [b] give [b, a] even with End.
     */
    public void addAll(Position pos, RemovedMessageItem item) {
        if (pos == Position.Start) {
            messages.addAll(0, item.messages);
        } else {
            messages.addAll(item.messages);
        }
        deletedMessages.addAll(0, item.deletedMessages);
        invalidateCache();
    }

    /**
     * Clears all three caches together so that the next getter rereads the new tail.
     */
    private void invalidateCache() {
        lastMessage = null;
        lastDate = null;
        lastTimeText = null;
    }

    /**
     * On an empty list it returns null and caches nothing, so the next call checks again.
     */
    public MessageItem getLastMessage() {
        if (lastMessage == null && messages.size() > 0) {
            lastMessage = messages.get(messages.size() - 1);
        }
        return lastMessage;
    }

    /**
     * With no messages, the time of the first call is cached and kept until the next add.
     */
    private Date getLastDate() {
        if (lastDate == null) {
            MessageItem lm = getLastMessage();
            lastDate = lm != null ? lm.getDate() : new Date();
        }
        return lastDate;
    }

    /**
     * Formats the last message's date, or the cached fallback date when the group is empty.
     */
    private String getLastTimeText() {
        if (lastTimeText == null) {
            MessageItem lm = getLastMessage();
            lastTimeText = ChatTime.formatDateTime(lm != null ? lm.getDate() : getLastDate());
        }
        return lastTimeText;
    }

    /**
     * This getter and several below read the last message and return 0 when the group is empty:
     * count is its id, order its offset, level its latest time, kind its limit.
     */
    @Override
    public int getCount() {
        MessageItem lm = getLastMessage();
        return lm != null ? lm.getId() : 0;
    }

    @Override
    public int getOrder() {
        MessageItem lm = getLastMessage();
        return lm != null ? lm.getOffset() : 0;
    }

    @Override
    public int getLevel() {
        MessageItem lm = getLastMessage();
        return lm != null ? lm.getLatestTime() : 0;
    }

    @Override
    public Date getTimestamp() {
        return getLastDate();
    }

    @Override
    public String getTitle() {
        return getLastTimeText();
    }

    @Override
    public int getKind() {
        MessageItem lm = getLastMessage();
        return lm != null ? lm.getLimit() : 0;
    }

    @Override
    public EntityTypes.ChatCellLayout getContent() {
        return EntityTypes.ChatCellLayout.AGGREGATE_REMOVE;
    }

    @Override
    public int getPriority() {
        return itemId;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * The subject of the last message, or "" for an empty group.
     */
    @Override
    public String getBody() {
        MessageItem lm = getLastMessage();
        return lm != null ? lm.getSubject() : "";
    }

    /**
     * An empty group matches nothing; otherwise this is true when the last message is older than
     * messageData.
     */
    @Override
    public boolean matches(MessageData messageData) {
        MessageItem lm = getLastMessage();
        return lm != null && lm.isOlderThan(messageData);
    }

    /**
     * Ignored: a removed group keeps no parent.
     */
    @Override
    public void setParent(MessageData messageData) {
    }

    /**
     * This and the flag getters below return constants for a removed group: every flag is false
     * and the status is NONE.
     */
    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isEdited() {
        return false;
    }

    @Override
    public boolean isCountAbove(int status) {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public MessageStatus getStatus() {
        return MessageStatus.NONE;
    }

    @Override
    public boolean isSent() {
        return false;
    }

    @Override
    public boolean isRead() {
        return false;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    /**
     * More than one message selects the plural label with the "<i#014>" tag. One or zero messages
     * select the singular label with "<i#013>". For example, 3 removed messages give the plural
     * text.
     */
    public CharSequence buildRemovedText() {
        CharSequence header;
        if (getMessageCount() > 1) {
            String format = String.format("%s  [%s]", "<i#014>", ProgramHelper.getString(R.string.messages_has_been_removed));
            header = formatSpans(format);
        } else {
            String format = String.format("%s  [%s]", "<i#013>", ProgramHelper.getString(R.string.message_has_been_removed));
            header = formatSpans(format);
        }
        return header;
    }

    /**
     * Image spans are sized to the text_14 dimension in pixels, and each match of the smiley
     * pattern is replaced by an image from EmoticonHolder.
     */
    private CharSequence formatSpans(CharSequence charSequence) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(charSequence);
        int highLightSize = ProgramHelper.getResources().getDimensionPixelSize(com.zenvitor.android.common.R.dimen.text_14);
        ImageTextSpanCreator creator = new ImageTextSpanCreator(highLightSize, EmoticonHolder.INSTANCE);
        TextFormatter.applySpans(stringBuilder, ImageTextSpanCreator.smileyPattern, creator);
        return stringBuilder;
    }

    /**
     * If formatting throws, the error is logged and "" is returned.
     */
    public String getRemovedTextString() {
        String value = "";
        try {
            value = ChatTime.getInstance().formatTime(getTimestamp());
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        return value;
    }

    public static enum Position {Start, End}
}
