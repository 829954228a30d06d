/*
 * Keeps favorite phrases in the TFavorites table. Saves go through executeBatch with
 * FavoritesBinder, which fills insert-or-ignore statement parameters by column index and writes
 * the new row id back to each PhraseEntry. Reads select by phrasebook id and build PhraseEntry
 * objects with FavoritesEntryBuilder. Deletes hand a collection of integers to a shared IdBinder
 * keyed on the phrasebook column.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.phrase.PhraseEntry;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.Collection;
import java.util.List;

public class FavoritesRepository extends BaseRepository {
    /**
     * Public so other code can reach its column definitions; the binder and entry builder read
     * positions from it.
     */
    public static final FavoritesTable table = FavoritesTable.create("TFavorites");
    private static final FavoritesEntryBuilder entryBuilder = new FavoritesEntryBuilder();
    private static final String queryByPhrasebook = String.format("SELECT %s FROM %s WHERE %s=?", table, table.getTableName(), table.phrasebookColumn);

    @Override
    protected Table getTable() {
        return getProfile();
    }

    public FavoritesRepository(ProfileContext profile) {
        super(profile);
    }

    /**
     * Supplies the table definition that getTable returns.
     */
    protected BaseTable getProfile() {
        return table;
    }

    public static class FavoritesTable extends BaseTable {
        /**
         * Positions 1 to 6 are the statement and cursor indexes the binder and builder use, so
         * they must match the table's column order.
         */
        public Column phrasebookColumn = new Column("phrasebook", 1);
        public Column phraseColumn = new Column("phrase", 2);
        public Column categoryColumn = new Column("category", 3);
        public Column useCountColumn = new Column("use_count", 4);
        public Column dateColumn = new Column("date", 5);
        public Column dataColumn = new Column("data", 6);

        private FavoritesTable(String tableName) {
            super(tableName);
        }

        /**
         * Columns are registered by initColumns before use, so the table is only built through
         * this factory.
         */
        private static FavoritesTable create(String tableName) {
            FavoritesTable table = new FavoritesTable(tableName);
            initColumns(table);
            return table;
        }
    }

    public List<PhraseEntry> getByPhrasebook(int phrasebookId) {
        // The phrasebook id is turned into a one-element string array to fill the single
        // placeholder, and the query runs on the repository's own connection.
        return queryList(queryByPhrasebook, toStringArray(new int[]{phrasebookId}), getConnection(), entryBuilder);
    }

    public void deleteAll(Collection<Integer> phrases) throws DBaseException {
        // Each integer in the collection is passed to an IdBinder built from the table name and
        // the phrasebook column, so the values act as phrasebook ids for that column.
        executeBatch(phrases, new BaseDao.IdBinder(table.getTableName(), table.phrasebookColumn));
    }

    public void saveAll(List<PhraseEntry> phrases) throws DBaseException {
        executeBatch(phrases, new FavoritesBinder());
    }

    /* PRIVATES */
    private static class FavoritesBinder extends Binder<PhraseEntry> {
        @Override
        public String getSql() {
            // Uses the table's insert-or-ignore statement rather than a plain insert.
            return table.getInsertOrIgnoreSql();
        }

        @Override
        public void bind(PhraseEntry entry, SQLiteStatement stmt) {
            stmt.bindLong(table.phrasebookColumn.index, entry.getPhraseBookId());
            stmt.bindLong(table.phraseColumn.index, entry.getPhraseId());
            stmt.bindLong(table.categoryColumn.index, entry.getCategoryId());
            // The use_count column is filled from the entry's flags.
            stmt.bindLong(table.useCountColumn.index, entry.getFlags());
            // Android's bindString throws on null, so note and timestamp must be set before
            // saving.
            stmt.bindString(table.dataColumn.index, entry.getNote());
            stmt.bindString(table.dateColumn.index, entry.getTimestamp());
        }

        @Override
        public void onExecuted(PhraseEntry entry, int id) {
            entry.setId(id);
        }
    }

    private static class FavoritesEntryBuilder implements IEntryBuilder {

        @Override
        public Object build(Cursor cursor, IDbContext dbContext) {
            return readFavorite(cursor, dbContext);
        }

        /**
         * Reads id, phrasebook, phrase, category, date and data; use_count is not read back into
         * the entry.
         */
        public PhraseEntry readFavorite(Cursor cursor, IDbContext dbContext) {
            PhraseEntry phrase = new PhraseEntry();
            phrase.setId(cursor.getInt(table.idColumn.index));
            phrase.setPhraseBookId(cursor.getInt(table.phrasebookColumn.index));
            phrase.setPhraseId(cursor.getInt(table.phraseColumn.index));
            phrase.setCategoryId(cursor.getInt(table.categoryColumn.index));
            phrase.setTimestamp(cursor.getString(table.dateColumn.index));
            phrase.setNote(cursor.getString(table.dataColumn.index));
            return phrase;
        }
    }
}
