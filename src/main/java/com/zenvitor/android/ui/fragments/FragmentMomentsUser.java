/*
 * Shows one user's moments as a paged card list with pull-to-refresh and a lazily inflated
 * progress overlay, and wires card actions to profile loading, translation, deletion and
 * reporting. A load starts in onLoading or on scroll, goes through loadPage to the feed's
 * loadUserMoments, and comes back through pageCallback to showMoments, which puts the page into
 * the adapter in place of a progress placeholder. The loading, refreshing and hasMore flags and
 * loadMoreItem are the shared state that each load path checks and updates. dialogContainer and
 * menuDialog each hold at most one open dialog and are cleared by their dismiss callbacks.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.PrototypeAdapter;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.models.AdvancedModelInfo;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.MomentCardController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.entities.profile.ProfileFactory;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.DividerItemDecoration;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.MomentsLikesModel;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.messages.TextBuilder;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.servers.translate.LanguageResolver;
import com.zenvitor.android.servers.translate.TranslationDispatcher;
import com.zenvitor.android.servers.translate.TranslatorSettings;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.ui.activities.ActivityMomentsUser;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs userId, and profile when another user's moments are shown, to be set before its view is
 * created, which newInstance does. The host activity must be ActivityMomentsUser because
 * onViewCreated casts to it.
 */
public class FragmentMomentsUser extends FragmentProfileRemote implements View.OnClickListener {

    /**
     * Static, so it is shared by all instances. The next onResume that is not mid-load consumes it
     * by resetting it and reloading the list.
     */
    public static boolean refreshOnResume = false;
    private String userId;
    private ProfileView profile;
    private HudRootView hudRoot;

    private ViewStub progressStub;
    private View progressView;
    private ControlSpriteAnimator progressAnimator;
    private BottomSheetMenuDialog menuDialog;
    private DialogContainer dialogContainer;

    private View btnBack;
    private FloatingActionButton btnCreateMoment;
    private RecyclerView momentsList;
    private SwipeRefreshLayout swipeRefresh;
    private PrototypeAdapter adapter;
    private LocalPhrasesModule momentsController;
    /**
     * Copied from the last pageCallback; the scroll listener asks for another page only while it
     * is true.
     */
    private boolean hasMore = false;

    /**
     * True from the moment a page is requested until showMoments runs. Every path that starts a
     * load checks it first, so this fragment has at most one request in flight.
     */
    private boolean loading = false;
    /**
     * True when the current load came from pull-to-refresh. The old list stays visible and is
     * cleared only when the new page arrives.
     */
    private boolean refreshing = false;
    /**
     * Set in onViewCreated so the first onResume after the view is (re)created does a full load.
     */
    private boolean isFirstResume = false;

    private ModelCopy progressModel;
    private MomentsLikesModel momentsModel;
    private AdvancedModelInfo infoModel;
    /**
     * The progress placeholder whose slot the next page fills, or null when no load is pending.
     */
    private ModelCopy loadMoreItem;

    private TranslationDispatcher translationLoader;

    private MomentsUserListener listener;

    /**
     * Added to the feed in onResume and removed in onPause, so its callbacks only arrive while the
     * fragment is resumed.
     */
    private BusyTracker.Listener visibilityListener = new BusyTracker.Listener() {
        @Override
        public void onStart() {
            LinearLayoutManager layout = (LinearLayoutManager) momentsList.getLayoutManager();
            // Both positions are -1 (RecyclerView.NO_POSITION) when nothing is laid out, hence the
            // check below.
            int firstVisible = layout.findFirstVisibleItemPosition();
            int lastVisible = layout.findLastVisibleItemPosition();
            if (firstVisible >= 0 && lastVisible >= 0) {
                List<IModelPrototype> models = adapter.getModels();
                // The size bound stops the loop at the end of the adapter's model list even if the
                // layout reports a later position.
                for(int i = firstVisible; i <= lastVisible && i < models.size(); i++) {
                    IModelPrototype model = models.get(i);
                    // Type 1 is the type the moment card model was registered with in setupViews,
                    // so only moment cards are refreshed.
                    if (model.getType() == 1)
                        ((MomentsLikesModel)model).notifyUpdated();
                }
            }
        }

        @Override
        public void onEnd() {
            // Shows the follow-limit dialog only when none is held in dialogContainer, so dialogs
            // don't stack; the dismiss listener frees the slot.
            FragmentActivity activity = getActivity();
            if(activity != null && dialogContainer == null) {
                dialogContainer = ActivityNavigationMoments.MomentsDialogs.followLimitDialog(activity);
                dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogContainer = null;
                    }
                });
            }
        }
    };

    /**
     * Builder-style setter used only by newInstance; the value lives in a field, not in fragment
     * arguments.
     */
    private FragmentMomentsUser setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    private FragmentMomentsUser openProfile(ProfileView profile) {
        this.profile = profile;
        return this;
    }

    /**
     * Creates the TranslationDispatcher on first use and reuses it afterward. For each translated
     * source it gives the settings a status listener holding the translation, or the
     * no-translation message when the translation is null or empty.
     */
    private TranslationDispatcher initFacebook() {
        if (translationLoader == null)
            translationLoader = new TranslationDispatcher(getProfile()){
                @Override
                public void onSourceTranslated(TranslatorSettings settings, String keySource, String source, String translation) {
                    super.onSourceTranslated(settings, keySource, source, translation);
                    if (!TextUtils.isEmpty(translation))
                        settings.setStatusListener(new TextBuilder(source).setPrefix(translation));
                    else
                        settings.setStatusListener(new TextBuilder("").setPrefix(ProgramHelper.getString(R.string.msg_no_translation)));
                }
            };
        return translationLoader;
    }

    @Override
    protected String getScreenTag() {
        return "FMU";
    }

    //это запись нашего профиля?
    private boolean isCurrentUser() {
        // userId must be non-null here, since equals is called on it.
        return userId.equals(getProfileId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_momentsuser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast fails under any other host activity; both listener and momentsController come
        // from that activity.
        ActivityMomentsUser activity = (ActivityMomentsUser) getActivity();
        listener = activity.getMomentsListener();
        momentsController = activity.getPollHelper();

        // setUserId and openProfile only set fields, which are lost when the fragment is
        // recreated; onSaveInstanceState writes them under these same keys.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("UserId"))
                userId = savedInstanceState.getString("UserId");
            if (savedInstanceState.containsKey("Profile"))
                profile = ProfileFactory.parseProfile(savedInstanceState.getString("Profile"));
        }
        isFirstResume = true;
        bindViews(view);
        setupViews(view);
    }

    protected void bindViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        momentsList = (RecyclerView) view.findViewById(R.id.list);
        progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
        hudRoot = (HudRootView) view.findViewById(R.id.pnlHudRoot);
        btnBack = view.findViewById(R.id.btnBack);
        btnCreateMoment = (FloatingActionButton) view.findViewById(R.id.btnCreateMoment);
    }

    protected void setupViews(View view) {
        ((TextView)view.findViewById(R.id.txtHeader)).setText(ProgramHelper.getString(R.string.moments));
        final Context context = view.getContext();
        swipeRefresh.setColorSchemeResources(R.color.sp_primary);
        // Pull-to-refresh starts a load only when none is running. Otherwise it turns the spinner
        // off at once, so it never spins without a request behind it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading()) {
                    swipeRefresh.setRefreshing(true);
                    onLoading(true);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        adapter = new PrototypeAdapter(context);
        // Each model is registered with a type: 0 for progress, 1 for moment cards, 2 for info
        // text. Later code tells list entries apart by these values, and list items are built from
        // these instances through copy, withMoment and createInfo.
        adapter.registerController(progressModel = new ModelCopy(0), new ProgressController(context, R.layout.layout_transparency_progress));
        adapter.registerController(momentsModel = new MomentsLikesModel(context, momentsController, 1), new MomentCardController(context, getProfile(), momentsController, itemActions, hudRoot).setExpanded(true).setClickable(true));
        adapter.registerController(infoModel = new AdvancedModelInfo(2), new InfoListController(context));

        momentsList.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration decoration = new DividerItemDecoration(context, 1);
        decoration.setDivider(ContextHelper.getDrawableCompat(com.zenvitor.android.common.R.drawable.divider_10dp));
        momentsList.addItemDecoration(decoration);
        momentsList.setAdapter(adapter);
        momentsList.addOnScrollListener(paginationScroll);

        btnBack.setOnClickListener(this);
        // Only the owner of the moments gets the create button.
        if (isCurrentUser()) {
            btnCreateMoment.setOnClickListener(this);
            btnCreateMoment.setVisibility(View.VISIBLE);
        }
        else
            btnCreateMoment.setVisibility(View.GONE);
    }

    /**
     * Runs when a page arrives. It changes the list only while a load is marked as running, and it
     * clears the loading flag at the end in every case.
     */
    private void showMoments(List<Moment> moments) {
        if (isLoading()) {
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);
            // A refresh left the old list in place, and it is cleared here so the new page
            // replaces it. After clearing, the item count is 0, so isItemLoadMore below is false
            // and the page is appended.
            if (refreshing) {
                refreshing =false;
                adapter.clearModels();
            }
            // True when the placeholder's index is still inside the list, so its slot can be
            // filled in place.
            boolean isItemLoadMore = loadMoreItem != null && loadMoreItem.getIndex() < adapter.getItemCount();
            // An empty page shows the empty-state text only when no moment card (type 1) is left.
            // Otherwise it just removes the placeholder.
            if (moments == null || moments.isEmpty()) {
                boolean isEmptyList = true;
                for (IModelPrototype prototype : adapter.getModels()) {
                    if (prototype.getType() == 1) {
                        isEmptyList = false;
                        break;
                    }
                }
                if (isEmptyList) {
                    String text;
                    if (isCurrentUser())
                        text = ProgramHelper.getString(R.string.no_moments_for_now_please_press_plus);
                    else
                        text = String.format(ProgramHelper.getString(R.string.user_didnt_post_moments), profile.getDisplayName());
                    if (isItemLoadMore)
                        adapter.setModel(loadMoreItem.getIndex(), infoModel.createInfo(text));
                    else
                        adapter.addModel(infoModel.createInfo(text));
                }
                else if (isItemLoadMore)
                    adapter.removeModel(loadMoreItem.getIndex());
            } else {
                // Each moment becomes a card model through momentsModel.withMoment. The batch
                // takes the placeholder's slot when that slot is still in the list, and is
                // appended otherwise.
                List<IModelPrototype> list = new ArrayList<>(moments.size());
                for (Moment moment : moments)
                    list.add(momentsModel.withMoment(moment));

                if (isItemLoadMore)
                    adapter.replaceModels(loadMoreItem.getIndex(), list);
                else
                    adapter.addModels(list);
            }
            // Cleared so the next load does not use a placeholder that has already been replaced
            // or removed.
            loadMoreItem = null;
        }
        setLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeListener in onPause.
        getProfile().getMomentsModule().getFeed().addListener(visibilityListener);
        if (!isLoading()) {
            // Reloads on the first resume after the view is created, or when refreshOnResume was
            // set. Other resumes only rebind the existing items so the cards redraw.
            if (isFirstResume || refreshOnResume) {
                refreshOnResume = false;
                onLoading(false);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        isFirstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        getProfile().getMomentsModule().getFeed().removeListener(visibilityListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // profile is saved as its toString form and read back in onViewCreated through
        // ProfileFactory.parseProfile.
        outState.putString("UserId", userId);
        if (profile != null)
            outState.putString("Profile", profile.toString());
    }

    /**
     * A non-refresh load replaces the whole list with one progress placeholder and keeps it as
     * loadMoreItem. A refresh keeps the current list until showMoments clears it. Both then ask
     * for 10 moments with an empty page token, unlike the scroll path, which passes the last post
     * id.
     */
    private void onLoading(boolean refreshing) {
        if (!isLoading()) {
            this.refreshing = refreshing;
            setLoading(true);
            if (!this.refreshing) {
                List<IModelPrototype> listModels = new ArrayList<>();
                listModels.add(loadMoreItem = progressModel.copy());
                adapter.clearModels();
                adapter.addModels(listModels);
            }
            loadPage(10, "");
        }
    }

    private boolean isLoading() {
        return loading;
    }

    /**
     * During a placeholder load the swipe gesture is disabled. During a refresh it stays enabled
     * so the running spinner keeps showing. Finishing any load enables it again.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            if (!refreshing)
                swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setEnabled(true);
        }
    }

    /**
     * The result comes back through pageCallback, which stores hasMore and hands the page to
     * showMoments.
     */
    private void loadPage(int pagesize, String pageToken) {
        setLoading(true);
        getProfile().getMomentsModule().getFeed().loadUserMoments(userId, pagesize, pageToken, pageCallback);
    }

    private MomentLoadListener<Moment> pageCallback = new MomentLoadListener<Moment>() {
        @Override
        public void onPageLoaded(List<Moment> moments, boolean hasMore) {
            FragmentMomentsUser.this.hasMore = hasMore;
            showMoments(moments);
        }
    };

    private ScrollDirectionListener paginationScroll = new ScrollDirectionListener() {
        @Override
        protected void onScrollChanged(RecyclerView view, int deltaX, int deltaY) {
            // Starts the next page only when scrolling down, with no load running, more pages
            // available and deltaY at least the item count minus one. It appends a placeholder,
            // whose slot showMoments later fills, and uses the post id of the last moment card as
            // the page token.
            if (!isScrollingUp() && !isLoading() && hasMore && deltaY >= view.getLayoutManager().getItemCount() - 1 && hasMore) {
                setLoading(true);
                adapter.addModel(loadMoreItem = progressModel.copy());
                loadPage(10, getLastMomentId());
            }
        }
    };

    /**
     * The only place userId and profile are set on a new instance; after recreation they come from
     * the saved state.
     */
    public static FragmentMomentsUser newInstance(String userId, ProfileView profile) {
        return new FragmentMomentsUser().setUserId(userId).openProfile(profile);
    }

    @Override
    protected void onBeforeLoad() {
        // A ViewStub can be inflated only once, so the inflated view and its animator are kept and
        // reused on later loads.
        if (progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator)progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(LoadingStyle.createDefault());
        }
        progressView.setVisibility(View.VISIBLE);
        progressAnimator.startAnimation();
    }

    @Override
    protected void onAfterLoad() {
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The buttons are told apart by view id. Both actions go to the host listener and are
        // dropped when none is set.
        if (v.getId() == btnBack.getId()) {
            if (listener != null)
                listener.onBackClicked();
        } else if (v.getId() == btnCreateMoment.getId()) {
            if (listener != null)
                listener.onCreateClicked(btnCreateMoment);
        }
    }

    private MomentCardController.MomentCardListener itemActions = new MomentCardController.MomentCardListener() {

        @Override
        public void onLinkClick(String urlOrTag) {
            // The link text or tag is passed to loadUserProfile unchanged.
            loadUserProfile(urlOrTag);
        }

        @Override
        public void onAvatarClick(MomentsLikesModel item) {
            // A deleted author gets a short toast instead of a profile load; otherwise the profile
            // is loaded by the card's secondary name.
            if (item.isDeleted())
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            else
                loadUserProfile(item.getSecondaryName());
        }

        @Override
        public void onCardClick(MomentsLikesModel item) {
            if (listener != null)
                listener.onItemAction(item);
        }

        @Override
        public void onTranslateClick(TranslatorSettings settings) {
            // The settings get a flagged TextBuilder holding the language key before the request,
            // and the dispatcher replaces it when the result arrives. The key is mapped to its
            // short name through the profile's language store and stays as it is when no entry
            // matches.
            String langKey = LanguageResolver.getProfileLanguage(getProfile());
            settings.setStatusListener(new TextBuilder(langKey).setFlag(true));
            LanguageEntry languageEntry = getProfile().getLanguageStore().getPrimaryItem(langKey);
            String lang = languageEntry != null ? languageEntry.getShortName() : langKey;
            initFacebook().translateSource(settings, "", lang);
        }

        @Override
        public void onContextMenuClick(final MomentsLikesModel model) {
            // Opens at most one menu at a time: menuDialog is cleared when the menu is dismissed
            // or when show throws. Item 0 (delete) is added when isMine is true and item 1
            // (report) when isNotMine is true.
            Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null && menuDialog == null) {
                menuDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
                    @Override
                    public void onItemSelected(int id) {
                        if(id == 0) {
                            // The confirmation opens only when checkAccess(true) returns false and
                            // no other dialog is held in dialogContainer.
                            if (!ProgramHelper.getProgramController().checkAccess(true)) {
                                Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
                                if (activity != null && dialogContainer == null) {
                                    dialogContainer = Dialogs.showConfirmDialog(activity, null,
                                            ProgramHelper.getString(R.string.delete_moment_post_confirmation),
                                            ProgramHelper.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // On confirm, the card's model gets
                                                    // removeLike(FeedType.NONE) and the card is removed
                                                    // at its own position. If the list is then empty,
                                                    // the same empty-state text as in showMoments is
                                                    // added.
                                                    model.removeLike(FeedType.NONE);
                                                    adapter.removeModel(model.getPosition());
                                                    if (adapter.getItemCount() == 0 ) {
                                                        if (isCurrentUser())
                                                            adapter.addModel(infoModel.createInfo(ProgramHelper.getString(R.string.no_moments_for_now_please_press_plus)));
                                                        else
                                                            adapter.addModel(infoModel.createInfo(String.format(ProgramHelper.getString(R.string.user_didnt_post_moments), profile.getDisplayName())));
                                                    }
                                                }
                                            }, null, null, ProgramHelper.getString(R.string.no),
                                            null);
                                    dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            dialogContainer = null;
                                        }
                                    });
                                }
                            }
                        }
                        else if(id == 1)
                            startReport(model.getSecondaryName(), model.getGenderValue(), model.getPostId());
                    }
                    @Override
                    public void onMenuDismissed() {menuDialog = null;               }
                });
                if (model.isMine())
                    menuDialog.addItem(0, null, ProgramHelper.getString(R.string.delete));
                if (model.isNotMine())
                    menuDialog.addItem(1, null, ProgramHelper.getString(R.string.report));
                try{
                    menuDialog.show(activity);
                }
                catch (Exception e) {
                    menuDialog = null;
                    AppLogger.logException(e);
                }
            }
        }

        @Override
        public boolean onLikeRequested(boolean isAnonymous) {
            // Delegates to shouldShowReport with the anonymous flag.
            return shouldShowReport(isAnonymous);
        }

        @Override
        public boolean isInteractionAllowed() {
            // Returns true only when an activity is available, no dialog is open and
            // getPostRestrictionDialog returns null. If it returns a dialog, that dialog is held
            // in dialogContainer until dismissed and false is returned. An open dialog or a
            // missing activity also gives false.
            Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
            if (activity != null && dialogContainer == null) {
                dialogContainer = ActivityNavigationMoments.MomentsDialogs.getPostRestrictionDialog(activity, getProfileRef());
                if (dialogContainer != null)
                    dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogContainer = null;
                        }
                    });
                else
                    return true;
            }
            return false;
        }

    };

    /**
     * Scans from the end for the last moment card (type 1) and returns its post id, skipping any
     * trailing placeholder or info item. Returns an empty string when there is no card.
     */
    private String getLastMomentId() {

        String momentId = "";
        List<IModelPrototype> models = adapter.getModels();
        for(int i = models.size() - 1; i >= 0; i--) {
            IModelPrototype prototype = models.get(i);
            if (prototype.getType() == 1) {
                momentId = ((MomentsLikesModel)prototype).getPostId();
                break;
            }
        }
        return momentId;
    }

    /**
     * Implemented by the host activity and taken from it in onViewCreated; onCreateClicked
     * receives the button view itself.
     */
    public interface MomentsUserListener {
        void onItemAction(MomentsLikesModel item);
        void onBackClicked();
        void onCreateClicked(View btnCreateMoment);
    }

}
