/*
 * Adapts the favorites list into a forward-target picker. It hides the header, drops the search
 * controller and silences both item menus. Choosing or opening a pal or a chat reports that item
 * to the listener under requestCode instead of navigating.
 */
package com.zenvitor.android.ui.fragments;

import android.view.View;

import com.zenvitor.android.messages.ProfileSource;
import com.zenvitor.android.servers.chat.IChatItem;

public class FragmentForwardMessageFavorites extends FragmentFavorites {

    public static int requestCode = 1000;

    @Override
    protected void bindListeners() {
        // Both are set before super.bindListeners runs, so the search controller field is already
        // null when the parent binds.
        headerRoot.setVisibility(View.GONE);
        searchController = null;
        super.bindListeners();
    }

    /**
     * Empty, so pals show no menu in the picker.
     */
    @Override
    protected void onPalMenu(ProfileSource pal, View view) {
    }

    @Override
    protected void onPalSelected(ProfileSource pal) {
        // Data is a ProfileSource here but an IChatItem for chats, so the listener must check its
        // type.
        if (listener != null)
            listener.onEvent(this, requestCode, pal);
    }

    @Override
    protected void openPalChat(ProfileSource pal) {
        if (listener != null)
            listener.onEvent(this, requestCode, pal);
    }

    /**
     * Empty, so chats show no menu either.
     */
    @Override
    protected void onChatMenu(IChatItem chat, View view) {
    }

    /**
     * Chat picks send an IChatItem, unlike pal picks, which send a ProfileSource.
     */
    @Override
    protected void onChatSelected(IChatItem chat) {
        if (listener != null)
            listener.onEvent(this, requestCode, chat);
    }

    @Override
    protected void openChat(IChatItem chat) {
        if (listener != null)
            listener.onEvent(this, requestCode, chat);
    }
}
