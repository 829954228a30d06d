package com.zenvitor.android.servers.chat2;

public interface EntryFilter {
    /**
     * ChatEntry extends this, so every entry must answer it.
     */
    boolean matchesId(String id);
}
