/*
 * Opens local.db in the provider's data directory through LocalDbConnection, passing version 9
 * instead of the base default of 1.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public class LocalDbFactory extends DbFactory {
	
	public LocalDbFactory(DbFactoryProvider provider) {
		super(provider);
	}
	
	@Override
	protected String getDbName() {
		return "local.db";
	}
	
	@Override
	protected int getVersion() {
		return 9;
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation, IDbContext dbContext, int version) {
		return new LocalDbConnection(dbLocation, dbContext, version);
	}

}
