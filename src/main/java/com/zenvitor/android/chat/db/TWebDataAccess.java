/*
 * Reads and writes rows of the TWeb table, which are keyed by a type string, on connection -3
 * opened through a CacheDbFactory. A lookup by PrivacyOption uses the option's name as the type,
 * builds the first matching row with WebEntryBuilder, and returns null when there is no match or
 * the query fails. Saves write four columns through an INSERT OR REPLACE binder, and deletes
 * remove the rows whose type equals each option's name. WebTable holds the Column objects whose
 * names the SQL strings use and whose indices the builder reads.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.cache.CacheDbFactory;
import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.data.PrivacyOption;
import com.zenvitor.android.data.StoredEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TWebDataAccess extends BaseDao {

    /**
     * Shared table description whose column names and indices all the SQL and readers in this
     * class depend on.
     */
    public static final WebTable WEB_TABLE = WebTable.create("TWeb");
    private static final WebEntryBuilder WEB_ENTRY_BUILDER =  new WebEntryBuilder();
    /**
     * The column list is whatever WEB_TABLE renders as text, so the cursor's column order has to
     * match the indices WebEntryBuilder reads.
     */
    private static final String SELECT_BY_TYPE_QUERY = String.format("SELECT %s FROM %s WHERE type=?", WEB_TABLE, WEB_TABLE.getTableName());

    public TWebDataAccess(DbFactoryProvider provider) {
        super(provider);
    }

    @Override
    protected Table getTable() {
        return getWebTable();
    }

    protected BaseTable getWebTable() {
        return WEB_TABLE;
    }

    @Override
    protected int getConnectionId() {
        return -3;
    }

    @Override
    protected DbFactory createHelper(DbFactoryProvider provider) {
        return new CacheDbFactory(provider);
    }

    public StoredEntry getByRecord(final PrivacyOption webRecord) {
        return getByState(webRecord.getName());
    }

    public StoredEntry getByState(final String type) {
        // A null default makes a missing row, or a failed query, come back as null.
        return queryFirst(SELECT_BY_TYPE_QUERY, new String[]{type}, getConnection(), WEB_ENTRY_BUILDER, null);
    }

    public void save(List<StoredEntry> webEntries) throws DBaseException {
        WebEntryBinder insertBinder = new WebEntryBinder();
        // A List resolves to BaseDao's Collection overload of saveAll, so these rows go through
        // DbRepository.updateAll with the INSERT OR REPLACE statement.
        saveAll(webEntries, insertBinder);
    }

    public void save(StoredEntry webEntry) throws DBaseException {
        List<StoredEntry> webEntries = new ArrayList<StoredEntry>(1);
        webEntries.add(webEntry);
        // Wraps the single entry so it follows the same path as a batch.
        save(webEntries);
    }

    public void delete(PrivacyOption... webRecords) throws DBaseException {
        // Returns before getConnection is called, so an empty call opens no connection.
        if (webRecords == null || webRecords.length == 0)
            return;
        ArrayList<PrivacyOption> items = new ArrayList<PrivacyOption>(webRecords.length);
        Collections.addAll(items, webRecords);
        // An ArrayList also resolves to the Collection overload, which runs updateAll with the
        // DELETE binder, one option name at a time.
        saveAll(items, new WebEntryDeleteBinder());
    }

    private static class WebEntryBuilder implements IEntryBuilder<StoredEntry> {

        public StoredEntry readEntry(Cursor cr, IDbContext connection) {
            StoredEntry record = new StoredEntry();
            // Each field is read at its Column index, so a query selecting columns in another
            // order would fill the wrong fields.
            record.setId(cr.getInt(WEB_TABLE.idColumn.index));
            record.setState(cr.getInt(WEB_TABLE.columnState.index));
            record.setType(cr.getString(WEB_TABLE.columnType.index));
            record.setData(cr.getString(WEB_TABLE.columnData.index));
            record.setDate(cr.getLong(WEB_TABLE.columnDate.index));
            return record;
        }

        @Override
        public StoredEntry build(Cursor cr, IDbContext connection) {
            return readEntry(cr, connection);
        }
    }

    private static class WebEntryBinder extends Binder<StoredEntry> {

        @Override
        public String getSql() {
            // The id column is left out of the insert, so the stored id is not taken from the
            // entry.
            return String.format("INSERT OR REPLACE INTO %s (%s,%s,%s,%s) VALUES (?,?,?,?)",
                    WEB_TABLE.getTableName(), WEB_TABLE.columnState, WEB_TABLE.columnType, WEB_TABLE.columnData, WEB_TABLE.columnDate);
        }

        @Override
        public void bind(StoredEntry item, SQLiteStatement statement) {
            // Parameter positions 1 to 4 follow the column order in the SQL above.
            statement.bindLong(1, item.getCategory());
            statement.bindString(2, item.getType());
            statement.bindString(3, item.getData());
            statement.bindLong(4, item.getDate());
        }
    }

    protected static class WebEntryDeleteBinder extends Binder<PrivacyOption> {

        @Override
        public String getSql() {
            // Matches on the type column, which holds the PrivacyOption name as stored by the save
            // path.
            return String.format("DELETE FROM %s WHERE %s=?", WEB_TABLE.getTableName(), WEB_TABLE.columnType);
        }

        @Override
        public void bind(PrivacyOption entry, SQLiteStatement statement) {
            statement.bindString(1, entry.getName());
        }
    }

    public static class WebTable extends BaseTable {

        /**
         * Index 0 is not declared here; these four columns take positions 1 to 4 of a row.
         */
        public Column columnState = new Column("state", 1);
        public Column columnType = new Column("type", 2);
        public Column columnDate = new Column("date", 3);
        public Column columnData = new Column("data", 4);

        private WebTable(String tableName) {
            super(tableName);
        }

        private static WebTable create(String tableName) {
            WebTable webTable = new WebTable(tableName);
            // Runs after the constructor, so the column fields above are already set when
            // initColumns sees the table.
            initColumns(webTable);
            return webTable;
        }
    }
}
