/*
 * Trash section of the chat list, built on FragmentNewPals with its own layout, list content and
 * overflow menu. updateList looks for the system, restricted bucket among the chat items and turns
 * its entries into list models, or shows an info row when there is none. refreshChats shows a
 * three-item popup menu whose choices call getListMode, confirm and then notify the parent
 * activity, or open the settings trash page. pageType, set once the view exists, gates onResume's
 * analytics and tip.
 */
package com.zenvitor.android.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.servers.chat.ResultBucket;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentTrash extends FragmentNewPals{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onResume only logs and shows the tip while pageType still equals this section.
        pageType = getFragmentType();
    }

    @Override
    protected void updateList(List<IChatItem> oldList, List<IChatItem> newList) {
        ResultBucket bucket = null;
        // Only the first system item marked restricted is used, and its contents become the trash
        // entries.
        for(IChatItem item : oldList){
            if (item.isSystem() && item.isRestricted()){
                bucket = (ResultBucket)item;
                break;
            }
        }

        List<IModelPrototype> adapterItems = new ArrayList<IModelPrototype>(bucket != null ? bucket.size() : 0);

        // With no bucket the list holds a single info row with the no-trash text.
        if (bucket == null){
            adapterItems.add(infoModel.create(ProgramHelper.getString(R.string.no_trash)));
        } else for (IChatItem chatItem : bucket.getItems()) {
            // Items of type 4 get the favorite-chat model, all others the plain chat-item model.
            if (chatItem.getType() == 4) {
                adapterItems.add(favoriteChatModel.withLink(chatItem));
            } else {
                adapterItems.add(chatItemModel.withLink(chatItem));
            }
        }
        // The border row is appended in both cases, so the list always ends with it.
        adapterItems.add(borderModel.create());
        // The adapter contents are replaced wholesale, then the view scrolls back to the top.
        adapter.clearItems();
        adapter.addItems(adapterItems);
        scheduleScrollToTop(adapterItems);
    }

    @Override
    public int getFragmentType() {
        return ActivityNavigationChat.ChatSection.TRASH.ordinal();
    }

    @Override
    protected void refreshChats() {
        // One popup at a time: menuPopup is reset to null on dismiss or when show throws, which
        // lets the next call build a new one.
        if (menuPopup == null) {
            //pop-up menu
            menuPopup = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
                @Override
                public void onItemSelected(int id) {
                    if (id == 0) {
                        //ignore all messages
                        getListMode();
                    } else if (id == 1) {
                        //archive all chats
                        Dialogs.showDialog(getActivity(), null, ProgramHelper.getString(R.string.archive_all_chats_confirmation),
                                ProgramHelper.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        notifyParentActivity();
                                    }
                                }, null, null, ProgramHelper.getString(R.string.no), null);
                    } else if (id == 2){
                        //trash menu
                        Intent intent = new Intent(getActivity(), ActivityNavigationSettings.class);
                        // Opens the settings activity on its trash tab via the currentTab extra.
                        intent.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.TRASH.getValue());
                        startActivity(intent);
                    }
                }

                @Override
                public void onMenuDismissed() {
                    menuPopup = null;
                }
            }).setLayoutId(R.layout.layout_context_menu2).setItemLayoutId(R.layout.layout_context_menu_item2);

            menuPopup.addItem(0, null, ProgramHelper.getString(R.string.ignore_all_messages));
            menuPopup.addItem(1, null, ProgramHelper.getString(R.string.archive_all_chats));
            menuPopup.addItem(2, null, ProgramHelper.getString(R.string.trash_menu));
            try {
                // Anchored to menuButton with a vertical offset of the indent_10 dimension.
                menuPopup.show(getActivity(), menuButton, 0, getResources().getDimensionPixelSize(R.dimen.indent_10));
            } catch (Exception e) {
                menuPopup = null;
                AppLogger.logUntaggedError(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips analytics and the tip unless pageType still names the trash section.
        if (pageType != getFragmentType())
            return;

        AnalyticsTracker.logEvent("Show Trash Chats");

        // Posting with a 1 ms delay defers the tip to a later turn of the main thread's message
        // queue instead of showing it during onResume.
        topButtons.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSessionController().showTrashMenuTip(hudRoot, header, menuButton);
            }
        }, 1L);
    }
}
