/*
 * Holds one load's result: the item list, room-keyed primary and secondary item maps, dated
 * entries and an enabled flag. Loaders fill it through the add and put methods, and the getters
 * return the fields themselves rather than copies.
 */
package com.zenvitor.android.servers.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSnapshot {
    public static final ChatSnapshot EMPTY = new ChatSnapshot();
    private boolean enabled;
    private List<IChatItem> items = new ArrayList<>();
    private List<IChatItem> cachedItems = new ArrayList<>();
    private Map<String, IChatItem> primaryMap = new HashMap<>();
    private Map<String, IChatItem> secondaryMap = new HashMap<>();
    private List<ChatEntry> entries = new ArrayList<>();

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void addItem(IChatItem item){
        items.add(item);
    }

    public List<IChatItem> getItems(){
        return items;
    }

    /**
     * Keyed by chat room name; a second item for the same room replaces the first.
     */
    public void putPrimary(IChatItem item){
        primaryMap.put(item.getChatRoom().getName(), item);
    }

    /**
     * Built on the first call that finds the cache empty, then reused. Secondary items override
     * primary ones of the same room: primary {a: X} and secondary {a: Y, b: Z} give Y and Z.
     */
    public List<IChatItem> getAllItems(){
        if(cachedItems.isEmpty()) {
            Map<String, IChatItem> map = new HashMap<>();
            map.putAll(primaryMap);
            map.putAll(secondaryMap);

            cachedItems = new ArrayList<>(map.values());
        }

        return cachedItems;
    }

    public void putSecondary(IChatItem item){
        secondaryMap.put(item.getChatRoom().getName(), item);
    }

    public Map<String, IChatItem> getPrimaryMap(){
        return primaryMap;
    }

    public Map<String, IChatItem> getSecondaryMap(){
        return secondaryMap;
    }

    public List<ChatEntry> getEntries(){
        return entries;
    }

    public void addEntry(ChatEntry entry) {
        entries.add(entry);
    }

    //sort from new to old
    public void sortEntries() {
        // The comparator swaps its arguments, reversing the order compareWith gives.
        Collections.sort(getEntries(), new Comparator<ChatEntry>() {
            @Override
            public int compare(ChatEntry lhs, ChatEntry rhs) {
                return compareEntries(lhs, rhs);
            }

            public int compareEntries(ChatEntry lhs, ChatEntry rhs){
                return rhs.compareWith(lhs);
            }
        });
    }
}
