/*
 * Holds one mutable ChatStateEntry, which stays null until setEntry is called.
 */
package com.zenvitor.chat.messaging;

public class EntryHolder {
    ChatStateEntry entry;

    public ChatStateEntry getEntry() {
        return entry;
    }

    public void setEntry(ChatStateEntry entry) {
        this.entry = entry;
    }
}
