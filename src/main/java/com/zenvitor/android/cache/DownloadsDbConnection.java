/*
 * Opens downloads.db through DbConnection and creates its queue table when the database file is
 * first created.
 */
package com.zenvitor.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.help_classes.AppLogger;

/**
 * downloads.db: holds TQueue, the download queue of DownloadQueueCache.
 */
public class DownloadsDbConnection extends DbConnection {
	public DownloadsDbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// No column is unique, so the same product and file can be queued more than once.
			// length, position, offset and time_stamp default to 0, and header may be null.
			db.execSQL("CREATE TABLE IF NOT EXISTS [TQueue] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [state] INTEGER NOT NULL DEFAULT 0, [product] TEXT NOT NULL, [scheme] TEXT NOT NULL, [file_token] TEXT NOT NULL, [length] INTEGER NOT NULL DEFAULT 0, [position] INTEGER NOT NULL DEFAULT 0, [offset] INTEGER NOT NULL DEFAULT 0, [time_stamp] INTEGER NOT NULL DEFAULT 0, [header] BLOB)");
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
