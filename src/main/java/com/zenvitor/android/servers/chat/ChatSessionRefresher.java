/*
 * Turns list changes and unread-count changes into an onRefresh call, made after the parent's own
 * handling of each event. Subclasses can override notifyChanged to react differently.
 */
package com.zenvitor.android.servers.chat;

import java.util.List;

public class ChatSessionRefresher extends ConnectStateListener {

    @Override
    public void onListsChanged(List<IChatItem> _itemsOld, List<IChatItem> _itemsNew, boolean _isFiltered) {
        super.onListsChanged(_itemsOld, _itemsNew, _isFiltered);
        notifyChanged();
   }
    @Override
    public void onCountChanged(int _unread) {
        super.onCountChanged(_unread);
        notifyChanged();
    }

    protected void notifyChanged() {
        onRefresh();
    }
}
