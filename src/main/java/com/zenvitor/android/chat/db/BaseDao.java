/*
 * Base class for data access objects. A subclass supplies a table, a connection id and a factory,
 * and getConnection looks the connection up by that id, building one through the factory only when
 * the provider has none. The query helpers run SQL through DbRepository and pass each cursor row
 * to an IEntryBuilder, skipping null results. They collect the values into a list, map,
 * SparseArray, grouped map or single value, and always close the cursor; on any exception they log
 * it and return an empty result or the default. The write helpers hand a Binder, which supplies
 * the SQL and binds each item, to DbRepository's insertAll, updateAll or execute calls and let
 * DBaseException reach the caller. Nested binders and builders cover deleting by id, reading one
 * int column, and folding flat joined rows into containers.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.BinderCheck;
import com.zenvitor.android.common.data_access_layer.connection.DbRepository;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.connection.IRepositoryConnection;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IContainer;
import com.zenvitor.android.common.data_access_layer.providers.IEntry;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.IKey;
import com.zenvitor.android.common.data_access_layer.providers.IKeySelector;
import com.zenvitor.android.common.data_access_layer.providers.IKeys;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.log.LogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each subclass ties one table to one connection id; the three abstract methods are all it must
 * supply.
 */
public abstract class BaseDao {

    /**
     * Shared source of connections, consulted on every getConnection call before any factory is
     * made.
     */
    private final DbFactoryProvider provider;

    protected BaseDao(DbFactoryProvider provider) {
        this.provider = provider;
    }

    /**
     * createHelper runs only when the provider holds no connection for this id; otherwise the
     * cached connection is returned as is.
     */
    protected IRepositoryConnection getConnection() {
        int connectionId = getConnectionId();
        IRepositoryConnection conn = provider.getConnection(connectionId);
        if (conn == null)
            return provider.getConnectionWithFactory(connectionId, createHelper(provider));
        return conn;
    }

    protected DbFactoryProvider getProvider() {
        return provider;
    }

    /**
     * Its table name is what tableExists checks and what deleteAll deletes from.
     */
    protected abstract Table getTable();

    /**
     * Key under which the provider keeps this DAO's connection; the subclasses here return fixed
     * values such as -1 and -3.
     */
    protected abstract int getConnectionId();

    /**
     * Factory handed to the provider on a connection miss, as getConnection shows.
     */
    protected abstract DbFactory createHelper(DbFactoryProvider provider);

    protected <V> List<V> queryList(String sql, IEntryBuilder<V> entryBuilder) {
        return queryList(sql, null, getConnection(), entryBuilder);
    }

    protected <V> List<V> queryList(String sql, String[] args, IEntryBuilder<V> entryBuilder) {
        return queryList(sql, args, getConnection(), entryBuilder);
    }

    /**
     * Builds one value per row in cursor order, giving the builder the connection's db context,
     * and drops rows built as null. On any exception the rows read so far are discarded, the error
     * is logged and an empty list comes back, so a failed query looks like an empty one.
     */
    protected <V> List<V> queryList(String sql, String[] args, IRepositoryConnection connection, IEntryBuilder<V> entryBuilder) {
        List<V> result;
        Cursor cursor = null;
        try {
            cursor = DbRepository.query(sql, args, connection);
            // Presized to the row count; rows built as null just leave spare capacity.
            result = new ArrayList<V>(cursor.getCount());
            while (cursor.moveToNext()) {
                V entry = entryBuilder.build(cursor, connection.getDbContext());
                if (entry != null)
                    result.add(entry);
            }
        } catch (Exception error) {
            LogWriter.logException(error);
            result = new ArrayList<V>();
        } finally {
            // The cursor is still null when DbRepository.query itself threw, hence the check
            // before closing.
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    protected <K, V> Map<K, V> queryMap(String sql, String[] args, IEntryBuilder<V> entryBuilder, IKeySelector<V, K> keySelector) {
        return queryMap(sql, args, getConnection(), entryBuilder, keySelector);
    }

    /**
     * Keys come from keySelector for each built value; an equal key on a later row replaces the
     * earlier value, so the map can hold fewer entries than there were rows. Failure gives an
     * empty map, as in queryList.
     */
    protected <K, V> Map<K, V> queryMap(String sql, String[] args, IRepositoryConnection conn, IEntryBuilder<V> entryBuilder, IKeySelector<V, K> keySelector) {
        Map<K, V> result;
        Cursor cursor = null;
        try {
            cursor = DbRepository.query(sql, args, conn);
            // calcCapacity keeps the map from resizing while it fills; 10 rows give an initial
            // capacity of 15.
            result = new HashMap<K, V>(calcCapacity(cursor.getCount()));
            while (cursor.moveToNext()) {
                V entry = entryBuilder.build(cursor, conn.getDbContext());
                if (entry != null)
                    result.put(keySelector.selectKey(entry), entry);
            }
        } catch (Exception error) {
            LogWriter.logException(error);
            result = new HashMap<K, V>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    protected <V> SparseArray<V> querySparseArray(String sql, String[] args, IEntryBuilder<V> entryBuilder, IKeySelector<V, Integer> keySelector) {
        return querySparseArray(sql, args, getConnection(), entryBuilder, keySelector);
    }

    /**
     * Same row walk as queryMap, keyed by int in a SparseArray; with duplicate keys the last row
     * wins. No size hint is used, so the array grows as rows arrive.
     */
    protected <V> SparseArray<V> querySparseArray(String sql, String[] args, IRepositoryConnection connection, IEntryBuilder<V> entryBuilder, IKeySelector<V, Integer> keySelector) {
        SparseArray<V> result;
        Cursor cursor = null;
        try {
            cursor = DbRepository.query(sql, args, connection);
            result = new SparseArray<V>();
            while (cursor.moveToNext()) {
                V entry = entryBuilder.build(cursor, connection.getDbContext());
                if (entry != null)
                    result.put(keySelector.selectKey(entry), entry);
            }
        } catch (Exception error) {
            LogWriter.logException(error);
            result = new SparseArray<V>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Variant where each value supplies its own int key through getKey instead of a selector.
     */
    protected <K, V extends IKey<Integer>> SparseArray<V> querySparseKeyArray(String sql, String[] args, IRepositoryConnection connection, IEntryBuilder<V> entryBuilder) {
        SparseArray<V> result;
        Cursor cursor = null;
        try {
            cursor = DbRepository.query(sql, args, connection);
            result = new SparseArray<V>();
            while (cursor.moveToNext()) {
                V entry = entryBuilder.build(cursor, connection.getDbContext());
                if (entry != null)
                    result.put(entry.getKey(), entry);
            }
        } catch (Exception error) {
            LogWriter.logException(error);
            result = new SparseArray<V>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Groups values into lists by their own getKey, keeping cursor order inside each list, and
     * only keys with at least one non-null value appear. Rows keyed a, b, a give a -> [row 1, row
     * 3] and b -> [row 2].
     */
    protected <K, V extends IKey<K>> Map<K, List<V>> queryGroupedByKey(String sql, String[] args, IRepositoryConnection connection, IEntryBuilder<V> entryBuilder) {
        Map<K, List<V>> result;
        Cursor cursor = null;
        try {
            cursor = DbRepository.query(sql, args, connection);
            result = new HashMap<K, List<V>>(calcCapacity(cursor.getCount()));
            while (cursor.moveToNext()) {
                V entry = entryBuilder.build(cursor, connection.getDbContext());
                if (entry != null) {
                    // The list is created on the first sight of a key, so the get below always
                    // finds one.
                    if (!result.containsKey(entry.getKey()))
                        result.put(entry.getKey(), new ArrayList<V>());
                    result.get(entry.getKey()).add(entry);
                }
            }
        } catch (Exception error) {
            LogWriter.logException(error);
            result = new HashMap<K, List<V>>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Forwards to the selector variant below, not to the getKey variant above.
     */
    protected <K, V extends IKey<K>> Map<K, List<V>> queryGroupedByKey(String sql, String[] args, IEntryBuilder<V> entryBuilder, IKeySelector<V, K> keySelector) {
        return queryGroupedByKey(sql, args, getConnection(), entryBuilder, keySelector);
    }

    /**
     * Like the variant above, but the grouping key comes from keySelector and may differ from the
     * value's own key.
     */
    protected <K, V extends IKey<K>> Map<K, List<V>> queryGroupedByKey(String sql, String[] args, IRepositoryConnection connection, IEntryBuilder<V> entryBuilder, IKeySelector<V, K> keySelector) {
        Map<K, List<V>> result;
        Cursor cursor = null;
        try {
            cursor = DbRepository.query(sql, args, connection);
            result = new HashMap<K, List<V>>(calcCapacity(cursor.getCount()));
            while (cursor.moveToNext()) {
                V entry = entryBuilder.build(cursor, connection.getDbContext());
                if (entry != null) {
                    K key = keySelector.selectKey(entry);
                    if (!result.containsKey(key))
                        result.put(key, new ArrayList<V>());
                    result.get(key).add(entry);
                }
            }
        } catch (Exception error) {
            LogWriter.logException(error);
            result = new HashMap<K, List<V>>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    protected <K, V extends IKeys<K>> Map<K, V> queryKeysMap(String sql, String[] args, IEntryBuilder<V> entryBuilder) {
        return queryKeysMap(sql, args, getConnection(), entryBuilder);
    }

    /**
     * Indexes each value under its primary key and under every extra key from getKeys, so one
     * value can sit under many keys; a key shared by two rows ends up mapped to the later row.
     */
    protected <K, V extends IKeys<K>> Map<K, V> queryKeysMap(String sql, String[] args, IRepositoryConnection conn, IEntryBuilder<V> entryBuilder) {
        Map<K, V> result;
        Cursor cursor = null;
        try {
            cursor = DbRepository.query(sql, args, conn);
            result = new HashMap<K, V>(calcCapacity(cursor.getCount()));
            while (cursor.moveToNext()) {
                V entry = entryBuilder.build(cursor, conn.getDbContext());
                if (entry != null) {
                    result.put(entry.getKey(), entry);
                    Collection<K> keys = entry.getKeys();
                    // A null or empty key collection leaves only the primary-key entry.
                    if (keys != null && !keys.isEmpty())
                        for (K key : keys)
                            result.put(key, entry);
                }
            }
        } catch (Exception error) {
            LogWriter.logException(error);
            result = new HashMap<K, V>();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    // Initial map capacity that holds the given number of entries without rehashing
    public static int calcCapacity(int size) {
        // Dividing by 0.7 leaves headroom under HashMap's default 0.75 load factor: size 10 gives
        // (int) 14.28 + 1 = 15, and size 0 gives 1.
        final float loadFactor = 0.7f;
        return (int) ((float) size / loadFactor) + 1;
    }

    /**
     * Counts sqlite_master rows of type table with this DAO's table name. A failed query returns
     * the default 0, so an error reads as a missing table.
     */
    protected boolean tableExists() {
        IRepositoryConnection connection = getConnection();
        String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type=? AND name=?";
        String[] args = new String[]{"table", getTable().getTableName()};
        int cnt = queryFirst(sql, args, connection, new IntegerEntryBuilder(), 0);
        return cnt > 0;
    }

    protected <V> V queryFirst(String sql, IEntryBuilder<V> entryBuilder, V defValue) {
        return queryFirst(sql, null, getConnection(), entryBuilder, defValue);
    }

    protected <V> V queryFirst(String sql, String[] args, IEntryBuilder<V> entryBuilder, V defValue) {
        return queryFirst(sql, args, getConnection(), entryBuilder, defValue);
    }

    /**
     * Builds a value from the first row only and ignores the rest; with no rows, or on any
     * exception, defValue is returned. When a row exists, the built value is returned even if the
     * builder gives null, so defValue does not cover a null build.
     */
    protected <V> V queryFirst(String sql, String[] args, IRepositoryConnection connection, IEntryBuilder<V> entryBuilder, V defValue) {
        V result;
        Cursor cursor = null;
        try {
            cursor = DbRepository.query(sql, args, connection);
            if (cursor.moveToNext())
                defValue = entryBuilder.build(cursor, connection.getDbContext());
            result = defValue;
        } catch (Exception error) {
            LogWriter.logException(error);
            result = defValue;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Writes through a given SQLiteDatabase without going through getConnection.
     */
    protected <T> void saveAll(Iterable<T> entries, Binder<T> binder, SQLiteDatabase db) throws DBaseException {
        DbRepository.insertAll(entries, binder, db);
    }

    /**
     * getConnection() returns an IRepositoryConnection, so this picks the connection overload
     * below, not the SQLiteDatabase one.
     */
    protected <T> void saveAll(Iterable<T> entries, Binder<T> binder) throws DBaseException {
        saveAll(entries, binder, getConnection());
    }

    protected <T> void saveAll(Iterable<T> entries, Binder<T> binder, IRepositoryConnection connection) throws DBaseException {
        DbRepository.insertAll(entries, binder, connection);
    }

    /**
     * Goes through insertAllChecked, driven by a BinderCheck instead of a plain Binder.
     */
    protected <T> void saveAll(Iterable<T> entries, BinderCheck<T> binderCheck) throws DBaseException {
        DbRepository.insertAllChecked(entries, binderCheck, getConnection());
    }

    /**
     * Writes every item with one compiled statement in one transaction, whatever the collection
     * type; the binder hears each item's new row id.
     */
    protected <T> void executeBatch(Iterable<T> items, Binder<T> binder) throws DBaseException {
        DbRepository.insertAll(items, binder, getConnection());
    }

    protected <T> void executeBatch(Iterable<T> items, Binder<T> binder, IRepositoryConnection connection) throws DBaseException {
        DbRepository.insertAll(items, binder, connection);
    }

    protected <T> void executeBatch(Iterable<T> items, Binder<T> binder, SQLiteDatabase db) throws DBaseException {
        DbRepository.insertAll(items, binder, db);
    }

    /**
     * Returns the cursor still open; the caller owns it and must close it, unlike the query
     * helpers above.
     */
    protected Cursor queryCursor(String sql, String[] args, IRepositoryConnection connection) throws DBaseException {
        return DbRepository.query(sql, args, connection);
    }

    /**
     * No arguments are bound here; the forms with args go through executeWithArgs.
     */
    protected void execute(String sql) throws DBaseException {
        DbRepository.execute(sql, getConnection());
    }

    protected void execute(String sql, String[] args) throws DBaseException {
        execute(sql, args, getConnection());
    }

    protected void execute(String sql, String[] args, IRepositoryConnection connection) throws DBaseException {
        DbRepository.executeWithArgs(sql, args, connection);
    }

    /**
     * For a List or any other Collection, this overload is more specific than the Iterable one, so
     * saveAll(list, binder) resolves here and runs DbRepository.updateAll rather than insertAll.
     * Only an argument typed as a plain Iterable reaches the insert path.
     */
    protected <T> void saveAll(Collection<T> entries, Binder<T> binder) throws DBaseException {
        DbRepository.updateAll(entries, binder, getConnection());
    }

    protected <T> void saveAll(Collection<T> entries, Binder<T> binder, IRepositoryConnection connection) throws DBaseException {
        DbRepository.updateAll(entries, binder, connection);
    }

    /**
     * Public entry point that removes the given entries from this DAO's table by id, on the
     * default connection.
     */
    public <V extends IEntry> void deleteEntries(Collection<V> entries) throws DBaseException {
        deleteAll(entries, getConnection());
    }

    protected <V extends IEntry> void deleteAll(Collection<V> entries, IRepositoryConnection connection) throws DBaseException {
        String tableName = getTable().getTableName();
        // Goes through updateAll with a binder whose SQL is the DELETE and whose bind step
        // supplies each entry's id.
        DbRepository.updateAll(entries, new EntryDeleteBinder<V>(tableName), connection);
    }

    /**
     * Matches rows on the fixed _id column; the table name is formatted into the SQL, and only the
     * id is bound as a parameter.
     */
    protected static class EntryDeleteBinder<T extends IEntry> extends Binder<T> {

        private final String tableName;

        public EntryDeleteBinder(String tableName) {
            this.tableName = tableName;
        }

        @Override
        public String getSql() {
            return String.format("DELETE FROM %s WHERE %s=?", tableName, "_id");
        }

        @Override
        public void bind(T entry, SQLiteStatement statement) {
            statement.bindLong(1, entry.getId());
        }
    }

    /**
     * Deletes rows whose column equals a bound Integer, _id unless another column is given. The
     * items are the ids themselves, so rows can be removed without entry objects.
     */
    protected static class IdBinder extends Binder<Integer> {

        private final String tableName;
        private final String columnName;

        public IdBinder(String tableName) {
            this(tableName, "_id");
        }

        /**
         * Only the column's name is used; its index plays no part in the SQL.
         */
        public IdBinder(String tableName, Column column) {
            this(tableName, column.name);
        }

        public IdBinder(String tableName, String columnName) {
            this.columnName = columnName;
            this.tableName = tableName;
        }

        @Override
        public String getSql() {
            return String.format("DELETE FROM %s WHERE %s=?", tableName, columnName);
        }

        @Override
        public void bind(Integer id, SQLiteStatement statement) {
            // The Integer is unboxed here, so a null id fails at this call.
            statement.bindLong(1, id);
        }
    }

    /**
     * Reads the row's first column as an int; tableExists uses it for the COUNT(*) result.
     */
    protected static class IntegerEntryBuilder implements IEntryBuilder<Integer> {

        public IntegerEntryBuilder() {
        }

        public Integer readInteger(Cursor cr, IDbContext connection) {
            return cr.getInt(0);
        }

        @Override
        public Integer build(Cursor cr, IDbContext connection) {
            return readInteger(cr, connection);
        }
    }

    /**
     * Folds flat joined rows, one per item, into containers, so rows for the same container must
     * be adjacent in the cursor. It keeps the current container between calls, which ties an
     * instance to one cursor walk, since reuse would carry that container over.
     */
    protected abstract static class ContainerEntryBuilder<T extends IContainer<V>, V> implements IEntryBuilder<T> {

        private IEntryBuilder<T> containerBuilder;
        private IEntryBuilder<V> itemBuilder;
        /**
         * Container that receives items until isNewContainer reports a change.
         */
        private T current;

        public ContainerEntryBuilder(IEntryBuilder<T> containerBuilder, IEntryBuilder<V> itemBuilder) {
            this.containerBuilder = containerBuilder;
            this.itemBuilder = itemBuilder;
        }

        // Returns a container only for the row that starts it; item rows are added to the current container
        public T buildContainer(Cursor cr, IDbContext connection) {
            T newContainer = null;
            // The first row, or a detected boundary, starts a new container. Rows with ids 1, 1, 2
            // return container 1, null and container 2; queryList drops the null, leaving two
            // containers holding two items and one.
            if (current == null || isNewContainer(current, cr)) {
                T t = containerBuilder.build(cr, connection);
                newContainer = current = t;
            }
            // Every row, including a container's first row, also yields an item, and null items
            // are skipped.
            V v = itemBuilder.build(cr, connection);
            if (v != null)
                current.add(v);
            return newContainer;
        }

        @Override
        public T build(Cursor cr, IDbContext connection) {
            return buildContainer(cr, connection);
        }

        /**
         * Tells whether the current row belongs to a different container from the one given.
         */
        protected abstract boolean isNewContainer(T container, Cursor cr);
    }

    /**
     * Starts a new container when the int at idColumnIndex differs from the current container's
     * getId; the two-argument constructor reads column 0.
     */
    public static class IdChangeContainerBuilder<T extends IContainer<V>, V> extends ContainerEntryBuilder<T, V> {

        private int idColumnIndex;

        public IdChangeContainerBuilder(IEntryBuilder<T> containerBuilder, IEntryBuilder<V> itemBuilder) {
            this(containerBuilder, itemBuilder, 0);
        }

        public IdChangeContainerBuilder(IEntryBuilder<T> containerBuilder, IEntryBuilder<V> itemBuilder, int idColumnIndex) {
            super(containerBuilder, itemBuilder);
            this.idColumnIndex = idColumnIndex;
        }

        @Override
        protected boolean isNewContainer(T container, Cursor cr) {
            return container.getId() != cr.getInt(idColumnIndex);
        }
    }

    /**
     * Converts ints into the String[] form the query helpers take as args; (3, 7) gives {"3",
     * "7"}.
     */
    protected static String[] toStringArray(int... ints) {
        String[] strings = new String[ints.length];
        for (int i = 0; i < ints.length; i++)
            strings[i] = String.valueOf(ints[i]);
        return strings;
    }

    /**
     * Joins with bare commas and no quotes: 1, 2, 3 gives "1,2,3", and no values gives an empty
     * string.
     */
    protected static String joinIntegers(final Integer... ints) {
        return TextUtils.join(",", ints);
    }

    protected static String joinIntegers(final Collection<Integer> ints) {
        return TextUtils.join(",", ints);
    }

    /**
     * Wraps each item's String.valueOf in single quotes and joins them with commas: a and it's
     * give 'a','it''s'. A null item becomes 'null', and an empty collection gives an empty string.
     */
    protected static <T> String quoteJoin(Collection<T> items) {
        boolean start = true;
        StringBuilder sb = new StringBuilder();
        for (T str : items) {
            if (start)
                start = false;
            else
                sb.append(",");
            // Single quotes are doubled so the value stays an SQL string literal
            sb.append("'").append(String.valueOf(str).replace("'", "''")).append("'");
        }
        return sb.toString();
    }

    /**
     * Returns a mutable ArrayList, so callers may add to it later.
     */
    protected static <T> List<T> singletonList(T item) {
        List<T> tags = new ArrayList<T>(1);
        tags.add(item);
        return tags;
    }

    /**
     * Reads by the index stored in the Column, so the query's column order must match that index.
     */
    protected static int getColumnInt(Cursor cr, Column column) {
        return cr.getInt(column.index);
    }
}
