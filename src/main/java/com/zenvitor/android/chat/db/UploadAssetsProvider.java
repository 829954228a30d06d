/*
 * Stores and reads upload-asset records in TUploadAssets, each mapped to an EntryStats with type,
 * two ids, parameters, use count, state, tag and data. Reads run through queryList or queryFirst
 * with UploadAssetBuilder. Writes wrap single items in one-element lists and hand them to
 * executeBatch with a Binder that supplies the SQL and binds each item; for inserts it also
 * receives the new id. The static table is public, so other code shares these column definitions.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.EntryStats;

import java.util.ArrayList;
import java.util.List;

public class UploadAssetsProvider extends BaseProvider {
	
	/**
	 * Columns 1 to 8 besides the inherited id; their indexes serve as bind positions in the insert
	 * binder and as cursor positions in UploadAssetBuilder.
	 */
	public static class UploadAssetsTable extends BaseTable {
		public Column typeColumn = new Column("type", 1);
		public Column idAColumn = new Column("id_a", 2);
		public Column idBColumn = new Column("id_b", 3);
		public Column parametersColumn = new Column("parameters", 4);
		public Column useCountColumn = new Column("use_count", 5);
		public Column stateColumn = new Column("state", 6);
		public Column tagColumn = new Column("tag", 7);
		public Column dataColumn = new Column("data", 8);
		
		private UploadAssetsTable(String sTableName, String sTableAlias) {
			super(sTableName, sTableAlias);
		}
		
		/**
		 * The only way to build one, since the constructor is private; the index argument goes on
		 * to initColumns.
		 */
		private static UploadAssetsTable createTable(String sTableName, String sTableAlias, int index) {
			UploadAssetsTable table = new UploadAssetsTable(sTableName, sTableAlias);
			initColumns(table, index);
			return table;
		}
	}
	
	public static final UploadAssetsTable uploadAssetsTable = UploadAssetsTable.createTable("TUploadAssets", "upas", 0);			
	private static final UploadAssetBuilder assetBuilder = new UploadAssetBuilder();
	private static final String selectByTypeSql = String.format("SELECT %s FROM %s WHERE type=?", uploadAssetsTable, uploadAssetsTable.getTableName());
	/**
	 * Four placeholders in the order type, id_a, id_b, tag, which findAsset's argument array
	 * follows.
	 */
	private static final String selectByKeysSql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=? AND %s=?", uploadAssetsTable, uploadAssetsTable.getTableName(), uploadAssetsTable.typeColumn, uploadAssetsTable.idAColumn, uploadAssetsTable.idBColumn, uploadAssetsTable.tagColumn);
	    
	@Override
	protected Table getTable() {
		return getUploadAssetsTable();
	}

	public UploadAssetsProvider(DbFactoryProvider dbFactory) {
		super(dbFactory);
	}
	
	protected BaseTable getUploadAssetsTable() {
	    return uploadAssetsTable;
	}
	
	public List<EntryStats> listByType(final int type) {
		// The int goes through toStringArray because the query helpers take bind arguments as
		// strings.
		return queryList(selectByTypeSql, toStringArray(new int[]{type}), assetBuilder);
	}
	
	public EntryStats findAsset(int idA, int idB, String sTag) {
		// Type is always bound as 1, so only type-1 assets are found; idA 5, idB 7 and tag x bind
		// as 1, 5, 7, x. The result is cast to EntryStats.
		return (EntryStats) queryFirst(selectByKeysSql, new String[]{String.valueOf(1), String.valueOf(idA), String.valueOf(idB), sTag}, assetBuilder, null);
	}
	
	private static class UploadAssetBuilder implements IEntryBuilder {
		@Override
		public Object build(Cursor cursor, IDbContext dbContext) {
			return createEntry(cursor, dbContext);
		}
		
		/**
		 * Copies all nine values, id included, from each Column's index.
		 */
		public EntryStats createEntry(Cursor cursor, IDbContext dbContext) {
			EntryStats stats = new EntryStats();
			stats.setId(cursor.getInt(uploadAssetsTable.idColumn.index));
			stats.setType(cursor.getInt(uploadAssetsTable.typeColumn.index));
			stats.setIdA(cursor.getInt(uploadAssetsTable.idAColumn.index));
			stats.setIdB(cursor.getInt(uploadAssetsTable.idBColumn.index));
			stats.setParameters(cursor.getString(uploadAssetsTable.parametersColumn.index));
			stats.setUseCount(cursor.getInt(uploadAssetsTable.useCountColumn.index));
			stats.setState(cursor.getInt(uploadAssetsTable.stateColumn.index));
			stats.setTag(cursor.getString(uploadAssetsTable.tagColumn.index));
			stats.setData(cursor.getString(uploadAssetsTable.dataColumn.index));
			return stats;
		}
	}
	
	/**
	 * A one-element list lets single and bulk inserts share insertAll and one batch path.
	 */
	public void insert(EntryStats statsVal) throws DBaseException {
		List<EntryStats> lst = new ArrayList<EntryStats>(1);
		lst.add(statsVal);
		insertAll(lst);
	}

	public void insertAll(List<EntryStats> lstStats) throws DBaseException {
		executeBatch(lstStats, new UploadAssetBinder());
	}
	
	private static class UploadAssetBinder extends Binder<EntryStats>{

		@Override
		public String getSql() {
			return uploadAssetsTable.getInsertSql();
		}

		@Override
		public void bind(EntryStats val, SQLiteStatement stmt) {
			// Each column index is the 1-based bind position, so type binds at 1 and data at 8;
			// the id is not bound.
			stmt.bindLong(uploadAssetsTable.typeColumn.index, val.getType());
			stmt.bindLong(uploadAssetsTable.idAColumn.index, val.getIdA());
			stmt.bindLong(uploadAssetsTable.idBColumn.index, val.getIdB());
			// SQLiteStatement.bindString throws IllegalArgumentException on null, so parameters,
			// tag and data must be set before inserting.
			stmt.bindString(uploadAssetsTable.parametersColumn.index, val.getParameters());
			stmt.bindLong(uploadAssetsTable.useCountColumn.index, val.getUseCount());
			stmt.bindLong(uploadAssetsTable.stateColumn.index, val.getState());
			stmt.bindString(uploadAssetsTable.tagColumn.index, val.getTag());
			stmt.bindString(uploadAssetsTable.dataColumn.index, val.getData());
		}

		@Override
		public void onExecuted(EntryStats val, int id) {
			// Copies the id passed to onExecuted into the entry, so the caller's object carries
			// its row id afterwards.
			val.setId(id);
		}
	}
	
	public void update(EntryStats statsVal) throws DBaseException {
		List<EntryStats> lst = new ArrayList<EntryStats>(1);
		lst.add(statsVal);
		executeBatch(lst, new UploadAssetUpdateBinder());
	}
	
	private static class UploadAssetUpdateBinder extends Binder<EntryStats>{

		@Override
		public String getSql() {
			return uploadAssetsTable.getUpdateSql();
		}

		@Override
		public void bind(EntryStats val, SQLiteStatement stmt) {
			// Values bind through Column.bind rather than raw positions.
			uploadAssetsTable.typeColumn.bind(stmt, val.getType());
			uploadAssetsTable.idAColumn.bind(stmt, val.getIdA());
			uploadAssetsTable.idBColumn.bind(stmt, val.getIdB());
			uploadAssetsTable.parametersColumn.bind(stmt, val.getParameters());			
			uploadAssetsTable.useCountColumn.bind(stmt, val.getUseCount());
			uploadAssetsTable.stateColumn.bind(stmt, val.getState());
			uploadAssetsTable.tagColumn.bind(stmt, val.getTag());
			uploadAssetsTable.dataColumn.bind(stmt, val.getData());
			// Unlike the insert binder, the entry's id is bound too, at position getColumnCount().
			stmt.bindLong(uploadAssetsTable.getColumnCount(), val.getId());
		}
	}
	
	public void deleteOne(EntryStats statsVal) throws DBaseException {
		List<EntryStats> lst = new ArrayList<EntryStats>(1);
		lst.add(statsVal);
		deleteAll(lst);
	}
	
	public void deleteAll(List<EntryStats> lstStats) throws DBaseException {
		// Returns before any batch starts on a null or empty list; insertAll has no such check.
		if(lstStats == null || lstStats.size() == 0)
			return;
		executeBatch(lstStats, new DeleteBinder());
	}
	
	/**
	 * Deletes by type, id_a, id_b and tag. Every row sharing those four values is removed,
	 * whatever its id.
	 */
	protected static class DeleteBinder extends Binder<EntryStats>{

		@Override
		public String getSql() {
			return String.format("DELETE FROM %s WHERE %s=? AND %s=? AND %s=? AND %s=?",
					uploadAssetsTable.getTableName(), 
					uploadAssetsTable.typeColumn, 
					uploadAssetsTable.idAColumn, 
					uploadAssetsTable.idBColumn,
					uploadAssetsTable.tagColumn);

		}

		@Override
		public void bind(EntryStats item, SQLiteStatement stmt) {
			// Positions 1 to 4 follow the WHERE clause order: type, id_a, id_b, tag.
			stmt.bindLong(1, item.getType());
			stmt.bindLong(2, item.getIdA());
			stmt.bindLong(3, item.getIdB());
			// A null tag makes bindString throw IllegalArgumentException, the same rule inserts
			// follow.
			stmt.bindString(4, item.getTag());
		}
	}
}
