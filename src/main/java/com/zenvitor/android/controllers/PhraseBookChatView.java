/*
 * Drives the phrase book input panel of a chat. On the first request it inflates its layout and
 * loads the list of available phrase books. The user picks a book through an avatar button and a
 * picker dialog, and the panel then loads that book's categories and, on selection, its phrases,
 * favorites or search results. Most server answers come back through the shared
 * PhraseBookCallback, whose result handlers drop answers whose phrase book id, category id or
 * query no longer match the current selection. Retry state lives in the retry button's tag and in
 * retryCount, and categories that arrive while the panel is hidden wait in cachedCategories until
 * onRefresh shows them.
 */
package com.zenvitor.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.adapters.ProfileListAdapter;
import com.zenvitor.android.common.entities.phrasebook.EPhraseBookState;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.TableListEntry;
import com.zenvitor.android.common.servers.phrasebook.PhrasebookArgs;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.ControlTableList;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.entities.EntityTypes.InputMode;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.phrasebook.PhrasebookModule;
import com.zenvitor.android.entities.phrasebook.PhrasebookViewModel;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LanguageResolver;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.servers.mode.PhraseBookResult;
import com.zenvitor.android.servers.mode.PhraseBookSource;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as click listener only for the retry button, and as the PhrasesCallback through which the
 * panels presenter reports loading, index and visibility changes back here.
 */
public class PhraseBookChatView extends ChatInputController implements View.OnClickListener, PhrasesPanelPresenter.PhrasesCallback {
    private PhraseBookSource chatSession;
    private View contentView;
    private View dataPanel;
    private View catsProgress;
    private View retryButton;
    private View progressMain;
    private View progressPanel;
    private View catsActionPanel;
    private DialogContainer dialogContainer;
    /**
     * True from the moment the picker dialog is shown until its dismiss listener runs, which
     * blocks a second picker from opening.
     */
    private boolean dialogShowing;
    private ProfileListAdapter phraseBookAdapter;
    private PhraseBookListener listener;
    /**
     * While true, the phrase list starts hidden and the first category list is shown without
     * selecting any entry; showCategories clears it after one use.
     */
    private boolean initialLoad = true;
    /**
     * Counts automatic category retries made by retrySearch. onLoaded stops retrying once it
     * reaches 2, and a tap on the retry button resets it to 0.
     */
    private int retryCount = 0;
    private ControlTableList categoriesList;
    /**
     * Set when categories arrive while the panel is hidden, so onRefresh shows cachedCategories
     * when the panel comes back.
     */
    private boolean pendingRefresh = false;
    /**
     * Shared handler passed with most requests; its result handlers compare the ids in each answer
     * against the current selection.
     */
    private PhraseBookCallback callback = new PhraseBookCallback();
    private TextView categoriesCountText;
    private boolean isShown;
    private boolean compactMode = false;
    private PhrasebookAvatarController phraseBookSelector;
    private ControlSpriteAnimator progressAnimator;
    /**
     * Categories of the selected phrase book from the last successful load. It is set to null when
     * the book changes, and while it is null favorites answers are ignored.
     */
    private List<PhraseCategory> cachedCategories;
    /**
     * Set when the language changes in the picker, so that after the phrase book list is reloaded
     * onPhrasesLoaded opens the picker again.
     */
    private boolean needsReload;
    /**
     * Query of the last search sent; onUpdated accepts only an answer whose query equals it, then
     * empties it.
     */
    private String lastSearchText;
    private PhrasesPanelPresenter phraseBookPanels;
    /**
     * Category entry selected before a language-triggered reload; showCategories uses it once to
     * reselect the matching category and then clears it.
     */
    private TableListEntry lastSelectedEntry;

    /**
     * Only stores its arguments; views are built and data loading starts on the first getView
     * call.
     */
    public PhraseBookChatView(Context context, HudRootView rootView, PhraseBookSource chatSession, IKeyboardHolder keyboardHolder, boolean initialLoad, boolean compactMode) {
        super(context, rootView, keyboardHolder);
        this.chatSession = chatSession;
        this.initialLoad = initialLoad;
        this.compactMode = compactMode;

    }

    @Override
    public View getView() {
        // contentView is assigned before initViews runs because initViews calls getView again to
        // find its children, and that nested call must return this view instead of inflating
        // another one. The panel starts hidden.
        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.control_chatinputphrasebook, null);
            contentView.setVisibility(View.GONE);

            initViews();
            loadData();
        }
        return contentView;
    }

    /**
     * Re-enables the avatar, which a failed phrase book list disables, rebuilds the adapter and
     * listeners, and requests the phrase book list. It runs at start, on a retry with tag 1 and
     * after a language change in the picker.
     */
    private void loadData() {
        phraseBookSelector.setAvatarEnabled(true);
        bindListeners();
        loadCategories();
    }

    private ProfileContext getProfile() {
        return chatSession.getProfile2();
    }

    private void initViews() {
        ImageView btnFlag = (ImageView) getView().findViewById(R.id.btnPhrasebookList);
        phraseBookSelector = new PhrasebookAvatarController(btnFlag, btnFlag, null);

        phraseBookPanels = new PhrasesPanelPresenter(
                context,
                getView().findViewById(R.id.pnlPhraseBooks),
                getView().findViewById(R.id.pnlPhraseDetails),
                rootView,
                getKeyboardHolder(),
                chatSession, this
        );

        // In compact mode the details panel hides its send-as-text option.
        phraseBookPanels.getDetailsController().setSendAsTextHidden(compactMode);

        categoriesList = (ControlTableList) getView().findViewById(R.id.listCategories);
        dataPanel = getView().findViewById(R.id.pnlData);
        catsActionPanel = getView().findViewById(R.id.pnlCatsAction);
        catsProgress = catsActionPanel.findViewById(R.id.progressCats);
        retryButton = catsActionPanel.findViewById(R.id.btnRetryLoadCats);
        categoriesCountText = (TextView) getView().findViewById(R.id.txtPhrasebookCategoriesCount);
        retryButton.setOnClickListener(this);
        // Tag 0 means no retry is pending, 1 means reload the phrase book list and 2 means reload
        // categories, as handled in onClick.
        retryButton.setTag(0);

        phraseBookPanels.getListController().resetList();

        // Hides the loading and retry panel until a load starts.
        setCatsState(false, false);

        progressMain = getView().findViewById(R.id.pnlProgressMain);
        progressMain.setBackgroundResource(com.zenvitor.android.common.R.drawable.skin_back_white_transparency);
        progressPanel = progressMain.findViewById(com.zenvitor.android.common.R.id.pnlProgress);
        progressAnimator = (ControlSpriteAnimator) progressMain.findViewById(R.id.progress);
        progressAnimator.setProgressStyle(LoadingStyle.createDefault());
        progressAnimator.startAnimation();
        // Hides the main progress overlay if the layout shows it, so the panel starts without the
        // overlay until a load asks for it.
        onLoadingChanged(false);

        // On the first load the phrase list stays hidden so only the categories show.
        if (initialLoad)
            phraseBookPanels.getListController().setViewVisible(false);
    }

    /**
     * Covers three states: loading shows the spinner, error shows the retry button and hides the
     * phrase list, and neither hides the whole action panel. Loading wins if both flags are true.
     */
    private void setCatsState(boolean isLoading, boolean hasErrors) {
        if (isLoading || hasErrors) {
            catsActionPanel.setVisibility(View.VISIBLE);
            if (isLoading) {
                catsProgress.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);
            } else {
                retryButton.setVisibility(View.VISIBLE);
                catsProgress.setVisibility(View.GONE);
                phraseBookPanels.getListController().setViewVisible(false);
            }
        } else {
            catsActionPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the phrase book picker only when the adapter holds at least one book, no picker is
     * open and an activity is current; otherwise it returns without doing anything.
     */
    private void showPicker() {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (phraseBookAdapter == null || phraseBookAdapter.getItemCount() <= 0 || dialogShowing || activity == null)
            return;
        getKeyboardHolder().hide();
        dialogShowing = true;

        PhrasebookListController ctrl = new PhrasebookListController(chatSession, activity, phraseBookAdapter);
        ctrl.setExistingKeys(chatSession.getTags());
        ctrl.setListener(new PhrasebookListController.PhrasebookListListener() {

            @Override
            public void onDownloadMore() {
                if (dialogContainer != null)
                    dialogContainer.dismiss();
                if (listener != null)
                    listener.onClose();
            }

            @Override
            public void onPhrasebookSelected(PhrasebookViewModel phraseBook) {
                if(dialogContainer != null)
                    dialogContainer.dismiss();
                phraseBookSelector.setPhrasebook(phraseBook);
                phraseBookAdapter.updateEntity(phraseBook);
            }

            @Override
            public void onLanguageChanged() {
                // Acts only while the dialog is open. It remembers the selected category so
                // showCategories can reselect it after the reload, and needsReload makes
                // onPhrasesLoaded open the picker again on the new list.
                if(dialogContainer != null) {
                    dialogContainer.dismiss();
                    needsReload = true;
                    lastSelectedEntry = categoriesList.getSelectedEntry();
                    loadData();
                }
            }
        });

        DialogView dialogView = new DialogView(getContext());
        dialogView.setContent(ctrl.getView());
        dialogView.addButton(1, getContext().getString(R.string.cancel), null);

        dialogContainer = Dialogs.show(activity, dialogView);
        // Clearing both fields on dismiss lets showPicker open again and makes the picker
        // callbacks skip dismissing a dialog that is already closed.
        dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
                dialogContainer = null;
            }
        });
    }

    /**
     * Takes the cached language entry for the profile's primary language locale. It falls back to
     * the "en" entry when the details, the primary language or its cached entry are missing, so a
     * primary locale with no cached entry yields the "en" entry.
     */
    private LanguageEntry getDictionary() {
        ProfileContext profile = getProfile();
        ProfileDetails details = profile.getDetails();
        LanguageEntry dict = null;
        if (details != null) {
            MomentFilter language = details.getPrimaryLanguage();
            if (language != null)
                dict = profile.getCacheHelper().getPrimaryItem(language.getLocale());
        }
        return (dict != null ? dict : profile.getCacheHelper().getPrimaryItem("en"));
    }

    /**
     * Empties the previous adapter and clears the avatar before replacing the adapter, so a reload
     * starts with no book selected. The avatar and category list listeners are set again on each
     * call.
     */
    private void bindListeners() {
        if (phraseBookAdapter != null) {
            phraseBookAdapter.setEntities(new ArrayList<PhrasebookViewModel>());
            phraseBookSelector.setPhrasebook((PhrasebookViewModel) null);
        }

        phraseBookAdapter = new ProfileListAdapter(context, getDictionary(), getProfile());
        phraseBookSelector.setListener(new PhrasebookAvatarController.PhrasebookAvatarListener() {
            @Override
            public void onAvatarClick() {
                showPicker();
            }

            @Override
            public void onPhrasebookChanged(PhrasebookViewModel phraseBook) {
                cachedCategories = null;
                onLoadingChanged(false);
                phraseBookPanels.getListController().setViewVisible(false);

                if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
                    // In developer mode the count label is shown blank until onLoaded fills it
                    // with the category count.
                    categoriesCountText.setText("");
                    categoriesCountText.setVisibility(View.VISIBLE);
                } else {
                    categoriesCountText.setVisibility(View.GONE);
                }

                categoriesList.setEntries(new ArrayList<TableListEntry>());
                phraseBookPanels.reset();

                if (phraseBook == null)
                    return;

                final PhraseBook phraseBookObj = phraseBook.getPhraseBook();
                // The list's own progress indicator is used only when the main overlay is not
                // already showing.
                if (progressMain.getVisibility() != View.VISIBLE)
                    phraseBookPanels.getListController().setProgressVisible(true);

                if (phraseBookObj != null) {
                    // The chosen book id is saved per chat tag, so onPhrasesLoaded can restore it
                    // on the next load.
                    AppConfig.instance.getUserSettings().setPhraseBookId(phraseBookObj.getId(), chatSession.getTag());
                    setCatsState(true, false);
                    // The whole book is loaded first. When that answer arrives, the shared
                    // onRemoved handling runs, and it does nothing here because cachedCategories
                    // was just set to null. Then the categories are requested, and their answer
                    // reaches onLoaded.
                    openPhraseBook(phraseBookObj, new PhraseBookCallback() {
                        @Override
                        public void onRemoved(PhraseBookResult result) {
                            super.onRemoved(result);
                            PhrasebookArgs args = new PhrasebookArgs(phraseBookObj.getId(), LanguageResolver.resolveLanguage(getProfile(), getDictionary().getShortName(), phraseBookObj));
                            getProfile().getWebServer().loadCategories(args, callback);
                        }
                    });
                }
            }
        });

        categoriesList.setListener(new ControlTableList.IControlTableListListener() {
            @Override
            public void onTextEntrySelected(TableListEntry entry) {
                onLoadingChanged(false);
                phraseBookPanels.handleAction(0, entry);

                if (entry != null) {
                    // The analytics event is sent only the first time a category is picked,
                    // tracked by a user setting.
                    if(!AppConfig.instance.getUserSettings().isPBCategoryOnce()) {
                        AppConfig.instance.getUserSettings().setPBCategoryOnce(true);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Action", "PB Category once");
                        AnalyticsTracker.logEventWithParams("Action Chat", params);
                    }

                    PhraseCategory category = (PhraseCategory) entry.getData();
                    PhraseBook phraseBook = phraseBookSelector.getPhrasebook().getPhraseBook();
                    if (progressMain.getVisibility() != View.VISIBLE)
                        phraseBookPanels.getListController().setProgressVisible(true);

                    // Languages requested are the chat tags plus, for a pinned chat, "en" and all
                    // of the book's languages, and otherwise the book's main locale and the
                    // resolved language. The set drops duplicates, so tags ["de"] with main locale
                    // "de" and resolved "en" give {"de", "en"}.
                    HashSet<String> languages = new HashSet<String>(chatSession.getTags());
                    if (phraseBook != null && category != null) {
                        if(chatSession.getFlags().isPinned()) {
                            languages.add("en");
                            languages.addAll(phraseBook.getLanguages());
                        }else{
                            languages.add(phraseBook.getMainLocale());
                            languages.add(LanguageResolver.resolveLanguage(getProfile(), getDictionary().getShortName(), phraseBook));
                        }
                        PhrasebookArgs args = new PhrasebookArgs(phraseBook.getId(), category.getId(),
                                LanguageResolver.resolveLanguage(getProfile(), getDictionary().getShortName(), phraseBook),
                                languages.toArray(new String[languages.size()])
                        );
                        // The answer reaches onAdded, which shows it only if the same category is
                        // still selected.
                        getProfile().getWebServer().loadPhrases(args, callback);
                    }
                }
            }

            @Override
            public void onImageEntrySelected(TableListEntry entry) {
                // Image entries carry the negative codes set by addSpecialEntries: -1 opens
                // favorites with action 2, -2 opens search with action 1, and any other code is
                // ignored.
                switch (entry.getCode()) {
                    case -1:  //favorites
                        phraseBookPanels.handleAction(2, null);
                        showFavorites();
                        break;
                    case -2:  //search
                        phraseBookPanels.handleAction(1, null);
                        break;
                }
            }
        });
    }

    /**
     * Shows an info message when no book or no PhraseBook object is selected; otherwise it loads
     * the whole book so onRemoved can fill the favorites list.
     */
    private void showFavorites() {
        PhrasebookViewModel phrasebook = phraseBookSelector.getPhrasebook();
        if(phrasebook == null){
            phraseBookPanels.getListController().showInfo(ProgramHelper.getString(R.string.no_favorite_items));
        }else{
            PhraseBook phraseBook = phrasebook.getPhraseBook();
            if(phraseBook == null){
                phraseBookPanels.getListController().showInfo(ProgramHelper.getString(R.string.no_favorite_items));
            }else{
                phraseBookPanels.getListController().setProgressVisible(true);
                openPhraseBook(phraseBook, callback);
            }
        }
    }

    /**
     * Requests the whole book through the chat's phrases module, asking for the chat tags plus the
     * book's main locale and the resolved language. The main locale is appended to the list
     * returned by getTags before the list is passed on.
     */
    private void openPhraseBook(PhraseBook phraseBook, PhraseBookCallback loadCallback) {
        final List<String> languages = chatSession.getTags();
        languages.add(phraseBook.getMainLocale());
        final PhrasebookArgs args = new PhrasebookArgs(phraseBook.getId(), LanguageResolver.resolveLanguage(getProfile(), getDictionary().getShortName(), phraseBook)).setLanguages(languages);
        ((PhrasebookModule)chatSession.getPhrasesModule()).loadPhrases(args, loadCallback);
    }

    @Override
    public void onTextSelected(String text) {
        if (!AppConfig.instance.getUserSettings().isPBSearchOnce()) {
            AppConfig.instance.getUserSettings().setPBSearchOnce(true);
            Map<String, String> params = new HashMap<String, String>();
            params.put("Action", "PB Search once");
            AnalyticsTracker.logEventWithParams("Action Chat", params);
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "PB Search");
        AnalyticsTracker.logEventWithParams("Action Chat", params);

        lastSearchText = text;
        PhraseBook phraseBook = phraseBookSelector.getPhrasebook().getPhraseBook();
        // The answer reaches onUpdated, which compares its query with lastSearchText.
        if (phraseBook != null) {
            List<String> languages = chatSession.getTags();
            languages.add(phraseBook.getMainLocale());
            PhrasebookArgs args = new PhrasebookArgs(phraseBook.getId(), text, LanguageResolver.resolveLanguage(getProfile(), getDictionary().getShortName(), phraseBook),
                    languages.toArray(new String[languages.size()]));
            getProfile().getWebServer().search(args, callback);
        }
    }

    public void setListener(PhraseBookListener listener) {
        this.listener = listener;
    }

    @Override
    public InputMode getType() {
        return InputMode.PHRASE_BOOK;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == retryButton.getId()) {
            if ((int) retryButton.getTag() == 1) {
                retryButton.setTag(0);
                setCatsState(true, false);
                loadData();
            } else if ((int) retryButton.getTag() == 2) {
                retryButton.setTag(0);
                setCatsState(true, false);
                retryCount = 0;
                retrySearch();
            }
        }
    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onLeave() {
        // Marks the panel hidden, so later category answers are cached instead of shown, and
        // cancels a pending picker reopen.
        isShown = false;
        needsReload = false;
        progressAnimator.stopAnimation();
        getKeyboardHolder().hide();
        phraseBookPanels.getListController().refreshAdapter();

        MediaSourceServer mediaSource = (MediaSourceServer) chatSession.getMediaServer();
        // A media source in the phrase, phrase diction or vocab state is reset and its type
        // cleared; other types are left alone.
        if (mediaSource.type == MediaSourceServer.MediaSource.PHRASE_DICTION
                || mediaSource.type == MediaSourceServer.MediaSource.PHRASE
                || mediaSource.type == MediaSourceServer.MediaSource.VOCAB) {
            mediaSource.type = null;
            mediaSource.reset();
        }
    }

    @Override
    public void onRefresh(boolean firstTime, Object options) {
        // Shows categories that onLoaded cached while the panel was hidden. pendingRefresh is
        // cleared first so they are shown at most once.
        isShown = true;
        phraseBookPanels.getListController().refreshFocus();
        if (pendingRefresh) {
            pendingRefresh = false;
            if (cachedCategories != null) {
                showCategories(cachedCategories);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        phraseBookPanels.getListController().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        phraseBookPanels.getListController().onPause();
    }

    @Override
    public void onPhraseSend(TextMessage msg) {
        // Labels the message with the selected book's name, code and main locale before handing it
        // to the owner; nothing is sent when no listener is set.
        if (listener != null) {
            PhraseBook phraseBook = phraseBookSelector.getPhrasebook().getPhraseBook();
            msg.displayTitle = phraseBook.getName();
            msg.subtitle = phraseBook.getCode();
            msg.caption = phraseBook.getMainLocale();
            listener.onResult(msg);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back goes first to the panels, and if they don't use it, it clears the category
        // selection. The return value tells the caller whether back was consumed.
        super.onBackPressed();

        boolean handled = phraseBookPanels.handleBack();

        if (!handled)
            handled = categoriesList.clearSelection();

        return handled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        categoriesList.clearSelection();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading)
            showProgress();
        else
            hideProgress();
    }

    @Override
    public void onIndexChanged(int index) {
        if (listener != null) {
            listener.onProgress(index);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (listener != null) {
            listener.onLoading(isVisible);
        }
    }

    /**
     * Only marks the adapter cache as stale; it does not request the list again.
     */
    public void refreshPhraseBooks() {
        if (phraseBookAdapter != null) {
            phraseBookAdapter.invalidateCache();
        }
    }

    /**
     * Implemented by the owner of this panel. If onPanelsReady returns true, showCategories hides
     * the phrase list and selects no category.
     */
    public interface PhraseBookListener {
        boolean onPanelsReady(View dataPanel, View avatarSelector, View categoriesList);

        void onLoading(boolean finished);

        void onResult(TextMessage msg);

        void onProgress(int index);

        void onClose();
    }

    /**
     * Both progress methods check the overlay's visibility first, so repeated calls neither
     * restart nor stop the animation twice.
     */
    private void hideProgress(){
        if(progressMain.getVisibility() == View.VISIBLE) {
            progressMain.setVisibility(View.GONE);
            progressPanel.setVisibility(View.GONE);
            progressAnimator.setVisibility(View.GONE);
            progressAnimator.stopAnimation();
        }
    }

    private void showProgress(){
        if(progressMain.getVisibility() == View.GONE) {
            progressMain.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.VISIBLE);
            progressAnimator.setVisibility(View.VISIBLE);
            progressAnimator.startAnimation();
        }
    }

    /**
     * Requests the list of phrase books for the account language, and the answer reaches
     * onPhrasesLoaded, which picks a book. The full overlay is shown only in full-screen chats.
     */
    private void loadCategories() {
        if(chatSession.getFlags().isFullScreen())
            onLoadingChanged(true);
        setCatsState(true, false);
        phraseBookPanels.reset();
        getProfile().getWebServer().loadPhraseBooks(chatSession.getProfile2().getAccount().getLanguage(), callback);
    }

    /**
     * Categories are requested again for the selected phrase book, and retryCount is counted by
     * onLoaded. Any exception is logged and the retry button is shown.
     */
    private void retrySearch() {
        try {
            // A null selected book, or a null PhraseBook inside it, throws here, and the catch
            // turns that into the retry button with tag 2.
            PhraseBook phraseBook = phraseBookSelector.getPhrasebook().getPhraseBook();
            AppConfig.instance.getUserSettings().setPhraseBookId(phraseBook.getId(), chatSession.getTag());
            PhrasebookArgs args = new PhrasebookArgs(phraseBook.getId(), LanguageResolver.resolveLanguage(getProfile(), getDictionary().getShortName(), phraseBook));
            setCatsState(true, false);
            retryCount++;
            getProfile().getWebServer().loadCategories(args, callback);
        } catch (Exception ex) {
            AppLogger.logUntaggedError(ex);
            retryButton.setTag(2);
            setCatsState(false, true);
        }
    }

    /**
     * Inserts at position 0, favorites first and then search, so [A, B] with both flags set
     * becomes [search, favorites, A, B].
     */
    private void addSpecialEntries(List<TableListEntry> list, boolean allowSearch, boolean allowFavorites) {
        if (allowFavorites) {
            list.add(0, new TableListEntry(null, null).setType(TableListEntry.ETableListEntry.IMG).setCode(-1)
                    .setImage(com.zenvitor.android.common.R.drawable.ic_chat_favorite_white));
        }
        if (allowSearch) {
            list.add(0, new TableListEntry(null, null).setType(TableListEntry.ETableListEntry.IMG).setCode(-2)
                    .setImage(com.zenvitor.android.common.R.drawable.ic_search_white));
        }
    }

    /**
     * Builds one entry per category, adds the search and favorites entries in front when there is
     * at least one category, and then decides what to select. With unique category ids, index ends
     * at the position of the category whose id matches lastSelectedEntry, or at 0 if none matches.
     */
    private void showCategories(List<PhraseCategory> categories) {
        onLoadingChanged(false);

        List<TableListEntry> categoryEntries = new ArrayList<TableListEntry>();
        boolean selected = false;
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            PhraseCategory category = categories.get(i);
            categoryEntries.add(new TableListEntry(category.getText(), category));

            // The DEFAULT type check keeps image entries, whose data is null, away from the cast
            // and getId call.
            if(lastSelectedEntry != null && lastSelectedEntry.getType() == TableListEntry.ETableListEntry.DEFAULT
                    && index == 0 && ((PhraseCategory) lastSelectedEntry.getData()).getId() == category.getId()){
                index = i;
            }
        }

        // An empty category list gets no special entries, so the list stays empty.
        addSpecialEntries(categoryEntries, categoryEntries.size() > 0, categoryEntries.size() > 0);

        boolean handled = false;
        if (listener != null) {
            // Entries are set before the owner is asked, so the list it receives is already
            // filled.
            categoriesList.setEntries(categoryEntries);
            handled = listener.onPanelsReady(dataPanel, phraseBookSelector.getAvatarView(), categoriesList);
        }
        // There are three outcomes: the owner took the panels, so the phrases stay hidden; on the
        // first load the entries are shown without a selection; otherwise the remembered category
        // is reselected, or the first DEFAULT entry. For example, a match at category position 3
        // calls selectEntry(DEFAULT, 3), and if that fails it calls selectEntry(DEFAULT, 0).
        if (handled) {
            initialLoad = false;
            phraseBookPanels.getListController().setViewVisible(false);
        } else if (initialLoad) {
            initialLoad = false;
            categoriesList.setEntries(categoryEntries);
        } else {
            categoriesList.setEntries(categoryEntries);
            if (categories.size() > 0 && lastSelectedEntry != null) {
                selected = categoriesList.selectEntry(new Pair<TableListEntry.ETableListEntry, Integer>(lastSelectedEntry.getType(), index));
                lastSelectedEntry = null;
            }

            if (!selected) {
                categoriesList.selectEntry(new Pair<TableListEntry.ETableListEntry, Integer>(TableListEntry.ETableListEntry.DEFAULT, 0));
            }
        }
    }

    /**
     * Handles the answers to requests sent with the shared callback field. onPhrasesLoaded,
     * onLoaded and onAdded hide the overlay first; onRemoved and onUpdated leave it alone.
     */
    private class PhraseBookCallback extends com.zenvitor.android.servers.mode.PhraseBookListener {

        @Override
        public void onPhrasesLoaded(String locale, Collection<PhraseBook> items) {
            onLoadingChanged(false);
            if (items != null) {
                setCatsState(false, false);

                boolean admin = getProfile().isVerified();
                List<PhraseBook> list = new ArrayList<PhraseBook>();
                // A book passes when bit 4 of its placement value is set and it is ON, or
                // ADMIN_ONLY for a verified profile. Placement 6 passes the bit test, while
                // placement 3 fails it.
                for (PhraseBook pb : items) {
                    // only phrase books flagged for chat input
                    if((pb.getPlacement().getValue() & 4) == 4 && (
                            pb.getState() == EPhraseBookState.ON ||
                                    (pb.getState() == EPhraseBookState.ADMIN_ONLY && admin))){
                        list.add(pb);
                    }
                }

                List<PhrasebookViewModel> entities = buildItems(list);
                phraseBookAdapter.setEntities(entities);
                if (entities.size() > 0) {
                    boolean found = false;
                    // The id saved for this chat tag is restored if that book is still in the
                    // list. -1 means none was saved, and an empty list stores -1.
                    int id = AppConfig.instance.getUserSettings().getPhraseBookId(chatSession.getTag());
                    if (id != -1) {
                        for (int i = 0; i < entities.size(); i++) {
                            PhrasebookViewModel kvp = entities.get(i);
                            if (kvp.getPhraseBook().getId() == id) {
                                phraseBookSelector.setPhrasebook(kvp);
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found)
                        phraseBookSelector.setPhrasebook(pickDefaultBook(entities));
                } else {
                    AppConfig.instance.getUserSettings().setPhraseBookId(-1, chatSession.getTag());
                }
                // Set by the picker's language change, so the picker reopens on the freshly loaded
                // list.
                if(needsReload) {
                    needsReload = false;
                    showPicker();
                }
            } else {
                phraseBookSelector.setAvatarEnabled(false);
                retryButton.setTag(1);
                setCatsState(false, true);
            }
        }

        /**
         * Expects a non-empty list. Books are keyed by main locale, with the first book for a
         * locale winning. The choice goes from the preferred language, to each profile language in
         * order, to "zh-CN" when the account language equals the Chinese language or "en"
         * otherwise, and finally to the first book. Without profile details only the last step
         * applies. The chosen id is saved for the chat tag.
         */
        private PhrasebookViewModel pickDefaultBook(List<PhrasebookViewModel> phraseBooks) {
            PhrasebookViewModel entity = null;
            ProfileDetails details = getProfile().getDetails();
            if (details != null) {
                Map<String, PhrasebookViewModel> tmp = new HashMap<String, PhrasebookViewModel>();
                for (PhrasebookViewModel p : phraseBooks) {
                    if(!tmp.containsKey(p.getPhraseBook().getMainLocale()))
                        tmp.put(p.getPhraseBook().getMainLocale(), p);
                }

                MomentFilter language = ProfileHelper.getPreferredLanguage(details);
                if (language != null) {
                    entity = tmp.get(language.getLocale());
                }
                if(entity == null){
                    for(MomentFilter s : details.getLanguages()){
                        entity = tmp.get(s.getLocale());
                        if(entity != null)
                            break;
                    }
                }
                if (entity == null) {
                    if (chatSession.getProfile2().getAccount().getLanguage().compareTo(AppLanguageHelper.getChineseLanguage()) == 0)
                        entity = tmp.get("zh-CN");
                    else
                        entity = tmp.get("en");
                }
            }

            if (entity == null)
                entity = phraseBooks.get(0);
            AppConfig.instance.getUserSettings().setPhraseBookId(entity.getPhraseBook().getId(), chatSession.getTag());
            return entity;
        }

        /**
         * Wraps each book in a view model bound to the chat's profile, keeping the order of the
         * input list.
         */
        private List<PhrasebookViewModel> buildItems(List<PhraseBook> list) {
            PhrasebookViewModel vo;
            List<PhrasebookViewModel> dicts = new ArrayList<PhrasebookViewModel>();
            for (PhraseBook pb : list) {
                vo = new PhrasebookViewModel(chatSession.getProfile2(), pb);
                dicts.add(vo);
            }
            return dicts;
        }

        @Override
        public void onLoaded(PhraseBookResult result) {
            onLoadingChanged(false);
            if (result == null || !result.hasUsers()) {
                if (retryCount < 2) {
                    setCatsState(true, false);
                    retrySearch();
                } else {
                    retryButton.setTag(2);
                    setCatsState(false, true);
                }
            } else {
                setCatsState(false, false);
                pendingRefresh = false;
                PhrasebookViewModel selectedBook = phraseBookSelector.getPhrasebook();
                PhraseBook phraseBook = selectedBook != null ? selectedBook.getPhraseBook() : null;
                if (phraseBook != null && phraseBook.getId() == result.status) {
                    cachedCategories = new ArrayList<PhraseCategory>(result.users);
                    if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
                        categoriesCountText.setText(String.format(Locale.ENGLISH, "[%d]", cachedCategories.size()));
                        categoriesCountText.setVisibility(View.VISIBLE);
                    } else {
                        categoriesCountText.setVisibility(View.GONE);
                    }

                    // Categories are shown only while the panel is visible; otherwise onRefresh
                    // shows them later.
                    if (isShown)
                        showCategories(cachedCategories);
                    else
                        pendingRefresh = true;
                }
            }
        }

        @Override
        public void onAdded(PhraseBookResult result) {
            onLoadingChanged(false);
            if (result != null && result.hasCategories()) {
                PhraseBook phraseBook = phraseBookSelector.getPhrasebook().getPhraseBook();
                if (phraseBook != null && phraseBook.getId() == result.status) {
                    TableListEntry entry = categoriesList.getSelectedEntry();
                    if (entry != null && entry.getData() instanceof PhraseCategory
                            && ((PhraseCategory) entry.getData()).getId() == result.count) {
                        phraseBookPanels.getListController().showCategory(result, phraseBook);
                    }
                }
            }
        }

        @Override
        public void onRemoved(PhraseBookResult result) {
            super.onRemoved(result);
            if (cachedCategories != null) {
                if (result != null && result.hasCategories()) {
                    TableListEntry entry = categoriesList.getSelectedEntry();
                    if (entry != null && entry.getData() == null && entry.getCode() == -1) {
                        //favorites
                        PhraseBook phraseBook = phraseBookSelector.getPhrasebook().getPhraseBook();
                        if (phraseBook != null && phraseBook.getId() == result.status) {
                            phraseBookPanels.getListController().showFavorites(result, phraseBook, cachedCategories);
                        }
                    }
                }
            }
        }

        @Override
        public void onUpdated(PhraseBookResult result) {
            if (result != null && result.hasCategories()) {
                PhraseBook phraseBook = phraseBookSelector.getPhrasebook().getPhraseBook();
                if (phraseBook != null && phraseBook.getId() == result.status) {
                    TableListEntry entry = categoriesList.getSelectedEntry();
                    if (entry != null && entry.getData() == null && entry.getCode() == -2 && !StringHelper.isEmpty((CharSequence) lastSearchText)
                            && result.query.compareTo(lastSearchText) == 0) {
                        lastSearchText = "";
                        phraseBookPanels.getListController().showSearchResults(result, phraseBook);
                    }
                }
            }
        }
    }
}
