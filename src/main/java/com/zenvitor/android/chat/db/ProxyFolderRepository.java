/*
 * Stores folder entries as DefaultEntry objects and reads them back, all on connection -1. Reads
 * go through getChildrenMap from EntryRepository, with readFolder mapping each cursor row. Writes
 * use executeBatch with one of two binders, deleteAll, or execute with a DELETE keyed by product
 * id. The completion state is saved as its enum ordinal and restored by indexing
 * CompletionState.values(), so the enum's constant order must stay stable for stored rows to read
 * back correctly.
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
import com.zenvitor.android.entities.entries.DefaultEntry;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Folders are kept in "TProxyFolder". Every read and write runs on the connection of type -1,
 * matching getConnectionId().
 */
public class ProxyFolderRepository extends EntryRepository {
    /**
     * Created before the statement strings below, which read its column list during static
     * initialisation.
     */
    private static final ProxyFolderTable folderTable = ProxyFolderTable.create("TProxyFolder");

    @Override
    protected Table getTable() {
        return folderTable();
    }

    @Override
    protected SortableEntry readEntry(Cursor cursor, IDbContext root) {
        return readFolder(cursor, root);
    }

    public ProxyFolderRepository(ProfileContext profile) {
        super(profile);
    }

    @Override
    protected int getConnectionId() {
        return -1;
    }

    protected BaseTable folderTable() {
        return folderTable;
    }

    public Map<String, SortableEntry> loadByParent(final int parentId) {
        // Same call as getByParentId: children of parentId on connection -1, keyed as
        // getChildrenMap decides.
        return getChildrenMap(-1, parentId);
    }

    public <T extends DefaultEntry> void insertAll(final List<T> data) throws DBaseException{
        // FolderInsertBinder writes each entry and stores the new row id back into its id field.
        executeBatch(data, new FolderInsertBinder(), getConnection(-1));
    }

    /**
     * Used by an installation's rollback: removes the rows the entries were saved to.
     */
    public <V extends DefaultEntry> void updateAll(final Collection<V> data) throws DBaseException{
        deleteAll(data, getConnection(-1));
    }

    public <T extends DefaultEntry> void updateSortKeys(final Collection<T> data) throws DBaseException {
        // Each item's parent id is written to the row carrying its id.
        executeBatch(data, new FolderSortKeyBinder(), getConnection(-1));
    }

    public void deleteByProductId(final int productId) throws DBaseException{
        // productId is bound as a string parameter, and every folder row with that product id is
        // removed.
        execute(String.format("DELETE FROM %s WHERE %s=?", folderTable.getTableName(), folderTable.PRODUCT_ID), new String[] { String.valueOf(productId) }, getConnection(-1));
    }

    public Map<String, SortableEntry> getByParentId(int id){
        return getChildrenMap(-1, id);
    }

    protected DefaultEntry readFolder(final Cursor cursor, IDbContext root){
        DefaultEntry folder = new DefaultEntry();
        folder.id = cursor.getInt(folderTable.idColumn.index);
        folder.productId = cursor.getInt(folderTable.PRODUCT_ID.index);
        folder.objectId = cursor.getInt(folderTable.OBJECT_ID.index);
        folder.parentId = cursor.getInt(folderTable.PARENT_ID.index);
        folder.type = cursor.getInt(folderTable.TYPE.index);
        folder.sortKey = cursor.getInt(folderTable.SORT_KEY.index);
        folder.state = cursor.getInt(folderTable.STATE.index);
        folder.name = cursor.getString(folderTable.NAME.index);
        folder.image = cursor.getString(folderTable.IMAGE.index);
        int statFlag = cursor.getInt(folderTable.STAT_FLAG.index);
        // stat_flag holds an ordinal: 0 maps to the first CompletionState constant, 1 to the
        // second, and a value at or beyond the enum's size throws ArrayIndexOutOfBoundsException.
        folder.completionState = EntityTypes.CompletionState.values()[statFlag];
        // Tags the folder with the context it was read through.
        folder.setTag(root.getTag());
        return folder;
    }

    //region Private Classes
    private static class ProxyFolderTable extends BaseTable {
        /**
         * These indexes are used both to read cursor columns in readFolder and as bind positions
         * in FolderInsertBinder.
         */
        public Column PARENT_ID = new Column("parent_id", 1);
        public Column SORT_KEY = new Column("sort_key", 2);
        public Column TYPE = new Column("type", 3);
        public Column STATE = new Column("state", 4);
        public Column NAME = new Column("name", 5);
        public Column IMAGE = new Column("image", 6);
        public Column PRODUCT_ID = new Column("product_id", 7);
        public Column OBJECT_ID = new Column("object_id", 8);
        public Column STAT_FLAG = new Column("stat_flag", 9);


        private ProxyFolderTable(String tableName) {
            super(tableName);
        }

        private static ProxyFolderTable create(String tableName) {
            ProxyFolderTable table = new ProxyFolderTable(tableName);
            // Field initialisers run inside the constructor, so all nine Column fields are set
            // when initColumns receives the table.
            initColumns(table);
            return table;
        }
    }

    private static class FolderInsertBinder<T extends DefaultEntry> extends Binder<T> {
        @Override
        public String getSql() {
            return folderTable.getInsertSql();
        }

        @Override
        public void bind(final T entry, SQLiteStatement stm) {
            // Binds at each column's index, so the insert statement's placeholders are expected in
            // column order 1 to 9; bindString rejects null, so name and image must be set.
            stm.bindLong(folderTable.PRODUCT_ID.index, entry.productId);
            stm.bindLong(folderTable.OBJECT_ID.index, entry.objectId);
            stm.bindLong(folderTable.PARENT_ID.index, entry.parentId);
            stm.bindLong(folderTable.SORT_KEY.index, entry.sortKey);
            stm.bindLong(folderTable.STATE.index, entry.state);
            stm.bindLong(folderTable.TYPE.index, entry.type);
            stm.bindString(folderTable.NAME.index, entry.name);
            stm.bindString(folderTable.IMAGE.index, entry.image);
            // Stores the enum ordinal that readFolder turns back into a CompletionState.
            stm.bindLong(folderTable.STAT_FLAG.index, entry.completionState.ordinal());
        }

        @Override
        public void onExecuted(T entry, int id) {
            // Copies the new row id into the entry.
            entry.id = id;
        }
    }

    private static class FolderSortKeyBinder<T extends DefaultEntry> extends Binder<T> {
        @Override
        public String getSql() {
            // Position 1 is the value assigned to parent_id, and position 2 selects the row by id.
            return String.format("UPDATE %s SET %s=? WHERE %s=?", folderTable.getTableName(), folderTable.PARENT_ID, folderTable.idColumn);
        }

        @Override
        public void bind(T item, SQLiteStatement stm) {
            stm.bindLong(1, item.getParentId());
            stm.bindLong(2, item.getId());
        }
    }
    //endregion

    //region Statements
    private static final String SQL_SELECT_BY_ID = String.format("SELECT %s FROM %s WHERE _id=?", folderTable.getColumnList(), folderTable.getTableName());

    private static final String SQL_SELECT_BY_PARENT = String.format("SELECT %s FROM %s WHERE parent_id=?", folderTable.getColumnList(), folderTable.getTableName());

    /**
     * Rows come ordered by parent_id and then by sort_key.
     */
    private static final String SQL_SELECT_BY_TYPE_SORTED = String.format("SELECT %s FROM %s WHERE type=? ORDER BY parent_id,sort_key", folderTable.getColumnList(), folderTable.getTableName());
    //endregion
}
