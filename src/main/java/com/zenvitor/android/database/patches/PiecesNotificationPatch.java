/*
 * Schema patch that adds a notification integer column to TPieces. Existing rows default to 1
 * rather than 0.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class PiecesNotificationPatch extends AbstractPatch {
	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		db.execSQL("ALTER TABLE [TPieces] ADD COLUMN [notification] INTEGER NOT NULL DEFAULT 1");
	}
}
