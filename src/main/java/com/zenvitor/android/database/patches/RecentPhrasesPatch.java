/*
 * Schema patch that creates TRecentPhrases, which stores phrasebook, category and phrase ids.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class RecentPhrasesPatch extends AbstractPatch {

	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		db.execSQL("CREATE TABLE [TRecentPhrases] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, [phrasebook] INTEGER NOT NULL , [category] INTEGER NOT NULL , [phrase] INTEGER NOT NULL )");
		// The unique index rejects a second row with the same phrasebook, category and phrase
		// triple.
		db.execSQL("CREATE UNIQUE INDEX [IX_TRecentPhrases_Phrasebook] ON [TRecentPhrases] ([phrasebook] ASC, [category] ASC, [phrase] ASC)");
	}
	
}
