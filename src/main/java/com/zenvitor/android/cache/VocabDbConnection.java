/*
 * Opens vocab.db through DbConnection and, on first creation, builds the two tables and an index
 * on each. The statements run in order inside one try, so a failure skips the rest and is only
 * logged.
 */
package com.zenvitor.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.connection.DbConnection;
import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.help_classes.AppLogger;

/**
 * vocab.db: holds the vocab lists (TVocabList) and their vocabs (TVocab), joined on parent_id.
 */
public class VocabDbConnection extends DbConnection {
	public VocabDbConnection(Context context, IDbContext dbContext, int version) {
		super(context, dbContext, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS [TVocabList] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [global_id] INTEGER NOT NULL DEFAULT 0, [ref_name] TEXT, [sort_key] INTEGER NOT NULL DEFAULT 0, [data] TEXT, [type] INTEGER NOT NULL DEFAULT 0, [state] INTEGER NOT NULL DEFAULT 0, [version] INTEGER NOT NULL DEFAULT 0)");
			// Indexes ref_name so lists can be found by that name without a full scan; the index
			// is not unique, so several lists may share one name.
			db.execSQL("CREATE INDEX IF NOT EXISTS [IX_TVocabList_RefName] ON [TVocabList] ([ref_name] ASC)");
			db.execSQL("CREATE TABLE IF NOT EXISTS [TVocab] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [global_id] INTEGER NOT NULL DEFAULT 0, [parent_id] INTEGER NOT NULL DEFAULT 0, [meaning] TEXT, [audio_tag] TEXT, [sort_key] INTEGER NOT NULL DEFAULT 0, [data] TEXT, [type] INTEGER NOT NULL DEFAULT 0, [state] INTEGER NOT NULL DEFAULT 0)");
			// Indexes parent_id so that fetching the vocabs of one list does not scan the whole
			// table.
			db.execSQL("CREATE INDEX IF NOT EXISTS [IX_TVocab_Parent] ON [TVocab] ([parent_id] ASC)");
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
