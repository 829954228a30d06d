package com.zenvitor.android.chat.db;

import com.zenvitor.android.common.data_access_layer.providers.Column;

/**
 * Table definitions shared by several providers of a product database.
 */
public final class TableHolder {

	/**
	 * Links sets to their members: kind 2 rows point from a set (set_id) to an entity (ref_id).
	 */
	public static final EntriesTable entriesTable = EntriesTable.create("TEntries", "te");

	private TableHolder() {
	}

	public static class EntriesTable extends BaseTable {
		public final Column setIdColumn = new Column("set_id", 1);
		public final Column kindColumn = new Column("kind", 2);
		public final Column refIdColumn = new Column("ref_id", 3);
		public final Column entryTypeColumn = new Column("entry_type", 4);
		public final Column sortKeyColumn = new Column("sort_key", 5);
		public final Column parametersColumn = new Column("parameters", 6);

		private EntriesTable(String tableName, String alias) {
			super(tableName, alias);
		}

		private static EntriesTable create(String tableName, String alias) {
			EntriesTable table = new EntriesTable(tableName, alias);
			initColumns(table);
			return table;
		}
	}
}
