/*
 * Patch that changes no schema and only runs the base class apply step.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class NoOpPatch extends AbstractPatch {
	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
	}
}
