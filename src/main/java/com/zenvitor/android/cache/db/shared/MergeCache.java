/*
 * Persists merge records, each holding a proxy id, product id, object id and type, in the master
 * database. saveAll writes a batch through MergeBinder, which binds an ItemCounts to the insert
 * statement and then sets the item's local id from the id it is given. MergeEntryBuilder maps a
 * row back into a CountsData using the same column indexes. Subclasses add only constructors, so
 * they all share this one static table.
 */
package com.zenvitor.android.cache.db.shared;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.cache.db.BaseDao;
import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.MasterDbFactory;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.entries.CountsData;
import com.zenvitor.android.entities.entries.ItemCounts;

import java.util.Collection;

public abstract class MergeCache extends BaseDao {
    /**
     * Static initialization runs top-down, so the table exists before the builder and the SQL
     * strings that format its columns.
     */
    private final static MergeTable table = MergeTable.create("TMerge");
    private final static MergeEntryBuilder entryBuilder = new MergeEntryBuilder();
    /**
     * Matches rows on both proxy_id and type, so callers bind two parameters in that order.
     */
    private final static String selectByProxyAndTypeSql =  String.format("SELECT %s FROM %s WHERE %s=? AND %s=?", table, table.getTableName(), table.proxyId, table.type);
    private final static String selectByProductAndTypeSql =  String.format("SELECT %s FROM %s WHERE %s=? AND %s=?", table, table.getTableName(), table.productId, table.type);

    public MergeCache(DbFactoryProvider connector) {
        super(connector);
    }

    @Override
    protected Table getTable() {
        return getBaseTable();
    }

    protected BaseTable getBaseTable() {
        return table;
    }

    @Override
    protected int getConnectionType() {
        return -1;
    }

    @Override
    protected DbFactory createConnector(DbFactoryProvider connectorProvider) {
        return new MasterDbFactory(connectorProvider);
    }

    public <T extends ItemCounts> void saveAll(Collection<T> items)  throws DBaseException {
        // Batch insert. Each item receives its generated row id through setLocalId.
        writeAll(items, new MergeBinder<T>());
    }

    /**
     * Each item's local id is bound as proxy_id before onExecuted overwrites it with the inserted
     * row's id, so after saving the item no longer holds its earlier local id.
     */
    private static class MergeBinder<T extends ItemCounts> extends Binder<T> {
        @Override
        public String getSql() {
            return table.getInsertSql();
        }

        @Override
        public void onExecuted(T item, int id) {
            item.setLocalId(id);
        }

        @Override
        public void bind(T item, SQLiteStatement statement) {
            //stm.proxyId = ?, stm.productId = ?, stm.objectId = ?, stm.type = ?
            statement.bindLong(table.proxyId.index, item.getLocalId());
            statement.bindLong(table.productId.index, item.getProductId());
            statement.bindLong(table.objectId.index, item.getObjectId());
            statement.bindLong(table.type.index, item.getItemType());
        }
    }

    private static class MergeEntryBuilder implements IEntryBuilder {
        @Override
        public Object build(Cursor cursor, IDbContext context) {
            return readEntry(cursor, context);
        }

        public CountsData readEntry(Cursor cursor, IDbContext context) {
            CountsData item = new CountsData();
            // Reads fields at the same indexes MergeBinder binds, plus idColumn for the row id.
            item.id = cursor.getInt(table.idColumn.index);
            item.proxyId = cursor.getInt(table.proxyId.index);
            item.productId = cursor.getInt(table.productId.index);
            item.objectId = cursor.getInt(table.objectId.index);
            item.type = cursor.getInt(table.type.index);
            return item;
        }
    }

    protected static class MergeTable extends BaseTable {
        private MergeTable(String tableName) {
            super(tableName);
        }

        /**
         * Indexes 1 to 4 serve both as insert parameter positions and as cursor column positions.
         */
        public Column proxyId = new Column("proxy_id", 1);
        public Column productId = new Column("product_id", 2);
        public Column objectId = new Column("object_id", 3);
        public Column type = new Column("type", 4);

        /**
         * initColumns must come after the constructor, since these field initializers run only
         * after the BaseTable constructor returns.
         */
        private static MergeTable create(String tableName){
            MergeTable table = new MergeTable(tableName);
            initColumns(table);
            return table;
        }
    }

    /**
     * Each constant carries its own explicit int value, which here equals its ordinal but does not
     * depend on declaration order.
     */
    public enum ItemType {
        NONE(0),
        FOLDER(1),
        GAME(2),
        PROFILE(3);

        public final int value;
        ItemType(final int value) {
            this.value = value;
        }
    }
}
