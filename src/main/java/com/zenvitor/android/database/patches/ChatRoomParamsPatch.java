/*
 * Schema patch that adds the params and local_params text columns to TChatRoom and a content_flags
 * column to TChatRoomTUser. It then creates the TUploadAssets table and its type/id_a index. The
 * ALTER statements run through execute, while the table and index creation run through
 * executeSafely.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class ChatRoomParamsPatch extends AbstractPatch{

	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		execute(db, "ALTER TABLE [TChatRoom] ADD COLUMN  [params] TEXT NOT NULL DEFAULT ('')");
		execute(db, "ALTER TABLE [TChatRoom] ADD COLUMN  [local_params] TEXT NOT NULL DEFAULT ('')");
		// Existing membership rows get -1 in content_flags, not 0.
		execute(db, "ALTER TABLE [TChatRoomTUser] ADD COLUMN  [content_flags] INTEGER NOT NULL DEFAULT (-1)");
		// IF NOT EXISTS leaves an existing TUploadAssets table and its rows untouched when the
		// same schema was already created.
		executeSafely(db, "CREATE TABLE IF NOT EXISTS [TUploadAssets] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, [record_date] DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), [type] INTEGER NOT NULL DEFAULT (0), [id_a] INTEGER NOT NULL DEFAULT (0), [id_b] INTEGER NOT NULL DEFAULT (0), [parameters] TEXT NOT NULL DEFAULT (''), [use_count] INTEGER DEFAULT (0), [state] INTEGER DEFAULT (0), [tag] TEXT NOT NULL DEFAULT (''), [data] TEXT NOT NULL DEFAULT (''));");
		executeSafely(db, "CREATE INDEX IF NOT EXISTS [IX_TUploadAssets_Type_IdA] ON [TUploadAssets] ([type] ASC, [id_a] ASC)");
	}

}
