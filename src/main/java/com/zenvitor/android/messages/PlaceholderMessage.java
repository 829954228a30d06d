/*
 * Base for chat items that stand for no real message. Count, order, level and kind are 0, and
 * timestamp, title and body are null. Only the priority, taken from the constructor's type code,
 * and the text supplied by subclasses vary.
 */
package com.zenvitor.android.messages;

import java.util.Date;

public abstract class PlaceholderMessage extends BaseChatItem {
    private final int typeCode;
    private boolean highlightedFlag;

    public PlaceholderMessage(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Returns this so it can be chained after construction. The stored value is what isHidden
     * reports.
     */
    public PlaceholderMessage setSelectedFlag(boolean value) {
        highlightedFlag = value;
        return this;
    }

    public abstract CharSequence getText();

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public Date getTimestamp() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public int getPriority() {
        // The type code given at construction is returned here as the priority.
        return typeCode;
    }

    @Override
    public void setParent(MessageData parent) { }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public boolean matches(MessageData item) {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return highlightedFlag;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public boolean isRead() {
        return false;
    }

    @Override
    public boolean isCountAbove(int id) {
        return false;
    }
}
