/*
 * Callback run with a chat group once its lists are available.
 */
package com.zenvitor.android.servers.chat;

public abstract class ChatGroupAction {
    public abstract void onGroupReady(ChatGroup group);
}
