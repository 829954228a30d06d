/*
 * A key and a text label under the DEFAULT event type, with getValue returning the public label
 * field; ChatMessage builds on this class.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.chat.service.items.SimpleItem;
import com.zenvitor.chat.model.ChatEventType;

public class LabelMessage extends MessageBase implements SimpleItem {
    public String label;

    public LabelMessage(String key, String msg) {
        super(key, ChatEventType.DEFAULT);
        label = msg;
    }

    @Override
    public String getValue() {
        return label;
    }

}
