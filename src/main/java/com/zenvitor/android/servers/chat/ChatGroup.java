package com.zenvitor.android.servers.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Types are fixed; items, entries and listeners change. Only the loading flag is atomic.
 */
public class ChatGroup {
    /**
     * 0 means idle and 1 means loading; more counts the loads asked for while one ran.
     */
    private AtomicInteger loading = new AtomicInteger(0);
    private List<IChatItem> items;
    private List<IChatItem> secondaryItems;
    private List<ChatEntry> entries;
    private final int[] types;
    private Set<ConnectStateListener> listeners = new HashSet<>();

    public ChatGroup(int... types){
        // The varargs array is stored as given, not copied.
        this.types = types;
    }

    /**
     * True on any shared type. No arguments give false.
     */
    public boolean containsType(int... types){
        for(int entryType : types)
            for(int selfType : this.types)
                if(selfType == entryType)
                    return true;
        return false;
    }

    /**
     * Same length, same order.
     */
    public boolean matchesTypes(int... types){
        return Arrays.equals(this.types, types);
    }

    public List<IChatItem>  getItems() {
        return items;
    }

    public void setItems(List<IChatItem> items) {
        this.items = items;
    }

    public List<IChatItem> getSecondaryItems() {
        return secondaryItems;
    }

    public void setSecondaryItems(List<IChatItem> secondaryItems) {
        this.secondaryItems = secondaryItems;
    }

    public List<ChatEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<ChatEntry> entries) {
        this.entries = entries;
    }

    /**
     * Only the caller that moves 0 to 1 may load; a later caller is counted while it runs.
     * finishLoading must follow, or the group never loads again.
     */
    public boolean tryStartLoading(){
        return loading.getAndIncrement() == 0;
    }

    /**
     * True when loads were asked for while this one ran: what they were asked for may have
     * been stored after this load read, so the group is to be loaded again.
     */
    public boolean finishLoading(){
        return loading.getAndSet(0) > 1;
    }

    /**
     * This is the live set. Adding or removing while it is being iterated throws
     * ConcurrentModificationException.
     */
    public Set<ConnectStateListener> getListeners(){
        return listeners;
    }

    public List<Integer> getTypeList() {
        List<Integer> result = new ArrayList<>(types.length);
        for(int type : types)
            result.add(type);
        return result;
    }
}
