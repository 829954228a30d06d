/*
 * Base for row builders, with helpers that read int or string values from a cursor by a Column's
 * index or by column name.
 */
package com.zenvitor.android.common.data_access_layer.providers;

import android.database.Cursor;

public abstract class AbstractEntryBuilder<T> implements IEntryBuilder<T> {
	
	protected static String readString(Cursor c, Column col) {
		return c.getString(col.index);
	}
	
	protected static int readIntByName(Cursor c, String name) {
		return c.getInt(c.getColumnIndex(name));
	}
	
	protected static int readInt(Cursor c, Column col) {
		return c.getInt(col.index);
	}	
}
