/*
 * Groups chat items into one synthetic entry titled "new chats" or "new games". It tracks the
 * newest item date and writes it back through the profile location's setNewChatsDate. Its date is
 * that newest date, and its count is the number of grouped items with a positive count. Most other
 * IChatItem methods return fixed values: it is local and a system item, is never hidden,
 * restricted or active, has type -1 and has no view.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.RemoteFileListener;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewItemsSession extends ProfileHolder implements IChatItem {

    /**
     * Kept in insertion order. getItems returns this list itself, so changes made through it skip
     * the date tracking in addItem.
     */
    ArrayList<IChatItem> items = new ArrayList<>();
    /**
     * Starts at construction time and is replaced by the stored date; if that lookup throws
     * NullPointerException, the construction time stays.
     */
    private Date latest = new Date();

    public NewItemsSession(ProfileContext _profile) {
        super(_profile);

        try {
            latest = getProfile2().getLocation().getNewChatsDate();
        } catch (NullPointerException ex) {
            AppLogger.logException(ex);
        }
    }

    public void addItem(IChatItem item) {
        Date itemDate = item.getDate();
        // Only a strictly later date moves latest forward and saves it. With latest at 10:00, an
        // item at 10:05 is saved, while an item at 09:00 is only added to the list.
        if (itemDate.after(latest)) {
            latest = itemDate;
            saveDate(latest);
        }
        items.add(item);
    }

    protected void saveDate(Date _date) {
        getProfile2().getLocation().setNewChatsDate(_date);
    }

    public int size() {
        return items.size();
    }

    @Override
    public ChatRoom getChatRoom() {
        // The room of the first item added, or null while the list is empty.
        return items.isEmpty() ? null : items.get(0).getChatRoom();
    }

    @Override
    public boolean matchesId(String id) {
        return false;
    }

    @Override
    public int getCount() {
        int countItems = 0;

        // Counts items, not their totals: item counts of 3, 0 and 1 give 2, not 4.
        for (IChatItem item : items)
            countItems += item.getCount() > 0 ? 1 : 0;

        return countItems;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public boolean isHidden() {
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


    @Override
    public int compareTo(IChatItem item) {
        // Orders by the newest tracked date; compareWith, by contrast, reports every entry as
        // equal.
        return getDate().compareTo(item.getDate());
    }

    @Override
    public Date getDateAt(int index) {
        return null;
    }

    @Override
    public void setFileListener(RemoteFileListener listener) {

    }

    @Override
    public void clearFileListener(RemoteFileListener listener) {

    }

    @Override
    public void unregisterListener() {

    }

    public String getTitle(boolean isGamesList) {
        // The string resource is chosen by the flag, new games or new chats.
        return ProgramHelper.getString(isGamesList ? R.string.new_games : R.string.new_chats);
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public boolean isLocal() { return true; }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public ProfileView getView() {
        return null;
    }

    @Override
    public boolean isSystem() {
        return true;
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public Date getDate() {
        return latest;
    }

    public List<IChatItem> getItems() {
        return items;
    }
}
