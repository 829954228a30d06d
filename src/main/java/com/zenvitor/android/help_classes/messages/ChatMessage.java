/*
 * Extends a label message with optional text fields, two icon url strings and an attached audio
 * item. Each of these is set through a chaining setter that returns this. The ContactItem getters
 * read the fields back under other names, so callers must pair them by field: setText feeds
 * getDisplayName, setTranscription feeds getSubject, setFromLanguage feeds getBody and
 * setToLanguage feeds getSender.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.chat.service.items.ContactItem;
import com.zenvitor.chat.service.items.MediaItem;

public class ChatMessage extends LabelMessage implements ContactItem {
    /**
     * Written by setText and returned by getDisplayName; null until set.
     */
    private String translation;
    private String transliteration;
    private String romanization;
    private String notes;
    /**
     * hint and footer are written by setIconUrl and setIconUrl2x and read back by
     * getHint/getFullText and getFooter/getPreview.
     */
    private String hint;
    private String footer;
    private FileMessage media;

    @Override
    public MediaItem getFileInfo() {
        // Same object as getMedia, so null until setAudio has run.
        return getMedia();
    }

    @Override
    public CharSequence getPreview() {
        return getFooter();
    }

    @Override
    public CharSequence getFullText() {
        // Returns the value passed to setIconUrl, or null if none was set.
        return getHint();
    }

    public ChatMessage(String key, String msg) {
        // Key and message text go to LabelMessage, which fixes this message's event type at
        // DEFAULT.
        super(key, msg);
    }

    @Override
    public String getDisplayName() {
        return translation;
    }

    public ChatMessage setText(String translation) {
        this.translation = translation;
        return this;
    }

    @Override
    public String getSubject() {
        return transliteration;
    }

    public ChatMessage setTranscription(String transliteration) {
        this.transliteration = transliteration;
        return this;
    }

    @Override
    public String getBody() {
        return romanization;
    }

    public ChatMessage setFromLanguage(String romanization) {
        this.romanization = romanization;
        return this;
    }

    @Override
    public String getSender() {
        return notes;
    }

    public ChatMessage setToLanguage(String notes) {
        this.notes = notes;
        return this;
    }

    public FileMessage getMedia() {
        return media;
    }

    /**
     * The audio item takes this message's event type, not the default one.
     */
    public ChatMessage setAudio(String key, String localFile, int chatMsgType) {
        // Each call builds a new FileMessage and replaces any earlier one; localFile becomes its
        // path and chatMsgType the value its getSize returns.
        media = new FileMessage(key, getData(), localFile, chatMsgType);
        return this;
    }

    /**
     * True exactly when setAudio has been called.
     */
    @Override
    public boolean isRead() {
        return media != null;
    }

    public String getHint() {
        return hint;
    }

    public String getFooter() {
        return footer;
    }

    public ChatMessage setIconUrl(String hint) {
        this.hint = hint;
        return this;
    }

    public ChatMessage setIconUrl2x(String footer) {
        this.footer = footer;
        return this;
    }

    /**
     * True once either icon url is set, even to an empty string.
     */
    @Override
    public boolean isDeleted() {
        return hint != null || footer != null;
    }

}
