/*
 * Stores UserSettings records in the TRelations table through BaseDao, on connection id -7 with a
 * PiecesDbFactory. Entity fields sit in columns with other names: title in userA, subtitle in
 * userB, imageUrl in uuid, iconPath in date, level in protocol, tag in data and order in action.
 * The insert binder, the update binder and RelationEntryBuilder all apply this same mapping. Reads
 * filter on userA plus type, uuid, userB or action, with protocol as an upper bound, and writes go
 * through executeBatch, with the single-entry methods wrapping their entry in a list.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.PiecesDbFactory;
import com.zenvitor.android.db.tables.ConnectionTable;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.AbstractEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.IKeySelector;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.entries.UserSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RelationDao extends BaseDao {

	private static final ConnectionTable table = ConnectionTable.create("TRelations", "tr");
	/**
	 * protocol holds the entry's level and is compared with <=, so level 2 matches rows at levels
	 * 0, 1 and 2.
	 */
	private static final String selectRangeSql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s<=?",
			table, table.getTableName(), table.userA, table.type, table.protocol);
	private static final String selectExactSql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=?",
			table, table.getTableName(), table.userA, table.userB, table.type);
	private static final String selectByKeySql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=?",
			table, table.getTableName(), table.userA, table.uuid);
	/**
	 * Same level bound as the range query, but instead of a type it excludes one value of action,
	 * the column holding the entry's order.
	 */
	private static final String selectOtherSql = String.format("SELECT %s FROM %s WHERE %s=? AND %s<>? AND %s<=?",
			table, table.getTableName(), table.userA, table.action, table.protocol);
	private static final String updateSql = String.format("UPDATE %s SET %s=? WHERE %s=?", table.getTableName(), table.action, table.idColumn);
	/**
	 * Same WHERE clause as selectRangeSql, so countRange gives the number of rows getRange would
	 * return.
	 */
	private static final String countSql = String.format("SELECT COUNT(*) FROM %s WHERE %s=? AND %s=? AND %s<=?",
			table.getTableName(), table.userA, table.type, table.protocol);
	
	private final static RelationEntryBuilder entryBuilder = new RelationEntryBuilder();
	
	public RelationDao(DbFactoryProvider factory) {
		super(factory);
	}

	@Override
	protected Table getTable() {
		return table;
	}
	
	@Override
	protected int getConnectionId() {
		return -7;
	}

	@Override
	protected DbFactory createHelper(DbFactoryProvider factory) {
		return new PiecesDbFactory(factory);
	}

	public List<UserSettings> getRange(String userA, int type, int level){
		return queryList(selectRangeSql, new String[]{userA, String.valueOf(type), String.valueOf(level)}, entryBuilder);
	}
	
	public Map<String, UserSettings> getRangeMap(String userA, int type, int level){
		// Rows are keyed by subtitle, which RelationEntryBuilder reads from the userB column.
		return queryMap(selectRangeSql, new String[]{userA, String.valueOf(type), String.valueOf(level)}, entryBuilder, new IKeySelector<UserSettings, String>() {
			@Override
			public String selectKey(UserSettings entry) {
				return entry.getSubtitle();
			}
		});
	}	

	public List<UserSettings> getOthers(String userA, int level){
		// 0 fills the action<>? placeholder, so only rows whose order is not 0 are returned.
		return queryList(selectOtherSql, new String[]{userA, String.valueOf(0), String.valueOf(level)}, entryBuilder);
	}
	
	public UserSettings getExact(String userA, String userB, int type){
		return (UserSettings) queryFirst(selectExactSql, new String[]{userA, userB, String.valueOf(type)}, entryBuilder, null);
	}
	
	public UserSettings getByKey(String userA, String uuidB){
		// uuidB is compared with the uuid column, which holds whatever was saved as the entry's
		// imageUrl.
		return (UserSettings) queryFirst(selectByKeySql, new String[]{userA, uuidB}, entryBuilder, null);
	}
	
	public int countRange(String userA, int type, int level){
		return queryFirst(countSql, new String[]{userA, String.valueOf(type), String.valueOf(level)}, new IEntryBuilder() {
			@Override
			public Object build(Cursor cursor, IDbContext db) {
				return readEntry(cursor, db);
			}

			public Integer readEntry(Cursor cursor, IDbContext db) {
				// COUNT(*) yields one column, read at index 0.
				return cursor.getInt(0);
			}
		}, Integer.valueOf(0));
	}
	
	public void saveOne(UserSettings entry) throws DBaseException{
		List<UserSettings> entries = new ArrayList<UserSettings>(1);
		// Goes through the batch insert so the entry gets its record id from
		// RelationInsertBinder.onExecuted.
		entries.add(entry);
		insertAll(entries);
	}
	
	public void insertAll(Collection<UserSettings> entries) throws DBaseException{
		Binder<UserSettings> binder = new RelationInsertBinder<UserSettings>();
		executeBatch(entries, binder);
	}	
	
	public void updateOne(UserSettings entry) throws DBaseException{
		List<UserSettings> entries = new ArrayList<UserSettings>();
		entries.add(entry);
		// Reuses the batch update, where the entry's id selects the row to overwrite.
		updateAll(entries);
	}
	
	public void updateAll(Collection<UserSettings> entries) throws DBaseException{
		Binder<UserSettings> binder = new RelationUpdateBinder<UserSettings>();
		executeBatch(entries, binder);
	}	
	
	public void deleteOne(UserSettings entry) throws DBaseException{
		List<UserSettings> entries = new ArrayList<UserSettings>();
		entries.add(entry);
		deleteAll(entries);
	}
	
	public void deleteAll(Collection<UserSettings> entries) throws DBaseException{
		// The generic delete binder from BaseDao is given only the table name.
		Binder<UserSettings> binder = new BaseDao.EntryDeleteBinder<UserSettings>(table.getTableName());
		executeBatch(entries, binder);
	}	

	private static class RelationInsertBinder<T extends UserSettings> extends Binder<T>{
		@Override
		public void bind(T entry, SQLiteStatement statement) {
			// Bind order and column choice mirror RelationEntryBuilder; if they drift apart, saved
			// fields come back under other entity properties.
			table.userA.bind(statement, entry.getTitle());
			table.userB.bind(statement, entry.getSubtitle());
			table.type.bind(statement, entry.getType());
			table.uuid.bind(statement, entry.getImageUrl());
			table.date.bind(statement, entry.getIconPath());
			table.state.bind(statement, entry.getState());
			table.protocol.bind(statement, entry.getLevel());
			table.data.bind(statement, entry.getTag());
			table.action.bind(statement, entry.getOrder());
		}
		
		@Override
		public void onExecuted(T entry, int id) {
			// Stores the new row id on the entity.
			entry.setRecordId(id);
		}

		@Override
		public String getSql() {
			return table.getInsertSql();
		}
	}
	
	private static class RelationUpdateBinder<T extends UserSettings> extends Binder<T>{
		@Override
		public void bind(T entry, SQLiteStatement statement) {
			table.userA.bind(statement, entry.getTitle());
			table.userB.bind(statement, entry.getSubtitle());
			table.type.bind(statement, entry.getType());
			table.uuid.bind(statement, entry.getImageUrl());
			table.date.bind(statement, entry.getIconPath());
			table.state.bind(statement, entry.getState());
			table.protocol.bind(statement, entry.getLevel());
			table.data.bind(statement, entry.getTag());
			table.action.bind(statement, entry.getOrder());
			// The row id takes the placeholder at position getColumnCount(), so this relies on the
			// update SQL placing its id condition at that position after the column values.
			statement.bindLong(table.getColumnCount(), entry.getId());
		}

		@Override
		public String getSql() {
			return table.getUpdateSql();
		}
	}	
	
	private static class RelationEntryBuilder extends AbstractEntryBuilder{
		@Override
		public Object build(Cursor cursor, IDbContext db) {
			return readEntry(cursor, db);
		}

		public UserSettings readEntry(Cursor cursor, IDbContext db) {
			UserSettings entry = new UserSettings();
			
			// readInt and readString take the Column itself, so positions come from the table
			// definition.
			entry.setRecordId(readInt(cursor, table.idColumn));
			entry.setTitle(readString(cursor, table.userA));
			entry.setSubtitle(readString(cursor, table.userB));
			entry.setType(readInt(cursor, table.type));
			entry.setImageUrl(readString(cursor, table.uuid));
			entry.setIconPath(readString(cursor, table.date));
			entry.setState(readInt(cursor, table.state));
			entry.setLevel(readInt(cursor, table.protocol));
			entry.setTag(readString(cursor, table.data));
			// order is read from action, the column getOthers filters against 0.
			entry.setOrder(readInt(cursor, table.action));
			
			return entry;			
		}
	}	
	
}
