/*
 * Keeps a history of search items in its own database, opened through LastSearchesDbFactory under
 * connection id -6 instead of the profile's main database. Items go in as plain inserts, so the
 * database assigns rising row ids. queryPage reads them back newest first, and removeItems deletes
 * them by text. The two write methods log a DBaseException and do not pass it on.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.LastSearchesDbFactory;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.entities.ISearchItem;
import com.zenvitor.android.common.entities.SearchItem;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.List;

/**
 * The last search queries, kept in last_searches.db (connection id -6). The newest query has the
 * highest row id.
 */
public class SearchHistoryStore extends BaseDao {

	private static final SearchTable searchTable = SearchTable.create("TLastSearches");
	/**
	 * Sorting by id descending and then limiting gives the newest rows: with ids 1 to 5 and a
	 * limit of 3, the page is 5, 4, 3.
	 */
	private static final String selectPageSql = String.format("SELECT %s FROM %s ORDER BY %s DESC LIMIT ?",
			searchTable.getColumnList(), searchTable.getTableName(), searchTable.idColumn);

	public SearchHistoryStore(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected Table getTable() {
		return searchTable;
	}

	@Override
	protected int getConnectionId() {
		return -6;
	}

	@Override
	protected DbFactory createHelper(DbFactoryProvider provider) {
		return new LastSearchesDbFactory(provider);
	}

	/**
	 * The newest queries first, at most limit of them.
	 */
	public List<ISearchItem> queryPage(int limit) {
		// The limit is bound as a string parameter.
		return queryList(selectPageSql, toStringArray(limit), new SearchItemBuilder());
	}

	/**
	 * Appends the items in list order, so the last one becomes the newest.
	 */
	public void saveItems(List<ISearchItem> items) {
		try {
			// Only text and place are bound, which leaves the id for the database to assign.
			executeBatch(items, new SearchItemBinder());
		} catch (DBaseException e) {
			AppLogger.logUntaggedError(e);
		}
	}

	public void removeItems(List<ISearchItem> items) {
		try {
			// Every row whose text equals the item's text is deleted, so duplicate entries of one
			// query all go at once.
			executeBatch(items, new SearchItemDeleteBinder());
		} catch (DBaseException e) {
			AppLogger.logUntaggedError(e);
		}
	}

	private static class SearchItemBuilder implements IEntryBuilder<ISearchItem> {
		@Override
		public ISearchItem build(Cursor cr, IDbContext context) {
			// Columns are read by their Column.index, which assumes the select's column list puts
			// id, text and place at those positions.
			return new SearchItem(cr.getInt(searchTable.idColumn.index), cr.getString(searchTable.text.index), cr.getInt(searchTable.place.index));
		}
	}

	private static class SearchItemBinder extends Binder<ISearchItem> {
		@Override
		public String getSql() {
			return searchTable.getInsertSql();
		}

		@Override
		public void bind(ISearchItem item, SQLiteStatement statement) {
			searchTable.text.bind(statement, item.getText());
			searchTable.place.bind(statement, item.getPlace());
		}
	}

	/**
	 * Matches on the text, since items built in memory carry no row id.
	 */
	private static class SearchItemDeleteBinder extends Binder<ISearchItem> {
		@Override
		public String getSql() {
			return String.format("DELETE FROM %s WHERE %s=?", searchTable.getTableName(), searchTable.text);
		}

		@Override
		public void bind(ISearchItem item, SQLiteStatement statement) {
			statement.bindString(1, item.getText());
		}
	}

	private static class SearchTable extends BaseTable {
		public final Column text = new Column("text", 1);
		public final Column place = new Column("place", 2);

		private SearchTable(String tableName) {
			super(tableName);
		}

		private static SearchTable create(String tableName) {
			SearchTable table = new SearchTable(tableName);
			initColumns(table);
			return table;
		}
	}
}
