package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.ChatItem2;

public class MessageState extends AdvancedModel {
    private ChatItem2 source;

    public MessageState(int _commit) {
        super(_commit);
    }

    private MessageState setSource(ChatItem2 source) {
        this.source = source;
        return this;
    }

    public ChatItem2 getSource() {
        return source;
    }

    /**
     * Returns a new state with the same code and the given source. This instance is not changed.
     */
    public MessageState withSource(ChatItem2 source) {
        return new MessageState(getCode()).setSource(source);
    }
}
