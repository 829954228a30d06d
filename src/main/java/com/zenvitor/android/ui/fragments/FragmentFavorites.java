/*
 * Shows a favorites list that mixes local chats and remote profiles, filled by ChatEntry lists
 * that the server API delivers through ConnectStateListener callbacks. Each entry becomes a model
 * prototype copy in AdapterAdvanced, whose registered controllers draw the rows and send taps back
 * through chatListener and favoriteListener. onViewCreated finds views, binds listeners and builds
 * the adapter; onResume registers dataListener and the profile receiver and starts a load; onPause
 * undoes both and saves the scroll position. The cached favorites list and searchMask are shared
 * state: a search change re-renders from the cache without reloading. Removal actions run on
 * ThreadPools.executor and then reload the list.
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
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.interfaces.IFragmentSearch;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.controllers.BorderController;
import com.zenvitor.android.controllers.FreeChatItemController;
import com.zenvitor.android.controllers.FreeChatItemController2;
import com.zenvitor.android.controllers.HeaderController;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.ProfileController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.controllers.TooltipController;
import com.zenvitor.android.controllers.CellActionListener;
import com.zenvitor.android.controllers.SearchBoxController;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.messages.ProfileSource;
import com.zenvitor.android.messages.ServerFileModel;
import com.zenvitor.android.messages.ServerUploadModel;
import com.zenvitor.android.messages.NamedCountModel;
import com.zenvitor.android.messages.RemoteFileModel;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.ItemActionListener;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.servers.chat.ChatEntry;
import com.zenvitor.android.servers.chat.IChatItem;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.receivers.ReceiverProfile;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationPlay;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * favorites list that mixes local chats (IChatItem) and remote profiles (ProfileSource) in one
 * adapter; mode 1 switches labels and chat type to the game variant.
 */
public class FragmentFavorites extends HPFragment implements View.OnClickListener, IEventListener, IFragmentBaseExtended
        , IFragmentSearch, ControlConnectionState.ConnectionListener {
    /**
     * 1 selects the game variant and any other value the chat variant; it must be set through
     * setMode before the view is created, because onViewCreated reads it once into listType.
     */
    private int mode;
    /**
     * Makes restoreScrollPosition apply the saved position only once per resume; onResume clears
     * it.
     */
    private boolean selectionRestored;
    protected int listType;
    private ViewStub progressStub;
    private View searchButton;
    private View headerPanel;
    private View backButton;
    /**
     * Non-null while a popup is open; both menu builders bail out when it is set, so only one menu
     * shows at a time. It is cleared on dismiss, on a failed show and in onPause.
     */
    private ContextMenuPopup contextMenu;
    /**
     * Restriction dialog from openNavigationChat; while it is open, later calls build no new
     * dialog.
     */
    private DialogContainer chatDialog;
    /**
     * Open remove-from-favorites confirmation; confirmRemovePal shows no second one while it is
     * set, and its dismiss listener clears it.
     */
    private DialogContainer removeDialog;
    protected TooltipController favoritesController;
    /**
     * Last list delivered by a load. Search changes re-filter it without a server call; it stays
     * null until the first load, and showFavorites ignores null.
     */
    private List<ChatEntry> favorites;
    private TextView headerText;
    protected SearchBoxController searchController;
    /**
     * Null or empty means no filtering; onPause and onClose reset it to empty.
     */
    protected String searchMask;
    protected IEventListener listener;
    protected ControlConnectionState connectionState;
    protected HudRootView hudRoot;
    protected View headerRoot;
    protected ListView listView;
    protected AdapterAdvanced adapter;

    /**
     * Each prototype is paired with one controller in setupAdapter, and showFavorites builds rows
     * by copying from them, so every row is drawn by its prototype's controller.
     */
    private final NamedCountModel placeholderModel = new NamedCountModel(0);
    protected final AdvancedModelBorder borderModel = new AdvancedModelBorder(1);
    protected final ServerUploadModel chatModel = new ServerUploadModel(2);
    private final RemoteFileModel findPalModel = new RemoteFileModel(3, EntityTypes.HomeSection.FindPal);
    private final ModelCopy sectionModel = new ModelCopy(4);
    protected final AdvancedModelInfo infoModel = new AdvancedModelInfo(5);
    protected final ServerFileModel friendModel = new ServerFileModel(7);

    /**
     * Lazily created with the current profile on first use; onResume, onPause and onKeyDown all go
     * through this getter, so the field is never read before it exists.
     */
    public TooltipController getFavoritesController() {
        if (favoritesController == null)
            favoritesController = new TooltipController(getProfile());
        return favoritesController;
    }

    /**
     * Long-press handler for profile rows: sends action 1 with the profile to the listener, or
     * shows a toast when the source carries no profile yet. With no listener set, a row that has a
     * profile does nothing.
     */
    protected void onPalSelected(ProfileSource profile) {
        if (profile.getProfileInfo() != null)
        {
            if (listener != null)
                listener.onEvent(this, 1, profile.getProfileInfo());
        } else
            Toast.makeText(ProgramHelper.getContext(),
                    ProgramHelper.getString(R.string.no_pal_accoun_yet), Toast.LENGTH_SHORT).show();
    }

    protected void openPalChat(ProfileSource profile) {
        // A true result stops here, before any chat check.
        if (ProfileCompletionDialogs.promptCompleteProfile(ProgramHelper.getProgramController().getCurrentActivity(), getProfile(), 1))
            return;
        if (profile.getProfileInfo() != null) {
            ProfileDetails profileDetails = getProfile().getDetails();
            // The chat opens only for access state 1 and only when openNavigationChat reports that
            // no restriction dialog was needed.
            if (profileDetails != null && profileDetails.getAccessState() == 1) {
                if (openNavigationChat(profile.getProfileInfo(), 0)) {
                    ChatRoomIntent chatRoomIntent = new ChatRoomIntent(getActivity());
                    chatRoomIntent.setUser(profile.getProfileInfo());
                    startActivity(chatRoomIntent.getIntent());
                    // Makes the next onResume close an active search.
                    returnedFromChat = true;
                }
            }
        }
    }

    /**
     * Overridable hook between the row's button and the shared menu builder.
     */
    protected void onChatMenu(IChatItem item, View anchorView) {
        showChatMenu(item, anchorView);
    }

    /**
     * Long-press on a chat row sends action 1 with the chat's profile view; it does nothing when
     * either the listener or the view is null.
     */
    protected void onChatSelected(IChatItem chatItem2) {
        ProfileView profile = chatItem2.getView();
        if (listener != null && profile != null)
            listener.onEvent(this, 1, profile);
    }

    /**
     * The room name is used as the chat id; game mode also sets chat type 1 on the intent.
     */
    protected void openChat(IChatItem item) {
        ChatRoomIntent chatRoomIntent = new ChatRoomIntent(getActivity());
        chatRoomIntent.setChatId(item.getChatRoom().getName());
        if (isGameMode())
            chatRoomIntent.setChatType(1);
        startActivity(chatRoomIntent.getIntent());
        returnedFromChat = true;
    }

    /**
     * Returns this so the mode can be chained onto construction.
     */
    public FragmentFavorites setMode(int mode) {
        this.mode = mode;
        return this;
    }

    protected boolean isGameMode() {
        return mode == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here, after setMode, because getFragmentType depends on mode.
        listType = getFragmentType();
        // findViews must run first: bindListeners uses backButton, connectionState and
        // searchController, and setupAdapter needs listView.
        findViews();
        bindListeners();
    }

    /**
     * Looks up every view field; when getView() is null the fields keep their previous values,
     * which start as null.
     */
    protected void findViews() {
        View view = getView();
        if (view != null) {
            headerText = (TextView) view.findViewById(R.id.txtHeader);
            backButton = getView().findViewById(R.id.btnBack);
            progressStub = (ViewStub) getView().findViewById(R.id.viewStubProgressInProcess);
            headerPanel = view.findViewById(R.id.pnlHeader);
            headerRoot = view.findViewById(R.id.pnlHeaderRoot);
            hudRoot = (HudRootView) view.findViewById(R.id.viewHud);
            listView = (ListView)view.findViewById(R.id.lvFreeChats);
            connectionState = (ControlConnectionState)view.findViewById(R.id.pnlStates);
            searchButton = view.findViewById(R.id.btnSearch);
            searchController = new SearchBoxController(getProfile(), ProgramHelper.getContext(), view.findViewById(R.id.pnlSearchRoot)
                    , searchButton, new View[]{headerText, searchButton, backButton, headerPanel}, null
                    , 2);
        }
    }

    /**
     * Pairs each prototype with its row controller and attaches the adapter to listView. Chat and
     * friend rows share chatListener, profile rows use favoriteListener.
     */
    protected void setupAdapter() {
        FragmentActivity context = getActivity();
        adapter = new AdapterAdvanced(context);
        adapter.registerController(borderModel, new BorderController(context));
        adapter.registerController(sectionModel, new ProgressController(context));
        adapter.registerController(infoModel, new InfoListController(context));
        adapter.registerController(chatModel, new FreeChatItemController2(context)
                .setListener(chatListener));
        adapter.registerController(friendModel, new FreeChatItemController(context)
                .setListener(chatListener));
        adapter.registerController(findPalModel, new ProfileController(context, getProfile())
                .setListener(favoriteListener));
        adapter.registerController(placeholderModel, new HeaderController(context));
        listView.setAdapter(adapter);
    }

    /**
     * Builds the popup for a chat row. Nothing happens when a menu is already open, the anchor is
     * null, there is no current activity or actions are locked. Tag 2 (remove from favorites)
     * appears only for a favorite, while tags 1 (archive) and 0 (ignore) appear only for chats
     * that are neither system nor restricted.
     */
    private void showChatMenu(final IChatItem chat, View anchorView) {
        if (contextMenu == null && anchorView != null) {
            final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null) {
                if (ProgramHelper.getProgramController().isActionLocked(true)) {
                    return;
                }
                // check whether the pal is in favorites
                boolean isFriend = false;
                final ProfileView profile = chat.getView();
                ProfileView myProfile = getProfileRef();
                UserSettings userSettings = null;
                // System ids skip the lookup; a failed lookup is logged and leaves isFriend false,
                // so the remove option is left out.
                if (myProfile != null && profile != null && !AboutTexts.isSystemId(profile.getUserId())) {
                    try {
                        userSettings = getDataSource().getEntry(myProfile.getUserId(), profile.getUserId());
                        isFriend = userSettings != null && userSettings.getOrder() == 0;
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                }
                contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
                    @Override
                    public void onItemSelected(int tag) {
                        if (chat == null)
                            return;
                        // 0 hides the chat, 1 goes to removeChat, which archives the room, and 2
                        // asks to remove the pal from favorites.
                        if (tag == 0)
                            FragmentFavorites.this.hideChat(chat);
                        else if (tag == 1)
                            FragmentFavorites.this.removeChat(chat);
                        else if (tag == 2)
                            FragmentFavorites.this.confirmRemovePal(profile);
                    }

                    @Override
                    public void onMenuDismissed() {
                        // Clearing the field lets the next menu open.
                        contextMenu = null;
                    }
                }).setLayoutId(R.layout.layout_context_menu2).setItemLayoutId(R.layout.layout_context_menu_item2);
                if (isFriend)
                    contextMenu.addItem(2, R.drawable.ic_content_remove
                            , ProgramHelper.getString(R.string.remove_from_favorites));
                if (!chat.isSystem() && !chat.isRestricted()) {
                    contextMenu.addItem(1, R.drawable.ic_content_archive
                            , isGameMode() ? ProgramHelper.getString(R.string.archive_game) : ProgramHelper.getString(R.string.archive_chat));
                    contextMenu.addItem(0, R.drawable.ic_content_remove
                            , isGameMode() ? ProgramHelper.getString(R.string.ignore_game) : ProgramHelper.getString(R.string.ignore_chat));
                }
                // show may throw; the field is reset so later menus are not blocked.
                try {
                    contextMenu.show(activity, anchorView, 0, 0);
                } catch (Exception e) {
                    contextMenu = null;
                    AppLogger.logUntaggedError(e);
                }
            }
        }
    }

    protected void onPalMenu(ProfileSource source, View anchorView) {
        showPalMenu(source, anchorView);
    }

    /**
     * Same guards as showChatMenu, but the only possible item is tag 0, and it is added only when
     * the profile is a favorite.
     */
    private void showPalMenu(ProfileSource profileSource, View anchorView) {
        if (contextMenu == null && anchorView != null) {
            final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null) {
                if (ProgramHelper.getProgramController().isActionLocked(true)) {
                    return;
                }
                // check whether the pal is in favorites
                boolean isFriend = false;
                final ProfileView profile = profileSource.getProfileInfo();
                ProfileView myProfile = getProfileRef();
                UserSettings userSettings = null;
                if (myProfile != null && profile != null && !AboutTexts.isSystemId(profile.getUserId())) {
                    try {
                        userSettings = getDataSource().getEntry(myProfile.getUserId(), profile.getUserId());
                        isFriend = userSettings != null && userSettings.getOrder() == 0;
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                }
                contextMenu = new ContextMenuPopup(new ContextMenuPopup.IContextMenuListener() {
                    @Override
                    public void onItemSelected(int tag) {
                        if (tag == 0)
                            FragmentFavorites.this.confirmRemovePal(profile);
                    }

                    @Override
                    public void onMenuDismissed() {
                        contextMenu = null;
                    }
                }).setLayoutId(R.layout.layout_context_menu2).setItemLayoutId(R.layout.layout_context_menu_item2);
                if (isFriend)
                    contextMenu.addItem(0, R.drawable.ic_content_remove
                            , ProgramHelper.getString(R.string.remove_from_favorites));
                try {
                    contextMenu.show(activity, anchorView, 0, 0);
                } catch (Exception e) {
                    contextMenu = null;
                    AppLogger.logUntaggedError(e);
                }
            }
        }
    }

    /**
     * Looks the settings entry up again at confirm time and asks only when it still has order 0,
     * there is a current activity and no remove dialog is open. On yes, the entry keyed by its
     * title and subtitle is removed on the calling thread, and the list reloads quietly 10 ms
     * later through a Runnable posted on backButton. Lookup errors are logged and no dialog
     * appears.
     */
    private void confirmRemovePal(final ProfileView ref) {
        if (ProgramHelper.getProgramController().isActionLocked(true)) {
            return;
        }
        try {
            final ProfileView myProfile = getProfileRef();
            if (myProfile != null && ref != null) {
                final UserSettings userSettings = getDataSource().getEntry(myProfile.getUserId(), ref.getUserId());
                if (userSettings != null && userSettings.getOrder() == 0) {
                    final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
                    if (activity != null && removeDialog == null) {
                        // The format string gets the profile's alias as resolved against the own
                        // profile.
                        String message = String.format(ProgramHelper.getString(R.string.ask_remove_from_favorites)
                                , AliasEntry.resolveAlias(ref, this.getProfile()));
                        removeDialog = Dialogs.showConfirm(
                                activity
                                , null
                                , message
                                , ProgramHelper.getString(R.string.yes)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getDataSource().removeEntry(userSettings.getTitle(), userSettings.getSubtitle());
                                        backButton.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadFavorites(true);
                                            }
                                        },10);
                                    }
                                }
                                , null
                                , null
                                , ProgramHelper.getString(R.string.no)
                                , null
                        );
                        removeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                removeDialog = null;
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Restricted chats get a toast. Otherwise it logs an analytics event, shows progress and
     * archives the room on the executor. onPostExecute hides progress and reloads quietly even
     * when the background call failed and was only logged.
     */
    private void removeChat(final IChatItem chat) {
        if (ProgramHelper.getProgramController().isActionLocked(true)) {
            return;
        }
        if (chat.isRestricted()) {
            Toast.makeText(ProgramHelper.getContext(),
                    ProgramHelper.getString(R.string.cannot_remove_this_chat), Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("Action", "Remove Chat");
            // The own user id is logged only when it is not empty; the removed user's id is always
            // added.
            if (!TextUtils.isEmpty(getProfileRef().getUserId()))
                eventMap.put("User ID", getProfileRef().getUserId());
            eventMap.put("User ID Removed", chat.getView().getUserId());
            AnalyticsTracker.logEventWithParams("Action Tab Chats", eventMap);
            showLoading();
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        getProfile().getChatRooms().archiveChat(chat.getChatRoom().getId(), false);
                    } catch (Exception e) {
                        AppLogger.logUntaggedError(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    hideLoading();
                    loadFavorites(true);
                }
            };
            task.executeOnExecutor(ThreadPools.executor);
        }
    }

    /**
     * Restricted chats get a toast. Otherwise, when the chat's view has flag bit 128 set, the data
     * is deleted without asking; any other chat first gets a yes/no confirmation. The view must be
     * a ProfileAccessor for the cast to succeed. With no current activity nothing happens.
     */
    private void hideChat(final IChatItem chat) {
        if (ProgramHelper.getProgramController().isActionLocked(true)) {
            return;
        }
        if (chat.isRestricted()) {
            Toast.makeText(ProgramHelper.getContext(),
                    ProgramHelper.getString(R.string.cannot_hide_this_chat), Toast.LENGTH_SHORT).show();
        } else {
            final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null) {
                if (ProfileHelper.hasFlags((ProfileAccessor) chat.getView(), 128)) {
                    deleteChatData(chat);
                } else {
                    Dialogs.showConfirm(
                            activity
                            , null
                            , ProgramHelper.getString(R.string.hide_chat_confirmation)
                            , ProgramHelper.getString(R.string.yes)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteChatData(chat);
                                }
                            }
                            , null
                            , null
                            , ProgramHelper.getString(R.string.no)
                            , null
                    );
                }
            }
        }
    }

    /**
     * Proceeds only when there is no settings entry for the pair or its order is 0; any other
     * order shows a try-again toast. The background step removes the entry and then hides the room
     * inside one try, so if the removal throws, the room is not hidden. The list still reloads
     * quietly afterwards.
     */
    private void deleteChatData(final IChatItem chat) {
        try {
            final String profileId = getProfileRef().getUserId();
            final String chatOwnerId = chat.getView().getUserId();
            UserSettings userSettings = getDataSource().getEntry(profileId, chatOwnerId);
            if (userSettings == null || userSettings.getOrder() == 0) {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("Action", "Remove Chat");
                if (!TextUtils.isEmpty(profileId))
                    eventMap.put("User ID", profileId);
                eventMap.put("User ID Removed", chatOwnerId);
                AnalyticsTracker.logEventWithParams("Action Tab Chats", eventMap);
                showLoading();
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            getDataSource().removeEntry(profileId, chatOwnerId);
                            getProfile().getChatRooms().hideChat(chat.getChatRoom().getId(), false);
                        } catch (Exception e) {
                            AppLogger.logUntaggedError(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        hideLoading();
                        loadFavorites(true);
                    }
                };
                task.executeOnExecutor(ThreadPools.executor);
            } else {
                Toast.makeText(ProgramHelper.getContext(),
                        ProgramHelper.getString(R.string.temporrary_error_please_try_again_later), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * The header title is set to the favorites string in both modes. Search callbacks re-render
     * from the cached list, and the adapter is built last.
     */
    protected void bindListeners() {
        if (getView() != null) {
            TextView labelTitle = (TextView) getView().findViewById(R.id.txtHeader);
            labelTitle.setText(ProgramHelper.getString(R.string.favorites_list));

            backButton.setOnClickListener(this);
            connectionState.setListener(this);
        }

        if (searchController != null)
            searchController.setListener(new SearchBoxController.SearchListener() {
                @Override
                public void onQueryChanged(String query) {
                    String prevQuery = getSearchMask();
                    // Re-renders unless both queries are non-empty and equal: "an" followed by
                    // "an" is skipped, while "" followed by "" still renders.
                    if (TextUtils.isEmpty(prevQuery) || TextUtils.isEmpty(query) || prevQuery.compareTo(query) != 0) {
                        setSearchMask(query);
                        showFavorites(favorites);
                    }
                }

                @Override
                public void onClose() {
                    // Closing re-renders only when a filter was active.
                    if (!TextUtils.isEmpty(getSearchMask())) {
                        setSearchMask("");
                        showFavorites(favorites);
                    }
                }
            });

        setupAdapter();
    }

    /**
     * Keeps the search box and the mask in step, then re-renders the cached list.
     */
    @Override
    public void setSearchText(String text) {
        if (searchController != null)
            searchController.setQuery(text);
        setSearchMask(text);
        showFavorites(favorites);
    }

    @Override
    public void setEventListener(IEventListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the list for later search re-filtering, then renders it.
     */
    private void onFavoritesLoaded(List<ChatEntry> items) {
        favorites = items;
        showFavorites(favorites);
    }

    /**
     * Profile rows: a tap opens a chat, a long press sends the profile to the listener, and the
     * row's button opens the pal menu.
     */
    private final CellActionListener favoriteListener = new CellActionListener() {
        @Override
        public void onItemSelected(ProfileSource profileSource) {
            openPalChat(profileSource);
        }

        @Override
        public void onItemLongClick(ProfileSource profileSource) {
            onPalSelected(profileSource);
        }

        @Override
        public void onItemViewClick(ProfileSource profileSource, View view) {
            onPalMenu(profileSource, view);
        }

    };


    /**
     * Each call registers a fresh one-shot listener; quietly is passed straight to refreshGroups.
     */
    protected void loadFavorites(boolean quietly) {
        ConnectStateListener stateListener = new ConnectStateListener() {
            @Override
            public void onItemsLoaded(List<ChatEntry> items) {
                super.onItemsLoaded(items);
                // the answer can arrive after the fragment is removed or its view destroyed; it is
                // dropped then, so no views are touched.
                if (!isAdded() || getView() == null) return;
                onFavoritesLoaded(items);
                // Runs after the rows are set, so the list reports no more pages.
                connectionState.setHasMore(false);
            }
        };
        getServerApi().refreshGroups(stateListener, quietly);
    }

    /**
     * Long-lived listener added in onResume and removed in onPause; it pushes data changes while
     * the fragment is resumed.
     */
    private final ConnectStateListener dataListener = new ConnectStateListener() {
        @Override
        public void onItemsLoaded(List<ChatEntry> items) {
            onFavoritesLoaded(items);
            if (connectionState != null)
                connectionState.setHasMore(false);
        }

        @Override
        public void onCountChanged(int state) {
            if (connectionState != null) {
                connectionState.setConnectState(state);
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
     * Chat and friend rows: a tap opens the room, a long press sends the profile view to the
     * listener, the row button opens the chat menu, and removal callbacks are ignored.
     */
    private final ItemActionListener chatListener = new ItemActionListener() {
        @Override
        public void onItemSelected(IChatItem chatItem2) {
            openChat(chatItem2);
        }

        @Override
        public void onItemLongPress(IChatItem chatItem2) {
            onChatSelected(chatItem2);
        }

        @Override
        public void onItemRemoved(IChatItem chatItem2) {

        }

        @Override
        public void onItemButtonClick(IChatItem chatItem2, View anchorView) {
            onChatMenu(chatItem2, anchorView);
        }
    };

    /**
     * local entries are always IChatItem and other entries ProfileSource; a local chat of type 4
     * becomes a friend row, type 0 a chat row, and any other type is dropped.
     */
    protected void showFavorites(List<ChatEntry> items) {
        // Builds the row list from the filtered entries. An empty result gets one info row whose
        // text depends on whether a mask is set, and a border row always ends the list. Example
        // without a mask: local entries with states 4, 0 and 2 plus one remote entry give friend,
        // chat and profile rows plus the border, four rows; with mask "x" matching nothing, the
        // rows are the no-matches info and the border.
        if (items != null) {
            List<IModelPrototype> unitedItems = new ArrayList<>();
            String searchMask = getSearchMask();
            boolean hasMask = !TextUtils.isEmpty(searchMask);
            List<ChatEntry> allItems = hasMask ? filterByMask(items) : items;
            for (ChatEntry entry : allItems) {
                if (entry.isLocal()) {
                    IChatItem item = (IChatItem) entry;
                    if (item.getState() == 4)
                        unitedItems.add(friendModel.withLink(item));
                    else if (item.getState() == 0)
                        unitedItems.add(chatModel.withLink(item));
                } else {
                    ProfileSource entryModel = (ProfileSource) entry;
                    unitedItems.add(findPalModel.copyWithEntry(entryModel));
                }
            }

            if (unitedItems.size() == 0)
                unitedItems.add(infoModel.withText(
                        hasMask
                                ? String.format(ProgramHelper.getString(R.string.no_mathces_found_for_mask), searchMask)
                                : ProgramHelper.getString(R.string.no_favorites_yet)
                ));
            unitedItems.add(borderModel.createCopy());
            // The whole list is replaced, so repeated calls never stack rows.
            adapter.clearItems();
            adapter.setItems(unitedItems);
            restoreScrollPosition(unitedItems);
        }
    }

    /**
     * Keeps the entries whose matchesId accepts the current mask, in their original order.
     */
    private List<ChatEntry> filterByMask(List<ChatEntry> entries) {
        List<ChatEntry> filtered = new ArrayList<>();
        String searchMask = getSearchMask();
        for (ChatEntry entry : entries) {
            if (entry.matchesId(searchMask))
                filtered.add(entry);
        }
        return filtered;
    }

    /**
     * Because showFavorites always appends the border row, the first render after each resume
     * applies the position saved by onPause. The 1 ms delay moves setSelection to a later
     * main-loop pass, after the new items are set.
     */
    protected void restoreScrollPosition(List<IModelPrototype> items) {
        if (!selectionRestored && items.size() > 0) {
            selectionRestored = true;
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(getAppStates().getUserSettings().getFavoritesPosition());
                }
            }, 1);
        }
    }

    /**
     * Set by openChat, openPalChat and every onPause; onResume consumes it by closing an active
     * search.
     */
    private boolean returnedFromChat = false;

    /**
     * Reconnects the status panel, resets the tooltip and the scroll flag, then registers the
     * receivers in the mirror order of onPause. The pending reload flag chooses a quiet load; if
     * reading it fails, a normal load runs. The flag is cleared only after a quiet load has been
     * requested.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (returnedFromChat) {
            returnedFromChat = false;
            isSearchable();
        }
        connectionState.connect(getProfile());
        getFavoritesController().reset();
        selectionRestored = false;
        AnalyticsTracker.logEvent("Show Tab Chats");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(profileReceiver, ReceiverProfile.getIntentFilter());
        getServerApi().addListener(dataListener, new int[]{0, 4});

        boolean quietly = false;
        try {
            quietly = getStateStore().isNeedReloadChat();
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
        loadFavorites(quietly);
        if (quietly)
            getStateStore().setNeedReloadChat(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // An active search is submitted before it is closed, and the mask is then cleared so the
        // next resume shows the unfiltered list.
        if (searchController != null) {
            if (searchController.isActive()) {
                searchController.submitQuery();
                searchController.closeSearch(false);
            }
            searchController.setKeyboardVisible(false);
        }
        setSearchMask("");

        returnedFromChat = true;
        connectionState.disconnect();
        getFavoritesController().dismissTip();
        if (contextMenu != null) {
            contextMenu.dismiss();
            contextMenu = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileReceiver);
        getServerApi().removeListener(dataListener, 0, 4);
        // The position is saved only when rows are laid out, so an empty list does not overwrite
        // the last saved one.
        if (hasVisibleItems())
            getAppStates().getUserSettings().setFavoritesPosition(listView.getFirstVisiblePosition());
    }

    protected String getSearchMask() {
        return searchMask;
    }

    protected void setSearchMask(String searchMask) {
        this.searchMask = searchMask;
    }

    /**
     * Counts laid-out child views, not adapter items.
     */
    protected boolean hasVisibleItems() {
        return listView.getChildCount() > 0;
    }

    @Override
    public void onEvent(Object sender, int action, Object data) {

    }

    /**
     * Same effect as setEventListener.
     */
    public void setListener2(IEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when no restriction dialog was needed, that is when
     * createRestrictionDialog returned null. A created dialog returns false and is kept until
     * dismissed; an open dialog or a missing activity also returns false, so openPalChat then
     * starts no chat.
     */
    private boolean openNavigationChat(final ProfileView profileView, final int entityType) {
        if (chatDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                chatDialog = ActivityNavigationChat.createRestrictionDialog(activity, getProfile(), profileView, entityType);
                if (chatDialog != null) {
                    chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            chatDialog = null;
                        }
                    });
                } else
                    return true;
            }
        }
        return false;
    }

    /**
     * Consumes the key while the tooltip is visible; otherwise it consumes it only when an active
     * search was closed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getFavoritesController().isTipVisible()) {
            return true;
        }
        return isSearchable();
    }

    /**
     * Resets an active search and reports whether it did.
     */
    @Override
    public boolean isSearchable() {
        boolean closed = false;
        if (searchController != null && searchController.isActive()) {
            searchController.resetSearch();
            closed = true;
        }
        return closed;
    }

    /**
     * The favorites section's ordinal in the play or the chat section enum, chosen by mode.
     */
    @Override
    public int getFragmentType() {
        return isGameMode()
                ? ActivityNavigationPlay.Section.FAVORITES.ordinal()
                : ActivityNavigationChat.ChatSection.FAVORITES.ordinal();
    }

    @Override
    public void setData(Object data) {
    }

    private void showLoading() {
        showProgress();
    }

    private void hideLoading() {
        hideProgress();
    }

    /**
     * Only the back button is handled; it sends action 0 with null data.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            if (listener != null) {
                listener.onEvent(this, 0, null);
            }
        }
    }

    /**
     * Both connection callbacks only ask the host activity to start the server client.
     */
    @Override
    public void initFacebook() {
        notifyChatActivity();
    }

    @Override
    public void getServerClient() {
        notifyChatActivity();
    }

    @Override
    public void onLoading(boolean startLoading) {
    }

    /**
     * only an attached fragment whose host is ActivityNavigationChat starts the server client; any other
     * host is ignored.
     */
    private void notifyChatActivity() {
        if (isAdded()) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof ActivityNavigationChat) {
                ((ActivityNavigationChat)activity).startServerClient();
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause; profile changes re-bind visible rows
     * without a new load.
     */
    private BroadcastReceiver profileReceiver = new ReceiverProfile() {
        @Override
        public void onProfilesChanged(List<ProfileView> profiles) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

}
