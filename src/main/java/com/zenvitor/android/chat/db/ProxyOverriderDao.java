/*
 * Persists ExtendedEntry rows in the TProxyOverrider table via EntryRepository.
 * ProxyOverriderTable fixes nine column names and positions. ProxyOverriderBinder writes an entry
 * into the insert statement at those positions and records the id it is given. readExtendedEntry
 * reads the columns back and is plugged into the base class through the readEntry override.
 * getAll, saveAll and deleteById all use connection -1, matching getConnectionId.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.entries.ExtendedEntry;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.EntityTypes.CompletionState;

import java.util.List;

public class ProxyOverriderDao extends EntryRepository {

	private static final ProxyOverriderTable table = ProxyOverriderTable.createTable("TProxyOverrider");
	private static final String
		selectAllSql = String.format("SELECT %s FROM %s", table, table.getTableName()),
		selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", table, table.getTableName());
	
	public ProxyOverriderDao(ProfileContext profile) {
		super(profile);
	}

	@Override
	protected Table getTable() {
		return getSchema();
	}

	@Override
	protected SortableEntry readEntry(Cursor cursor, IDbContext db) {
		// Hook the base class uses for each row of queryEntries; it returns the narrower
		// ExtendedEntry built below.
		return readExtendedEntry(cursor, db);
	}

	protected BaseTable getSchema() {
		return table;
	}

	@Override
	protected int getConnectionId() {
		return -1;
	}
	
	public List<ExtendedEntry> getAll(){
		// There is no WHERE clause, so null is passed for the arguments, and each row is read
		// through readEntry.
		return queryEntries(selectAllSql, null, -1);
	}

	protected ExtendedEntry readExtendedEntry(Cursor cursor, IDbContext db) {
		
		ExtendedEntry entry = new ExtendedEntry();
		entry.id = cursor.getInt(table.idColumn.index);
		entry.productId = cursor.getInt(table.productId.index);
		entry.objectId = cursor.getInt(table.objectId.index);
		entry.parentId = cursor.getInt(table.parentId.index);
		entry.type = cursor.getInt(table.type.index);
		entry.sortKey = cursor.getInt(table.sortKey.index);
		entry.state = cursor.getInt(table.state.index);
		entry.name = cursor.getString(table.name.index);
		entry.image = cursor.getString(table.image.index);
		// stat_flag stores the ordinal bound in ProxyOverriderBinder; an out-of-range value throws
		// ArrayIndexOutOfBoundsException.
		entry.completionState = CompletionState.values()[cursor.getInt(table.statFlag.index)];
		
		return entry;
	}
	
	public <T extends ExtendedEntry> void saveAll(List<T> entries) throws DBaseException{
		Binder<T> binder = new ProxyOverriderBinder<T>();
		// One insert per entry in a single batch; each entry's id is replaced with the id passed
		// to onExecuted.
		executeBatch(entries, binder, this.getConnection(-1));
	}		
	
	public void deleteById(int id) throws DBaseException{
		// Matches product_id rather than _id, removing every row with that product id.
		String sql = String.format("DELETE FROM %s WHERE %s=?", this.table.getTableName(), table.productId);
		String[] args = new String[]{String.valueOf(id)};
		execute(sql, args, getConnection(-1));
	}

	private static class ProxyOverriderBinder<T extends ExtendedEntry> extends Binder<T>{

		@Override
		public void bind(T entry, SQLiteStatement statement) {
			// Column indexes double as bind positions here and as cursor positions in
			// readExtendedEntry, so bind order and the insert SQL have to agree with the
			// declarations below.
			statement.bindLong(table.productId.index, entry.productId);			
			statement.bindLong(table.objectId.index, entry.objectId);
			statement.bindLong(table.parentId.index, entry.parentId);
			statement.bindLong(table.sortKey.index, entry.sortKey);
			statement.bindLong(table.state.index, entry.state);
			statement.bindLong(table.type.index, entry.type);
			// bindString throws IllegalArgumentException on null, so name and image must be set
			// before saving.
			statement.bindString(table.name.index, entry.name);
			statement.bindString(table.image.index, entry.image);
			statement.bindLong(table.statFlag.index, entry.completionState.ordinal());
		}

		@Override
		public void onExecuted(T entry, int id) {
			entry.id = id;
		}

		@Override
		public String getSql() {
			return table.getInsertSql();
		}
		
	}
	
	private static class ProxyOverriderTable extends BaseTable{
		
		/**
		 * Positions 1 to 9 in declaration order; idColumn is inherited.
		 */
		public Column
			parentId = new Column("parent_id", 1),
			sortKey = new Column("sort_key", 2),
			type = new Column("type", 3),
			state = new Column("state", 4),
			name = new Column("name", 5),
			image = new Column("image", 6),
			productId = new Column("product_id", 7),
			objectId = new Column("object_id", 8),
			statFlag = new Column("stat_flag", 9);

		private ProxyOverriderTable(String tableName) {
			super(tableName);
		}	
		
		private static ProxyOverriderTable createTable(String tableName){
			// initColumns is called only after construction, once these Column fields have been
			// assigned.
			ProxyOverriderTable table = new ProxyOverriderTable(tableName);
			initColumns(table);
			return table;
		}
		
	}
	
	
}
