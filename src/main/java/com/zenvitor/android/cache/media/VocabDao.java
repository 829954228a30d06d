/*
 * Caches vocabulary lists and their vocab entries in a local SQLite database, and fills that cache
 * from the server on a miss. Two table descriptors define the column layouts. Binders write
 * entities through compiled insert statements, and entry builders read them back from cursors. A
 * lookup by reference name joins lists to vocabs. When nothing is found, loadList fetches the list
 * from the server, saves the lists, then their vocabs with the new list id as parent, and then
 * queues the lists on the profile's command queue. loadListAsync runs that path on an AsyncTask
 * and passes the decorated result to a listener.
 */
package com.zenvitor.android.cache.media;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.zenvitor.android.cache.db.BaseDao;
import com.zenvitor.android.chat.db.BaseTable;
import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.VocabDbFactory;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.Column;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.data_access_layer.providers.Table;
import com.zenvitor.android.common.entities.ILoadListener;
import com.zenvitor.android.common.entities.vocabs.IVocab;
import com.zenvitor.android.common.entities.vocabs.IVocabList;
import com.zenvitor.android.common.entities.vocabs.Vocab;
import com.zenvitor.android.common.entities.vocabs.VocabList;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.models.IModelDecorator;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.rest.request.RefNamesRequest;
import com.zenvitor.android.rest.response.VocabListsResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VocabDao extends BaseDao {
	/**
	 * Static fields initialize in textual order. This descriptor must therefore come before
	 * vocabTableWithProfile, which reads its column count, and before the static block, which
	 * builds the queries from it.
	 */
	private static VocabListTable vocabListTable = VocabListTable.create("TVocabList", "vocLst");
	/**
	 * Created with base 0, so it matches queries that select only vocab columns, such as
	 * vocabByRefQuery as read by findVocab, and it is the table VocabBinder inserts into.
	 */
	private static VocabTable vocabTable = VocabTable.create("TVocab", "voc");
	// In the joined query the vocab columns follow the list columns
	private static VocabTable vocabTableWithProfile = VocabTable.create("TVocab", "voc", vocabListTable.getColumnCount());
	/**
	 * All three query strings are built once in the static block from the descriptors' qualified
	 * names, so a column renamed in a table class carries into the SQL.
	 */
	private static final String listWithVocabsQuery;
	private static final String vocabByRefQuery;
	private static final String listDataByRefQuery;
	private final ProfileContext profile;
	
	/**
	 * Describes list rows. The private constructor forces use of create, which calls initColumns
	 * after the Column field initializers have run; inside the BaseTable constructor these fields
	 * would still be null.
	 */
	public static class VocabListTable extends BaseTable {
		public Column globalId = new Column("global_id", 1);
		public Column refName = new Column("ref_name", 2);
		public Column sortKey = new Column("sort_key", 3);
		public Column data = new Column("data", 4);
		public Column type = new Column("type", 5);
		public Column state = new Column("state", 6);
		public Column version = new Column("version", 7);
		
		private VocabListTable(String table, String alias) {
			super(table, alias);
		}
		
		public static VocabListTable create(String table, String alias) {
			return create(table, alias, 0);
		}
		
		/**
		 * indexBase is handed to initColumns, which lets the same layout be read from a later
		 * position in a joined row, as vocabTableWithProfile does for vocabs.
		 */
		public static VocabListTable create(String table, String alias, int indexBase) {
			VocabListTable self = new VocabListTable(table, alias);
			BaseTable.initColumns(self, indexBase);
			return self;
		}
	}
	
	/**
	 * parent_id holds the owning list's id and is the join key to the list table. Entities carry
	 * it as flags, both when VocabBinder writes it and when VocabEntryBuilder reads it.
	 */
	public static class VocabTable extends BaseTable {
		public Column globalId = new Column("global_id", 1);
		public Column parentId = new Column("parent_id", 2);
		public Column meaning = new Column("meaning", 3);
		public Column audioTag = new Column("audio_tag", 4);
		public Column sortKey = new Column("sort_key", 5);
		public Column data = new Column("data", 6);
		public Column type = new Column("type", 7);
		public Column state = new Column("state", 8);
		
		private VocabTable(String table, String alias) {
			super(table, alias);
		}
		
		public static VocabTable create(String table, String alias) {
			return create(table, alias, 0);
		}
		
		public static VocabTable create(String table, String alias, int indexBase) {
			VocabTable self = new VocabTable(table, alias);
			BaseTable.initColumns(self, indexBase);
			return self;
		}
	}
	
	/**
	 * Reads one row through the shared vocabListTable, whose indexes use base 0. It therefore fits
	 * only queries whose list columns come first, which holds for both list queries. The type
	 * column is mapped to position.
	 */
	private static class VocabListEntryBuilder implements IEntryBuilder {
		@Override
		public Object build(Cursor cursor, IDbContext context) {
			return buildVocabList(cursor, context);
		}

		public VocabList buildVocabList(Cursor cursor, IDbContext context) {
			VocabList entity = new VocabList();
			entity.setId(cursor.getInt(vocabListTable.idColumn.index));
			entity.setRemoteId(cursor.getInt(vocabListTable.globalId.index));
			entity.setReferenceName(cursor.getString(vocabListTable.refName.index));
			entity.setSortKey(cursor.getInt(vocabListTable.sortKey.index));
			entity.setData(cursor.getString(vocabListTable.data.index));
			entity.setPosition(cursor.getInt(vocabListTable.type.index));
			entity.setState(cursor.getInt(vocabListTable.state.index));
			entity.setVersion(cursor.getInt(vocabListTable.version.index));
			return entity;
		}
	}
	
	/**
	 * Takes its descriptor as an argument, so the same mapping reads vocab columns either at the
	 * start of a row or after the list columns in the join.
	 */
	private static class VocabEntryBuilder implements IEntryBuilder {
		private final VocabTable table;
		
		private VocabEntryBuilder(VocabTable table) {
			this.table = table;
		}
		
		@Override
		public Object build(Cursor cursor, IDbContext context) {
			return buildVocab(cursor, context);
		}

		public Vocab buildVocab(Cursor cursor, IDbContext context) {
			Vocab entity = new Vocab();
			entity.setId(cursor.getInt(table.idColumn.index));
			entity.setRemoteId(cursor.getInt(table.globalId.index));
			// parent_id is read into flags. persistLists puts the list id there before saving.
			entity.setFlags(cursor.getInt(table.parentId.index));
			entity.setMeaning(cursor.getString(table.meaning.index));
			entity.setAudioTag(cursor.getString(table.audioTag.index));
			entity.setSortKey(cursor.getInt(table.sortKey.index));
			entity.setData(cursor.getString(table.data.index));
			// type and state map to errors and progress, the same pairing VocabBinder uses when
			// writing.
			entity.setErrors(cursor.getInt(table.type.index));
			entity.setProgress(cursor.getInt(table.state.index));
			return entity;
		}
	}
	
	/**
	 * Inserts through the list table's insert SQL and binds every declared list column except
	 * idColumn. onExecuted stores the new row id on the entity, and persistLists needs that id for
	 * the vocabs.
	 */
	private static class VocabListBinder<T extends IVocabList> extends Binder<T> {
		
		@Override
		public void onExecuted(T entity, int id) {
			entity.setId(id);
		}

		@Override
		public String getSql() {
			return vocabListTable.getInsertSql();
		}

		@Override
		public void bind(T entity, SQLiteStatement compiledStatement) {
			vocabListTable.globalId.bind(compiledStatement, entity.getRemoteId());
			vocabListTable.refName.bind(compiledStatement, entity.getReferenceName());
			vocabListTable.sortKey.bind(compiledStatement, entity.getSortKey());
			vocabListTable.data.bind(compiledStatement, entity.getData());
			vocabListTable.type.bind(compiledStatement, entity.getPosition());
			vocabListTable.state.bind(compiledStatement, entity.getState());
			vocabListTable.version.bind(compiledStatement, entity.getVersion());
		}
	}
	
	private static class VocabBinder<T extends IVocab> extends Binder<T> {

		@Override
		public String getSql() {
			return vocabTable.getInsertSql();
		}
		
		@Override
		public void onExecuted(T entity, int id) {
			entity.setId(id);
		}

		/**
		 * Each getter goes to the column that VocabEntryBuilder reads back into the matching
		 * setter, for example getErrors to type and setErrors from type.
		 */
		@Override
		public void bind(T entity, SQLiteStatement compiledStatement) {
			vocabTable.globalId.bind(compiledStatement, entity.getRemoteId());
			vocabTable.parentId.bind(compiledStatement, entity.getFlags());
			vocabTable.meaning.bind(compiledStatement, entity.getMeaning());
			vocabTable.audioTag.bind(compiledStatement, entity.getAudioTag());
			vocabTable.sortKey.bind(compiledStatement, entity.getSortKey());
			vocabTable.data.bind(compiledStatement, entity.getData());
			vocabTable.type.bind(compiledStatement, entity.getErrors());
			vocabTable.state.bind(compiledStatement, entity.getProgress());
		}
	}
	
	static {
		// Produces one row per vocab of the named list, with list columns first and vocab columns
		// after, matched on list id = vocab parent_id. Because it is an INNER JOIN, a list that
		// has no vocab rows yields no rows at all.
		listWithVocabsQuery = String.format("SELECT %s,%s FROM %s INNER JOIN %s ON %s=%s WHERE %s=?",
				vocabListTable.getQualifiedColumnList(),
				vocabTable.getQualifiedColumnList(),
				vocabListTable.getTableWithAlias(),
				vocabTable.getTableWithAlias(),
				vocabListTable.idColumn.qualifiedName,
				vocabTable.parentId.qualifiedName,
				vocabListTable.refName.qualifiedName
			);
		
		// Selects only vocab columns, starting at index 0. The join limits matches to the list
		// named by the first parameter, the second parameter matches meaning, and LIMIT 1 keeps a
		// single row if a meaning repeats.
		vocabByRefQuery = String.format("SELECT %s FROM %s INNER JOIN %s ON %s=%s WHERE %s=? AND %s=? LIMIT 1",
				vocabTable.getQualifiedColumnList(),
				vocabListTable.getTableWithAlias(),
				vocabTable.getTableWithAlias(),
				vocabListTable.idColumn.qualifiedName,
				vocabTable.parentId.qualifiedName,
				vocabListTable.refName.qualifiedName,
				vocabTable.meaning.qualifiedName
			);
		
		// Reads the list row alone, without joining its vocabs.
		listDataByRefQuery = String.format("SELECT %s FROM %s WHERE %s=?",
				vocabListTable.getQualifiedColumnList(),
				vocabListTable.getTableWithAlias(),
				vocabListTable.refName.qualifiedName
			);
	}
	
	/**
	 * Only the list table is reported to BaseDao here. The vocab table is used through
	 * VocabBinder, the queries and the entry builders.
	 */
	@Override
	protected Table getTable() {
		return getVocabListTable();
	}
	
	protected BaseTable getVocabListTable() {
		return vocabListTable;
	}
	
	/**
	 * Passes the profile's audio client to BaseDao and keeps the profile for server requests and
	 * for the command queue.
	 */
	public VocabDao(ProfileContext profile) {
		super(profile.getAudioClient());
		this.profile = profile;
	}
	
	private ProfileContext getProfile() {
		return profile;
	}
	
	@Override
	protected int getConnectionType() {
		return -5;
	}
	
	@Override
	protected DbFactory createConnector(DbFactoryProvider dalConnection) {
		return new VocabDbFactory(dalConnection);
	}
	
	/**
	 * Wraps one list so it goes through the batch path of saveLists. Only list columns are bound,
	 * so its vocabs need a separate saveVocabs call, as persistLists makes.
	 */
	public <T extends IVocabList> void save(T entity) throws DBaseException {
		List<T> entities = new ArrayList<T>(1);
		entities.add(entity);
		saveLists(entities);
	}
	
	public <T extends IVocabList> void saveLists(Collection<T> entities) throws DBaseException {
		insert(entities, new VocabListBinder<T>());
	}
	
	public <T extends IVocab> void saveVocabs(Collection<T> entities) throws DBaseException {
		insert(entities, new VocabBinder<T>());
	}
	
	/**
	 * Wraps the single list in a one-element list for BaseDao.delete.
	 */
	public void remove(IVocabList entity) throws DBaseException {
		List<IVocabList> entities = new ArrayList<IVocabList>(1);
		entities.add(entity);
		delete(entities);
	}
	
	/**
	 * JoinedEntryBuilder applies the list builder and the vocab builder, the latter offset past
	 * the list columns, to each joined row. The first built list is returned, or null when the
	 * query has no rows, which also happens for a list stored without vocabs.
	 */
	public IVocabList findListByRefName(String referenceName) {
		List<VocabList> entities = queryList(listWithVocabsQuery, new String[] { referenceName }, 
				new BaseDao.JoinedEntryBuilder(
						new VocabListEntryBuilder(),
						new VocabEntryBuilder(vocabTableWithProfile))
					);
		return entities.size() > 0 ? entities.get(0) : null;
	}
	
	public IVocabList findListDataByRefName(String referenceName) {
		// Returns only the list's own fields. Unlike findListByRefName, it also finds a list that
		// has no vocab rows.
		return (IVocabList)querySingle(listDataByRefQuery, new String[] { referenceName }, new VocabListEntryBuilder(), null);
	}
	
	public IVocab findVocab(String referenceName, String meaning) {
		// Uses vocabTable with base 0 because the query selects only vocab columns.
		return (IVocab)querySingle(vocabByRefQuery, new String[] { referenceName, meaning }, new VocabEntryBuilder(vocabTable), null);
	}
	
	/**
	 * Returns a task that has not been started. The caller runs execute with the reference name as
	 * the first parameter, and only that first parameter is read, outside the try block.
	 */
	public <V> AsyncTask<String, Void, V> loadListAsync(IModelDecorator<IVocabList, V> decorator, ILoadListener<V> listener) {
		return new AsyncTask<String, Void, V>() {
			@Override
			protected V doInBackground(String... params) {
				return loadInBackground(params);
			}
			
			protected V loadInBackground(String... params) {
				String refName = params[0];
				IVocabList list = null;
				// Any failure in loadList is logged and leaves list null. decorate is therefore
				// called with null on failure and also when neither the cache nor the server has
				// the list.
				try {
					list = loadList(refName, false);
				} catch(Exception e) {
					AppLogger.logUntaggedError(e);
				}
				return decorator.decorate(list);
			}
			
			// AsyncTask runs onPostExecute on the main thread, so the listener is called there; a
			// null listener is skipped.
			@Override
			protected void onPostExecute(V entity) {
				super.onPostExecute(entity);
				if (listener != null)
					listener.onLoad(entity);
			}
		};
	}
	
	/**
	 * Checks the cache first and returns a hit untouched. On a miss it asks the server for this
	 * one name; a null or empty reply leaves the result null. With bypass false the fetched lists
	 * are saved before the first one is returned, and with true they are returned unsaved.
	 */
	private IVocabList loadList(String referenceName, boolean bypass) throws DBaseException {
		IVocabList entity = findListByRefName(referenceName);
		if (entity == null) {
			List<String> referenceNames = new ArrayList<String>(1);
			referenceNames.add(referenceName);
			List<IVocabList> entities = fetchListsFromServer(referenceNames);
			if (entities != null && entities.size() > 0) {
				if (!bypass)
					persistLists(entities);
				entity = entities.get(0);
			}
		}
		return entity;
	}
	
	private void persistLists(List<IVocabList> entities) throws DBaseException {
		if (entities == null || entities.size() == 0)
			return;
		
		// The lists must be saved first, because the loop below copies each list's id into its
		// vocabs, and VocabListBinder.onExecuted is where an inserted list receives its id.
		saveLists(entities);
		
		List<IVocab> vocabs = new ArrayList<IVocab>();
		// Lists with null vocabs are skipped here but were already saved above.
		for (IVocabList l : entities) {
			List<IVocab> vocabss = l.getVocabs();
			if (vocabss == null)
				continue;
			
			// The list id goes into flags, which VocabBinder writes to parent_id, the join column.
			// For example, a list saved with id 7 turns all of its vocabs into rows with parent_id
			// 7.
			for(IVocab v : vocabss)
				v.setFlags(l.getId());
			
			vocabs.addAll(vocabss);
		}

		if (vocabs.size() > 0)
			saveVocabs(vocabs);
		
		// Reached only after both inserts; a DBaseException from either one propagates and skips
		// the queueing.
		getProfile().getIoHelper().getCommandQueue().queueVocabLists(entities);
	}
	
	/**
	 * Has three outcomes: the response's lists on success, null when the response is null or not
	 * successful, and an empty list after logging when the request throws.
	 */
	public List<IVocabList> fetchListsFromServer(Collection<String> referenceNames) {
		List<IVocabList> entities = null;
		try {
			VocabListsResponse s = null;
			// The request is built from the profile's language tools and sends all the names in
			// one call.
			RefNamesRequest request = new RefNamesRequest(getProfile().getLanguageTools());
			request.setRefNames(referenceNames);
			s = (VocabListsResponse) request.execute();
			if (s != null && s.isSuccessful()) {
				entities = s.getVocabLists();
			}
		} catch(Exception e) {
			entities = new ArrayList<IVocabList>();
			AppLogger.logUntaggedError(e);
		}
		return entities;
	}
}
