/*
 * Keeps user profiles in a local SQLite table with an in-memory UserCache in front of it, fetches
 * missing profiles from a remote service, and holds a separate proxy cache of TimedValue entries
 * keyed by user id and priority. Lookups check the cache, then the table, then the server. The
 * save, update and remote-fetch methods submit their work to one single-thread executor and block
 * on it through awaitFuture, so those cache and table writes run one at a time and failures come
 * back as null or an empty map. What happens to freshly fetched profiles is decided by the
 * UserListener passed in: insert, upsert, insert and broadcast, or keep only in the proxy cache.
 */
package com.zenvitor.android.chat.db;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.bean.UserTravelHostCountInfoBean;
import com.zenvitor.android.chat.cache.memory.UserCache;
import com.zenvitor.android.db.tables.UserDataTable;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.connection.IRepositoryConnection;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.IKeySelector;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.help_classes.My;
import com.zenvitor.android.common.servers.session.ICommand;
import com.zenvitor.android.db.LocalDataStore;
import com.zenvitor.android.entities.profile.Profile;
import com.zenvitor.android.entities.profile.ProfileAccessor;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileEntity;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.ProfileHistory;
import com.zenvitor.android.entities.profile.ProfileHistorySummary;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.ProfileView;
import com.zenvitor.android.entities.profile.UProfileProxy;
import com.zenvitor.android.entities.profile.loading.Priority;
import com.zenvitor.android.entities.profile.loading.TimedValue;
import com.zenvitor.android.entities.tpdata.ResponseHelpter;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.JsonCallback;
import com.zenvitor.android.net.RequestMode;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.rest.request.ChunksRequest;
import com.zenvitor.android.rest.request.UserListRequest;
import com.zenvitor.android.rest.response.ProfileProxyResponse;
import com.zenvitor.android.rest.response.UsersResponse;
import com.zenvitor.android.util.DisplayFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;

public class UserRepository extends BaseProvider {
	/**
	 * Static table definition shared by every instance; the SQL strings below are formatted from
	 * it once, when the class loads.
	 */
	private final static UserDataTable userTable = UserDataTable.create("TUser", "tu");
	private final static String selectByIdSql;
	private static final String selectByNameSql;

	static {
		// Matches one row on the userId column; findCached and getUser bind the user id string as
		// the single parameter.
		selectByIdSql = String.format("SELECT %s FROM %s WHERE %s=?", userTable, userTable.getTableName(), userTable.userId);
		selectByNameSql = String.format("SELECT %s FROM %s WHERE %s=?", userTable, userTable.getTableName(), userTable.idColumn);
	}

	private static final String selectAllSql = String.format("SELECT %s FROM %s", UserRepository.userTable.toString(), userTable.getTableName());
	/**
	 * Joins user rows to chat-room membership rows where the user idColumn equals the membership
	 * userIdColumn, and filters on the membership chatIdColumn; listByGroup and mapByGroup bind
	 * the group id as a string.
	 */
	private static final String selectJoinSql = String.format(
			"SELECT %s FROM %s JOIN %s ON %s=%s WHERE %s=?",
			UserRepository.userTable.getQualifiedColumnList(),
			UserRepository.userTable.getTableWithAlias(),
			ChatRoomStorage.chatRoomUserTable.getTableWithAlias(),
			UserRepository.userTable.idColumn.qualifiedName,
			ChatRoomStorage.chatRoomUserTable.userIdColumn.qualifiedName,
			ChatRoomStorage.chatRoomUserTable.chatIdColumn.qualifiedName);

	/**
	 * The four converters build no new object: each returns the same Profile typed as another
	 * interface, so a result taken from the UserCache is the cached instance itself.
	 */
	protected static final Converter<ProfileView, Profile> identityMapper = new Converter<ProfileView, Profile>() {
		@Override
		public ProfileView convert(Profile item) {
			return item;
		}
	};

	protected static final Converter<ProfileDetails, Profile> profileCoreMapper = new Converter<ProfileDetails, Profile>() {
		@Override
		public ProfileDetails convert(Profile profile) {
			return profile;
		}
	};

	protected static final Converter<Profile, Profile> recordMapper = new Converter<Profile, Profile>() {
		@Override
		public Profile convert(Profile item) {
			return item;
		}
	};

	protected static final Converter<ProfileAccessor, Profile> profileBaseMapper = new Converter<ProfileAccessor, Profile>() {
		@Override
		public ProfileAccessor convert(Profile item) {
			return item;
		}
	};

	/**
	 * Tasks run one at a time in submission order, so the save, update and fetch paths never write
	 * the cache or table concurrently; the calling thread waits in awaitFuture until its task
	 * ends.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * defaultUpdater only inserts, upsertUpdater merges into existing rows, and notifyUpdater
	 * inserts and then broadcasts; notifyUpdater is built in the constructor because it needs the
	 * ProfileContext.
	 */
	private final SaveUpdater defaultUpdater = new SaveUpdater();
	private final SaveUpdater upsertUpdater = new UpsertUpdater();
	private final SaveUpdater notifyUpdater;
	/**
	 * Separate from UserCache and the table: it is written by ProxyCacheSaver, loadTimedValues,
	 * findTimedValues and cacheProfiles, and read by getTimedValue and findTimedValues.
	 */
	private final ProfileCache proxyCache = new ProfileCache();
	private final ProfileContext profileSource;

	public UserRepository(ProfileContext profileSource) {
		super(profileSource.getAudioClient());
		this.profileSource = profileSource;
		this.notifyUpdater = new ProfileNotifyUpdater(profileSource);

	}

    protected ProfileContext getProfile() {
        return profileSource;
    }

	@Override
	protected Table getTable() {
		return getUserTable();
	}

	protected BaseTable getUserTable() {
		return userTable;
	}

	public ProfileView getUser(String uid) {
        return findCached(uid);
	}

    /**
     * Cache first; on a miss, one row is read by userId through the record builder, which also
     * puts the built profile into the cache, so the next call for the same uid is a cache hit. If
     * neither source has the user, the result is whatever queryFirst returns with the null passed
     * as its last argument.
     */
    protected Profile findCached(String uid) {
        Profile credential = getCacheEditor().get(uid);
        if (credential == null)
            credential = queryFirst(selectByIdSql, new String[] {uid}, getRecordBuilder(), null);
        return credential;
    }

    /**
     * Same lookup as above, but the table read runs on the caller's connection; saveUserWith uses
     * it from inside its executor task.
     */
    protected Profile findCached(String uid, IRepositoryConnection conn) {
        Profile credential = getCacheEditor().get(uid);
        if (credential == null)
            credential = queryFirst(selectByIdSql, new String[]{uid}, conn, getRecordBuilder(), null);
        return credential;
    }

	/**
	 * Skips the explicit cache check and always queries, though EntryBuilder still returns the
	 * cached instance when one exists for that user id.
	 */
	public ProfileView getUser(String uid, IRepositoryConnection conn) {
		return queryFirst(selectByIdSql, new String[]{uid}, conn, this.getEntryBuilder(), null);
	}

	public List<ProfileView> listByGroup(int gid) {
		return queryList(selectJoinSql, new String[] {String.valueOf(gid)}, getEntryBuilder());
	}

	/**
	 * Same join as listByGroup, keyed by each profile's getUserId.
	 */
	public Map<String, ProfileView> mapByGroup(int gid) {
		return queryMap(selectJoinSql, new String[] {String.valueOf(gid)}, getEntryBuilder(),
				new IKeySelector<ProfileView, String>() {
					@Override
					public String selectKey(ProfileView user) {
						return user.getUserId();
					}
				});
	}

	/**
	 * The SQL is rebuilt on each call with joinIntegers(idList) inlined as the IN list; the values
	 * are compared with the membership chatIdColumn, so the result holds the users of any of those
	 * chats.
	 */
	public List<ProfileView> listByIds(List<Integer> idList) {
		final String selectByUserIdsFormat = String.format("SELECT %s FROM %s JOIN %s ON %s=%s WHERE %s IN (%s)",
				UserRepository.userTable.getQualifiedColumnList(),
				UserRepository.userTable.getTableWithAlias(),
				ChatRoomStorage.chatRoomUserTable.getTableWithAlias(),
				UserRepository.userTable.idColumn.qualifiedName,
				ChatRoomStorage.chatRoomUserTable.userIdColumn.qualifiedName,
				ChatRoomStorage.chatRoomUserTable.chatIdColumn.qualifiedName,
                joinIntegers(idList));
		return queryList(selectByUserIdsFormat, getEntryBuilder());
	}

	public ProfileView saveUser(final ProfileView credential) {
        return saveUser(credential, getConnection());
	}

    public ProfileView saveUser(final ProfileView credential, IRepositoryConnection conn) {
        return saveUserWith(credential, identityMapper, conn);
    }

    /**
     * Writes only when the user is in neither cache nor table: the credential's string form is
     * parsed into a Profile and inserted. When a stored profile exists it is returned as is and
     * the credential's values are not written. A parse or insert failure is logged and the
     * converter receives null.
     */
    private <T> T saveUserWith(final ProfileView credential, final Converter<T, Profile> mapper, final IRepositoryConnection conn) {
        return awaitFuture(executor.submit(new Callable<T>() {
            @Override
            public T call() {
                Profile stored = findCached(credential.getUserId(), conn);
                if (stored == null) {
                    try {
                        Profile profile = Profile.parse(credential.toString());
                        if (profile != null) {
                            saveRecords(singletonList(profile));
                            stored = profile;
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                return mapper.convert(stored);
            }
        }));
    }

    /**
     * Always writes when parsing succeeds: a new user is inserted, a known one is updated in
     * place. If parsing gives null, or saving throws, the converter receives the previously stored
     * profile (or null) instead of the new one, because stored is only reassigned after the save.
     */
    protected <T> T updateUser(final ProfileEntity entity, final Converter<T, Profile> my_c) {
        return awaitFuture(executor.submit(new Callable<T>() {
            @Override
            public T call() {
                Profile stored = findCached(entity.getUserId());
                Profile profile = Profile.parse(entity.toString());
                if (profile != null) {
                    try {
                        if (stored == null) {
                            saveRecords(singletonList(profile));
                        } else {
                            // UpdateBinder binds getId as the last parameter, so copying the
                            // stored row id makes the UPDATE hit the existing row.
                            profile.setId(stored.getId());
                            saveEntity(profile);
                            // saveEntity does not touch the cache (unlike saveRecords), so the new
                            // instance is put in by hand to replace the stale one.
                            getCacheEditor().put(profile);
                        }
                        stored = profile;
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
                return my_c.convert(stored);
            }
        }));
    }

	/**
	 * Blocks until the task ends. An ExecutionException is unwrapped so the task's own exception
	 * is logged; any other failure, such as interruption, is logged too, and every failure returns
	 * null rather than throwing.
	 */
	private static <V> V awaitFuture(Future<V> task) {
		try {
			return task.get();
		} catch (ExecutionException cause) {
			AppLogger.logException(cause.getCause());
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return null;
	}

	/**
	 * Insert-or-ignore batch; InsertBinder.onExecuted stores each row id on its profile before the
	 * profiles go into the cache. If executeBatch throws, the exception propagates and no profile
	 * is cached.
	 */
	private void saveRecords(Collection<Profile> profiles) throws DBaseException {
		executeBatch(profiles, new InsertBinder());
		for (Profile profile : profiles) {
			UserCache cache = getCacheEditor();
			cache.put(profile);
		}
	}

	protected <T extends ProfileEntity> void saveEntity(T profile) throws DBaseException {
		saveEntities(singletonList(profile));
	}

	/**
	 * UPDATE batch only; callers must refresh the cache themselves.
	 */
	protected <T extends ProfileEntity> void saveEntities(List<T> profiles) throws DBaseException {
		executeBatch(profiles, new UpdateBinder());
	}

	/**
	 * Goes straight to the server for every requested id with no cache check, and merges the
	 * results into stored rows through UpsertUpdater.
	 */
	public Map<String, ProfileView> findUsersWithUpsert(final Collection<String> usersToFind) {
		return awaitFuture(executor.submit(new Callable<Map<String, ProfileView>>(){
			@Override
			public Map<String, ProfileView> call() throws Exception {
				return fetch();
			}

			public Map<String, ProfileView> fetch() {
				return fetchUsers(usersToFind, identityMapper, upsertUpdater);
			}
		}));
	}

	/**
	 * Cached or stored users are returned directly; only the rest are fetched, and those are
	 * inserted with insert-or-ignore.
	 */
	public Map<String, ProfileView> findUsers(Collection<String> usersToFind) {
		return findUsersWith(usersToFind, this.defaultUpdater);
	}

	/**
	 * Fetched profiles go only into the proxy cache at HIGH priority, not into the table. A user
	 * missing everywhere gives null.
	 */
	public ProfileView findUser(String user) {
		List<String> users = singletonList(user);
		Map<String, ProfileView> cachedUsers = findUsersWithProxySaver(users);
		return cachedUsers.get(user);
	}

	private Map<String, ProfileView> findUsersWithProxySaver(Collection<String> userList) {
		return loadUsers(userList, identityMapper, new ProxyCacheSaver());
	}

	/**
	 * Like findUsers, but after a successful insert a "PROFILE CHANGED" broadcast lists the
	 * fetched profiles.
	 */
	public Map<String, ProfileView> findUsersWithUpdater(Collection<String> usersToFind) {
		return findUsersWith(usersToFind, this.notifyUpdater);
	}

	/**
	 * Same flow as saveUser, except the new profile is written through notifyUpdater, so the
	 * insert is followed by a broadcast.
	 */
	public ProfileView loadRemoteUser(final ProfileEntity userProfile) {
		return awaitFuture(executor.submit(new Callable<ProfileView>() {
			@Override
			public ProfileView call() throws Exception {
				return fetch();
			}
			public ProfileView fetch() {
				return loadRemoteUserWith(userProfile, identityMapper, notifyUpdater);
			}
		}));
	}

	/**
	 * Called only from executor tasks; the updater receives a one-element id list and profile
	 * list, and its boolean result is ignored.
	 */
	private <T> T loadRemoteUserWith(ProfileEntity userProfile, Converter<T, Profile> my_c, SaveUpdater my_u) {
		Profile stored = findCached(userProfile.getUserId());
		if (stored == null) {
			try {
				Profile profile = Profile.parse(userProfile.toString());
				if (profile != null) {
					my_u.handle(this, singletonList(profile.getUserId()), singletonList(profile));
					stored = profile;
				}
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		return my_c.convert(stored);
	}

	private Map<String, ProfileView> findUsersWith(Collection<String> usersToFind, SaveUpdater listener) {
		return loadUsers(usersToFind, identityMapper, listener);
	}

	private <T extends ProfileAccessor> Map<String, T> loadUsers(final Collection<String> usersToFind,
			final Converter<T, Profile> my_c,
			final UserListener userListener) {
		return awaitFuture(executor.submit(new Callable<Map<String, T>>() {
			@Override
			public Map<String, T> call() throws Exception {
				return fetch();
			}

			public Map<String, T> fetch() {
				return fetchUsersWithListener(usersToFind, my_c, userListener);
			}
		}));
	}

	/**
	 * An empty input returns an empty map without any request. Keys come from the server's
	 * getUserId, not from the requested strings. Any exception, including one from the listener,
	 * discards partial results and yields an empty map.
	 */
	private <T> Map<String, T> fetchUsers(Collection<String> usersToFind, Converter<T, Profile> my_c, SaveUpdater listener) {
		Map<String, T> foundUsers = new HashMap<String, T>();
		try {
			// The copy removes duplicates and also shields the caller's collection, because
			// fetchRemoteRecords rewrites the set it is given.
			Set<String> uniqueUsers = new HashSet<String>(usersToFind);
			if (uniqueUsers.size() > 0) {
				List<Profile> profiles = fetchRemoteRecords(uniqueUsers);
				if (listener != null)
					listener.handle(this, uniqueUsers, profiles);
				for (Profile userInfo : profiles) {
					foundUsers.put(userInfo.getUserId(), my_c.convert(userInfo));
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
			foundUsers = new HashMap<String, T>();
		}
		return foundUsers;
	}

	/**
	 * Splits the request into cached and missing ids. Example: ["a","b","a"] with only a cached
	 * puts a twice under the same key and sends only {b} to the server. Cached entries are keyed
	 * by the requested uid, fetched ones by the server's getUserId, and the listener sees the set
	 * after blank ids are removed.
	 */
	private <T> Map<String, T> fetchUsersWithListener(Collection<String> usersToFind,
			Converter<T, Profile> my_c,
			UserListener userListener) {
		Map<String, T> foundUsers = new HashMap<String, T>();
		try {
			Set<String> additionalSet = new HashSet<String>();
			for (String userUID : usersToFind) {
				Profile cachedUser = findCached(userUID);
				if (cachedUser != null) {
					foundUsers.put(userUID, my_c.convert(cachedUser));
				} else {
					additionalSet.add(userUID);
				}
			}
			if (additionalSet.size() > 0) {
				List<Profile> profiles = fetchRemoteRecords(additionalSet);
				if (userListener != null)
					userListener.handle(this, additionalSet, profiles);
				for (Profile userInfo : profiles) {
					foundUsers.put(userInfo.getUserId(), my_c.convert(userInfo));
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
			foundUsers = new HashMap<String, T>();
		}
		return foundUsers;
	}

	/**
	 * Mutates its argument: null, empty and "(null)" ids are dropped in place, so callers and
	 * listeners then see only the kept ids. It starts the asynchronous host-count request before
	 * the blocking profile request; a null response, a different response type
	 * (ClassCastException) or any other exception gives an empty list.
	 */
	private List<Profile> fetchRemoteRecords(Collection<String> additionalSet) {
		try {
            Collection<String> users = new ArrayList<String>();
            for (String user : additionalSet) {
                if (user != null && !"".equals(user) && !"(null)".equals(user)) {
                    users.add(user);
                }
            }
            // clear and addAll keep the same set object, so the caller's reference reflects the
            // filtering.
            additionalSet.clear();
            additionalSet.addAll(users);
			//获取联系人的host_count
			requestHostCounts(additionalSet);

			UsersResponse uResponse = (UsersResponse) (new ChunksRequest(profileSource.getLanguageTools()))
					.setUsers(additionalSet)
					.addFlagOne().addFlagFour()
					.execute();
			if (uResponse != null)
				return uResponse.getUsers();
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		return new ArrayList<Profile>();
	}

	// Removes the users named by the commands from the cache and the table
	public <T extends ICommand> void saveCommands(final Collection<T> commands) throws DBaseException {
		// Null or empty input returns at once without queuing a task.
		if (commands == null || commands.size() == 0)
			return;
		// Cache entries are removed before the delete runs; if the delete batch fails, the rows
		// stay in the table and later lookups reload them into the cache.
		awaitFuture(executor.submit(new Runnable() {
			@Override
			public void run() {
				UserCache cache = getCacheEditor();
				for (ICommand command : commands)
					cache.remove(command.getMemberA());
				try {
					executeBatch(commands, new DeleteBinder());
				} catch(DBaseException e) {
					AppLogger.logException(e);
				}
			}
		}));
	}

	/**
	 * One DELETE per command, binding getMemberA as the userId parameter.
	 */
	private static class DeleteBinder<T extends ICommand> extends Binder<T> {
		@Override
		public void bind(T item, SQLiteStatement statement) {
			statement.bindString(1, item.getMemberA());
		}
		@Override
		public String getSql() {
			return String.format("DELETE FROM %s WHERE %s=?", userTable.getTableName(), userTable.userId);
		}
	}

	/**
	 * Looked up on each call from the db context rather than held in a field.
	 */
	private UserCache getCacheEditor() {
		return getDbContext().getUserCache();
	}

	private EntryBuilder<ProfileView> getEntryBuilder() {
		return createBuilder(userTable);
	}

	/**
	 * Static so other code in the package can build entries for a different table and cache.
	 */
	static EntryBuilder<ProfileView>  createBuilder(UserDataTable table,UserCache cache) {
		return new EntryBuilder<ProfileView>(table, cache, identityMapper);
	}

	private EntryBuilder<ProfileView>  createBuilder(UserDataTable table) {
		return createBuilder(table, getCacheEditor());
	}

	private EntryBuilder<Profile> getRecordBuilder() {
		return createRecordBuilder(userTable);
	}

	private EntryBuilder<Profile> createRecordBuilder(UserDataTable table) {
		return new EntryBuilder<Profile>(table, getCacheEditor(), recordMapper);
	}

	/**
	 * Turns a cursor row into a T, reusing the cached Profile for that user id when one exists, in
	 * which case the row's other columns are ignored. Otherwise it builds the profile from the row
	 * and caches it. The lock is per builder, and getEntryBuilder and getRecordBuilder make a new
	 * builder on each call.
	 */
	static class EntryBuilder<T> implements IEntryBuilder<T> {
		private final UserDataTable table;
		private final UserCache cache;
		private final Converter<T, Profile> converter;

		EntryBuilder(UserDataTable table, UserCache cache, Converter<T, Profile> converter) {
			this.table = table;
			this.converter = converter;
			this.cache = cache;
		}

		@Override
		public synchronized T build(Cursor cursor, IDbContext context) {
			Profile profile = null;
			// Reads each column at the index stored in the table definition, so the query must
			// return the userTable columns at those positions.
			String userUID = cursor.getString(table.userId.index);
			profile = cache.get(userUID);
			if (profile == null) {
				profile = Profile.createEmpty();
				profile.setId(getColumnInt(cursor, table.idColumn));
				profile.setName(userUID);
				profile.setStatus(cursor.getInt(table.state.index));
				profile.setVersions(cursor.getString(table.versions.index));
				profile.setPublicBase(cursor.getString(table.publicBase.index));
				profile.setPrivateBase(cursor.getString(table.privateBase.index));
				profile.setPublicSocial(cursor.getString(table.publicSocial.index));
				profile.setPrivateSocial(cursor.getString(table.privateSocial.index));
				cache.put(profile);
			}
			return converter.convert(profile);
		}
	}

	/**
	 * Binds each column through its own bind call, then onExecuted writes the returned row id back
	 * into the profile, which is what later lets UpdateBinder address that row.
	 */
	private static class InsertBinder<T extends Profile> extends Binder<T> {
		@Override
		public void bind(T item, SQLiteStatement statement) {
			userTable.userId.bind(statement, item.getUserId());
			userTable.privateBase.bind(statement, item.getPrivateBaseJson());
			userTable.publicBase.bind(statement, item.getPublicBaseJson());
			userTable.publicSocial.bind(statement, item.getPublicSocialJson());
			userTable.privateSocial.bind(statement, item.getPrivateSocialJson());
			userTable.versions.bind(statement, item.getVersionsJson());
			userTable.state.bind(statement, item.getStatus());
		}
		@Override
		public String getSql() {
			return userTable.getInsertOrIgnoreSql();
		}

		@Override
		public void onExecuted(T result, int rowId) {
			result.setId(rowId);
		}
	}

	/**
	 * Same column bindings as InsertBinder, plus the row id at position getColumnCount() for the
	 * update SQL's row match; the item must already carry the id of an existing row.
	 */
	protected static class UpdateBinder<T extends Profile> extends Binder<T> {
		@Override
		public void bind(T item, SQLiteStatement statement) {
			userTable.userId.bind(statement, item.getUserId());
			userTable.privateBase.bind(statement, item.getPrivateBaseJson());
			userTable.publicBase.bind(statement, item.getPublicBaseJson());
			userTable.publicSocial.bind(statement, item.getPublicSocialJson());
			userTable.privateSocial.bind(statement, item.getPrivateSocialJson());
			userTable.versions.bind(statement, item.getVersionsJson());
			userTable.state.bind(statement, item.getStatus());
			statement.bindLong(userTable.getColumnCount(), item.getId());
		}
		@Override
		public String getSql() {
			return userTable.getUpdateSql();
		}
	}

	/**
	 * The default handler does nothing and reports success.
	 */
	private static abstract class BatchHandler<T> {
		boolean handle(UserRepository repo, Collection<String> uids, List<Profile> entities) {
			return true;
		}
	}

	private static abstract class UserListener extends BatchHandler<Profile> {
	}

	/**
	 * Inserts the fetched profiles; a null or empty list returns true without touching the table,
	 * and a failed insert is logged and returns false. The requested ids are not used.
	 */
	private static class SaveUpdater extends UserListener {
		@Override
		boolean handle(UserRepository repo, Collection<String> uids, List<Profile> entities) {
			boolean result = true;
			if (entities != null && !entities.isEmpty()) {
				try {
					repo.saveRecords(entities);
				} catch (Exception e) {
					AppLogger.logException(e);
					result = false;
				}
			}
			return result;
		}
	}

    /**
     * Broadcasts only when the insert reports success, and that includes an empty list, so an
     * empty fetch still sends the broadcast with an empty "User" list.
     */
    private static class ProfileNotifyUpdater extends SaveUpdater {
        private ProfileContext profile;

        ProfileNotifyUpdater(ProfileContext profile) {
            this.profile = profile;
        }

        @Override
        boolean handle(UserRepository repo, Collection<String> uids, List<Profile> entities) {
            boolean result = false;
            if (super.handle(repo, uids, entities)) {
                Bundle extras = new Bundle();
                extras.putStringArrayList("User", ProfileHelper.toStrings(entities == null ? null : new ArrayList<ProfileView>(entities)));
                LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).sendBroadcast(new Intent("PROFILE CHANGED").putExtras(extras));
                result = true;
            }
            return result;
        }
    }

	/**
	 * A fetched profile whose user is already stored is merged with ProfileUpdate.mergeInto(info,
	 * stored), and the stored instance is what gets updated, so it keeps its row id and cache
	 * identity. Others are inserted. A merge failure drops only that profile. Updates run before
	 * inserts, each batch fails independently, and the result is always true.
	 */
	private static class UpsertUpdater extends SaveUpdater {
		@Override
		boolean handle(UserRepository repo, Collection<String> uids, List<Profile> entities) {
			List<Profile> toUpdate = new ArrayList<Profile>();
			List<Profile> toInsert = new ArrayList<Profile>();
			for (Profile info : entities) {
				if (info == null)
					continue;
				Profile stored = repo.findCached(info.getUserId());
				if (stored != null) {
					try {
						ProfileUpdate.mergeInto(info, stored);
						toUpdate.add(stored);
					} catch (Exception e) {
						AppLogger.logException(e);
					}
				} else
					toInsert.add(info);
			}
			if (toUpdate.size() > 0) {
				try {
					repo.saveEntities(toUpdate);
				} catch (Exception e) {
					AppLogger.logException(e);
				}
			}
			if (toInsert.size() > 0) {
				try {
					repo.saveRecords(toInsert);
				} catch (Exception e) {
					AppLogger.logException(e);
				}
			}
			return true;
		}
	}

	// Keeps fetched profiles in the proxy cache instead of the table
	private static class ProxyCacheSaver extends UserListener {
		@Override
		boolean handle(UserRepository repo, Collection<String> uids, List<Profile> entities) {
			for (Profile profile : entities)
				repo.proxyCache.register(profile, Priority.HIGH);
			return true;
		}
	}

	/**
	 * HIGH priority fetches full profiles through fetchUsersWithListener with no listener, so
	 * nothing is written to the table; other priorities request proxies, type 2 for LOW and 1
	 * otherwise. Every requested uid gets a value: if the server returns only a for ["a","b"], b
	 * is registered as UProfileProxy.forUserId("b").
	 */
	private Map<String, TimedValue> loadTimedValues(final Collection<String> missingProfiles, final Priority priority) {
		return awaitFuture(executor.submit(new Callable<Map<String, TimedValue>>() {
			@Override
			public Map<String, TimedValue> call() throws Exception {
				return fetch();
			}
			public Map<String, TimedValue> fetch() {
				Map<String, TimedValue> resultMap = new HashMap<String, TimedValue>();
				Map<String, ProfileAccessor> joinedProfiles;
				if (priority.isSameLevel(Priority.HIGH))
					joinedProfiles = fetchUsersWithListener(missingProfiles, profileBaseMapper, null);
				else
					joinedProfiles = fetchProfiles(missingProfiles, priority.isSameLevel(Priority.LOW) ? 2 : 1);
				for (String uid : missingProfiles) {
					ProfileAccessor profile = joinedProfiles.get(uid);
					if (profile == null)
						profile = UProfileProxy.forUserId(uid);
					TimedValue value = proxyCache.register(profile, priority);
					resultMap.put(uid, value);
				}
				return resultMap;
			}
		}));
	}

	/**
	 * Checks only the proxy cache; nothing is loaded on a miss.
	 */
	protected TimedValue getTimedValue(String userId, Priority priority) {
		return proxyCache.find(userId, priority);
	}

	/**
	 * Resolves each id in three tiers: proxy cache at the requested priority; then cache or table,
	 * registered at HIGH whatever priority was asked; then one batched remote load for the rest.
	 * Only that batch runs on the executor, and the first two tiers run on the caller's thread.
	 */
	protected Map<String, TimedValue> findTimedValues(Set<String> profilesId, Priority priority) {
		Map<String, TimedValue> resultMap = new HashMap<String, TimedValue>();
		List<String> missingProfiles = new ArrayList<String>();
		for (String uid : profilesId) {
			TimedValue value = proxyCache.find(uid, priority);
			if (value != null) {
				resultMap.put(uid, value);
			} else {
				Profile dbProfile = findCached(uid);
				if (dbProfile != null) {
					value = proxyCache.register(dbProfile, Priority.HIGH);
					resultMap.put(uid, value);
				} else {
					missingProfiles.add(uid);
				}
			}
		}
		if (missingProfiles.size() > 0) {
			Map<String, TimedValue> additionalValues = loadTimedValues(missingProfiles, priority);
			resultMap.putAll(additionalValues);
		}
		return resultMap;
	}

	/**
	 * Keyed by each proxy's getUserId; a null or unsuccessful response, or any exception, gives an
	 * empty map.
	 */
	private Map<String, ProfileAccessor> fetchProfiles(Collection<String> profileUids, int type) {
		try {
			ProfileProxyResponse response = (ProfileProxyResponse)(new UserListRequest(profileSource.getLanguageTools()))
					.setUsers(profileUids).setType(type).execute();
			if (response != null && response.isSuccessful()) {
				List<UProfileProxy> profiles = response.getProxies();
                Map<String, ProfileAccessor> profileMap = new HashMap<String, ProfileAccessor>();
                for (UProfileProxy proxy : profiles)
                    profileMap.put(proxy.getUserId(), proxy);
				return profileMap;
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
        return new HashMap<String, ProfileAccessor>();
	}

	/**
	 * Runs the prefill on the executor thread, after any tasks already queued.
	 */
	protected void cacheProfiles(final Collection<UProfileProxy> profiles) {
		awaitFuture(executor.submit(new Callable() {
			@Override
			public Object call() throws Exception {
				return fetch();
			}
			public Void fetch() {
				proxyCache.prefill(profiles);
				return null;
			}
		}));
	}

	/**
	 * Joins the ids into one comma-separated string, e.g. ["a","b"] gives "a,b", skipping null,
	 * empty and "(null)" entries. A JSONException only stops the join, and the request is still
	 * sent with what was built.
	 */
	private void requestHostCounts(final Collection<String> additionalSet) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			JSONArray array = new JSONArray(additionalSet);
			for (int i = 0; i < array.length(); i++) {
				if (array.get(i) == null || "".equals(array.get(i)) || "(null)".equals(array.get(i)))
					continue;
				if (i < array.length() - 1)
					stringBuffer.append(array.get(i) + ",");
				else
					stringBuffer.append(array.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String signature = DisplayFormatter.buildSignature(getProfile(), "UserTravelHostCountInfo");
		RequestParams requestParams = new RequestParams();
		requestParams.put("BundleID", My.Application.getBundleId());
		// The session parameter is added only when the stored session id is non-null and
		// non-empty.
		if (AppUtils.getSessionId(ContextHelper.getContext()) != null && !"".equals(AppUtils.getSessionId(ContextHelper.getContext())))
			requestParams.put("session", AppUtils.getSessionId(ContextHelper.getContext()));
		HttpClientManager.getInstance().addCommonHeaders(requestParams);
		// Asynchronous: the callback may run after fetchRemoteRecords has returned, and it writes
		// host-count summaries only for a successful response with a non-null bean that parses
		// into a ProfileHistory.
		HttpClientManager.url(AppUtils.getApiBaseUrl())
				.param("signature", signature)
				.param("action", "UserTravelHostCountInfo")
				.param("AuthToken", DisplayFormatter.getAuthToken(getProfile()))
				.param("UserId", DisplayFormatter.getUserId(getProfile()))
				.param("UserIdArr", stringBuffer.toString())
				.cacheMode(RequestMode.NO_CACHE)
				.execute(new JsonCallback<UserTravelHostCountInfoBean>(UserTravelHostCountInfoBean.class) {
					@Override
					public void onResponse(boolean isFromCache, UserTravelHostCountInfoBean bean, okhttp3.Request request, okhttp3.Response response) {
						if (response != null && response.isSuccessful()) {
							if (bean != null) {
								ProfileHistory history = ProfileHistory.fromString(ResponseHelpter.optObject(bean));
								if (history != null)
									saveHostCounts(additionalSet, history);
							}
						}
					}
				});
	}

	/**
	 * For each id that has a summary, the local store is pointed at the current profile, then the
	 * summary is written as a field update when deleteProfile returns true, or saved as a new
	 * entry otherwise. Ids without a summary are left alone, and a null or empty collection does
	 * nothing.
	 */
	private void saveHostCounts(Collection<String > userIds, ProfileHistory history) {
		if (userIds != null && userIds.size() > 0) {
			JSONArray array = null;
			try {
				array = new JSONArray(userIds);
				if (array == null || array.length() <= 0)
					return;
				int len = array.length();
				for (int i = 0; i < len; i++) {
					String id = array.get(i).toString();
					ProfileHistorySummary summary = history.buildSummary(id);
					if (summary != null) {
						LocalDataStore.setUserId(getProfile());
						if (LocalDataStore.deleteProfile(ContextHelper.getContext(), id)) {
							LocalDataStore.updateProfileField(ContextHelper.getContext(), id, summary.toString());
						} else {
							LocalDataStore.saveProfile(ContextHelper.getContext(), id, summary.toString());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
