/*
 * Stores and loads ExtraEntry rows in the TProxyPreset table through the EntryRepository base. A
 * single static PresetTable fixes each column's name and position. PresetBinder writes an entry's
 * fields into the table's insert statement at those positions and puts the id it is given back on
 * the entry. PresetEntryBuilder reads the same positions from a cursor into a new ExtraEntry.
 * Writes use connection -1, the same id getConnectionId reports, and rows are removed either per
 * entry through deleteAll or by product id through deleteById.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.entries.ExtraEntry;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.EntityTypes.CompletionState;

import java.util.Collection;
import java.util.Map;

public class PresetDao extends EntryRepository<ExtraEntry> {

	/**
	 * Built once per class and shared by every instance; the binder and builder below take their
	 * column positions from it.
	 */
	private static final PresetTable table = PresetTable.createTable("TProxyPreset");
	
	private static final String 
		selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", table, table.getTableName()),
		selectByObjectIdSql = String.format("SELECT %s FROM %s WHERE %s=?", table, table.getTableName(), table.objectId),
		selectByParentIdSql = String.format("SELECT %s FROM %s WHERE parent_id=?", table, table.getTableName()),
		selectByTypeSql = String.format("SELECT %s FROM %s WHERE type=?", table, table.getTableName()),
		selectWhereSql = String.format("SELECT %s FROM %s WHERE ", table, table.getTableName());
		
	private final PresetEntryBuilder entryBuilder = new PresetEntryBuilder();

	@Override
	protected Table getTable() {
		return getSchema();
	}
	
	public PresetDao(ProfileContext profile) {
		super(profile);		
	}
	@Override
	protected int getConnectionId() {
		// Same connection id that saveAll and updateAll pass to getConnection.
		return -1;
	}

	protected BaseTable getSchema() {
		return table;
	}
	
	public <T extends ExtraEntry> void saveAll(Collection<T> entries) throws DBaseException{
		// All entries go in one batch of inserts on connection -1, and the binder's onExecuted
		// sets each entry's id to the id it receives for that insert.
		this.executeBatch(entries, new PresetBinder<T>(), this.getConnection(-1));
	}
	
	/**
	 * Used by an installation's rollback: removes the rows the entries were saved to.
	 */
	public <T extends ExtraEntry> void updateAll(Collection<T> entries) throws DBaseException{
		deleteAll(entries, this.getConnection(-1));
	}

	public void deleteById(int id) throws DBaseException{
		// Rows are matched on product_id, not _id, so every row carrying that product id is
		// removed.
		String sql = String.format("DELETE FROM %s WHERE %s=?", this.table.getTableName(), table.productId);
		String[] args = new String[]{String.valueOf(id)};
		execute(sql, args);
	}

	public Map<String, SortableEntry> getByParentId(int id){
		// Delegates to the base class with connection -1 and the given parent id.
		return getChildrenMap(-1, id);
	}
	
	private static class PresetEntryBuilder implements IEntryBuilder{
		@Override
		public Object build(Cursor cursor, IDbContext db) {
			// Returns the ExtraEntry from readEntry typed as Object to fit IEntryBuilder.
			return readEntry(cursor, db);
		}

		/**
		 * sort_key is read into sortKey and image into image. Keep this mapping in step with
		 * PresetBinder, or saved values come back under other fields.
		 */
		public ExtraEntry readEntry(Cursor cursor, IDbContext db) {
			ExtraEntry entry = new ExtraEntry();
			entry.id = cursor.getInt(table.idColumn.index);
			entry.productId = cursor.getInt(table.productId.index);
			entry.objectId = cursor.getInt(table.objectId.index);
			entry.parentId = cursor.getInt(table.parentId.index);
			entry.state = cursor.getInt(table.state.index);
			entry.type = cursor.getInt(table.type.index);
			entry.sortKey = cursor.getInt(table.sortKey.index);
			entry.name = cursor.getString(table.name.index);
			entry.image = cursor.getString(table.image.index);
			// stat_flag holds the enum ordinal written by PresetBinder, so reordering
			// CompletionState constants changes what stored rows mean, and a value past the last
			// constant throws ArrayIndexOutOfBoundsException.
			entry.completionState = CompletionState.values()[cursor.getInt(table.statFlag.index)];
			entry.playType = cursor.getInt(table.playType.index);
			entry.iconType = cursor.getInt(table.iconType.index);			
			return entry;
		}		
	}

	private static class PresetBinder<T extends ExtraEntry> extends Binder<T>{
		@Override
		public void bind(T entry, SQLiteStatement statement) {
			// Each Column index serves both as this bind position and as the cursor column in
			// readEntry, so it has to agree with the insert SQL's placeholder order and with the
			// select list.
			statement.bindLong(table.productId.index, entry.productId);			
			statement.bindLong(table.objectId.index, entry.objectId);
			statement.bindLong(table.parentId.index, entry.parentId);
			statement.bindLong(table.sortKey.index, entry.sortKey);
			statement.bindLong(table.state.index, entry.state);
			statement.bindLong(table.type.index, entry.type);
			// bindString throws IllegalArgumentException on null, so name and image must be
			// non-null.
			statement.bindString(table.name.index, entry.name);
			statement.bindString(table.image.index, entry.image);
			statement.bindLong(table.statFlag.index, entry.completionState.ordinal());
			statement.bindLong(table.playType.index, entry.playType);
			statement.bindLong(table.iconType.index, entry.iconType);
		}

		@Override
		public void onExecuted(T entry, int id) {
			// Writes the new row id back onto the caller's entry object.
			entry.id = id;
		}

		@Override
		public String getSql() {
			return table.getInsertSql();
		}
		
	}
	
	private static class PresetTable extends BaseTable{
		/**
		 * Positions 1 to 11 follow declaration order; idColumn is inherited rather than declared
		 * here.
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
			statFlag = new Column("stat_flag", 9),
			playType = new Column("play_type", 10),
			iconType = new Column("icon_type", 11);
		private PresetTable(String tableName) {
			super(tableName);
		}	
		
		private static PresetTable createTable(String tableName){
			// initColumns runs after the constructor returns because the Column fields above are
			// assigned only once super(tableName) has completed, and during the superclass
			// constructor they are still null.
			PresetTable table = new PresetTable(tableName);
			initColumns(table);
			return table;
		}
	}	
	
}
