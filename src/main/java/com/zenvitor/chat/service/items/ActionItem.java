/*
 * Item holding a count and accepting a PhrasebookEntry as its options.
 */
package com.zenvitor.chat.service.items;

import com.zenvitor.chat.model.PhrasebookEntry;

public interface ActionItem extends ItemBase {
    void setOptions(PhrasebookEntry timerOptions);

    int getCount();
}
