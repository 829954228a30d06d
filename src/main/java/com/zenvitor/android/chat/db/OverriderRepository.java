/*
 * Reads override rows from the TOverriders table and turns them into entity objects. readOverrider
 * maps every row into a BaseEntity3 by fixed column positions. The two builder classes pass that
 * result through their own ProfileBuilder, one returning a PresetEntity and the other casting to
 * PresetProfile. The SQL strings and the table are built once as static fields and shared by all
 * instances. readEntry and readRecord expose the same row mapping to the EntryRepository base
 * class.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;

import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.BaseEntity3;
import com.zenvitor.android.entities.PresetEntity;
import com.zenvitor.android.entities.PresetProfile;
import com.zenvitor.android.entities.builder.ProfileBuilder;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.List;

public class OverriderRepository extends EntryRepository {

    /**
     * The table is created once through create, so its columns are initialized before any SQL
     * string below reads its column list.
     */
    private static final OverriderTable overriderTable = OverriderTable.create("TOverriders");

    /**
     * Type values are the string forms of enum ordinals. Reordering those enums changes which rows
     * the queries match.
     */
    private static final String overridePresetType = String.valueOf(EntityTypes.NodeType.OVERRIDE_PRESET.ordinal());
    private static final String profilePresetType = String.valueOf(EntityTypes.PresetSource.PRESET_PROFILE.ordinal());

    private static final String selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", overriderTable.getColumnList(), overriderTable.getTableName());
    private static final String selectByParentSql = String.format("SELECT %s FROM %s WHERE parent_id=?", overriderTable.getColumnList(), overriderTable.getTableName());
    private static final String selectLinkedPresetSql = String.format("SELECT %s FROM %s WHERE _id=(SELECT object_id FROM TPresetsLinks WHERE key_id=? AND type=? AND object_type=? LIMIT 1) LIMIT 1", overriderTable.getColumnList(), overriderTable.getTableName());
    /**
     * The preset-profile type is written into the SQL as a literal, so this statement has no
     * placeholder for the type.
     */
    private static final String selectPresetProfileSql = String.format("SELECT %s FROM %s WHERE %s=%s", overriderTable.getColumnList(), overriderTable.getTableName(), overriderTable.type, profilePresetType);

    private static final OverriderRecordBuilder presetBuilder = new OverriderRecordBuilder();

    public OverriderRepository(ProfileContext profile) {
        super(profile);
    }

    protected BaseTable getDefaultTable() {
        return overriderTable;
    }

    @Override
    protected Table getTable() {
        return getDefaultTable();
    }

    @Override
    protected SortableEntry readEntry(Cursor cursor, IDbContext context) {
        return readRecord(cursor, context);
    }


    public List<PresetProfile> loadPresetsByParent(int parentId) {
        // A fresh OverriderEntryBuilder, with its own ProfileBuilder, is created for each call.
        return queryWithBuilder(selectPresetProfileSql, parentId, new OverriderEntryBuilder());
    }

    private static class OverriderEntryBuilder implements IEntryBuilder {

        private final ProfileBuilder builder = new ProfileBuilder();

        @Override
        public Object build(Cursor cursor, IDbContext context) {
            return readPresetProfile(cursor, context);
        }

        public PresetProfile readPresetProfile(Cursor cursor, IDbContext context) {
            // The cast assumes ProfileBuilder yields a PresetProfile for these rows. Any other
            // PresetEntity type would raise a ClassCastException.
            return (PresetProfile) builder.build(readOverrider(cursor, context));
        }
    }

    private static class OverriderRecordBuilder implements IEntryBuilder {

        private final ProfileBuilder builder = new ProfileBuilder();

        @Override
        public Object build(Cursor cursor, IDbContext context) {
            return readPresetEntity(cursor, context);
        }

        public PresetEntity readPresetEntity(Cursor cursor, IDbContext context) {
            return builder.build(readOverrider(cursor, context));
        }
    }

    protected BaseEntity3 readRecord(Cursor cursor, IDbContext context) {
        return readOverrider(cursor, context);
    }

    /**
     * Every value is read by position, so the cursor's columns must come in the order given by the
     * table's column list. NULL integer columns come back from the cursor as 0.
     */
    private static BaseEntity3 readOverrider(Cursor cursor, IDbContext context) {
        return new BaseEntity3(
                cursor.getInt(overriderTable.globalType.index),
                cursor.getInt(overriderTable.idColumn.index),
                cursor.getInt(overriderTable.parentId.index),
                cursor.getInt(overriderTable.sortKey.index),
                cursor.getInt(overriderTable.type.index),
                cursor.getInt(overriderTable.state.index),
                cursor.getString(overriderTable.name.index),
                cursor.getString(overriderTable.parameters.index),
                cursor.getString(overriderTable.statistics.index),
                cursor.getString(overriderTable.creationDate.index),
                cursor.getString(overriderTable.lastModified.index),
                cursor.getInt(overriderTable.version.index),
                cursor.getString(overriderTable.tag.index)
        );
    }

    private static class OverriderTable extends BaseTable {

        private OverriderTable(String tableName) {
            super(tableName);
        }

        /**
         * These indices are the cursor positions that readOverrider reads. They must match the
         * order in which getColumnList emits the columns.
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
        public Column tag = new Column("tag", 12);

        /**
         * initColumns runs after construction, when the Column fields already hold their values.
         * Java assigns those fields only after the BaseTable constructor has returned.
         */
        private static OverriderTable create(String tableName) {
            OverriderTable table = new OverriderTable(tableName);
            initColumns(table);
            return table;
        }
    }
}
