/*
 * Builds the row that marks where new messages begin. It copies order, level, title, kind and id
 * checks from its source message so that it sorts beside that message. Its status and flags are
 * fixed, and its body is a key derived from the source body.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

public class NewMessagesLine extends BaseRow {
    private final MessageData source;
    private final String lineKey;
    private int unreadCount;

    public NewMessagesLine(MessageData source) {
        // The source must be non-null, because its timestamp and body are read here.
        super(StatusCode.TIMEOUT, source.getTimestamp());
        this.source = source;
        // Example: a source body "abc" gives the key "new_messages_abc", so each source yields a
        // distinct line key.
        lineKey = "new_messages_" + source.getBody();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int value) {
        unreadCount = value;
    }

    @Override
    public EntityTypes.ChatCellLayout getContent() {
        return EntityTypes.ChatCellLayout.LINE_NEW_MESSAGES;
    }

    @Override
    public String getLineText() {
        return ProgramHelper.getString(R.string.new_messages);
    }

    @Override
    public int getOrder() {
        return source.getOrder();
    }


    @Override
    public int getLevel() {
        return source.getLevel();
    }

    @Override
    public String getTitle() {
        return source.getTitle();
    }

    @Override
    public int getKind() {
        return source.getKind();
    }

    @Override
    public boolean isCountAbove(int id) {
        return source.isCountAbove(id);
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
    public boolean matches(MessageData item) {
        return false;
    }

    @Override
    public void setParent(MessageData parent) { }

    @Override
    public boolean isEdited() {
        return false;
    }

    public MessageData getSourceItem() {
        return source;
    }

    @Override
    public String getBody() {
        return lineKey;
    }
}
