/*
 * Keeps a local repository of chat, game-step and moment notification entries in step with server
 * pages, room messages and user actions, and reports the results to a NotificationSink. Most
 * public entry points post their work to a background executor, and that work reads and writes the
 * PieceRepository obtained from getSession().getTravels(). Three pieces of state are shared across
 * those tasks and the caller's threads. pendingEntries holds newly added entries until
 * drainPending takes them. changeCounter is raised after repository writes and tells
 * drainChangedChats to reload everything. categoryCache holds one NotificationQueue per category,
 * and the count getters read it. After a batch is written, the notify helpers send counts and
 * entry lists to the sink, followed by onStart or onEnd.
 */
package com.zenvitor.android.servers.web.chat;

import android.os.Process;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.zenvitor.android.chat.db.PieceRepository;
import com.zenvitor.android.chat.db.UserRepository;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.spannable.ITextMapper;
import com.zenvitor.android.common.help_classes.spannable.TextFormatter;
import com.zenvitor.android.common.serialization.models.EntriesText;
import com.zenvitor.android.entities.EntityTypes.GameStepType;
import com.zenvitor.android.entities.notification.ChatEntry;
import com.zenvitor.android.entities.notification.ChatSummary;
import com.zenvitor.android.entities.notification.IChatEntry;
import com.zenvitor.android.entities.notification.NotificationQueue;
import com.zenvitor.android.entities.profile.ProfileComponents;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.smiles.SmileSpanCreator;
import com.zenvitor.android.help_classes.smiles.SmileMapper;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.android.module.moments.data.MomentUpdateItem;
import com.zenvitor.android.notifications.NotificationHandler;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.push.ENotificationReason;
import com.zenvitor.android.servers.push.IChatNotification;
import com.zenvitor.android.servers.push.NotificationEntry;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.RoomHandler;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.IntHolder;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.model.CallParams;
import com.zenvitor.chat.model.PhrasebookEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatNotifier implements RoomHandler {
	/**
	 * Game step types that let createStepEntry keep a notify value of 1. For any other type, or
	 * for an answer step whose attachment type is 1, notify drops to 0 unless the message carries
	 * ALWAYS_ALERT.
	 */
	private static final Set<GameStepType> statusTypes = new HashSet<>();
	static {
		statusTypes.add(GameStepType.START_STATUS);
		statusTypes.add(GameStepType.QUESTION_STEP_STATUS);
		statusTypes.add(GameStepType.FINISH_STEP_STATUS);
		statusTypes.add(GameStepType.ANSWER_STEP_STATUS);
	}
	/**
	 * Entries added since the last drainPending call. It is a concurrent queue because executor
	 * tasks add to it while callers poll it from other threads, and fillPendingQueue replaces its
	 * whole contents with the repository's recent rows.
	 */
	private final Queue<IChatEntry> pendingEntries = new ConcurrentLinkedQueue<>();
	/**
	 * Counts repository writes since the last drainChangedChats. Any value above zero makes that
	 * method reload every row.
	 */
	private AtomicInteger changeCounter = new AtomicInteger(0);
	/**
	 * One NotificationQueue per category name, either a room name or "moment". putCategory and
	 * loadAllCategories fill it, and removeMissing and processActions remove keys from it.
	 */
	private volatile Map<String, NotificationQueue> categoryCache = new HashMap<>();
	/**
	 * All repository work in this class is posted to this executor instead of running on the
	 * caller's thread.
	 */
	private final ExecutorService executor = ThreadPools.getBackgroundExecutor();
	private ProfileContext profile;

	public ChatNotifier(ProfileContext vProfile) {
		profile = vProfile;
	}

	private ProfileContext getProfile() {
		return profile;
	}

	/**
	 * This handler is passed wherever a NotificationSink is expected, so it receives every notify
	 * call made from the public methods.
	 */
	private NotificationHandler getStore() {
		return getProfile().getRegionTools().getNotificationHandler();
	}

	/**
	 * getTravels on these settings gives the repository that every read and write here goes
	 * through.
	 */
	private ProfileComponents getSession() {
		return getProfile().getSettings();
	}

	/**
	 * Runs on the executor. A successful delete bumps the change counter; a failed one is logged
	 * and leaves it as it is.
	 */
	public void deleteByIds(final List<Integer> vIDs) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				PieceRepository dbNotifications = getSession().getTravels();
				try {
					dbNotifications.deleteByIdsIn(vIDs);
					changeCounter.incrementAndGet();
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * Merges a page of entries from the server into the repository on the executor. It then
	 * refreshes the pending queue and the category cache, and tells the store if anything new or
	 * deleted was seen.
	 */
	public void applyUpdates(final MessageQuery vQuery) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final List<IChatEntry> chatEntries;
				try {
					// Lowers the priority of the executor thread that runs this task, and the
					// setting stays on that thread after the task ends.
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					// A loaded query keeps only entries with channel 1 or lower. Otherwise the
					// whole list is used, and a synced query first deletes the stored rows whose
					// marker is missing from the list.
					if (vQuery.isLoaded())
						chatEntries = filterVisible(vQuery.getMessages());
					else {
						chatEntries = vQuery.getMessages();
						if (vQuery.isSynced())
							markDeleted(chatEntries);
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					return;
				}
				// status defaults to true, so notifications stay on if the profile details cannot
				// be read. It is bit 0 of the flags: flags 5 gives 5&1=1, which is on, and flags 4
				// gives 0, which is off.
				boolean status = true;
				try {
					try {
						status = (getProfile().getDetails().getNotificationFlags() & 1) != 0;
					} catch (Exception ignore) {}

					ENotificationReason eReason = ENotificationReason.NONE;
					PieceRepository dbNotifications = getSession().getTravels();
					// An empty page has nothing to merge. Only a synced and archived query still
					// runs a full reload with notification.
					if (chatEntries.size() == 0) {
						if (vQuery.isSynced() && vQuery.isArchived())
							reloadAll(dbNotifications, true, status);
						return;
					}

					// Profiles are fetched for every user id across all the summaries. putAll
					// copies them into members because ProfileView values fit the ChatMember map
					// that fillSender reads.
					Map<String, ProfileView> profileLookup = loadProfiles(collectUserIds(chatEntries), getSession().getAccount());
					Map<String, ChatMember> members = new HashMap<>();
					members.putAll(profileLookup);
					// Existing rows keyed by their key, matched against each incoming entry by
					// findChatByKeys.
					Map<String, ChatEntry> chatMap = getChatsByCategory(dbNotifications);

					if (vQuery.isLoaded())
						getProfile().getChatClient().applyState(new IntHolder(1));

					List<IChatEntry> chatsToInsert = new ArrayList<>();
					Set<IChatEntry> updateSet = new HashSet<>();
					Set<Integer> notificationTypes = new HashSet<>();

					// minId is the smallest JSON id among group entries, and 0 means none has been
					// seen yet. For ids 40, 25 and 31 it becomes 40, then 25, and stays 25.
					int minId = 0;
					for (IChatEntry chatEntry : chatEntries) {
						ChatEntry dbChatEntry = findChatByKeys(chatEntry, chatMap);

						// Non-group entries never touch minId or the notification types. A summary
						// is inserted when new, or adopts the JSON id when its key matches
						// exactly. Any other entry is inserted or updated with flags 2, and each
						// change raises the counter.
						if (!chatEntry.isGroupChat()) {
							if (chatEntry.isUserSummary()) {
								if (dbChatEntry == null)
									chatsToInsert.add(chatEntry);
								else
									if (dbChatEntry.getKey().equals(chatEntry.getKey())) {
										dbChatEntry.setJsonId(chatEntry.getJsonId());
										updateSet.add(dbChatEntry);
									}
							} else {
								if (dbChatEntry == null) {
									chatEntry.setFlags(2);
									chatsToInsert.add(chatEntry);
									changeCounter.incrementAndGet();
								}
								else
									if (dbChatEntry.getFlags() != 2) {
										dbChatEntry.setFlags(2);
										updateSet.add(dbChatEntry);
										changeCounter.incrementAndGet();
									}
							}
							continue;
						}

						minId = (minId == 0 || minId > chatEntry.getJsonId() ? chatEntry.getJsonId() : minId);

						// For a new primary-channel group entry, each message has its smile tags
						// replaced by registry descriptions before formatting. Entries with the
						// system flag use the title for type2 instead. Calls record type 7 and
						// others record type 1, which later decides which notify helper runs.
						if (dbChatEntry == null) {
							if (chatEntry.isGroupChat() && chatEntry.isPrimaryChannel()) {
								for (NotificationEntry notificationEntry : chatEntry.getSummary().getMessages()) {
									String smile = applySmilesWithCodes(notificationEntry.getMessage());
									if (chatEntry.isCall()) {
										if (chatEntry.hasSystemFlag())
											notificationEntry.setMessage(getProfile().getSocketServer().getTitleForType(notificationEntry.getType2()));
										else
											notificationEntry.setMessage(formatSmiles(getProfile().getSocketServer().formatGameNotification(chatEntry.getSubType(), notificationEntry.getType2(), chatEntry.getSummary().getGmRound(), chatEntry.getSummary().getGmFinish(), smile)));

										notificationTypes.add(7);
									}
									else {
										if (chatEntry.hasSystemFlag())
											notificationEntry.setMessage(getProfile().getSocketServer().getTitleForType(notificationEntry.getType2()));
										else
											notificationEntry.setMessage(formatSmiles(getProfile().getSocketServer().formatPreview(chatEntry.getSubType(), smile)));

										notificationTypes.add(1);
									}
								}

								// Sender name and avatar come from the fetched profiles only when
								// the query is not loaded.
								if (!vQuery.isLoaded())
									fillSender(chatEntry, members);

								// MESSAGE_NEW overwrites any earlier reason, while MESSAGE_DELETED
								// is set only when none is set yet, so a new message wins whatever
								// the order of entries.
								if (chatEntry.getNotify() == 1)
									eReason = ENotificationReason.MESSAGE_NEW;
							}

							// With notifications off, new entries are stored with flag 1, the same
							// flag the other paths use in that case.
							if (!status)
								chatEntry.setFlags(1);

							chatsToInsert.add(chatEntry);
							continue;
						}

						// An exact key match only refreshes the stored JSON id.
						if (dbChatEntry.getKey().equals(chatEntry.getKey())) {
							dbChatEntry.setJsonId(chatEntry.getJsonId());
							updateSet.add(dbChatEntry);
							continue;
						}

						// A match through another key with a different positive JSON id inserts
						// the incoming entry as a new row with flags 2, and counts toward
						// MESSAGE_DELETED. A stored id of 0 or less just adopts the new id, and
						// equal ids leave the row unchanged.
						if (dbChatEntry.getJsonId() > 0 && dbChatEntry.getJsonId() != chatEntry.getJsonId()) {
							chatEntry.setFlags(2);
							chatsToInsert.add(chatEntry);
							changeCounter.incrementAndGet();

							if (chatEntry.isCall())
								notificationTypes.add(7);
							else
								notificationTypes.add(1);

							if (eReason == ENotificationReason.NONE)
								eReason = ENotificationReason.MESSAGE_DELETED;
						}
						else
							if (dbChatEntry.getJsonId() <= 0) {
							dbChatEntry.setJsonId(chatEntry.getJsonId());
							updateSet.add(dbChatEntry);
						}
					}

					// Updates run before inserts. Both helpers log and swallow failures so the
					// later steps still run, and only updateChats raises the counter.
					updateChats(updateSet, dbNotifications);
					insertChats(chatsToInsert, dbNotifications);
					// Runs only for a synced, unloaded query that had at least one group entry, so
					// minId is a real id here.
					if (vQuery.isSynced() && !vQuery.isLoaded() && minId > 0)
						clearUnreadCount(minId, dbNotifications);

					// The pending queue is rebuilt from the repository only when the query is
					// synced.
					fillPendingQueue(vQuery.isSynced(), dbNotifications);
					loadAllCategories(dbNotifications);

					// The store hears about the batch only when a reason was set. The recorded
					// types choose the follower and/or reaction helpers, and with status off only
					// onEnd is sent.
					if (!eReason.isEmpty()) {
						if (status) {
							if (notificationTypes.contains(1))
								notifyFollowersAdded(eReason, dbNotifications, getStore());

							if (notificationTypes.contains(7))
								notifyReactionsAdded(eReason, dbNotifications, getStore());
						}

						getStore().onEnd();
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * Full reload on the executor, always with notification.
	 */
	public void refreshAll() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					reloadAll(getSession().getTravels(), true, true);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * Passes Integer.MAX_VALUE as the minimum id. It then rebuilds the pending queue and
	 * categories, notifies with MESSAGE_DELETED when asked, and always ends with onEnd.
	 */
	private void reloadAll(PieceRepository vDBNotifications, boolean vRefreshCount, boolean vNotify) {
		clearUnreadCount(Integer.MAX_VALUE, vDBNotifications);
		fillPendingQueue(vRefreshCount, vDBNotifications);
		loadAllCategories(vDBNotifications);

		if (vNotify) {
			notifyFollowersAdded(ENotificationReason.MESSAGE_DELETED, vDBNotifications, getStore());
			notifyReactionsAdded(ENotificationReason.MESSAGE_DELETED, vDBNotifications, getStore());
		}

		getStore().onEnd();
	}

	/**
	 * The queue is cleared before the load, so a failing load leaves it empty rather than stale.
	 */
	private void fillPendingQueue(boolean vRefreshCount, PieceRepository vDBNotifications) {
		if (vRefreshCount)
			try {
				pendingEntries.clear();
				List<ChatEntry> recent = vDBNotifications.loadRecent();
				if (recent.size() > 0)
					pendingEntries.addAll(recent);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
	}

	/**
	 * Keeps only the rows whose marker appears in the page, through deleteByIdsNotIn. A null or
	 * empty list returns early and never reaches that delete.
	 */
	private void markDeleted(List<IChatEntry> vChatEntries) {
		try {
			if (vChatEntries == null || vChatEntries.size() == 0)
				return;

			List<String> chatIDs = new ArrayList<>(vChatEntries.size());
			for (IChatEntry chatEntry : vChatEntries)
				chatIDs.add(chatEntry.getMarker());
			getSession().getTravels().deleteByIdsNotIn(chatIDs);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Keeps entries with channel 1 or lower and preserves their order. For channels 0, 1 and 2 it
	 * keeps the first two.
	 */
	private static <T extends IChatEntry> List<T> filterVisible(List<T> vResult) {
		List<T> entries = new ArrayList<>(vResult.size());
		for (T notificationsListResult : vResult) {
			if (1 >= notificationsListResult.getChannel())
				entries.add(notificationsListResult);
		}
		return entries;
	}

	/**
	 * Tries the primary key first, then each extra key in order, and the first hit wins. It
	 * returns null when nothing matches or getKeys is null.
	 */
	private static ChatEntry findChatByKeys(IChatEntry vChatEntry, Map<String, ChatEntry> vIndexMap) {
		ChatEntry chat = vIndexMap.get(vChatEntry.getKey());

		if (chat == null) {
			Collection<String> chatKeys = vChatEntry.getKeys();
			if (chatKeys != null) {
				for (String chatKey : chatKeys) {
					chat = vIndexMap.get(chatKey);
					if (chat != null)
						break;
				}
			}
		}

		return chat;
	}

	/**
	 * Reloads one category with the arguments 1, 6 and 7 and adds the rows to its queue.
	 */
	private void refreshCategory(PieceRepository vDbNotifications, String vCategory) {
		List<ChatEntry> chatEntries = vDbNotifications.loadByName(vCategory, 1, 6, 7);
		putCategory(vCategory, chatEntries);
	}

	/**
	 * Creates the queue on first use. Later entries are added to the existing queue rather than
	 * replacing it.
	 */
	private void putCategory(String vKey, List<ChatEntry> vChatEntries) {
		NotificationQueue chatQueue = categoryCache.get(vKey);
		if (chatQueue == null) {
			chatQueue = new NotificationQueue();
			categoryCache.put(vKey, chatQueue);
		}
		chatQueue.addAll(vChatEntries);
	}

	/**
	 * An empty result clears the whole cache, including the "moment" queue. Otherwise each
	 * returned group is merged, and categories absent from the result stay cached.
	 */
	private void loadAllCategories(PieceRepository vDbNotifications) {
		Map<String, List<ChatEntry>> groupChatEntries = vDbNotifications.loadGroupedByName(1, 6, 7, 8);
		if (groupChatEntries.isEmpty()) {
			categoryCache.clear();
		} else
			for (Map.Entry<String, List<ChatEntry>> chatEntries : groupChatEntries.entrySet())
				putCategory(chatEntries.getKey(), chatEntries.getValue());
	}

	/**
	 * Checks for an empty cache when the task runs, not when it is posted.
	 */
	public void ensureLoaded() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (categoryCache.isEmpty())
					loadAllCategories(getSession().getTravels());
			}
		});
	}

	/**
	 * All three notify helpers read a count and an entry list from the repository and pass them
	 * with the reason to the sink. Comments and followers differ only in the first sumLength
	 * argument (8 against 1) and use onEntries. Reactions use sumLengthBefore and loadByStatus and
	 * go through onSilentEntries.
	 */
	private static void notifyCommentsAdded(ENotificationReason vReason, PieceRepository vDbNotifications, NotificationSink vSink) {
		int count = vDbNotifications.sumLength(8, 6, 1, 1);
		vSink.onEntries(vDbNotifications.loadActive(5), count, vReason);
	}

	private static void notifyFollowersAdded(ENotificationReason vReason, PieceRepository vDbNotifications, NotificationSink vSink) {
		int count = vDbNotifications.sumLength(1, 6, 1, 1);
		vSink.onEntries(vDbNotifications.loadActive(5), count, vReason);
	}

	private static void notifyReactionsAdded(ENotificationReason vReason, PieceRepository vDbNotifications, NotificationSink vSink) {
		int count = vDbNotifications.sumLengthBefore(7, 1, 1);
		vSink.onSilentEntries(vDbNotifications.loadByStatus(5), count, vReason);
	}

	/**
	 * Raises the counter once per batch, and only when the write succeeds.
	 */
	private <T extends IChatEntry> void updateChats(Collection<T> vChatEntries, PieceRepository vDbNotifications) {
		if (vChatEntries == null || vChatEntries.isEmpty())
			return;

		try {
			vDbNotifications.updateAll(vChatEntries);
			changeCounter.incrementAndGet();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Does not raise the counter. Callers rely on their own increments or on pendingEntries to
	 * announce new rows.
	 */
	private static <T extends IChatEntry> void insertChats(List<T> vChatEntries, PieceRepository vDbNotifications) {
		if (vChatEntries == null || vChatEntries.isEmpty())
			return;

		try {
			vDbNotifications.insertAll(vChatEntries);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}

	}

	/**
	 * Both deletes share one try block, so if deleteByStatus throws, deleteExpired is skipped and
	 * the counter is not raised.
	 */
	private void clearUnreadCount(int vMinId, PieceRepository vDbNotifications) {
		try {
			vDbNotifications.deleteByStatus(vMinId);
			vDbNotifications.deleteExpired();
			changeCounter.incrementAndGet();
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Used as the dependsOn of moment entries. For example, 2 gives "reactions:2" and 5 gives
	 * "undefined:5".
	 */
	private static String typeLabel(int vType) {
		return (vType == 1 ? "followers" :
				(vType == 2 ? "reactions" : (vType == 3 ? "comments" : "undefined"))) + ":" + vType;
	}

	/**
	 * A room named "lobby" gives "chat:lobby". getSortedChats drops the items whose key equals
	 * this value.
	 */
	private static String chatKey(String vCategory) {
		return "chat:" + vCategory;
	}

	@Override
	public void refresh() {
		syncWithServer(getProfile().getSettings().getChatStore().getChats());
	}

	/**
	 * Collects getIconId from each update as the ids to keep. A null or empty collection does
	 * nothing, so an empty chat list never clears the cache.
	 */
	public void syncWithServer(Collection<ChatUpdate> vChats) {
		if (vChats != null && !vChats.isEmpty()) {
			Set<String> ids = new HashSet<>();
			for (ChatUpdate updateTask : vChats)
				ids.add(updateTask.getIconId());

			removeMissing(ids, getStore(), categoryCache);
		}
	}

	/**
	 * Iterates over a copy of the entries so that keys can be removed from the map during the
	 * loop. The rows of the removed categories get updateStatusByIds with 1, 6 and 7. The counter
	 * and both MESSAGE_DELETED notifications follow even when nothing was removed.
	 */
	private void removeMissing(final Collection<String> vIDs,
							   final NotificationSink vStore,
							   final Map<String, NotificationQueue> vCache) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					List<Map.Entry<String, NotificationQueue>> entries = new ArrayList<>(vCache.entrySet());
					List<String> listToRemove = new ArrayList<>();
					for (Map.Entry<String, NotificationQueue> entry : entries)
						if (!vIDs.contains(entry.getKey())) {
							vCache.remove(entry.getKey());
							listToRemove.add(entry.getKey());
						}

					PieceRepository pieceRepository = getSession().getTravels();
					pieceRepository.updateStatusByIds(listToRemove, new Integer[]{1, 6, 7});
					changeCounter.incrementAndGet();

					notifyFollowersAdded(ENotificationReason.MESSAGE_DELETED, pieceRepository, vStore);
					notifyReactionsAdded(ENotificationReason.MESSAGE_DELETED, pieceRepository, vStore);

				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * No ids returns an empty map without a query. A failing lookup also yields an empty map, so
	 * senders stay unfilled.
	 */
	private static Map<String, ProfileView> loadProfiles(Collection<String> vAccounts, UserRepository vUsers) {
		Map<String, ProfileView> profileLookup;
		if (vAccounts.size() > 0)
			try {
				profileLookup = vUsers.findUsersWithUpdater(vAccounts);
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
				profileLookup = new HashMap<>();
			}
		else
			profileLookup = new HashMap<>();
		return profileLookup;
	}

	/**
	 * The union of user ids across all summaries, with duplicates collapsed by the set.
	 */
	private static <T extends IChatEntry> Collection<String> collectUserIds(Collection<T> vChatEntries) {
		Set<String> ids = new HashSet<>();
		for (T chatEntry : vChatEntries)
			ids.addAll(chatEntry.getSummary().getUsers());
		return ids;
	}

	/**
	 * Used by applyUpdates for matching and by bindMembers to skip messages that already have a
	 * stored row.
	 */
	private static Map<String, ChatEntry> getChatsByCategory(PieceRepository vDbNotifications) {
		return vDbNotifications.loadByKeys(1, 6, 7, 8, 1);
	}

	/**
	 * An empty uid or an unknown member leaves the summary unchanged.
	 */
	private static void fillSender(IChatEntry vChatEntry, Map<String, ChatMember> vMembers) {
		ChatSummary chatSummary = vChatEntry.getSummary();
		String maker = chatSummary.getUid();
		if (!TextUtils.isEmpty(maker)) {
			ChatMember senderMember = vMembers.get(maker);
			copySenderInfo(chatSummary, senderMember);
		}
	}

	private static void copySenderInfo(ChatSummary vChatSummary, ChatMember vSender) {
		// If getAvatarUrl throws after the name is set, the summary keeps the new name with its
		// old avatar.
		if (vSender != null)
			try {
				// A member's nickname is its key; a fetched profile names the sender.
				vChatSummary.setUname(vSender instanceof ProfileView ? ((ProfileView) vSender).getDisplayName() : vSender.getNickname());
				vChatSummary.setAvatar(vSender.getAvatarUrl());
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
	}

	/**
	 * A message counts as known when its send status equals the account id or its id is at most
	 * the last known one. With a last known id of 120, message 120 is skipped and 121 is kept.
	 */
	private static boolean isAlreadyKnown(IMessage chatMsg, int vAccountId, int vLastKnownMsgId) {
		return chatMsg.getSendStatus() == vAccountId || chatMsg.getId() <= vLastKnownMsgId;
	}

	/**
	 * Turns the unseen messages of one room into entries and stores them on the executor.
	 * Non-channel rooms whose value for this account is 4 or 8 are skipped, as is everything when
	 * the profile details are null.
	 */
	@Override
	public <T extends IMessage> void bindMembers(final ChatRoom vChatRoom, final List<T> vMessages, final Map<String, ChatMember> vMembers) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				ProfileDetails details = getProfile().getDetails();
				if (details == null)
					return;

				int roomType = vChatRoom.getStByKey(details.getAccountId());
				if (!vChatRoom.isChannel() && (roomType == 4 || roomType == 8)) return;

				Map<String, ChatEntry> map = getChatsByCategory(getSession().getTravels());
				List<IChatEntry> chatEntries = new ArrayList<>();
				String langCode = getProfile().getDispatcher().getLanguage();
				boolean isFlag_On = ((details.getNotificationFlags() & 1) != 0);
				boolean isSilent = true;
				// The larger of the two room markers. A timestamp of 100 and a sequence of 118
				// give 118.
				int lastKnownMsgId = Math.max(vChatRoom.getLastTimestamp(), vChatRoom.getMaxSequence());
				for (IMessage chatMsg : vMessages) {
					if (isAlreadyKnown(chatMsg, details.getId(), lastKnownMsgId))
						continue;

					if (isHidden(chatMsg))
						continue;

					// Skips a message that already has a stored row under the key built from the
					// room name and message id.
					ChatEntry chatEntry = map.get(ChatEntry.buildMessageKey(vChatRoom.getName(), chatMsg.getId()));
					if (chatEntry != null)
						continue;
					// Outgoing messages become reply entries only when accepted or system. Channel
					// messages become step entries, and the rest become chat entries. Any builder
					// may return null, and those messages are dropped.
					if (chatMsg.isOutgoing())
						chatEntry = ((ChatMessage) chatMsg).isAccepted() || ((ChatMessage) chatMsg).isSystem() ? createReplyEntry(vChatRoom, details.getAccountId(), chatMsg, "") : null;
					else if (vChatRoom.isChannel())
						chatEntry = createStepEntry(vChatRoom, details.getAccountId(), chatMsg, "");
					else
					   chatEntry = createChatEntry(vChatRoom, details.getAccountId(), chatMsg, "", langCode);

					// When notifications are off or isNotActive is false for the room, the entry
					// is flagged 1 and isSilent keeps its value.
					if (chatEntry != null) {
						copySenderInfo(chatEntry.getSummary(), vMembers.get(chatMsg.getMediaUrl()));
						// the last entry that passes the check decides whether the notification is silent
						if (isFlag_On && getProfile().getSocketServer().isNotActive(vChatRoom.getName()))
							isSilent = !(chatEntry.getNotify() == 1 && !chatMsg.isSystem());
						else chatEntry.setFlags(1);
						chatEntries.add(chatEntry);
					}
				}
				// An empty list returns inside addAndNotifyChat without any store call.
				addAndNotifyChat(vChatRoom, chatEntries, isFlag_On, isSilent);
			}
		});
	}

	/**
	 * A null or empty list returns before anything is posted. The "moment" queue is created on
	 * first use.
	 */
	public void onMomentsUpdated(final List<MomentUpdateItem> vResult) {
		if (vResult == null || vResult.isEmpty())
			return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					final boolean isFlag_ON = (getProfile().getDetails().getNotificationFlags() & 1) != 0;
					NotificationQueue cache = categoryCache.get("moment");
					if (cache == null) {
						cache = new NotificationQueue();
						categoryCache.put("moment", cache);
					}

					List<IChatEntry> chatsToUpdate = new ArrayList<>(vResult.size());
					List<IChatEntry> newChats = new ArrayList<>(vResult.size());
					boolean isSilent = false;
					// Each non-null item becomes a new entry. createMomentEntry always sets notify
					// 1, so with notifications on isSilent ends true and addAndNotify sends
					// MESSAGE_NEW_SILENT.
					for (MomentUpdateItem momentUpateItem : vResult) {
						if (momentUpateItem == null)
							continue;
						ChatEntry newChat = createMomentEntry(momentUpateItem);
						newChats.add(newChat);
						if (!isFlag_ON) newChat.setFlags(1);
						else isSilent = (newChat.getNotify() == 1);
						// mergeGroup returns an older entry it displaced, and that entry is
						// written back with flags 2.
						ChatEntry oldChat = cache.mergeGroup(newChat);
						if (oldChat != null) {
							oldChat.setFlags(2);
							chatsToUpdate.add(oldChat);
						}
					}

					if (!chatsToUpdate.isEmpty())
						updateChats(chatsToUpdate, getSession().getTravels());

					addAndNotify(newChats, isFlag_ON, isSilent);

				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * Reads only the "moment" queue. Type 1 gives followers, 2 reactions and 3 comments, the same
	 * numbering typeLabel uses.
	 */
	private int countByType(int vType) {
		int count = 0;
		if (categoryCache != null) {
			NotificationQueue notificationQueue = categoryCache.get("moment");
			count = notificationQueue == null ? 0 : notificationQueue.getGroupPending(vType);
		}
		return count;
	}

	public int getFollowersCount() {
		return countByType(1);
	}

	public int getCommentsCount() {
		return countByType(3);
	}

	public int getReactionsCount() {
		return countByType(2);
	}

	/**
	 * The pending total of the "moment" queue, or 0 when it is absent. getCount does the same for
	 * any category.
	 */
	public int getTotalCount() {
		int count = 0;
		if (categoryCache != null) {
			NotificationQueue notificationQueue = categoryCache.get("moment");
			count = notificationQueue == null ? 0 : notificationQueue.getPendingCount();
		}
		return count;
	}

	/**
	 * Inserts the entries, queues them as pending, optionally notifies through
	 * notifyCommentsAdded, and finishes with onStart, whereas the chat path finishes with onEnd.
	 */
	private void addAndNotify(List<IChatEntry> vChatEntries, boolean vFlag, boolean vIsSilent) {
		if (vChatEntries.isEmpty())
			return;
		PieceRepository dbNotifications = getSession().getTravels();
		insertChats(vChatEntries, dbNotifications);
		pendingEntries.addAll(vChatEntries);
		if (vFlag)
			notifyCommentsAdded((vIsSilent ?ENotificationReason.MESSAGE_NEW_SILENT : ENotificationReason.MESSAGE_NEW), dbNotifications, getStore());
		getStore().onStart();
	}

	/**
	 * refreshCategory runs after the insert so that the room's cached queue includes the new rows.
	 * Non-channel rooms notify followers and channels notify reactions.
	 */
	private void addAndNotifyChat(ChatRoom vChatRoom, List<IChatEntry> vChatEntries, boolean vFlag, boolean vIsSilent) {
		if (vChatEntries.isEmpty())
			return;
		PieceRepository dbNotifications = getSession().getTravels();
		insertChats(vChatEntries, dbNotifications);
		pendingEntries.addAll(vChatEntries);
		refreshCategory(dbNotifications, vChatRoom.getName());
		if (vFlag) {
			ENotificationReason reason = vIsSilent ?ENotificationReason.MESSAGE_NEW_SILENT : ENotificationReason.MESSAGE_NEW;
			if (!vChatRoom.isChannel())
				notifyFollowersAdded(reason, dbNotifications, getStore());
			else
				notifyReactionsAdded(reason, dbNotifications, getStore());

		}
		getStore().onEnd();
	}

	/**
	 * Phrasebook text is used only when both LOCALIZED and PHRASEBOOK are set in getChatId. It
	 * tries the requested language, then the default text, then the socket server's preview. A
	 * message with only LOCALIZED set goes straight to the preview.
	 */
	private String resolveText(IMessage vChatMessage, String vLangCode) {
		String text = null;
		if ((vChatMessage.getChatId() & (MessageFlags.LOCALIZED | MessageFlags.PHRASEBOOK)) == (MessageFlags.LOCALIZED | MessageFlags.PHRASEBOOK)) {
			EntriesText entriesResult = vChatMessage.getAttachment(false).getTexts();
			text = entriesResult.getText(vLangCode);
			if (TextUtils.isEmpty(text))
				text = entriesResult.getText();
		}
		return TextUtils.isEmpty(text) ? getProfile().getSocketServer().buildPreviewText(vChatMessage) : text;
	}

	private static String formatSmiles(String vText) {
		return TextFormatter.mapText(SmileSpanCreator.SMILE_TAG_PATTERN, vText, new SmileMapper());
	}

	/**
	 * Replaces each smile tag found by the pattern with its description from SmileyRegistry, where
	 * formatSmiles uses SmileMapper instead.
	 */
	private static String applySmilesWithCodes(String vText) {
		return TextFormatter.mapText(SmileSpanCreator.SMILE_TAG_PATTERN, vText, new ITextMapper() {
			@Override
			public String map(String vText) {
				return SmileyRegistry.INSTANCE.getDescription(vText);
			}
		});
	}

	/**
	 * For each action, takes items from its category queue and marks their rows with status 2. It
	 * then notifies with MESSAGE_DELETED and signals the sink. An action whose category has no
	 * queue is skipped entirely, so apply is not called for it.
	 */
	private void processActions(final List<NotificationAction> vActionItems, final NotificationSink vSink, final Map<String, NotificationQueue> vNotificationCache) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
					PieceRepository dbNotifications = getSession().getTravels();
					boolean includesMoments = false;
					for (NotificationAction actionItem : vActionItems) {
						NotificationQueue q = vNotificationCache.get(actionItem.getCategory());

						if (q == null)
							continue;

						List<ChatEntry> items = new ArrayList<>();
						// Flag bits combine: 1 takes chat items, 2 one item by id, 8 plain items,
						// 4 group items and 16 a moment group. Flags 3 take the chat items plus
						// the single item.
						if (actionItem.hasFlag(1)) {
							List<ChatEntry> g = q.takeChatItems();
							if (g != null)
								items.addAll(g);
						}

						if (actionItem.hasFlag(2)) {
							ChatEntry g = q.takeChatItem(actionItem.getItemId());
							if (g != null)
								items.add(g);
						}

						if (actionItem.hasFlag(8)) {
							List<ChatEntry> g = q.takePlainItems();
							if (g != null)
								items.addAll(g);
						}

						if (actionItem.hasFlag(4)) {
							List<ChatEntry> g = q.takeGroupItems();
							if (g != null)
								items.addAll(g);
						}

						if (actionItem.hasFlag(16)) {
							// Flag 16 requires the action to be a MomentMessage, or this cast throws
							// and the whole batch stops.
							MomentMessage groupAction = (MomentMessage) actionItem;
							List<ChatEntry> g = q.takeGroup(groupAction.getFlags(), groupAction.getLabel());
							if (g != null) {
								items.addAll(g);
								includesMoments = true;
							}
						}

						// apply runs for every action that has a queue, even when nothing was
						// taken. An emptied queue is removed only when something was taken.
						actionItem.apply(getProfile());
						if (items.isEmpty())
							continue;
						if (q.isEmpty())
							vNotificationCache.remove(actionItem.getCategory());

						// Markers are deduplicated so that each row is updated once, even when
						// several flags took the same item.
						Set<String> seen = new HashSet<>();
						for (ChatEntry item : items)
							if (seen.add(item.getMarker()))
								dbNotifications.updateStatusByName(item.getMarker(), 2);
					}
					// Runs after the loop even when no item changed. onStart follows only when a
					// moment group was taken, and onEnd always follows when the sink is present.
					changeCounter.incrementAndGet();
					notifyFollowersAdded(ENotificationReason.MESSAGE_DELETED, dbNotifications, vSink);
					notifyReactionsAdded(ENotificationReason.MESSAGE_DELETED, dbNotifications, vSink);

					if (includesMoments && vSink != null)
						vSink.onStart();
					if (vSink != null)
						vSink.onEnd();
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * Builds a type 8 entry with the "moment" sender, a typeLabel dependsOn, notify 1, channel 1
	 * and a fresh random marker. The item's payload becomes the summary message.
	 */
	private ChatEntry createMomentEntry(MomentUpdateItem vMomentUpdateItem) {
		ChatEntry chatEntry = new ChatEntry();
		chatEntry.setType(8);
		chatEntry.setSubType(vMomentUpdateItem.type);
		chatEntry.setSender("moment");
		chatEntry.setDependsOn(typeLabel(vMomentUpdateItem.type));
		chatEntry.setToken("");
		chatEntry.setFlags(0);
		chatEntry.setCount(vMomentUpdateItem.count);
		chatEntry.setNotify(1);
		chatEntry.setMarker(UUID.randomUUID().toString());
		chatEntry.setOrigin("Mom");
		chatEntry.setChannel(1);
		ChatSummary chatSummary = chatEntry.getSummary();
		chatSummary.setMessage(vMomentUpdateItem.payload);
		return chatEntry;
	}

	/**
	 * Builds a notification entry for a plain chat message, with its text resolved for the given language.
	 * Returns null for system messages.
	 */
	private ChatEntry createChatEntry(ChatRoom vChatRoom, String vAccountId, IMessage vChatMsg, String vCategory, String vLangCode) {
		if (vChatMsg.isSystem())
			return null;

		ChatEntry entry = new ChatEntry();
		entry.setType(vChatRoom.getDisplayType());
		entry.setSubType(vChatMsg.getChatId());
		entry.setChannel(1);
		entry.setSender(vChatRoom.getName());
		entry.setToken(TextUtils.isEmpty(vCategory) ? "" : vCategory);
		entry.setDependsOn(chatKey(vChatRoom.getName()));
		entry.setMarker(UUID.randomUUID().toString());
		entry.setOrigin("Lch");
		entry.setFlags(0);
		ChatSummary chatSummary = entry.getSummary();
		if (vChatRoom.getType() == 2 && !TextUtils.isEmpty(vChatRoom.getLastMessageTime()))
			chatSummary.setRefName(vChatRoom.getLastMessageTime());

		// Room flag bit 0x20 forces notify 1. Otherwise momentSortKey decides from the room's
		// value for this account.
		if ((vChatRoom.getFlags() & 0x20) != 0)
			entry.setNotify(1);
		else {
			int chatType = vChatRoom.getStByKey(vAccountId);
			entry.setNotify(momentSortKey(chatType, vChatMsg));
		}
		chatSummary.setUid(vChatMsg.getMediaUrl());

		NotificationEntry notificationEntry = new NotificationEntry();
		notificationEntry.setMessageId(vChatMsg.getId());
		notificationEntry.setMessageNumber(vChatMsg.getMediaSize());
		notificationEntry.setType2(vChatMsg.getFlags());
		notificationEntry.setTime(vChatMsg.getContent());
		notificationEntry.setMessage(formatSmiles(resolveText(vChatMsg, vLangCode)));
		chatSummary.addMessage(notificationEntry);
		chatSummary.setCount(vChatRoom.getType());
		// Adds one to whatever count a new ChatEntry starts with.
		entry.setCount(entry.getCount() + 1);

		return entry;
	}

	/**
	 * chatSortKey, momentSortKey and eventSortKey apply the same rule. A room value of 1 with
	 * media size above 1 gives 0, and anything else gives 1. Value 1 with size 3 gives 0, value 1
	 * with size 1 gives 1, and value 2 gives 1.
	 */
	private static int chatSortKey(int vChatType, IMessage vChatMsg) {
		if (vChatType == 1 && vChatMsg.getMediaSize() > 1)
			return 0;
		return 1;
	}

	private static int momentSortKey(int vChatType, IMessage vChatMsg) {
		if (vChatType == 1 && vChatMsg.getMediaSize() > 1)
			return 0;
		return 1;
	}

	private static int eventSortKey(int vChatType, IMessage vChatMsg) {
		if (vChatType == 1 && vChatMsg.getMediaSize() > 1)
			return 0;
		return 1;
	}
	private static boolean isHidden(IMessage chatMsg) {
		return chatMsg.isHidden();
	}
	/**
	 * Posts a type 5 action for the room through the same action path as addAction.
	 */
	@Override
	public void closeRoom(String vTitle) {
		addAction(NotificationAction.createType5(vTitle));
	}

	/**
	 * Wraps one action in a list. queueAction behaves identically.
	 */
	public void addAction(NotificationAction vItem) {
		List<NotificationAction> list = new ArrayList<>(1);
		list.add(vItem);
		submitActions(list);
	}

	public void queueAction(NotificationAction vItem) {
		addAction(vItem);
	}

	/**
	 * Hands over the current store and the cache map. The task reads the map when it runs.
	 */
	public void submitActions(List<NotificationAction> vResult) {
		processActions(vResult, getStore(), categoryCache);
	}

	/**
	 * Returns null rather than an empty set when the category has no queue.
	 */
	public SortedSet<ChatEntry> getSortedChats(String vCategory) {
		NotificationQueue notificationQueue = categoryCache.get(vCategory);
		final String key = chatKey(vCategory);
		return notificationQueue == null ? null : notificationQueue.matchingChatItems(new Predicate<String>() {
			@Override
			public boolean apply(String vKey) {
				return !key.equals(vKey);
			}
		});
	}

	/**
	 * Returns null unless the message is a game step that is not skipped.
	 */
	private ChatEntry createStepEntry(ChatRoom vChatRoom, String vAccountId, IMessage vChatMsg, String vCategory) {
		String accountId = vChatRoom.getName();
		String memberId = vChatMsg.getMediaUrl();
		ChatEntry entry = null;
		if (vChatMsg.isGameStep() && !vChatMsg.isSkipped()) {
			entry = new ChatEntry();
			entry.setType(vChatRoom.getDisplayType());
			entry.setSubType(vChatMsg.getChatId());
			entry.setChannel(1);
			entry.setSender(accountId);
			entry.setToken(TextUtils.isEmpty(vCategory) ? "" : vCategory);
			entry.setDependsOn(chatKey(accountId));
			entry.setMarker(UUID.randomUUID().toString());
			entry.setOrigin("Lch");
			entry.setFlags(0);
			entry.setCount(1);

			GameStepType stepType = GameStepType.fromInt(vChatMsg.getFlags());

			// Without the 0x20 flag, a key of 1 drops to 0 when ALWAYS_ALERT is absent and the
			// step is either not a status type or an answer with attachment type 1. For example, a
			// QUESTION_STEP_STATUS keeps 1, while a non-status step gives 0.
			if ((vChatRoom.getFlags() & 0x20) != 0)
				entry.setNotify(1);
			else {
				int chatType = vChatRoom.getStByKey(vAccountId);
				int chatSortType = chatSortKey(chatType, vChatMsg);
				if (chatSortType == 1) {
					if ((vChatMsg.getChatId() & MessageFlags.ALWAYS_ALERT) == MessageFlags.ALWAYS_ALERT)
						;
					else
						if (!statusTypes.contains(stepType) || (stepType == GameStepType.ANSWER_STEP_STATUS && vChatMsg.getAttachment(false).getType() == 1))
							chatSortType = 0;
				}
				entry.setNotify(chatSortType);
			}
			ChatSummary summary = entry.getSummary();
			summary.addUser(memberId);
			summary.setUid(memberId);
			NotificationEntry notificationEntry = new NotificationEntry();
			notificationEntry.setMessageId(vChatMsg.getId());
			notificationEntry.setMessageNumber(vChatMsg.getMediaSize());
			notificationEntry.setType2(vChatMsg.getFlags());
			notificationEntry.setTime(vChatMsg.getContent());
			notificationEntry.setMessage(formatSmiles(getProfile().getSocketServer().buildNotificationText(vChatMsg)));
			// With HAS_STEP_IDS set, question and answer steps record the round from the
			// attachment and finish steps record the reason. These are the gmRound and gmFinish
			// values that applyUpdates later passes to formatGameNotification.
			if ((vChatMsg.getChatId() & MessageFlags.HAS_STEP_IDS) == MessageFlags.HAS_STEP_IDS) {
				GameStepType type = GameStepType.fromInt(vChatMsg.getFlags());
				switch (type) {
					case QUESTION_STEP_STATUS:
					case ANSWER_STEP_STATUS:
						summary.setGmRound(vChatMsg.getAttachment(false).getQueNum());
						break;
					case FINISH_STEP_STATUS:
						summary.setGmFinish(vChatMsg.getAttachment(false).getReason());
						break;
					default:
						break;
				}
			}
			summary.addMessage(notificationEntry);
			summary.setCount(vChatRoom.getType());
		}
		return entry;
	}

	private ChatEntry createReplyEntry(ChatRoom vChatRoom, String vAccountId, IMessage vChatMsg, String vCategory) {
		String accountId = vChatRoom.getName();
		String memberId = vChatMsg.getMediaUrl();
		ChatEntry entry = null;
		int replyNumber = vChatMsg.getAttachment(false).getPmNumber();
		// A room message count of 5 against a reply number of 5 returns null, so only higher reply
		// numbers pass.
		if (vChatRoom.getMessageCount() >= replyNumber)
			return null;
		CallParams cp = null;
		// A system message must carry a type 2 attachment whose call params name a caller equal to
		// the sender, ignoring case.
		if (vChatMsg.isSystem()) {
			PhrasebookEntry pe = vChatMsg.getAttachment(false);
			if (pe == null || pe.getType() != 2)
				return null;
			cp = pe.getCallParams();
			if (cp == null || StringHelper.isNullOrEmpty(cp.getCallerId()) || !cp.getCallerId().equalsIgnoreCase(memberId))
				return null;
		}
		entry = new ChatEntry();
		entry.setCount(1);
		entry.setType(vChatRoom.getDisplayType());
		entry.setSubType(vChatMsg.getChatId());
		entry.setChannel(1);
		entry.setSender(accountId);
		entry.setToken(TextUtils.isEmpty(vCategory) ? "" : vCategory);
		// System entries group under the room's chat key, while the others get their own key. Room
		// "r1" with message 42 gives "decorator:r1_42".
		if (vChatMsg.isSystem())
			entry.setDependsOn(chatKey(accountId));
		else entry.setDependsOn("decorator:" + accountId + "_" + vChatMsg.getId());

		entry.setMarker(UUID.randomUUID().toString());
		entry.setOrigin("Lch");
		entry.setFlags(0);
		ChatSummary summary = entry.getSummary();
		if (vChatRoom.getType() == 2 && !TextUtils.isEmpty(vChatRoom.getLastMessageTime()))
			summary.setRefName(vChatRoom.getLastMessageTime());

		if ((vChatRoom.getFlags() & 0x20) != 0)
			entry.setNotify(1);
		else {
			int chatType = vChatRoom.getStByKey(vAccountId);
			entry.setNotify(eventSortKey(chatType, vChatMsg));
		}
		summary.addUser(memberId);
		summary.setUid(memberId);
		// The call type is copied only when it is positive.
		if (cp != null && cp.getCallType() > 0)
			summary.setCallType(cp.getCallType());

		int lastDescisionSeen = ((ChatMessage)vChatMsg).getExtraE();
		NotificationEntry notificationEntry = new NotificationEntry();
		notificationEntry.setMessageId(vChatMsg.getId());
		notificationEntry.setMessageNumber(vChatMsg.getMediaSize());
		notificationEntry.setType2(vChatMsg.getFlags());
		notificationEntry.setTime(vChatMsg.getContent());
		notificationEntry.setMessage(getProfile().getSocketServer().buildPreviewText(vChatMsg));
		notificationEntry.setParentMessageId(lastDescisionSeen);
		notificationEntry.setParentMessageNumber(replyNumber);
		summary.addMessage(notificationEntry);
		summary.setCount(vChatRoom.getType());

		return entry;
	}

	public int getCount(String vCategory) {
		NotificationQueue notificationQueue = categoryCache.get(vCategory);
		return notificationQueue == null ? 0 : notificationQueue.getPendingCount();
	}

	/**
	 * Returns null when nothing changed. compareAndSet resets only if no increment happened during
	 * the reload, so a concurrent change keeps the counter above zero for the next call.
	 */
	public List<ChatEntry> drainChangedChats() {
		List<ChatEntry> chatEntries = null;
		int counter = changeCounter.get();
		if (counter > 0) {
			chatEntries = getSession().getTravels().loadAll();
			changeCounter.compareAndSet(counter, 0);
		}
		return chatEntries;
	}

	/**
	 * Polls until the queue is empty, so entries added during the drain may be included.
	 */
	public List<IChatEntry> drainPending() {
		List<IChatEntry> result = new ArrayList<>();
		while (true) {
			IChatEntry chaEntry = pendingEntries.poll();
			if (chaEntry == null)
				break;
			result.add(chaEntry);
		}
		return result;
	}

	/**
	 * Category 1 uses updateStatus and category 7 uses updateStatusForType, both with status 1.
	 * Any other category does nothing.
	 */
	public void markCategoryRead(final int vCategory, final int vType) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					PieceRepository dbNotifications = getSession().getTravels();
					if (vCategory == 1)
						dbNotifications.updateStatus(vType, 1);
					else if (vCategory == 7)
						dbNotifications.updateStatusForType(vType, 1);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * onEntries receives the follower and comment paths and onSilentEntries the reaction path.
	 * onEnd follows the chat, reload and action batches, and onStart follows moment additions and
	 * actions that took a moment group.
	 */
	public static interface NotificationSink {
		<T extends IChatNotification> void onEntries(List<T> notificationsListResults, int count, ENotificationReason eReason);
		<T extends IChatNotification> void onSilentEntries(List<T> notificationsListResults, int count, ENotificationReason eReason);
		void onStart();
		void onEnd();
	}

}
