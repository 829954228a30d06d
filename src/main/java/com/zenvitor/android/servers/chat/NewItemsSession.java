package com.zenvitor.android.servers.chat;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.android.servers.chat2.ChatEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Groups new chat items into one list entry dated by the newest item.
 */
public class NewItemsSession extends ProfileHolder implements ChatListItem {

    ArrayList<ChatListItem> items = new ArrayList<>();
    /**
     * Starts at now. It stays now if the stored date cannot be read.
     */
    private Date latest = new Date();

    public NewItemsSession(ProfileContext _profile) {
        super(_profile);

        // A NullPointerException while reading the stored date is logged, not thrown.
        try {
            latest = getProfile().getLocation().getLastViewedDate();
        } catch (NullPointerException ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * latest only moves forward and is saved each time it advances. The item's date must not be
     * null.
     */
    public void addItem(ChatListItem item) {
        Date itemDate = item.getDate();
        if (itemDate.after(latest)) {
            latest = itemDate;
            saveDate(latest);
        }
        items.add(item);
    }

    protected void saveDate(Date _date) {
        getProfile().getLocation().setLastViewedDate(_date);
    }

    public int size() {
        return items.size();
    }

    @Override
    public ChatRoom getChat() {
        // The chat of the first item added, or null while empty.
        return items.isEmpty() ? null : items.get(0).getChat();
    }

    @Override
    public boolean matchesId(String id) {
        return false;
    }

    /**
     * Counts items that have anything new, not the total. Items with 3, 0 and 1 new give 2.
     */
    @Override
    public int countNew() {
        int countItems = 0;

        for (ChatListItem item : items)
            countItems += item.countNew() > 0 ? 1 : 0;

        return countItems;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public int compareWith(ChatEntry entry) {
        return 0;
    }


    /**
     * Ordered by the newest item date, not by title.
     */
    @Override
    public int compareWith(ChatListItem item) {
        return getDate().compareTo(item.getDate());
    }

    @Override
    public Date getDateAt(int index) {
        return null;
    }

    @Override
    public void onStatusChanged(RemoteFileListener listener) {

    }

    @Override
    public void onStatusCleared(RemoteFileListener listener) {

    }

    @Override
    public void refresh() {

    }

    public String getTitle(boolean isGamesList) {
        return ProgramHelper.getString(isGamesList ? R.string.new_games : R.string.new_chats);
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isLocal() { return true; }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public ProfileView getOwner() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getPosition() {
        return -1;
    }

    @Override
    public Date getDate() {
        return latest;
    }

    /**
     * Returns the live list, so changes made through it change this session.
     */
    public List<ChatListItem> getItems() {
        return items;
    }
}
