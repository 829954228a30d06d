/*
 * Message item with type, flags, text and raw text, entries and translations, locale, source,
 * creation time and version.
 */
package com.zenvitor.chat.service.items;

import com.zenvitor.android.common.serialization.models.EntriesText;

public interface TextMessageItem extends ItemBase {
    int getType();

    int getFlags();

    String getText();

    EntriesText getEntries();

    String getLocale();

    String getRawText();

    EntriesText getTranslations();

    String getSource();

    int getCreatedAt();

    int getVersion();
}
