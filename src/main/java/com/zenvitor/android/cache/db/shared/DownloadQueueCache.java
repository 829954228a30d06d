/*
 * Stores download queue entries in a table of the downloads database and reads them back. Writes
 * go through writeAll with one of two binders. InsertBinder fills the insert statement from an
 * IDownloadEntry and hands the new id back to the entry. UpdateBinder fills the update statement
 * and ends with the entry id. Reads run a select through DownloadEntryBuilder, which turns each
 * cursor row into a DownloadEntry under the provider's temp directory. All three helpers share the
 * one static table description, whose column indexes fix both parameter and cursor positions.
 */
package com.zenvitor.android.cache.db.shared;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.cache.db.BaseDao;
import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.DownloadsDbFactory;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseConfigException;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.IDownloadEntry;
import com.zenvitor.android.installation.DownloadEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DownloadQueueCache extends BaseDao {
    /**
     * Static fields are initialized in textual order, so the table must be created here before the
     * SQL strings below format its columns into their text.
     */
    private final static DownloadQueueTable queueTable = DownloadQueueTable.create("TQueue");
    private final static String selectAllSql =  String.format("SELECT %s FROM %s WHERE %s ORDER BY %s", queueTable, queueTable.getTableName(), queueTable.state.equalsClause(), queueTable.timeStamp);
    /**
     * Keeps rows whose state is not equal to the bound parameter, ordered by the time_stamp
     * column; getUnfinished supplies that parameter.
     */
    private final static String selectByStateSql =  String.format("SELECT %s FROM %s WHERE %s!=? ORDER BY %s", queueTable, queueTable.getTableName(), queueTable.state, queueTable.timeStamp);
    /**
     * One builder per instance, because it needs the connector to find the temp directory for
     * every entry it creates.
     */
    private final DownloadEntryBuilder entryBuilder;

    public DownloadQueueCache(DbFactoryProvider connector) {
        super(connector);
        entryBuilder = new DownloadEntryBuilder(connector);
    }

    @Override
    protected Table getTable() {
        return getBaseTable();
    }

    protected BaseTable getBaseTable() {
        return queueTable;
    }

    @Override
    protected int getConnectionType() {
        return -4;
    }

    @Override
    protected DbFactory createConnector(DbFactoryProvider connectorProvider) {
        return new DownloadsDbFactory(connectorProvider);
    }

    /**
     * Returns the queued rows whose state is anything but 2, in ascending time_stamp order; the
     * value is passed as a string because query arguments are a String array.
     */
    public List<DownloadEntry> getUnfinished(){
        return query(selectByStateSql, new String[]{String.valueOf(2)}, entryBuilder);
    }

    /**
     * Wraps the single entry in a one-element list so that inserts share addAll's path, including
     * the id write-back in InsertBinder.onExecuted.
     */
    public <T extends IDownloadEntry> void add(T entry)  throws DBaseException {
        List<T> entries = new ArrayList<T>(1);
        entries.add(entry);
        addAll(entries);
    }

    /**
     * Inserts the items with a fresh InsertBinder; each entry's id is then set from the value
     * passed to onExecuted.
     */
    public <T extends IDownloadEntry> void addAll(Collection<T> items)  throws DBaseException {
        writeAll(items, new InsertBinder<T>());
    }

    public <T extends IDownloadEntry> void update(T entry)  throws DBaseException {
        // The Object cast selects the inherited toList overload, and its result is cast back to
        // List<T> unchecked before being handed to updateAll.
        List<T> entries = (List<T>) toList((Object)entry);
        updateAll(entries);
    }

    public <T extends IDownloadEntry> void updateAll(Collection<T> items)  throws DBaseException {
        writeAll(items, new UpdateBinder<T>());
    }

    /**
     * Binds one entry to the table's update statement, with the column values first through each
     * Column's bind helper. The entry id comes last, at the position returned by getColumnCount,
     * so it fills the WHERE placeholder after the nine SET values.
     */
    private static class UpdateBinder<T extends IDownloadEntry> extends Binder<T> {
        @Override
        public String getSql() {
            return queueTable.getUpdateSql();
        }

        @Override
        public void bind(T entry, SQLiteStatement statement) {
            //stm.state = ?, stm.product = ?, stm.scheme = ?, stm.fileToken = ?, stm.length = ?, stm.position = ?, stm.offset = ?, stm.timeStamp = ?, header = ?
            queueTable.state.bind(statement, entry.getStatus());
            // These column and getter pairs match InsertBinder exactly: checksum into product,
            // target into scheme, priority into length, and so on. readEntry reads them back with
            // the same pairing, so a change must be made in all three places or rows will not
            // round-trip.
            queueTable.product.bind(statement, entry.getChecksum());
            queueTable.scheme.bind(statement, entry.getTarget());
            queueTable.fileToken.bind(statement, entry.getFileName());
            queueTable.length.bind(statement, entry.getPriority());
            queueTable.position.bind(statement, entry.getCount());
            queueTable.offset.bind(statement, entry.getProgress());
            queueTable.timeStamp.bind(statement, entry.getTotalBytes());
            queueTable.header.bind(statement, entry.getData());
            //WHERE
            statement.bindLong(queueTable.getColumnCount(), entry.getId());
        }
    }

    /**
     * Binds one entry to the insert statement by raw parameter index and, after the row is
     * written, stores the id it receives on the entry.
     */
    private static class InsertBinder<T extends IDownloadEntry> extends Binder<T> {
        @Override
        public String getSql() {
            return queueTable.getInsertSql();
        }

        @Override
        public void onExecuted(T item, int id) {
            item.setId(id);
        }

        @Override
        public void bind(T entry, SQLiteStatement statement) {
            // Each column's index serves both as the 1-based parameter position here and as the
            // cursor column position in readEntry.
            statement.bindLong(queueTable.state.index, entry.getStatus());
            statement.bindString(queueTable.product.index, entry.getChecksum());
            statement.bindString(queueTable.scheme.index, entry.getTarget());
            statement.bindString(queueTable.fileToken.index, entry.getFileName());
            statement.bindLong(queueTable.length.index, entry.getPriority());
            statement.bindLong(queueTable.position.index, entry.getCount());
            statement.bindLong(queueTable.offset.index, entry.getProgress());
            statement.bindLong(queueTable.timeStamp.index, entry.getTotalBytes());
            // SQLiteStatement's bindString and bindBlob throw on null, so an entry needs a
            // non-null checksum, target, file name and data to be inserted.
            statement.bindBlob(queueTable.header.index, entry.getData());
        }
    }

    /**
     * Maps one cursor row to a DownloadEntry whose files sit under the connector's temp directory;
     * build simply forwards to readEntry.
     */
    private static class DownloadEntryBuilder implements IEntryBuilder {
        private final DbFactoryProvider connector;
        public DownloadEntryBuilder(DbFactoryProvider connector) {
            this.connector = connector;
        }

        @Override
        public Object build(Cursor cursor, IDbContext context) {
            return readEntry(cursor, context);
        }

        public DownloadEntry readEntry(Cursor cursor, IDbContext context) {
            try {
                DownloadEntry entry = new DownloadEntry(new File(connector.getTempDir()));
                entry.setId(cursor.getInt(queueTable.idColumn.index));
                entry.setStatus(cursor.getInt(queueTable.state.index));
                entry.setScheme(cursor.getString(queueTable.scheme.index));
                entry.setToken(cursor.getString(queueTable.fileToken.index));
                entry.setPriority(cursor.getInt(queueTable.length.index));
                entry.setCount(cursor.getInt(queueTable.position.index));
                entry.setProgress(cursor.getInt(queueTable.offset.index));
                // time_stamp is the only numeric column read with getLong; the other numeric
                // columns are read as int.
                entry.setSize(cursor.getLong(queueTable.timeStamp.index));
                entry.loadProduct(cursor.getString(queueTable.product.index));
                entry.setHeaderBytes(cursor.getBlob(queueTable.header.index));
                return entry;
            } catch (Exception e) {
                throw new DBaseConfigException(e);
            }
        }
    }

    /**
     * Describes the queue table as nine data columns with fixed indexes 1 to 9, alongside the
     * inherited idColumn.
     */
    private static class DownloadQueueTable extends BaseTable {
        private DownloadQueueTable(String tableName) {
            super(tableName);
        }

        public Column state = new Column("state", 1);
        public Column product = new Column("product", 2);
        public Column scheme = new Column("scheme", 3);
        public Column fileToken = new Column("file_token", 4);
        public Column length = new Column("length", 5);
        public Column position = new Column("position", 6);
        public Column offset = new Column("offset", 7);
        public Column timeStamp = new Column("time_stamp", 8); //long
        public Column header = new Column("header", 9); //blob

        /**
         * initColumns runs only after construction, because Java runs these field initializers
         * after the BaseTable constructor returns, so the columns do not exist until then.
         */
        private static DownloadQueueTable create(String tableName){
            DownloadQueueTable table = new DownloadQueueTable(tableName);
            initColumns(table);
            return table;
        }
    }
}
