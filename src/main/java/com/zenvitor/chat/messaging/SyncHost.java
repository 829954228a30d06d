/*
 * Base for a sync host. It owns the ChatManager built from the context and session, keeps the list
 * of items waiting for a token, and gives default results (empty name and report text, false on
 * submit) that subclasses override.
 */
package com.zenvitor.chat.messaging;

import android.content.Context;

import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.PendingItem;
import com.zenvitor.chat.service.summary.ChatSummarySource;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.IntHolder;
import com.zenvitor.chat.state.MessageData;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncHost {
    private final ChatManager components;

    /**
     * Items waiting for a session token; ChatSyncService hands each one the token and removes it
     * when a session opens.
     */
    protected List<PendingItem> pendingItems = new ArrayList<PendingItem>();

    public SyncHost(Context context, ChatService sess) {
        components = new ChatManager(context, sess);
    }

    public ChatManager getComponents(){
        return components;
    }

    public ChatService getSession(){
        return getComponents().getSession();
    }

    public String getName() {
        return "";
    }

    public String describeReport(ChatSummarySource source) {
        return "";
    }
	
    public synchronized boolean submitMessages(List<ChatUpdate> chats) {
        return false;
    }

    /**
     * Wraps one update in a one-element list and passes it to submitMessages, so overriding that
     * method covers both paths.
     */
    public final synchronized boolean submitMessage(ChatUpdate outgoing) {
        List<ChatUpdate> chats = new ArrayList<ChatUpdate>(1);
        chats.add(outgoing);
        return submitMessages(chats);
    }	
	
	public abstract String resolveUser(MessageData data);	

    public abstract void applyState(IntHolder state);

    public abstract void start();

    public abstract void resume();

    public abstract void reset();

    public abstract void stop();

    public abstract ThrottleState getThrottle();
}
