/*
 * Runs the game-mode chat screen. It loads a chat room in the background, binds its session, pages
 * the messages into a recycler list, and shows a phrase-book input panel under the list while the
 * connection allows it. Control starts in onResume, which either refreshes a session already bound
 * or runs loadChatRoom, whose result goes to bindChatSession; that requests the first batch, and
 * every load ends in handleLoadResult, which merges the batch, positions the list, marks new
 * messages and finally switches the pending panel in. Scroll events feed the session's message
 * loader and start backward loads at the top. Shared fields such as scrolledToBottom, currentGame,
 * transitioning, activeDialog and dialog coordinate these paths, and onPause removes what onResume
 * registers.
 */
package com.zenvitor.android.ui.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.adapters.AdapterChatGame;
import com.zenvitor.android.adapters.MessageListAdapter;
import com.zenvitor.android.cache.CacheListener;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.common.help_classes.IEventListener;
import com.zenvitor.android.common.help_classes.IKeyboardHolder;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.media.MediaServerV2;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.interfaces.IFragmentBaseExtended;
import com.zenvitor.android.common.ui.popup_menu.ContextMenuPopup;
import com.zenvitor.android.controllers.BaseController;
import com.zenvitor.android.controllers.ChatCell;
import com.zenvitor.android.controllers.ChatCellFactory;
import com.zenvitor.android.controllers.PhraseBookController;
import com.zenvitor.android.controllers.TooltipController;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.entries.IdentifiedBase;
import com.zenvitor.android.entities.entries.UserSettings;
import com.zenvitor.android.entities.notification.ChatEntry;
import com.zenvitor.android.entities.phrasebook.PhraseCategory;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ChatActionTracker;
import com.zenvitor.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.android.help_classes.GuidelinesDialogs;
import com.zenvitor.android.help_classes.MediaActionListener;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RestrictionLevel;
import com.zenvitor.android.help_classes.TrustBadgeController;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.messages.TextMessage;
import com.zenvitor.android.intents.ChatRoomIntent;
import com.zenvitor.android.loaders.ChatLoadTask;
import com.zenvitor.android.loaders.messages.LoadResult;
import com.zenvitor.android.loaders.messages.MessageDirection;
import com.zenvitor.android.loaders.messages.AbstractMessageTracker;
import com.zenvitor.android.loaders.messages.MessageLoadTask;
import com.zenvitor.android.loaders.messages.MessageLoader;
import com.zenvitor.android.messages.ChatAlertBar;
import com.zenvitor.android.messages.ChatDecoratorAlertBar;
import com.zenvitor.android.messages.FileSource;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.LoadingItem;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.messages.NewMessagesLine;
import com.zenvitor.android.messages.PendingScroll;
import com.zenvitor.android.messages.Timed;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.chat.AboutTexts;
import com.zenvitor.android.servers.chat.ChatRoom;
import com.zenvitor.android.servers.chat.ChatRoomSession;
import com.zenvitor.android.servers.callbacks.ImageResultCallback;
import com.zenvitor.android.servers.dispatch.EventHandler;
import com.zenvitor.android.servers.dispatch.GameEventListener;
import com.zenvitor.android.servers.dispatch.GameStateSource;
import com.zenvitor.android.servers.dispatch.SuggestionController;
import com.zenvitor.android.servers.receivers.ReceiverProduct;
import com.zenvitor.android.servers.web.chat.NotificationAction;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.tasks.RemoveEntriesTask;
import com.zenvitor.android.ui.activities.ActivityChatRoom;
import com.zenvitor.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationDiscover;
import com.zenvitor.android.ui.activities.ActivityNavigationSettings;
import com.zenvitor.android.ui.activities.ActivityPreviewProfile;
import com.zenvitor.android.ui.custom.AdvancedRecyclerView;
import com.zenvitor.android.ui.custom.ControllerTouchDetector;
import com.zenvitor.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.android.ui.custom.connection.ControlConnectionState;
import com.zenvitor.android.ui.dialogs.StartReportDialog;
import com.zenvitor.chat.state.IChatInfo;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentChatGame extends FragmentChat
		implements
		View.OnClickListener,
		IEventListener,
		IKeyboardHolder,
		ControlKeyboardDetector.IControlKeyboardDetectorListener,
		IFragmentBaseExtended,
		ChatDecoratorAlertBar.DismissListener,
		GameEventListener,
		ControllerTouchDetector.OnTapListener,
		FragmentUnblock.UnblockListener {

	/**
	 * Duration in milliseconds given to every hide and show animation that switchPanel runs on the
	 * input panels.
	 */
	private final int animationDuration = 120;
	/**
	 * Panels built lazily by getPanel, one per mode, including a null entry for modes createPanel
	 * does not build; onViewCreated empties it so panels tied to an old view hierarchy are not
	 * reused.
	 */
	private Map<EntityTypes.PhraseBookMode, BaseController> gamePanels = new HashMap<EntityTypes.PhraseBookMode, BaseController>();
	private EventHandler eventDispatcher;
	private Context appContext;
	protected ControlConnectionState connectionState;
	/**
	 * Set by the host through setEventListener; it receives event 0 when the back button is
	 * tapped.
	 */
	private IEventListener eventListener;
	private View backButton;
	private View menuButton;
	/**
	 * Set once the end-game tip has been shown, so checkRejectTooltip shows it at most once per
	 * fragment instance.
	 */
	private boolean phraseBookSent;
	private TooltipController gameController;
	/**
	 * True when the user settings report the input control unset for this chat; consumed by the
	 * first load that finds the chat empty, where it may open a guidelines dialog.
	 */
	private boolean pendingWelcome;
	private HudRootView hudRoot;
	private ControlTextView chatInfoText;
	private View headerView;
	private TrustBadgeController trustIndicator;
	private TextView headerText;
	private TextView headerStateText;
	private ControlKeyboardDetector keyboardDetector;
	/**
	 * Mode whose panel counts as current. It can be set before that panel is shown, so the
	 * switchPanel call at the end of handleLoadResult brings in whatever mode was chosen earlier.
	 */
	private EntityTypes.PhraseBookMode currentGame;
	/**
	 * Set when onViewCreated has finished, so bindChatSession only redraws the header once its
	 * views exist.
	 */
	private boolean viewReady;
	/**
	 * True while a panel animation runs; switchPanel drops every request made meanwhile.
	 */
	private boolean transitioning;
	/**
	 * Handed to the phrase book controller when it is created and then reset, so only the first
	 * controller after binding an unblocked chat receives true.
	 */
	private boolean phraseBookPending = false;
	/**
	 * Set after the first load completes; before that, a network recovery only records the phrase
	 * book as the wanted mode instead of switching to it.
	 */
	private boolean messagesLoaded = false;
	/**
	 * Whether the server API holds an entry for this chat's tag; a blocked chat shows no input
	 * panel and keeps the phrase book away on reconnect.
	 */
	private boolean blocked = false;

	/**
	 * Keeps presenceState in step with the data source for the other member only; updates about
	 * any other user id are ignored.
	 */
	private final IdentifiedBase presenceListener = new IdentifiedBase() {
		@Override
		public void process(String userId, int status, UserSettings userSettings) {
			// Without a bound session there is no other member to compare the incoming user id
			// against.
			if (chatSession != null) {
				ProfileView profile = chatSession.findOtherProfile();
				if (profile != null && profile.getUserId().compareTo(userId) == 0)
					presenceState = userSettings;
			}
		}

	};
	private ChatRoomSession chatSession;
	private View scrollOverView;
	/**
	 * Registered in onResume and removed in onPause; when a product id arrives it clears the
	 * phrase book adapter, but only when the phrase book is the current panel.
	 */
	private ReceiverProduct streamListener = new ReceiverProduct() {
		@Override
		public void onProductId(String channel) {
			BaseController gamePanel = getCurrentPanel();
			if (gamePanel != null && gamePanel.getCellType() == EntityTypes.PhraseBookMode.PHRASE_BOOK)
				((PhraseBookController) gamePanel).clearAdapter();
		}
	};
	/**
	 * Writes a status string for the other member into the header and makes it visible; used for
	 * cache subscriptions and called directly with a banned label for banned profiles.
	 */
	private final CacheListener statusListener = new CacheListener() {
		@Override
		public void onEntryUpdated(String userId, String status) {
			if (headerStateText != null && getChatRoom() != null && getChatRoom().findOtherProfile().getUserId().equals(userId)) {
				headerStateText.setText(status);
				headerStateText.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Shows the ear-mode overlay when the media server reports stream type 0 and removes it for
	 * any other type.
	 */
	private MediaServerV2.IStreamTypeChangeListener streamListenerHolder = new MediaServerV2.IStreamTypeChangeListener() {
		@Override
		public void onStreamTypeChanged(int streamType) {
			showEarMode(streamType == 0);
		}
	};
	private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// scrolledToBottom is recomputed only when scrolling stops; while the list moves it is
			// held false, so loads arriving mid-scroll do not pin the list to the end.
			if (newState == RecyclerView.SCROLL_STATE_IDLE)
				updateScrolledToBottom();
			else
				scrolledToBottom = false;
		}

		// Reports the visible range to the session's message loader and starts a backward load
		// when the top row is reached.
		@Override
		protected void onScrollChanged(RecyclerView recyclerView, int firstItem, int lastItem) {
			// Offline mode skips both the loader updates and any backward load.
			boolean onlyOfflineMode = ProgramHelper.getProgramController().isOffline();
			if (chatSession != null && !onlyOfflineMode) {
				// List positions include header rows, so they are shifted to adapter data indices;
				// the last position also drops the header row count, and either lookup can give
				// null at the edges.
				MessageData visibleItem = adapter.getItem(firstItem
						- adapter.getHeaderCount());
				MessageData visibleLast = adapter.getItem(lastItem - (adapter.getHeaderRowCount() + adapter.getHeaderCount()));
				// Scrolling down goes to onUpdate and needs the last item, scrolling up goes to
				// onNew and needs the first item; a null at the required end skips the call.
				if (!isScrollingUp()) {
					if (visibleLast != null)
						chatSession.getMessageLoader().onUpdate(visibleItem, visibleLast);
				} else {
					if (visibleItem != null)
						chatSession.getMessageLoader().onNew(visibleItem, visibleLast);
				}
			}

			// A backward load is only considered at row 0 of a non-empty list whose game state has
			// no start item; every other case hides the loading row.
			if (firstItem == 0 && chatSession != null && adapter.getDataCount() > 0 && !chatSession.getGameStateSource().hasStartItem())
				if (chatSession.isRevisionAhead() && !onlyOfflineMode) {
					// A load already showing, or a list locked by an earlier request, blocks
					// another, so one backward load runs at a time.
					if (!scrollController.isLoading() && !chatList.isLocked()) {
						scrollController.showLoading();
						// The request is posted 10 ms later rather than run inside the scroll
						// callback; the list is locked just before it starts and handleLoadResult
						// unlocks it when the backward result arrives.
						getChatRoomActivity().postDelayedTask(new Runnable() {
							@Override
							public void run() {
								chatList.lock();
								requestMessages(false, MessageDirection.BACKWARD);

							}
						}, 10);
					}
				} else
					scrollController.markHidden();
			else
				scrollController.markHidden();
		}
	};
	/**
	 * Non-null while the popup is built or showing; cleared when it is dismissed, when showing
	 * fails, and in onPause.
	 */
	private ContextMenuPopup contextMenu;

	/**
	 * Built lazily on first use from the current profile and then reused.
	 */
	public TooltipController getTooltipController() {
		if (gameController == null)
			gameController = new TooltipController(getProfile());
		return gameController;
	}

	private AdvancedRecyclerView chatList;
	/**
	 * Bar offering a jump to new messages; applyLoadedMessages shows it and clearNewMessagesLine
	 * or a paused loader hides it.
	 */
	private ChatAlertBar footerController;
	/**
	 * Notification bar driven by updateNotificationBar; its dismissal is reported through
	 * onAlertBarDismissed while the fragment is resumed.
	 */
	private ChatDecoratorAlertBar inputPanel;

	/**
	 * Whether the list sits at its end; load handling, adapter events and the scroll tracker read
	 * it to decide whether to pin the list to the last row after content changes.
	 */
	private boolean scrolledToBottom;

	/**
	 * Given the session's game state and the adapter in bindChatSession, and refreshed there and
	 * on every onRefresh.
	 */
	private SuggestionController syncManager = new SuggestionController();
	/**
	 * Restriction dialog slot; while it is set, canReport, canSendMessages, isChatAllowed and
	 * startReport refuse, and each dialog's dismiss listener clears it again.
	 */
	private DialogContainer activeDialog;
	/**
	 * Slot for informational dialogs; while it is set, the image previewer, chat info, the
	 * favourites removal prompt, the update notice and the history notice are not opened.
	 */
	private DialogContainer dialog;
	/**
	 * Data source settings for the other member, filled by presenceListener; null means no entry
	 * so far, and its value decides which favourites item the menu offers.
	 */
	private UserSettings presenceState;

	private LinearLayout inputContainer;

	private final ScrollTracker scrollTracker = new ScrollTracker();

	/**
	 * Pending reset of the header state text; while it is non-null, updateHeaderState leaves the
	 * member names and badge untouched.
	 */
	private Timer hideTimer;

	/**
	 * Counts the list as at the bottom when the last visible position plus header rows reaches the
	 * total minus one minus header rows. With 1 header row and 20 rows in total the bound is 18,
	 * so a last visible position of 17 or more qualifies.
	 */
	private void updateScrolledToBottom() {
		scrolledToBottom = chatList.getLastVisiblePosition() + adapter.getHeaderRowCount() >= adapter.getTotalCount()
				- 1 - adapter.getHeaderRowCount();
	}

	/**
	 * Created once by createSessionHandle and reused for every later session binding.
	 */
	private MediaActionListener sessionHandle;
	/**
	 * Loading row shown at the top of the list while a backward load runs.
	 */
	private LoadingItem scrollController;
	private MessageListAdapter adapter;

	/**
	 * Adapter, loading row and event dispatcher are created with the fragment object rather than
	 * with its view, so they persist across every onCreateView of the same instance.
	 */
	public FragmentChatGame() {
		scrollController = new LoadingItem(ProgramHelper.getContext());
		adapter = new MessageListAdapter(this, scrollController);
		eventDispatcher = new EventHandler();
	}

	/**
	 * Retaining the instance keeps the fragment object when its activity is recreated, so
	 * chatSession stays set and onResume takes its refresh path instead of loading the room again.
	 */
	public static FragmentChatGame newInstance(Bundle arguments) {
		FragmentChatGame f = new FragmentChatGame();
		f.setArguments(arguments);
		f.setRetainInstance(true);
		return f;
	}

	/**
	 * Forwards a connection state id to the indicator; it is ignored until findViews has found the
	 * indicator.
	 */
	public void onConnectStateChanged(int connectionStateID) {
		if (connectionState != null)
			connectionState.setConnectState(connectionStateID);
	}

	/**
	 * Called from the indicator's loading callback. Disconnected or offline removes the input
	 * panel; otherwise a blocked chat keeps none, and before the first load only currentGame is
	 * set so handleLoadResult shows the phrase book later.
	 */
	private void onNetworkStateChanged() {
		if (connectionState.isDisconnected() || ProgramHelper.getProgramController().isOffline())
			switchPanel(EntityTypes.PhraseBookMode.NONE, false);
		else {
			if (blocked)
				return;
			if (messagesLoaded)
				switchPanel(EntityTypes.PhraseBookMode.PHRASE_BOOK, false);
			else
				currentGame = EntityTypes.PhraseBookMode.PHRASE_BOOK;

		}
	}

	public ChatRoom getChatRoom() {
		return chatSession;
	}

	@Override
	public String getChatId() {
		return chatSession != null ? chatSession.getTag() : null;
	}

	/**
	 * The tracker is built on the first call only; later calls return it even when given another
	 * user id.
	 */
	private MediaActionListener createSessionHandle(String userId) {
		if (sessionHandle == null) {
			sessionHandle = new ChatActionTracker(userId);
		}
		return sessionHandle;
	}

	/**
	 * Leaves the chat through the host activity; does nothing when the fragment is detached.
	 */
	private void closeRoom(boolean isBackKey) {
		ActivityChatRoom activity = getChatRoomActivity();
		if (activity != null)
			activity.exitChat(isBackKey);
	}

	/**
	 * Takes a freshly loaded session and wires its callbacks to this fragment. A session without
	 * another member closes the room at once; otherwise the header, game state, adapter, media and
	 * send listeners are attached, the target panel mode is chosen, and the first backward load is
	 * requested.
	 */
	private void bindChatSession(ChatRoomSession chatSession) {
		this.chatSession = chatSession;
		// The session is resumed before any of its profile or game data is read below.
		this.chatSession.onResume();
		ProfileView profile = this.chatSession.findOtherProfile();
		if (profile == null)
			closeRoom(false);
		else {
			resetAgreement();
			headerStateText.setText("");
			requestContactState();
			this.chatSession.getGameStateSource().setCallback(eventDispatcher);
			adapter.setChatController(this.chatSession);
			this.chatSession.getMediaServer().setStreamTypeChangeListener(
					streamListenerHolder);
			this.chatSession.setSendListener(createSessionHandle(profile
					.getUserId()));
			// A blocked chat starts with no panel and no pending flag; an unblocked one targets
			// the phrase book and records whether the welcome dialog may be needed.
			blocked = getServerApi().containsEntry(this.chatSession.getTag());
			if (blocked) {
				currentGame = EntityTypes.PhraseBookMode.NONE;
				phraseBookPending = false;
			} else {
				pendingWelcome = AppConfig.instance.getUserSettings().isChatInputControlUnset(this.chatSession.getTag());
				currentGame = EntityTypes.PhraseBookMode.PHRASE_BOOK;
				phraseBookPending = true;
			}
			// Before onViewCreated has run the header views do not exist; afterwards tag 0 redraws
			// the title, since no reset timer is pending at this point unless one is still
			// running.
			if (viewReady)
				updateHeaderState(0);
			getServerApi().setSession(chatSession.getChat());

			// The tracker clears the new-messages separator when the loader is cleared, and hides
			// the jump bar whenever a change arrives while the loader is paused.
			this.chatSession.setMessageLoader(new AbstractMessageTracker(this.chatSession) {
				@Override
				public void onCleared() {
					super.onCleared();
					clearNewMessagesLine();
				}

				@Override
				public void onChanged() {
					super.onChanged();
					if (footerController != null && FragmentChatGame.this.chatSession.getMessageLoader().isPaused())
						footerController.hide();
				}
			});

			// Opens the image previewer with every image item currently in the adapter, starting
			// at the tapped one; skipped while an informational dialog is open.
			this.chatSession.setChatHandler(new ImageResultCallback() {
				@Override
				public void onResult(ImageFileSource imageSource) {
					if (adapter == null)
						return;
					if (dialog != null)
						return;
					List<FileSource> items = adapter
							.getImageItems();
					ActivityImagePreviewer.open(getActivity(), items, imageSource);
				}

			});

			syncManager.setGameState(this.chatSession.getGameStateSource());
			syncManager.setAdapter(adapter);
			syncManager.refresh();

			// First load of this session, backward from the newest messages, with the progress
			// indicator shown.
			requestMessages(true, MessageDirection.BACKWARD);
			// The unblock fragment gets this fragment as its listener, so onUnblocked brings the
			// phrase book back.
			if (blocked)
				getFragmentManager().beginTransaction().add(R.id.fl_game_container_fr_unblock, FragmentUnblock.newInstanceWithListener(this.chatSession.getTag(), this)).commit();
			requestOpponentStatus(profile, chatSession.getTag());
		}
	}

	/**
	 * Sends notice 3 through the session while online; runs when a session is bound and on every
	 * resume with a session.
	 */
	private void resetAgreement() {
		if (!ProgramHelper.getProgramController().isOffline())
			chatSession.sendNotice(3);
	}

	/**
	 * Resets the phrase book selection and may show the end-game tip; does nothing when another
	 * panel or none is current.
	 */
	private void resetPhraseBookSelection() {
		BaseController gamePanel = getCurrentPanel();
		if (gamePanel != null && gamePanel.getCellType() == EntityTypes.PhraseBookMode.PHRASE_BOOK) {
			((PhraseBookController) gamePanel).refresh((Integer) null);
			checkRejectTooltip();
		}
	}

	/**
	 * Shows the end-game tip when the game status has bit 2 or bit 16 set, at most once and never
	 * over a visible tip. Status 18 has both bits and shows it; status 4 has neither and does
	 * nothing.
	 */
	private void checkRejectTooltip() {
		if (phraseBookSent)
			return;
		if (getTooltipController().isShowing())
			return;
		int userState = chatSession.getGameStateSource().getStatus();
		if ((userState & 2) == 2 || (userState & 0x10) == 16) {
			getTooltipController().showEndGameTip(chatSession.getTag(), hudRoot, headerView, menuButton);
			phraseBookSent = true;
		}
	}

	/**
	 * Tags 1 and 2 are transient: their text stays until the timer resets the header with tag 3.
	 * Other tags restore the member names and trust badge, but only when no reset is pending. An
	 * empty message keeps the previous state text, and the view is made visible in every case.
	 */
	@Override
	public void updateHeaderState(int tag) {
		ActivityChatRoom activity = getChatRoomActivity();
		if (activity == null)
			return;
		String msg = activity.getStateText(tag);
		if (tag == 1 || tag == 2) {
			scheduleHeaderReset();
		} else if (chatSession != null && hideTimer == null) {
			headerText.setText(chatSession.getMemberNames());
			trustIndicator.updateBadge(chatSession.findOtherProfile());
		}
		if (!StringHelper.isEmpty(msg)) {
			headerStateText.setText(msg);
		}
		headerStateText.setVisibility(View.VISIBLE);
	}

	/**
	 * Restarts the 3-second countdown; a call while one is pending cancels it, so only the latest
	 * transient state gets reset. The Timer task runs on its own thread, so the reset is posted to
	 * the view, and clearing hideTimer first lets updateHeaderState restore the title.
	 */
	public void scheduleHeaderReset() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
		hideTimer = new Timer();
		hideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				headerStateText.post(new Runnable() {
					@Override
					public void run() {
						hideTimer = null;
						updateHeaderState(3);
					}
				});
			}
		}, 3000L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Context from the inflater, used later for toasts, the phrase book controller and the
		// local broadcast manager.
		appContext = inflater.getContext();
		return inflater.inflate(R.layout.fragment_chatgameroom, container,
				false);
	}

	/**
	 * Panels are dropped because their root views belong to the previous hierarchy; findViews must
	 * run before setupViews, which uses every field it fills.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gamePanels.clear();
		findViews();
		setupViews();
		viewReady = true;
		getTooltipController().reset();
	}

	/**
	 * A load without From, To or Position keys: the range follows from the direction alone, and
	 * handleLoadResult positions the list by the item count before the merge.
	 */
	private void requestMessages(boolean withProgress, final MessageDirection direction) {
		showProgress(withProgress);
		Bundle bundle = new Bundle();
		bundle.putInt("Direction", direction.ordinal());
		bundle.putInt("What", 2);
		loadMessages(bundle);
	}

	/**
	 * When the first requested message is one or two past the read marker, the range widens back
	 * to start at the marker; From never goes below 1. Marker 40 with virtualFirst 42 gives an
	 * offset of 2 and From 40; virtualFirst 45 keeps From 45. WithNotification -1 suppresses the
	 * jump bar, and Position makes the result scroll to virtualFirst.
	 */
	private void requestMessagesRange(MessageDirection direction, int virtualFirst,
									  int virtualLast) {
		int notifizedMessage = virtualFirst - chatSession.getReadMarker();
		int from;
		if (notifizedMessage > 0 && notifizedMessage <= 2) {
			from = virtualFirst - notifizedMessage;
		} else {
			from = virtualFirst;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("Direction", direction.ordinal());
		bundle.putInt("What", 2);
		bundle.putInt("From", from < 1 ? 1 : from);
		bundle.putInt("To", virtualLast);
		bundle.putInt("WithNotification", -1);
		bundle.putInt("Position", virtualFirst);
		loadMessages(bundle);
	}

	/**
	 * Runs the load on the shared executor; onPostExecute runs on the main thread, hides the
	 * loading row and passes the result with the same request bundle to handleLoadResult.
	 */
	@Override
	public void loadMessages(final Bundle args) {
		MessageLoadTask loadTask = new MessageLoadTask(chatSession) {
			@Override
			protected void onPostExecute(LoadResult result) {
				super.onPostExecute(result);
				scrollController.markHidden();
				handleLoadResult(result, args);
			}
		};
		loadTask.executeOnExecutor(ThreadPools.executor,
				new Bundle[] { args });
	}

	/**
	 * Loads the room described by the fragment arguments. A missing room, chat or game state shows
	 * an error toast and closes the room; otherwise the session is bound and the room stays open.
	 */
	private void loadChatRoom() {
		ChatLoadTask loadTask = new ChatLoadTask(getProfile(), 4) {
			@Override
			protected void onPostExecute(ChatRoom result) {
				handleLoaded(result);
			}

			protected void handleLoaded(ChatRoom room) {
				super.onPostExecute(room);
				if (room == null || room.getChat() == null
						|| ((ChatRoomSession) room).getGameStateSource() == null)
					Toast.makeText(
							appContext,
							ProgramHelper.getString(R.string.oops_something_broke_contact_support),
							Toast.LENGTH_SHORT).show();
				else {
					bindChatSession((ChatRoomSession) room);
					return;
				}
				closeRoom(false);
			}
		};
		loadTask.executeOnExecutor(ThreadPools.EXECUTOR,
				new Bundle[] { getArguments() });
	}

	/**
	 * A retained, bound session is refreshed in place: listeners are registered again, newer
	 * messages are loaded forward when the session holds any, and the header is redrawn. Without a
	 * session the list is cleared and the room is loaded from the arguments. onPause removes what
	 * is registered here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getDataSource().addListener(presenceListener);
		showEarMode(false);
		keyboardDetector.start();
		getTooltipController().reset();
		BaseController gamePanel = getCurrentPanel();
		if (gamePanel != null)
			gamePanel.onDataChanged(false, null);
		LocalBroadcastManager.getInstance(appContext).registerReceiver(
				streamListener, ReceiverProduct.getIntentFilter());
		clearHud();
		AnalyticsTracker.logEvent("Show Chat Game");
		if (chatSession != null) {
			resetAgreement();
			requestOpponentStatus(chatSession.findOtherProfile(), chatSession.getTag());
			chatSession.getMediaServer().setStreamTypeChangeListener(streamListenerHolder);
			getServerApi().setSession(chatSession.getChat());
			chatSession.onResume();
			adapter.notifyDataSetChanged();
			// Only a session that already holds messages requests a forward load here.
			if (chatSession.getMessageCount() > 0) {
				requestMessages(true, MessageDirection.FORWARD);
			}
			headerText.setText(chatSession.getMemberNames());
			trustIndicator.updateBadge(chatSession.findOtherProfile());
			requestContactState();
		} else {
			showProgress(true);
			adapter.clearItems();
			loadChatRoom();
		}
		// The indicator is connected first and then given the current throttle state of the chat
		// client.
		connectionState.connect(getProfile());
		onConnectStateChanged(getProfile().getChatClient().getThrottle().getState());
		inputPanel.setDismissListener(this);
		eventDispatcher.setListener(this);
	}

	/**
	 * Asks the data source to refresh the other member's entry, skipping system ids and the case
	 * with no own profile; presenceListener listens on that same data source.
	 */
	private void requestContactState() {
		if (chatSession != null) {
			ProfileView profile = chatSession.findOtherProfile();
			if (profile != null && !AboutTexts.isSystemId(profile.getUserId()) && getProfileRef() != null) {
				getDataSource().refreshEntries(profile.getUserId());
			}
		}
	}

	@Override
	public void refreshList() {
		// Redraws every row; ignored before the adapter exists.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public String getTitle() {
		return chatSession != null ? chatSession.getChatTitle() : null;
	}

	/**
	 * The game chat has a single page, so page requests from the host change nothing.
	 */
	@Override
	public void showPage(int index) {
	}

	@Override
	public void setPageIndex(int pageIx) {
	}

	/**
	 * The instance is retained, so the session and adapter survive without a saved bundle.
	 */
	@Override
	public void restoreState(Bundle savedInstanceState) {
	}

	/**
	 * Redraws the rows so their time labels follow the clock.
	 */
	@Override
	public void onTimeTick() {
		refreshList();
	}

	/**
	 * A change of this chat may change the game state, so the panel is resynchronised.
	 */
	@Override
	public void handleEvent(int event) {
		onRefresh();
	}

	/**
	 * Builds the panel for a mode on its first request and caches it, so later calls in the same
	 * view return the same controller.
	 */
	private BaseController getPanel(EntityTypes.PhraseBookMode game) {
		if (!gamePanels.containsKey(game))
			gamePanels.put(game, createPanel(game));
		return gamePanels.get(game);
	}

	/**
	 * Only the phrase book mode has a panel; its listener routes panel actions into the session
	 * and the tooltip controller. The pending flag is passed once and reset, so a panel rebuilt
	 * after a view change starts without it.
	 */
	private BaseController createPanel(EntityTypes.PhraseBookMode game) {
		PhraseBookController controller;
		switch (game) {
			case PHRASE_BOOK:
				controller = new PhraseBookController(appContext, hudRoot, chatSession, this, phraseBookPending);
				controller.setListener(new PhraseBookController.PhrasebookListener() {
					@Override
					public void onHintShown(TextMessage textMessage) {
						// The hint is stored only when sending passes the restriction check; it is
						// tagged with the game state's limit value first.
						if (canSendMessages()) {
							textMessage.gameId = chatSession.getGameStateSource().getLimit();
							chatSession.setItem(textMessage);
						}
					}

					@Override
					public void onRetry() {
						// The static tab field preselects the audio phrase book section before the
						// discover activity starts, and this activity then finishes.
						ActivityNavigationDiscover.currentSection = EntityTypes.NavigationTab.PHRASE_BOOK_AUDIO;
						getActivity().startActivity(
								new Intent(getActivity(),
										ActivityNavigationDiscover.class));
						getActivity().finish();
					}

					@Override
					public void onLevelSelected(int agreement) {
						// The selected value is sent as a notice only while online.
						if (!ProgramHelper.getProgramController().isOffline())
							chatSession.sendNotice(agreement);
					}

					@Override
					public boolean onTutorialStepFour(View tooltipPanel,
													   View messageContainer,
													   View cell, View cmdCancel) {
						return getTooltipController().showLanguageLevelTip(chatSession.getTag(), hudRoot, tooltipPanel,
								messageContainer, cell, cmdCancel, chatInfoText,
								adapter.getDataCount() - 1);
					}

					@Override
					public boolean onTutorialStepThree(View tooltipPanel, View container,
														 View cmdCancel) {
						return getTooltipController().showInviteTip(chatSession.getTag(), hudRoot, tooltipPanel,
								container, cmdCancel);
					}

					@Override
					public boolean onTutorialStep(View tooltipPanel,
													   View cmdCancel) {
						return getTooltipController().showPlayGamesTip(chatSession.getTag(), hudRoot, tooltipPanel, cmdCancel);
					}

					@Override
					public void onGameStart(PhraseBook phraseBook,
													 PhraseCategory phraseCategory) {
						chatSession.selectCategory(chatSession.getGameStateSource().getLimit(),
								phraseBook, phraseCategory);
					}

					@Override
					public void onInviteDiscarded() {
						if (canSendMessages())
							chatSession.setGameStatus(EntityTypes.GameFinishReason.REJECTED);
					}

					@Override
					public void onCancel() {
						checkRejectTooltip();
					}

					@Override
					public void onVisibilityChanged(boolean state) {
						// Saves the list position when the panel appears and restores it when it
						// hides, so the resize of the input area does not move the list.
						if (state)
							scrollTracker.save();
						else
							scrollTracker.restore();
					}
				});
				phraseBookPending = false;
				break;
			default:
				controller = null;
		}

		return controller;
	}

	/**
	 * Returns true only with a session, no restriction dialog open, no report restriction and a
	 * live connection. A restriction or a lost connection opens one dialog held in activeDialog,
	 * whose dismissal frees the slot for the next check; with no activity the check refuses
	 * without a dialog.
	 */
	private boolean canReport() {
		if (chatSession == null)
			return false;

		if (activeDialog != null)
			return false;

		RestrictionLevel level = chatSession
				.getReportRestriction();
		if (level != RestrictionLevel.None) {
			String message = "";
			// A restriction level outside these three leaves the dialog message empty.
			if (level == RestrictionLevel.Default)
				message = ProgramHelper.getString(R.string.action_restricted_report_user);
			else if (level == RestrictionLevel.NotVerified)
				message = ProgramHelper.getString(R.string.action_restricted_verify_report_user);
			else if (level == RestrictionLevel.NotVerifiedExtended)
				message = ProgramHelper.getString(R.string.action_restricted_ts_verify_report_user);
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activeDialog = Dialogs.show(activity, ProgramHelper.getString(R.string.action_restricted),
						message, ProgramHelper.getString(R.string.ok), null, null, null, null, null);
				activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activeDialog = null;
					}
				});
			}
			return false;
		} else if (connectionState.isDisconnected()) {
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activeDialog = Dialogs.show(activity,
						ProgramHelper.getString(R.string.information),
						ProgramHelper.getString(R.string.report_cant_connect_to_server_try_again),
						ProgramHelper.getString(R.string.ok), null, null,
						null, null, null);
				activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activeDialog = null;
					}
				});
			}
			return false;
		}

		return true;
	}

	/**
	 * Same dialog scheme as canReport, but for sending: only the send restriction is checked, not
	 * the connection.
	 */
	private boolean canSendMessages() {
		if (chatSession == null) return false;
		if (activeDialog != null) return false;
		RestrictionLevel level = chatSession.getSendRestriction();
		if (level != RestrictionLevel.None) {
			String message = "";
			if (level == RestrictionLevel.Default)
				message = ProgramHelper.getString(R.string.action_restricted_send_messages);
			else if (level == RestrictionLevel.NotVerified)
				message = ProgramHelper.getString(R.string.action_restricted_verify_send_messages);
			else if (level == RestrictionLevel.NotVerifiedExtended)
				message = ProgramHelper.getString(R.string.action_restricted_ts_verify_send_messages);
			FragmentActivity activity = getActivity();
			if (activity != null) {
				activeDialog = Dialogs.show(activity, ProgramHelper.getString(R.string.action_restricted),
						message, ProgramHelper.getString(R.string.ok), null, null, null, null, null);
				activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activeDialog = null;
					}
				});
			}
		} else
			return true;
		return false;
	}

	/**
	 * Null when the mode is NONE or its panel has not been built in this view.
	 */
	private BaseController getCurrentPanel() {
		return gamePanels.get(currentGame);
	}

	private void switchPanel(EntityTypes.PhraseBookMode phraseBookMode, final boolean postpone) {
		switchPanel(phraseBookMode, postpone, null);
	}

	/**
	 * Replaces the input panel with the one for newGame. With an outgoing panel and a hidden
	 * incoming one, the old one hides first and the new one is added afterwards; otherwise any old
	 * panel hides while any hidden new one shows. The list position is saved before and restored
	 * after the show animation, which is also when the new panel receives onDataChanged.
	 */
	private void switchPanel(final EntityTypes.PhraseBookMode newGame, final boolean postpone, final Object updateInfo) {
		// Requests made during an animation are dropped, not queued.
		if (transitioning)
			return;
		// Showing a panel needs a connection and online mode; NONE always passes, so the panel can
		// still be removed when the network goes.
		if (newGame != EntityTypes.PhraseBookMode.NONE && (connectionState != null && connectionState.isDisconnected() || ProgramHelper
				.getProgramController().isOffline()))
			return;
		final BaseController oldPanel = getCurrentPanel();
		final View from;
		// The outgoing panel only animates out when it differs from the target; a switch to the
		// current mode leaves it in place.
		if (oldPanel != null && oldPanel.getCellType() != newGame) {
			oldPanel.refreshView();
			from = oldPanel.getRootView();
		} else
			from = null;
		final BaseController newPanel;
		final View to;
		if (newGame != EntityTypes.PhraseBookMode.NONE) {
			newPanel = getPanel(newGame);
			to = newPanel.getRootView();
		} else {
			to = null;
			newPanel = null;
		}
		// The sequential path applies only when the target panel is not already visible.
		if (from != null && to != null && to.getVisibility() != View.VISIBLE) {
			scrollTracker.save();
			transitioning = true;
			AnimationHelper.IAnimationListener animationListener = new AnimationHelper.IAnimationListener() {
				@Override
				public void onAnimationEnd() {
					// Removing the old view and adding the new one are posted rather than done
					// inside the animation callback, and the add is queued 1 ms later.
					from.post(new Runnable() {
						@Override
						public void run() {
							inputContainer.removeView(from);
							from.setVisibility(View.GONE);
						}
					});
					to.postDelayed(new Runnable() {
						@Override
						public void run() {
							to.setVisibility(View.VISIBLE);
							inputContainer.addView(to, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							// The new panel resumes before its show animation starts; its data
							// update waits for the animation end below.
							newPanel.onResume();
							Animation anim = AnimationHelper.createShowAnimation(new AnimationHelper.IAnimationListener() {
								@Override
								public void onAnimationEnd() {
									transitioning = false;
									newPanel.onDataChanged(postpone, updateInfo);
									scrollTracker.restore();
								}
							});
							anim.setDuration(animationDuration);
							to.startAnimation(anim);
						}
					}, 1);
				}
			};
			Animation anim = AnimationHelper.createHideAnimation(animationListener);
			anim.setDuration(animationDuration);
			from.startAnimation(anim);
		} else {
			// Reached when one side is missing or the target is already visible; any outgoing
			// panel still animates out and is removed.
			if (from != null) {
				transitioning = true;
				AnimationHelper.IAnimationListener animationListener = new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationEnd() {
						from.post(new Runnable() {
							@Override
							public void run() {
								from.setVisibility(View.GONE);
								inputContainer.removeView(from);
								transitioning = false;
							}
						});
					}
				};
				Animation anim = AnimationHelper
						.createHideAnimation(animationListener);
				anim.setDuration(animationDuration);
				from.startAnimation(anim);
			}

			// A target that is already visible is left as it is.
			if (to != null && to.getVisibility() != View.VISIBLE) {
				scrollTracker.save();
				transitioning = true;
				to.setVisibility(View.VISIBLE);
				inputContainer.addView(to, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				newPanel.onResume();
				Animation anim = AnimationHelper.createShowAnimation(new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationEnd() {
						transitioning = false;
						newPanel.onDataChanged(postpone, updateInfo);
						scrollTracker.restore();
					}
				});
				anim.setDuration(animationDuration);
				to.startAnimation(anim);
			}
		}

		// Set at once, not at animation end, so getCurrentPanel returns the new panel while it is
		// still appearing.
		currentGame = newGame;
	}

	/**
	 * Back goes to the tooltip controller first. If it is not consumed there: with a panel mode, a
	 * missing panel or one refusing back clears the HUD and leaves back to the host, while a panel
	 * allowing back consumes it; with no mode, back is consumed only if the HUD had views. Other
	 * keys are never consumed.
	 */
	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		boolean processed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!getTooltipController().onBackPressed()) {
				if (currentGame != EntityTypes.PhraseBookMode.NONE) {
					BaseController gamePanel = getCurrentPanel();
					if (gamePanel == null || !gamePanel.isBackAllowed()) {
						clearHud();
						processed = false;
					}
				} else
					processed = clearHud();
			}
		} else
			processed = false;
		return processed;
	}

	/**
	 * Returns true only when the HUD had children to remove; its background is reset to
	 * transparent at the same time.
	 */
	private boolean clearHud() {
		if (hudRoot.getChildCount() != 0) {
			hudRoot.removeAllViews();
			hudRoot.setBackgroundColor(ProgramHelper.getColor(android.R.color.transparent));
			return true;
		}
		return false;
	}

	/**
	 * Banned profiles get the banned label directly; others subscribe to the status cache for this
	 * chat, and onPause unsubscribes.
	 */
	private void requestOpponentStatus(ProfileView profile, final String chatId) {
		if (!ProfileHelper.isBanned(profile))
			chatSession.getProfile2().getStatusCache()
					.subscribe(profile.getUserId(), chatId, statusListener);
		else
			statusListener.onEntryUpdated(profile.getUserId(), ProgramHelper.getString(R.string.banned));
	}

	/**
	 * Reverses the onResume registrations. With no session, or a failing cache, the unsubscribe
	 * throws inside the try; the error is logged and teardown continues.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			chatSession.getProfile2().getStatusCache()
					.unsubscribe(statusListener);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
		getDataSource().removeListener(presenceListener);
		connectionState.disconnect();
		eventDispatcher.setListener((GameEventListener) null);
		if (chatSession != null)
			chatSession.getMediaServer().setStreamTypeChangeListener(null);
		if (contextMenu != null) {
			contextMenu.dismiss();
			contextMenu = null;
		}
		keyboardDetector.stop();
		getTooltipController().dismissTip();

		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(
				streamListener);
		BaseController panel = getCurrentPanel();
		if (panel != null)
			panel.refreshView();
		// With a session, media stops, the server session is cleared, and a copy of the adapter's
		// items is handed to RemoveEntriesTask on the executor; an empty list starts no task.
		if (chatSession != null) {
			chatSession.stopMedia();
			getServerApi().clearSession(chatSession.getChat());
			List list = new ArrayList(adapter.getItems());
			if (list.size() > 0)
				ThreadPools.EXECUTOR.execute(new RemoveEntriesTask(
						getProfile(), list));
		}
		inputPanel.setDismissListener((ChatDecoratorAlertBar.DismissListener) null);
	}

	@Override
	public void setEventListener(IEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Does nothing when the fragment has no view; otherwise every view field is looked up again
	 * and both alert bars are rebuilt for the new view.
	 */
	private void findViews() {
		View view = getView();
		if (view == null)
			return;
		connectionState = (ControlConnectionState) view
				.findViewById(R.id.pnlStates);
		trustIndicator = new TrustBadgeController(
				(ImageView) getView().findViewById(R.id.imgConfirmState),
				R.drawable.ic_settings_trust_header,
				R.drawable.ic_settings_suspicious_header);
		headerView = view.findViewById(R.id.pnlHeader);
		chatInfoText = (ControlTextView) view
				.findViewById(R.id.txtChatInfo);
		keyboardDetector = (ControlKeyboardDetector) view
				.findViewById(R.id.keyboardDetector);
		backButton = view.findViewById(R.id.btnBack);
		menuButton = view.findViewById(R.id.btnOpenMenu);

		this.chatList = (AdvancedRecyclerView) view.findViewById(R.id.lvChat);

		// Vertical linear layout for the message list.
		LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		chatList.setLayoutManager(layoutManager);

		footerController = new ChatAlertBar(getActivity(), getProfile(), view);
		inputPanel = new ChatDecoratorAlertBar(
				getActivity(), view);

		hudRoot = (HudRootView) view.findViewById(R.id.viewHud);
		inputContainer = (LinearLayout) view.findViewById(R.id.viewInput);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		headerStateText = (TextView) view.findViewById(R.id.txtHeaderState);
		scrollOverView = view.findViewById(R.id.pnlScrollOver);
	}

	/**
	 * Connects the views found by findViews to their listeners and the adapter. The HUD starts
	 * hidden; getServerClient and initFacebook both call reconnect, and the loading callback
	 * re-evaluates which panel to show.
	 */
	private void setupViews() {
		// Clears a flag left over from animations on the previous view, which would otherwise
		// block every switchPanel call.
		transitioning = false;
		keyboardDetector.setListener(this);
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		adapter.setViewFactory(new ChatCellFactory(getChatRoomActivity(), hudRoot,
				this, this));
		chatList.setAdapter(adapter);
		chatList.setOnScrollListener(scrollListener);
		registerForContextMenu(chatList);
		hudRoot.setVisibility(View.GONE);
		connectionState.setListener(new ControlConnectionState.ConnectionListener() {
			@Override
			public void getServerClient() {
				reconnect();
			}

			@Override
			public void initFacebook() {
				reconnect();
			}

			@Override
			public void onLoading(boolean isNetworkDetectionFailed) {
				onNetworkStateChanged();
			}
		});
	}

	/**
	 * Ignored when the fragment is not attached or the activity is gone.
	 */
	private void reconnect() {
		if (!isAdded())
			return;
		ActivityChatRoom activityChatRoom = getChatRoomActivity();
		if (activityChatRoom != null)
			activityChatRoom.startServerClient();
	}

	/**
	 * Acts only when the visibility changes; a call with the same visibility keeps the old text
	 * even if the message differs.
	 */
	private void setChatInfo(String message, int visibility) {
		if (visibility == chatInfoText.getVisibility())
			return;
		chatInfoText.setVisibility(visibility);
		chatInfoText.setText(message);
	}

	/**
	 * Needs a bound session; it reads the id from the session's chat.
	 */
	public int getChatRoomId() {
		return chatSession.getChat().getId();
	}

	@Override
	public void onDataChanged(Object sender) {
	}

	@Override
	public void onClick(View v) {
		// Back reports event 0 to the host listener, when one is set; the menu button opens the
		// popup.
		if (v.getId() == backButton.getId()) {
			if (eventListener != null)
				eventListener.onEvent(this, 0, null);
		} else if (v.getId() == menuButton.getId())
			showContextMenu();
	}

	/**
	 * Builds the popup afresh on every call. Action codes: 0 report, 1 view profile, 2 ignore, 3
	 * end game, 4 switch to chat, 5 favourites, 6 delete history, 7 chat info, and -1 an inert
	 * placeholder. Which items appear depends on the game, blocked and favourites state at the
	 * moment the menu opens.
	 */
	private void showContextMenu() {
		// Returns only when both an informational dialog and a menu are present.
		if (dialog != null && contextMenu != null)
			return;
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		if (chatSession == null)
			return;
		contextMenu = new ContextMenuPopup(
				new ContextMenuPopup.IContextMenuListener() {
					@Override
					public void onItemSelected(final int action) {
						// Reporting needs online mode, a complete profile, account type 1 and a
						// passing canReport. An unverified user sees a message first, checked by
						// phone when VersionInfoHandler has flag 64 and by trust otherwise; Next
						// still starts the report, the other button opens account management and
						// closes the room.
						if (action == 0) {
							if (!ProgramHelper.getProgramController().checkOffline(true)) {
								if (ProfileCompletionDialogs.promptCompleteProfile(activity,
										getProfile(), 4))
									return;
								String phoneValidationMessage = null;
								ProfileView myProfile = getProfileRef();
								if (myProfile != null && myProfile.getAccountType() == 1
										&& canReport()) {
									if (VersionInfoHandler.instance.hasFlag(64)) {
										if (!ProfileHelper.isPhoneVerified(myProfile))
											phoneValidationMessage = ProgramHelper.getString(R.string.not_verified_report);
									} else {
										if (!ProfileHelper.isTrustVerified(myProfile))
											phoneValidationMessage = ProgramHelper.getString(R.string.not_verified_ts_report);
									}
									if (!TextUtils.isEmpty(phoneValidationMessage)) {
										final ActivityChatRoom room = getChatRoomActivity();
										if (room != null)
											Dialogs.show(room, null,
													phoneValidationMessage, ProgramHelper.getString(R.string.next),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															startReport();
														}
													}, null, null, ProgramHelper.getString(R.string.account_management),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															Intent managePhone = new Intent(room, ActivityNavigationSettings.class);
															managePhone.putExtra("currentTab", ActivityNavigationSettings.SettingsPage.ACCOUNT_MANAGEMENT.getValue());
															managePhone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
															startActivity(managePhone);
															closeRoom(true);
														}
													});
										return;
									}
									startReport();
								}
							}
						} else if (action == 1) {
							openProfile(chatSession
									.findOtherProfile());
						} else if (action == 2) {
							if (!ProgramHelper.getProgramController()
									.checkOffline(true))
								hideChat(chatSession);
						} else if (action == 3) {
							// Ending asks for confirmation; the end is sent only when the game has
							// a start item, its status is not 32, and sending is allowed.
							if (!ProgramHelper.getProgramController()
									.checkOffline(true)) {
								final ActivityChatRoom activityChatRoom = getChatRoomActivity();
								if (activityChatRoom != null)
									Dialogs.show(
											activityChatRoom,
											null,
											ProgramHelper
													.getString(R.string.end_game_question),
											ProgramHelper
													.getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (chatSession != null) {
														GameStateSource gameState = chatSession
																.getGameStateSource();
														if (gameState != null
																&& gameState
																.hasStartItem()
																&& gameState
																.getStatus() != 32) {
															if (canSendMessages())
																chatSession
																		.setGameStatus(EntityTypes.GameFinishReason.FORCE_END);
														}
													}
												}
											},
											null,
											null,
											ProgramHelper
													.getString(R.string.no),
											null);
							}
						} else if (action == 4) {
							switchToChat();
						}
						else if (action == 5) {
							if (!ProgramHelper.getProgramController()
									.checkOffline(true)) {
								final ProfileView myProfile = getProfileRef();
								if (myProfile != null) {
									if (chatSession != null) {
										final ProfileView opponentProfile = chatSession
												.findOtherProfile();
										if (opponentProfile != null
												&& !AboutTexts.isSystemId(opponentProfile
														.getUserId())) {
											// Without a presence entry the account goes to the
											// data source; with state 0 the user is asked to
											// confirm removal; any other state does nothing,
											// matching the placeholder item the menu shows for it.
											if (presenceState == null) {
												getDataSource().sendAccount(myProfile
														.getUserId(), opponentProfile);
											} else if (presenceState.getState() == 0) {
												final ActivityChatRoom activityChatRoom = getChatRoomActivity();
												if (activityChatRoom != null
														&& dialog == null) {
													String message = String.format(
															ProgramHelper.getString(R.string.ask_remove_from_favorites),
															AliasEntry.resolveAlias(opponentProfile, getProfile()));
													dialog = Dialogs.show(activityChatRoom, null, message,
															ProgramHelper.getString(R.string.yes),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	getDataSource().removeEntry(myProfile.getUserId(), opponentProfile.getUserId());
																}
															}, null, null, ProgramHelper.getString(R.string.no), null);
													dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
														@Override
														public void onDismiss(DialogInterface dialogInterface) {
															FragmentChatGame.this.dialog = null;
														}
													});
												}
											}
										}
									}
								}
							}
						} else if (action == 6) {
							if (!ProgramHelper.getProgramController().checkOffline(true))
								Dialogs.show(
										activity,
										null,
										ProgramHelper.getString(R.string.delete_chat_history_confirmation),
										ProgramHelper.getString(R.string.yes),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// Resetting clears the session and the adapter,
												// shows the empty-chat hint, and keeps the progress
												// indicator for 2 seconds.
												if (chatSession != null) {
													chatSession
															.resetChat();
													adapter.clearItems();
													adapter.notifyDataSetChanged();
													setChatInfo(ProgramHelper
																	.getString(R.string.to_start_a_phrasebook_game),
															View.VISIBLE);
													showProgress(true);
													backButton
															.postDelayed(
																	new Runnable() {
																		@Override
																		public void run() {
																			showProgress(false);
																		}
																	}, 2000);
												}
											}
										}, null, null,
										ProgramHelper.getString(R.string.no),
										null);
						} else if (action == 7) {
							showChatInfo(activity);
						}
					}

					@Override
					public void onMenuDismissed() {
						contextMenu = null;
					}
				})
				.setLayout(R.layout.layout_context_menu2)
				.setItemLayout(R.layout.layout_context_menu_item2);

		// Switching is offered only outside test mode and when the chat is not blocked.
		if (!chatSession.getGameStateSource().isTestMode() && !getServerApi().containsEntry(chatSession.getTag()))
			contextMenu.addItem(4, null, ProgramHelper.getString(R.string.switch_to_chat));

		// View profile and report are always offered; the favourites item only when the other
		// member is not a system id.
		ProfileView opponentProfile = chatSession.findOtherProfile();
		contextMenu.addItem(1, null, ProgramHelper.getString(R.string.view_profile));

		if (opponentProfile != null
				&& !AboutTexts.isSystemId(opponentProfile.getUserId())) {
			if (presenceState == null)
				contextMenu.addItem(5, null, ProgramHelper.getString(R.string.add_to_favorites));
			else if (presenceState.getState() == 0)
				contextMenu.addItem(5, null, ProgramHelper.getString(R.string.remove_from_favorites));
			else
				contextMenu.addItem(-1, null, "...");
		}
		contextMenu.addItem(0, null, ProgramHelper.getString(R.string.report_user));
		// Ignore is offered only for a chat not blocked by the server API.
		if (chatSession != null && !getServerApi().containsEntry(chatSession.getTag()))
			contextMenu.addItem(2, null, ProgramHelper.getString(R.string.ignore_game));
		// End game appears only once the game state has a start item.
		if (chatSession != null && chatSession.getGameStateSource() != null && chatSession.getGameStateSource().hasStartItem())
			contextMenu.addItem(3, null, ProgramHelper.getString(R.string.end_game));

		// Delete history appears only before the game has a start item and while the chat revision
		// differs from its member count.
		if (chatSession != null && chatSession.getGameStateSource() != null
				&& !chatSession.getGameStateSource().hasStartItem()
				&& chatSession.getChat().getRevision() != chatSession.getChat().getMemberCount())
			contextMenu.addItem(6, null, ProgramHelper
					.getString(R.string.delete_chat_history));
		if (AppConfig.instance.getNetworkConfig().isDeveloperMode()) {
			contextMenu.addItem(7, null, "Show Chat Info");
		}
		// If showing fails, the reference is dropped so the next tap can build a new menu.
		try {
			contextMenu.show(activity, menuButton, 0, activity
					.getResources().getDimensionPixelSize(R.dimen.indent_10));
		} catch (Exception ee) {
			contextMenu = null;
			AppLogger.logUntaggedError(ee);
		}
	}

	/**
	 * ActivityNavigationChat.createRestrictionDialog returns a dialog when the action is not allowed.
	 * Holding it in activeDialog blocks repeat checks until dismissal.
	 */
	private boolean isChatAllowed(ProfileView currentProfile, int actionType) {
		if (activeDialog != null)
			return false;

		FragmentActivity activity = getActivity();
		if (activity == null)
			return false;

		activeDialog = ActivityNavigationChat
				.createRestrictionDialog(activity, getProfile(),
						currentProfile, actionType);
		if (activeDialog != null) {
			activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					activeDialog = null;
				}
			});
			return false;
		}

		return true;
	}

	/**
	 * Opens the regular chat with the other member after offline, profile and restriction checks.
	 * Account type 2 first needs an existing chat of a type other than 4 with that member, looked
	 * up on the executor; without one, the profile completion prompt appears instead. Other
	 * account types open the chat immediately.
	 */
	private void switchToChat() {
		if (ProgramHelper.getProgramController().checkOffline(true))
			return;
		final ProfileView opponentProfile = chatSession
				.findOtherProfile();
		if (opponentProfile == null)
			return;
		final ProfileView myProfile = getProfileRef();
		if (myProfile == null)
			return;
		if (!isChatAllowed(opponentProfile, 0))
			return;

		if (myProfile.getAccountType() == 2) {
			showProgress(true);
			AsyncTask<ProfileView, Void, Pair<ProfileView, List<IChatInfo>>> checkTask = new AsyncTask<ProfileView, Void, Pair<ProfileView, List<IChatInfo>>>() {
				@Override
				protected Pair<ProfileView, List<IChatInfo>> doInBackground(
						ProfileView... params) {
					// Any failure leaves the result null, which onPostExecute treats as nothing to
					// do after hiding the progress indicator.
					Pair<ProfileView, List<IChatInfo>> result = null;
					try {
						ProfileView profile = params[0];
						List<IChatInfo> chats = getProfile().getChatRooms()
								.getChats(profile.getUserId());
						result = new Pair<ProfileView, List<IChatInfo>>(profile, chats);
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(
						Pair<ProfileView, List<IChatInfo>> result) {
					super.onPostExecute(result);
					showProgress(false);
					Activity activity = ProgramHelper
							.getProgramController()
							.getCurrentActivity();
					if (activity == null || result == null)
						return;
					ProfileView profile = result.first;
					List<IChatInfo> chats = result.second;
					// A single chat of a type other than 4 is enough to open the chat.
					if (chats != null && chats.size() > 0) {
						boolean exists = false;
						for (IChatInfo chat : chats) {
							if (chat.getType() != 4) {
								exists = true;
								break;
							}
						}
						if (exists) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("Action", "Switch to Chat");
							String myUserId = myProfile.getUserId();
							if (!TextUtils.isEmpty(myUserId))
								params.put("User ID", myUserId);
							params.put("Opponent ID", profile.getUserId());
							AnalyticsTracker.logEventWithParams("Action Tab Chats",
									params);
							ChatRoomIntent intent = new ChatRoomIntent(
									activity);
							intent.setUser(profile);
							startActivity(intent.getIntent());
							return;
						}
					}
					ProfileCompletionDialogs.promptCompleteProfile(activity,
							getProfile(), 1);
				}
			};
			checkTask
					.executeOnExecutor(ThreadPools.EXECUTOR,
							opponentProfile);
		} else {
			final ActivityChatRoom activityChatRoom = getChatRoomActivity();
			if (activityChatRoom != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Action", "Switch to Chat");
				String myUserId = myProfile.getUserId();
				if (!TextUtils.isEmpty(myUserId))
					params.put("User ID", myUserId);
				params.put("Opponent ID", opponentProfile.getUserId());
				AnalyticsTracker.logEventWithParams("Action Tab Chats", params);
				ChatRoomIntent intent = new ChatRoomIntent(
						activityChatRoom);
				intent.setUser(opponentProfile);
				startActivity(intent.getIntent());
			}
		}
	}

	/**
	 * Shows the server form of the chat as text, with a button that copies it; only one
	 * informational dialog can be open at a time.
	 */
	private void showChatInfo(final Activity activity) {
		if (activity == null || dialog != null || chatSession == null)
			return;
		try {
			final String text = chatSession.getChat().toServerObject().toString();
			dialog = Dialogs.show(activity, "Chat Info", text, "Copy To Clipboard",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ProgramHelper.copyToClipboard(text);
							Toast.makeText(activity, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
						}
					}, null, null, "Cancel", null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialog = null;
				}
			});
		} catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}

	}

	/**
	 * Disabled chats show a toast and stay. A profile with flag 128 is removed without asking; any
	 * other needs a yes in the confirmation dialog.
	 */
	private void hideChat(final ChatRoom chatRoom) {
		if (chatRoom == null)
			return;
		if (!chatRoom.isEnabled()) {
			Toast.makeText(appContext, ProgramHelper.getString(R.string.cannot_hide_this_chat),
					Toast.LENGTH_SHORT).show();
			return;
		}
		final Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity == null)
			return;
		final ProfileView profile = chatRoom.findOtherProfile();
		final String userId = profile.getUserId();
		if (ProfileHelper.hasFlag((ProfileAccessor) profile, 128)) {
			removeChat(chatRoom, userId);
		} else
			Dialogs.show(activity, null,
					ProgramHelper.getString(R.string.hide_chat_confirmation),
					ProgramHelper.getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeChat(chatRoom, userId);
						}
					}, null, null, ProgramHelper.getString(R.string.no), null);

	}

	/**
	 * Refuses with a temporary error toast when a data source entry exists with a non-zero state.
	 * Otherwise it logs the action, runs the entry removal and chat hiding on the executor, and
	 * closes the room without waiting; any failure, including a missing own profile, is logged.
	 */
	private void removeChat(final ChatRoom room, final String userId) {
		try {
			final String currentUserId = getProfileRef().getUserId();
			UserSettings settings = getDataSource().getEntry(currentUserId, userId);
			boolean isPending = settings != null && settings.getState() != 0;
			if (isPending)
				Toast.makeText(
						ProgramHelper.getContext(),
						ProgramHelper
								.getString(R.string.temporrary_error_please_try_again_later),
						Toast.LENGTH_SHORT).show();
			else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Action", "Remove Chat");
				if (!TextUtils.isEmpty(currentUserId))
					params.put("User ID", currentUserId);
				params.put("User ID Removed", userId);
				AnalyticsTracker.logEventWithParams("Action Tab Chats", params);
				AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							getDataSource().removeEntry(currentUserId, userId);
							getProfile().getChatRooms()
									.setChatVisible(room.getTag(), false);
						} catch (Exception e) {
							AppLogger.logUntaggedError(e);
						}
						return null;
					}
				};
				asyncTask.executeOnExecutor(ThreadPools.EXECUTOR);

				closeRoom(true);
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Does nothing while a restriction dialog is open; otherwise opens the report dialog for the
	 * other member.
	 */
	private void startReport() {
		if (activeDialog != null)
			return;
		ChatRoom chatRoom = getChatRoom();
		ProfileView profile = chatRoom.findOtherProfile();
		StartReportDialog.newInstance(getProfile(), "FCR", profile.getUserId(), profile.getNickname()).show(getFragmentManager(), "StartReportDialog");
	}

	/**
	 * The profile travels as its string form in the extra, with this class name as the tag;
	 * offline mode stops it.
	 */
	private void openProfile(final ProfileView profile) {
		if (ProgramHelper.getProgramController().checkOffline(true))
			return;
		Intent intent = new Intent(getActivity(), ActivityPreviewProfile.class);
		intent.putExtra("User", profile.toString());
		intent.putExtra("Tag", FragmentChatGame.class.getSimpleName());
		getActivity().startActivity(intent);
	}

	/**
	 * Adapter events carry an Integer position. From a chat cell, event 100 opens a profile, the
	 * own one only after the completion check and for account type 1, and event 102 shows an
	 * update notice, one at a time.
	 */
	@Override
	public void onEvent(Object sender, int senderId, Object args) {
		if (sender instanceof AdapterChatGame)
			onAdapterEvent(senderId, (Integer) args);
		else if (sender instanceof ChatCell) {
			if (senderId == 100) {
				boolean isMine = ((Boolean) args).booleanValue();
				if (isMine) {
					final ProfileView profile = getProfileRef();
					if (profile != null) {
						if (ProfileCompletionDialogs.promptCompleteProfile(getActivity(), getProfile(), 2))
							return;
						if (profile.getAccountType() != 1)
							return;
						openProfile(profile);
					}
				} else {
					final ProfileView profile = chatSession
							.findOtherProfile();
					openProfile(profile);
				}
			} else if (senderId == 102) {
				Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
				if (dialog == null && activity != null) {
					dialog = Dialogs.show(activity, ProgramHelper.getString(R.string.massage_cannot_be_displayed),
							ProgramHelper.getString(R.string.udpate_your_app_to_latest_version),
							ProgramHelper.getString(R.string.ok), null, null, null, null, null);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							dialog = null;
						}
					});
				}
			}
		}
	}

	/**
	 * For event 100 the list counts as at the bottom when the position is within the last two
	 * rows; 1 ms later it pins the last row or selects the position. With 30 rows, position 28
	 * counts and selects 28; position 10 selects 10.
	 */
	private void onAdapterEvent(int senderId, final Integer args) {
		if (senderId == 100) {
			scrolledToBottom = args.intValue() >= adapter.getTotalCount() - 2;
			chatList.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (scrolledToBottom)
						chatList.setSelection(adapter.getTotalCount() - 2);
					else {
						chatList.setSelection(args.intValue());
					}
				}
			}, 1);
		}
	}

	/**
	 * Decides where the new-messages separator goes after a load and whether the jump bar appears.
	 * Nothing happens unless the result holds a message after the chat's highest sequence. If the
	 * first visible message is newer than the last read one, the separator and possibly a jump bar
	 * are added; else if the last visible message is older than the loaded one, the separator is
	 * added and the list stays pinned; else a backward load with unseen messages only adds the
	 * separator.
	 */
	private void applyLoadedMessages(final LoadResult loadResult,
									 final boolean synchronizeNow) {
		if (loadResult.hasMessages()) {
			int myUserId = chatSession.getChat().getMaxSequence();
			MessageData loadedMessage = loadResult.findMessageAfter(myUserId);
			if (loadedMessage != null) {
				// Read before any separator is inserted, so it reflects the position the user had.
				boolean isBottomVisible = chatList.getLastVisiblePosition() == adapter.getTotalCount() - 2;
				MessageData firstVisible = findMessageAfter(chatList
						.getFirstVisiblePosition());
				if (firstVisible != null) {
					int last = chatSession.getLastReadNumber();
					if (firstVisible.getKind() > last) {
						NewMessagesLine newMessagesLine = adapter.insertSeparator(myUserId);
						chatSession.setCachedState(newMessagesLine);
						if (newMessagesLine != null
								&& synchronizeNow) {
							MessageData loadedFirstMessage = adapter.getItem(0);
							// Number of unread messages; 50 messages with the last read at 45
							// gives 5.
							int newMessageCount = chatSession.getMessageCount() - last;
							if (loadedFirstMessage != null) {
								Timed pendingScroll;
								// If even the first loaded message is newer than the last read
								// one, the start of the unread run is not loaded, so the bar loads
								// the gap; otherwise it jumps to the separator.
								if (loadedFirstMessage.getKind() > last)
									pendingScroll = createRangeScroll(chatSession, last,
											loadedFirstMessage.getKind(),
											newMessageCount, null);
								else
									pendingScroll = createMessageScroll(
											newMessagesLine.getSourceItem(),
											newMessageCount);
								footerController.show(pendingScroll);
							}
						}
						// Returns so the later cases cannot add a second separator.
						return;
					}
				}

				MessageData lastVisible = findMessageBefore(chatList
						.getLastVisiblePosition() + 1);
				if (lastVisible != null && (lastVisible.getTimestamp().before(loadedMessage.getTimestamp()))) {
					NewMessagesLine notification = adapter.insertSeparator(myUserId);
					chatSession.setCachedState(notification);
					if (isBottomVisible)
						chatList.setSelection(adapter.getTotalCount() - 2);
					int first = chatSession.getLastReadNumber();
					// The jump bar here needs synchronizeNow and a last read number above the
					// chat's member count.
					if (notification != null && synchronizeNow
							&& first > chatSession.getChat().getMemberCount())
						footerController.show(createMessageScroll(
								notification.getSourceItem(),
								(chatSession.getMessageCount()) - first));
				} else if (firstVisible != null
						&& loadResult.getDirection() == MessageDirection.BACKWARD
						&& chatSession.hasUnseenMessages()) {
					NewMessagesLine newMessagesLine = adapter.insertSeparator(myUserId);
					chatSession.setCachedState(newMessagesLine);
				}
			}
		}
	}

	// walks upwards past items of type -30
	private MessageData findMessageBefore(int position) {
		for (;;) {
			MessageData messageCell = adapter.getItem(position);
			if (messageCell != null) {
				if (messageCell.getPriority() != -30)
					return messageCell;
			} else
				return null;
			--position;
		}
	}

	// walks downwards past items of type -30
	private MessageData findMessageAfter(int position) {
		for (;;) {
			MessageData messageCell = adapter.getItem(position);
			if (messageCell != null) {
				if (messageCell.getPriority() != -30)
					return messageCell;
			} else
				return null;
			++position;
		}
	}

	/**
	 * Hides the notification bar when this chat has no notification entries. If the newest entry
	 * points before the first loaded message, the bar loads that gap; say the first loaded is 100
	 * and the entry points at 80, it loads from the adjusted 80 up to 100. Otherwise it appears
	 * unless that message is in view and the entry's first summary message has type 2 value 1.
	 */
	private void updateNotificationBar() {
		ProfileContext context = getProfile();
		if (context == null)
			return;
		SortedSet entries = context
				.getIoHelper().getChatNotifier()
				.getSortedChats(this.chatSession.getTag());
		if (entries == null || entries.isEmpty())
			inputPanel.hide();
		else {
			int unreadCount = entries.size();
			ChatEntry latestChatEntry = (ChatEntry) entries.last();
			int notifizedMessage = latestChatEntry.getParentMessageNumber();
			MessageData latestMessage = adapter.getItem(adapter
					.getHeaderCount());
			// An empty adapter counts as starting at message 1.
			int firstMessageTime = latestMessage != null ? latestMessage
					.getKind() : 1;
			if (notifizedMessage < firstMessageTime) {
				inputPanel.show(
						createRangeScroll(chatSession, MessageLoader.adjustOffset(notifizedMessage),
								firstMessageTime, unreadCount,
								latestChatEntry));
			} else {
				MessageData firstVisibleCell = adapter
						.getItem(chatList
								.getFirstVisiblePosition()
								- adapter.getHeaderCount());
				MessageData lastVisibleCell = adapter
						.getItem(chatList
								.getLastVisiblePosition()
								- (adapter.getHeaderCount() + adapter.getHeaderRowCount()));
				MessageData notifizedCell = adapter.getItem(adapter
						.findPosition(notifizedMessage));
				if (firstVisibleCell == null
						|| lastVisibleCell == null
						|| notifizedMessage < firstVisibleCell.getKind()
						|| notifizedMessage > lastVisibleCell.getKind()
						|| ((ChatEntry) entries.last()).getSummary().getMessages().get(0)
								.getType2() != 1)
					inputPanel.show(
							createNotificationScroll(notifizedCell, unreadCount,
									latestChatEntry));
			}
		}
	}

	/**
	 * History is allowed with no entry or no game start item; otherwise only when the entry's
	 * message comes after the start item. With start item 60, a parent of 55 is refused with a
	 * dialog and 61 is allowed.
	 */
	private boolean canShowHistory(ChatEntry latestChatEntry) {
		boolean result = true;
		if (latestChatEntry != null && chatSession.getGameStateSource().hasStartItem())
			result = latestChatEntry.getParentMessageNumber() > chatSession.getGameStateSource().getStartItemId();
		if (!result) {
			FragmentActivity activity = getActivity();
			if (dialog == null && activity != null) {
				dialog = Dialogs.show(activity, null, ProgramHelper.getString(R.string.were_cannot_show_history_at_game),
						ProgramHelper.getString(R.string.ok), null, null, null, null, null);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						dialog = null;
					}
				});
				dialog.setCancelable(true);
			}
		}
		return result;
	}

	/**
	 * The bar's action shows the loading row, locks the list and loads the range backward, but
	 * only when history may be shown; handleLoadResult unlocks the list.
	 */
	private Timed createRangeScroll(ChatRoom room, final int from, final int upto,
									int newItemsCount, final ChatEntry entry) {
		return new PendingScroll(room.getChat().getLastMessage(),
				newItemsCount) {
			@Override
			public void refresh() {
				if (canShowHistory(entry)) {
					scrollController.showLoading();
					chatList.lock();
					requestMessagesRange(MessageDirection.BACKWARD, from, upto);
				}
			}
		};
	}

	/**
	 * Selects the row just above the source message; a position of 0 or below does nothing.
	 */
	private Timed createMessageScroll(MessageData message, int newItemsCount) {
		return new PendingScroll(message,
				newItemsCount) {
			@Override
			public void refresh() {
				int pos = adapter.indexOf(getSource());
				if (pos > 0)
					chatList.setSelection(pos - 1);
			}
		};
	}

	/**
	 * Smoothly scrolls to one row past the notified message, after the history check.
	 */
	private Timed createNotificationScroll(MessageData message, int newItemsCount,
										   final ChatEntry entry) {
		return new PendingScroll(message,
				newItemsCount) {
			@Override
			public void refresh() {
				if (canShowHistory(entry)) {
					int pos = adapter.indexOf(getSource());
					if (pos > 0)
						chatList.smoothScrollToPosition(pos + 1);
				}
			}
		};
	}

	/**
	 * Drops the session's cached separator and hides the jump bar if it is showing.
	 */
	private void clearNewMessagesLine() {
		chatSession.setCachedState((NewMessagesLine) null);
		if (footerController.isShown())
			footerController.hide();
	}

	/**
	 * Ignored when the fragment is detached.
	 */
	private void showProgress(boolean show) {
		ActivityChatRoom activity = getChatRoomActivity();
		if (activity != null)
			activity.showProgress(show);
	}

	/**
	 * Positions the list after a load. A ranged load selects the requested position. A forward
	 * load pins to the end when the old last row was already in view, and otherwise flashes the
	 * scroll-over hint; with 20 old rows, last visible 19 and 1 header row, 20 reaches 20 and the
	 * list pins. A backward load selects the batch's last index.
	 */
	private void handleLoadResult(LoadResult loadResult, int offset,
								  boolean scrollOnNested) {
		List<MessageData> list = loadResult.getMessageList();
		if (list == null || list.size() == 0)
			return;
		if (scrollOnNested) {
			chatList.setSelection(offset);
			updateScrolledToBottom();
		} else {
			if (loadResult.getDirection() == MessageDirection.FORWARD) {
				if (chatList.getLastVisiblePosition() + adapter.getHeaderRowCount() >= offset) {
					chatList.setSelection(adapter.getTotalCount() - 2);
					scrolledToBottom = true;
				} else {
					showScrollOver();
					updateScrolledToBottom();
				}
			} else {
				chatList.setSelection(list.size() - 1);
				scrollController.markHidden();
			}
		}
	}

	@Override
	public ControlKeyboardDetector.EKeyboardState getKeyboardState() {
		return keyboardDetector.getCurrentKeyboardState();
	}

	/**
	 * The list position is saved before the keyboard opens, and onKeyboardShown restores it.
	 */
	@Override
	public void show3() {
		scrollTracker.save();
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

	@Override
	public void setKeyboardListener(ControlKeyboardDetector.IControlKeyboardDetectorListener listener) {
		keyboardDetector.setListener(listener);
	}

	/**
	 * Panel reacts first; then the position saved before the keyboard opened is restored.
	 */
	@Override
	public void onKeyboardShown() {
		BaseController gamePanel = getCurrentPanel();
		if (gamePanel != null)
			gamePanel.onKeyboardShown();
		scrollTracker.restore();
	}

	@Override
	public void onKeyboardHidden() {
		BaseController gamePanel = getCurrentPanel();
		if (gamePanel != null)
			gamePanel.onKeyboardHidden();
	}

	@Override
	public void onKeyboardHeightChanged(int keyboardHeight) {
		BaseController gamePanel = getCurrentPanel();
		if (gamePanel != null)
			gamePanel.onKeyboardHeightChanged(keyboardHeight);
	}

	/**
	 * Redraws only when the session reports that its members changed.
	 */
	@Override
	public void onProfilesUpdated(List<ProfileView> profiles) {
		if (chatSession == null || !chatSession.updateMembers())
			return;
		adapter.notifyDataSetChanged();
		headerText.setText(chatSession.getMemberNames());
		trustIndicator.updateBadge(chatSession.findOtherProfile());
	}

	/**
	 * Applies a finished load. The session takes any chat in the result, the loader is paused
	 * while the adapter merges the batch, and a backward load releases the list lock. The list is
	 * positioned at once; the separator, notification bar, pinning, loader resume, empty hint,
	 * welcome dialog and panel switch follow 10 ms later.
	 */
	private void handleLoadResult(final LoadResult loadResult, final Bundle args) {
		if (loadResult == null)
			return;

		if (loadResult.getChat() != null)
			chatSession.setCurrentChat(loadResult.getChat());

		chatSession.getMessageLoader().pause();
		int oldCount = adapter.getTotalCount();
		adapter.applyLoadResult(loadResult, chatSession);
		if (loadResult.getDirection() == MessageDirection.BACKWARD)
			chatList.unlock();

		// A first batch into an empty adapter, or a list whose last visible row is 0, counts as at
		// the bottom.
		if (!scrolledToBottom)
			scrolledToBottom = oldCount == 0
					|| chatList.getLastVisiblePosition() == 0;

		int position = args.getInt("Position", -1);
		if (position >= 0) {
			handleLoadResult(loadResult,
					adapter.findPosition(position), true);
		} else
			handleLoadResult(loadResult, oldCount, false);

		// Posted 10 ms later on the list, after the positioning above; the steps inside read
		// visible positions from the list.
		chatList.postDelayed(new Runnable() {
			@Override
			public void run() {
				showProgress(false);
				applyLoadedMessages(loadResult,
						args.getInt("WithNotification", 1) > 0);
				updateNotificationBar();
				if (scrolledToBottom)
					chatList.setSelection(adapter.getTotalCount() - 2);
				chatSession.getMessageLoader().resume();
				// More than two rows means real messages exist; otherwise the empty hint shows
				// and, once, the guidelines dialog with code -3 for a special member or -1 for a
				// non-system one.
				if (adapter.getTotalCount() - 2 > 0)
					setChatInfo("", View.GONE);
				else {
					setChatInfo(ProgramHelper.getString(R.string.to_start_a_phrasebook_game),
							View.VISIBLE);
					if (pendingWelcome) {
						if (ProfileHelper.isSpecial(chatSession
								.findOtherProfile()))
							GuidelinesDialogs.showIfNeeded(getProfile(),
									-3,
									chatSession.getMemberNames(), ProgramHelper
											.getProgramController().getCurrentActivity(), null);
						else if (!AboutTexts.isSystemId(chatSession.findOtherProfile()
								.getUserId()))
							GuidelinesDialogs.showIfNeeded(getProfile(),
									-1,
									chatSession.getMemberNames(), ProgramHelper
											.getProgramController().getCurrentActivity(), null);
					}
					// Cleared after the first empty load whether or not a dialog appeared.
					pendingWelcome = false;
				}
				messagesLoaded = true;
				// Brings in the mode chosen earlier, the phrase book or NONE for a blocked chat,
				// once messages are in place.
				switchPanel(currentGame, true);
			}
		}, 10);
	}

	/**
	 * Null when the fragment is detached, since the cast applies to a null activity.
	 */
	private ActivityChatRoom getChatRoomActivity() {
		return (ActivityChatRoom) getActivity();
	}

	/**
	 * A tap outside the panel lets the current panel refresh its view.
	 */
	@Override
	public void onTap() {
		BaseController gamePanel = getCurrentPanel();
		if (gamePanel != null)
			gamePanel.refreshView();
	}

	private View earModeView;

	/**
	 * Inflated once with the application context and reused for every show.
	 */
	private View getEarModeView() {
		if (earModeView == null)
			earModeView = LayoutInflater.from(ProgramHelper.getContext())
					.inflate(R.layout.layout_ear_mode, null);
		return earModeView;
	}

	/**
	 * Attaches the overlay to the HUD and shows the HUD when asked to show; removing it hides the
	 * parent once no children are left. The parent check makes repeated calls in the same
	 * direction do nothing.
	 */
	private void showEarMode(boolean visible) {
		if (hudRoot != null) {
			View earModePopup = getEarModeView();
			ViewParent parent = earModePopup.getParent();
			if (parent != null) {
				ViewGroup root = (ViewGroup) parent;
				if (!visible) {
					root.removeView(earModePopup);
					if (root.getChildCount() == 0)
						root.setVisibility(View.GONE);
				}
			} else if (visible) {
				hudRoot.addView(earModePopup, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				if (hudRoot.getVisibility() != View.VISIBLE)
					hudRoot.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Records a notifier action for this chat on the executor; a failure is logged.
	 */
	@Override
	public void onAlertBarDismissed() {
		ThreadPools.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					getProfile().getIoHelper().getChatNotifier().addAction(
							NotificationAction.createType8(chatSession.getTag()));
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * Resynchronises the phrase book panel and the suggestion state with the game.
	 */
	@Override
	public void onRefresh() {
		resetPhraseBookSelection();
		syncManager.refresh();
	}

	/**
	 * Looks up the session's chat again in the store using the message body, appends the message,
	 * hides the empty hint and marks the list as at the bottom.
	 */
	@Override
	public void onMessage(int type, MessageEntry message) {
		if (chatSession != null) {
			chatSession.setCurrentChat(getProfile().getSettings().getChatStore().findChat(message.getBody(), false));
			adapter.addMessage(message,
					chatSession);
			setChatInfo("", View.GONE);
			scrolledToBottom = true;
		}
	}

	/**
	 * Called by the unblock fragment; the phrase book returns with a postponed data update.
	 */
	@Override
	public void onUnblocked() {
		switchPanel(EntityTypes.PhraseBookMode.PHRASE_BOOK, true);
	}

	/**
	 * Starts the hint fully transparent, fades it, then resets it to transparent and hidden.
	 */
	private void showScrollOver() {
		scrollOverView.setAlpha(0.0f);
		scrollOverView.setVisibility(View.VISIBLE);
		AnimationHelper
				.createFadeAnimator(scrollOverView, new AnimationHelper.IAnimationListener() {
					@Override
					public void onAnimationEnd() {
						scrollOverView.post(new Runnable() {
							@Override
							public void run() {
								scrollOverView.setAlpha(0.0f);
								scrollOverView.setVisibility(View.GONE);
							}
						});
					}
				}).start();
	}

	// remembers the list position before the input area changes size and restores it afterwards
	private class ScrollTracker {

		/**
		 * -1 means no position saved, in which case restore goes to the last row.
		 */
		private int lastPosition = -1;
		private int lastOffset = 0;
		private long lastUpdateTime;

		/**
		 * Stores the last visible position and the distance from the list's bottom edge to that
		 * row's top; a list height of 1000 with the row top at 850 gives 150. The child is looked
		 * up with header rows added first, then without; an empty adapter saves nothing.
		 */
		public void save() {
			Calendar calendar = Calendar.getInstance();
			long now = calendar.getTimeInMillis();
			// at most once per second
			if (lastUpdateTime + 1000 >= now)
				return;
			if (adapter.getDataCount() != 0) {
				lastPosition = chatList.getLastVisiblePosition();
				int lastVisibleIndex = chatList.getLastVisiblePosition()
						- chatList.getFirstVisiblePosition();
				View viewItem = chatList.getChildAt(
						adapter.getHeaderRowCount() + lastVisibleIndex);
				if (viewItem == null)
					viewItem = chatList.getChildAt(lastVisibleIndex);
				lastOffset = viewItem == null ? 0 : Math.abs(chatList
						.getHeight() - viewItem.getTop());
				updateScrolledToBottom();
			}
			lastUpdateTime = now;
		}

		/**
		 * Posted so it runs after pending layout changes. A pinned list goes to the last row;
		 * otherwise the saved row comes back with height minus the saved offset, 1000 - 150 = 850
		 * in the example, and with nothing saved the last row uses the raw offset.
		 */
		public void restore() {
			chatList.post(new Runnable() {
				@TargetApi(21)
				@Override
				public void run() {
					if (adapter.getDataCount() > 0)
						if (!scrolledToBottom)
							chatList
									.setSelection(
											lastPosition < 0 ? adapter.getTotalCount() - 2 : lastPosition,
											lastPosition < 0 ? lastOffset
											: chatList.getHeight() - lastOffset);
						else
							chatList.setSelection(adapter.getTotalCount() - 2);
				}
			});
		}
	}
}
