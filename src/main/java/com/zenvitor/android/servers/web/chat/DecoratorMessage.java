/*
 * Notification action that carries a chat message under the decorator flag. Its apply hands that
 * message to the chat client's sync queue, and describe gives e.g. "decorator:hi_2" for text "hi"
 * and index 2.
 */
package com.zenvitor.android.servers.web.chat;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.state.MessageBatch;

public class DecoratorMessage extends NotificationAction {

    private final int index;
    private final ChatMessage chat;

    public DecoratorMessage(String aMessage, int aIndex, ChatMessage aChat) {
        super(FLAG_DECORATOR, aMessage);
        this.index = aIndex;
        this.chat = aChat;
    }

    @Override
    public String describe() {
        return "decorator:" + getText() + "_" + index;
    }

    public ChatMessage getChat() {
        return chat;
    }

    @Override
    public void apply(ProfileContext aProfileContext) {
        // A null chat does nothing. Otherwise the message goes in as a one-packet batch with a
        // true argument, and any failure is logged.
        try {
            ChatMessage chat = getChat();
            if (chat != null)
                aProfileContext.getChatClient().getComponents().getQueue().handleSyncResult(new MessageBatch(null).addPacket(chat), true);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }
}
