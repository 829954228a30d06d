package com.zenvitor.android.chat.db;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.FTSHelper;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.service.db.MessageDeleteDao;

import java.util.List;

/**
 * The full-text index of chat messages (TFtsMessage in local.db), which ChatMessageDao's search
 * matches against. Each message is indexed by its row id with its lower-cased distinct words; an
 * empty language matches every filter.
 */
public class MessageSearchIndex extends BaseProvider implements MessageDeleteDao {

	static final SearchTable searchTable = SearchTable.create("TFtsMessage", "tfts");

	public MessageSearchIndex(ProfileContext profile) {
		super(profile.getAudioClient());
	}

	@Override
	protected Table getTable() {
		return searchTable;
	}

	/**
	 * Replaces the index rows of the given messages. Failures are logged; the messages stay saved.
	 */
	public void indexMessages(List<MessageEntry> messages) {
		try {
			executeBatch(messages, new DeleteBinder());
			executeBatch(messages, new IndexBinder());
		} catch (DBaseException e) {
			AppLogger.logUntaggedError(e);
		}
	}

	/**
	 * Drops the index rows of the given chats, once their messages are deleted.
	 */
	@Override
	public void removeChats(List<Integer> chatIds) throws DBaseException {
		executeBatch(chatIds, new IdBinder(searchTable.getTableName(), searchTable.chatIdColumn));
	}

	/**
	 * Drops the index row of one message, once the message is deleted.
	 */
	@Override
	public void removeChat(int messageId) throws DBaseException {
		executeBatch(singletonList(messageId), new IdBinder(searchTable.getTableName(), searchTable.idColumn));
	}

	private static class DeleteBinder extends Binder<MessageEntry> {
		@Override
		public String getSql() {
			return String.format("DELETE FROM %s WHERE %s=?", searchTable.getTableName(), searchTable.idColumn.name);
		}

		@Override
		public void bind(MessageEntry entity, SQLiteStatement statement) {
			statement.bindLong(1, entity.getId());
		}
	}

	private static class IndexBinder extends Binder<MessageEntry> {
		@Override
		public String getSql() {
			return String.format("INSERT INTO %s (%s,%s,%s,%s,%s) VALUES (?,?,?,?,?)", searchTable.getTableName(),
					searchTable.idColumn.name, searchTable.userIdColumn.name, searchTable.chatIdColumn.name,
					searchTable.typeColumn.name, searchTable.contentColumn.name);
		}

		@Override
		public void bind(MessageEntry entity, SQLiteStatement statement) {
			String text = entity.getTitle() == null ? "" : TextUtils.join(" ", FTSHelper.tokenizeLower(entity.getTitle()));
			statement.bindLong(1, entity.getId());
			statement.bindLong(2, entity.getSendStatus());
			statement.bindLong(3, entity.getRetryCount());
			statement.bindString(4, "");
			statement.bindString(5, text);
		}
	}

	static class SearchTable extends BaseTable {
		public final Column userIdColumn = new Column("user_id", 1);
		public final Column chatIdColumn = new Column("chat_id", 2);
		public final Column typeColumn = new Column("lng", 3);
		public final Column contentColumn = new Column("txt", 4);

		private SearchTable(String tableName, String alias) {
			super(tableName, alias);
		}

		private static SearchTable create(String tableName, String alias) {
			SearchTable table = new SearchTable(tableName, alias);
			initColumns(table);
			return table;
		}
	}
}
