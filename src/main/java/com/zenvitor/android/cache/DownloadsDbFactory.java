/*
 * Builds connections to downloads.db by giving the shared DbFactory flow its file name and a
 * DownloadsDbConnection, with the base data-directory path, empty subdirectory and version 1.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public class DownloadsDbFactory extends DbFactory {
	public DownloadsDbFactory(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected String getDbName() {
		return "downloads.db";
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation,
			IDbContext dbContext, int version) {
		return new DownloadsDbConnection(dbLocation, dbContext, version);
	}
}
