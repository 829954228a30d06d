/*
 * Stores chat messages in the TMsgDecor table and puts the storage's decor cache in front of
 * reads. Every query goes through one shared entry builder. The builder hands back the cached
 * instance for a row id it already knows, and builds and caches a new one otherwise. Writes run as
 * batches using an insert binder or an update binder that bind the same sixteen fields. After a
 * save, messages with a positive id are cached and passed to DateFormatter. Deletes by message id
 * remove the rows first and then the matching cache entries.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.zenvitor.android.chat.cache.memory.MessageDecorCache;
import com.zenvitor.android.db.tables.DecorTable;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.AbstractEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.IKeySelector;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.service.db.MessageDao;
import com.zenvitor.chat.state.IMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MessageDecorRepository extends BaseProvider implements MessageDao {

	/**
	 * The table is created once. It is shared by every SQL string below and by the static binder
	 * classes, which read column indices from it.
	 */
	public static final DecorTable table = DecorTable.create("TMsgDecor", null, 0);

	/**
	 * The first placeholder receives the table object itself, so the selected column list comes
	 * from the table's string form.
	 */
	private static final String selectByIdSql = String
			.format("SELECT %s FROM %s WHERE %s=?", table,
					table.getTableName(), table.idColumn);

	private static final String selectBeforeTimeSql = String
			.format("SELECT %s FROM %s WHERE %s<=? AND %s=?", table,
					table.getTableName(), table.decorId, table.state);

	private static final String selectByOwnerSql = String
			.format("SELECT %s FROM %s WHERE  %s=? AND %s >=?", table,
					table.getTableName(), table.chatId, table.decorId);

	/**
	 * The OR clause also returns rows whose decorId is zero or negative, whatever the lower bound
	 * passed in.
	 */
	private static final String selectByOwnerAfterSql = String
			.format("SELECT %s FROM %s WHERE  %s=? AND (%s >= ? OR %s <= 0)",
					table, table.getTableName(), table.chatId, table.decorId,
					table.decorId);

	private static final String selectByOwnerAndTypeSql = String
			.format("SELECT %s FROM %s WHERE %s=? AND %s=?", table,
					table.getTableName(), table.chatId, table.parentId);

	private static final String selectByOwnerAndPresetSql = String
			.format("SELECT %s FROM %s WHERE  %s=? AND %s=?", table,
					table.getTableName(), table.chatId, table.messageNumber);

	private static final String selectByPairSql = String.format(
			"SELECT %s FROM %s WHERE %s=? AND %s=?", table,
			table.getTableName(), table.idColumn, table.chatId);

	private MessageDecorEntryBuilder entryBuilder;
	private ProfileContext profile;

	public MessageDecorRepository(ProfileContext profile) {
		super(profile.getAudioClient());
		this.profile = profile;
		// The builder gets the same cache that loadById checks. Rows read by any query therefore
		// come back as the instances already held in memory.
		entryBuilder = new MessageDecorEntryBuilder(table, getCache());
	}

	protected BaseTable getDefaultTable() {
		return table;
	}

	@Override
	protected Table getTable() {
		return getDefaultTable();
	}

	private ProfileContext getProfile() {
		return profile;
	}

	private MessageDecorCache getCache() {
		return getStorage().getDecorCache();
	}

	public ChatMessage loadById(int id) {
		// The cache is tried first. On a miss the row is queried and the builder caches what it
		// builds. The result is null when neither the cache nor the table has the id.
		ChatMessage messageDecor = getCache().get(id);
		if (messageDecor == null)
			messageDecor = (ChatMessage) queryFirst(selectByIdSql,
					new String[] { String.valueOf(id) }, entryBuilder, null);

		return messageDecor;
	}

	public ChatMessage loadByPair(int messageId, int chatId) {
		// The cache is not checked up front here. A matching row still comes back as the cached
		// instance, because the builder looks its id up.
		return (ChatMessage) queryFirst(selectByPairSql, toStringArray(new int[] { messageId, chatId }),
				entryBuilder, null);
	}

	public List<ChatMessage> loadListByPair(int messageId, int chatId) {
		return queryList(selectByOwnerAndPresetSql,
				new String[] { String.valueOf(messageId), String.valueOf(chatId) }, entryBuilder);
	}

	@Override
	public SparseArray<ChatMessage> getMessagesInRange(int messageId, int chatId) {
		// Messages are keyed by getCode in the returned SparseArray.
		SparseArray<ChatMessage> result = querySparseArray(selectByOwnerSql,
				new String[] { String.valueOf(messageId), String.valueOf(chatId) }, entryBuilder,
				new IKeySelector<ChatMessage, Integer>() {
					@Override
					public Integer selectKey(ChatMessage item) {
						return item.getCode();
					}
				});

		return result;
	}

	@Override
	public Map<String, ChatMessage> getMessagesMap(int messageId, int chatId) {
		// The map is keyed by each message's getExtra string.
		Map<String, ChatMessage> result = queryMap(selectByOwnerAfterSql,
				new String[] { String.valueOf(messageId), String.valueOf(chatId) }, entryBuilder,
				new IKeySelector<ChatMessage, String>() {
					@Override
					public String selectKey(ChatMessage item) {
						return item.getExtra();
					}
				});

		return result;
	}

	/**
	 * Each binder field goes to its column's parameter index. For example, getRetryCount goes to
	 * chatId and getChatId goes to type, so the getter names do not match the column names one to
	 * one.
	 */
	private static class MessageDecorInsertBinder<T extends ChatMessage> extends
			Binder<T> {

		@Override
		public void bind(T entry, SQLiteStatement stmt) {
			stmt.bindLong(table.decorId.index, entry.getTypeId());
			stmt.bindLong(table.parentId.index, entry.getExtraE());
			stmt.bindLong(table.userId.index, entry.getSendStatus());
			stmt.bindLong(table.chatId.index, entry.getRetryCount());

			stmt.bindString(table.name.index, entry.getTextValue());
			stmt.bindString(table.data.index, entry.getSender());
			stmt.bindLong(table.type.index, entry.getChatId());
			stmt.bindLong(table.subType.index, entry.getExtraK());
			stmt.bindString(table.date.index, entry.getContent());

			stmt.bindLong(table.state.index, entry.getLocalId());
			stmt.bindLong(table.status.index, entry.getRole());
			stmt.bindString(table.guid.index, entry.getExtra());
			stmt.bindLong(table.messageNumber.index, entry.getMediaSize());
			stmt.bindLong(table.version.index, entry.getCount());

			stmt.bindString(table.userUid.index, entry.getMediaUrl());
			stmt.bindString(table.chatUid.index, entry.getBody());
		}

		@Override
		public String getSql() {
			return table.getInsertOrIgnoreSql();
		}

		@Override
		public void onExecuted(T entry, int rowId) {
			// The row id returned by the statement is stored on the entry through setStatus.
			entry.setStatus(rowId);
		}

	}

	private static class MessageDecorUpdateBinder<T extends ChatMessage> extends Binder<T> {
		@Override
		public void bind(T entry, SQLiteStatement stmt) {
			stmt.bindLong(table.decorId.index, entry.getTypeId());
			stmt.bindLong(table.parentId.index, entry.getExtraE());
			stmt.bindLong(table.userId.index, entry.getSendStatus());
			stmt.bindLong(table.chatId.index, entry.getRetryCount());

			stmt.bindString(table.name.index, entry.getTextValue());
			stmt.bindString(table.data.index, entry.getSender());
			stmt.bindLong(table.type.index, entry.getChatId());
			stmt.bindLong(table.subType.index, entry.getExtraK());
			stmt.bindString(table.date.index, entry.getContent());

			stmt.bindLong(table.state.index, entry.getLocalId());
			stmt.bindLong(table.status.index, entry.getRole());
			stmt.bindString(table.guid.index, entry.getExtra());
			stmt.bindLong(table.messageNumber.index, entry.getMediaSize());
			stmt.bindLong(table.version.index, entry.getCount());

			stmt.bindString(table.userUid.index, entry.getMediaUrl());
			stmt.bindString(table.chatUid.index, entry.getBody());
			// The entry id is bound at the index equal to the column count. That is the parameter
			// slot after the column values, used by the update statement to pick the row.
			stmt.bindLong(table.getColumnCount(), entry.getId());
		}

		@Override
		public String getSql() {
			return table.getUpdateSql();
		}

	}

	public static class MessageDecorEntryBuilder extends
			AbstractEntryBuilder {

		private final DecorTable table;
		private MessageDecorCache cache;

		public MessageDecorEntryBuilder(DecorTable table,
				MessageDecorCache cache) {
			this.table = table;
			this.cache = cache;
		}

		@Override
		public Object build(Cursor cursor, IDbContext context) {
			return readMessage(cursor, context);
		}

		public ChatMessage readMessage(Cursor cursor,
				IDbContext context) {
			ChatMessage item = null;

			// A row whose id column is NULL yields null rather than a message.
			if (!cursor.isNull(table.idColumn.index)) {
				int messageId = readInt(cursor, table.idColumn);
				// A cached instance is returned unchanged, without refreshing it from the row's
				// current values.
				item = cache.get(messageId);
				if (item == null) {
					// The guid column is passed to the constructor. The remaining columns are
					// copied through setters.
					item = new ChatMessage(readString(cursor, table.guid));
					item.setStatus(messageId);
					item.setTypeId(readInt(cursor, table.decorId));
					item.setSendStatus(readInt(cursor, table.userId));
					item.setExtraE(readInt(cursor, table.parentId));
					item.setRetryCount(readInt(cursor, table.chatId));

					item.setVersion(readInt(cursor, table.type));
					item.setExtraK(readInt(cursor, table.subType));
					item.replaceFlags(readInt(cursor, table.state));
					item.setDateFromText(readString(cursor, table.date));
					item.setDataJson(readString(cursor, table.data));
					item.setTextValue(readString(cursor, table.name));

					item.setLocalId(readInt(cursor, table.status));
					item.setMediaType(readInt(cursor, table.messageNumber));
					item.setExtraU(readInt(cursor, table.version));

					item.setHash(readString(cursor, table.userUid));
					item.setAuthor(readString(cursor, table.chatUid));
					// Newly built messages enter the cache here, so later reads of the same id
					// return this instance.
					cache.put(item);
				}
			}
			return item;
		}
	}

	@Override
	public IMessage getMessageById(int messageId) {
		return loadById(messageId);
	}

	@Override
	public <T extends ChatMessage> void saveMessages(
			Iterable<T> messages) throws DBaseException {
		// The messages are iterated twice, once by executeBatch and once by the loop below. The
		// Iterable must therefore allow a second pass.
		executeBatch(messages, new MessageDecorInsertBinder<T>());

		List<ChatMessage> aff = new ArrayList<ChatMessage>();
		for (T msg : messages) {
			// Only messages whose id is positive after the insert are cached and formatted.
			if (msg.getId() > 0) {
				getCache().put(msg);
				aff.add(msg);
			}
		}
		// DateFormatter runs only when at least one message qualified.
		if (aff.size() > 0) {
			new DateFormatter(getProfile()).process(aff);
		}
	}

	@Override
	public <T extends ChatMessage> void updateMessages(Collection<T> messages) throws DBaseException {
		executeBatch(messages, new MessageDecorUpdateBinder<T>());
	}

	@Override
	public List<ChatMessage> getAllMessages() {
		// Both parameters are 0, so this selects rows with decorId at most 0 and state equal to 0.
		List<ChatMessage> result = queryList(selectBeforeTimeSql, new String[] { String.valueOf(0), String.valueOf(0) }, entryBuilder);
		return result;
	}

	@Override
	public void deleteMessage(int messageId) throws DBaseException {
		List<Integer> msgIds = new ArrayList<Integer>();
		msgIds.add(messageId);
		deleteMessages(msgIds);
	}

	@Override
	public void deleteMessages(Collection<Integer> msgIds) throws DBaseException {
		// Rows are removed from the table, then their entries from the decor cache.
		executeBatch(msgIds, new BaseDao.IdBinder(table.getTableName()));
		// If executeBatch throws, this loop is not reached and the cache keeps the entries.
		for (Integer id : msgIds)
			getCache().remove(id);
	}

	@Override
	public void deleteByChatIds(Collection<Integer> chatIds) throws DBaseException {
		// Rows are matched on the chatId column. The decor cache is not changed here.
		executeBatch(chatIds, new BaseDao.IdBinder(table.getTableName(), table.chatId));
	}

}
