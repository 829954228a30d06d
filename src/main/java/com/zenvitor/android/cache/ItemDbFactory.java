/*
 * Opens a per-item item.db. The file sits in a folder named after the item inside the provider's
 * data directory. Its subdirectory is the item's folder under the temp directory, and its context
 * tags rows with the item name and id. The base version 1 applies.
 */
package com.zenvitor.android.cache;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.connection.LocalDbContext;
import com.zenvitor.android.common.exceptions.DBaseConfigException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ItemDbFactory extends DbFactory {
	private final String itemName;
	private final int itemId;
	
	public ItemDbFactory(DbFactoryProvider provider, String itemName, int itemId) {
		super(provider);
		this.itemName = itemName;
		this.itemId = itemId;
	}

	@Override
	protected String getDbName() {
		return "item.db";
	}

	@Override
	protected DbConnection createDbConnection(DbLocation dbLocation,
			IDbContext dbContext, int version) {
		return new ItemDbConnection(dbLocation, dbContext, version);
	}
	
	/**
	 * Rows read from this database carry the item's name as tag and its id as owner.
	 */
	@Override
	protected IDbContext createDbContext(String dbName, String directory) {
		return new LocalDbContext(dbName, directory, itemName, itemId);
	}

	@Override
	protected List<String> getPathParts() {
		List<String> pathes = new ArrayList<String>(2);
		pathes.add(getProvider().getDataDir());
		// For an item named "alps" the parts are [dataDir, "alps"], so each item gets its own
		// folder two levels deep.
		pathes.add(itemName);
		return pathes;
	}
	
	@Override
	protected String getSubDirectory() {
		try {
			// A null itemName makes the File constructor throw. That failure, like any other here,
			// resurfaces as DBaseConfigException, so connection creation fails instead of using an
			// unusable directory.
			File tempDir = new File(getProvider().getTempDir(), itemName);
			return tempDir.getAbsolutePath();
		} catch (Exception e) {
			throw new DBaseConfigException(e);
		}
	}
}
