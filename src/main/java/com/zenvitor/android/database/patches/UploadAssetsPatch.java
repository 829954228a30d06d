/*
 * Schema patch that creates the TUploadAssets table and an index on its type and id_a columns.
 * Both statements go through executeSafely.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class UploadAssetsPatch extends AbstractPatch {
	
	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		// record_date defaults to the insertion time through CURRENT_TIMESTAMP. use_count and
		// state allow NULL, while the other columns are NOT NULL.
		executeSafely(db, "CREATE TABLE [TUploadAssets] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, [record_date] DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP), [type] INTEGER NOT NULL DEFAULT (0), [id_a] INTEGER NOT NULL DEFAULT (0), [id_b] INTEGER NOT NULL DEFAULT (0), [parameters] TEXT NOT NULL DEFAULT (''), [use_count] INTEGER DEFAULT (0), [state] INTEGER DEFAULT (0), [tag] TEXT NOT NULL DEFAULT (''), [data] TEXT NOT NULL DEFAULT (''));");
		// The composite index serves lookups filtering on type, or on type and id_a.
		executeSafely(db, "CREATE INDEX [IX_TUploadAssets_Type_IdA] ON [TUploadAssets] ([type] ASC, [id_a] ASC)");
	}
	
}
