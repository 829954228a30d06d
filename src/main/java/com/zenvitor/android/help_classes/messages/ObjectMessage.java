/*
 * Carries a MessageEntry under the DEFAULT event type and returns it from getPayload; the public
 * content field can be replaced after construction, and getPayload then returns the new value.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.chat.service.items.PayloadItem;
import com.zenvitor.chat.state.MessageEntry;
import com.zenvitor.chat.model.ChatEventType;

public class ObjectMessage extends MessageBase implements PayloadItem  {
    public MessageEntry content;

    public ObjectMessage(String key, MessageEntry data) {
        super(key, ChatEventType.DEFAULT);
        content = data;
    }

    @Override
    public MessageEntry getPayload() {
        return content;
    }

}
