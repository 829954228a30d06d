/*
 * A FileMessage under the TEXT event type that adds a sender phrase, caption, subtitle, display
 * title, a string map and a game id. getLocaleInfo returns the sender phrase typed as
 * LocaleSettings, and getExtras returns the translations map, which is null until assigned.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.chat.service.LocaleSettings;
import com.zenvitor.chat.service.items.MediaDetails;
import com.zenvitor.chat.model.ChatEventType;

import java.util.Map;

public class TextMessage extends FileMessage implements MediaDetails {
    public SpannedPhrase sender;
    public String caption;
    public String subtitle;
    public String displayTitle;
    public Map<String, String> translations;
    public int gameId;

    public TextMessage(String key, String localFile, int chatMsgType, SpannedPhrase senderName, String title) {
        // localFile becomes the inherited path and chatMsgType the value getSize returns.
        super(key, ChatEventType.TEXT, localFile, chatMsgType);
        sender = senderName;
        displayTitle = title;
    }

    @Override
    public Map<String, String> getExtras() {
        return translations;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public CharSequence getTitleText() {
        return displayTitle;
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public LocaleSettings getLocaleInfo() {
        return sender;
    }
}
