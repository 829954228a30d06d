/*
 * Keeps an owner's relation rows in the local dao in step with the server and tells listeners
 * about changes. Public calls hand their work to one static single-thread executor, which builds
 * or edits a UserSettings row, stores it, posts a notification and uploads the row as a
 * ServerEntry with up to three tries. Incoming commands go the other way: rows are created or
 * deleted from them, their ids are sent to the server, and the reply's values overwrite the local
 * rows. Notifications are posted through the profile's preferences and end in a listener's
 * process, which for this manager fans out to the registered weak or soft listeners.
 */
package com.zenvitor.android.entities.entries;

import android.os.Looper;

import com.zenvitor.android.chat.db.RelationDao;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.common.help_classes.TimeConverter;
import com.zenvitor.android.common.servers.session.ICommand;
import com.zenvitor.android.controller.ValueTask;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.config.ServerConfig;
import com.zenvitor.android.help_classes.CollectionHelper;
import com.zenvitor.android.models.aliases.AliasEntry;
import com.zenvitor.android.rest.request.post.TokenEntriesPostRequest;
import com.zenvitor.android.rest.request.post.TokenIdsPostRequest;
import com.zenvitor.android.rest.response.entries.ResponseEntries;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.session.UserDateEntry;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EntryManager extends IdentifiedBase {

	/**
	 * Registered listeners keyed by their uuid, held by weak or soft reference so this map alone
	 * does not keep them reachable; entries whose referent was collected are pruned while
	 * notifying.
	 */
	private final Map<String, Reference<IdentifiedBase>> listeners = new HashMap<String, Reference<IdentifiedBase>>();
	private final ProfileContext profile;
	/**
	 * Static and single-threaded, so the upload, sync and command jobs of all EntryManager
	 * instances run one at a time in submission order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Static and reassigned by each constructor, so every instance uses the dao of the profile
	 * created last.
	 */
	private static RelationDao database;
	
	public EntryManager(ProfileContext profile) {
		this.profile = profile;
		database = profile.getSettings().getRelationDao();
	}
	
	public void addListener(IdentifiedBase listener) {
		addListener(listener, false);
	}
	
	/**
	 * Adds or replaces the listener under its uuid; soft selects a SoftReference, otherwise a
	 * WeakReference. Off the main thread the put is not done in place but posted as a ValueTask
	 * through the profile's preferences.
	 */
	public void addListener(final IdentifiedBase listener, final boolean soft) {
		if (isMainThread()) {
			if (soft)
				listeners.put(listener.getUuid(), new SoftReference<IdentifiedBase>(listener));
			else
				listeners.put(listener.getUuid(), new WeakReference<IdentifiedBase>(listener));
		} else {
			ProfileContext profile = getProfile();
			profile.getPreferences().post(new ValueTask<Object>(profile){
				@Override
				public void onValue(Object object) {
					if (soft)
						listeners.put(listener.getUuid(), new SoftReference<IdentifiedBase>(listener));
					else
						listeners.put(listener.getUuid(), new WeakReference<IdentifiedBase>(listener));						
				}
			});			
		}
	}
	
	/**
	 * Same thread rule as addListener: on the main thread the uuid is removed at once, otherwise
	 * through a posted task.
	 */
	public void removeListener(final IdentifiedBase listener) {
		if (isMainThread())
			listeners.remove(listener.getUuid());
		else {
			ProfileContext profile = getProfile();
			profile.getPreferences().post(new ValueTask<Object>(profile){
				@Override
				public void onValue(Object object) {
					listeners.remove(listener.getUuid());															
				}
			});			
		}
	}
	
	/**
	 * True when the calling thread's Looper is the main one; a thread without a Looper gets null
	 * from myLooper, so it counts as not main.
	 */
	private boolean isMainThread(){
		return Looper.getMainLooper() == Looper.myLooper();
	}
	
	/**
	 * Passes one change to every live listener whose accepts returns true for it. Cleared
	 * references are gathered in a list instead of being removed during the loop, because removing
	 * from the HashMap while iterating its entrySet can throw ConcurrentModificationException.
	 */
	@Override
	public void process(String owner, int type, UserSettings entry) {
		List<String> nulls = null;
		IdentifiedBase base;		
		for (Map.Entry<String, Reference<IdentifiedBase>> item : listeners.entrySet()){
			base = item.getValue().get();
			if (base != null){
				if (base.accepts(owner, type, entry))
					base.process(owner, type, entry);
			}				
			else{
				// collected listeners are dropped after the loop
				if (nulls == null)
					nulls = new ArrayList<String>();
				nulls.add(item.getKey());
			}
		}

		if (nulls != null){
			for(String obj: nulls)
				listeners.remove(obj);
		}
	}
	
	/**
	 * Batch form of process: each item is offered to every live listener with its uuid, type and
	 * stored row. Cleared references are removed after each item's pass; the nulls list is kept
	 * across items, so later passes may remove keys already gone, which HashMap.remove simply
	 * ignores.
	 */
	@Override
	public void handleItems(final Collection<EntryItem> items) {
		List<String> nulls = null;
		IdentifiedBase base;
		for(EntryItem item: items){
			for (Map.Entry<String, Reference<IdentifiedBase>> listener : listeners.entrySet()){
				base = listener.getValue().get();
				if (base != null){
					if (base.accepts(item.uuid, item.type, item.entry))
						base.process(item.uuid, item.type, item.entry);
				}				
				else{
					if (nulls == null)
						nulls = new ArrayList<String>();
					nulls.add(listener.getKey());
				}
			}

			if (nulls != null){
				for(String obj: nulls)
					listeners.remove(obj);
			}
		}		
	}
	
	/**
	 * Posts the result with order 1 to the given listener instead of to this manager.
	 */
	private void notifyListener(String subtitle, int type, UserSettings entry, IdentifiedBase listener){
		queueNotify(subtitle, type, entry, 1, listener);
	}
	
	private void queueNotify(UserSettings entry, int order) {
		queueNotify(entry.getSubtitle(), entry.getType(), entry, order, this);
	}
	
	private void queueNotify(UserSettings entry, int order, IdentifiedBase listener) {
		queueNotify(entry.getSubtitle(), entry.getType(), entry, order, listener);
	}
	
	private void queueNotify(String uuid, int type, UserSettings entry, int order) {
		queueNotify(uuid, type, entry, order, this);
	}
	
	/**
	 * All queueNotify overloads end here: a NotifyTask carrying key, type and row is posted
	 * through the profile's preferences with order as the second argument. Overloads without a
	 * listener target this manager, whose process fans out to the registered listeners.
	 */
	private void queueNotify(String subtitle, int type, UserSettings entry, int order, IdentifiedBase listener) {
		ProfileContext profile = getProfile();
		profile.getPreferences().post(new NotifyTask(profile, subtitle, type, entry, listener), order);
	}
	
	/**
	 * Posts one task for a whole batch: it first calls process on each item's own listener where
	 * one was set, then handleItems on the given listener with the full collection.
	 */
	private void queueNotifyAll(final Collection<EntryItem> items, int order, final IdentifiedBase listener){
		ProfileContext profile = getProfile();
		profile.getPreferences().post(new ValueTask<Collection<EntryItem>>(profile, items) {
			@Override
			public void onValue(Collection<EntryItem> object) {
				for(EntryItem item: object)
					if (item.listener != null)
						item.listener.process(item.uuid, item.type, item.entry);
				if (listener != null)
					listener.handleItems(items);
			}
		}, order);
	}
	
	private ProfileContext getProfile(){
		return profile;
	}
	
	private ServerConfig getConnection(){
		return getProfile().getOption();
	}
	
	private ProfileView getAccount(){
		return getProfile().getDetails();
	}

	/**
	 * Creates and uploads a type 1 row for the account on the worker thread, via
	 * sendAccountCommand.
	 */
	public void sendAccount(String owner, ProfileView account){
		sendAccountCommand(owner, account, 1, null, this);
	}
	
	/**
	 * Unlike sendRemoval, this creates a new type 3 row for memberB instead of editing an existing
	 * one.
	 */
	public void sendDeletion(String owner, String memberB) {
		sendEntryCommand(owner, memberB, 3, null, this);
	}
	
	/**
	 * Null or empty input counts as success without touching the dao. Otherwise each settings
	 * object gives only its subtitle, as the key of a new type 3 item, and the result is whatever
	 * syncEntries reports.
	 */
	public boolean saveEntries(String owner, Collection<UserSettings> entries) {
		boolean result;
		if (entries == null || entries.isEmpty()) {
			result = true;
		} else {
			List<EntryItem> answer = new ArrayList<EntryItem>(entries.size());
			for (UserSettings entry : entries)
				answer.add(EntryItem.create(owner, entry.getSubtitle()));
			result = syncEntries(answer);
		}
		return result;
	}
	
	public void sendAccountUpdate(String owner, ProfileView account, AliasEntry alias) {
		sendAccountUpdate(owner, account, alias, this);
	}
	
	private void sendAccountUpdate(String owner, ProfileView account, AliasEntry alias, IdentifiedBase listener) {
		sendAccountCommand(owner, account, 2, alias, listener);
	}
	
	/**
	 * Does nothing when the profile has no server config. On the worker the remote user is loaded
	 * first; a null user or any exception reaches the listener as a notification with a null row.
	 * On success a new row with a fresh uuid and the current time is saved, notified and uploaded.
	 */
	private void sendAccountCommand(final String owner, final ProfileView account, final int type, final AliasEntry alias, final IdentifiedBase listener){
		final ServerConfig conn = getConnection();
		if (conn == null)
			return;
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ProfileView profile = getProfile().getSettings().getUserRepository().loadRemoteUser(account);					
					if (profile != null) {
						final UserSettings entry = createEntry(owner, account.getUserId(), type,
								generateUuid(), 1, 1, nowTimestamp());
						// Callers pass only types 1 and 2, so a sync command for the profile is
						// always queued here.
						if (entry.getType() != 3)
							removeAccount(profile);
						// For type 2 the alias, when given, is stored as its JSON text in the
						// row's tag, which ServerEntry sends as data.
						if (entry.getType() == 2 && alias != null)
							entry.setTag(alias.toJObject().toString());
						// Saved before notifying and uploading, so the row and its notification
						// exist even when all three upload tries fail.
						database.saveOne(entry);
						queueNotify(entry, 1, listener);						
						uploadEntries(singletonList(new ServerEntry(entry)), conn);
					} else
						queueNotify(account.getUserId(), type, null, 1, listener);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					queueNotify(account.getUserId(), type, null, 1, listener);
				}
			}
		});
	}
	
	/**
	 * Same flow as sendAccountCommand without the remote user lookup; a failure notifies the
	 * listener with memberB, the type and a null row.
	 */
	private void sendEntryCommand(final String owner, final String memberB, final int type, final AliasEntry alias, final IdentifiedBase listener){
		final ServerConfig conn = getConnection();
		if (conn == null)
			return;
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final UserSettings entry = createEntry(owner, memberB, type,
							generateUuid(), 1, 1, nowTimestamp());
					if (entry.getType() == 2 && alias != null)
						entry.setTag(alias.toJObject().toString());
					database.saveOne(entry);
					queueNotify(entry, 1, listener);						
					uploadEntries(singletonList(new ServerEntry(entry)), conn);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					queueNotify(memberB, type, null, 1, listener);
				}
			}
		});
	}	
	
	/**
	 * Runs on the shared executor: each item gets a new row with a fresh uuid and the current
	 * time, all rows are inserted in one call, one batch notification is posted, then all rows are
	 * uploaded together. The future goes to CollectionHelper.getOrFallback with false as fallback;
	 * a missing server config or any exception inside leaves the result false.
	 */
	private boolean syncEntries(final Collection<EntryItem> answer) {
		return CollectionHelper.getOrFallback(
				executor.submit(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						boolean result = false;
						ServerConfig conn = getConnection();
						if (conn != null) {
							try {
								UserSettings entry;
								final List<UserSettings> entries = new ArrayList<UserSettings>(answer.size());
								final List<ServerEntry> collection = new ArrayList<ServerEntry>(answer.size());
								for (EntryItem item : answer) {
									entry = createEntry(item.owner, item.uuid, item.type, 
											generateUuid(), 1, 1, nowTimestamp());
									// Stores the created row on the item so the batch notification
									// can hand it to listeners.
									item.entry = entry;
									entries.add(entry);
									collection.add(new ServerEntry(entry));
								}
								database.insertAll(entries);
								queueNotifyAll(answer, 1, EntryManager.this);
								result = uploadEntries(collection, conn);
							} catch (Exception e) {
								AppLogger.logUntaggedError(e);
							}
						}
						return result; 
					}
				}), false);
	}
	
	/**
	 * Records locally that the owner follows the moment key (a type 3 row); the server already
	 * knows it, so the row is stored done (state 0) and needs no flush.
	 */
	public void addLike(String owner, String key) {
		try {
			UserSettings entry = createEntry(owner, key, 3, generateUuid(), 1, 0, nowTimestamp());
			database.saveOne(entry);
			queueNotify(entry, 1);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Drops the local type 3 row of the owner for the moment key, if there is one.
	 */
	public void removeLike(String owner, String key) {
		try {
			UserSettings entry = database.getExact(owner, key, 3);
			if (entry != null)
				database.deleteOne(entry);
			// Listeners get the key and type 3 with a null row whether or not a row existed.
			queueNotify(key, 3, null, 1);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Sets action 3 on the owner's existing type 1 row for memberB and uploads it; the row is
	 * updated, not deleted.
	 */
	public void removeEntry(String owner, String memberB){
		sendRemoval(owner, memberB, this);
	}
	
	private void sendRemoval(String owner, String memberB, IdentifiedBase listener){
		sendEntryChange(owner, memberB, 3, 1, null, listener);
	}
	
	/**
	 * Like removeEntry, but on the owner's type 3 row for memberB.
	 */
	public void sendRemoval(String owner, String memberB) {
		sendDeletion(owner, memberB, this);
	}
	
	private void sendDeletion(String owner, String memberB, IdentifiedBase listener){
		sendEntryChange(owner, memberB, 3, 3, null, listener);
	}
	
	/**
	 * Sets action 2 on the given row or, when that is null, on the owner's type 2 row for memberB.
	 */
	public void sendEntryUpdate(String owner, String memberB, UserSettings entry, IdentifiedBase listener){
		sendEntryChange(owner, memberB, 2, 2, entry, listener);
	}
	
	/**
	 * On the worker the row's order field takes the action and its time becomes now, then it is
	 * updated, notified and uploaded. When no row is passed and none is found, the call on null
	 * throws and the catch notifies the listener with a null row.
	 */
	private void sendEntryChange(final String owner, final String memberB, final int action, final int type, final UserSettings entry, final IdentifiedBase listener) {
		final ServerConfig connection = getConnection();
		if (connection == null)
			return;
				
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					UserSettings current;
					if (entry != null)
						current = entry;
					else
						current = database.getExact(owner, memberB, type);
					current.setOrder(action);
					current.setIconPath(nowTimestamp());
					database.updateOne(current);
					queueNotify(current, 1, listener);
					uploadEntries(singletonList(new ServerEntry(current)), connection);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
					queueNotify(memberB, type, null, 1, listener);
				}
			}
		});		
	}
	
	// up to three attempts
	private boolean uploadEntries(List<ServerEntry> entries, ServerConfig connection) {
		// Each try builds a new request with the current session token, so a token that changes
		// between tries is picked up. A null response, an error response or an exception moves on;
		// for example an exception, then an error, then a clean response still returns true on the
		// third pass.
		for(int i = 3; i > 0; i--) {
			try{
				ResponseEntries response = new TokenEntriesPostRequest(connection.getSessionUrls())
					.setToken(getProfile().getSessionManager().getToken())
					.setEntries(entries)
					.execute();
				if (response != null && !response.withError())
					return true;
			} catch(Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		return false;
	}
	
	/**
	 * Returns at once when there are no commands or the account or server config is missing; both
	 * are read on the calling thread, then the list is handled on the worker under the account's
	 * user id.
	 */
	public void processCommands(final Collection<ICommand> commands) {
		if (commands == null || commands.isEmpty())
			return;

		final ProfileView account = getAccount();
		final ServerConfig conn = getConnection();
		if (account == null || conn == null)
			return;
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					processCommandList(account.getUserId(), conn, commands);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}

	/**
	 * Puts the profile, in a one-element list, into the command queue through queueProfiles; no
	 * local row is touched.
	 */
	private void removeAccount(ProfileView account) {
		List<ProfileView> removeList = new ArrayList<ProfileView>();
		removeList.add(account);
		getProfile().getIoHelper().getCommandQueue().queueProfiles((Collection<ProfileView>) removeList);
	}
	
	/**
	 * Sorts commands by getCommand: 1 prepares a local row kept for flushing, 2 deletes the
	 * matching local row, any other code passes untouched. Codes 2 and others always go to the
	 * unresolved list; code 1 goes there when a row was prepared or when prepareEntry rejected it
	 * itself. The unresolved list is sent in the background before the prepared rows are flushed.
	 */
	private void processCommandList(String owner, ServerConfig connection, Collection<ICommand> commands) {
		List<ICommand> unresolved = new ArrayList<ICommand>();
		Map<String, UserSettings> mapEntries = new HashMap<String, UserSettings>();
		// Notification order for prepared rows: 20 for the first, then 40, 60 and so on; it grows
		// only when a row was prepared.
		int counter = 20;
		for (ICommand command : commands) {
			switch (command.getCommand()) {
			case 1:
				UserSettings entry = prepareEntry(owner, command, unresolved, counter);
				if (entry != null) {
					unresolved.add(command);
					// Keyed by the row's server uuid, which flushEntries sends and matches against
					// the reply.
					mapEntries.put(entry.getImageUrl(), entry);
					counter += 20;
				}
				break;
			case 2:
				applyCommand(owner, command);
				unresolved.add(command);
				break;
			default:
				unresolved.add(command);
				break;
			}
		}

		if (unresolved.size() > 0)
			getProfile().getIoHelper().getCommandQueue().sendInBackground((Collection<ICommand>) unresolved);

		flushEntries(mapEntries, connection);
	}

	/**
	 * With a payload naming userB and a nonzero type, the row is found by owner, userB and type;
	 * otherwise by owner and the command's memberA as key. A found row is deleted and listeners
	 * get its key and type with a null row; nothing found means no notification.
	 */
	private void applyCommand(String owner, ICommand command) {
		UserDateEntry dateEntry = parseCommandSession(command);
		int action = getCommandType(command);

		try {
			UserSettings entry = null;
			if (dateEntry != null && !StringHelper.isEmpty((CharSequence) dateEntry.getUserB()) && action != 0)
				entry = database.getExact(owner, dateEntry.getUserB(), action);
			else
				entry = database.getByKey(owner, command.getMemberA());
			if (entry != null) {
				database.deleteOne(entry);
				queueNotify(entry.getSubtitle(), entry.getType(), null, 1);				
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	private void deleteEntry(UserSettings entry) {
		if (entry == null)
			return;

		try {
			database.deleteOne(entry);
			queueNotify(entry.getSubtitle(), entry.getType(), null, 1);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Returns the row to flush, or null. Type 0 or a payload without userB puts the command in
	 * unresolved and returns null; a dao failure is logged and returns null without adding it. A
	 * new row takes memberA as uuid, the version floored at 1 as prot, order 2 and the payload
	 * date; an existing row gets the same fields from applyCommandToEntry, with the version as is.
	 * Either way state becomes 1, the mark syncPending looks for.
	 */
	private UserSettings prepareEntry(String owner, ICommand command, List<ICommand> unresolved, int counter) {
		UserSettings entry = null;
		
		int action = getCommandType(command);
		if (action == 0) {
			unresolved.add(command);
			return null;
		}
		
		UserDateEntry dateEntry = parseCommandSession(command);

		if (dateEntry == null || StringHelper.isEmpty((CharSequence) dateEntry.getUserB())){
			unresolved.add(command);
			return null;
		}
		
		try {
			entry = database.getExact(owner, dateEntry.getUserB(), action);
			if (entry == null) {
				entry = createEntry(owner, dateEntry.getUserB(), action,
						command.getMemberA(), getCommandAttempts(command),
						2, dateEntry.getDate());
				entry.setState(1);
				database.saveOne(entry);
			} else {
				applyCommandToEntry(entry, command, dateEntry);
				database.updateOne(entry);
			}
			queueNotify(entry, counter);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
			return null;
		}

		return entry;
	}

	/**
	 * Sends the map's keys, the server uuids, with the session token for up to three tries and
	 * stops at the first clean reply; with no reply the rows stay as they are, still state 1. Each
	 * returned entry is taken out of the map, gets the server values, and all are updated in one
	 * call. Keys left over were not returned, so their rows are deleted locally with a null-row
	 * notification. The caller's map is emptied of matched keys.
	 */
	private void flushEntries(Map<String, UserSettings> mapEntries, ServerConfig connection) {
		if (mapEntries == null || mapEntries.isEmpty())
			return;
		
		List<ServerEntry> result = null;
		for (int i = 3; i > 0; i--) {
			try {
				ResponseEntries response = new TokenIdsPostRequest(
						connection.getSessionUrls()).setEntries(
						mapEntries.keySet()).setToken(
						getProfile().getSessionManager().getToken()).execute();
				if (response != null && !response.withError()) {
					result = response.getEntries();
					break;
				}
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		
		if (result == null)
			return;

		try {
			UserSettings entry;
			List<UserSettings> exist = new ArrayList<UserSettings>(result.size());
			for (ServerEntry serverEntry : result) {
				// Removing instead of reading marks the key as answered, so only unanswered rows
				// remain for the deletion below.
				entry = mapEntries.remove(serverEntry.getUuid());
				applyServerEntry(entry, serverEntry);
				exist.add(entry);
			}

			database.updateAll(exist);
			// entries the server did not return
			if (mapEntries.size() > 0){
				for (UserSettings missing : mapEntries.values()){
					deleteEntry(missing);
				}
			}

			// Updated rows are notified with orders 20, 40, 60 and so on, in reply order.
			int counter = 20;
			for (UserSettings e1 : exist) {
				queueNotify(e1, counter);
				counter += 20;
			}
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * The owner's type 1 row for key; getLinkedEntry and getLockedEntry do the same for types 2
	 * and 3.
	 */
	public UserSettings getEntry(String owner, String key) throws Exception {
		return database.getExact(owner, key, 1);
	}

	public UserSettings getLinkedEntry(String owner, String key) throws Exception {
		return database.getExact(owner, key, 2);
	}
	
	public UserSettings getLockedEntry(String owner, String key) throws Exception {
		return database.getExact(owner, key, 3);
	}

	public List<UserSettings> getEntries(String owner) {
		return database.getRange(owner, 1, 1);
	}

	public int countEntries(String owner) {
		return database.countRange(owner, 3, 1);
	}
	
	public Map<String, UserSettings> getEntryMap(String owner) {
		return database.getRangeMap(owner, 1, 1);
	}

	public void refreshEntries(String owner){
		refreshEntries(owner, this);
	}
	
	public void refreshEntries(String owner, IdentifiedBase listener) {
		fetchEntry(owner, 1, listener);
	}
	
	/**
	 * The dao lookup runs on ThreadPools.executor, not the single worker, with the profile id as
	 * owner; a failed lookup delivers a null row. A caller on the main thread gets the result
	 * posted back as a NotifyTask, any other caller gets listener.process called directly on the
	 * pool thread.
	 */
	public void fetchEntry(final String uuid, final int type, final IdentifiedBase listener){
		// Read on the calling thread before the job moves to the pool, so it records where the
		// call came from.
		final boolean local = isMainThread();
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				UserSettings entry = null;
				try {
					entry = database.getExact(getProfile().getId(), uuid, type);
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
				if (local)
					notifyListener(uuid, type, entry, listener);
				else
					listener.process(uuid, type, entry);
			}
		});		
	}
	
	private static String generateUuid(){
		return UUID.randomUUID().toString();
	}
	
	/**
	 * On the worker, reads rows through getOthers for the account's user id. Rows with state 1,
	 * the mark prepareEntry leaves, are flushed by server uuid; all others are uploaded again as
	 * they are. A missing account or config, or any failure, only ends the job.
	 */
	public void syncPending() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final ProfileView account = getAccount();
					final ServerConfig conn = getConnection();
					if (account == null || conn == null)
						return;
					List<UserSettings> entries = database.getOthers(account.getUserId(), 1);
					if (!entries.isEmpty()){
						final Map<String, UserSettings> flush = new HashMap<String, UserSettings>();
						final List<ServerEntry> requests = new ArrayList<ServerEntry>();
						for (UserSettings item : entries){
							if (item.getState() == 1)
								flush.put(item.getImageUrl(), item);								
							else
								requests.add(new ServerEntry(item));						
						}

						if (!flush.isEmpty())
							flushEntries(flush, conn);
						
						if (!requests.isEmpty())
							uploadEntries(requests, conn);
					}
				} catch (Exception e) {
					AppLogger.logUntaggedError(e);
				}
			}
		});
	}
	
	/**
	 * Reads the type from memberB as a decimal int: "3" gives 3, while null or text that does not
	 * parse, such as "x", is logged and yields 0, which callers treat as no type.
	 */
	private static int getCommandType(ICommand command) {
		int result;
		try {
			result = Integer.parseInt(command.getMemberB());
		} catch (Exception e) {
			result = 0;
			AppLogger.logUntaggedError(e);
		}
		return result;
	}
	
	/**
	 * Null when the command has no data or UserDateEntry cannot parse it; a parse error is logged.
	 */
	private static UserDateEntry parseCommandSession(ICommand command) {
		UserDateEntry dateEntry = null;

		if (!StringHelper.isEmpty((CharSequence) command.getData())) {
			try {
				dateEntry = new UserDateEntry(command.getData());
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
				dateEntry = null;
			}
		}
		
		return dateEntry;
	}
	
	/**
	 * The command version floored at 1: version 0 or 1 gives 1, version 4 gives 4.
	 */
	private static int getCommandAttempts(ICommand command) {
		return command.getVersion() > 1 ? command.getVersion()	: 1;
	}
	
	/**
	 * Refreshes an existing row from a command: order 2, state 1, version as prot, memberA as
	 * server uuid, payload date as time.
	 */
	private static void applyCommandToEntry(UserSettings entry, ICommand cmd, UserDateEntry dateEntry){
		entry.setOrder(2);
		entry.setState(1);
		entry.setLevel(cmd.getVersion());
		entry.setImageUrl(cmd.getMemberA());
		entry.setIconPath(dateEntry.getDate());		
	}
	
	/**
	 * Copies the server's reply over the row and sets both order and state to 0, so the row no
	 * longer carries the state 1 mark.
	 */
	private static void applyServerEntry(UserSettings entry, ServerEntry serverEntry){
		entry.setOrder(0);
		entry.setState(0);
		entry.setLevel(serverEntry.getProt());
		entry.setImageUrl(serverEntry.getUuid());
		entry.setTag(serverEntry.getData());
		entry.setIconPath(serverEntry.getTime());		
	}	
	
	/**
	 * Field mapping used throughout: owner in title, key in subtitle, server uuid in imageUrl,
	 * prot in level, the state argument in order, time text in iconPath. The separate state field
	 * is not set here, and ServerEntry later sends order as action.
	 */
	private static UserSettings createEntry(String owner, String key, int type, String uuid, int prot, int state, String time){
		final UserSettings entry = new UserSettings();
		entry.setTitle(owner);
		entry.setSubtitle(key);
		entry.setType(type);
		entry.setImageUrl(uuid);
		entry.setLevel(prot);
		entry.setOrder(state);
		entry.setIconPath(time);
		return entry;
	}

	/**
	 * Current time as text in TimeConverter's date format, the form stored in iconPath and sent as
	 * time.
	 */
	private static String nowTimestamp(){
		return TimeConverter.getDateFormat().format(new Date());		
	}
	
	/**
	 * Builds a mutable one-element list, the shape uploadEntries takes for a single row.
	 */
	private static <T> List<T> singletonList(T item){
		List<T> result = new ArrayList<T>(1); 
		result.add(item);
		return result;
	}
	
	/**
	 * Posted task that delivers one key, type and row, which may be null, to one listener's
	 * process.
	 */
	private static class NotifyTask extends ValueTask<Void> {

		private final IdentifiedBase listener;
		private final UserSettings entry;
		private final String key;
		private final int type;
		
		public NotifyTask(ProfileContext profile, String key, int type, UserSettings entry, IdentifiedBase listener) {
			super(profile);
			this.listener = listener;
			this.entry = entry;
			this.key = key;
			this.type = type;
		}
		
		@Override
		public void onValue(Void object) {
			listener.process(key, type, entry);
		}
		
	}
}
