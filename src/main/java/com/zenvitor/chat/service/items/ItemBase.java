/*
 * Base of every item type here, each extending it directly or through another item: a string key
 * and a ChatEventType.
 */
package com.zenvitor.chat.service.items;

import com.zenvitor.chat.model.ChatEventType;

public interface ItemBase {
    String getKey();

    ChatEventType getData();
}
