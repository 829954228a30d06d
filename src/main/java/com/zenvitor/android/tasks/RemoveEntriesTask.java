/*
 * Collects the chats behind a group of message items and deletes their stored entries in one call.
 * A locked item whose holder is ready adds its message's chat. An item with priority -100 adds the
 * chat of every message it groups. The storage call is made only when at least one chat was found,
 * and any exception is logged.
 */
package com.zenvitor.android.tasks;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.MessageHolder;
import com.zenvitor.android.messages.RemovedMessageItem;
import com.zenvitor.android.servers.chat.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class RemoveEntriesTask extends ProfileHolder implements Runnable {
    private final Iterable<MessageData> items;

    public RemoveEntriesTask(ProfileContext profileData, Iterable<MessageData> items) {
        super(profileData);
        this.items = items;
    }

    @Override
    public void run() {
        try {
            List chats = new ArrayList<>();
            for(MessageData msg : items) {
                // A locked item that is not ready falls through to the priority check.
                if (msg.isLocked() && ((MessageHolder)msg).isReady())
                    chats.add(((MessageHolder)msg).getMessage().getChat());
                // -100 marks an item that groups removed messages
                else if (msg.getPriority() == -100) {
                    for(MessageItem chatItem : ((RemovedMessageItem)msg).getDeletedMessages())
                        chats.add(chatItem.getChat());
                }
            }

            if (chats.size() > 0)
                getProfileData().getChatStorage().deleteEntries(chats);
        } catch(Exception ex) {
            AppLogger.logUntaggedError(ex);
        }
    }
}
