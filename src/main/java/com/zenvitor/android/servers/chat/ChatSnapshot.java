package com.zenvitor.android.servers.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSnapshot {
    /**
     * This shared instance has mutable collections, so adding to it changes it for every user.
     */
    public static final ChatSnapshot EMPTY = new ChatSnapshot();
    private boolean enabled;
    private List<ChatItem2> items = new ArrayList<>();
    private List<ChatItem2> cachedItems = new ArrayList<>();
    private Map<String, ChatItem2> primaryMap = new HashMap<>();
    private Map<String, ChatItem2> secondaryMap = new HashMap<>();
    private List<ChatEntry> entries = new ArrayList<>();

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void addItem(ChatItem2 item){
        items.add(item);
    }

    public List<ChatItem2> getItems(){
        return items;
    }

    public void putPrimary(ChatItem2 item){
        // Keyed by room name; the same name replaces the earlier item.
        primaryMap.put(item.getChatRoom().getName(), item);
    }

    /**
     * On a room name in both maps, the secondary item wins. Example: {a, b} plus {b', c} gives a,
     * b', c in hash order. Once non-empty, the result is cached, and later puts are not reflected.
     */
    public List<ChatItem2> getAllItems(){
        if(cachedItems.isEmpty()) {
            Map<String, ChatItem2> map = new HashMap<>();
            map.putAll(primaryMap);
            map.putAll(secondaryMap);

            cachedItems = new ArrayList<>(map.values());
        }

        return cachedItems;
    }

    public void putSecondary(ChatItem2 item){
        secondaryMap.put(item.getChatRoom().getName(), item);
    }

    public Map<String, ChatItem2> getPrimaryMap(){
        return primaryMap;
    }

    public Map<String, ChatItem2> getSecondaryMap(){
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
        Collections.sort(getEntries(), new Comparator<ChatEntry>() {
            @Override
            public int compare(ChatEntry lhs, ChatEntry rhs) {
                return compareEntries(lhs, rhs);
            }

            public int compareEntries(ChatEntry lhs, ChatEntry rhs){
                // Swapping the arguments reverses compareWith.
                return rhs.compareWith(lhs);
            }
        });
    }
}
