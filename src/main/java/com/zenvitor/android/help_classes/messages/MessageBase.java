/*
 * Package-private base for every message class here, holding the immutable key and event type that
 * ItemBase exposes through getKey and getData.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.chat.service.items.ItemBase;
import com.zenvitor.chat.model.ChatEventType;

abstract class MessageBase implements ItemBase {
    private final String name;
    private final ChatEventType kind;

    MessageBase(String name, ChatEventType type) {
        this.name = name;
        this.kind = type;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public ChatEventType getData() {
        return kind;
    }

}
