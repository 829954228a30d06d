/*
 * Creates the schema of the last-searches database by running the last_searches raw script when
 * the file is first made.
 */
package com.zenvitor.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.travel.android.R;

public class LastSearchesDbConnection extends DbConnection {
	public LastSearchesDbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			executeScript(db, R.raw.last_searches);
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
	
}
