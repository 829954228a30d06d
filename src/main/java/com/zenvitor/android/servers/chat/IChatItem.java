/*
 * One row of the chat list. It adds the room, date, counts, state flags, profile view and subtitle
 * to ChatEntry and EntryFilter, plus a slot for a remote file listener. MessageEntry implements
 * it.
 */
package com.zenvitor.android.servers.chat;

import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.messages.RemoteFileListener;

import java.util.Date;

public interface IChatItem extends ChatEntry, EntryFilter {
    void setFileListener(RemoteFileListener fileListener);

    void clearFileListener(RemoteFileListener listener);
    int getState();
    int compareTo(IChatItem second);

    void unregisterListener();

    Date getDate();

    int getCount();

    boolean isHidden();

    com.zenvitor.chat.state.ChatRoom getChatRoom();

    boolean isActive();

    int getType();

    boolean isRestricted();

    boolean isSystem();

    ProfileView getView();

    String getSubtitle();
}
