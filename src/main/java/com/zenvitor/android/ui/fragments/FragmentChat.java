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
    public abstract void setProfiles(List<ProfileView> profiles);

    public abstract void restoreState(Bundle savedInstanceState);

    public abstract void setEventListener(IEventListener listener);

    public abstract void showPage(int index);

    public abstract void setPageIndex(int pageIx);

    public abstract void refresh();

    public abstract String getTitle();
}
