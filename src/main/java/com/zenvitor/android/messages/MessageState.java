package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.ChatItem;

public class MessageState extends AdvancedModel {
    private ChatItem source;

    public MessageState(int _commit) {
        super(_commit);
    }

    private MessageState setSource(ChatItem source) {
        this.source = source;
        return this;
    }

    public ChatItem getSource() {
        return source;
    }

    /**
     * Returns a new state with the same code and the given source. This instance is not changed.
     */
    public MessageState withSource(ChatItem source) {
        return new MessageState(getCode()).setSource(source);
    }
}
