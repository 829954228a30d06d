/*
 * Caches proxy game entries as CopyableEntry rows in a single table. saveAll inserts a batch
 * through ProxyGameBinder, which binds each entry's fields and then stores the id it receives back
 * on the item. getAll selects every row, and mapCursor turns each row back into a CopyableEntry
 * using the same column indexes. deleteById removes rows by product id rather than by row key.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.entries.CopyableEntry;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.List;

public class ProxyGameCache extends EntryRepository {
    private final static ProxyGameTable table = ProxyGameTable.create("TProxyGame");
    private final static String selectByIdSql =  String.format("SELECT %s FROM %s WHERE _id=?", table, table.getTableName());
    private final static String selectAllSql =  String.format("SELECT %s FROM %s", table, table.getTableName());

    public ProxyGameCache(ProfileContext profileContext) {
        super(profileContext);
    }

    @Override
    protected Table getTable() {
        return getBaseTable();
    }

    protected BaseTable getBaseTable() {
        return table;
    }

    @Override
    protected int getConnectionId() {
        return -1;
    }

    public List<CopyableEntry> getAll(){
        // Runs the unfiltered select with no arguments, since it has no placeholders.
        return queryEntries(selectAllSql, null, -1);
    }

    public <T extends CopyableEntry> void saveAll(List<T> items)  throws DBaseException {
        // The whole list is bound with one ProxyGameBinder on the connection returned by
        // getConnection(-1).
        executeBatch(items, new ProxyGameBinder<T>(), getConnection(-1));
    }

    public void deleteById(int id)  throws DBaseException {
        // Matches on product_id, not on the _id row key, so every row with this product id is
        // removed; the SQL is rebuilt on each call.
        String deleteSql = String.format("DELETE FROM %s WHERE %s=?", table.getTableName(), table.productId);
        execute(deleteSql, new String[]{String.valueOf(id)}, getConnection(-1));
    }

    private static class ProxyGameBinder<T extends CopyableEntry> extends Binder<T> {
        @Override
        public String getSql() {
            return table.getInsertSql();
        }

        @Override
        public void bind(T item, SQLiteStatement statement) {
            statement.bindLong(table.productId.index, item.productId);
            statement.bindLong(table.objectId.index, item.objectId);
            statement.bindLong(table.parentId.index, item.parentId);
            statement.bindLong(table.sortKey.index, item.sortKey);
            statement.bindLong(table.state.index, item.state);
            statement.bindLong(table.type.index, item.type);
            // SQLiteStatement.bindString throws IllegalArgumentException on null, so a null name,
            // image or guid fails the save.
            statement.bindString(table.name.index, item.name);
            statement.bindString(table.image.index, item.image);
            // completionState is stored as its ordinal, so reordering or removing CompletionState
            // constants changes the meaning of rows already saved.
            statement.bindLong(table.statFlag.index, item.completionState.ordinal());
            statement.bindString(table.statFlagSecond.index, item.guid);
        }

        @Override
        public void onExecuted(T item, int id) {
            // Writes the id handed back after the insert into the entry's id field, which
            // mapCursor later fills from idColumn.
            item.id = id;
        }

    }

    @Override
    protected SortableEntry readEntry(Cursor cursor, IDbContext context) {
        return readEntity(cursor, context);
    }

    protected CopyableEntry readEntity(Cursor cursor, IDbContext context) {
        return mapCursor(cursor, context);
    }

    private static CopyableEntry mapCursor(Cursor cursor, IDbContext context){
        CopyableEntry item = new CopyableEntry();
        item.id = cursor.getInt(table.idColumn.index);
        item.productId = cursor.getInt(table.productId.index);
        item.objectId = cursor.getInt(table.objectId.index);
		item.parentId = cursor.getInt(table.parentId.index);

		item.type = cursor.getInt(table.type.index);
		item.sortKey = cursor.getInt(table.sortKey.index);
		item.state = cursor.getInt(table.state.index);

		item.name = cursor.getString(table.name.index);

		item.image = cursor.getString(table.image.index);

        // Indexes the enum's values by the stored ordinal, so a stored 1 gives the second
        // constant; a number outside 0 to values().length - 1 throws
        // ArrayIndexOutOfBoundsException.
        item.completionState = EntityTypes.CompletionState.values()[cursor.getInt(table.statFlag.index)];
        item.guid = cursor.getString(table.statFlagSecond.index);
        return item;
    }

    /**
     * Column indexes 1 to 10 are shared by the binder and mapCursor; the guid value lives in the
     * field named statFlagSecond, whose SQL column is guid.
     */
    private static class ProxyGameTable extends BaseTable {
        private ProxyGameTable(String tableName) {
            super(tableName);
        }

        public Column parentId = new Column("parent_id", 1);//Integer
        public Column sortKey = new Column("sort_key", 2);//Integer
        public Column type = new Column("type", 3);//Integer
        public Column state = new Column("state", 4);//Integer
        public Column name = new Column("name", 5);
        public Column image = new Column("image", 6);
        public Column productId = new Column("product_id", 7);//Integer
        public Column objectId = new Column("object_id", 8);//Integer

        public Column statFlag = new Column("stat_flag", 9);//Integer
        public Column statFlagSecond = new Column("guid", 10);

        /**
         * initColumns is called after construction because the Column fields are assigned only
         * after the BaseTable constructor finishes.
         */
        private static ProxyGameTable create(String tableName){
            ProxyGameTable table = new ProxyGameTable(tableName);
            initColumns(table);
            return table;
        }
    }
}
