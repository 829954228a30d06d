/*
 * Schema patch that adds a version_marker text column to TUser. Existing rows get an empty string.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class UserVersionMarkerPatch extends AbstractPatch {
	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		db.execSQL("ALTER TABLE [TUser] ADD COLUMN [version_marker] TEXT NOT NULL DEFAULT('')");
	}
}
