/*
 * Reuses the chat list as a picker for choosing where to forward a message. It hides the header,
 * skips search controller setup and drops the item menu. updateList rebuilds the rows from visible
 * chats, optionally filtered by the search text. Opening a chat or its profile both report the
 * chat to the listener under requestCode instead of navigating.
 */
package com.zenvitor.android.ui.fragments;

import android.text.TextUtils;
import android.view.View;

import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentForwardMessageChat extends FragmentChatV2 {

    /**
     * The same value 1000 is used by the favorites picker, so a listener cannot tell the two apart
     * by code alone.
     */
    public static int requestCode = 1000;

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        // Hidden after the parent's setup, so it overrides whatever visibility the parent gave it.
        headerRoot.setVisibility(View.GONE);
    }

    @Override
    protected void setupSearchController(View v)
    {}

    @Override
    protected void updateList(List<IChatItem> chats, List<IChatItem> archivedChats) {
        // A null list leaves the current rows as they are.
        if (chats == null) {
            return;
        }
        String mask = getSearchText();
        boolean hasMask = !TextUtils.isEmpty(mask);
        List<IModelPrototype> items = new ArrayList<IModelPrototype>();

        for (IChatItem chat : chats) {
            // Hidden and restricted chats, and chats in state 4, can never be picked.
            if (chat.isHidden() || chat.isRestricted() || chat.getState() == 4)
                continue;
            if(hasMask)
            {
                // With search text such as "ab", only chats whose matchesId("ab") returns true are
                // kept.
                if(chat.matchesId(mask))
                    items.add(chatItemModel.withLink(chat));
            }
            else
                items.add(chatItemModel.withLink(chat));
        }

        ChatSettings chatSettings = getStateStore();

        // An empty result shows a single info row. With a mask it is the no-matches message
        // formatted with that mask; otherwise it reads no chats yet once chats are loaded, and
        // loading before that.
        if (items.size() == 0) {
            items.add(infoModel.create(((hasMask) ? String.format(ProgramHelper.getString(R.string.no_mathces_found_for_mask), mask) : ProgramHelper.getString((chatSettings.isChatsLoaded()) ? R.string.no_chats_yet : R.string.loading))));
        }
        // A border row is always appended last, even after an info row.
        items.add(borderModel.create());

        // Clearing first means each call replaces the whole list rather than appending to it.
        adapter.clearItems();
        adapter.addItems(items);
        scheduleScrollToTop(items);
    }

    @Override
    protected void showItemMenu(IChatItem chat, View v) {
    }

    @Override
    protected void openProfile(IChatItem chat) {
        if (listener != null)
            listener.onEvent(this, requestCode, chat);
    }

    @Override
    protected void openChat(IChatItem chat) {
        if (listener != null)
            listener.onEvent(this, requestCode, chat);
    }
}
