/*
 * Builds connections to vocab.db by giving the shared DbFactory flow its file name and a
 * VocabDbConnection, with the base data-directory path, empty subdirectory and version 1.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public class VocabDbFactory extends DbFactory {
	public VocabDbFactory(DbFactoryProvider provider) {
		super(provider);
	}

	@Override
	protected String getDbName() {
		return "vocab.db";
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation,
			IDbContext dbContext, int version) {
		return new VocabDbConnection(dbLocation, dbContext, version);
	}
}
