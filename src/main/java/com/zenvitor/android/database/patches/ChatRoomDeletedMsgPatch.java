/*
 * Schema patch that adds an integer deleted_to_msg_number column to TChatRoom. SQLite needs a
 * default for a NOT NULL column added by ALTER, so existing rows get 0.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class ChatRoomDeletedMsgPatch extends AbstractPatch {

	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		db.execSQL("ALTER TABLE [TChatRoom] ADD COLUMN [deleted_to_msg_number] INTEGER NOT NULL  DEFAULT 0");
	}

}
