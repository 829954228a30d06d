/*
 * Schema patch that creates TFtsMessage, an SQLite FTS4 full-text table holding message text with
 * its id, user, chat and language columns.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class FtsMessagePatch extends AbstractPatch {
	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		execute(db, "CREATE VIRTUAL TABLE [TFtsMessage] USING fts4 ([_id] INTEGER NOT NULL, [user_id] INTEGER NOT NULL, [chat_id] INTEGER NOT NULL, [lng] TEXT NOT NULL, [txt] TEXT NOT NULL)");
	}
}
