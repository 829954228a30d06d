/*
 * Shows one moment post with its comment thread and a comment input bar, inside
 * ActivityMomentsDetails. setPost asks the feed manager for the post. Once it arrives,
 * refreshIfNeeded fills a PrototypeAdapter with the post card, a border and a progress
 * placeholder, then loads comments twenty at a time. After each page it asks for comments newer
 * than the last one shown. The first-load, paging, posting and update listeners all write into the
 * same adapter, coordinated by the loading, needsReload and hasMore flags and the loadingModel
 * placeholder. onResume and onPause register and remove the feed, connection, keyboard and timer
 * callbacks in pairs, and the dialogContainer and menuDialog fields keep popups to one at a time.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.PrototypeAdapter;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.models.AdvancedModelBorder;
import com.zenvitor.android.common.models.AdvancedModelInfo;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.common.ui.popup_menu.BottomSheetMenuDialog;
import com.zenvitor.android.controllers.BorderController;
import com.zenvitor.android.controllers.ChatInputController2;
import com.zenvitor.android.controllers.CommentController;
import com.zenvitor.android.controllers.InfoListController;
import com.zenvitor.android.controllers.MomentCardController;
import com.zenvitor.android.controllers.ProgressController;
import com.zenvitor.android.controllers.SelectableItemController;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.messages.MomentItem;
import com.zenvitor.android.messages.MomentsFollowModel;
import com.zenvitor.android.messages.MomentsLikesModel;
import com.zenvitor.android.messages.ItemModel;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.android.messages.TextBuilder;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.json.MomentRef;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.messages.FileMessage;
import com.zenvitor.android.help_classes.messages.LabelMessage;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.DividerItemDecoration;
import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.module.moments.FeedType;
import com.zenvitor.android.module.moments.contracts.MomentLoadListener;
import com.zenvitor.android.module.moments.MomentsManager;
import com.zenvitor.android.module.moments.BusyTracker;
import com.zenvitor.android.module.moments.data.Moment;
import com.zenvitor.android.module.moments.data.MomentAudio;
import com.zenvitor.android.servers.chat.ChatSessionRefresher;
import com.zenvitor.android.servers.chat.ConnectStateListener;
import com.zenvitor.android.servers.chat.InputController;
import com.zenvitor.android.servers.translate.TranslatorSettings;
import com.zenvitor.android.servers.translate.TranslationDispatcher;
import com.zenvitor.android.servers.translate.LanguageResolver;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.servers.central.auth.AuthTokens;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.ui.activities.ActivityMomentsDetails;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.chat.api_client.TextCipher;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentMomentsDetails extends FragmentProfileRemote implements View.OnClickListener,
		ControlKeyboardDetector.IControlKeyboardDetectorListener, IFragmentBase, SelectableItemController.ItemSelectListener, ControlConnectionState.ConnectionListener {

	/**
	 * Handed to ChatInputController2 in bindViews, so the input bar reaches the keyboard detector
	 * only through this adapter object.
	 */
	private KeyboardHolder keyboardHolder = new KeyboardHolder();
	private Context context;
	private RecyclerView listView;
	private ModelCopy headerModel;
    private MomentsLikesModel postModel;
	private MomentsFollowModel commentModel;
    private AdvancedModelInfo infoModel;
    private AdvancedModelBorder borderModel;
    private ItemModel loadMoreModel;
	private PrototypeAdapter adapter;
	private MomentRef selectedPost;
	private Moment momentPost;
	/**
	 * Progress placeholder row whose adapter position setPosts fills with the next comment page;
	 * null when no page answer is expected.
	 */
	private ModelCopy loadingModel;
	/**
	 * The current view-more button row (id 0); loadMore swaps it for a placeholder and clears this
	 * field.
	 */
	private ItemModel viewMoreModel;
	private ViewStub progressStub;
	private View progressView;
	private ControlSpriteAnimator progressAnimator;
	private TextView headerText;
	private View backButton;
	/**
	 * Copied from the last comment page answer; setPosts reads it to decide whether a view-more
	 * button goes above that page.
	 */
	private boolean hasMore = false;
	/**
	 * True from the start of a comment page request until setPosts handles its answer; loadMore,
	 * loadInitialComments and refreshIfNeeded start nothing while it is set, and the comment
	 * delete path skips adding the no-comments row.
	 */
	private boolean loading = false;
    /**
     * Set when the view is created or a different post is chosen; refreshIfNeeded rebuilds the
     * list once and then clears it.
     */
    private boolean needsReload = false;
	private TranslationDispatcher translator;
	/**
	 * The dialog currently open from this screen; most creators check it is null first, and each
	 * dismiss listener sets it back to null.
	 */
	private DialogContainer dialogContainer;
	/**
	 * Non-null while a context menu is shown, so showContextMenu will not open a second one.
	 */
	private BottomSheetMenuDialog menuDialog;
	private HudRootView hudRoot;
	private InputController momentsController;
	private ControlConnectionState connectionState;
	private ControlKeyboardDetector keyboardDetector;
	private ChatInputController2 inputController;
	/**
	 * Gate for refreshTask; cancelRefresh clears it so a run already in progress does not post
	 * itself again.
	 */
	private boolean autoRefresh;
	private CloseListener closeListener;

	@Override
	protected String getScreenTag() {
		return "FM";
	}

	/**
	 * Adds comment rows for items that arrived after posting or refreshing, placing them after the
	 * last existing comment, load-more or progress row, or in place of the info row. Null or empty
	 * input changes nothing, including the refresh key.
	 */
	private void insertPosts(List<Moment> items, boolean hasMore) {
		if (items == null || items.isEmpty())
			return;

		final List<IModelPrototype> models = new ArrayList<IModelPrototype>(items.size());
		for (Moment post : items) {
			models.add(commentModel.withMoment(post));
		}

		// With one row or none in the adapter nothing is inserted, though the refresh key below is
		// still moved.
		if (adapter.getItemCount() > 1) {
			List<IModelPrototype> exists = adapter.getModels();
			IModelPrototype modelComments = null;
			IModelPrototype modelButtonMore = null;
			// Find from the end where the new comments go: replace the info item or insert after the last progress, load more or comment item
			for (int i = exists.size() - 1; i >= 0; --i){
				IModelPrototype model = exists.get(i);
				final int modelType = model.getType();
				// Example: rows [post, border, comment, comment] stop the scan at index 3, so the
				// new rows go in at 4; rows [post, border, info] stop at the info row at index 2,
				// and that row is replaced. Post and border rows are passed over.
				if (modelType == 0 || modelType == 5 || modelType == 2){
					modelButtonMore = model;
					break;
				} else if (modelType == 3) {
					modelComments = model;
					break;
				}
			}

			// Only one of the two is ever set, because the loop breaks on the first matching row
			// it meets from the end.
			if (modelComments != null)
				adapter.replaceModels(modelComments.getPosition(), models);
			else if (modelButtonMore != null)
				adapter.insertModels(modelButtonMore.getPosition() + 1, models);
		}

		// The refresh key becomes the uid of the last received item, whether or not rows were
		// inserted above.
		getMomentsService().updateRefreshKey(items.get(items.size() - 1).getUid());
	}

	/**
	 * Applies a comment page answer at the placeholder position; answers that arrive while no page
	 * request is pending are ignored.
	 */
	private void setPosts(List<Moment> items) {
		if (loading) {
			// The position check skips the adapter work when the placeholder lies beyond the
			// current list, as after clearModels; the flags are still reset below.
			if (loadingModel != null && loadingModel.getPosition() < adapter.getItemCount()) {
				if (items == null || items.isEmpty()) {
                    boolean noComments = true;
                    for (IModelPrototype model : adapter.getModels())
                        if (model.getType() == 2) {
                            noComments = false;
                            break;
                        }
                    // With no comment rows at all, the placeholder becomes the no-comments info
                    // row; when comments are already shown and an older page comes back empty, the
                    // placeholder is just removed.
                    if (noComments)
						adapter.setModel(loadingModel.getPosition(), infoModel.create(ProgramHelper.getString(R.string.there_are_no_any_comments)));
					else
						adapter.removeModel(loadingModel.getPosition());
				} else {
					List<IModelPrototype> models = new ArrayList<IModelPrototype>(items.size());
					for (Moment post : items) {
						models.add(commentModel.withMoment(post));
					}
					// The button gets id 0 so onSelected sends its taps to loadMore, and index 0
					// puts it above the older comments of this page.
					if (hasMore)
						models.add(0, viewMoreModel = loadMoreModel.copy().withId(0).withName(ProgramHelper.getString(R.string.view_more)));

					adapter.replaceModels(loadingModel.getPosition(), models);
				}
                // Cleared before loadComments so the next page request and setPosts start from a
                // clean state.
                loadingModel = null;
			}
			loading = false;

            // After every page, newer comments after the last shown one are requested and arrive
            // through updateListener.
            loadComments();
		}
	}

	private void loadComments() {
		// Asks for comments after the last comment row shown, or with an empty start string when
		// none is shown.
		getMomentsService().refresh(momentPost.getUid(), getLastCommentId(), updateListener);
	}

    /**
     * The listener is called to leave the screen: from the back button, after deleting the post
     * itself, and when the post cannot be loaded.
     */
    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_momentsdetails, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        this.context = view.getContext();
        // A fresh view has an empty list, so the next refreshIfNeeded must rebuild it.
        needsReload = true;

		// The host must be ActivityMomentsDetails; any other activity makes this cast throw
		// ClassCastException.
		momentsController = ((ActivityMomentsDetails) getActivity()).getInputController();
		// bindViews must run first, since setupViews uses the fields it assigns, and the input
		// controller it builds needs the context set above.
		bindViews(view);
        setupViews(view);
	}

    /**
     * keyboardDetector is assigned after ChatInputController2 is constructed; keyboardHolder reads
     * that field on each call, so its later calls reach the bound detector.
     */
    protected void bindViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
        listView = (RecyclerView) view.findViewById(R.id.listData);
        hudRoot = (HudRootView) view.findViewById(R.id.pnlHudRoot);
        progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
        inputController = new ChatInputController2(view.findViewById(R.id.viewInputComment), context, hudRoot, keyboardHolder, momentsController);
        connectionState = (ControlConnectionState) view.findViewById(R.id.pnlStates);
        keyboardDetector = (ControlKeyboardDetector) view.findViewById(R.id.keyboardDetector);
    }

    protected void setupViews(View view) {
        headerText.setText(ProgramHelper.getString(R.string.moments_details));
        backButton.setOnClickListener(this);

        adapter = new PrototypeAdapter(context);

        // Model types: 0 progress, 1 post, 2 comment, 3 info, 4 border, 5 load more
        adapter.registerController(headerModel = new ModelCopy(0), new ProgressController(context));
        // The post card is shown collapsed and not clickable here; its link, avatar, translate and
        // menu events go to postListener.
        adapter.registerController(postModel = new MomentsLikesModel(context, momentsController, 1), new MomentCardController(context, getProfile(), momentsController, postListener, hudRoot).setExpanded(false).setClickable(false));
        // Comment rows are selectable, and their events go to commentListener, whose item tap
        // opens the context menu.
        adapter.registerController(commentModel = new MomentsFollowModel(context, momentsController, 2), new CommentController(context, getProfile(), momentsController, commentListener).setSelectable(true));
        adapter.registerController(infoModel = new AdvancedModelInfo(3), new InfoListController(context));
        adapter.registerController(borderModel = new AdvancedModelBorder(4), new BorderController(context, ProgramHelper.getResources().getDimensionPixelSize(R.dimen.indent_10)));
        // Load-more rows report taps back to this fragment through onSelected.
        adapter.registerController(loadMoreModel = new ItemModel(5), new SelectableItemController(context, R.layout.layout_moments_btnloadmore).setListener(this));

        // Nested scrolling is turned off so the list does not start nested scroll passes with an
        // enclosing scroll container.
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Divider decoration with an offset of 2, drawn with the moment-comments divider drawable.
        DividerItemDecoration dividerDecor = new DividerItemDecoration(context, 1).setOffset(2);
        dividerDecor.setDivider(ProgramHelper.getDrawable(com.zenvitor.android.common.R.drawable.divider_momentcomments));
        listView.addItemDecoration(dividerDecor);
        listView.setAdapter(adapter);

        inputController.setListener(new ChatInputController2.ChatInputListener() {
            @Override
            public void onHeightChanged(int newHeight) {
            }

            @Override
            public void onAudioMessage(FileMessage message) {
                // The comment is sent only when tryOpenDialog returns true, that is when no
                // blocking dialog was produced.
                if (tryOpenDialog()) {
                    MomentAudio audio = new MomentAudio();
                    audio.setDuration(message.getSize());
                    // The audio URL is a digest of the local file name, and the same string is the
                    // key given to TransferFiles below.
                    String audioFileName = TextCipher.digest(message.getFile().getName());
                    audio.setUrl(audioFileName);

                    TransferFiles tf = new TransferFiles(getProfile());
                    // The message size is used both as the duration above and as the numeric part
                    // of the token; the file goes into slot 2.
                    tf.setFileForSlot(new AuthTokens(audioFileName, Integer.valueOf(message.getSize())), 2);
                    // TransferFiles is registered on the postModel template, not on a specific
                    // row.
                    postModel.addListener(tf);

                    sendComment(audio, null);
                }
            }

            @Override
            public void onTextMessage(LabelMessage message) {
                if (tryOpenDialog())
                    sendComment(null, message.getValue());
            }
        });

        keyboardHolder.setKeyboardListener(this);
        connectionState.setListener(this);
    }

    /**
     * Returns true only when an activity is attached, no dialog is open and
     * createMomentBlockDialogSilent returns null. A returned dialog stays open and the result is
     * false, and the result is also false whenever a dialog is already open or the fragment is
     * detached.
     */
    private boolean tryOpenDialog(){
        final FragmentActivity activity = getActivity();
        if (activity != null && dialogContainer == null){
            dialogContainer = ActivityNavigationMoments.MomentsDialogs.createMomentBlockDialogSilent(activity, getProfile());
            if (dialogContainer != null) {
                dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogContainer = null;
                    }
                });
            } else {
                return true;
            }
        }

        return false;
    }

	/**
	 * Does nothing when both are null. The update listener is dropped before posting, and
	 * appendListener inserts the result and then starts a new refresh with it.
	 */
	private void sendComment(MomentAudio audio, String text){
		if (audio != null || text != null) {
			getMomentsService().unregister(updateListener);
			getMomentsService().postMoment(audio, text, selectedPost.getMoment(), appendListener);
		}
	}

	/**
	 * Handles the answer to loadSingleMoment. An empty answer, or one before any post is set, is
	 * ignored and leaves the progress overlay showing.
	 */
	private MomentLoadListener<Moment> firstLoadListener = new MomentLoadListener<Moment>() {
		@Override
		public void onPageLoaded(List<Moment> items, boolean hasMore) {
			if (selectedPost != null) {
				if (items != null && !items.isEmpty()) {
					// The first element becomes the shown post, and the overlay is hidden before
					// the list is built.
					momentPost = items.get(0);
                    onAfterLoad();

					if (momentPost != null) {
						refreshIfNeeded();
					} else {
						// A null first element means the post cannot be shown, so the user is told
						// and the screen closes.
						Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.sorry_we_cant_load_this_post_right_now), Toast.LENGTH_SHORT).show();
						if (closeListener != null)
							closeListener.close();
					}
				}
			}
		}
	};

	/**
	 * Answers paged comment requests; hasMore is stored before setPosts reads it.
	 */
	private MomentLoadListener<Moment> refreshListener = new MomentLoadListener<Moment>() {
		@Override
		public void onPageLoaded(List<Moment> items, boolean hasMore) {
			FragmentMomentsDetails.this.hasMore = hasMore;
			setPosts(items);
		}
	};

	/**
	 * Answers posting a comment; the insert happens first so that loadComments starts from the new
	 * last comment.
	 */
	private MomentLoadListener<Moment> appendListener = new MomentLoadListener<Moment>() {
		@Override
		public void onPageLoaded(List<Moment> items, boolean hasMore) {
			insertPosts(items, hasMore);
            loadComments();
		}
	};

	/**
	 * Answers loadComments; newer comments are inserted through the same rules as posted ones.
	 */
	private MomentLoadListener<Moment> updateListener = new MomentLoadListener<Moment>() {
		@Override
		public void onPageLoaded(List<Moment> items, boolean hasMore) {
			insertPosts(items, hasMore);
		}
	};

    /**
     * Handles events from the post card at the top of the list.
     */
    private final MomentCardController.MomentCardListener postListener = new MomentCardController.MomentCardListener() {
        @Override
        public void onLinkClick(String link) {
            loadUserProfile(link);
        }

        @Override
        public void onAvatarClick(MomentsLikesModel post) {
            AnalyticsTracker.logEvent("Avatar（Moments）");

            // Deleted authors get a toast instead of a profile load.
            if (post.isDeleted()) {
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            } else {
                loadUserProfile(post.getSecondaryName());
            }
        }

        @Override
        public void onTranslateClick(TranslatorSettings settings) {
            AnalyticsTracker.logEvent("Translate（Post）");
            translatePost(settings);
        }

        @Override
        public void onContextMenuClick(MomentsLikesModel post) {
            showContextMenu(post);
        }

        // Same pattern as tryOpenDialog, but with the post restriction dialog and the app's
        // current activity: true only when an activity exists, no dialog is open and no
        // restriction dialog is returned.
        @Override
        public boolean isInteractionAllowed() {
            Activity activity = ProgramHelper.getApp().getCurrentActivity();

            if (activity != null && dialogContainer == null){
                dialogContainer = ActivityNavigationMoments.MomentsDialogs.getPostRestrictionDialog(activity, getProfile());
                if (dialogContainer != null) {
                    dialogContainer.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogContainer = null;
                        }
                    });
                } else
                    return true;
            }

            return false;
        }

        @Override
        public void onCardClick(MomentsLikesModel post) {

        }

        @Override
        public boolean onLikeRequested(boolean reportIntent) {
            // Delegates to the inherited shouldShowReport with the caller's report intent.
            return shouldShowReport(reportIntent);
        }
    };

    /**
     * Handles events from comment rows; tapping a comment opens the same context menu as the post.
     */
    private final CommentController.CommentListener commentListener = new CommentController.CommentListener() {
        @Override
        public void onLinkClicked(String link) {
            loadUserProfile(link);
        }

        @Override
        public void onAvatarClicked(MomentsFollowModel item) {
            if (item.isDeleted()) {
                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            } else {
                loadUserProfile(item.getSecondaryName());
            }
        }

        @Override
        public void onItemClicked(MomentsFollowModel item) {
            showContextMenu(item);
        }
    };

	/**
	 * Translates a post or comment into the profile's language and shows a flagged TextBuilder on
	 * it until onSourceTranslated replaces it.
	 */
	private void translatePost(TranslatorSettings source) {
		String lang = LanguageResolver.resolveProfileLanguage(getProfile());
		source.setStatusListener(new TextBuilder(lang).setFlag(true));

        LanguageEntry from = getProfile().getCacheHelper().getPrimaryItem(lang);
        // Uses the code of the cached primary language entry when one exists, otherwise the
        // resolved language string itself.
        String langCode = from != null ? from.getCode() : lang;
		getTranslator().translateSource(source, "", langCode);
	}

	/**
	 * Replaces the view-more button with a progress placeholder and asks for the next 20 comments
	 * starting at the first shown comment; taps while a page is pending are ignored.
	 */
	private void loadMore() {
		if (!loading) {
			loading = true;
			adapter.setModel(viewMoreModel.getPosition(), loadingModel = headerModel.copy());
			viewMoreModel = null;
			loadCommentsPage(20, getFirstCommentId());
		}
	}

	public void setPost(MomentRef post) {
		if (post != null) {
			selectedPost = post;
			// Example: with post "a" loaded, setPost for moment "a" does nothing, while setPost
			// for "b" clears the post and fetches "b".
			boolean load = momentPost == null || !momentPost.getUid().equals(selectedPost.getMoment());
			if (load) {
				momentPost = null;
                needsReload = true;
				// A non-null headerText means the views are bound and the adapter exists; before
				// that, only the fetch is started and onViewCreated sets needsReload later.
				if (headerText != null) {
					adapter.clearModels();
                    onBeforeLoad();
				}
				getMomentsService().loadSingleMoment(selectedPost.getMoment(), firstLoadListener);
			}
		}
	}

	/**
	 * Created on first use and then reused; the override writes the result onto the translated
	 * item.
	 */
	private TranslationDispatcher getTranslator() {
		if (translator == null) {
			translator = new TranslationDispatcher(getProfile()) {
				@Override
				public void onSourceTranslated(final TranslatorSettings item, String src, String dst, final String target) {
					super.onSourceTranslated(item, src, dst, target);

					//If target not empty set target to moment, else show no translation exists message
					if (!TextUtils.isEmpty(target))
						item.setStatusListener(new TextBuilder(dst).setPrefix(target));
                    else
                        item.setStatusListener(new TextBuilder("").setPrefix(ProgramHelper.getString(R.string.msg_no_translation)));
				}
			};
		}
		return translator;
	}

	/**
	 * Compares the loaded post's guid with the current user id; momentPost must be non-null here.
	 */
	private boolean isOwnPost() {
		return momentPost.getGuid().equals(getProfile().getUserId());
	}

	private MomentsManager getMomentsService() {
		// The feed manager of the current profile, used for all moment and comment requests on
		// this screen.
		return getProfile().getMomentsModule().getFeed();
	}

	/**
	 * True only when a post is selected, its data has arrived and the views are bound.
	 */
	private boolean canLoad() {
		return selectedPost != null && momentPost != null && headerText != null;
	}

	/**
	 * Appends a progress placeholder after the header rows and requests the first 20 comments with
	 * an empty start id.
	 */
	private void loadInitialComments() {
		if (!loading && canLoad()) {
			loading = true;

			List<IModelPrototype> models = new ArrayList<IModelPrototype>();
			models.add(loadingModel = headerModel.copy());
			adapter.addModels(models);
			loadCommentsPage(20, "");
		}
	}

	private void loadCommentsPage(int count, String start) {
		if (canLoad()) {
			// loading is set here too, so it stays set until setPosts clears it, even for callers
			// that set it already.
			loading = true;
			getMomentsService().loadComments(selectedPost.getMoment(), count, start, refreshListener);
		}
	}

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * fragment, so refreshTask runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Once a minute, visible post and comment rows are told to update, then the task posts itself
     * again while autoRefresh is still set.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (autoRefresh) {
                final LinearLayoutManager lm = (LinearLayoutManager) listView.getLayoutManager();
                int itemStart = lm.findFirstVisibleItemPosition();
                int itemEnd = lm.findLastVisibleItemPosition();
                // Both positions are -1 when nothing is visible, and then no row is touched.
                if (itemStart >= 0 && itemEnd >= 0) {
                    List<IModelPrototype> models = adapter.getModels();
                    // The bound on models.size keeps visible positions past the adapter's list
                    // from being read.
                    for (; itemStart <= itemEnd && itemStart < models.size(); ++itemStart) {
                        IModelPrototype model = models.get(itemStart);
                        if (model.getType() == 2) {
                            MomentsFollowModel commentModel = (MomentsFollowModel)model;
                            commentModel.notifyUpdated();
                        } else if (model.getType() == 1) {
                            MomentsLikesModel momentModel = (MomentsLikesModel)model;
                            momentModel.notifyUpdated();
                        }
                    }
                }

                // Checked again so that a cancelRefresh made during the loop stops the next run.
                if (autoRefresh)
                    scheduleRefresh();
            }
        }
    };

    /**
     * Feed activity callbacks: the start notifies visible post cards, and the end shows the follow
     * limit dialog.
     */
    private final BusyTracker.Listener momentsListener = new BusyTracker.Listener() {
        @Override
        public void onStart() {
            final LinearLayoutManager lm = (LinearLayoutManager) listView.getLayoutManager();
            int itemStart = lm.findFirstVisibleItemPosition();
            int itemEnd = lm.findLastVisibleItemPosition();
            if (itemStart >= 0 && itemEnd >= 0) {
                List<IModelPrototype> models = adapter.getModels();
                for (; itemStart <= itemEnd && itemStart < models.size(); ++itemStart) {
                    IModelPrototype model = models.get(itemStart);
                    if (model.getType() == 1){
                        MomentsLikesModel postModel = (MomentsLikesModel)model;
                        postModel.notifyUpdated();
                    }
                }
            }
        }

        @Override
        public void onEnd() {
            FragmentActivity activity = FragmentMomentsDetails.this.getActivity();
            // The follow limit dialog appears only when the fragment has an activity and no other
            // dialog is open.
            if (activity != null && dialogContainer == null){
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

	@Override
	public void onResume() {
		super.onResume();
        // Timer, feed, connection, keyboard and input callbacks started here are undone in
        // onPause.
        scheduleRefresh();
        getProfile().getMomentsModule().getFeed().addListener(momentsListener);
		// Connection events 0 and 4 are forwarded to connectionListener.
		getServerApi().addListener(connectionListener, new int[]{0, 4});
		keyboardDetector.enableToggle();
		inputController.restoreInputMode();
		connectionState.connect(getProfile());
		getServerApi().addListener(connectionListener, new int[]{0, 4});
		// While the post has not arrived, the progress overlay is shown again.
		if (momentPost == null)
            onBeforeLoad();
        // Builds the list when the post is known and a reload is pending.
        refreshIfNeeded();
	}

	@Override
	public void onPause() {
		super.onPause();
        // Mirrors onResume; dropping updateListener here means refresh answers received while
        // paused are not applied to the list.
        cancelRefresh();
		keyboardDetector.restoreKeyboard();
		inputController.resetState();
		getMomentsService().unregister(updateListener);
        getProfile().getMomentsModule().getFeed().removeListener(momentsListener);
		connectionState.disconnect();
		getServerApi().removeListener(connectionListener, 0, 4);
	}

    /**
     * Cancels any pending run first so only one is queued, then runs refreshTask after 60 * 1000 =
     * 60000 ms.
     */
    private void scheduleRefresh() {
        cancelRefresh();
        autoRefresh = true;
        handler.postDelayed(refreshTask, 60 * 1000); //Refresh views every minute
    }

    private void cancelRefresh() {
        autoRefresh = false;
        handler.removeCallbacks(refreshTask);
    }

	/**
	 * Passes the session counter to the connection state panel; reset events are ignored.
	 */
	private final ConnectStateListener connectionListener = new ChatSessionRefresher() {
		@Override
		public void onCountChanged(int newCount) {
			if (connectionState != null)
				connectionState.setConnectState(newCount);
		}

		@Override
		public void onReset() {
		}
	};

    /**
     * needsReload is cleared whenever canLoad holds, even when loading is set, so a reload request
     * arriving while a page is pending is dropped.
     */
    private void refreshIfNeeded() {
        if (canLoad()) {
            if (!loading && needsReload) {
                adapter.clearModels();
                buildHeader();
                loadInitialComments();
            }
            needsReload = false;
        }
	}

    /**
     * Puts the post card at index 0 and a border at index 1; loadInitialComments then adds its
     * placeholder at index 2.
     */
    private void buildHeader() {
        final List<IModelPrototype> models = new ArrayList<IModelPrototype>();
        models.add(postModel.withMoment(momentPost));
        models.add(borderModel.copy());
        adapter.addModels(models);
    }

    @Override
    protected void onBeforeLoad() {
        // A ViewStub can be inflated only once, so the inflated view and its animator are kept and
        // reused.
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
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

	/**
	 * Builds and shows a bottom-sheet menu for a post or comment, with entries chosen by admin
	 * flag, developer mode, translation state and ownership.
	 */
	private void showContextMenu(MomentItem momentItem) {
		final MomentItem moment = momentItem;
		final Activity activity = ProgramHelper.getApp().getCurrentActivity();
        if (activity != null && menuDialog == null) {
            menuDialog = new BottomSheetMenuDialog(new BottomSheetMenuDialog.IMenuListener() {
                @Override
                public void onItemSelected(int menuId) {
                    final Activity currentActivity = ProgramHelper.getApp().getCurrentActivity();
                    // Ids 0 to 3 are the normal delete, report, translate and info entries;
                    // negative ids are the admin entries.
                    switch (menuId) {
                        case 0:
                        // The admin delete entry (-3) takes the same path as the normal delete
                        // entry (0).
                        case -3://Delete
                        {
                            // Nothing happens when isBlocked(true) reports the app as blocked.
                            if (!ProgramHelper.getApp().isBlocked(true)) {
                                if (currentActivity != null && dialogContainer == null) {
                                    dialogContainer = Dialogs.createDialog(currentActivity, null,
                                            ProgramHelper.getString(R.string.delete_moment_post_confirmation), ProgramHelper.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // When isIdle() is true, removeLike gets the
                                                    // selected post's source feed and the screen closes.
                                                    if (moment.isIdle()) {
                                                        moment.removeLike(selectedPost.getSource());
                                                        if (closeListener != null)
                                                            closeListener.close();
                                                    } else {
                                                        // Otherwise the row is removed; when no comment rows
                                                        // remain and no page is pending, the no-comments
                                                        // info row is appended.
                                                        moment.removeLike(FeedType.COMMENTS);
                                                        if (moment.getPosition() < adapter.getItemCount()) {
                                                            adapter.removeModel(moment.getPosition());
                                                            boolean hasComments = false;
                                                            List<IModelPrototype> models = adapter.getModels();
                                                            for (int i = 0; i < models.size(); ++i)
                                                                if (models.get(i).getType() == 2) {
                                                                    hasComments = true;
                                                                    break;
                                                                }
                                                            if (!hasComments && !loading)
                                                                adapter.addModel(infoModel.create(ProgramHelper.getString(R.string.there_are_no_any_comments)));
                                                        }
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
                            }
                        }
                        break;
                        case -2:
                        // The admin report entry (-2) takes the same path as the normal report
                        // entry (1).
                        case 1://Report
                        {
                            if (moment.isDeleted())
                                Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
                            else {
                                // isIdle() items go to startReport and isActive() items to
                                // startPostCommentReport; items that are neither get no report.
                                if (moment.isIdle())
                                    startReport(moment.getSecondaryName(), moment.getGenderValue(), moment.loadProfile());
                                else if (moment.isActive())
                                    startPostCommentReport(moment.getSecondaryName(), moment.getGenderValue(), moment.loadProfile());
                            }
                        }
                        break;
                        case -1:
                        {
                            final String reportedText = ProgramHelper.getString(R.string.ask_unflag_from_reported);
                            // Confirmation dialog for the admin verify entry; its yes button calls
                            // submitLike with a feed type chosen below.
                            dialogContainer = Dialogs.createDialog(currentActivity, null,
                                    reportedText, ProgramHelper.getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // isIdle() items submit to FeedType.COMMENTS, all
                                            // others to FeedType.ALL.
                                            if (moment != null)
                                                if (moment.isIdle())
                                                    moment.submitLike(FeedType.COMMENTS);
                                                else
                                                    moment.submitLike(FeedType.ALL);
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
                        case 2://Translate
                        {
                            // Translation runs only when feature 1 is enabled, and the item must
                            // also be a TranslatorSettings for this cast to succeed.
                            if (VersionInfoHandler.instance.checkFeature(1))
                                translatePost((TranslatorSettings) moment);
                        }
                        break;
                        case 3: //Show Info
                        {
                            if (!ProgramHelper.getApp().isBlocked(true)){
                                if (currentActivity != null && dialogContainer == null){
                                    // Shows the item's debug string in a dialog whose button also
                                    // clears dialogContainer.
                                    dialogContainer = Dialogs.createDialog(currentActivity, ProgramHelper.getString(R.string.object_data_dev_moment), moment.toDebugString(), ProgramHelper.getString(R.string.yes), new DialogInterface.OnClickListener() {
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
                            }
                        }
                        break;
                        case -4: //Ban
                            Toast.makeText(ProgramHelper.getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onMenuDismissed() {
                    menuDialog = null;
                }
            });


            // hasValueFlags with 4 on the profile details decides whether the four admin entries
            // are added.
            boolean isAdmin = ProfileHelper.hasValueFlags(getProfile().getDetails(), 4);
            boolean isDevMode = AppConfig.instance.getNetworkConfig().isDeveloperMode();
            if (isAdmin) {
                menuDialog.addItem(-1, null, ProgramHelper.getString(R.string.verify_admin_moment));
                menuDialog.addItem(-2, null, ProgramHelper.getString(R.string.report_admin_moment));
                menuDialog.addItem(-3, null, ProgramHelper.getString(R.string.delete_admin_moment));
                menuDialog.addItem(-4, null, ProgramHelper.getString(R.string.ban_admin_moment));
            }

            if (isDevMode)
                menuDialog.addItem(3, null, ProgramHelper.getString(R.string.object_data_dev_moment));

            // Translate is offered only for active items with status text, no content text yet, no
            // extra text and not flagged as small text.
            if (moment.isActive()){
                CharSequence text = moment.getContentText();
                boolean hasTranslated = text != null && text.length() > 0;
                if (!TextUtils.isEmpty(moment.getStatusText()) && !hasTranslated && !moment.hasExtraText() && !moment.isSmallText()) {
                    menuDialog.addItem(2, null, ProgramHelper.getString(R.string.translate));
                }
            }

            // && binds tighter than ||, so this is isMine() || (isOwnPost() && isActive());
            // isOwnPost is evaluated only when isMine() is false.
            if (moment.isMine() || isOwnPost() && moment.isActive())
                menuDialog.addItem(0, null, ProgramHelper.getString(R.string.delete));

            if (moment.isNotMine())
                menuDialog.addItem(1, null, ProgramHelper.getString(R.string.report));

            // When showing fails, menuDialog is reset so a later tap can open a menu again, and
            // the error is logged.
            try {
                menuDialog.show(activity);
            } catch (Exception ex){
                menuDialog = null;
                AppLogger.logUntaggedError(ex);
            }
        }
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; it asks the host to close the
		// screen.
		if (v.getId() == backButton.getId()) {
			if (closeListener != null)
				closeListener.close();
		}
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Back first hides a shown keyboard, then tries to cancel voice input; the result says
		// whether back was consumed.
		boolean processed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyboardDetector.getCurrentKeyboardState() == ControlKeyboardDetector.EKeyboardState.SHOWN) {
				keyboardDetector.hideKeyboard();
				processed = true;
			}
			if (!processed)
				processed = inputController.cancelVoice();
		}

		return processed;
	}

	@Override
	public int getFragmentType() {
		return 0;
	}

	@Override
	public void onKeyboardShown() {
		// Keyboard detector callbacks are forwarded to the input bar.
		inputController.refreshSendButton();
	}

	@Override
	public void onKeyboardHidden() {
		inputController.resetInput();
	}

	@Override
	public void onKeyboardHeightChanged(int height) {
		inputController.refreshSmiles(height);
	}

	/**
	 * Passes each call to keyboardDetector, reading the field at call time.
	 */
	private class KeyboardHolder implements IKeyboardHolder {

		@Override
		public void setKeyboardListener(ControlKeyboardDetector.IControlKeyboardDetectorListener listener) {
			keyboardDetector.addListener(listener);
		}

		@Override
		public ControlKeyboardDetector.EKeyboardState getKeyboardState() {
			return keyboardDetector.getCurrentKeyboardState();
		}

		@Override
		public void show3() {
			keyboardDetector.showKeyboard();
		}

		@Override
		public void hide() {
			keyboardDetector.hideKeyboard();
		}

		@Override
		public int getHeight2() {
			return keyboardDetector.getKeyboardHeight();
		}
	}

	/**
	 * loadProfile() of the first comment row, used as the start for older pages; an empty string
	 * when no comment row exists.
	 */
	private String getFirstCommentId() {
		for (IModelPrototype model : adapter.getModels()) {
			if (model.getType() == 2) {
				return ((MomentsFollowModel) model).loadProfile();
			}
		}
		return "";
	}

	/**
	 * loadProfile() of the last comment row, used as the start for newer comments; an empty string
	 * when no comment row exists.
	 */
	private String getLastCommentId() {
		List<IModelPrototype> models = adapter.getModels();
		for (int i = models.size() - 1; i >= 0; --i) {
			if (models.get(i).getType() == 2) {
				return ((MomentsFollowModel) models.get(i)).loadProfile();
			}
		}
		return "";
	}

	@Override
	public void onSelected(ItemModel model) {
		// Only the view-more button carries id 0 on this screen, so only that button starts
		// loadMore.
		if (model.getId() == 0) {
			loadMore();
		}
	}

	@Override
	public void getServerClient() {
		// Both callbacks just ask the host activity to refresh its layout.
		notifyActivity();
	}

	@Override
	public void initFacebook() {
		notifyActivity();
	}

    private void notifyActivity() {
        // updateLayout is called only while the fragment is attached to an ActivityMomentsDetails.
        if (isAdded()) {
            final FragmentActivity fa = getActivity();
            if (fa != null && fa instanceof ActivityMomentsDetails)
                ((ActivityMomentsDetails) fa).updateLayout();
        }
    }

    @Override
    public void onLoading(boolean loading) {
        // Runs setPost again with the current post: with the same post loaded it does nothing,
        // otherwise it fetches it.
        setPost(selectedPost);
    }

    public interface CloseListener {
        void close();
    }
}
