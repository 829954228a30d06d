/*
 * Schema patch that adds an index on TRelations over user_a then type, for queries filtering on
 * user_a alone or on user_a and type.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class RelationsTypeIndexPatch  extends AbstractPatch {
		@Override
		public void apply(SQLiteDatabase db) {
			super.apply(db);
			executeSafely(db, "CREATE INDEX [IX_TRelations_Type] ON [TRelations] ([user_a] ASC, [type] ASC);");
		}
	}
