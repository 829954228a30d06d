/*
 * Reads rows of the sets table TSets (alias ts), alone or joined with the shared entries table,
 * and turns each row into a word, media or title entity. Every row mapper ends in createEntity,
 * which picks the entity class from the row's type column; readEntry goes through mapEntry, and
 * the static builders wrap the same call for query helpers such as queryWithBuilder. Each joined
 * query matches entries on a bound set id, kind 2, and a ref id equal to the set's id.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;

import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.entities.Entity;
import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.MediaEntity;
import com.zenvitor.android.entities.ReaderBase;
import com.zenvitor.android.entities.TitleEntity;
import com.zenvitor.android.entities.WordEntity;
import com.zenvitor.android.entities.builder.OptionBuilder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.entries.SortableEntry;

import java.util.List;

public class EntryProvider extends EntryRepository {

	/**
	 * Declared before the SQL strings because static fields initialise in textual order; placed
	 * below them, the format calls would read null.
	 */
	private static final SetsTable sets = SetsTable.createTable("TSets", "ts");
	private static final TableHolder.EntriesTable entries = TableHolder.entriesTable;
	
	private static final WrappedEntryBuilder wrappedBuilder = new WrappedEntryBuilder();
	private static final EntityBuilder<WordEntity> wordBuilder = new EntityBuilder<WordEntity>();
	private static final EntityBuilder<MediaEntity> audioBuilder = new EntityBuilder<MediaEntity>();
	
	private static final String selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", sets.getColumnList(), sets.getTableName());
	private static final String joinSql = buildJoinSql(sets, entries);
	private static final String joinInSql = buildJoinInSql(sets, entries);
	/**
	 * Lists the sets linked from one set id through entries of entry type 1, appending the entry's
	 * sort key and parameters after the set columns as tl_sort_key and tl_parameters; rows are
	 * ordered by entry sort key, with entry id breaking ties.
	 */
	private static final String titleListSql = String.format("SELECT %s,%s AS tl_sort_key,%s AS tl_parameters FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND %s=1 ORDER BY %s,%s",
														sets.getQualifiedColumnList(), entries.sortKeyColumn.qualifiedName, entries.parametersColumn.qualifiedName, 
														sets.getTableWithAlias(), entries.getTableWithAlias(), 
														entries.setIdColumn.qualifiedName, 
														entries.kindColumn.qualifiedName,
														entries.refIdColumn.qualifiedName, sets.idColumn.qualifiedName, 
														entries.entryTypeColumn.qualifiedName, 
														entries.sortKeyColumn.qualifiedName, entries.idColumn.qualifiedName);

	/**
	 * Same join as titleListSql but accepts entry type 1 or -1, returns only set columns and uses
	 * the same ordering.
	 */
	private static final String linkedListSql = String.format("SELECT %s FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND (%s=1 OR %s=-1) ORDER BY %s,%s", 
														sets.getQualifiedColumnList(),
														sets.getTableWithAlias(), entries.getTableWithAlias(),
														entries.setIdColumn.qualifiedName, 
														entries.kindColumn.qualifiedName,
														entries.refIdColumn.qualifiedName, sets.idColumn.qualifiedName,
														entries.entryTypeColumn.qualifiedName, entries.entryTypeColumn.qualifiedName,
														entries.sortKeyColumn.qualifiedName, entries.idColumn.qualifiedName);

	/**
	 * Keeps entries whose type equals the AUDIO ordinal, written into the SQL as a number; with no
	 * ORDER BY, row order is left to SQLite.
	 */
	private static final String audioSql = String.format("SELECT %s FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND (%s=%s) ", 
														sets.getQualifiedColumnList(),
														sets.getTableWithAlias(), entries.getTableWithAlias(),
														entries.setIdColumn.qualifiedName, 
														entries.kindColumn.qualifiedName,
														entries.refIdColumn.qualifiedName, sets.idColumn.qualifiedName,
														entries.entryTypeColumn.qualifiedName, EntityTypes.ItemType.AUDIO.ordinal());
	
	/**
	 * Like linkedListSql but appends entry parameters as linkparam and orders by sort key alone,
	 * so equal sort keys have no fixed order.
	 */
	private static final String linkParamSql = String.format("SELECT %s,%s AS linkparam FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND (%s=1 OR %s=-1) ORDER BY %s ASC", 
														sets.getQualifiedColumnList(), entries.parametersColumn.qualifiedName,
														sets.getTableWithAlias(), entries.getTableWithAlias(),
														entries.setIdColumn.qualifiedName, 
														entries.kindColumn.qualifiedName,
														entries.refIdColumn.qualifiedName, sets.idColumn.qualifiedName,
														entries.entryTypeColumn.qualifiedName, entries.entryTypeColumn.qualifiedName,
														entries.sortKeyColumn.qualifiedName);

	//SELECT * FROM TSets WHERE type=xxx
	private static final String wordsSql = String.format("SELECT %s FROM %s WHERE %s=%s", sets.getColumnList(), sets.getTableName(), sets.typeColumn, String.valueOf(EntityTypes.ItemType.WORD.ordinal()));

	/**
	 * Adds title, locale and meaning at indexes 13 to 15 after EntityTable's twelve; the private
	 * constructor leaves createTable, which runs initColumns on the new table, as the only way to
	 * build one.
	 */
	private static class SetsTable extends EntityTable {
		
		public Column titleColumn = new Column("title", 13);			//	titulo do set 
		public Column localeColumn = new Column("locale", 14);		//	lingua de texto
		public Column meaningColumn = new Column("meaning", 15);	//	meaning
		
		private SetsTable(String sTableName, String sTableAlias) {
			super(sTableName, sTableAlias);
		}
		
		private static SetsTable createTable(String sTableName, String sTableAlias) {
			SetsTable props = new SetsTable(sTableName, sTableAlias);
			initColumns(props);
			return props;
		}
	}
	
	@Override
	protected Table getTable() {
		return setsTable();
	}
	
	@Override
	protected SortableEntry readEntry(Cursor cursor, IDbContext dbContext) {
		return mapEntry(cursor, dbContext);
	}

	/**
	 * getTable reports whatever this returns, so overriding it changes the table the base class
	 * sees.
	 */
	protected BaseTable setsTable() {
		return sets;
	}
	
	protected Entity mapEntry(Cursor cursor, IDbContext dbContext) {
		return createEntity(cursor, dbContext);
	}
	
	/**
	 * readEntity casts createEntity's result to T unchecked, so a row of another type fails only
	 * where the caller uses it as T; loadWords pairs wordBuilder with wordsSql, which already
	 * keeps only word rows.
	 */
	private static class EntityBuilder<T extends ReaderBase> implements IEntryBuilder {
		@Override
		public Object build(Cursor cursor, IDbContext dbContext) {
			return readEntity(cursor, dbContext);
		}

		public T readEntity(Cursor cursor, IDbContext dbContext) {
			return (T)createEntity(cursor, dbContext);
		}
	}
	
	private static class WrappedEntryBuilder implements IEntryBuilder {
		private final OptionBuilder builderEntry = new OptionBuilder();

		@Override
		public Object build(Cursor cursor, IDbContext dbContext) {
			return readEntity(cursor, dbContext);
		}

		public ReaderBase readEntity(Cursor cursor, IDbContext dbContext) {
			return createEntity(cursor, dbContext);
		}
	}
	
	/**
	 * Reads the type value first and builds the matching entity; every branch passes the same
	 * sixteen values in the same order, each read at its Column's index, so the cursor columns
	 * must line up with those indexes. A row whose type equals WORD.ordinal() becomes a
	 * WordEntity, one equal to TITLE.ordinal() a TitleEntity, and any other type returns null.
	 */
	private static ReaderBase createEntity(Cursor cursor, IDbContext dbContext) {
		ReaderBase entity = null;
		final int typeEntry = cursor.getInt(sets.typeColumn.index);
		if (typeEntry == EntityTypes.ItemType.WORD.ordinal()) {
			WordEntity word = new WordEntity(
				cursor.getInt(sets.globalTypeColumn.index), 
				cursor.getInt(sets.idColumn.index), 
				cursor.getInt(sets.parentIdColumn.index),
				cursor.getInt(sets.sortKeyColumn.index), 
				cursor.getInt(sets.typeColumn.index), 
				cursor.getInt(sets.stateColumn.index), 
				cursor.getString(sets.nameColumn.index), 
				cursor.getString(sets.titleColumn.index), 
				cursor.getString(sets.parametersColumn.index),
				cursor.getString(sets.statisticsColumn.index),
				cursor.getString(sets.creationDateColumn.index), 
				cursor.getString(sets.lastModifiedColumn.index), 
				cursor.getInt(sets.versionColumn.index),
				cursor.getString(sets.tagColumn.index),
				cursor.getString(sets.localeColumn.index),
				cursor.getString(sets.meaningColumn.index));
			entity = word;
		} else if (typeEntry == EntityTypes.ItemType.AUDIO.ordinal()) {
			MediaEntity audio = new MediaEntity(
				cursor.getInt(sets.globalTypeColumn.index), 
				cursor.getInt(sets.idColumn.index), 
				cursor.getInt(sets.parentIdColumn.index),
				cursor.getInt(sets.sortKeyColumn.index), 
				cursor.getInt(sets.typeColumn.index), 
				cursor.getInt(sets.stateColumn.index), 
				cursor.getString(sets.nameColumn.index),
				
				cursor.getString(sets.titleColumn.index),
				cursor.getString(sets.parametersColumn.index),
				cursor.getString(sets.statisticsColumn.index),
				cursor.getString(sets.creationDateColumn.index), 
				cursor.getString(sets.lastModifiedColumn.index), 
				cursor.getInt(sets.versionColumn.index),
				cursor.getString(sets.tagColumn.index),
				cursor.getString(sets.localeColumn.index),
				cursor.getString(sets.meaningColumn.index));
			entity = audio;
		} else if (typeEntry == EntityTypes.ItemType.TITLE.ordinal()) {
			TitleEntity title = new TitleEntity(
				cursor.getInt(sets.globalTypeColumn.index), 
				cursor.getInt(sets.idColumn.index), 
				cursor.getInt(sets.parentIdColumn.index),
				cursor.getInt(sets.sortKeyColumn.index), 
				cursor.getInt(sets.typeColumn.index), 
				cursor.getInt(sets.stateColumn.index), 
				cursor.getString(sets.nameColumn.index),
			
				cursor.getString(sets.titleColumn.index),
				cursor.getString(sets.parametersColumn.index),
				cursor.getString(sets.statisticsColumn.index),
				cursor.getString(sets.creationDateColumn.index), 
				cursor.getString(sets.lastModifiedColumn.index), 
				cursor.getInt(sets.versionColumn.index),
				cursor.getString(sets.tagColumn.index),
				cursor.getString(sets.localeColumn.index),
				cursor.getString(sets.meaningColumn.index));
			entity = title;
		}
		
		return entity;
	}
	
	public EntryProvider(ProfileContext profileContext){
		super(profileContext);
	}
	
	/**
	 * Uses bare table names and formats the Column objects themselves rather than their
	 * qualifiedName, unlike the aliased queries; one placeholder for the set id and no ordering.
	 */
	private static String buildJoinSql(BaseTable tableEntity, TableHolder.EntriesTable tableEntries) {
		return String.format("SELECT %s FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s",
				tableEntity.getColumnList(), 
				tableEntity.getTableName(), 
				tableEntries.getTableName(), 
				tableEntries.setIdColumn, 
				tableEntries.kindColumn,
				tableEntries.refIdColumn, tableEntity.idColumn);
	}
	
	/**
	 * Two placeholders, set id then entry type; the IN list holds a single placeholder, so it
	 * takes one value and acts as an equality test. Rows come by entry sort key ascending.
	 */
	private static String buildJoinInSql(BaseTable tableEntity, TableHolder.EntriesTable tableEntries) {
		return String.format("SELECT %s FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND %s IN (?) ORDER BY %s ASC",
												tableEntity.getColumnList(), 
												tableEntity.getTableName(),
												tableEntries.getTableName(), 
												tableEntries.setIdColumn, 
												tableEntries.kindColumn,
												tableEntries.refIdColumn, tableEntity.idColumn, 
												tableEntries.entryTypeColumn,
												tableEntries.sortKeyColumn);
	}

	/**
	 * Passes no bind arguments because wordsSql has the word type written in; offset goes to
	 * queryWithBuilder unchanged.
	 */
	public List<WordEntity> loadWords(int offset) {
		return queryWithBuilder(wordsSql, null, offset, wordBuilder);
	}

}
