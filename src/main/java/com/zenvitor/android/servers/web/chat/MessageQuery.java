/*
 * Mutable result holder for a message query: the messages plus loaded, synced and archived flags,
 * each set through a fluent setter that returns this for chaining.
 */
package com.zenvitor.android.servers.web.chat;

import java.util.List;

import com.zenvitor.android.entities.notification.IChatEntry;

public class MessageQuery {

    /**
     * Null until setMessages is called; the three flags start false.
     */
    private List<IChatEntry> messages;
    private boolean loaded;
    private boolean synced;
    private boolean archived;

    public List<IChatEntry> getMessages() {
        return messages;
    }

    public MessageQuery setMessages(List<IChatEntry> aMessages) {
        this.messages = aMessages;
        return this;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public MessageQuery setLoaded(boolean loaded) {
        this.loaded = loaded;
        return this;
    }

    public boolean isSynced() {
        return synced;
    }

    public MessageQuery setSynced(boolean aSynced) {
        this.synced = aSynced;
        return this;
    }

    public boolean isArchived() {
        return archived;
    }

    public MessageQuery setArchived(boolean aArchived) {
        this.archived = aArchived;
        return this;
    }
}
