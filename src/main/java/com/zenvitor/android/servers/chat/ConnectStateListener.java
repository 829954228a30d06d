/*
 * Base for chat list observers with an empty body for every callback, so a subclass overrides only
 * the events it needs.
 */
package com.zenvitor.android.servers.chat;

import java.util.List;

public abstract class ConnectStateListener {
    /**
     * Two separate do-nothing instances; as distinct objects they can be told apart by identity.
     */
    public static final ConnectStateListener EMPTY = new ConnectStateListener() {};
    public static final ConnectStateListener EMPTY_OTHER = new ConnectStateListener() {};

    public void onListsChanged(List<IChatItem> old, List<IChatItem> newList, boolean p_clear) {}

    public void onSearchChanged(String newPrefix, List<IChatItem> sorted, List<IChatItem> unsorted) {}

    public void onItemsLoaded(List<ChatEntry> newList) { }

    public void onEntriesRemoved(List<ChatEntry> allEntries) { }

    public void onReset() {}

    public void onCountChanged(int state) {}

    /**
     * Called by ChatSessionRefresher after it has handled a list or count change.
     */
    public void onRefresh() {}
}
