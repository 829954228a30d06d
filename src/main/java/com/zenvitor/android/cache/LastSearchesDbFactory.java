/*
 * Builds connections to last_searches.db by giving the shared DbFactory flow its file name and a
 * LastSearchesDbConnection, with the base data-directory path, empty subdirectory and version 1.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public class LastSearchesDbFactory extends DbFactory {
	public LastSearchesDbFactory(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected String getDbName() {
		return "last_searches.db";
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation,
			IDbContext dbContext, int version) {
		return new LastSearchesDbConnection(dbLocation, dbContext, version);
	}
}
