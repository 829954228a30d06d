/*
 * Schema patch that adds an integer hidden column to TMessage. Existing messages receive 0 through
 * the column default.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class MessageHiddenPatch extends AbstractPatch {
	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		db.execSQL("ALTER TABLE [TMessage] ADD COLUMN [hidden] INTEGER NOT NULL  DEFAULT 0");
	}
}
