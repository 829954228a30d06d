/*
 * Keeps a per-phrasebook list of recently used phrases in the TRecentPhrases table. saveGrouped
 * first trims each listed book to its newest limit rows with RecentPhrasesTrimBinder. It then
 * inserts the new phrases with RecentPhrasesBinder, which replaces conflicting rows instead of
 * failing. getRecent reads a book's rows by descending row id, the same order the trim uses to
 * decide which rows stay.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.db.tables.PhrasebookTable;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.entities.phrasebook.PhraseKey;
import com.zenvitor.android.entities.phrasebook.SpannedPhrase;
import com.zenvitor.android.entities.profile.ProfileContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class RecentPhrasesDao extends BaseRepository {

	private static final PhrasebookTable table = PhrasebookTable.create("TRecentPhrases", "rph");

	@Override
	protected Table getTable() {
		return getSchema();
	}
	
	public RecentPhrasesDao(ProfileContext profile) {
		super(profile);
	}

	protected BaseTable getSchema() {
		return table;
	}

	/**
	 * Runs the batch on the SQLiteDatabase the caller supplies instead of one picked by the
	 * repository.
	 */
	public void saveAll(List<PhraseKey> entries, SQLiteDatabase db) throws DBaseException{
		Binder<PhraseKey> binder = new RecentPhrasesBinder<PhraseKey>();
		executeBatch(entries, binder, db);
	}

	public void saveGrouped(Map<Integer, List<SpannedPhrase>> map, int limit) throws DBaseException{
		List<PhraseKey> phrases = new ArrayList<PhraseKey>();
		List<Integer> bookIds = new ArrayList<Integer>();
		
		Iterator<Entry<Integer, List<SpannedPhrase>>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<Integer, List<SpannedPhrase>> next = iterator.next();
			// Each map key is a book id to trim, and the phrases under it become PhraseKey rows to
			// insert.
			bookIds.add(next.getKey());
			for (SpannedPhrase sphrase : next.getValue())
				phrases.add(new PhraseKey(sphrase));
		}
		
		RecentPhrasesTrimBinder binder = new RecentPhrasesTrimBinder(RecentPhrasesDao.table, limit);
		// Trimming runs before inserting, so new phrases are not counted against limit, and a book
		// can hold more than limit rows until the next save.
		executeBatch(bookIds, binder);
		executeBatch(phrases, new RecentPhrasesBinder<PhraseKey>());
	}		
	
	public List<PhraseKey> getRecent(int bookId, int top){
		// Arguments follow placeholder order: the book id fills the phrasebook clause and top
		// fills LIMIT.
		String sql = String.format("SELECT DISTINCT %s FROM %s WHERE %s ORDER BY %s DESC LIMIT ?",
				table, table.getTableName(), table.phrasebookId.equalsClause(), table.idColumn);
		String[] args = toStringArray(new int[]{bookId, top});
		return queryList(sql, args, new RecentPhrasesEntryBuilder());
	}
	
	private static class RecentPhrasesBinder<T extends PhraseKey> extends Binder<T>{

		@Override
		public void bind(T entity, SQLiteStatement statement) {
			RecentPhrasesDao.table.phrasebookId.bind(statement, entity.getBookId());
			RecentPhrasesDao.table.category.bind(statement, entity.getCategoryId());
			RecentPhrasesDao.table.phrase.bind(statement, entity.getPhraseId());
		}

		@Override
		public void onExecuted(T entity, int id) {
			// Stores the id returned for the insert on the phrase key.
			entity.setItemId(id);
		}

		@Override
		public String getSql() {
			// _id is left out of the column list; with INSERT OR REPLACE, SQLite deletes a
			// conflicting row and inserts this one rather than aborting the batch.
			return String.format("INSERT OR REPLACE INTO %s (%s,%s,%s) VALUES (?,?,?)",
					RecentPhrasesDao.table.getTableName(), RecentPhrasesDao.table.phrasebookId,
					RecentPhrasesDao.table.category, RecentPhrasesDao.table.phrase);
		}
		
	}
	
	/**
	 * One instance trims every book id in a batch with the same limit.
	 */
	protected static class RecentPhrasesTrimBinder extends Binder<Integer>{

		private final PhrasebookTable table;
		private final int limit;
		
		
		public RecentPhrasesTrimBinder(PhrasebookTable table, int limit) {
			this.table = table;
			this.limit = limit;
		}

		@Override
		public void bind(Integer differenceId, SQLiteStatement statement) {
			// Positions 1 and 3 are the book-id placeholders of the subquery and the outer clause,
			// and 2 is OFFSET; with limit 0 the offset picks the newest id, so every row of that
			// book is deleted.
			statement.bindLong(1, differenceId);
			statement.bindLong(2, limit);
			statement.bindLong(3, differenceId);
		}

		@Override
		public String getSql() {
			// With limit 3 and ids 10, 8, 7, 4, 2 for a book, OFFSET 3 picks 4 and both 4 and 2
			// are deleted, leaving 10, 8, 7. If the book has limit rows or fewer, the subquery
			// yields NULL, the comparison is never true and nothing is deleted.
			String sql = String.format(	"DELETE FROM %s WHERE %s <= (SELECT DISTINCT %s FROM %s WHERE %s ORDER BY %s DESC LIMIT 1 OFFSET ?) AND %s",
					table.getTableName(), table.idColumn, table.idColumn, table.getTableName(), table.phrasebookId.equalsClause(),table.idColumn, table.phrasebookId.equalsClause());
			return sql;
		}
		
	}
	
	private static class RecentPhrasesEntryBuilder implements IEntryBuilder{
		@Override
		public Object build(Cursor cursor, IDbContext db) {
			return readEntry(cursor, db);
		}

		public PhraseKey readEntry(Cursor cursor, IDbContext db) {
			PhrasebookTable table = RecentPhrasesDao.table;
			PhraseKey entry = new PhraseKey();
			
			// Reads the columns RecentPhrasesBinder writes, plus the row id.
			entry.setItemId(cursor.getInt(table.idColumn.index));
			entry.setBookId(cursor.getInt(table.phrasebookId.index));
			entry.setCategoryId(cursor.getInt(table.category.index));
			entry.setPhraseId(cursor.getInt(table.phrase.index));			
			
			return entry;
		}
	}	
	
}
