package com.zenvitor.chat.content.drafts;

import com.zenvitor.chat.service.items.ItemBase;
import com.zenvitor.chat.state.entries.StickerData;

/**
 * Sticker draft: provider, optional sticker id and the sticker content.
 */
public interface StickerItem extends ItemBase {
    StickerData.Provider getProvider();

    String getStickerId();

    String getContent();
}
