/*
 * Subclasses get the local database through LocalDbFactory and share the memory caches kept per
 * provider. getStorage creates those caches on first request, and getRepository and getDbContext
 * both return that same object. hasRecords counts the rows in the subclass's table and reports
 * whether there are any.
 */
package com.zenvitor.android.chat.db;

import com.zenvitor.android.cache.DbFactory;
import com.zenvitor.android.cache.DbFactoryProvider;
import com.zenvitor.android.cache.LocalDbFactory;
import com.zenvitor.android.common.data_access_layer.providers.IEntryBuilder;
import com.zenvitor.android.common.exceptions.DBaseException;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base for the stores of the user's local database (local.db, connection id -2). Every store of
 * the same provider shares one set of memory caches.
 */
public abstract class BaseProvider extends BaseDao {

	/**
	 * Weak keys let a provider's caches be dropped once the provider is no longer referenced
	 * elsewhere. WeakHashMap is not thread-safe, which is why getStorage takes a lock.
	 */
	private static final Map<DbFactoryProvider, LocalDbCaches> caches = new WeakHashMap<DbFactoryProvider, LocalDbCaches>();

	protected BaseProvider(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected int getConnectionId() {
		return -2;
	}

	@Override
	protected DbFactory createHelper(DbFactoryProvider provider) {
		return new LocalDbFactory(provider);
	}

	protected LocalDbCaches getStorage() {
		synchronized (caches) {
			// The check and the insert happen under one lock, so two threads asking at the same
			// time get the same caches.
			LocalDbCaches storage = caches.get(getProvider());
			if (storage == null) {
				storage = new LocalDbCaches();
				caches.put(getProvider(), storage);
			}
			return storage;
		}
	}

	protected LocalDbCaches getRepository() {
		return getStorage();
	}

	protected LocalDbCaches getDbContext() {
		return getStorage();
	}

	protected <V> List<V> query(String sql, IEntryBuilder<V> entryBuilder) {
		return queryList(sql, entryBuilder);
	}

	protected void executeSql(String sql) throws DBaseException {
		execute(sql);
	}

	/**
	 * False when the table is empty or missing.
	 */
	protected boolean hasRecords() {
		String sql = String.format("SELECT COUNT(*) FROM %s", getTable().getTableName());
		return queryFirst(sql, new IntegerEntryBuilder(), 0) > 0;
	}
}
