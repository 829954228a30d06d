/*
 * Bundles a phrase book, a category, two entries texts and two counters behind the TextMessageItem
 * getters, all filled through public fields after construction with any event type. Several
 * getters read from phraseBook or entry, so those must be assigned before the getters are used.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.chat.service.items.TextMessageItem;
import com.zenvitor.chat.model.ChatEventType;

public class PhraseBookMessage extends MessageBase implements TextMessageItem {
    public String text;
    public PhraseCategory entry;
    public PhraseBook phraseBook;
    public int position, count;
    public EntriesText primaryEntries;
    public EntriesText secondaryEntries;

    public PhraseBookMessage(String key, ChatEventType type) {
        super(key, type);
    }

    @Override
    public int getType() {
        // getType returns the phrase book id and getFlags the category id.
        return phraseBook.getId();
    }

    @Override
    public int getFlags() {
        return entry.getId();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public EntriesText getEntries() {
        return primaryEntries;
    }

    @Override
    public String getLocale() {
        // getLocale and getRawText return the phrase book's two icon strings; the main locale
        // comes from getSource.
        return phraseBook.getIcon();
    }

    @Override
    public String getRawText() {
        return phraseBook.getIcon2x();
    }

    @Override
    public EntriesText getTranslations() {
        return secondaryEntries;
    }

    @Override
    public String getSource() {
        return phraseBook.getMainLocale();
    }

    @Override
    public int getCreatedAt() {
        // getCreatedAt returns the count field and getVersion the position field.
        return count;
    }

    @Override
    public int getVersion() {
        return position;
    }

}
