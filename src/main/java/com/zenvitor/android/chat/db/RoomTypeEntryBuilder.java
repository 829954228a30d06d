/*
 * Extracts each cursor row's room type as an Integer, finding the column by the room table's
 * qualified name.
 */
package com.zenvitor.android.chat.db;

import android.database.Cursor;

import com.zenvitor.android.common.data_access_layer.connection.IDbContext;
import com.zenvitor.android.common.data_access_layer.providers.AbstractEntryBuilder;

class RoomTypeEntryBuilder extends AbstractEntryBuilder {

	
	@Override
	public Object build(Cursor cursor, IDbContext connection) {
		return buildType(cursor, connection);
	}

	/**
	 * Uses ChatRoomStorage's static table, so the query must select that column.
	 */
	public Integer buildType(Cursor cursor, IDbContext connection) {
		return readIntByName(cursor, ChatRoomStorage.chatRoomTable.type.qualifiedName);
	}
}
