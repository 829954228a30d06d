/*
 * Shows one moments feed as a pull-to-refresh RecyclerView of post cards, progress placeholders
 * and an empty-state row, all rendered through a PrototypeAdapter. Loads start in loadFeed or the
 * scroll listener and go through requestFeed. Its two callbacks pass results to onPostsLoaded,
 * which swaps the pending progress placeholder for posts or an empty message. The isLoading flag
 * stops loadFeed and the scroll trigger from starting a second request while one is pending. Card
 * clicks, menus, translation and likes come back through itemListener and handleMenuAction, and
 * most dialogs built here are kept in the single dialogContainer field and only created while it
 * is null. onResume and onPause pair up the feed listener, the location watcher and a one-minute
 * refresh timer, while the static feedsToRefresh set marks feed types to reload from the top.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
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
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.AppInfoHelpers.ApplicationHelper;
import com.zenvitor.android.help_classes.DividerItemDecoration;
import com.zenvitor.android.help_classes.LocalPhrasesModule;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.MomentsConfigCache;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.loading.ListCallback;
import com.zenvitor.android.help_classes.loading.ListManager;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.messages.MomentsLikesModel;
import com.zenvitor.android.messages.TextBuilder;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.servers.translate.LanguageResolver;
import com.zenvitor.android.servers.translate.TranslatorSettings;
import com.zenvitor.android.servers.translate.TranslationDispatcher;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentMoments extends FragmentProfileRemote {

	@Override
	protected String getScreenTag() { return "FM"; }

	/**
	 * Shared by every instance: a feed type in this set is reloaded from the top when a fragment
	 * for that type next resumes or becomes visible, and the entry is removed once that fragment
	 * handles it.
	 */
	public static Set<FeedType> feedsToRefresh = new HashSet<>();
	private RecyclerView list;
	private FeedType feedType;
	private PrototypeAdapter adapter;
	/**
	 * Prototypes registered in setupList: progressItem is copied to make each loading placeholder,
	 * postPrototype wraps each loaded Moment, and emptyInfo is bound to the empty-state text.
	 */
	private ModelCopy progressItem;
	private MomentsLikesModel postPrototype;
	private LocalPhrasesModule controller;
	private SwipeRefreshLayout swipeRefresh;
	/**
	 * Parent fragment when it implements MomentsHost, else null, in which case card clicks and the
	 * first-card callback do nothing.
	 */
	private MomentsHost host;
	/**
	 * Set from each callback's hasnext; the scroll listener only asks for another page while it is
	 * true.
	 */
	private boolean hasMorePages = false;
	/**
	 * Set and cleared through onLoading; loadFeed and the scroll trigger check it so requests do
	 * not overlap.
	 */
	private boolean isLoading = false;
	/**
	 * When true the next result clears the adapter first, so a pull-to-refresh keeps the old cards
	 * on screen until the new ones arrive.
	 */
	private boolean replaceOnLoad = false;
	/**
	 * True until the first onResume, which then loads through the cached path; onViewCreated sets
	 * it again so a recreated view loads once more.
	 */
	private boolean firstLoad = true;
	private TranslationDispatcher translationDispatcher;
	/**
	 * Dialog currently shown from this fragment; each dismiss listener sets it back to null.
	 */
	private DialogContainer dialogContainer;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;
	private ViewStub progressStub;
	private AdvancedModelInfo emptyInfo;
	/**
	 * True between onResume and onPause; setUserVisibleHint ignores visibility changes until the
	 * fragment has resumed.
	 */
	private boolean isVisibleResumed = false;
	private LocationWatcher locationWatcher = new LocationWatcher();
	/**
	 * Progress placeholder added by the latest load; onPostsLoaded replaces or removes it at its
	 * index and then clears this field.
	 */
	private ModelCopy pendingLoadingItem;
	/**
	 * Post opened in the detail screen and its adapter index, so onResume can update that card;
	 * both survive recreation through the saved state.
	 */
	private String detailedPostId;
	private int detailedPostPosition;
	private Handler handler = new Handler();
	/**
	 * Cleared by stopRefreshTimer so a run that has already started does not queue itself again.
	 */
	private boolean refreshTimerActive;
	private TextView infoText;
	private HudRootView hudRoot;
	private BottomSheetMenuDialog menuDialog;
    /**
     * Runs once a minute while resumed, asks each visible post card to refresh its moments
     * display, then queues itself again through startRefreshTimer.
     */
    private Runnable refreshTimer = new Runnable() {
        @Override
        public void run() {
            if (refreshTimerActive) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)list.getLayoutManager();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // The layout manager returns a negative position (RecyclerView.NO_POSITION) when
                // nothing is laid out, so an empty list is skipped.
                if (firstVisible >= 0 && lastVisible >= 0) {
                    List<IModelPrototype> models = adapter.getModels();
                    for (int i = firstVisible; i <= lastVisible; ++i) {
                        // The size check keeps the loop inside the adapter's list, and type 1 is
                        // the type the post prototype is registered with, so only post cards are
                        // cast.
                        if (i < models.size() && models.get(i).getType() == 1)
                            ((MomentsLikesModel) models.get(i)).notifyMomentsChanged();
                    }
                }
                if (refreshTimerActive){
                    startRefreshTimer();
                }
            }

        }
    };

	/**
	 * Local broadcast listener registered in onResume; on the postingComplete action only the ALL
	 * feed reloads, keeping its current cards until the new ones replace them.
	 */
	private final BroadcastReceiver postingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("postingComplete")) {
				if (feedType == FeedType.ALL)
					loadFeed(true, false);
			}
		}
	};

	/**
	 * Attached to the profile's feed tracker only while the fragment is resumed.
	 */
	private final BusyTracker.Listener feedListener = new BusyTracker.Listener() {

		@Override
		public void onStart() {
            // When the tracker starts, each visible post card is told to update, using the same
            // visible-range walk as the refresh timer.
            LinearLayoutManager layoutManager = (LinearLayoutManager)list.getLayoutManager();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (firstVisible >= 0 && lastVisible >= 0) {
				List<IModelPrototype> models = adapter.getModels();
                for (int i = firstVisible; i <= lastVisible; ++i) {
                    if (i < models.size() && models.get(i).getType() == 1)
						((MomentsLikesModel) models.get(i)).notifyUpdated();
				}
			}
		}

		@Override
		public void onEnd() {
			// When the tracker ends, shows the follow limit dialog unless another dialog from this
			// fragment is already open; the dismiss listener frees the slot for the next one.
			FragmentActivity activity = getActivity();
			if (activity != null && dialogContainer == null) {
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
	 * Callbacks from every post card, handed to the MomentCardController registered in setupList.
	 */
	private MomentCardController.MomentCardListener itemListener = new MomentCardController.MomentCardListener() {
		@Override
		public void onLinkClick(String value) {
			loadUserProfile(value);
		}

		@Override
		public void onAvatarClick(MomentsLikesModel model) {
			AnalyticsTracker.logEvent("Avatar（Moments）");
			// A deleted or banned author gets a toast instead of a profile load.
			if (model.isDeleted()) {
				Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
				return;
			}
			loadUserProfile(model.getSecondaryName());
		}

		@Override
		public void onCardClick(MomentsLikesModel model) {
			if (host != null) {
				AnalyticsTracker.logEvent("Details（Moments）");
				// Position and id are kept so onResume can find and update this card after the
				// detail screen closes.
				detailedPostPosition = model.getIndex();
				detailedPostId = model.getPostId();
				host.onOpenDetail(model.getPostId(), feedType);
			}
		}

		@Override
		public void onTranslateClick(TranslatorSettings ts) {
			AnalyticsTracker.logEvent("Translate（Post）");

			//check profile language
			ProfileContext profile = getProfile();
			// The target language comes from the profile; if the profile's cached language list
			// has a primary entry for it, that entry's short name is sent, otherwise the resolved
			// value itself.
			String lang = LanguageResolver.resolveProfileLanguage(profile);
			TextBuilder textBuilder = new TextBuilder(lang).setFlag(true);
			// The card's settings get a TextBuilder as status listener first; the dispatcher's
			// onSourceTranslated later swaps it for one carrying the result.
			ts.setStatusListener(textBuilder);
			LanguageEntry langEntry = profile.getCacheHelper().getPrimaryItem(lang);
			String langCode = langEntry != null ? langEntry.getShortName() : lang;
			getTranslationDispatcher().translateSource(ts, "", langCode);
		}

		@Override
		public void onContextMenuClick(final MomentsLikesModel model) {
			// Only one bottom sheet at a time: a tap while menuDialog is set is ignored, and
			// onMenuDismissed clears it.
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity == null || menuDialog != null)
				return;

			menuDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
				@Override
				public void onItemSelected(int id) {
					handleMenuAction(id, model);
				}

				@Override
				public void onMenuDismissed() {
					menuDialog = null;
				}
			});

			// Menu ids pick the action in handleMenuAction: negative ids for profiles with flag 4,
			// id 2 in developer mode, 0 when isMine and 1 when isNotMine. For example, without
			// flag 4 and outside developer mode, a post where isMine is true and isNotMine false
			// shows only id 0.
			boolean hasAdminPrivilege = ProfileHelper.hasFlags(getProfileRef(), 4);
			boolean devMode = AppConfig.instance.getNetworkConfig().isDeveloperMode();
			if (hasAdminPrivilege) {
				menuDialog.addItem(-1, null, ProgramHelper.getString(R.string.verify_admin_moment));
				menuDialog.addItem(-2, null, ProgramHelper.getString(R.string.report_admin_moment));
				menuDialog.addItem(-3, null, ProgramHelper.getString(R.string.delete_admin_moment));
				menuDialog.addItem(-4, null, ProgramHelper.getString(R.string.ban_admin_moment));
			}
			if (devMode)
				menuDialog.addItem(2, null, ProgramHelper.getString(R.string.object_data_dev_moment));
			if (model.isMine())
				menuDialog.addItem(0, null, ProgramHelper.getString(R.string.delete));
			if (model.isNotMine())
				menuDialog.addItem(1, null, ProgramHelper.getString(R.string.report));
			// If show throws, the field is reset so a later tap can open a menu again, and the
			// error is logged.
			try {
				menuDialog.show(activity);
			} catch (Exception ex) {
				menuDialog = null;
				AppLogger.logUntaggedError(ex);
			}
		}

		@Override
		public boolean onLikeRequested(boolean remove) {
			return shouldShowReport(remove);
		}

		@Override
		public boolean isInteractionAllowed() {
			// Returns true only when an activity exists, no dialog is open and
			// getPostRestrictionDialog returns null; if it returns a dialog, that dialog is stored
			// in dialogContainer and false is returned.
			boolean allowed = false;
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity != null && dialogContainer == null) {
                dialogContainer = ActivityNavigationMoments.MomentsDialogs.getPostRestrictionDialog(activity, getProfileRef());
                if (dialogContainer != null) {
                    dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogContainer = null;
                        }
                    });
                } else {
                    allowed = true;
                }
            }
			return allowed;
		}
	};

	/**
	 * Maps a menu id to its action: -4 shows a toast, -3 and 0 delete after confirmation, -2 and 1
	 * start a report, -1 asks for confirmation and then calls submitLike, and 2 shows the model's
	 * debug text.
	 */
	private void handleMenuAction(int action, final MomentsLikesModel model) {
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		switch(action) {
			case -4:
				Toast.makeText(ProgramHelper.getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
				break;
			case -3:
			case 0:
				// The confirmation is only built when checkConnection(true) returns false, an
				// activity exists and no other dialog is open.
				if (!ProgramHelper.getProgramController().checkConnection(true) && activity != null && dialogContainer == null) {
					dialogContainer = Dialogs.create(activity, null, ProgramHelper.getString(R.string.delete_moment_post_confirmation), ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On yes, removeLike runs for this feed and the card leaves the
							// adapter; if that empties the list, an empty-state row with the
							// feed-specific text is added.
							model.removeLike(feedType);
							adapter.removeModel(model.getIndex());
							if (adapter.getItemCount() == 0) {
								if (feedType == FeedType.FOLLOWED)
									adapter.addModel(emptyInfo.bind(ProgramHelper.getString(R.string.no_moments_for_now_please_press_plus)));
								else
									adapter.addModel(emptyInfo.bind(ProgramHelper.getString(R.string.there_no_moments)));
							}
						}
					}, null, null, ProgramHelper.getString(R.string.no), null);
					dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogContainer = null;
						}
					});
				}
				break;
			case -2:
			case 1:
				// Reports are refused for deleted or banned authors, as avatar clicks are.
				if (model.isDeleted()) {
					Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
					break;
				}
				startReport(model.getSecondaryName(), model.getGenderValue(), model.getPostId());
				break;
			case -1:
				dialogContainer = Dialogs.create(activity, null, ProgramHelper.getString(R.string.ask_unflag_from_reported), ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (model != null && feedType != null) {
							model.submitLike(feedType);
						}
					}
				}, null, null, ProgramHelper.getString(R.string.no), null);
				dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						dialogContainer = null;
					}
				});
				break;
			case 2:
				if (!ProgramHelper.getProgramController().checkConnection(true) && activity != null && dialogContainer == null) {
					// Shows toDebugString in a single-button dialog under the same three
					// conditions as the delete confirmation.
					dialogContainer = Dialogs.create(activity, ProgramHelper.getString(R.string.object_data_dev_moment), model.toDebugString(), ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogContainer = null;
						}
					}, null, null, null, null);
					dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							dialogContainer = null;
						}
					});
				}
				break;
		}
	}
	/**
	 * Used only by the cached first load: it shows whatever page arrives, or just ends the loading
	 * state when it is empty, then starts a replacing refresh, so cached cards stay until fresh
	 * ones arrive.
	 */
	private MomentLoadListener<Moment> pagedCallback = new MomentLoadListener<Moment>() {
		@Override
		public void onPageLoaded(List<Moment> models, boolean hasnext) {
			hasMorePages = hasnext;
			if (models == null || models.isEmpty())
				onLoading(false);
			else
				onPostsLoaded(models);

			loadFeed(true, false); //refresh
		}
	};

	/**
	 * Used by every other request; it shows the page and then checks whether the first card should
	 * be passed to the host.
	 */
	private MomentLoadListener<Moment> refreshCallback = new MomentLoadListener<Moment>() {
		@Override
		public void onPageLoaded(List<Moment> models, boolean hasnext) {
			hasMorePages = hasnext;
			onPostsLoaded(models);
			checkFirstItemVisible(0);
		}
	};

	/**
	 * Makes up to three attempts (iterate 0, 1 and 2), each 100 ms apart, only on the ALL feed
	 * while the list has children and is unscrolled; a first card that is laid out but not yet
	 * shown triggers the next attempt.
	 */
	private void checkFirstItemVisible(final int iterate) {
		if (iterate < 3 && feedType == FeedType.ALL && !(list.getChildCount() <= 0) && list.getScrollY() == 0)
			list.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Only acts when position 0 is on screen and is a post card; the child view's
					// tag holds its MomentCardController, which is handed to the host.
					if (((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0 && adapter.getItemViewType(0) == 1) {
						View v = list.getChildAt(0);
						if (!v.isShown()) {
							checkFirstItemVisible(iterate + 1);
							return;
						}
						if (v.getTag() instanceof MomentCardController) {
							MomentCardController momentCardView = (MomentCardController) v.getTag();
							if (momentCardView != null && host != null)
								host.onOpenPostTag(feedType, momentCardView);
						}
					}
				}
			}, 100);
	}

	/**
	 * The feed type is set on the field rather than in arguments, so onSaveInstanceState writes it
	 * out and onViewCreated reads it back after recreation.
	 */
	public static FragmentMoments newInstance(FeedType tab) {
		FragmentMoments posts = new FragmentMoments();
		posts.feedType = tab;
		return posts;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_moments, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores what onSaveInstanceState stored; the position is only read when the id is
		// present because both are written together.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("FeedType"))
				feedType = FeedType.fromString(savedInstanceState.getString("FeedType"));
			if (savedInstanceState.containsKey("PostDetailedId")) {
				detailedPostId = savedInstanceState.getString("PostDetailedId");
				detailedPostPosition = savedInstanceState.getInt("PostPositionId");
			}
		}
		// The hosting activity must be an ActivityNavigationMoments, since the sync manager used
		// by the post cards is taken from it by a cast.
		controller = ((ActivityNavigationMoments) getActivity()).getSyncManager();
		Fragment parent = getParentFragment();
		if (parent instanceof MomentsHost)
			host = (MomentsHost) parent;
		// Setting firstLoad again makes the next onResume load the feed for this new view.
		firstLoad = true;
		bindViews(view);
		setupList(view);
	}

	/**
	 * Looks up views by id; must run before setupList, which uses swipeRefresh, list and hudRoot.
	 */
	protected void bindViews(View v) {
		swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
		list = (RecyclerView) v.findViewById(R.id.list);
		progressStub = (ViewStub) v.findViewById(R.id.viewStubProgressInProcess);
		hudRoot = (HudRootView) v.findViewById(R.id.pnlHudRoot);
		infoText = (TextView) v.findViewById(R.id.txtInfo);
	}

	protected void setupList(View view) {
		final Context context = view.getContext();
		swipeRefresh.setColorSchemeResources(R.color.sp_primary);
		// A pull while a request is pending just cancels the spinner; otherwise it starts a
		// replacing load that keeps the current cards until the results arrive.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isLoading()) {
					swipeRefresh.setRefreshing(true);
					loadFeed(true, false);
				}
				else
					swipeRefresh.setRefreshing(false);
			}
		});
		// Three prototypes with types 0, 1 and 2 decide which controller renders each row; the
		// post controller shares itemListener and hudRoot.
		adapter = new PrototypeAdapter(context);
		adapter.registerController(progressItem = new ModelCopy(0), new ProgressController(context, R.layout.layout_transparency_progress));
		adapter.registerController(postPrototype = new MomentsLikesModel(context, controller, 1), new MomentCardController(context, getProfile(), controller, itemListener, hudRoot).setExpanded(true).setClickable(true));
        adapter.registerController(emptyInfo = new AdvancedModelInfo(2), new InfoListController(context));
		list.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, 1);
        dividerItemDecoration.setDivider(ProgramHelper.getDrawableCompat(R.drawable.divider_moments));
        list.addItemDecoration(dividerItemDecoration);
        list.setAdapter(adapter);
		list.addOnScrollListener(scrollListener);
	}

	/**
	 * Results are only applied while a load is pending and the ALL feed's location gate is not
	 * active; in every case the loading state ends.
	 */
	private void onPostsLoaded(List<Moment> models) {
		if (isLoading() && !locationWatcher.isLocationFeatureReady()) {
			if (swipeRefresh.isRefreshing())
				swipeRefresh.setRefreshing(false);

			// A replacing load clears the old cards only now, right before the new ones are added.
			if (replaceOnLoad) {
				replaceOnLoad = false;
				adapter.clearModels();
			}
			// The placeholder is only reused if its recorded index still falls within the
			// adapter's item count; otherwise results are appended.
			boolean removeLastProgressItem = pendingLoadingItem != null && pendingLoadingItem.getIndex() < adapter.getItemCount();
			List<IModelPrototype> items = null;
			// With no results, the empty message takes the placeholder's slot, or is appended,
			// only when the list holds no post card yet; if posts are already shown, the
			// placeholder is just removed.
			if (models == null || models.isEmpty()) {
				boolean canReplace = true;
				for (IModelPrototype item : adapter.getModels())
					if (item.getType() == 1) {
						canReplace = false;
						break;
					}
				if (canReplace) {
					String text = getEmptyMessage();
					if (removeLastProgressItem)
						adapter.setModel(pendingLoadingItem.getIndex(), emptyInfo.bind(text));
					else
						adapter.addModel(emptyInfo.bind(text));
				} else if (removeLastProgressItem)
					adapter.removeModel(pendingLoadingItem.getIndex());
			} else {
				// Each Moment is wrapped by the post prototype's withMoment, and the batch goes in
				// at the placeholder's index or at the end.
				items = new ArrayList<>(models.size());
				for (Moment model : models)
					items.add(postPrototype.withMoment(model));
				if (removeLastProgressItem)
					adapter.replaceModels(pendingLoadingItem.getIndex(), items);
				else
					adapter.addModels(items);
			}
			// Cleared so a later result cannot touch the same index again.
			pendingLoadingItem = null;
		}
		onLoading(false);
	}

	/**
	 * REPORTED and ALL share one text, FOLLOWED ignores the filter, and any other feed type gets
	 * null.
	 */
	private String getEmptyMessage() {
		boolean hasFilteredText = hasActiveFilter();
        String text = null;
		switch (feedType) {
			case REPORTED:
        	case ALL:
                text = hasFilteredText ? ProgramHelper.getString(R.string.there_are_no_moments_who_match_your_filter) : ProgramHelper.getString(R.string.there_no_moments);
				break;
			case POPULAR:
                text = hasFilteredText ? ProgramHelper.getString(R.string.there_are_no_moments_who_match_your_filter) : ProgramHelper.getString(R.string.no_popular_moments);
				break;
			case FOLLOWED:
                text = ProgramHelper.getString(R.string.no_moments_for_now_please_press_plus);
            break;

		}
		return text;
	}

	/**
	 * False when the feed type is null or the settings cache does not support it; otherwise
	 * whether that feed's stored config has content.
	 */
	private boolean hasActiveFilter() {
		MomentsConfigCache cache = getProfile().getSettingsCache();
		return feedType != null && cache.isSupported(feedType.toString()) ? cache.getConfig(feedType.toString()).hasContent() : false;
	}

	/**
	 * Only acts after onResume has run; handleLocationState may switch the ALL feed to its info
	 * text and then blocks the reload. A flagged feed scrolls to the top and reloads with a
	 * placeholder, and the flag is dropped even when a load was already running.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisibleResumed && locationWatcher.handleLocationState()) {
			if (!isLoading() && feedsToRefresh.contains(feedType)) {
				list.smoothScrollToPosition(0);
				loadFeed(false, false);
			}
			feedsToRefresh.remove(feedType);
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removed again in onPause, so the listener only hears the tracker while resumed.
		getProfile().getMomentsModule().getFeed().addListener(feedListener);
		ListManager lm = getProfile().getCacheHelper();
		// Requests categories when the profile's list manager has none, with an empty callback.
		if (!lm.hasCategories())
			lm.requestCategories(new ListCallback() {
			});
		IntentFilter filter = new IntentFilter();
		filter.addAction("postingComplete");
		// Unregistering first avoids a second registration on repeated resumes, since the receiver
		// is only unregistered in onDestroyView.
		LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).unregisterReceiver(postingReceiver);
		LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).registerReceiver(postingReceiver, filter);
        // Location watching and the refresh timer are stopped again in onPause.
        locationWatcher.startWatching();
		startRefreshTimer();

		// At most one load choice per resume: a flagged feed reloads from the top, the first
		// resume takes the cached path, and after a return from the detail screen only that post's
		// card is updated.
		if (locationWatcher.handleLocationState() && !isLoading()) {
			if (feedsToRefresh.contains(feedType)) {
				list.smoothScrollToPosition(0);
				loadFeed(false, false);
			} else if (firstLoad)
				loadFeed(false, true);
			else if (detailedPostId != null){
				// update the post that was opened in the detail screen
				int startIndex = detailedPostPosition - 5;
				List<IModelPrototype> models = adapter.getModels();
                // The scan starts five items before the stored index and runs to the end; for
                // example, a stored index of 12 starts at 7 and an index of 3 starts at 0. A
                // matching card whose resolveTextType returns true is removed, others are redrawn.
                for (int i = startIndex >= 0 ? startIndex : 0; i < models.size(); ++i) {
					IModelPrototype model = models.get(i);
					if (model.getType() == 1) {
						MomentsLikesModel momentsLikesModel = ((MomentsLikesModel) model);
						if (momentsLikesModel.getPostId().equals(detailedPostId)) {
                            boolean resolved = momentsLikesModel.resolveTextType();
							if (resolved) {
								adapter.removeModel(momentsLikesModel.getIndex());
							} else {
								adapter.notifyItemChanged(momentsLikesModel.getIndex());
							}
						}
					}
				}
			}
		}
		// These resets run whether or not a load started, so a flag or detail id is handled at
		// most once.
		feedsToRefresh.remove(feedType);
		detailedPostId = null;
		detailedPostPosition = 0;
		firstLoad = false;
		isVisibleResumed = true;
	}


	@Override
	public void onPause() {
		// Undoes what onResume started, except the broadcast receiver, which stays registered
		// until onDestroyView.
		super.onPause();
		isVisibleResumed = false;
        locationWatcher.stopWatching();
		stopRefreshTimer();
		getProfile().getMomentsModule().getFeed().removeListener(feedListener);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).unregisterReceiver(postingReceiver);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match those read back in onViewCreated.
		super.onSaveInstanceState(outState);
		if (feedType != null)
			outState.putString("FeedType", feedType.toString());
		if (detailedPostId != null) {
			outState.putString("PostDetailedId", detailedPostId);
			outState.putInt("PostPositionId", detailedPostPosition);
		}
	}

	/**
	 * Does nothing while a load is pending. A non-replacing load clears the list at once and shows
	 * a single progress placeholder kept in pendingLoadingItem; a replacing load leaves the cards
	 * for onPostsLoaded to clear. Both ask for ten posts with an empty last post id.
	 */
	private void loadFeed(boolean replace, boolean fromCache) {
		if (!isLoading()) {
			replaceOnLoad = replace;
			onLoading(true);
			if (!replaceOnLoad) {
				List<IModelPrototype> items = new ArrayList<>();
				items.add(pendingLoadingItem = progressItem.copy());
				adapter.clearModels();
				adapter.addModels(items);
			}
			requestFeed(10, "", replace, fromCache);
		}
	}

	private boolean isLoading() {
		return isLoading;
	}

	/**
	 * While a non-replacing load runs, pull-to-refresh is disabled; during a replacing load it
	 * stays enabled because its own spinner is showing. Ending any load enables it again.
	 */
	private void onLoading(boolean enable) {
		isLoading = enable;
		if (isLoading) {
			if (!replaceOnLoad)
				swipeRefresh.setEnabled(!enable);
		} else
			swipeRefresh.setEnabled(true);
	}

	/**
	 * Asks for ten posts after the last post card; the reply goes through refreshCallback.
	 */
	private void loadNextPage() {
		requestFeed(10, getLastPostId(), false, false);
	}

	/**
	 * refresh selects the feed's loadFeed, fromCache selects paged loading with pagedCallback,
	 * anything else paged loading with refreshCallback. For example, the first resume calls
	 * loadFeed(false, true), which takes the middle branch, and pagedCallback then calls
	 * loadFeed(true, false), which takes the first.
	 */
	private void requestFeed(int pageSize, String lastPostId, boolean refresh, boolean fromCache) {
		onLoading(true);
		if (refresh)
			getProfile().getMomentsModule().getFeed().loadFeed(feedType, refreshCallback);
		else if (fromCache)
			getProfile().getMomentsModule().getFeed().loadPagedMoments(feedType, pageSize, lastPostId, pagedCallback);
		else
			getProfile().getMomentsModule().getFeed().loadPagedMoments(feedType, pageSize, lastPostId, refreshCallback);
	}

	/**
	 * A ViewStub can only be inflated once, so the inflated view and its animator are kept and
	 * just shown again on later calls.
	 */
	@Override
	protected void onBeforeLoad() {
		if (progressView == null) {
			progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
			progressAnimator.setProgressStyle(LoadingStyle.createDefault());
		}
		progressView.setVisibility(View.VISIBLE);
		progressAnimator.startAnimation();
	}

	@Override
	protected void onAfterLoad() {
		// The null check covers calls made before onBeforeLoad has inflated the view.
		if (progressView != null)
			progressView.setVisibility(View.GONE);
	}

	/**
	 * Implemented by the parent fragment: onOpenPostTag receives the ALL feed's first card found
	 * by checkFirstItemVisible, onOpenDetail the post id of a tapped card.
	 */
	public interface MomentsHost {
		void onOpenPostTag(FeedType feedType, MomentCardController postListController);
		void onOpenDetail(String postId, FeedType feedType);
	}
	
	/**
	 * Created once on first use and then reused; on each result it swaps the settings' status
	 * listener for a TextBuilder prefixed with the translated text, or with the no-translation
	 * message when the text is empty.
	 */
	private TranslationDispatcher getTranslationDispatcher() {
        if (translationDispatcher == null)
            translationDispatcher = new TranslationDispatcher(getProfile()){
                @Override
                public void onSourceTranslated(TranslatorSettings settings, String inputLang, String outputLang, String text) {
                    super.onSourceTranslated(settings, inputLang, outputLang, text);
                    if (!TextUtils.isEmpty(text)) {
                        settings.setStatusListener(new TextBuilder(outputLang).setPrefix(text));
                    }else {
                        settings.setStatusListener(new TextBuilder("").setPrefix(ProgramHelper.getString(R.string.msg_no_translation)));
                    }
                }

            };
		return translationDispatcher;
	}

    /**
     * Starts the next page when scrolling down with no pending load, more pages available and the
     * location gate off. The test compares the scroll delta dy with one less than the last item
     * index and skips a list whose last index is 0; with 11 items lastIndex is 10, so dy must be
     * at least 9. A progress placeholder is appended and recorded before the request.
     */
    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        @Override
        protected void onScrollChanged(RecyclerView v, int dx, int dy) {
            if (!isScrollingUp() && !isLoading() && hasMorePages && !locationWatcher.isLocationFeatureReady()) {
                int lastIndex = v.getLayoutManager().getItemCount() - 1;
                if (dy >= lastIndex - 1 && lastIndex != 0
                        && hasMorePages) {
                    onLoading(true);
                    adapter.addModel(pendingLoadingItem = progressItem.copy());
                    loadNextPage();
                }
            }
        }
    };

	/**
	 * Stopping first leaves at most one pending callback, which fires after 60000 ms, one minute.
	 */
	private void startRefreshTimer() {
	    stopRefreshTimer();
	    refreshTimerActive = true;
	    handler.postDelayed(refreshTimer, 60000L);
    }

    private void stopRefreshTimer() {
	    refreshTimerActive = false;
	    handler.removeCallbacks(refreshTimer);
    }

	/**
	 * Walks back from the end past placeholders and info rows to the last post card; returns an
	 * empty string, the same value a first-page load sends, when there is none.
	 */
	private String getLastPostId() {
		List<IModelPrototype> models = adapter.getModels();
		for(int i = models.size() - 1; i>=0; --i) {
			IModelPrototype model = models.get(i);
			if (model.getType() == 1)
				return ((MomentsLikesModel)model).getPostId();
		}
		return "";
	}

    /**
     * Only acts for the ALL feed: while ActivityNavigationMoments reports publishing as allowed,
     * the list is hidden behind the info text and loads are skipped; otherwise the list is shown.
     */
    private class LocationWatcher {

        /**
         * Last readiness seen, so onReady only reacts to a change.
         */
        boolean wasLocationReady = false;
        private VersionInfoHandler.VersionCallback updateCallback = new VersionInfoHandler.VersionCallback() {
            @Override
            public void onReady() {
                // On a change to ready, loading ends, the cards are cleared, the info text shows
                // and a non-cancelable dialog offers an update through
                // ApplicationHelper.Store.openUpdate. On a change back, the list returns and a
                // full reload starts.
                if (feedType == FeedType.ALL && wasLocationReady != isLocationFeatureReady()) {
                    wasLocationReady = isLocationFeatureReady();
                    if (wasLocationReady) {
                        onLoading(false);
                        adapter.clearModels();
                        showInfoText();
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            dialogContainer = Dialogs.create(activity, null, ProgramHelper.getString(R.string.for_using_location_feature_update_your_build), ProgramHelper.getString(R.string.ok), null, null, null,
                                    ProgramHelper.getString(R.string.update), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ApplicationHelper.Store.openUpdate();
                                        }
                                    });
                            dialogContainer.setCancelable(false);
                            dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialogContainer = null;
                                }
                            });
                        }
                    }else {
                        showList();
                        loadFeed(false, false);
                    }
                }
            }
        };

	    /**
	     * Returns false only for the ALL feed while the feature is ready, after switching to the
	     * info text, and callers then skip loading; for ALL otherwise it shows the list, and every
	     * case but the first returns true.
	     */
	    private boolean handleLocationState() {
            if (feedType == FeedType.ALL) {
                if (isLocationFeatureReady()) {
                    wasLocationReady = true;
                    onLoading(false);
                    showInfoText();
                    return false;
                }
                wasLocationReady = false;
                showList();
            }
            return true;
        }

	    private boolean isLocationFeatureReady() {
            return ActivityNavigationMoments.MomentsDialogs.isPublishAllowed();
        }

        /**
         * The infoText check skips the switch until bindViews has run.
         */
        private void showList() {
            if (infoText != null){
                infoText.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                swipeRefresh.setEnabled(true);
            }
        }

        private void showInfoText() {
            if (infoText != null) {
                infoText.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
            }
        }

		/**
		 * Only the ALL feed registers updateCallback, so other feed types never react to version
		 * info.
		 */
		private void stopWatching() {
            if (feedType == FeedType.ALL)
                VersionInfoHandler.instance.removeListener(updateCallback);
        }
		public void startWatching() {
            if (feedType == FeedType.ALL)
                VersionInfoHandler.instance.addListener(updateCallback);
        }
    }
}
