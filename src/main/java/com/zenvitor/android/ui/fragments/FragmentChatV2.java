/*
 * Shows the user's chats in a ListView. Each chat becomes a model row, and an AdapterAdvanced
 * draws it with the controller registered for that prototype. In onResume the fragment subscribes
 * two listeners to the server API, and in onPause it removes them. List updates arrive through
 * chatsCallback and are rebuilt into rows by updateList. While search text is set, the pals tab
 * filters the cached lists locally and the messages tab asks the server and waits for
 * onSearchChanged. Context-menu actions run a background task and then reload through loadChats.
 * The mode field chooses between the game and chat variants: it picks the list mode, the fragment
 * type and the strings. The views must be set up in order: onViewCreated runs initViews, then
 * onActivityCreated runs setupViews, which creates the adapter that updateList needs.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterAdvanced;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.models.AdvancedModelBorder;
import com.zenvitor.android.common.models.AdvancedModelInfo;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.controls.SwipeView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentSearch;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.controllers.SearchBoxController;
import com.zenvitor.android.controllers.BorderController;
import com.zenvitor.android.controllers.FreeChatItemController;
import com.zenvitor.android.controllers.FreeChatItemController2;
import com.zenvitor.android.controllers.GroupItemController;
import com.zenvitor.android.controllers.HeaderController;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.ButtonListController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.controllers.TooltipController;
import com.zenvitor.android.controllers.TrashItemController;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.messages.ItemModel;
import com.zenvitor.android.messages.ServerFileModel;
import com.zenvitor.android.messages.ServerUploadModel;
import com.zenvitor.android.messages.ServerLinkModel;
import com.zenvitor.android.messages.NamedCountModel;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.messages.ServerModel;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.chat.NewItemsSession;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationPlay;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentChatV2 extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended, IFragmentSearch, ControlConnectionState.ConnectionListener {
    /**
     * Creates the TooltipController from getProfile() on first use and reuses it after that, so
     * the first call may come from onResume, onPause or onKeyDown.
     */
    public TooltipController getSessionController() {
        if (sessionController == null) {
            sessionController = new TooltipController(getProfile());
        }
        return sessionController;
    }

    /**
     * Remains null when setupSearchController found no profile, so every use of this field checks
     * for null first.
     */
    protected SearchBoxController searchController;
    protected TooltipController sessionController;
    protected HudRootView hudRoot;
    protected View headerRoot;
    protected View header;
    private View plusButton;
    private View friendsButton;
    protected ControlConnectionState connectionState;
    protected ListView listView;
    protected AdapterAdvanced adapter;
    /**
     * Holds the fragment type as it was when the view was created.
     */
    protected int pageType;
    /**
     * Receives the events this fragment raises: code 0 for the plus button, 1 for a long press
     * (with the profile view), 2 for the plus row (with null or the search text), 3 for a group
     * item, 5 for a trash item, and 6 for the friends button.
     */
    protected IEventListener listener;
    /**
     * Each prototype below gets its own integer, 0 through 10, and setupAdapter pairs each one
     * with a controller. updateList and showSearchResults build the list rows from these
     * prototypes through withValues, withLink, withServer, create or copy.
     */
    private final NamedCountModel sectionHeaderModel = new NamedCountModel(0);
    protected final AdvancedModelBorder borderModel = new AdvancedModelBorder(1);
    protected final ServerUploadModel chatItemModel = new ServerUploadModel(2);
    private final ItemModel plusItemModel = new ItemModel(3);
    private final ModelCopy newChatModel = new ModelCopy(4);
    protected final AdvancedModelInfo infoModel = new AdvancedModelInfo(5);
    protected final ServerFileModel favoriteChatModel = new ServerFileModel(6);

    /**
     * In the recent section, gameModel renders items whose isSystem() is true and gameInfoModel
     * renders restricted items.
     */
    protected final ServerLinkModel gameModel = new ServerLinkModel(7);
    protected final ServerModel gameInfoModel = new ServerModel(8);

    /**
     * Used only in the archived section, which skips restricted and system items.
     */
    protected final ServerUploadModel archivedItemModel = new ServerUploadModel(9);
    protected final ServerFileModel archivedFavoriteModel = new ServerFileModel(10);
    /**
     * applySearchText and onSearchChanged call compareTo on this field, so it and any query passed
     * in must not be null.
     */
    protected String searchText = "";
    /**
     * openChat and onPause set this flag, and the next onResume clears it and closes any active
     * search.
     */
    private boolean pendingRefresh = false;
    /**
     * The first call to showProgressView inflates this stub.
     */
    protected ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;


    /**
     * chatsListener.onRefresh and every onResume call this method.
     */
    private void refreshChats() {
    }

    /**
     * Holds the selected search tab and styles the tab buttons. tabViews maps each tab type to a
     * pair of its position index and its button, and the index decides whether the left or the
     * right background is used.
     */
    private class TabSwitcher {

        /**
         * Holds a tab type, not a position index, and starts at 0, which is the pals tab.
         */
        private int selectedTab = 0;
        private View panel;
        private Map<Integer, Pair<Integer, TextView>> tabViews;

        public TabSwitcher(View panelView) {
            panel = panelView;
            tabViews = new HashMap<>();
        }

        /**
         * Stores tabType in the button's tag so the shared click handler can read it back. A click
         * on the tab that is already selected does nothing, and any other click calls selectTab
         * with notify set, which goes on to setTab.
         */
        public void registerTab(int index, int tabType, TextView button) {
            button.setTag(tabType);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was boxed from an int, so the cast is valid and the comparison
                    // unboxes it back to an int.
                    Integer tab = (Integer) v.getTag();
                    if (tab != selectedTab)
                        selectTab(tab, true);
                }
            });

            // Registering the same tabType a second time replaces the first entry.
            tabViews.put(tabType, new Pair<Integer, TextView>(index, button));
        }

        /**
         * id is the position index: 0 gives the left background and 1 the right. Any other index
         * leaves background at 0, and setBackgroundResource(0) removes the button's background.
         */
        public void styleTab(TextView button, int id, boolean selected) {
            int colorId = selected ? R.color.sp_primary : R.color.lrp_white;
            int background = 0;
            switch (id) {
                case 0:
                    background = selected ? R.drawable.btn_tab_orange_left_normal : R.drawable.btn_tab_orange_thin_left_normal;
                    break;
                case 1:
                    background = selected ? R.drawable.btn_tab_orange_right_normal : R.drawable.btn_tab_orange_thin_right_normal;
                    break;
            }

            button.setBackgroundResource(background);
            button.setTextColor(ProgramHelper.getColorCompat(colorId));
        }

        public int getSelectedTab() {
            return selectedTab;
        }

        /**
         * Resets every tab to unselected before highlighting one, so only one tab looks selected.
         * If the tab has no mapping, nothing is highlighted, but selectedTab is still updated.
         * Setup passes notify false so the saved tab is restored without saving it again or
         * rebuilding the list.
         */
        public void selectTab(int tab, boolean notify) {
            resetTabs();
            Pair<Integer, TextView> p = tabViews.get(tab);
            if (p != null)
                styleTab(p.second, p.first, true);

            selectedTab = tab;
            if (notify)
                setTab(selectedTab);
        }

        public void resetTabs() {
            for (Pair<Integer, TextView> p : tabViews.values())
                styleTab(p.second, p.first, false);
        }

        /**
         * Does nothing when the layout had no panel view.
         */
        private void setPanelVisible(boolean visible) {
            if (panel != null)
                panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stays null until setupSearchTabs runs, which is why the callbacks check it.
     */
    private FragmentChatV2.TabSwitcher searchTabs;
    private View searchButton;
    /**
     * These fields hold the last lists delivered by onListsChanged and stay null until the first
     * delivery. updateList returns early when the recent list is null.
     */
    private List<IChatItem> chatList;
    private List<IChatItem> archivedChatList;

    /**
     * onResume registers this listener for list modes 0 and 4, and onPause removes it for the same
     * modes.
     */
    private final ConnectStateListener chatsListener = new ChatSessionRefresher() {
        @Override
        public void onRefresh() {
            refreshChats();
        }
    };

    /**
     * Receives the lists for the current list mode. loadGroups and fetchChatItems also use it as
     * their result callback.
     */
    private final ConnectStateListener chatsCallback = new ConnectStateListener() {
        @Override
        public void onListsChanged(List<IChatItem> chats, List<IChatItem> archived, boolean hasMore) {
            // Ignores results that arrive after the fragment has been detached.
            if (isDetached())
                return;

            chatList = chats;
            archivedChatList = archived;


            // A search on the messages tab shows server results, so fresh chat lists must not
            // replace them. In that case the server search is issued again. Example: with text
            // "ann" on tab 1 the result is showSearchResults("ann"), while with empty text, or on
            // tab 0, the cached lists are rebuilt.
            boolean searching = !TextUtils.isEmpty(getSearchText());
            if (!searching || searchTabs == null || searchTabs.getSelectedTab() != 1) {
                updateList(chatList, archivedChatList);
                if (connectionState != null)
                    connectionState.setHasMore(hasMore);
            } else {
                showSearchResults(searchText);
            }
        }

        @Override
        public void onSearchChanged(String search, List<IChatItem> pals, List<IChatItem> messages) {
            if (isDetached() || searchTabs == null)
                return;

            // Drops stale results. Example: results for "an" that arrive after the text has become
            // "ann" give a nonzero compareTo and are ignored, and so are results that arrive after
            // the user has switched back to tab 0.
            if (searchText.compareTo(search) != 0 || searchTabs.getSelectedTab() != 1)
                return;

            // The search text is not empty and tab 1 is selected, so updateList shows both lists
            // unfiltered, with messages placed under the section header.
            updateList(pals, messages);
        }

        @Override
        public void onCountChanged(int chatUnprocessed) {
            if (connectionState != null) {
                // Passes the unprocessed count to the connection-state control.
                connectionState.setConnectState(chatUnprocessed);
            }
        }

        @Override
        public void onRefresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shared by every chat-row controller that setupAdapter registers.
     */
    private final ItemActionListener chatActionListener = new ItemActionListener() {
        @Override
        public void onItemSelected(IChatItem item) {
            openChat(item);
        }

        @Override
        public void onItemLongPress(IChatItem item) {
            openProfile(item);
        }

        @Override
        public void onItemButtonClick(IChatItem item, View view) {
            showItemMenu(item, view);
        }

        @Override
        public void onItemRemoved(final IChatItem chat) {
            // When isBlocked(true) returns true the removal is skipped and no progress is shown.
            if (ProgramHelper.getProgramController().isBlocked(true))
                return;
            // The progress view is shown on the UI thread before the task starts, and
            // onPostExecute hides it on the UI thread afterwards.
            setProgressVisible(true);
            // execute() runs on AsyncTask's default serial executor, unlike archiveChat and
            // removeChat, which use ThreadPools.EXECUTOR.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // A failure is only logged, so onPostExecute still hides the progress view and
                    // reloads the list.
                    try {
                        getProfile().getChatRooms().leaveChat(chat.getChatRoom().getName());
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    hideProgressView();
                    // Reloads with the room's id and sync set to true.
                    loadChats(chat.getChatRoom().getId(), true);
                }
            }.execute();
        }
    };

    protected void showItemMenu(IChatItem item, View view) {
        showContextMenu(item, view);
    }

    /**
     * Raises event 1 only when there is both a listener and a profile view.
     */
    protected void openProfile(IChatItem item) {
        ProfileView owner = item.getView();
        if (listener != null && owner != null) {
            listener.onEvent(this, 1, owner);
        }
    }

    /**
     * Sets chat type 1 only in game mode. pendingRefresh makes the next onResume close any active
     * search.
     */
    protected void openChat(IChatItem item) {
        ChatRoomIntent intent = new ChatRoomIntent(getActivity());
        intent.setChatId(item.getChatRoom().getName());
        if (isGameMode())
            intent.setChatType(1);
        startActivity(intent.getIntent());
        pendingRefresh = true;
    }

    private ContextMenuPopup contextMenu;
    /**
     * onResume registers this receiver and onPause unregisters it. Any profile change redraws the
     * existing rows without rebuilding them.
     */
    private BroadcastReceiver profileReceiver = new ReceiverProfile() {
        @Override
        public void onProfilesChanged(List<ProfileView> ids) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    protected String getSearchText() {
        return searchText;
    }

    /**
     * Does nothing when the text has not changed. The search-tab panel is toggled only on the
     * current chat page, and then the list is either searched on the server (non-empty text on tab
     * 1) or rebuilt from the cache. Example: changing "" to "bo" on tab 0 shows the panel and
     * filters the cached lists by "bo".
     */
    protected void applySearchText(String query) {
        if (searchText.compareTo(query) == 0)
            return;

        searchText = query;
        if (searchTabs != null && isCurrentPage()) {
            if (!TextUtils.isEmpty(searchText))
                searchTabs.setPanelVisible(true);
            else
                searchTabs.setPanelVisible(false);
        }

        boolean searchMessages = !TextUtils.isEmpty(query) && searchTabs != null && searchTabs.getSelectedTab() == 1;
        if (searchMessages)
            showSearchResults(searchText);
        else
            updateList(chatList, archivedChatList);
    }

    /**
     * Restores the first-visible position that onPause saved in user settings. This happens once
     * per resume, because onResume resets scrolledToSelection. The selection is posted so it is
     * applied after the current call, once the new items are in the adapter.
     */
    protected void scheduleScrollToTop(final List<IModelPrototype> models) {
        if (!scrolledToSelection && models.size() > 0) {
            scrolledToSelection = true;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(getAppStates().getUserSettings().getFindChatsScroll());
                }
            }, 1);
        }

    }

    /**
     * Builds the rows: the recent items, then an optional archived section under a header, an info
     * row when the list is empty, a border and a plus row. Archived items appear only while
     * searching. setupAdapter must already have run, because adapter is used without a check.
     */
    protected void updateList(List<IChatItem> recentChats, List<IChatItem> archivedChats) {
        if (recentChats == null)
            return;

        List<IModelPrototype> models = new ArrayList<>();
        String search = getSearchText();
        boolean searchEnabled = !TextUtils.isEmpty(search);
        // Filtering happens only on the pals tab. Without search text the archived list is dropped
        // completely.
        if (searchEnabled) {
            if (searchTabs != null && searchTabs.getSelectedTab() == 0) {
                recentChats = filterChats(recentChats);
                archivedChats = filterChats(archivedChats);
            }
        } else {
            archivedChats = null;
        }

        addChatItems(false, models, recentChats);
        if (archivedChats != null && !archivedChats.isEmpty()) {
            models.add(sectionHeaderModel.withValues(ProgramHelper.getContextString(R.string.archived_or_ignored), ProgramHelper.getColorCompat(R.color.lrp_white1)));
            addChatItems(true, models, archivedChats);
        }

        ChatSettings settings = getStateStore();
        // Picks the empty-list text. With a search it shows the no-match message with the text
        // filled in. Without one it shows "no chats yet" once chats are marked as loaded and
        // "loading" before that.
        if (models.size() == 0) {
            models.add(infoModel.create(searchEnabled
                    ? String.format(ProgramHelper.getContextString(R.string.no_mathces_found_for_mask), search)
                    : ProgramHelper.getContextString(settings != null && settings.isChatsLoaded()
                    ? R.string.no_chats_yet
                    : R.string.loading)
            ));
        } else if (pageType == getFragmentType() && !searchEnabled && settings != null && !settings.isChatsLoaded()) {
            settings.setChatsLoaded(true);
        }


        // The border and the plus row are appended after any info row, so the list always has at
        // least two rows. The plus row's id, PLUS_CHAT or PLUS_MESSAGE, decides which event the
        // button sends.
        models.add(borderModel.copy());
        if (!searchEnabled)
            models.add(plusItemModel.withValues(PLUS_CHAT, ProgramHelper.getContextString(isGameMode() ? R.string.plus_add_game : R.string.plus_add_chat), 0));
        else
            models.add(plusItemModel.withValues(PLUS_MESSAGE, ProgramHelper.getContextString(R.string.find_someone_to_chat_with), 0));

        // The adapter is cleared first, so the new models replace the old rows instead of adding
        // to them.
        adapter.clearItems();
        adapter.setItems(models);
        scheduleScrollToTop(models);
    }

    /**
     * These are the ids that onButtonClick compares to tell the two kinds of plus row apart.
     */
    private static final int PLUS_CHAT = 1;
    private static final int PLUS_MESSAGE = 2;

    /**
     * Keeps the items whose matchesId accepts the current search text. A system item is not kept
     * itself: the matching items inside it are added as separate entries. Example: a group of 3
     * items with one match for "ann" adds that one item.
     */
    private List<IChatItem> filterChats(List<IChatItem> chats) {
        List<IChatItem> items = new ArrayList<>();
        String searchText = getSearchText();
        for (IChatItem item : chats) {
            if (item.isSystem()) {
                // Every group item is cast to NewItemsSession, so isSystem() must only be true for
                // that type.
                for (IChatItem sessionItem : ((NewItemsSession) item).getItems()) {
                    if (sessionItem.matchesId(searchText))
                        items.add(sessionItem);
                }
            } else {
                if (item.matchesId(searchText))
                    items.add(item);
            }
        }

        return items;
    }

    /**
     * In the archived section, restricted and system items are skipped. In the recent section,
     * restricted items use gameInfoModel, system items use gameModel, type 4 uses the favorite
     * model and everything else uses chatItemModel. Restricted is checked first, so an item that
     * is both restricted and system gets gameInfoModel.
     */
    private void addChatItems(boolean archived, List<IModelPrototype> models, List<IChatItem> chats) {
        if (archived) {
            for (IChatItem item : chats) {
                if (item.isRestricted() || item.isSystem())
                    continue;
                else if (item.getType() == 4)
                    models.add(archivedFavoriteModel.withLink(item));
                else
                    models.add(archivedItemModel.withLink(item));
            }
        } else {
            for (IChatItem item : chats) {
                if (item.isRestricted()) {
                    models.add(gameInfoModel.withServer(item));
                    continue;
                } else if (item.isSystem()) {
                    models.add(gameModel.withLink(item));
                    continue;
                } else if (item.getType() == 4)
                    models.add(favoriteChatModel.withLink(item));
                else
                    models.add(chatItemModel.withLink(item));
            }
        }

    }

    /**
     * onResume resets this flag so that each resume restores the saved scroll position once.
     */
    private boolean scrolledToSelection;

    /**
     * Needs listView from initViews. setupViews calls this method last.
     */
    protected void setupAdapter() {
        adapter = new AdapterAdvanced(getActivity());
        adapter.registerController(borderModel, new BorderController(getActivity()));
        adapter.registerController(newChatModel, new ProgressController(getActivity()));
        adapter.registerController(infoModel, new InfoListController(getActivity()));

        // A click on a plus row raises event 2, with null for PLUS_CHAT and with the current
        // search text for PLUS_MESSAGE.
        adapter.registerController(plusItemModel, new ButtonListController(getActivity(), 0, getActivity().getResources().getDimensionPixelOffset(R.dimen.indent_10)).setListener(new ButtonListController.ButtonClickListener() {
            @Override
            public void onButtonClick(ItemModel model) {
                if (model.getId() == PLUS_CHAT) {
                    if (listener != null)
                        listener.onEvent(FragmentChatV2.this, 2, null);
                } else if (model.getId() == PLUS_MESSAGE) {
                    if (listener != null)
                        listener.onEvent(FragmentChatV2.this, 2, getSearchText());
                }
            }
        }));

        adapter.registerController(chatItemModel, new FreeChatItemController2(getActivity(), false).setListener(chatActionListener));
        adapter.registerController(favoriteChatModel, new FreeChatItemController(getActivity()).setListener(chatActionListener));
        adapter.registerController(archivedItemModel, new FreeChatItemController2(getActivity(), true).setListener(chatActionListener));
        adapter.registerController(archivedFavoriteModel, new FreeChatItemController(getActivity(), true).setListener(chatActionListener));
        // A click on a group row raises event 3 and a click on a trash row raises event 5. Both
        // controllers also receive chatActionListener for the other row actions.
        adapter.registerController(gameModel, new GroupItemController(getActivity()).setItemListener(new GroupItemController.ChatItemClickListener() {
            @Override
            public void onChatItemClick(IChatItem item) {
                if (listener != null)
                    listener.onEvent(FragmentChatV2.this, 3, null);
            }
        }, chatActionListener));

        adapter.registerController(gameInfoModel, new TrashItemController(getActivity()).setItemListener(new TrashItemController.TrashClickListener() {
            @Override
            public void onTrashItemClicked(IChatItem item) {
                if (listener != null)
                    listener.onEvent(FragmentChatV2.this, 5, null);
            }
        }, chatActionListener));

        adapter.registerController(sectionHeaderModel, new HeaderController(getActivity()));
        listView.setAdapter(adapter);
    }

    /**
     * Allows only one menu at a time: the field is cleared when the menu is dismissed, when
     * showing it fails, and in onPause. No menu is opened without a current activity or while the
     * program controller is blocked.
     */
    private void showContextMenu(final IChatItem item, final View anchorView) {
        if (contextMenu != null || anchorView == null)
            return;

        final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null || ProgramHelper.getProgramController().isBlocked(true))
            return;

        final ProfileView profile = item.getView();
        ProfileView selfProfile = getProfileRef();
        contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
            @Override
            public void onItemSelected(int itemId) {
                if (itemId == 0) {
                    hideChat(item);
                } else if (itemId == 1) {
                    archiveChat(item);
                } else if (itemId == 3) {
                    toggleFavorite(profile);
                }
            }

            @Override
            public void onMenuDismissed() {
                contextMenu = null;
            }
        }).setLayoutId(R.layout.layout_context_menu2).setItemLayoutId(R.layout.layout_context_menu_item2);
        // Favorites rows are offered only for a non-system profile. With no entry the row is "add"
        // (id 3), with order 0 it is "remove" (id 3), and with any other order it is a "..." row
        // (id 4) that onItemSelected does not handle. If reading the entry throws, only this row
        // is left out.
        if (selfProfile != null && profile != null && !AboutTexts.isSystemId(profile.getUserId())) {
            try {
                UserSettings us = getDataSource().getEntry(selfProfile.getUserId(), profile.getUserId());
                if (us == null)
                    contextMenu.addItem(3,
                            Integer.valueOf(com.zenvitor.android.common.R.drawable.ic_chat_favorite_white),
                            ProgramHelper.getContextString(R.string.add_to_favorites));
                else if (us.getOrder() == 0)
                    contextMenu.addItem(3, R.drawable.ic_content_remove, ProgramHelper.getContextString(R.string.remove_from_favorites));
                else
                    contextMenu.addItem(4, null, "...");
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        // The archive row has id 1 and the ignore row has id 0, and both are added after the
        // favorites row.
        contextMenu.addItem(1, R.drawable.ic_content_archive,
                isGameMode() ? ProgramHelper.getContextString(R.string.archive_game)
                        : ProgramHelper.getContextString(R.string.archive_chat));
        contextMenu.addItem(0, R.drawable.ic_content_remove,
                isGameMode() ? ProgramHelper.getContextString(R.string.ignore_game)
                        : ProgramHelper.getContextString(R.string.ignore_chat));
        // When show throws, the field is cleared so the next press can open a new menu.
        try {
            contextMenu.show(activity, anchorView, 0, 0);
        } catch (Exception e) {
            contextMenu = null;
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * With no entry the account is sent and the list reloads 10 ms later. With order 0 a
     * confirmation dialog is shown, and "yes" removes the entry and reloads. Any other order does
     * nothing. The reloads are posted through plusButton so they run on its UI thread.
     */
    private void toggleFavorite(final ProfileView profile) {
        if (ProgramHelper.getProgramController().isBlocked(true))
            return;

        final ProfileView self = getProfileRef();
        if (self == null || profile == null || AboutTexts.isSystemId(profile.getUserId()))
            return;

        try {
            UserSettings us = getDataSource().getEntry(self.getUserId(), profile.getUserId());
            if (us == null) {
                getDataSource().sendAccount(self.getUserId(), profile);
                plusButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadChats(0, true);
                    }
                }, 10);
            } else if (us.getOrder() == 0) {
                Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
                if (activity != null) {
                    Dialogs.showDialog(activity,
                            null, String.format(ProgramHelper.getContextString(R.string.ask_remove_from_favorites),
                                    AliasEntry.resolveAlias(profile, getProfile())),
                            ProgramHelper.getContextString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getDataSource().removeEntry(self.getUserId(), profile.getUserId());
                                    plusButton.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadChats(0, true);
                                        }
                                    }, 10);
                                }
                            }, null, null,
                            ProgramHelper.getContextString(R.string.no), null);

                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Restricted chats get a toast and are left alone. Otherwise an analytics event is logged, the
     * room is unpinned in the background, and the list reloads for that room. getProfileRef() and
     * item.getView() are used here without null checks.
     */
    private void archiveChat(final IChatItem item) {
        if (ProgramHelper.getProgramController().isBlocked(true))
            return;

        if (item.isRestricted()) {
            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.cannot_archive_this_chat), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("Action", "Remove Chat");
        if (!TextUtils.isEmpty(getProfileRef().getUserId()))
            params.put("User ID", getProfileRef().getUserId());
        params.put("User ID Removed", item.getView().getUserId());
        AnalyticsTracker.logEventWithParams("Action Tab Chats", params);

        setProgressVisible(true);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    getProfile().getChatClient().getComponents().setPinned(item.getChatRoom().getName(), false);
                } catch (Exception e) {
                    AppLogger.logUntaggedError(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgressView();
                loadChats(item.getChatRoom().getId(), true);
            }
        }.executeOnExecutor(ThreadPools.EXECUTOR);
    }


    /**
     * If the profile passes ProfileHelper.hasFlags with 128, the chat is removed at once, and
     * otherwise only after the user confirms. The cast requires getView() to return a
     * ProfileAccessor.
     */
    private void hideChat(final IChatItem item) {
        if (ProgramHelper.getProgramController().isBlocked(true))
            return;

        if (item.isRestricted()) {
            Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.cannot_hide_this_chat), Toast.LENGTH_SHORT).show();
            return;
        }

        if (ProfileHelper.hasFlags((ProfileAccessor) item.getView(), 128)) {
            removeChat(item);
        } else {
            Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null) {
                Dialogs.showDialog(activity,
                        null, ProgramHelper.getContextString(R.string.hide_chat_confirmation),
                        ProgramHelper.getContextString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeChat(item);
                            }
                        }, null, null,
                        ProgramHelper.getContextString(R.string.no), null);

            }
        }

    }

    /**
     * If a favorites entry exists with a nonzero order, a toast is shown and nothing else happens.
     * Otherwise the removal is logged, and a background task deletes the entry, unmutes the room
     * and reloads the list. An exception before the task starts is logged, and no progress view
     * appears.
     */
    private void removeChat(final IChatItem item) {
        try {
            final String myId = getProfileRef().getUserId();
            final String chatOwnerId = item.getView().getUserId();
            UserSettings us = getDataSource().getEntry(myId, chatOwnerId);

            if (us != null && us.getOrder() != 0) {
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getContextString(R.string.temporrary_error_please_try_again_later), Toast.LENGTH_SHORT).show();
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("Action", "Remove Chat");
            if (!TextUtils.isEmpty(myId))
                params.put("User ID", myId);
            params.put("User ID Removed", chatOwnerId);
            AnalyticsTracker.logEventWithParams("Action Tab Chats", params);

            showProgressView();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        getDataSource().removeEntry(myId, chatOwnerId);
                        getProfile().getChatClient().getComponents().setMuted(item.getChatRoom().getName(), false);
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    hideProgressView();
                    loadChats(item.getChatRoom().getId(), true);
                }
            }.executeOnExecutor(ThreadPools.EXECUTOR);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * A value of 1 selects game mode; setMode sets it.
     */
    private int mode;

    protected boolean isGameMode() {
        return mode == 1;
    }

    /**
     * Returns this for chaining. getFragmentType and getListMode read the mode, so it should be set
     * before the view is created.
     */
    public FragmentChatV2 setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * True only for the non-game variant whose type has not changed since the view was created.
     */
    protected boolean isCurrentPage() {
        return pageType == getFragmentType() && !isGameMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // pageType is fixed when the view is created; isCurrentPage and updateList compare it with
        // the live getFragmentType().
        pageType = getFragmentType();

        initViews(view);
    }

    /**
     * Runs after onViewCreated, so setupViews can use the views that initViews found.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews(getView());
    }

    /**
     * Only looks the views up. The layout may lack friendsButton, which is null-checked later, but
     * the other views are used without checks.
     */
    protected void initViews(View view) {
        progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
        plusButton = view.findViewById(R.id.btnPlus);
        friendsButton = view.findViewById(R.id.btnFriends);
        header = view.findViewById(R.id.pnlHeader);
        headerRoot = view.findViewById(R.id.pnlHeaderRoot);
        hudRoot = (HudRootView) view.findViewById(R.id.viewHud);
        listView = (ListView) view.findViewById(R.id.lvFreeChats);
        connectionState = (ControlConnectionState) view.findViewById(R.id.pnlStates);
        searchButton = view.findViewById(R.id.btnSearch);
        swipeView = (SwipeView) view.findViewById(R.id.viewSwipe);
    }

    private SwipeView swipeView;

    /**
     * The search tabs are created before the search controller and the adapter, because the
     * controller's callbacks lead to updateList and setTab.
     */
    protected void setupViews(View view) {
        ((TextView) view.findViewById(R.id.txtHeader)).setText(ProgramHelper.getContextString(R.string.chat));
        swipeView.setSwipeHandler(new SwipeView.SwipeHandler() {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                if (isGameMode()) {

                }
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();


            }
        });
        if (isGameMode()) {

        }
        plusButton.setOnClickListener(this);
        setupSearchTabs(view);
        setupSearchController(view);
        if (friendsButton != null)
            friendsButton.setOnClickListener(this);
        connectionState.setListener(this);
        setupAdapter();
    }

    /**
     * The panel starts hidden. The saved tab is restored without notify, so no list is built yet.
     */
    private void setupSearchTabs(View root) {
        searchTabs = new FragmentChatV2.TabSwitcher(root.findViewById(R.id.pnlSearchTabs));
        searchTabs.setPanelVisible(false);
        searchTabs.registerTab(0, SRC_PALS, (TextView) root.findViewById(R.id.btnSearchPals));
        searchTabs.registerTab(1, SRC_MESSAGES, (TextView) root.findViewById(R.id.btnSearchMessages));

        searchTabs.selectTab(getAppStates().getUserSettings().getChatSearchTab(), false);
    }

    /**
     * These tab types match the tab indices passed to registerTab.
     */
    private final static int SRC_PALS = 0;
    private final static int SRC_MESSAGES = 1;

    /**
     * Built only when a profile exists. Query changes go to applySearchText, and closing the box
     * clears any non-empty text, which rebuilds the unfiltered list.
     */
    protected void setupSearchController(View v) {
        ProfileContext profile = getProfile();
        if (profile != null) {
            searchController = new SearchBoxController(profile, ProgramHelper.getContext(),
                    v.findViewById(R.id.pnlSearchRoot),
                    searchButton,
                    new View[]{header, searchButton, friendsButton, plusButton}, null, 2);
            searchController.setListener(new SearchBoxController.SearchListener() {
                @Override
                public void onQueryChanged(String query) {
                    FragmentChatV2.this.applySearchText(query);
                }

                @Override
                public void onClose() {
                    if (!TextUtils.isEmpty(getSearchText()))
                        applySearchText("");
                }
            });
        }
    }

    /**
     * While the server search runs, the list shows a progress-style row, the border and the
     * plus-message row. The results come back through chatsCallback.onSearchChanged.
     */
    private void showSearchResults(String query) {
        List<IModelPrototype> models = new ArrayList<>();
        models.add(newChatModel.copy());
        models.add(borderModel.copy());
        models.add(plusItemModel.withValues(PLUS_MESSAGE, ProgramHelper.getContextString(R.string.find_someone_to_chat_with), 0));
        adapter.clearItems();
        adapter.setItems(models);
        getServerApi().fetchChatItems(getProfile(), chatsCallback, query, new int[]{getListMode()});
    }


    /**
     * Returns before registering anything when there is no profile.
     */
    @Override
    public void onResume() {
        super.onResume();
        ProfileContext profile = getProfile();
        if (profile == null)
            return;

        if (pendingRefresh) {
            pendingRefresh = false;
            isSearchable();
        }

        connectionState.connect(profile);
        getSessionController().reset();
        // Lets the next updateList restore the saved scroll position.
        scrolledToSelection = false;
        AnalyticsTracker.logEvent("Show Tab Chats");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
        // chatsListener covers list modes 0 and 4, while chatsCallback covers only the current
        // mode, so onListsChanged receives only this variant's lists.
        getServerApi().addListener(chatsListener, new int[]{0, 4});
        getServerApi().addListener(chatsCallback, new int[]{getListMode()});


        refreshChats();

        // If reading the reload flag throws, the load runs without sync. The flag is cleared only
        // after a forced load has been requested.
        boolean forceUpdate = false;

        try {
            forceUpdate = getStateStore().isNeedReloadChat();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }

        loadChats(0, forceUpdate);
        if (forceUpdate) {
            getStateStore().setNeedReloadChat(false);
        }
        // The new-pal tip is shown only in game mode and only while the type still matches the one
        // captured at view creation.
        if (pageType == getFragmentType() && isGameMode())
            getSessionController().showNewPalTip(hudRoot, header, plusButton);
    }

    /**
     * Closes the search, clears the text (which rebuilds the full list), disconnects, dismisses
     * the tip and the menu, and removes the receiver and listeners. The scroll position is saved
     * only when the list has visible children.
     */
    @Override
    public void onPause() {
        super.onPause();

        getServerApi().removeListener(chatsListener, 0, 4);
        if (searchController != null) {
            if (searchController.isActive()) {
                searchController.submitQuery();
                searchController.closeSearch(false);
            }
            searchController.setKeyboardVisible(false);
        }
        applySearchText("");
        pendingRefresh = true;
        connectionState.disconnect();
        getSessionController().dismissTip();
        if (contextMenu != null) {
            contextMenu.dismiss();
            contextMenu = null;
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileReceiver);
        getServerApi().removeListener(chatsCallback, getListMode());
        if (hasChildren())
            getAppStates().getUserSettings().setFindChatsScroll(listView.getFirstVisiblePosition());
    }

    /**
     * Returns 4 in game mode and 0 otherwise. The same value is used for adding and removing the
     * listener, for loadGroups and for fetchChatItems, so all of them refer to one list.
     */
    private int getListMode() {
        return isGameMode() ? 4 : 0;
    }

    protected boolean hasChildren() {
        return listView.getChildCount() > 0;
    }

    /**
     * Takes the ordinal of the FREE_CHATS section from the game or chat navigation enum, depending
     * on the mode.
     */
    @Override
    public int getFragmentType() {
        return isGameMode() ? ActivityNavigationPlay.Section.FREE_CHATS.ordinal() : ActivityNavigationChat.ChatSection.FREE_CHATS.ordinal();
    }

    @Override
    public void onEvent(Object sender, int eventCode, Object data) {


    }

    @Override
    public void setEventListener(IEventListener eventListener) {
        this.listener = eventListener;
    }

    /**
     * Back is consumed when the tip is visible or an active search was reset. Because of
     * short-circuiting, a visible tip means isSearchable is not called, so the search stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return getSessionController().isTipVisible() || isSearchable();
        }
        return false;
    }

    /**
     * Resets an active search and returns true only when it did.
     */
    @Override
    public boolean isSearchable() {
        boolean searchClosed = false;
        if (searchController != null && searchController.isActive()) {
            searchController.resetSearch();
            searchClosed = true;
        }
        return searchClosed;
    }

    /**
     * Updates the search box when one exists, then applies the query. Applying the same text again
     * does nothing.
     */
    @Override
    public void setSearchText(String query) {
        if (searchController != null)
            searchController.setQuery(query);
        applySearchText(query);
    }

    @Override
    public void setData(Object data) {

    }

    /**
     * A chatId of 0 means no specific chat, so the id list stays empty.
     */
    protected void loadChats(int chatId, boolean sync) {
        List<Integer> ids = new ArrayList<>(1);
        if (chatId != 0)
            ids.add(chatId);

        loadChatsByIds(ids, sync);
    }

    /**
     * Asks the server API to load the groups for the current list mode. It passes sync through and
     * delivers the result to chatsCallback.
     */
    protected void loadChatsByIds(List<Integer> ids, boolean sync) {
        getServerApi().loadGroups(chatsCallback, sync, getListMode());
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view and its animator are cached and
     * reused on later calls.
     */
    protected void showProgressView() {
        if (progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(LoadingStyle.createDefault());
        }

        progressView.setVisibility(View.VISIBLE);
        progressAnimator.startAnimation();
    }

    protected void hideProgressView() {
        // Safe to call before showProgressView, because nothing has been inflated yet and the call
        // does nothing.
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    /**
     * Used by the removal and archive paths, while removeChat calls showProgressView directly.
     */
    private void setProgressVisible(boolean visible) {
        if (visible)
            showProgressView();
        else
            hideProgressView();
    }

    /**
     * Matches the clicked view by id: the plus button raises event 0 and the friends button raises
     * event 6.
     */
    @Override
    public void onClick(View v) {
        if (plusButton != null && v.getId() == plusButton.getId()) {
            if (listener != null)
                listener.onEvent(this, 0, null);
        } else if (friendsButton != null && v.getId() == friendsButton.getId()) {
            if (listener != null)
                listener.onEvent(this, 6, null);
        }
    }

    /**
     * Selects the first row whose model class is exactly ServerUploadModel or ServerLinkModel with
     * a link count above 0. This covers recent and archived plain chats and system rows, but not
     * favorite rows. Example: if the third such row is the first with count 2, it is selected.
     * With no match the list goes to the top.
     */
    public void scrollToSelection() {
        if (listView != null && adapter != null) {
            for (IModelPrototype p : adapter.getItems()) {
                if (p.getClass() == ServerUploadModel.class) {
                    ServerUploadModel agm = (ServerUploadModel) p;
                    if (agm.getLink().getCount() > 0) {
                        listView.setSelection(agm.getPosition());
                        return;
                    }
                } else if (p.getClass() == ServerLinkModel.class) {
                    ServerLinkModel gm = (ServerLinkModel) p;
                    if (gm.getLink().getCount() > 0) {
                        listView.setSelection(gm.getPosition());
                        return;
                    }
                }
            }
            listView.setSelection(0);
        }
    }

    @Override
    public void initFacebook() {
        notifyParentActivity();
    }

    @Override
    public void getServerClient() {
        notifyParentActivity();
    }

    /**
     * Shared by initFacebook and getServerClient. It does nothing unless the fragment is added.
     */
    private void notifyParentActivity() {
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            // instanceof is false for null, so only an ActivityNavigationChat is asked to start the server
            // client.
            if (activity != null && activity instanceof ActivityNavigationChat) {
                ((ActivityNavigationChat) activity).startServerClient();
            }
        }
    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    /**
     * Saves the tab in user settings. Tab 0 rebuilds the list from the cached chats, and tab 1
     * starts a server search with the current text. Only selectTab with notify set calls this
     * method.
     */
    private void setTab(int tab) {
        getAppStates().getUserSettings().setChatSearchTab(tab);
        if (tab == SRC_PALS)
            updateList(chatList, archivedChatList);
        else if (tab == SRC_MESSAGES) {
            showSearchResults(searchText);
        }
    }
}
