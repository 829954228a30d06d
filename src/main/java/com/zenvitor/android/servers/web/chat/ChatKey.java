/*
 * Notification action whose describe result is its text with "chat:" in front, e.g. "chat:abc" for
 * text "abc".
 */
package com.zenvitor.android.servers.web.chat;

public class ChatKey extends NotificationAction {
    public ChatKey(int aFlags, String aMessage) {
        super(aFlags, aMessage);
    }

    @Override
    public String describe() {
        return "chat:" + getText();
    }
}
