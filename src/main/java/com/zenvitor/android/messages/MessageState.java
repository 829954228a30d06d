/*
 * Model holding a numeric code and an optional IChatItem source. withSource returns a new instance
 * with the same code and the given source, leaving the receiver unchanged.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.models.AdvancedModel;
import com.zenvitor.android.servers.chat.IChatItem;

public class MessageState extends AdvancedModel {
    private IChatItem source;

    public MessageState(int _commit) {
        super(_commit);
    }

    /**
     * Private, so a source is attached only through withSource on a new instance.
     */
    private MessageState setSource(IChatItem source) {
        this.source = source;
        return this;
    }

    public IChatItem getSource() {
        return source;
    }

    public MessageState withSource(IChatItem source) {
        return new MessageState(getCode()).setSource(source);
    }
}
