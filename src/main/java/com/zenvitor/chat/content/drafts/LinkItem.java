package com.zenvitor.chat.content.drafts;

import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.common.serialization.models.JTitle;
import com.zenvitor.chat.service.items.ItemBase;

import java.util.Map;

/**
 * Link draft: the text, its titles and languages, and the link preview (url, image and size).
 */
public interface LinkItem extends ItemBase {
    String getText();

    String getGuid();

    EntriesText getMainLngs();

    Map<String, JTitle> getTitles();

    String getLinkUrl();

    int getDelState();

    Map<String, String> getUnls();

    String getLinkImage();

    int getLinkWidth();

    int getLinkHeight();
}
