/*
 * Builds connections to master.db by giving the shared DbFactory flow its file name and a
 * MasterDbConnection, with the base data-directory path, empty subdirectory and version 1.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public class MasterDbFactory extends DbFactory {
	public MasterDbFactory(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected String getDbName() {
		return "master.db";
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation,
			IDbContext dbContext, int version) {
		return new MasterDbConnection(dbLocation, dbContext, version);
	}
}
