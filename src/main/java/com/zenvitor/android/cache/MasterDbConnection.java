/*
 * Opens master.db through DbConnection and creates its three tables and one index when the
 * database is first created. All four statements share one try, so if one fails the later ones are
 * skipped and the error is only logged.
 */
package com.zenvitor.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.help_classes.AppLogger;

/**
 * master.db: holds TMerge, the shared item counts that MergeCache reads and writes, and TProducts,
 * the product list of ProductRepository, and TProxyFolder, the installed folders of ProxyFolderRepository.
 */
public class MasterDbConnection extends DbConnection {
	public MasterDbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [TMerge] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [proxy_id] INTEGER NOT NULL DEFAULT 0, [product_id] INTEGER NOT NULL DEFAULT 0, [object_id] INTEGER NOT NULL DEFAULT 0, [type] INTEGER NOT NULL DEFAULT 0)");
			// The index on proxy_id then type serves lookups that filter by a proxy, alone or
			// together with a type; a filter on type alone cannot use it.
			db.execSQL("CREATE INDEX IF NOT EXISTS [IX_TMerge_Proxy_Type] ON [TMerge] ([proxy_id] ASC, [type] ASC)");
			// product_id is TEXT in TProducts, while TMerge and TProxyFolder store it as INTEGER.
			db.execSQL("CREATE TABLE IF NOT EXISTS [TProducts] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [product_id] TEXT, [title] TEXT, [description] TEXT, [image] TEXT, [location] TEXT, [version] INTEGER NOT NULL DEFAULT 0, [state] INTEGER NOT NULL DEFAULT 0, [type] INTEGER NOT NULL DEFAULT 0, [size] INTEGER NOT NULL DEFAULT 0, [data] TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS [TProxyFolder] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [parent_id] INTEGER NOT NULL DEFAULT 0, [sort_key] INTEGER NOT NULL DEFAULT 0, [type] INTEGER NOT NULL DEFAULT 0, [state] INTEGER NOT NULL DEFAULT 0, [name] TEXT, [image] TEXT, [product_id] INTEGER NOT NULL DEFAULT 0, [object_id] INTEGER NOT NULL DEFAULT 0, [stat_flag] INTEGER NOT NULL DEFAULT 0)");
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
