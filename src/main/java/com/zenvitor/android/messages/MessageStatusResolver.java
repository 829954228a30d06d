/*
 * Works out a display status for one message and caches it. Each call recomputes the status until
 * it reaches NORMAL, and from then on it stays NORMAL.
 */
package com.zenvitor.android.messages;

import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.android.servers.chat.MessageItem;
import com.zenvitor.android.servers.chat.ChatMessage;

import java.util.concurrent.TimeUnit;

public class MessageStatusResolver {

    private MessageStatus status;
    private MessageItem message;

    public MessageStatusResolver(MessageItem message) {
        this.message = message;
        // A muted message with FLAG_2 set starts as NORMAL. Any other message starts as NONE if
        // hidden and NORMAL if not.
        if (this.message.isMuted() && (this.message.getFlags() & MessageFlags.FLAG_2) != 0) {
            status = MessageStatus.NORMAL;
        } else {
            status = message.isHidden() ? MessageStatus.NONE : MessageStatus.NORMAL;
        }
    }

    public MessageStatus getStatus() {
        // NORMAL is final: once it is set, every later call skips all checks.
        if (status == MessageStatus.NORMAL) {
            return status;
        }
        if (!message.isHidden()) {
            status = MessageStatus.NORMAL;
        } else {
            ChatMessage entry = message.getFirstOfType(8);
            // Hidden messages are checked in order. Under 60 * 1000 ms with no type-8 entry gives
            // PROCESSING, or NONE if locked. A type-8 entry gives NORMAL. Otherwise muted gives
            // BROKEN, a positive offset gives REPEAT, and anything else gives NONE.
            if (entry == null && TimeUnit.MILLISECONDS.convert(System.nanoTime() - message.fetchMessage(false).getTimestamp(), TimeUnit.NANOSECONDS) < 60 * 1000) {
                status = message.isLocked() ? MessageStatus.NONE : MessageStatus.PROCESSING;
            } else if(entry != null){
                status =  MessageStatus.NORMAL;
            } else if(message.isMuted()) {
                status =  MessageStatus.BROKEN;
            } else if(message.getOffset() > 0) {
                status =  MessageStatus.REPEAT;
            } else {
                status =  MessageStatus.NONE;
            }
        }
        return status;
    }
}
