/*
 * Schema patch that creates the TRelations table and a unique index on its user_a, user_b and type
 * columns. Any failure is logged, and apply still returns normally.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;
import com.zenvitor.android.help_classes.AppLogger;

public class RelationsTablePatch  extends AbstractPatch {
	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		// If the table creation throws, the index statement is skipped.
		try {
			db.execSQL("CREATE TABLE [TRelations] ("
							+ "[_id] INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE,"
							+ " [user_a] TEXT NOT NULL ,"
							+ " [user_b] TEXT NOT NULL ,"
							+ " [type] INTEGER NOT NULL ,"
							+ " [uuid] TEXT NOT NULL ,"
							+ " [date] TEXT NOT NULL ,"
							+ " [state] INTEGER NOT NULL  DEFAULT 0,"
							+ " [protocol] INTEGER NOT NULL  DEFAULT 1,"
							+ " [data] TEXT NOT NULL  DEFAULT '',"
							+ " [action] INTEGER NOT NULL DEFAULT 0);");
			
			// The key is ordered, so the rows (a, b, 1) and (b, a, 1) can coexist, but a second
			// (a, b, 1) is rejected.
			db.execSQL("CREATE UNIQUE INDEX [IX_TRelations_Key] ON [TRelations] ([user_a] ASC, [user_b] ASC, [type] ASC);");
		} catch (Exception e) {
			AppLogger.logUntaggedError(e);
		}
	}
}
