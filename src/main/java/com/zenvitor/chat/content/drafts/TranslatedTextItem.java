package com.zenvitor.chat.content.drafts;

import com.zenvitor.chat.service.items.ItemBase;
import com.zenvitor.chat.service.items.MediaItem;

/**
 * Translated text draft: original and translation with their languages and provider, optional
 * video titles and optional audio.
 */
public interface TranslatedTextItem extends ItemBase {
    String getOriginal();

    String getTranslation();

    String getSourceLanguage();

    String getTargetLanguage();

    String getProvider();

    boolean hasTitles();

    CharSequence getTitleText();

    CharSequence getSubtitle();

    boolean hasAudio();

    MediaItem getMedia();
}
