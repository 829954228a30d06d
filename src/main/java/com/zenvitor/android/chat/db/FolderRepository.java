/*
 * Loads folder rows from the TFolders table into OwnedEntity objects for a given profile's
 * database. It uses the same connection and query helpers as the other entry repositories. Rows
 * become entities through the static createFolder, reached either by the overridden readEntry used
 * by queryEntries or by FolderEntryBuilder, which also passes the result through a FolderBuilder
 * to produce a SemesterEntity. Two static SemesterEntity instances with negative ids and SYSTEM
 * permission are also defined here.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;

import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.OwnedEntity;
import com.zenvitor.android.entities.SemesterEntity;
import com.zenvitor.android.entities.builder.FolderBuilder;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.EnumSet;
import java.util.List;

public class FolderRepository extends EntryRepository {

    /**
     * Created once per class load with fixed negative ids and only the SYSTEM permission.
     */
    static SemesterEntity courseFolder = SemesterEntity.create(EntityTypes.SourceType.COURSE, -11, EnumSet.of(EntityTypes.ContentPermission.SYSTEM));
    static SemesterEntity categoryFolder = SemesterEntity.create(EntityTypes.SourceType.CATEGORY, -10, EnumSet.of(EntityTypes.ContentPermission.SYSTEM));

    //------------------------------
    //PRIVATE MEMBERS:
    //------------------------------
    private static final FolderEntryBuilder entryBuilder = new FolderEntryBuilder();
    private static final FolderTable table = FolderTable.create("TFolders");
    private static final String queryById = String.format("SELECT %s FROM %s WHERE _id=?", table, table.getTableName());
    private static final String queryByParentId = String.format("SELECT %s FROM %s WHERE parent_id=?", table, table.getTableName());
    private static final String queryAllSorted = String.format("SELECT %s FROM %s ORDER BY %s", table, table.getTableName(), table.parentIdColumn);
    private static final String selectPrefix = String.format("SELECT %s FROM %s WHERE ", table.getColumnList(), table.getTableName());

    /**
     * The table definition is exposed through getTableDef, which subclasses can override.
     */
    @Override
    protected Table getTable() {
        return getTableDef();
    }

    /**
     * Makes the inherited queryEntries build folders rather than the base class's null entries.
     */
    @Override
    protected SortableEntry readEntry(Cursor cursor, IDbContext dbContext) {
        return readFolder(cursor, dbContext);
    }

    private static class FolderEntryBuilder implements IEntryBuilder {
        private final FolderBuilder mapper = new FolderBuilder();

        @Override
        public Object build(Cursor cursor, IDbContext dbContext) {
            return readFolder(cursor, dbContext);
        }

        public SemesterEntity readFolder(Cursor cursor, IDbContext dbContext) {
            // The raw OwnedEntity from createFolder is passed to the mapper, whose result is
            // returned as a SemesterEntity.
            return mapper.build(createFolder(cursor, dbContext));
        }
    }

    public FolderRepository(ProfileContext profile) {
        super(profile);
    }

    protected BaseTable getTableDef() {
        return table;
    }

    /**
     * Runs the parent-id-ordered query with no parameters on the profile's connection; rows come
     * back grouped by parent id, and an error yields an empty list.
     */
    public List<OwnedEntity> getSorted(int profileId) {
        return queryEntries(queryAllSorted, null, profileId);
    }

    /* PRIVATES */
    private static class FolderTable extends EntityTable {
        /**
         * Adds position 13 to the columns inherited from EntityTable; createFolder reads the image
         * from it.
         */
        public Column imageColumn = new Column("image", 13);

        private FolderTable(String tableName) {
            super(tableName);
        }

        /**
         * Columns are registered by initColumns before use, so the table is only built through
         * this factory.
         */
        private static FolderTable create(String tableName) {
            FolderTable table = new FolderTable(tableName);
            initColumns(table);
            return table;
        }
    }

    protected OwnedEntity readFolder(Cursor cursor, IDbContext dbContext) {
        return createFolder(cursor, dbContext);
    }

    /**
     * Reads fourteen values by column index into the OwnedEntity constructor, with the image at
     * its own index, then sets the owner from dbContext, which must therefore be non-null.
     */
    private static OwnedEntity createFolder(Cursor cursor, IDbContext dbContext) {
        OwnedEntity folder = new OwnedEntity(cursor.getInt(table.globalTypeColumn.index),
                cursor.getInt(table.idColumn.index),
                cursor.getInt(table.parentIdColumn.index),
                cursor.getInt(table.sortKeyColumn.index),
                cursor.getInt(table.typeColumn.index),
                cursor.getInt(table.stateColumn.index),
                cursor.getString(table.nameColumn.index),
                cursor.getString(table.parametersColumn.index),
                cursor.getString(table.statisticsColumn.index),
                cursor.getString(table.creationDateColumn.index),
                cursor.getString(table.lastModifiedColumn.index),
                cursor.getInt(table.versionColumn.index),
                cursor.getString(table.imageColumn.index),
                cursor.getString(table.tagColumn.index));
        folder.setOwner(dbContext.getOwner());
        return folder;
    }
}
