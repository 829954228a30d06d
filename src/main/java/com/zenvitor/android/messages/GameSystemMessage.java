/*
 * Chat item for game system notices whose text is supplied from outside through setText instead of
 * being derived from a message. It lays out as a game system cell and reports itself as not sent,
 * not edited and with no status.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.entities.EntityTypes.ChatCellLayout;

public class GameSystemMessage extends PlaceholderMessage {

    public GameSystemMessage(int _typeCode) {
        super(_typeCode);
    }

    @Override
    public ChatCellLayout getContent() {
        return ChatCellLayout.GAME_SYSTEM;
    }

    @Override
    public boolean isSent() {
        return false;
    }

    /**
     * Null until setText is called, so getText returns null before then.
     */
    private CharSequence text;

    public void setText(CharSequence _text) {
        text = _text;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public boolean isEdited() {
        return false;
    }

    @Override
    public MessageStatus getStatus() {
        return MessageStatus.NONE;
    }


}
