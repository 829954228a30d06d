package com.zenvitor.android.cache.db;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.common.data_access_layer.connection.Binder;
import com.zenvitor.android.common.data_access_layer.connection.DbRepository;
import com.zenvitor.android.common.data_access_layer.providers.IContainer;
import com.zenvitor.android.common.data_access_layer.providers.IEntry;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.exceptions.DBaseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the shared-cache DAOs. Each names its connection by a type id and the factory that opens
 * it; queries and writes go through the chat DAO helpers.
 */
public abstract class BaseDao extends com.zenvitor.android.chat.db.BaseDao {

	protected BaseDao(DbFactoryProvider provider) {
		super(provider);
	}

	/**
	 * Id under which the provider pools this DAO's connection.
	 */
	protected abstract int getConnectionType();

	protected abstract DbFactory createConnector(DbFactoryProvider provider);

	@Override
	protected int getConnectionId() {
		return getConnectionType();
	}

	@Override
	protected DbFactory createHelper(DbFactoryProvider provider) {
		return createConnector(provider);
	}

	protected <V> List<V> query(String sql, String[] args, IEntryBuilder<V> entryBuilder) {
		return queryList(sql, args, entryBuilder);
	}

	/**
	 * Null when no row matches or the query fails and defValue is null.
	 */
	protected <V> V querySingle(String sql, String[] args, IEntryBuilder<V> entryBuilder, V defValue) {
		return queryFirst(sql, args, entryBuilder, defValue);
	}

	/**
	 * Runs the binder's statement once per item in one transaction; the binder receives each new
	 * row id.
	 */
	protected <T> void writeAll(Collection<T> items, Binder<T> binder) throws DBaseException {
		DbRepository.insertAll(items, binder, getConnection());
	}

	protected <T> void insert(Collection<T> items, Binder<T> binder) throws DBaseException {
		writeAll(items, binder);
	}

	/**
	 * Deletes the entries' rows from this DAO's table by _id.
	 */
	protected <V extends IEntry> void delete(List<V> entries) throws DBaseException {
		deleteEntries(entries);
	}

	@SuppressWarnings("rawtypes")
	protected static List toList(Object item) {
		List<Object> items = new ArrayList<Object>(1);
		items.add(item);
		return items;
	}

	/**
	 * Builds one container per id from rows that carry the container columns first and one item
	 * each; rows must come grouped by the container id in column 0.
	 */
	public static class JoinedEntryBuilder<T extends IContainer<V>, V> extends IdChangeContainerBuilder<T, V> {
		public JoinedEntryBuilder(IEntryBuilder<T> containerBuilder, IEntryBuilder<V> itemBuilder) {
			super(containerBuilder, itemBuilder);
		}
	}
}
