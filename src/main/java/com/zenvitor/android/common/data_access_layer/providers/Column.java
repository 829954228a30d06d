/*
 * Describes one table column by name and position and binds values at that position of an
 * SQLiteStatement; Table sets qualifiedName and shifts index when it collects columns.
 */
package com.zenvitor.android.common.data_access_layer.providers;

import android.database.sqlite.SQLiteStatement;

public class Column {
	public String name;
	public int index;
	public String qualifiedName;

	public Column(String name, int index) {
		this.name = name;
		this.index = index;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Yields a clause such as name=? for a WHERE with one parameter.
	 */
	public String equalsClause() {
		return name + "=?";
	}

	public void bind(SQLiteStatement statement, String value) {
		bindString(statement, index, value);
	}

	public void bind(SQLiteStatement statement, byte[] value) {
		bindBlob(statement, index, value);
	}
	
	public void bind(SQLiteStatement statement, int value) {
		bindInt(statement, index, value);
	}	

	public void bind(SQLiteStatement statement, long value) {
		bindLong(statement, index, value);
	}

	public void bindLong(SQLiteStatement statement, int index, long value) {
		statement.bindLong(index, value);
	}
	
	public void bindString(SQLiteStatement statement, int index, String value) {
		statement.bindString(index, value);
	}
	
	public void bindBlob(SQLiteStatement statement, int index, byte[] value) {
		statement.bindBlob(index, value);
	}
	
	/**
	 * SQLiteStatement has no int binder, so the int widens to long without loss.
	 */
	public void bindInt(SQLiteStatement statement, int index, int value) {
		statement.bindLong(index, value);
	}
	


}
