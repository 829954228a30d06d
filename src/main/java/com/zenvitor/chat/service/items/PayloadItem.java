/*
 * Item wrapping one MessageEntry from the state package, not the model package.
 */
package com.zenvitor.chat.service.items;

import com.zenvitor.chat.state.MessageEntry;

public interface PayloadItem extends ItemBase {
    MessageEntry getPayload();
}
