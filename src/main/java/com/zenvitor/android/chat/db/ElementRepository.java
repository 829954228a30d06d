/*
 * Reads rows of the TElements table into ReaderContent objects for a given profile's database. A
 * private ElementTable fixes the column names and cursor positions. Both the instance readEntry
 * path inherited from EntryRepository and the static ElementEntryBuilder use the same static
 * createElement to turn a cursor row into an entity. Each entity gets its owner from the database
 * context of the row's connection. Flag-based lookups combine category bits into one mask and let
 * SQLite do the bitwise test.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;

import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.ReaderContent;
import com.zenvitor.android.entities.VersionedEntity;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.List;

public class ElementRepository extends EntryRepository {
    /**
     * Built once and shared by all queries and by createElement, which reads cursor positions from
     * its columns.
     */
    private static final ElementTable table = ElementTable.create("TElements");
    private static final ElementEntryBuilder entryBuilder = new ElementEntryBuilder();
    private static final String queryById = String.format("SELECT %s FROM %s WHERE _id=?", table.getColumnList(), table.getTableName());
    private static final String queryByParentId = String.format("SELECT %s FROM %s WHERE %s=?", table, table.getTableName(), table.parentId);
    /**
     * In SQLite, & binds tighter than !=, so this matches rows whose type shares at least one bit
     * with the bound mask.
     */
    private static final String queryByParentAndType = String.format("SELECT %s FROM %s WHERE parent_id=? AND (type & ? != 0)", table.getColumnList(), table.getTableName());
    private static final String queryByParents = String.format("SELECT %s FROM %s WHERE parent_id IN " , table.getColumnList(), table.getTableName()) + "(%s) ";

    @Override
    protected Table getTable() {
        return getTableDef();
    }

    /**
     * Lets the inherited queryEntries produce ReaderContent objects for this table.
     */
    @Override
    protected SortableEntry readEntry(Cursor cursor, IDbContext dbContext) {
        return readElement(cursor, dbContext);
    }

    public ElementRepository(ProfileContext profile) {
        super(profile);
    }

    protected BaseTable getTableDef() {
        return table;
    }

    /**
     * ORs the value of every given category into one mask; for example, categories with values 1
     * and 4 give mask 5, so a row of type 4 matches and one of type 2 does not. With no flags the
     * mask stays 0, and no row can match. The query then runs on the connection for profileId.
     */
    public List<ReaderContent> getByParentAndFlags(int profileId, int parentId, EntityTypes.ContentCategory... flags) {
        int mask = 0;
        for (EntityTypes.ContentCategory fl : flags)
            mask |= fl.value;
        return queryList(queryByParentAndType, new String[]{String.valueOf(parentId), String.valueOf(mask)}, getConnection(profileId), entryBuilder);
    }

    protected VersionedEntity readElement(Cursor cursor, IDbContext dbContext) {
        return createElement(cursor, dbContext);
    }

    /**
     * Stateless, so a single static instance serves every query.
     */
    private static class ElementEntryBuilder implements IEntryBuilder {
        @Override
        public Object build(Cursor cursor, IDbContext dbContext) {
            return readElement(cursor, dbContext);
        }

        public ReaderContent readElement(Cursor cursor, IDbContext dbContext) {
            return createElement(cursor, dbContext);
        }
    }

    //TElements
    private static class ElementTable extends BaseTable {
        /**
         * Positions 1 to 13 are the cursor indexes createElement reads from, so they must follow
         * the order of the table's column list used in the SELECT.
         */
        public Column globalType = new Column("global_type", 1);
        public Column parentId = new Column("parent_id", 2);
        public Column sortKey = new Column("sort_key", 3);
        public Column type = new Column("type", 4);
        public Column state = new Column("state", 5);
        public Column name = new Column("name", 6);
        public Column parameters = new Column("parameters", 7);
        public Column statistics = new Column("statistics", 8);
        public Column creationDate = new Column("creation_date", 9);
        public Column lastModified = new Column("last_modified", 10);
        public Column version = new Column("version", 11);
        public Column parentType = new Column("parent_type", 12);
        public Column tag = new Column("tag", 13);

        private ElementTable(String tableName) {
            super(tableName);
        }

        /**
         * Columns must be registered through initColumns before the table is used, which is why
         * construction goes through this factory.
         */
        private static ElementTable create(String tableName) {
            ElementTable table = new ElementTable(tableName);
            initColumns(table);
            return table;
        }
    }

    /**
     * Reads all fourteen values by their column index into the ReaderContent constructor, then
     * sets the owner from dbContext, so dbContext must not be null here.
     */
    private static ReaderContent createElement(Cursor cursor, IDbContext dbContext) {
        ReaderContent element = new ReaderContent(
                cursor.getInt(table.globalType.index),
                cursor.getInt(table.idColumn.index),
                cursor.getInt(table.parentId.index),
                cursor.getInt(table.sortKey.index),
                cursor.getInt(table.type.index),
                cursor.getInt(table.state.index),
                cursor.getString(table.name.index),
                cursor.getString(table.parameters.index),
                cursor.getString(table.statistics.index),
                cursor.getString(table.creationDate.index),
                cursor.getString(table.lastModified.index),
                cursor.getInt(table.version.index),
                cursor.getInt(table.parentType.index),
                cursor.getString(table.tag.index)
                );
        element.setOwner(dbContext.getOwner());
        return element;
    }
}
