/*
 * Keeps the rows of the TEntryData table, each pointing at an entity by product id, item id, kind,
 * key and language. findEntry looks one row up by kind, language and key through a prepared
 * SELECT. insertAll writes EntryData objects through a batch binder that also copies each new row
 * id back, and deleteByProduct drops every row of one product. The static table object supplies
 * column names and positions to the SQL strings, the binder and the row builder alike, so all
 * three work from the same column layout.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.AbstractEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.entries.EntryData;
import com.zenvitor.android.entities.valuemap.NestedValueMap;

import java.util.List;

/**
 * Store of the profile's entries in the local database (TEntryData): each row names an entity of
 * an installed product (fields B and C) by its kind (D), key (E) and language (F), so the entity
 * can be found again from its key. Type names the kind of entity an entry refers to.
 */
public class EntryKind extends BaseProvider {

	public enum Type {
		WORD(EntityTypes.ItemType.WORD);

		public final String id;

		/**
		 * The id is the item type's ordinal written as text, and it is what gets compared with the
		 * kind column, so stored rows keep matching only while that enum keeps its order.
		 */
		Type(EntityTypes.ItemType itemType) {
			this.id = String.valueOf(itemType.ordinal());
		}
	}

	private static final EntryTable table = EntryTable.create("TEntryData");

	/**
	 * Parameters appear in the order kind, lang, key, which is the order of findEntry's argument
	 * array; with several matching rows LIMIT 1 lets only one come back.
	 */
	private static final String selectByKeySql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=? LIMIT 1",
			table.getColumnList(), table.getTableName(), table.kindColumn, table.langColumn, table.keyColumn);

	private static final String deleteByProductSql = String.format("DELETE FROM %s WHERE %s=?",
			table.getTableName(), table.productIdColumn);

	private final EntryDataBuilder builder = new EntryDataBuilder();

	public EntryKind(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected Table getTable() {
		return table;
	}

	/**
	 * The entry of the given kind whose key (field E) and language (field F) match, or null.
	 */
	public EntryData findEntry(Type type, String lang, String key) {
		return queryFirst(selectByKeySql, new String[] { type.id, lang, key }, builder, null);
	}

	public void deleteByProduct(int productId) throws DBaseException {
		// Removes every row of the product; a product with no rows leaves the table unchanged.
		execute(deleteByProductSql, new String[] { String.valueOf(productId) });
	}

	public void insertAll(List<EntryData> entries) throws DBaseException {
		executeBatch(entries, new EntryInsertBinder());
	}

	private static class EntryTable extends BaseTable {
		public final Column productIdColumn = new Column("product_id", 1);
		public final Column itemIdColumn = new Column("item_id", 2);
		public final Column kindColumn = new Column("kind", 3);
		public final Column keyColumn = new Column("key", 4);
		public final Column langColumn = new Column("lang", 5);
		public final Column extraColumn = new Column("extra", 6);

		private EntryTable(String tableName) {
			super(tableName);
		}

		private static EntryTable create(String tableName) {
			EntryTable t = new EntryTable(tableName);
			initColumns(t);
			return t;
		}
	}

	private static class EntryInsertBinder extends Binder<EntryData> {
		@Override
		public String getSql() {
			return table.getInsertSql();
		}

		@Override
		public void bind(EntryData entry, SQLiteStatement statement) {
			// The column indexes serve as bind positions here and as cursor positions in the
			// builder below.
			statement.bindLong(table.productIdColumn.index, entry.getFieldB());
			statement.bindLong(table.itemIdColumn.index, entry.getFieldC());
			// Null strings are stored as empty text, so fields D, E and F read back as "" rather
			// than null.
			statement.bindString(table.kindColumn.index, nonNull(entry.getFieldD()));
			statement.bindString(table.keyColumn.index, nonNull(entry.getFieldE()));
			statement.bindString(table.langColumn.index, nonNull(entry.getFieldF()));
			NestedValueMap extra = entry.getFieldG();
			// A missing field G is stored as empty text, and the builder skips empty text, so a
			// null value reads back as null.
			statement.bindString(table.extraColumn.index, extra == null ? "" : extra.serialize(1, EntityTypes.DetailLevel.FULL));
		}

		@Override
		public void onExecuted(EntryData entry, int id) {
			// The new row's id is copied into the entry, so the objects passed to insertAll carry
			// their ids once the batch has run.
			entry.setId(id);
		}

		private static String nonNull(String value) {
			return value == null ? "" : value;
		}
	}

	private static class EntryDataBuilder extends AbstractEntryBuilder<EntryData> {
		@Override
		public EntryData build(Cursor cursor, IDbContext context) {
			EntryData entry = new EntryData();
			entry.setId(readInt(cursor, table.idColumn));
			entry.setFieldB(readInt(cursor, table.productIdColumn));
			entry.setFieldC(readInt(cursor, table.itemIdColumn));
			entry.setFieldD(readString(cursor, table.kindColumn));
			entry.setFieldE(readString(cursor, table.keyColumn));
			entry.setFieldF(readString(cursor, table.langColumn));
			String extra = readString(cursor, table.extraColumn);
			if (!TextUtils.isEmpty(extra))
				entry.setFieldG(NestedValueMap.create(null, extra));
			return entry;
		}
	}
}
