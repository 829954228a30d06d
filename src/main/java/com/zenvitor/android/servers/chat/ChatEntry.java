package com.zenvitor.android.servers.chat;

import com.zenvitor.android.models.aliases.DateProvider;

public interface ChatEntry extends DateProvider, EntryFilter {
    /**
     * Sorts reverse this to put the newest first.
     */
    int compareWith(ChatEntry rhs);
    /**
     * When true, ChatNotifier.refreshGroups casts the entry to IChatItem; otherwise to
     * ProfileItem.
     */
    boolean isLocal();
}
