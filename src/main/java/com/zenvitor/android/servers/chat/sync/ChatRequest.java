/*
 * Wraps one IMessage with read-only accessors that ChatSyncManager uses to classify it. The key,
 * type and chat id identify the message's stored task, and three flag tests decide which recipient
 * kind and chat type get built. The flag tests check the value of getChatId() against three
 * MessageFlags objects created once, in the static block.
 */
package com.zenvitor.android.servers.chat.sync;

import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.MessageFlags;

public class ChatRequest {

    private static final MessageFlags sendingFlags;
    private static final MessageFlags mediaFlags;
    private static final MessageFlags readFlags;
    static {
        sendingFlags = new MessageFlags(MessageFlags.FLAG_2);
        mediaFlags = new MessageFlags(MessageFlags.FLAG_4);
        readFlags = new MessageFlags(MessageFlags.FLAG_256);
    }

    private final IMessage chat;
    private final String source;

    public ChatRequest(String _source, IMessage _message) {
        this.chat = _message;
        this.source = _source;
    }

    public IMessage getChat() {
        return chat;
    }

    public String getKey() {
        return getChat().getExtra();
    }

    /**
     * Evaluates as (outgoing and either bit of 0x22 set in getFlags()) or
     * sendingFlags.hasOnly(getChatId()). The second test alone can make this true for an incoming
     * message.
     */
    public boolean isOutgoingSend() {
        IMessage chat = getChat();
        return chat.isOutgoing() && (chat.getFlags() & 0x22) != 0 ||
                sendingFlags.hasOnly(chat.getChatId());
    }

    public boolean isMedia() {
        return mediaFlags.hasOnly(getChat().getChatId());
    }

    public boolean isReadOnly() {
        return readFlags.hasOnly(getChat().getChatId());
    }

    /**
     * The type and chat id come from getRetryCount() and getId(). Together with getKey(), they are
     * the three values ChatSyncManager uses to find a stored task.
     */
    public int getType() {
        return getChat().getRetryCount();
    }

    public int getChatId() {
        return getChat().getId();
    }
}
