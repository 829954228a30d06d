/*
 * Opens cache.db through DbConnection and builds its single table when the database is first
 * created.
 */
package com.zenvitor.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.help_classes.AppLogger;

/**
 * cache.db: holds TWeb, one stored entry per type.
 */
public class CacheDbConnection extends DbConnection {
	public CacheDbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// type is UNIQUE, so a second plain insert for the same type fails unless it is done
			// as a replace. IF NOT EXISTS lets this statement run again on an existing file
			// without error.
			db.execSQL("CREATE TABLE IF NOT EXISTS [TWeb] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [state] INTEGER NOT NULL DEFAULT 0, [type] TEXT NOT NULL UNIQUE, [date] INTEGER NOT NULL DEFAULT 0, [data] TEXT NOT NULL DEFAULT (''))");
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
