/*
 * Turns "ChatStateChanged" broadcasts into ChatStateListener calls, routing on the bits of the
 * "What" extra; the filter from getFilter must be used when registering so that only this action
 * arrives.
 */
package com.zenvitor.android.loaders.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zenvitor.android.servers.callbacks.ChatStateListener;

public class ChatStateReceiver extends BroadcastReceiver {

    private final ChatStateListener listener;
    private final IntentFilter filter = new IntentFilter();

    public ChatStateReceiver(ChatStateListener listener) {
        this.filter.addAction("ChatStateChanged");
        this.listener = listener;
    }

    public IntentFilter getFilter() {
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts without extras are dropped. Bit 16 wins over bit 8; with neither bit set, the
        // chat id goes to onChatUpdate, and a missing id arrives as null.
        if (extras != null) {
            MessageFlags messageFlags = new MessageFlags(extras.getInt("What", 0));
            if (messageFlags.hasFlags(16)) {
                listener.onGlobalChange(extras);
            } else {
                String chatId = extras.getString("ChatId");
                if (messageFlags.hasFlags(8)) {
                    listener.onChatChange(chatId, extras);
                } else {
                    listener.onChatUpdate(chatId, extras);
                }
            }
        }
    }


}
