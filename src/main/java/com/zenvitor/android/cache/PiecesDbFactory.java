/*
 * Opens pieces.db in the provider's data directory through PiecesDbConnection, passing version 6
 * instead of the base default of 1.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;

public class PiecesDbFactory extends DbFactory {

	public PiecesDbFactory(DbFactoryProvider provider) {
		super(provider);
	}
	
	@Override
	protected String getDbName() {
		return "pieces.db";
	}
	
	@Override
	protected int getVersion() {
		return 6;
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation,
			IDbContext dbContext, int version) {
		return new PiecesDbConnection(dbLocation, dbContext, version);
	}
	
}
