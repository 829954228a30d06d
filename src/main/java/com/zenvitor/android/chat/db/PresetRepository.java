/*
 * Reads presets from the TPresets table for the current profile. Rows become PresetData through
 * toPreset, which reads each column at its fixed index and tags the result with the IDbContext
 * tag. readEntry hands that PresetData to EntryRepository, while loadPresets goes one step further
 * through PresetEntryBuilder, which wraps each PresetData into a Preset with a PresetBuilder. The
 * table and the entry builder are static and shared by every instance.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;

import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.entities.Preset;
import com.zenvitor.android.entities.PresetData;
import com.zenvitor.android.entities.builder.PresetBuilder;
import com.zenvitor.android.entities.entries.SortableEntry;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.List;

public class PresetRepository extends EntryRepository {
    /**
     * Static fields initialise in text order, so this table exists before presetBuilder and the
     * statement strings below use it.
     */
    private static final PresetTable presetTable = PresetTable.create("TPresets");
    /**
     * One builder instance, and so one PresetBuilder, serves every PresetRepository.
     */
    private final static PresetEntryBuilder presetBuilder = new PresetEntryBuilder();

    @Override
    protected Table getTable() {
        return presetTable();
    }

    @Override
    protected SortableEntry readEntry(Cursor cursor, IDbContext root) {
        return readPreset(cursor, root);
    }

    public PresetRepository(ProfileContext profile){
        super(profile);
    }

    protected BaseTable presetTable(){
        return presetTable;
    }

    public List<Preset> loadPresets(int typeMask) {
        // Reads every row ordered by parent id and maps each through presetBuilder; typeMask is
        // passed on to queryWithBuilder unchanged.
        return queryWithBuilder(SQL_SELECT_ALL_SORTED, typeMask, presetBuilder);
    }

    protected PresetData readPreset(final Cursor cursor, IDbContext root){
        return toPreset(cursor, root);
    }

    private static PresetData toPreset(final Cursor cursor, IDbContext root) {
        // Values are read at each column's index in the order the PresetData constructor takes
        // them; the image column is index 13, declared on PresetTable.
        PresetData preset = new PresetData(cursor.getInt(presetTable.globalTypeColumn.index),
                cursor.getInt(presetTable.idColumn.index), cursor.getInt(presetTable.parentIdColumn.index),
                cursor.getInt(presetTable.sortKeyColumn.index), cursor.getInt(presetTable.typeColumn.index),
                cursor.getInt(presetTable.stateColumn.index), cursor.getString(presetTable.nameColumn.index),
                cursor.getString(presetTable.parametersColumn.index), cursor.getString(presetTable.statisticsColumn.index),
                cursor.getString(presetTable.creationDateColumn.index), cursor.getString(presetTable.lastModifiedColumn.index),
                cursor.getInt(presetTable.versionColumn.index), cursor.getString(presetTable.imageColumn.index),
                cursor.getString(presetTable.tagColumn.index));
        // Tags the preset with the context it was read through.
        preset.setContextTag(root.getTag());
        return preset;
    }

    //region Private Classes
    private static class PresetEntryBuilder implements IEntryBuilder {
        private final PresetBuilder builder = new PresetBuilder();

        @Override
        public Object build(Cursor cursor, IDbContext root) {
            return readPreset(cursor, root);
        }

        public Preset readPreset(final Cursor cursor, IDbContext root) {
            // toPreset builds the raw PresetData first, and PresetBuilder then produces the Preset
            // that loadPresets returns.
            return builder.build(toPreset(cursor, root));
        }
    }

    private static class PresetTable extends EntityTable {
        public Column imageColumn = new Column("image", 13);

        private PresetTable(String tableName){
            super(tableName);
        }

        private static PresetTable create(String tableName){
            PresetTable table = new PresetTable(tableName);
            // Field initialisers run inside the constructor, so imageColumn is already assigned
            // when initColumns receives the table.
            initColumns(table);
            return table;
        }
    }
    //endregion

    //region Statements
    private static final String SQL_SELECT_BY_ID = String.format("SELECT %s FROM %s WHERE _id=?", presetTable.getColumnList(), presetTable.getTableName());

    private static final String SQL_SELECT_BY_PARENT = String.format("SELECT %s FROM %s WHERE parent_id=?", presetTable.getColumnList(), presetTable.getTableName());

    private static final String SQL_SELECT_BY_PARENT_SORTED = String.format("SELECT %s FROM %s WHERE parent_id=? ORDER BY fullName COLLATE UNICODE ASC", presetTable.getColumnList(), presetTable.getTableName());

    private static final String SQL_SELECT_BY_TYPE = String.format("SELECT %s FROM %s WHERE type=?", presetTable.getColumnList(), presetTable.getTableName());

    private static final String SQL_SELECT_PREFIX = String.format("SELECT %s FROM %s WHERE ", presetTable.getColumnList(), presetTable.getTableName());

    private static final String SQL_SELECT_ALL_SORTED = String.format("SELECT %s FROM %s ORDER BY %s", presetTable.getColumnList(), presetTable.getTableName(), presetTable.parentIdColumn);

    /**
     * Only the first two %s are filled by this format call; the appended text lies outside it, so
     * its two %s remain for a later format with the object type and the limit, and key_id stays a
     * bound placeholder.
     */
    private static final String SQL_SELECT_LINKED = String.format("SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=1 AND tl.object_id=ts._id AND ", presetTable.getColumnList(), presetTable.getTableName())
            + "(tl.object_type=%s OR tl.object_type=-1) LIMIT %s";
    //endregion
}
