/*
 * Tests whether an entry matches a given id string.
 */
package com.zenvitor.android.servers.chat;

public interface EntryFilter {
    boolean matchesId(String id);
}
