/*
 * Implements a chat room model on top of BaseChatSession, using its inherited room (chat), member
 * map and local profile. setCurrentChat records a baseline (chatKey, currentId), and onResume
 * compares against it to decide which notifier actions and background repository writes to run.
 * Outgoing messages go through the base handleEvent or sendMessage, then the loader range is
 * synced and scheduleSync may persist a room flag. The model also picks avatars per user, caches
 * day separators under a shared lock, and gates sending messages, photos and reports behind
 * restriction dialogs, allowing one dialog at a time through restrictionDialog.
 */
package com.zenvitor.android.servers.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.internal.util.Predicate;
import com.zenvitor.android.authorize.ProfileSnapshot;
import com.zenvitor.android.common.entities.phrasebook.AudioTag;
import com.zenvitor.android.common.entities.phrasebook.IPhrasesModule;
import com.zenvitor.android.common.entities.vocabs.IVocab;
import com.zenvitor.android.common.entities.vocabs.IVocabList;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.media.IMediaServer;
import com.zenvitor.android.common.models.IModelDecorator;
import com.zenvitor.android.common.models.vocabs.IModelVocab;
import com.zenvitor.android.common.serialization.models.IVocabLoadListener;
import com.zenvitor.android.common.servers.central.FileImageListener;
import com.zenvitor.android.common.servers.central.FileListener;
import com.zenvitor.android.common.servers.central.remote_files.IRemoteFileGetter;
import com.zenvitor.android.common.servers.central.remote_files.RemoteFileArgs;
import com.zenvitor.android.common.servers.central.remote_files.RemoteImageArgs;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.chat.db.ChatRoomStorage;
import com.zenvitor.android.entities.phrasebook.PhrasebookModule;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileReference;
import com.zenvitor.android.entities.profile.FlagChecker;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.loaders.messages.AbstractMessageTracker;
import com.zenvitor.android.media.MediaSourceServer;
import com.zenvitor.android.messages.ImageFileSource;
import com.zenvitor.android.messages.DateLineItem;
import com.zenvitor.android.messages.NewMessagesLine;
import com.zenvitor.android.messages.VocabItem;
import com.zenvitor.android.messages.MessageData;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.MediaActionListener;
import com.zenvitor.android.help_classes.MomentFilter;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RestrictionLevel;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.callbacks.ImageResultCallback;
import com.zenvitor.android.servers.central.files.AudioFileArgs;
import com.zenvitor.android.servers.central.files.DefaultFileGetter;
import com.zenvitor.android.servers.translate.LanguageResolver;
import com.zenvitor.android.servers.mode.PhraseBookMode;
import com.zenvitor.android.servers.web.chat.NotificationAction;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.IdEntry;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.model.StatusInfo;
import com.zenvitor.chat.state.ChatItem;
import com.zenvitor.chat.state.ChatParticipant;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IChatInfo;
import com.zenvitor.chat.state.ChatSyncState;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.IRange;
import com.zenvitor.chat.state.IntArrays;
import com.zenvitor.chat.state.MessageFactory;
import com.zenvitor.chat.model.ChatEventType;
import com.zenvitor.travel.android.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Several calls read chat without a null check (getPeerIndex, hasUnseenMessages, isReady,
 * isRevisionAhead, refreshIfChanged), so they expect setCurrentChat to have been given a room
 * first.
 */
public abstract class AbstractChatModel extends BaseChatSession implements com.zenvitor.android.servers.chat.ChatRoom {
	
	/**
	 * The constructor is package-private, so only subclasses in this package can be created from a
	 * ProfileContext.
	 */
	AbstractChatModel(ProfileContext p) {
		super(p);
	}

	// Данные
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	// Свойства
	private MediaActionListener sendListener;
	/**
	 * May be null, and every use here checks for that before calling it.
	 */
	private AbstractMessageTracker messageLoader;
	/**
	 * Only ever grows; see updateReadMarker.
	 */
	private int readMarker;
	/**
	 * Maps a day key from dateFormat to its separator item. Access is synchronized on this map,
	 * and resetChat empties it.
	 */
	private final Map<String, DateLineItem> itemCache = new HashMap<>();
	private SparseArray<IdEntry> messageMap = new SparseArray<>();
	/**
	 * Non-null while a restriction or report dialog is showing. checkSendMessage and
	 * checkSendPhoto refuse at once while it is set, and each dialog's dismiss listener clears it.
	 */
	private DialogContainer restrictionDialog;
	/**
	 * Caches avatar URLs per user id. An empty string records that the user has no avatar, so
	 * findUser is not repeated for them. onResume empties it through clearAvatarCache.
	 */
	private SparseArray<String> imageUrls = new SparseArray<>();
	/**
	 * Held softly, so the garbage collector may drop the line; setCachedState then has nothing to
	 * hide.
	 */
	private SoftReference<NewMessagesLine> cachedState = new SoftReference<>(null);
	/**
	 * Built lazily by getChatSettings from the room's creator guid.
	 */
	private ChatSyncState chatSettings;
	/**
	 * Takes the room's last-message value on the first setCurrentChat only. isChatChanged compares
	 * against it, and the read task writes it back.
	 */
	private String chatKey = null;
	private ImageResultCallback chatHandler;
	/**
	 * Takes the room's last timestamp on each setCurrentChat and stays -1 until then. onResume
	 * posts a notifier action only while the room's timestamp still equals it.
	 */
	private int currentId = -1;
	/**
	 * The loaded window: the items with the lowest and highest offset shown so far.
	 */
	private MessageItem firstItem;
	private MessageItem lastItem;
	/**
	 * Filled only by addUser and consulted by loadUserAvatar. Ids are never removed, so a later
	 * change of flags has no effect here.
	 */
	private Set<Integer> bannedUserIds = new HashSet<>();
	private Set<Integer> specialUserIds = new HashSet<>();

	// Компоненты
	private final MediaSourceServer mediaPlayer = new MediaSourceServer();
	/**
	 * Field initializers run after super(p) returns, so getProfile2() here sees whatever
	 * BaseChatSession set up from p.
	 */
	private final PhrasebookModule phraseBook = new PhrasebookModule(getProfile2());
	
	/**
	 * Users other than the local one with flag 128 are banned unless the network config shows
	 * flagged users. Only the local user can be marked special, when its account type is 2.
	 * Without local details neither set changes, but the member is still stored.
	 */
	@Override
	public void addUser(ProfileView user) {
		ProfileView profile = getProfile2().getDetails();
		if (profile != null) {
			if (profile.getId() != user.getId() && ProfileHelper.hasFlags((ProfileAccessor) user, 128) && !AppConfig.instance.getNetworkConfig().isSeeAllChats())
				bannedUserIds.add(user.getId());
			if (profile.getId() == user.getId() && user.getAccountType() == 2)
				specialUserIds.add(user.getId());
		}
		// Members are keyed by user id, so adding the same id again replaces the earlier snapshot.
		members.put(user.getId(), new ProfileSnapshot(user));
	}

	/**
	 * Members added through the session go through addUser, so the banned and special sets stay
	 * complete.
	 */
	@Override
	public void addMember(ProfileView member) {
		addUser(member);
	}

	public MediaSourceServer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public MediaActionListener getSendListener() {
		return sendListener;
	}

	@Override
	public void setSendListener(MediaActionListener listener) {
		sendListener = listener;
	}

	@Override
	public void setMessageMap(SparseArray<IdEntry> map) {
		this.messageMap = map;
	}

	@Override
	public boolean isEnabled() {
		// Reads the lazily built settings, so this needs a current room the first time.
		return getChatSettings().isActive();
	}

	/**
	 * Parses the settings once per model. If the JSON fails, a default ChatSyncState is cached
	 * instead, and no later parse is attempted.
	 */
	private ChatSyncState getChatSettings() {
		if (chatSettings == null)
			try {
				chatSettings = new ChatSyncState(chat.getCreatorGuid());
			} catch (JSONException e) {
				chatSettings = new ChatSyncState();
			}
		return chatSettings;
	}

	@Override
	public void setChatHandler(ImageResultCallback handler) {
		this.chatHandler = handler;
	}

	@Override
	public AbstractMessageTracker getMessageLoader() {
		return messageLoader;
	}

	@Override
	public void setMessageLoader(AbstractMessageTracker task) {
		this.messageLoader = task;
	}

	/**
	 * A null session clears the room but leaves chatKey and currentId as they were.
	 */
	@Override
	public void setCurrentChat(ChatRoom session) {
		this.chat = session;
		if (this.chat != null) {
			// Only the first room's last message becomes the baseline; later calls keep it, while
			// currentId is refreshed every time.
			if (chatKey == null)
				chatKey = this.chat.getLastMessage();
			currentId = session.getLastTimestamp();
		}
	}

	@Override
	public MessageItem getSecondaryTransport() {
		MessageItem item = super.getSecondaryTransport();
		// Hides the base item only when it is numbered and already read. For example, with last
		// read 8, a limit of 5 gives null, while limits of 0 or 9 return the item.
		return item == null || (item.getLimit() > 0 && item.getLimit() < getLastReadNumber())
				? null
				: item;
	}

	/**
	 * The number of the last message read in this room, 0 while no room is set.
	 */
	@Override
	public int getLastReadNumber() {
		return chat != null ? chat.getLastTimestamp() : 0;
	}

	@Override
	public int getMessageCount() {
		// Returns -1 when no room is set, so callers can tell that apart from an empty room's 0.
		return chat != null ? chat.getMessageCount() : -1;
	}
	
	@Override
	public int getChatSize() {
		return chat != null ? chat.getMemberCount() : 0;
	}

	@Override
	public String getChatTitle() {
		return chat != null ? chat.getLastMessageTime() : "";
	}

	@Override
	public IMessage onMessageAdded(final ChatMessage entry) {
		// Unlike sendLocalMessage, this path notifies no send listener; it only syncs the loader
		// range and may schedule the flag save.
		IMessage result = super.sendMessage(entry);
		if (messageLoader != null)
			messageLoader.syncRange();
		onUpdate();
		scheduleSync(entry);
		return result;
	}


	/**
	 * Calls the base handleEvent directly, not the override below. That means no range sync, no
	 * sync scheduling and no send listener for this path. The phrase is queued only for PHRASE
	 * events.
	 */
	@Override
	public IMessage dispatchWithHandler(ChatEventType event, MessageItem item, SpannedPhrase phrase) {
		if (event == ChatEventType.PHRASE) {
			this.getPhrases().enqueueAdd(phrase);
		}
		return super.handleEvent(event, item);
	}
	
	/**
	 * The cast expects the base handleEvent to return a MessageEntry for these events. The loader
	 * range is synced and the flag save scheduled before the listener sees the SEND action, and
	 * the listener receives a fresh MessageItem wrapping the entry.
	 */
	public MessageEntry sendLocalMessage(ChatEventType event, MessageItem item) {
		MessageEntry entry = (MessageEntry) super.handleEvent(event, item);
		if (messageLoader != null)
			messageLoader.syncRange();
		onUpdate();
		scheduleSync(entry);
		MediaActionListener listener = getSendListener();
		if (listener != null)
			listener.onMediaAction(new MessageItem(entry), MediaActionListener.MediaAction.SEND);
		return entry;
	}
	
	@Override
	public String getMemberNames() {
		// Leaves out the local user by guid and joins the others' resolved aliases with ", ". For
		// example, members A, B and the local user give "A, B"; only the local user gives "".
		List<String> names = new ArrayList<String>(members.size());
		for (ProfileReference ref : members.values())
			if (!ref.getProfileView().getGuid().equals(localProfile.getGuid()))
				names.add(AliasEntry.resolveAlias(ref.getProfileView(), getProfile2()));
		return names.size() > 0 ? TextUtils.join(", ", names) : "";
	}

	@Override
	protected void onStateChanged(int state, int oldState, int previousState) {
		super.onStateChanged(state, oldState, previousState);
		// State 0 skips the update hook; any other state runs it after the base handler.
		if (state != 0)
			onUpdate();
	}

	@Override
	public int getPeerIndex() {
		// Returns the position of the first room item whose key is not the local profile id, or -1
		// when every item belongs to the local user.
		ChatItem item = chat.findItem(new Predicate<ChatItem>() {
			@Override
			public boolean apply(ChatItem chatItem) {
				return getLocalProfile().getId() != chatItem.key;
			}
		});
		return item == null ? -1 : item.position;
	}

	@Override
	public void refresh(IRange range) {
		refreshIfChanged(range, false);
	}

	/**
	 * The check is skipped when reset is true. Otherwise the call does nothing once the room
	 * already covers the range. For example, with max sequence 10 and revision 20, range 8..15 is
	 * skipped, but range 12..15 is applied.
	 */
	private void refreshIfChanged(IRange range, boolean reset) {
		if (range == null)
			return;

		if (!reset && (chat.getMaxSequence() >= range.getStart() && chat.getRevision() >= range.getEnd()))
			return;

		// The update is applied on the calling thread; only the manager, notifier and storage work
		// goes to the pool, and any failure there is logged.
		chat.applyUpdate(range);
		ThreadPools.executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					getChatManager().add(getTag());
					getProfile2().getIoHelper().getChatNotifier().addAction(NotificationAction.createType5(chat.getName()));
					ChatRoomStorage chatRepository = getRepository();
					chatRepository.insertChat(chat);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	@Override
	public boolean containsUser(int userId) {
		return findUser(userId) != null;
	}

	/**
	 * Linear search through findProfile; returns null when no profile has the id.
	 */
	private ProfileView findUser(final int id) {
		return findProfile(new Predicate<ProfileView>() {
			@Override
			public boolean apply(ProfileView profileView) {
				return profileView.getId() == id;
			}
		});
	}

	@Override
	public void loadUserAvatar(int userId, FileImageListener listener) {
		// Precedence: a banned user always gets the banned drawable, and a special user gets the
		// default image, before any cached or profile URL is tried.
		if (listener == null)
			return;

		if (bannedUserIds.contains(userId)) {
			listener.onProgress(R.drawable.ic_user_avatar_banned);
			return;
		}

		if (specialUserIds.contains(userId)) {
			getProfile2().getAppHelper().getImageLoader().loadImage("/staticcontent/default_user.jpg", listener);
			return;
		}

		String imageUrl = imageUrls.get(userId);
		// The first lookup for a user fills the cache. A missing profile or empty avatar URL
		// stores "", so the listener is never called for that user until the cache is cleared.
		if (imageUrl == null) {
			ProfileView profile = findUser(userId);
			if (profile != null && !TextUtils.isEmpty(profile.getAvatarUrl())) {
				imageUrl = profile.getAvatarUrl();
				imageUrls.put(userId, imageUrl);
			} else
				imageUrls.put(userId, "");
		}

		if (!TextUtils.isEmpty(imageUrl))
			getProfile2().getAppHelper().getImageLoader().loadImage(imageUrl, listener);
	}

	@Override
	public <T extends RemoteImageArgs> void loadImage(FileImageListener listener, T args) {
		getProfile2().getServerClient().getImageListeners().request(args, listener);
	}

	@Override
	public void loadFile(String alias, FileListener listener) {
		// If the getter lookup throws, the error is logged and the listener is never called.
		DefaultFileGetter imageGetter;
		try {
			imageGetter = getProfile2().getRegistry().getFileGetter(alias);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			return;
		}
		this.loadRemoteFile(listener, imageGetter);
	}

	public void loadRemoteFile(FileListener listener, IRemoteFileGetter getter) {
		getProfile2().getServerClient().getFileListeners().request(new RemoteFileArgs(getter), listener);
	}

	@Override
	public <T extends RemoteFileArgs> void loadFile(FileListener listener, T listenerArg) {
		getProfile2().getServerClient().getFileListeners().request(listenerArg, listener);
	}

	@Override
	public void downloadAudio(String text, String lang, AudioTag tag, FileListener listener) {
		// Audio goes through the settings file loader, not the server client's file listeners like
		// the other loads.
		getProfile2().getSettings().getFileLoader().loadFile(new AudioFileArgs(text, lang, tag, getProfile2()), listener);
	}

	@Override
	public File getFile() {
		return getProfile2().getMediaCache().getUserMedia();
	}
	
	@Override
	public String getLocale() {
		return LanguageResolver.getProfileLanguage(getProfile2());
	}

	@Override
	public List<String> getTags() {
		// Gives one locale per member that has a moment filter, including the local user.
		// Duplicates are kept and order follows members.values().
		List<String> result = new ArrayList<>(members.size());
		for (ProfileReference user : members.values()) {
			if (user != null) {
				MomentFilter filter = user.getProfileView().getMomentFilter();
				if(filter != null)
					result.add(filter.getLocale());
			}
		}
		return result;
	}

	@Override
	public Map<String, String> getNameMap() {
		// Same source as getTags but keyed by guid, so each member contributes at most one entry.
		Map<String, String> map = new HashMap<>();
		for (ProfileReference user : members.values()) {
			if (user != null) {
				MomentFilter filter = user.getProfileView().getMomentFilter();
				if(filter != null)
					map.put(user.getProfileView().getGuid(), filter.getLocale());
			}
		}
		return map;
	}

	@Override
	public void loadVocab(final String vocabId, IVocabLoadListener listener) {
		// Disabled vocab items act as group heads: the enabled items after one become its children
		// until the next disabled item. For example, [D1, a, b, D2, c] gives [D1(a, b), D2(c)].
		// Enabled items before the first disabled item stay top-level, and a null or empty list
		// gives an empty result.
		getProfile2().getWebServer().loadVocab(vocabId, new IModelDecorator<IVocabList, List<IModelVocab>>() {
			@Override
			public List<IModelVocab> decorate(IVocabList v) {
				List<IModelVocab> vocabs;
				if (v != null) {
					List<IVocab> vocabList = v.getVocabs();
					if (vocabList != null && vocabList.size() != 0) {
						vocabs = new ArrayList<>(vocabList.size());
						VocabItem tempRoot = null;
						for (IVocab vocab : vocabList) {
							VocabItem m = new VocabItem(vocab).setServer(AbstractChatModel.this).setVocabList(v);
							if (m.isDisabled()) {
								vocabs.add(m);
								tempRoot = m;
							} else if (tempRoot == null)
								vocabs.add(m);
							else
								tempRoot.addChild(m);
						}
						return vocabs;
					}
				}
				vocabs = new ArrayList<>();
				return vocabs;
			}
		}, listener);
	}

	@Override
	public void onChatEvent(ImageFileSource event) {
		if (chatHandler != null)
			chatHandler.onResult(event);
	}
	
	@Override
	public boolean hasUnseenMessages() {
		// True only when a primary item exists and its limit is above the room's effective access
		// level.
		MessageItem item = this.getPrimaryTransport();
		if (item == null)
			return false;
		return chat.getEffectiveAccessLevel() < item.getLimit();
	}

	@Override
	public void setCachedState(NewMessagesLine newMessages) {
		// The previous line is marked hidden only if the soft reference has not been cleared.
		NewMessagesLine newMessagesOld = cachedState.get();
		if (newMessagesOld != null)
			newMessagesOld.markHidden();
		cachedState = new SoftReference<>(newMessages);
	}

	@Override
	public void stopMedia() {
		mediaPlayer.setBlocked(true);
		
	}

	@Override
	public void onResume() {
		// Media is reset and unblocked, and avatar URLs are dropped, before the room is touched,
		// so these steps still happen when the room work below throws.
		mediaPlayer.reset();
		mediaPlayer.setBlocked(false);
		clearAvatarCache();
		try {
			final ChatRoom chatInfo = this.chat;
			// The notifier action is posted only if no newer message arrived since setCurrentChat
			// recorded currentId. Any exception here, including a missing room, is logged and
			// resume continues.
			if (currentId == chatInfo.getLastTimestamp())
				getProfile2().getIoHelper().getChatNotifier().addAction(NotificationAction.createType5(chatInfo.getName()));
			// Channel rooms (isReady) load groups with 4; other rooms pass IntArrays.VALUES.
			if (this.isReady())
				getProfile2().getSocketServer().loadGroups(ConnectStateListener.EMPTY, true, 4);
			else
				getProfile2().getSocketServer().loadGroups(ConnectStateListener.EMPTY, true, IntArrays.VALUES);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

		// The tasks run in list order on one pool thread: the read task, then the profile task.
		final List<Runnable> tasks = collectTasks();
		if (tasks.size() > 0) {
			ThreadPools.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						for (Runnable task : tasks) {
							task.run();
						}
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}
			});
		}
	}

	private Runnable buildProfileTask() {
		// Both pending flags are sampled on the calling thread when the task is built; null is
		// returned when neither has work.
		final boolean pendingPhrases = getPhrases().hasPending();
		final boolean pendingVocabs = getProfile2().getVocabCaches().getUserVocabs().hasTranslations();
		return !pendingPhrases && !pendingVocabs ? null : new Runnable() {
			@Override
			public void run() {
				// When no update wrapper is available, nothing is synced or saved. Otherwise the
				// vocab caches are saved on every run, and the update is sent only if it gained
				// changes.
				ProfileUpdate updates = SessionManager.wrapItem(getProfile2().getDetails());
				if (updates == null)
					return;

				try {
					if (pendingPhrases)
						getPhrases().syncToProfile(true, updates);
					if (pendingVocabs)
						getProfile2().getVocabCaches().getUserVocabs().applyTo(updates);
					getProfile2().getVocabCaches().save();
					if (updates.hasChanges())
						SessionManager.sendItem(updates);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		};
	}

	/**
	 * Built only when the room's last message differs from chatKey. The task sets the room's last
	 * message back to chatKey and persists the room.
	 */
	private Runnable buildReadTask() {
		return !isChatChanged() ? null : new Runnable() {
			@Override
			public void run() {
				try {
					chat.setLastMessage(chatKey);
					getRepository().updateRoom(chat);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		};
	}

	private List<Runnable> collectTasks() {
		ArrayList<Runnable> tasks = new ArrayList<>();
		addIfNotNull(tasks, buildReadTask());
		addIfNotNull(tasks, buildProfileTask());
		return tasks;
	}

	private static void addIfNotNull(List<Runnable> tasks, Runnable task) {
		if (task != null)
			tasks.add(task);
	}

	@Override
	protected void clearAvatarCache() {
		imageUrls.clear();
	};

	@Override
	public MessageItem getFirstItem() {
		return firstItem;
	}

	@Override
	public MessageItem getLastItem() {
		return lastItem;
	}

	@Override
	public void setFirstItem(MessageItem item) {
		firstItem = item;
	}

	@Override
	public void setLastItem(MessageItem item) {
		lastItem = item;
	}

	@Override
	public int getMinPosition() {
		// The window's lower bound is the base access level; accepts and isInWindow both compare
		// against it.
		return getAccessLevelOrDefault();
	}

	@Override
	public int getMaxPosition() {
		return getRevisionOrDefault();
	}

	@Override
	public int getLastPositionIndex() {
		return chat != null ? chat.getLastMessageIndex() : 0;
	}

	/**
	 * Messages numbered below the first visible one were deleted for this user; unnumbered
	 * ones are still local and always accepted.
	 */
	@Override
	public boolean accepts(MessageItem item) {
		return item.getLimit() <= 0 || item.getLimit() >= getMinPosition();
	}

	@Override
	public boolean isInWindow(MessageItem item) {
		// Both ends are inclusive. Unlike accepts, an unnumbered item (limit 0) falls outside once
		// the minimum is above 0. For example, with min 3 and max 10, limits 3 and 10 are in, and
		// 0 and 11 are out.
		return item.getLimit() >= getMinPosition() && item.getLimit() <= getMaxPosition();
	}

	@Override
	public void notifyMessageLoaded(MessageItem item) {
		// Widens the loader's range by the item; nothing happens without a loader.
		if (messageLoader != null)
			messageLoader.getRange().update(item);
	}

	@Override
	public DateLineItem getItem(MessageItem item) {
		synchronized (itemCache) {
			// Returns null when no separator has been created for that day yet.
			return this.itemCache.get(this.dateFormat.format(item.getDate()));
		}
	}

	@Override
	public DateLineItem getItemByTime(MessageData entry) {
		synchronized (itemCache) {
			// Uses the same day key from a MessageData timestamp, so both item kinds share one
			// separator per day.
			return itemCache.get(dateFormat.format(entry.getTimestamp()));
		}
	}


	@Override
	public DateLineItem createItem(MessageItem item) {
		synchronized (itemCache) {
			DateLineItem itemNew = new DateLineItem(getProfile2(), item);
			itemCache.put(dateFormat.format(item.getDate()), itemNew);
			return itemNew;
		}
	}

	@Override
	public String getItemKey(MessageItem item) {
		synchronized (itemCache) {
			// Locked only because the formatter is shared across threads.
			return this.dateFormat.format(item.getDate());
		}
	}
	
	// Update hook; currently does nothing.
	private void onUpdate() {

	}

	private void scheduleSync(IMessage entry) {
		// 0x20 and the 32 added below are the same bit, so once it is set, no further saves are
		// scheduled.
		if ((getChat().getFlags() & 0x20) != 0)
			return;

		// Only pinned entries, or outgoing ones marked hidden, trigger the save. Outgoing entries
		// are cast to ChatMessage here.
		if (entry.isPinned() || (entry.isOutgoing() && ((ChatMessage)entry).isHidden2()))
			ThreadPools.executor.execute(new Runnable() {
				
				@Override
				public void run() {
					getChat().addFlags(32);
					try {
						getRepository().saveProfile((IChatInfo) getChat());
					} catch (DBaseException e) {
						AppLogger.logUntaggedError(e);
					}
				}
			});
	}

	private ChatRoomStorage getRepository() {
		return getProfile2().getSettings().getChatRoomStorage();
	}

	private boolean isChatChanged() {
		// False when there is no baseline or no room, so no read task is built then.
		return chatKey != null && chat != null && !chatKey.equals(chat.getLastMessage());
	}

	public PhrasebookModule getPhrases() {
		return phraseBook;
	}

	@Override
	public RestrictionLevel getSendRestriction() {
		// Returns None when local details are missing or the other profile has flag 64. Otherwise
		// restriction 8 gives Default, and restriction 16 depends on app flag 64. For example,
		// restriction 16 with app flag 64 and no counter gives NotVerified; without app flag 64, a
		// profile not above the threshold gives NotVerifiedExtended.
		RestrictionLevel result = RestrictionLevel.None;
		ProfileView profile = getProfile2().getDetails();
		if (profile != null) {
			ProfileView user = findOtherProfile();
			if (ProfileHelper.hasFlags((ProfileAccessor) user, 64))
				result = RestrictionLevel.None;
			else {
				FlagChecker flags = profile.getRestrictions();
				if (flags.check(8))
					result = RestrictionLevel.Default;
				else if (flags.check(16)) {
					if (VersionInfoHandler.instance.hasFlag(64)) {
						if (!ProfileHelper.hasCounter(profile))
							result = RestrictionLevel.NotVerified;
					} else {
						if (!ProfileHelper.isAboveThreshold(profile))
							result = RestrictionLevel.NotVerifiedExtended;
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean checkSendMessage() {
		// While a dialog is showing, sending is refused without opening a second one.
		if (restrictionDialog != null)
			return false;
		RestrictionLevel level = getSendRestriction();
		if (level == RestrictionLevel.None)
			return true;
		// Stays empty if a level has no matching text.
		String message = "";
		if (level == RestrictionLevel.Default)
			message = ProgramHelper.getString(R.string.action_restricted_send_messages);
		else if (level == RestrictionLevel.NotVerified)
			message = ProgramHelper.getString(R.string.action_restricted_verify_send_messages);
		else if (level == RestrictionLevel.NotVerifiedExtended)
			message = ProgramHelper.getString(R.string.action_restricted_ts_verify_send_messages);

		// With no current activity, no dialog is shown, but sending is still refused.
		Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity != null) {
			restrictionDialog = Dialogs.showMessage(activity, ProgramHelper.getString(R.string.action_restricted), message,
				ProgramHelper.getString(R.string.ok), null, null, null, null, null);
			restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					restrictionDialog = null;
				}
			});
		}
		return false;
	}

	@Override
	public RestrictionLevel getPhotoRestriction() {
		// Same decision order as getSendRestriction, using restriction bits 32 and 64 instead of 8
		// and 16.
		RestrictionLevel result = RestrictionLevel.None;
		ProfileView profile = getProfile2().getDetails();
		if (profile != null) {
			ProfileView user = findOtherProfile();
			if (ProfileHelper.hasFlags((ProfileAccessor) user, 64))
				result = RestrictionLevel.None;
			else {
				FlagChecker flags = profile.getRestrictions();
				if (flags.check(32))
					result = RestrictionLevel.Default;
				else if (flags.check(64)) {
					if (VersionInfoHandler.instance.hasFlag(64)) {
						if (!ProfileHelper.hasCounter(profile))
							result = RestrictionLevel.NotVerified;
					} else {
						if (!ProfileHelper.isAboveThreshold(profile))
							result = RestrictionLevel.NotVerifiedExtended;
					}
				}
			}
		}
		return result;
	}

	@Override
	public boolean checkSendPhoto() {
		if (restrictionDialog != null)
			return false;
		RestrictionLevel level = getPhotoRestriction();
		if (level == RestrictionLevel.None)
			return true;
		String message = "";
		if (level == RestrictionLevel.Default)
			message = ProgramHelper.getString(R.string.action_restricted_send_photos);
		else if (level == RestrictionLevel.NotVerified)
			message = ProgramHelper.getString(R.string.action_restricted_verify_send_photos);
		else if (level == RestrictionLevel.NotVerifiedExtended)
			message = ProgramHelper.getString(R.string.action_restricted_ts_verify_send_photos);

		Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity != null) {
			restrictionDialog = Dialogs.showMessage(activity, ProgramHelper.getString(R.string.action_restricted), message,
				ProgramHelper.getString(R.string.ok), null, null, null, null, null);
			restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					restrictionDialog = null;
				}
			});
		}
		return false;
	}

	@Override
	public boolean checkReport(boolean canSendReport) {
		// This does not check restrictionDialog first. With a restriction, it shows the
		// restriction text. With no restriction and canSendReport true, it shows an information
		// dialog and returns false. It returns true only when there is no restriction and
		// canSendReport is false.
		RestrictionLevel level = getReportRestriction();
		boolean allow = level == RestrictionLevel.None;
		if (!allow) {
			String message = "";
			if (level == RestrictionLevel.Default)
				message = ProgramHelper.getString(R.string.action_restricted_report_user);
			else if (level == RestrictionLevel.NotVerified)
				message = ProgramHelper.getString(R.string.action_restricted_verify_report_user);
			else if (level == RestrictionLevel.NotVerifiedExtended)
				message = ProgramHelper.getString(R.string.action_restricted_ts_verify_report_user);

			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity != null) {
				restrictionDialog = Dialogs.showMessage(activity, ProgramHelper.getString(R.string.action_restricted), message,
						ProgramHelper.getString(R.string.ok), null, null, null, null, null);
				restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						restrictionDialog = null;
					}
				});
			}
		} else if (canSendReport) {
			Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
			if (activity != null) {
				restrictionDialog = Dialogs.showMessage(activity, ProgramHelper.getString(R.string.information),
					ProgramHelper.getString(R.string.report_cant_connect_to_server_try_again), ProgramHelper.getString(R.string.ok), null,
					null, null, null, null);
				restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						restrictionDialog = null;
					}
				});
			}
			allow = false;
		}
		return allow;
	}

	@Override
	public RestrictionLevel getReportRestriction() {
		// Unlike the send and photo checks, the other profile's flag 64 gives no exemption; bits
		// 256 and 512 decide.
		RestrictionLevel result = RestrictionLevel.None;
		ProfileView profile = getProfile2().getDetails();
		if (profile != null) {
			FlagChecker flags = profile.getRestrictions();
			if (flags.check(256))
				result = RestrictionLevel.Default;
			else if (flags.check(512)) {
				if (VersionInfoHandler.instance.hasFlag(64)) {
					if (!ProfileHelper.hasCounter(profile))
						result = RestrictionLevel.NotVerified;
				} else {
					if (!ProfileHelper.isAboveThreshold(profile))
						result = RestrictionLevel.NotVerifiedExtended;
				}
			}
		}

		return result;
	}

	@Override
	public boolean isRevisionAhead() {
		// Compares the room's revision with its message count.
		return chat.getRevision() > chat.getMessageCount();
	}

	@Override
	public void resetChat() {
		final ChatRoom chatCurrent = this.chat;
		if (chatCurrent == null)
			return;

		// The local message goes through sendLocalMessage, so the loader, the flag save and the
		// send listener all see it before the caches are dropped.
		final MessageEntry entry = MessageFactory.createSimpleMessage(4, chatCurrent.getName());
		MessageItem message = new MessageItem(entry);
		sendLocalMessage(ChatEventType.LOCAL, message); //добавляем локальное сообщение

		// After the member count is set to the revision, the cached line, the day separators and
		// the loader state are cleared, so items are rebuilt for the reset room.
		chatCurrent.updateMemberCount(chatCurrent.getRevision());
		cachedState.clear();
		synchronized (itemCache) {
			itemCache.clear();
		}
		if (messageLoader != null)
			messageLoader.onCleared();

		// reset=true skips the up-to-date check. The range getters read the room each time they
		// are called, and the cursor is the local message's content.
		refreshIfChanged(new IRange() {
			@Override
			public int getStart() {
				return chatCurrent.getLastMessageIndex();
			}

			@Override
			public int getEnd() {
				return chatCurrent.getRevision();
			}

			@Override
			public String getCursor() {
				return entry.getContent();
			}
		}, true);
	}


	@Override
	public void updateReadMarker(int readMarker) {
		// Lower values are ignored. For example, 5 followed by 3 keeps 5.
		if (readMarker > this.readMarker)
			this.readMarker = readMarker;
	}

	@Override
	public int getReadMarker() {
		return this.readMarker;
	}

	@Override
	public boolean isReady() {
		return chat.isChannel();
	}

	@Override
	public boolean isMessageHidden(int id) {
		// A non-negative status decides by bit 1. A negative status falls back to the participant
		// found by the item's label, and a missing participant counts as hidden. A missing item is
		// not hidden.
		try {
			ChatItem item = chat.getItem(id);
			if (item != null) {
				if (item.status >= 0)
					return (item.status & 1) != 0;

				ChatParticipant c = getChatSettings().getParticipants().get(item.label);
				return c == null || (c.getClientFlags() & 1) != 0;
			}
			return false;
		} catch (Exception e) {
			// any failure is treated as hidden
		}
		return true;
	}

	@Override
	public void onProgress(final int index, final int state) {
		// The status is written to the in-memory item on a pool thread and then persisted. An
		// index with no item is ignored.
		ThreadPools.executor.execute(
			new Runnable() {
				@Override
				public void run() {
					try {
						final ChatRoom c = getChat();
						final ChatItem item = c.getItem(index);
						if (item == null)
							return;

						item.status = state;
						getRepository().updateUserRoom(new StatusInfo(c.getId(), item));
					} catch (Exception e) {
						AppLogger.logUntaggedError(e);
					}
				}
			});
	}

	@Override
	public IPhrasesModule getPhrasesModule() {
		return this.getPhrases();
	}

	@Override
	public PhraseBookMode getFlags() {
		return PhraseBookMode.DEFAULT;
	}

	@Override
	public IMessage dispatchAction(ChatEventType message, MessageItem item) {
		return this.sendLocalMessage(message, item);
	}

	@Override
	public IMediaServer getMediaServer() {
		return this.getMediaPlayer();
	}
}
