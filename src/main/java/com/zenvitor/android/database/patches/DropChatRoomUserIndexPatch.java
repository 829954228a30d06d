/*
 * Schema patch that removes the TChatRoomTUser_UserUID_ChatUID index. IF EXISTS lets the statement
 * succeed when the index is already absent.
 */
package com.zenvitor.android.database.patches;

import android.database.sqlite.SQLiteDatabase;

import com.zenvitor.android.common.data_access_layer.pathes.AbstractPatch;

public class DropChatRoomUserIndexPatch extends AbstractPatch {

	@Override
	public void apply(SQLiteDatabase db) {
		super.apply(db);
		executeSafely(db, "DROP INDEX IF EXISTS TChatRoomTUser_UserUID_ChatUID ");
	}

}
