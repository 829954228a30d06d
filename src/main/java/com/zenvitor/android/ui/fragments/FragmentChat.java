package com.zenvitor.android.ui.fragments;

import android.os.Bundle;

import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.entities.profile.ProfileView;

import java.util.List;

/**
 * Contract a host uses to drive a chat fragment: profiles, saved state, listener, page selection,
 * refresh and title.
 */
abstract public class FragmentChat extends HPFragment {
    public abstract void onProfilesUpdated(List<ProfileView> profiles);

    public abstract void restoreState(Bundle savedInstanceState);

    public abstract void setEventListener(IEventListener listener);

    public abstract void showPage(int index);

    public abstract void setPageIndex(int pageIx);

    public abstract void refreshList();

    public abstract String getTitle();

    /** Identifies the chat shown, as hosts look it up. */
    public abstract String getChatId();

    /** Shows the chat state (0 none, 1 typing, 2 recording, 3 online) in the header. */
    public abstract void updateHeaderState(int state);

    /** Loads the messages that the request bundle asks for. */
    public abstract void loadMessages(Bundle args);

    /** Called on each clock tick while the chat is shown. */
    public abstract void onTimeTick();

    /** Handles an event (the "Event" value) broadcast for the chat shown. */
    public abstract void handleEvent(int event);
}
