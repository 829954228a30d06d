/*
 * Builds connections to cache.db by giving the shared DbFactory flow its file name and a
 * CacheDbConnection, and keeps the base data-directory path, empty subdirectory and version 1.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public class CacheDbFactory extends DbFactory {
	public CacheDbFactory(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected String getDbName() {
		return "cache.db";
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation,
			IDbContext dbContext, int version) {
		return new CacheDbConnection(dbLocation, dbContext, version);
	}
}
