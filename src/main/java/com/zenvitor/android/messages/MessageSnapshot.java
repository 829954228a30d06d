/*
 * Freezes three values of a MessageData into an IRange: level becomes start, kind becomes end, and
 * title becomes the cursor.
 */
package com.zenvitor.android.messages;

import com.zenvitor.chat.state.IRange;

public class MessageSnapshot implements IRange {

    private int statusCode;
    private int messageCount;
    private String dateText;

    /**
     * Reads the source only once, so later changes to message never reach the snapshot.
     */
    public MessageSnapshot(MessageData message) {
        statusCode = message.getLevel();
        messageCount = message.getKind();
        dateText = message.getTitle();
    }

    @Override
    public int getStart() {
        return statusCode;
    }

    @Override
    public int getEnd() {
        return messageCount;
    }

    @Override
    public String getCursor() {
        return dateText;
    }
}
