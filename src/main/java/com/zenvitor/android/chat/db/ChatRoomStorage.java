/*
 * Persists chat rooms and their member rows in SQLite, and rebuilds them as ChatRoom, ChatUpdate,
 * MessageEntry and ChatItem objects. All SQL is formatted once from the column metadata of the
 * room, room-user and user tables. Reads go through queryList with an entry builder per row, and
 * writes go through executeBatch or saveAll with a Binder that fills one prepared statement per
 * item. A ChatCache looked up by room guid is shared: row builders return a cached room instead of
 * reading the row, and inserts put rooms into it afterwards. The member-row builders use the
 * static owner profile set by the constructor, so an instance must be constructed before those
 * queries run.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.BinderCheck;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.db.cache.memory.ChatCache;
import com.zenvitor.android.db.tables.ChatTable;
import com.zenvitor.android.db.tables.UserDataTable;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.chat.ChatItem;
import com.zenvitor.android.servers.chat.MessageEntry;
import com.zenvitor.chat.contacts.ContactListResponse;
import com.zenvitor.chat.model.ChatEntry;
import com.zenvitor.chat.model.IIdTriple;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.service.db.ChatDao;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.state.IChatInfo;
import com.zenvitor.chat.state.MemberEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatRoomStorage extends BaseProvider implements ChatDao {

	/* SQL Statements */
	final static ChatTable chatRoomTable = ChatTable.create("TChatRoom", "tch");
	/**
	 * Membership table. Its column indices start at 1, and RoomUserBinder uses them directly as
	 * statement bind positions.
	 */
	public final static RoomUserTable chatRoomUserTable = RoomUserTable.create("TChatRoomTUser", "tcu");
	/**
	 * The offset chatRoomTable.getColumnCount() + 4 follows the select order of the member
	 * queries: room columns, then four membership columns, then user columns. For example, with 20
	 * room columns the user data would start at cursor column 24.
	 */
	private static UserDataTable userTable = UserDataTable.create("TUser", "tu", chatRoomTable.getColumnCount() + 4);
	/**
	 * Selects five columns in the order ChatEntryBuilder reads them by position 0 to 4: room
	 * chatId, chatGuid and lastRead, then member userUid and marker. The inner join drops rooms
	 * that have no member rows, and the query has no ORDER BY.
	 */
	private static final String selectRoomsSql = String.format("SELECT %s,%s,%s,%s,%s FROM %s INNER JOIN %s ON %s=%s",
			chatRoomTable.chatId.qualifiedName, chatRoomTable.chatGuid.qualifiedName, chatRoomTable.lastRead.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName, chatRoomUserTable.markerColumn.qualifiedName, 
			chatRoomTable.getTableWithAlias(), chatRoomUserTable.getTableWithAlias(),
			chatRoomTable.idColumn.qualifiedName, chatRoomUserTable.chatIdColumn.qualifiedName);
	/**
	 * MAX(col, ?) keeps lastRead, lastView, lpi and deletedToMsgNumber from ever going down: with
	 * 50 stored and 40 bound, 50 stays. The other listed columns are overwritten. UpdateRoomBinder
	 * binds fourteen parameters in the order of this SET list, and the last one is the row id for
	 * the WHERE clause.
	 */
	private static final String updateRoomSql = String.format("UPDATE %1$s SET %2$s=MAX(%2$s, ?),%3$s=MAX(%3$s, ?),%4$s,%5$s=MAX(%5$s,?),%6$s,%7$s,%8$s,%9$s,%10$s,%11$s,%12$s,%13$s=MAX(%13$s,?),%14$s WHERE %15$s", chatRoomTable.getTableName(), chatRoomTable.lastRead, chatRoomTable.lastView, chatRoomTable.data.equalsClause(), chatRoomTable.lpi,
            chatRoomTable.lastMsgId.equalsClause(), chatRoomTable.chatGuid.equalsClause(), chatRoomTable.lastMsgTime.equalsClause(), chatRoomTable.firstMsgNumber.equalsClause(),
            chatRoomTable.lastMsgNumber.equalsClause(), chatRoomTable.lastSeenMsgNumber.equalsClause(), chatRoomTable.lastSeenMsgTime.equalsClause(), chatRoomTable.deletedToMsgNumber,
            chatRoomTable.params.equalsClause(), chatRoomTable.idColumn.equalsClause());
	/**
	 * Sets marker and last_view for one member row matched by chat_id and user_id.
	 * UpdateUserRoomStateBinder binds the four values in that order.
	 */
	private static final String updateUserRoomSql = String.format("UPDATE %s SET %s,%s WHERE %s AND %s", chatRoomUserTable.getTableName(), chatRoomUserTable.markerColumn.equalsClause(),
			chatRoomUserTable.lastViewColumn.equalsClause(), chatRoomUserTable.chatIdColumn.equalsClause(), chatRoomUserTable.userIdColumn.equalsClause());
	/**
	 * Writes only the date column of a room matched by id. UpdateRoomDataBinder uses it.
	 */
	private static final String updateRoomMetaSql = String.format("UPDATE %s SET %s WHERE %s", chatRoomTable.getTableName(),
			chatRoomTable.date.equalsClause(), chatRoomTable.idColumn.equalsClause());
	/**
	 * Writes the state and localParams columns of a room matched by id. UpdateRoomMetaBinder uses
	 * it.
	 */
	private static final String updateRoomDataSql = String.format("UPDATE %s SET %s,%s WHERE %s", chatRoomTable.getTableName(),
			chatRoomTable.state.equalsClause(), chatRoomTable.localParams.equalsClause(), chatRoomTable.idColumn.equalsClause());
	/**
	 * Writes content_flags for one member row. UserRoomBinder binds the flags, then the chat id,
	 * then the user id.
	 */
	private static final String updateUserStateSql = String.format("UPDATE %s SET %s WHERE %s AND %s", chatRoomUserTable.getTableName(),
			chatRoomUserTable.contentFlagsColumn.equalsClause(), chatRoomUserTable.chatIdColumn.equalsClause(),
			chatRoomUserTable.userIdColumn.equalsClause());
	/**
	 * Selects the room columns followed by four membership columns, filtered on the room's chatId
	 * column and ordered by room id. The LEFT JOIN keeps rooms that have no member rows; their
	 * membership columns come back null. findChat uses this query.
	 */
	private static final String selectRoomByIdSql = String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s=? ORDER BY %s",
			chatRoomTable.getQualifiedColumnList(), chatRoomUserTable.userIdColumn.qualifiedName, chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName, chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getTableWithAlias(), chatRoomUserTable.getTableWithAlias(),
			chatRoomTable.idColumn.qualifiedName, chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomTable.chatId.qualifiedName, chatRoomTable.idColumn.qualifiedName);

	/**
	 * Same shape as selectRoomByIdSql, but filtered on the numeric room id. getChatById uses this
	 * query.
	 */
	private static final String selectRoomByUidSql = String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s=? ORDER BY %s",
			chatRoomTable.getQualifiedColumnList(), chatRoomUserTable.userIdColumn.qualifiedName, chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName, chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getTableWithAlias(), chatRoomUserTable.getTableWithAlias(),
			chatRoomTable.idColumn.qualifiedName, chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomTable.idColumn.qualifiedName, chatRoomTable.idColumn.qualifiedName);
	

	/**
	 * Same room-plus-membership shape, filtered on the member's user_uid. Because the WHERE clause
	 * tests a membership column, rooms without member rows fail the filter even with the LEFT
	 * JOIN.
	 */
	private final static String selectRoomsByUserSql = String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s=? ORDER BY %s",
			chatRoomTable.getQualifiedColumnList(),	chatRoomUserTable.userIdColumn.qualifiedName, chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName, chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getTableWithAlias(), chatRoomUserTable.getTableWithAlias(),
			chatRoomTable.idColumn.qualifiedName, chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName, chatRoomTable.idColumn.qualifiedName);
	
	/**
	 * Adds a second parameter that is compared against the room's type column.
	 * findRoomsByUserAndState binds its state argument there.
	 */
	private final static String selectRoomsByUserAndUidSql = String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s=? AND %s=? ORDER BY %s",
			chatRoomTable.getQualifiedColumnList(), chatRoomUserTable.userIdColumn.qualifiedName, chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName, chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getTableWithAlias(), chatRoomUserTable.getTableWithAlias(),
			chatRoomTable.idColumn.qualifiedName, chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName, chatRoomTable.type.qualifiedName, chatRoomTable.idColumn.qualifiedName);
	
	/* Static members */
	private static ProfileContext ownerProfile;
	
	/* Members */
	private RoomEntryBuilder roomBuilder;
	
	@Override
	protected Table getTable() {
		return getChatRoomTable();
	}
	
	/**
	 * super must run first, because getCache reaches the repository through the base class and
	 * RoomEntryBuilder keeps that cache for every later read. Each construction replaces the
	 * static ownerProfile for all instances.
	 */
	public ChatRoomStorage(ProfileContext profile){
		super(profile.getAudioClient());
		ownerProfile = profile;
		roomBuilder = new RoomEntryBuilder(chatRoomTable, getCache());
	}
	
	private ChatCache getCache(){
		return getRepository().getCache();
	}
	
	protected BaseTable getChatRoomTable(){
		return chatRoomTable;
	}
	
	/**
	 * Returns the first room whose numeric id matches, or null when no row matches. The container
	 * builder gets RoomEntryBuilder for the room part of each row and RoomInfoEntryBuilder for its
	 * membership part.
	 */
	@Override
	public ChatRoom getChatById(int id){
		List<ChatRoom> chats = queryList(selectRoomByUidSql, new String[]{ String.valueOf(id) }, new BaseDao.IdChangeContainerBuilder<ChatRoom, com.zenvitor.chat.state.ChatItem>(roomBuilder, new RoomInfoEntryBuilder()));
		return chats.isEmpty() ? null : chats.get(0);
	}
	
	/**
	 * With fromDbOnly false, the cache is tried first and a hit skips the query. With it true the
	 * query runs, but RoomEntryBuilder still returns any cached instance for that guid, so the
	 * result can still be the cached object. Returns null if no row has that chatId.
	 */
	@Override
	public ChatRoom findChat(String roomGuid, boolean fromDbOnly) {
		ChatRoom room = fromDbOnly ? null : getCache().get(roomGuid);
		if (room == null) {
			List<ChatRoom> chats = queryList(selectRoomByIdSql, new String[]{roomGuid}, new BaseDao.IdChangeContainerBuilder<ChatRoom, com.zenvitor.chat.state.ChatItem>(roomBuilder, new RoomInfoEntryBuilder()));
			return chats.isEmpty() ? null : chats.get(0);
		}
		return room;
	}
	
	/**
	 * A new ChatEntryBuilder is created on each call because it remembers the previous row's chat.
	 */
	public List<ChatUpdate> getChats(){
		return queryList(selectRoomsSql, null, new ChatEntryBuilder(getCache()));
	}
	
	/**
	 * Returns the rooms linked to the given user uid, built the same way as findChat's results.
	 */
	@Override
	public List<ChatRoom> listChats(String currentUserGuid){
		return queryList(selectRoomsByUserSql, new String[]{currentUserGuid}, new BaseDao.IdChangeContainerBuilder<ChatRoom, com.zenvitor.chat.state.ChatItem>(roomBuilder, new RoomInfoEntryBuilder()));
	}

	/**
	 * The state value is matched against the room type column and is passed as text through the
	 * String array.
	 */
	public List<ChatRoom> findRoomsByUserAndState(String currentUserGuid, int state){
		return queryList(selectRoomsByUserAndUidSql, new String[]{currentUserGuid, String.valueOf(state)}, new BaseDao.IdChangeContainerBuilder<ChatRoom, com.zenvitor.chat.state.ChatItem>(roomBuilder, new RoomInfoEntryBuilder()));
	}
	
	/**
	 * Wraps the single room in a list and goes through updateChats, so it runs the same batched
	 * UPDATE matched on the room id.
	 */
	@Override
	public void insertChat(ChatRoom room) throws DBaseException {
		List<ChatRoom> list = new ArrayList<>();
		list.add(room);
		updateChats(list);
	}
	

	/**
	 * Delegates entirely to loadChatsFromServer; that method decides what is returned.
	 */
	@Override
	public List<ChatUpdate> findMembers(ChatService oService, List<String> guidSet){
		return loadChatsFromServer(oService, guidSet);
	}
	
	/**
	 * Applies updateRoomSql to each room. The counters guarded by MAX in that statement never
	 * decrease.
	 */
	@Override
	public void updateChats(Collection<ChatRoom> rooms) throws DBaseException {
		executeBatch(rooms, new UpdateRoomBinder<ChatRoom>());
	}
	
	/**
	 * Runs UpdateRoomDataBinder, which writes only the room's date column, taken from
	 * getLastMessage.
	 */
	public void updateRoom(ChatRoom room) throws DBaseException {
		List<ChatRoom> list = new ArrayList<>();
		list.add(room);
		updateRoomsData(list);
	}
	
	public void updateRoomsData(Collection<ChatRoom> rooms) throws DBaseException {
		executeBatch(rooms, new UpdateRoomDataBinder<ChatRoom>());
	}
	
	/**
	 * For each entry, writes its guid and last view id to the membership row located by its
	 * position (as chat_id) and its weight (as user_id).
	 */
	@Override
	public void saveRecords(Collection<MemberEntry> memberItems) throws DBaseException {
		executeBatch(memberItems, new UpdateUserRoomStateBinder<MemberEntry>());
	}
	
	/**
	 * Single-item form of saveItems.
	 */
	public void updateUserRoom(IIdTriple onlineItem) throws DBaseException {
		saveItems(singletonList(onlineItem));
	}
	
	@Override
	public <T extends IIdTriple> void saveItems(Collection<T> onlineItems) throws DBaseException {
		executeBatch(onlineItems, new UserRoomBinder<T>());
	}

	/**
	 * Writes the flags and the preview sender into the state and localParams columns; no other
	 * room column is touched.
	 */
	public <T extends IChatInfo> void updateRoomsMeta(Collection<T> rooms) throws DBaseException {
		executeBatch(rooms, new UpdateRoomMetaBinder<T>());
	}
	
	/**
	 * Returns only the chats fetched from the server for guids that neither the cache nor the
	 * database knows; guids already present contribute nothing. Any exception, including one from
	 * the server call or from saving, is logged and yields an empty list, which drops entries
	 * collected before the failure.
	 */
	private List<ChatUpdate> loadChatsFromServer(ChatService oService, List<String> guidSet){
		List<ChatUpdate> contacts = new ArrayList<>();
		try{
			// The set removes duplicate guids, so each guid is looked up and requested once. A
			// null list throws here and ends in the empty result.
			Set<String> matchGuids = new HashSet<>(guidSet);
			if (matchGuids.size() > 0){
				List<String> keys = new ArrayList<>(); 
				for (String key : matchGuids){
					// Checks the cache first, then the database.
					ChatRoom contact = findChat(key, false);
					if (contact == null)
						keys.add(key);
				}
				if (keys.size() > 0){
					// A null response adds nothing, so the method returns the empty list.
					ContactListResponse res = oService.getApi().fetchProfiles(keys);
					if (res != null){
						for(ChatUpdate contactItem : res.getContacts()) {
							ChatRoom oChat = new ChatRoom();
							oChat.applyServerData(contactItem);
							// Inserts and caches the room before the server entry is added to the
							// result. A failure here discards the whole result through the catch.
							updateChat(oChat);
							contacts.add(contactItem);
						} 
					}
				}
			}
		}catch(Exception e){
			AppLogger.logUntaggedError(e);
			contacts = new ArrayList<>();
		}
		
		return contacts;
	}		

	/**
	 * Wraps the single profile in a list and uses updateRoomsMeta.
	 */
	@Override
	public void saveProfile(IChatInfo chatInfo) throws DBaseException {
		List<IChatInfo> roomList = new ArrayList<>();
		roomList.add(chatInfo);
		updateRoomsMeta(roomList);
	}
	
	/**
	 * Returns members joined to their rooms and user rows. The one bound argument, roomServerId,
	 * is compared with the user table's id, and onlineUsers filters the room type column. Each row
	 * yields a MessageEntry built from the room part, and UserRepository's builder reads the user
	 * part using the user cache.
	 */
	public List<MessageEntry> findRoomUsers(int roomServerId, Collection<Integer> onlineUsers){
		return queryList(buildUserSelectSql(onlineUsers), toStringArray(new int[]{roomServerId}), new BaseDao.IdChangeContainerBuilder(new UserRoomEntryBuilder(roomBuilder), UserRepository.createBuilder(userTable, getRepository().getUserCache())));
	}
	
	public List<MessageEntry> findRoomUsersByIds(int roomServerId, Collection<Integer> userIds, Collection<Integer> onlineUsers){
		return queryList(buildUserIdsSelectSql(userIds, onlineUsers), toStringArray(new int[]{roomServerId}), new BaseDao.IdChangeContainerBuilder(new UserRoomEntryBuilder(roomBuilder), UserRepository.createBuilder(userTable, getRepository().getUserCache())));
	}

	public List<ChatItem> findRoomUserEntries(int roomServerId, Collection<Integer> onlineUsers){
		return queryList(buildUserSelectSql(onlineUsers), toStringArray(new int[]{roomServerId}), new BaseDao.IdChangeContainerBuilder(new UserRoomInfoEntryBuilder(roomBuilder), UserRepository.createBuilder(userTable, getRepository().getUserCache())));
	}
	
	/**
	 * The integers are joined into the SQL text rather than bound, so the statement string changes
	 * with the collection. The select order is room columns, four membership columns, then user
	 * columns, which matches the offsets used by RoomInfoEntryBuilder and userTable.
	 */
	private static String buildUserSelectSql(Collection<Integer> onlineUsers){
		return String.format("SELECT %s,%s,%s,%s,%s,%s FROM %s INNER JOIN %s ON %s=%s INNER JOIN %s ON %s=%s WHERE %s IN (%s) AND %s!=? ORDER BY %s",
			chatRoomTable.getQualifiedColumnList(),	chatRoomUserTable.userIdColumn.qualifiedName, chatRoomUserTable.userUidColumn.qualifiedName, 
			chatRoomUserTable.lastViewColumn.qualifiedName, chatRoomUserTable.contentFlagsColumn.qualifiedName, userTable.getQualifiedColumnList(),
			chatRoomTable.getTableWithAlias(), chatRoomUserTable.getTableWithAlias(),
			chatRoomTable.idColumn.qualifiedName, chatRoomUserTable.chatIdColumn.qualifiedName,
			userTable.getTableWithAlias(), userTable.idColumn.qualifiedName, chatRoomUserTable.userIdColumn.qualifiedName,
			chatRoomTable.type.qualifiedName, joinIntegers(onlineUsers), userTable.idColumn.qualifiedName, chatRoomTable.idColumn.qualifiedName);
	}

	/**
	 * Works like buildUserSelectSql, plus a room id IN list taken from userIds. Both lists are
	 * inlined, and the only bound parameter is again compared with the user id.
	 */
	private static String buildUserIdsSelectSql(Collection<Integer> userIds, Collection<Integer> onlineUsers){
		return String.format("SELECT %s,%s,%s,%s,%s,%s FROM %s INNER JOIN %s ON %s=%s INNER JOIN %s ON %s=%s WHERE %s IN (%s) AND %s IN (%s) AND %s!=? ORDER BY %s",
			chatRoomTable.getQualifiedColumnList(),	chatRoomUserTable.userIdColumn.qualifiedName, chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName, chatRoomUserTable.contentFlagsColumn.qualifiedName, userTable.getQualifiedColumnList(),
			chatRoomTable.getTableWithAlias(), chatRoomUserTable.getTableWithAlias(),
			chatRoomTable.idColumn.qualifiedName, chatRoomUserTable.chatIdColumn.qualifiedName,
			userTable.getTableWithAlias(), userTable.idColumn.qualifiedName, chatRoomUserTable.userIdColumn.qualifiedName,
			chatRoomTable.idColumn.qualifiedName, joinIntegers(userIds), chatRoomTable.type.qualifiedName, joinIntegers(onlineUsers),
			userTable.idColumn.qualifiedName, chatRoomTable.idColumn.qualifiedName);
	}

	/**
	 * Inserts one membership row per entry and stores each new row id in the entry's messageId.
	 */
	@Override
	public <T extends ChatEntry> void insertMessages(List<T> messages) throws DBaseException {
		executeBatch(messages, new RoomUserBinder<T>());	
	}

	/**
	 * Deletes membership rows whose chat_id equals each given value; the rooms themselves stay.
	 */
	@Override
	public void deleteChatIds(Collection<Integer> chats) throws DBaseException {
		executeBatch(chats, new DeleteRoomUserBinder());
	}

	/**
	 * Deletes room rows whose chatId column equals each given value; membership rows are left in
	 * place.
	 */
	@Override
	public void archiveChatIds(Collection<Integer> chats) throws DBaseException {
		executeBatch(chats, new DeleteRoomBinder());
	}

	@Override
	public void updateChat(ChatRoom chatInfo) throws DBaseException {
		List<ChatRoom> chats = new ArrayList<>(1);
		chats.add(chatInfo);
		insertRooms(chats);
	}
	
	/**
	 * The cache is filled only after the whole batch returns, so if executeBatch throws, no room
	 * from this call is cached.
	 */
	public void insertRooms(List<ChatRoom> chats) throws DBaseException {
		executeBatch(chats, new RoomBinder<ChatRoom>());
		for (ChatRoom chat : chats)
			getCache().put(chat);
	}
	
	/**
	 * Only rooms for which the filter returns true are inserted. Afterwards every room in
	 * chatInfos is put into the cache, including those the filter rejected.
	 */
	@Override
	public void deleteChats(Collection<ChatRoom> chatInfos, Predicate<ChatRoom> filter) throws DBaseException {
		saveAll(chatInfos, new RoomCheckBinder<ChatRoom>(filter));
		for (ChatRoom chat : chatInfos)
			getCache().put(chat);
	}
	
	//CLASSES
	
	protected static class RoomUserTable extends BaseTable {
		/**
		 * RoomUserBinder passes these indices straight to bindLong and bindString, so changing one
		 * changes which placeholder receives the value.
		 */
		public Column chatIdColumn = new Column("chat_id", 1);
		public Column userIdColumn = new Column("user_id", 2);
		public Column dataColumn = new Column("data", 3);
		public Column stateColumn = new Column("state", 4);
		public Column typeColumn = new Column("type", 5);
		public Column languageColumn = new Column("language", 6);
		public Column lastViewColumn = new Column("last_view", 7);
		public Column markerColumn = new Column("marker", 8);
		public Column contentFlagsColumn = new Column("content_flags", 9);
		public Column userUidColumn = new Column("user_uid", 10);
		public Column chatUidColumn = new Column("chat_uid", 11);

		private RoomUserTable(String tableName, String shortName) {
			super(tableName, shortName);
		}
		
		/**
		 * The column fields are assigned by the constructor, so they already exist when
		 * initColumns processes the table.
		 */
		private static RoomUserTable create(String tableName, String shortName) {
			RoomUserTable table = new RoomUserTable(tableName, shortName);
			initColumns(table);
			return table;
		}
		
	}
	
	/**
	 * Inserts a full room row. RoomEntryBuilder reads back the same getter-to-column mapping and
	 * UpdateRoomBinder updates it, so a change in one must be mirrored in the others. The column
	 * names do not follow the getter names.
	 */
	private static class RoomBinder<T extends IChatInfo> extends Binder<T> {
		@Override
		public String getSql() {
			return chatRoomTable.getInsertSql();
		}
		
		@Override
		public void bind(T entry, SQLiteStatement ps) {
			chatRoomTable.chatId.bind(ps, entry.getName());
			chatRoomTable.lastRead.bind(ps, entry.getLastTimestamp());
			chatRoomTable.type.bind(ps, entry.getType());
			chatRoomTable.typeArg.bind(ps, entry.getImageUrl());
			chatRoomTable.state.bind(ps, entry.getFlags());
			chatRoomTable.parentId.bind(ps, entry.getState());
			chatRoomTable.version.bind(ps, entry.getSubject());
			chatRoomTable.date.bind(ps, entry.getLastMessage());
			chatRoomTable.data.bind(ps, entry.getCreatorGuid());
			chatRoomTable.chatGuid.bind(ps, entry.getLastAction());
			chatRoomTable.lastView.bind(ps, entry.getMaxSequence());
			chatRoomTable.lpi.bind(ps, entry.getUnreadCount());
			chatRoomTable.language.bind(ps, entry.getTopic());
			chatRoomTable.firstMsgNumber.bind(ps, entry.getAccessLevel());
			chatRoomTable.lastMsgNumber.bind(ps, entry.getRevision());
			chatRoomTable.lastMsgId.bind(ps, entry.getLastMessageIndex());
			chatRoomTable.lastMsgTime.bind(ps, entry.getLastMessageText());
			chatRoomTable.lastSeenMsgNumber.bind(ps, entry.getMessageCount());
			chatRoomTable.lastSeenMsgTime.bind(ps, entry.getLastMessageTime());
			chatRoomTable.deletedToMsgNumber.bind(ps, entry.getMemberCount());
			chatRoomTable.params.bind(ps, entry.getPreviewText());
			chatRoomTable.localParams.bind(ps, entry.getPreviewSender());
		}

		/**
		 * Stores the id handed back for the executed insert as the room's server id.
		 */
		@Override
		public void onExecuted(T entry, int id) {
			entry.setServerId(id);
		}
	}
	
	/**
	 * Lets saveAll skip items. bindAndCheck binds through a RoomBinder and returns true only when
	 * the predicate accepts the room; nothing is bound for a rejected room.
	 */
	private static class RoomCheckBinder<T extends IChatInfo> extends BinderCheck<T> {
		private final RoomBinder<T> insertBinder = new RoomBinder<T>();
		private final Predicate<T> predicate;
		public RoomCheckBinder(Predicate<T> filter){
			this.predicate = filter;
		}
		
		@Override
		public boolean bindAndCheck(T chatInfo, SQLiteStatement ps) {
			boolean insert = predicate.apply(chatInfo);
			if (insert)
				insertBinder.bind(chatInfo, ps);
			return insert;
		}

		@Override
		public String getSql() {
			return chatRoomTable.getInsertSql();
		}

		/**
		 * Handles the id the same way as RoomBinder.onExecuted.
		 */
		@Override
		public void onInserted(T entry, int id) {
			entry.setServerId(id);
		}
	}
	
	/**
	 * All room queries of this storage share this builder; the constructor creates the single
	 * instance.
	 */
	private static class RoomEntryBuilder implements IEntryBuilder {
		private final ChatTable table;
		private final ChatCache cache;
		public RoomEntryBuilder(ChatTable table, ChatCache cache){
			this.table = table;
			this.cache = cache;
		}
		
		@Override
		public Object build(Cursor cursor, IDbContext connection) {
			return buildRoom(cursor, connection);
		}
		
		/**
		 * A cached room with the same guid is returned as is, and the row's other values are
		 * ignored, so in-memory state takes precedence over the database. Otherwise the room is
		 * filled from the row's columns using the RoomBinder mapping and then cached, so later
		 * rows and queries for that guid reuse the same object.
		 */
		public ChatRoom buildRoom(Cursor cursor, IDbContext connection){
			String guid = cursor.getString(table.chatId.index);
			ChatRoom entry = cache.get(guid);
			if (entry == null){
				entry = new ChatRoom();
				entry.setServerId(cursor.getInt(table.idColumn.index));
				entry.setName(guid);
				entry.setLastTimestamp(cursor.getInt(table.lastRead.index));
				entry.setType(cursor.getInt(table.type.index));
				entry.setImageUrl(cursor.getString(table.typeArg.index));
				entry.setFlags(cursor.getInt(table.state.index));
				entry.setState(cursor.getInt(table.parentId.index));
				entry.setSubject(cursor.getString(table.version.index));
				entry.setLastMessage(cursor.getString(table.date.index));
				entry.setCreatorGuid(cursor.getString(table.data.index));
				entry.setLastAction(cursor.getString(table.chatGuid.index));
				entry.setMaxSequence(cursor.getInt(table.lastView.index));
				entry.setTopic(cursor.getString(table.language.index));
				entry.updateUnreadCount(cursor.getInt(table.lpi.index));
				entry.setAccessLevel(cursor.getInt(table.firstMsgNumber.index));
				entry.updateRevision(cursor.getInt(table.lastMsgNumber.index));
				entry.updateLastMessageIndex(cursor.getInt(table.lastMsgId.index));
				entry.setLastMessageText(cursor.getString(table.lastMsgTime.index));
				entry.setLastMessageTime(cursor.getString(table.lastSeenMsgTime.index));
				entry.updateMessageCount(cursor.getInt(table.lastSeenMsgNumber.index));
				entry.updateMemberCount(cursor.getInt(table.deletedToMsgNumber.index));
				entry.setPreviewText(cursor.getString(table.params.index));
				entry.setPreviewSender(cursor.getString(table.localParams.index));
				cache.put(entry);
			}
			return entry;
		}
	}
	
	/**
	 * Binds by the column indices of RoomUserTable. bindString rejects null, so text, senderGuid,
	 * guid, nickname and chatName must be set.
	 */
	private static class RoomUserBinder<T extends ChatEntry> extends Binder<T> {
		@Override
		public String getSql() {
			return chatRoomUserTable.getInsertSql();
		}
		
		@Override
		public void bind(T entry, SQLiteStatement ps) {
			ps.bindLong(chatRoomUserTable.chatIdColumn.index, entry.chatId);
			ps.bindLong(chatRoomUserTable.userIdColumn.index, entry.memberId);
			ps.bindString(chatRoomUserTable.dataColumn.index, entry.text);
			ps.bindLong(chatRoomUserTable.stateColumn.index, entry.subType);
			ps.bindLong(chatRoomUserTable.typeColumn.index, entry.type);
			ps.bindString(chatRoomUserTable.languageColumn.index, entry.senderGuid);
			ps.bindLong(chatRoomUserTable.lastViewColumn.index, entry.lastViewId);
			ps.bindString(chatRoomUserTable.markerColumn.index, entry.guid);
			ps.bindLong(chatRoomUserTable.contentFlagsColumn.index, entry.status);
			ps.bindString(chatRoomUserTable.userUidColumn.index, entry.nickname);
			ps.bindString(chatRoomUserTable.chatUidColumn.index, entry.chatName);
		}

		@Override
		public void onExecuted(T entry, int id) {
			entry.messageId = id;
		}
	}

	/**
	 * The Column is formatted through its string form. The single parameter at position 1 is
	 * unboxed from the Integer, so a null id throws.
	 */
	protected static class DeleteRoomUserBinder extends Binder<Integer> {
		@Override
		public String getSql() {
			return String.format("DELETE FROM %s WHERE %s=?", chatRoomUserTable.getTableName(), chatRoomUserTable.chatIdColumn);
		}
		
		@Override
		public void bind(Integer id, SQLiteStatement ps) {
			ps.bindLong(1, id);
		}
	}

	/**
	 * Same as DeleteRoomUserBinder, but against the room table's chatId column.
	 */
	protected static class DeleteRoomBinder extends Binder<Integer> {
		@Override
		public String getSql() {
			return String.format("DELETE FROM %s WHERE %s=?", chatRoomTable.getTableName(), chatRoomTable.chatId);
		}
		
		@Override
		public void bind(Integer id, SQLiteStatement ps) {
			ps.bindLong(1, id);
		}
	}

	/**
	 * Turns rows of selectRoomsSql into one ChatUpdate per run of consecutive rows with the same
	 * guid, compared ignoring case. Each row's uid and marker go to setRemoteGuid on the current
	 * chat. Because lastChat carries over between rows, an instance must not be shared across
	 * queries.
	 */
	private static class ChatEntryBuilder implements IEntryBuilder {
		
		private ChatUpdate lastChat;
		private ChatCache cache;
		
		public ChatEntryBuilder(ChatCache cache){
			this.cache = cache;
		}
		
		@Override
		public Object build(Cursor cursor, IDbContext connection) {
			return buildChat(cursor, connection);
		}
		
		/**
		 * For example, guids A, A, B give a chat, then null, then a chat, and both A rows reach
		 * the first chat through setRemoteGuid. Errors are logged, and the chat built so far, or
		 * null, is returned.
		 */
		public ChatUpdate buildChat(Cursor cursor, IDbContext connection){
			ChatUpdate chat = null;
			try{
				String guid = cursor.getString(0);
				// A row of the same chat as the previous one only adds its member and yields null
				if (lastChat == null || !lastChat.getIconId().equalsIgnoreCase(guid)){
					lastChat = chat = new ChatUpdate();
					chat.setIconId(guid);
					// A cached room supplies lastAction and lastTimestamp, the same values
					// RoomBinder writes into chatGuid and lastRead, in place of the row's values.
					ChatRoom room = cache.get(guid);
					if (room == null){
						chat.setCreatorGuid(cursor.getString(1));
						chat.setLastReadId(cursor.getInt(2));
					}else{
						chat.setCreatorGuid(room.getLastAction());
						chat.setLastReadId(room.getLastTimestamp());
					}
				}
				lastChat.setRemoteGuid(cursor.getString(3), cursor.getString(4));
			}catch(Exception e){
				AppLogger.logUntaggedError(e);
			}
			return chat;
		}
	}

	/**
	 * Wraps a room container built from the current row in a MessageEntry for the static owner
	 * profile. Each instance creates its own container builder, reusing the shared
	 * RoomEntryBuilder.
	 */
	private static class UserRoomEntryBuilder implements IEntryBuilder {
		
		private final BaseDao.IdChangeContainerBuilder<ChatRoom, com.zenvitor.chat.state.ChatItem> roomBuilder;
		public UserRoomEntryBuilder(RoomEntryBuilder roomBuilder){
			this.roomBuilder = new BaseDao.IdChangeContainerBuilder<ChatRoom, com.zenvitor.chat.state.ChatItem>(roomBuilder, new RoomInfoEntryBuilder());
		}
		
		@Override
		public Object build(Cursor cursor, IDbContext connection) {
			return buildUserRoom(cursor, connection);
		}
		
		public MessageEntry buildUserRoom(Cursor cursor, IDbContext connection){
			return new MessageEntry(ownerProfile, roomBuilder.buildContainer(cursor, connection));
		}
	}

	/**
	 * Same as UserRoomEntryBuilder, but produces a ChatItem that also has the owner profile set as
	 * its account.
	 */
	private static class UserRoomInfoEntryBuilder implements IEntryBuilder {
		
		private final BaseDao.IdChangeContainerBuilder<ChatRoom, com.zenvitor.chat.state.ChatItem> roomBuilder;
		public UserRoomInfoEntryBuilder(RoomEntryBuilder roomBuilder){
			this.roomBuilder = new BaseDao.IdChangeContainerBuilder<ChatRoom, com.zenvitor.chat.state.ChatItem>(roomBuilder, new RoomInfoEntryBuilder());
		}

		@Override
		public Object build(Cursor cursor, IDbContext connection) {
			return buildUserRoomInfo(cursor, connection);
		}
		
		public ChatItem buildUserRoomInfo(Cursor cursor, IDbContext connection){
			return new ChatItem(ownerProfile, roomBuilder.buildContainer(cursor, connection)).setAccount(ownerProfile);
		}
	}

	/**
	 * The parameter order must follow the SET list of updateRoomSql. bindString throws on null, so
	 * the string getters must return values.
	 */
	private static class UpdateRoomBinder<T extends IChatInfo> extends Binder<T> {
		@Override
		public String getSql() {
			return updateRoomSql;
		}
		
		@Override
		public void bind(T entry, SQLiteStatement ps) {
			ps.bindLong(1, entry.getLastTimestamp());
			ps.bindLong(2, entry.getMaxSequence());
			ps.bindString(3, entry.getCreatorGuid());
			ps.bindLong(4, entry.getUnreadCount());
			ps.bindLong(5, entry.getLastMessageIndex());
			ps.bindString(6, entry.getLastAction());
			ps.bindString(7, entry.getLastMessageText());
			ps.bindLong(8, entry.getAccessLevel());
			ps.bindLong(9, entry.getRevision());
			ps.bindLong(10, entry.getMessageCount());
			ps.bindString(11, entry.getLastMessageTime());
			ps.bindLong(12, entry.getMemberCount());
			ps.bindString(13, entry.getPreviewText());
			ps.bindLong(14, entry.getId());
		}
	}
	
	/**
	 * Positions follow updateUserStateSql: the third id is the content flags value, the second is
	 * the chat id and the first is the user id.
	 */
	private static class UserRoomBinder<T extends IIdTriple> extends Binder<T> {
		@Override
		public String getSql() {
			return updateUserStateSql;
		}
		
		@Override
		public void bind(T entry, SQLiteStatement ps) {
			ps.bindLong(1, entry.getThirdId());
			ps.bindLong(2, entry.getSecondId());
			ps.bindLong(3, entry.getFirstId());
		}
	}

	/**
	 * Through updateRoomMetaSql, binds the room's getLastMessage into the date column and its id
	 * for the WHERE clause.
	 */
	private static class UpdateRoomDataBinder<T extends IChatInfo> extends Binder<T> {
		@Override
		public String getSql() {
			return updateRoomMetaSql;
		}
		
		@Override
		public void bind(T entry, SQLiteStatement ps) {
			ps.bindString(1, entry.getLastMessage());
			ps.bindLong(2, entry.getId());
		}
	}

	/**
	 * Through updateRoomDataSql, binds the flags and the preview sender into state and
	 * localParams, with the id last.
	 */
	private static class UpdateRoomMetaBinder<T extends IChatInfo> extends Binder<T> {
		@Override
		public String getSql() {
			return updateRoomDataSql;
		}
		
		@Override
		public void bind(T entry, SQLiteStatement ps) {
			ps.bindLong(1, entry.getFlags());
			ps.bindString(2, entry.getPreviewSender());
			ps.bindLong(3, entry.getId());
		}
	}

	/**
	 * Position and weight fill the chat_id and user_id of the WHERE clause.
	 */
	private static class UpdateUserRoomStateBinder<T extends MemberEntry> extends Binder<T> {
		@Override
		public String getSql() {
			return updateUserRoomSql;
		}
		
		@Override
		public void bind(T entry, SQLiteStatement ps) {
			ps.bindString(1, entry.getGuid());
			ps.bindLong(2, entry.getLastViewId());
			ps.bindLong(3, entry.getPosition());
			ps.bindLong(4, entry.getWeight());
		}
	}

	/**
	 * Reads the four membership columns that each room query selects right after the room column
	 * list, at an offset taken from the room table's column count. When a LEFT JOIN finds no
	 * member row these columns are null, which Android cursors return as 0 for getInt and null for
	 * getString.
	 */
	private static class RoomInfoEntryBuilder implements IEntryBuilder {
		
		private final int columnOffset;

		RoomInfoEntryBuilder(){
			columnOffset = chatRoomTable.getColumnCount();
		}
		
		@Override
		public Object build(Cursor cursor, IDbContext connection) {
			return buildRoomInfo(cursor, connection);
		}
		
		public com.zenvitor.chat.state.ChatItem buildRoomInfo(Cursor cursor, IDbContext connection){
			com.zenvitor.chat.state.ChatItem entry = new com.zenvitor.chat.state.ChatItem();
			// The offsets 0 to 3 follow the SELECT order: user id, user uid, last view, content
			// flags.
			entry.key = cursor.getInt(columnOffset);
			entry.label = cursor.getString(columnOffset + 1);
			entry.position = cursor.getInt(columnOffset + 2);
			entry.status = cursor.getInt(columnOffset + 3);
			return entry;
		}
	}
}
