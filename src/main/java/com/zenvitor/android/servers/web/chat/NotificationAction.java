/*
 * Base type for notification actions: each one carries a text and an int of bit flags. Subclasses
 * supply describe and may override apply, which does nothing here. The static factories pick the
 * subclass and flags, e.g. chat keys with 5, 8 or 13, and moment messages with 16 plus a sub-type
 * of 1 to 3.
 */
package com.zenvitor.android.servers.web.chat;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.chat.model.ChatMessage;

public abstract class NotificationAction {

    /**
     * Bit used by decorator messages; the chat key values 5, 8 and 13 and the moment value 16 do
     * not include it.
     */
    static final int FLAG_DECORATOR = 2;

    private String text;
    private final int flags;

    NotificationAction(int aFlags, String aMessage) {
        this.text = aMessage;
        this.flags = aFlags;
    }

    public String getText() {
        return text;
    }

    /**
     * The notification category the message acts on: its text, a chat key or "moment".
     */
    public String getCategory() {
        return text;
    }

    /**
     * The key of the single entry taken for flag 2, the chat key in the text.
     */
    public String getItemId() {
        return text;
    }

    /**
     * True when any bit of aFlag is set; e.g. flags 13 (8+4+1) give true for aFlag 8 and false for
     * 2.
     */
    public boolean hasFlag(int aFlag) {
        return (flags & aFlag) != 0;
    }

    public abstract String describe();

    public void apply(ProfileContext aProfileContext) {
    }

    public static NotificationAction createDecorator(String aDecoratorMessage, int aIndex, ChatMessage aChatMessage) {
        return new DecoratorMessage(aDecoratorMessage, aIndex, aChatMessage);
    }

    public static NotificationAction createType5(String aMessage) {
        return new ChatKey(5, aMessage);
    }

    public static NotificationAction createType8(String aMessage) {
        return new ChatKey(8, aMessage);
    }

    public static NotificationAction createType13(String aMessage) {
        return new ChatKey(13, aMessage);
    }

    public static NotificationAction createMomentType3(String aMoment) {
        return new MomentMessage(16, 3, aMoment);
    }

    public static NotificationAction createMomentType2(String aMoment) {
        return new MomentMessage(16, 2, aMoment);
    }

    public static NotificationAction createMomentType1(String aMoment) {
        return new MomentMessage(16, 1, aMoment);
    }
}
